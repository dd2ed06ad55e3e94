// Stand-in for the card reader's SDK: the outcome of a card payment.
package com.ucube.sdk.payment;

public enum TransactionResult {
    APPROVED, DECLINED, ERROR, CANCELLED, UNSUPPORTED_CARD, REFUSED_CARD, CONN_TIME_OUT, SWIPE_CARD,
    CHIP_REQUIRED, TRAck_2_error, DECLINED_BY_9F27, APPLICATION_BLOCKED, CARD_BLOCKED, REVERSAL
}
