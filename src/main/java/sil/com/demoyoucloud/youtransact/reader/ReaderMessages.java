/*
 * A holder class with no members that can't be instantiated.
 */
package sil.com.demoyoucloud.youtransact.reader;

/**
 * The reader's message texts: the bundle R.raw.ucube_strings, which PairedDeviceFragment loads and
 * hands to the reader. This class names it in the log.
 */
public final class ReaderMessages {

    /**
     * Private, so no instance can be made.
     */
    private ReaderMessages() {
    }
}
