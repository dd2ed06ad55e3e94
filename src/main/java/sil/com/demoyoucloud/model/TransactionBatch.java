/*
 * Groups three lists of MdrTransactionModel entries, kept apart as card, void and UPI
 * transactions, into one object that can be passed as a unit.
 */
package sil.com.demoyoucloud.model;

import java.util.ArrayList;

public class TransactionBatch {
    private ArrayList<MdrTransactionModel> cardTx;
    private ArrayList<MdrTransactionModel> voidTx;
    private ArrayList<MdrTransactionModel> upiTx;

    /**
     * Leaves all three lists null, so callers must set them or check for null before iterating.
     */
    public TransactionBatch(){

    }

    /**
     * Stores the given lists by reference, so later changes made through the caller's lists show
     * up in this batch, and the reverse also holds.
     */
    public TransactionBatch(ArrayList<MdrTransactionModel> cardTx, ArrayList<MdrTransactionModel> voidTx, ArrayList<MdrTransactionModel> upiTx) {
        this.cardTx = cardTx;
        this.voidTx = voidTx;
        this.upiTx = upiTx;
    }

    public ArrayList<MdrTransactionModel> getCardTx() {
        return cardTx;
    }

    public ArrayList<MdrTransactionModel> getUpiTx() {
        return upiTx;
    }

    public ArrayList<MdrTransactionModel> getVoidTx() {
        return voidTx;
    }

    public void setCardTx(ArrayList<MdrTransactionModel> cardTx) {
        this.cardTx = cardTx;
    }

    public void setUpiTx(ArrayList<MdrTransactionModel> upiTx) {
        this.upiTx = upiTx;
    }

    public void setVoidTx(ArrayList<MdrTransactionModel> voidTx) {
        this.voidTx = voidTx;
    }
}
