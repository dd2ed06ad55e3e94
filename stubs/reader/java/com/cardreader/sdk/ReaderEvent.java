// Stand-in for the card reader's SDK: the events a reader task reports.
package com.cardreader.sdk;

public enum ReaderEvent {
    PROGRESS, SUCCESS, FAILED, CANCELLED
}
