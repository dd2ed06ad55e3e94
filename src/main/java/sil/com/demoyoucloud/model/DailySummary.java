/*
 * Mutable per-day record with an entry date plus separate cash and card amounts, all as unparsed
 * strings. It holds together the amount fields that CashSummary and CardSummary each carry one of.
 */
package sil.com.demoyoucloud.model;

public class DailySummary {
    private String entryDate;
    private String cashAmount;
    private String cardAmount;

    public String getCardAmount() {
        return cardAmount;
    }

    public String getCashAmount() {
        return cashAmount;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public void setCardAmount(String cardAmount) {
        this.cardAmount = cardAmount;
    }

    public void setCashAmount(String cashAmount) {
        this.cashAmount = cashAmount;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }
}
