/*
 * Carries one day's totals from an MDR report list: the transaction count, the total amount, the
 * MDR amount and the payout, plus txDate and setDate. It has only getters, so its private fields
 * can only be filled reflectively, as the JSON parsing of the reply does.
 */
package sil.com.demoyoucloud.model;

import java.util.Date;

/**
 * One day of one MDR report list (card, void or UPI), as the server sends it in
 * mainMDRReportModel. Dates arrive as ISO text ("yyyy-MM-dd").
 */
public class MdrTransactionModel {
    private int noOfTx;
    private double totalTxAmt;
    private double mdrAmt;
    private double payoutAmt;
    private Date txDate;
    private Date setDate;

    public int getNoOfTx() {
        return noOfTx;
    }

    public double getTotalTxAmt() {
        return totalTxAmt;
    }

    public double getMdrAmt() {
        return mdrAmt;
    }

    public double getPayoutAmt() {
        return payoutAmt;
    }

    public Date getTxDate() {
        return txDate;
    }

    public Date getSetDate() {
        return setDate;
    }
}
