/*
 * Mutable pair of a date and a card amount, both kept as unparsed strings, so any date format or
 * numeric check is left to the caller.
 */
package sil.com.demoyoucloud.model;

public class CardSummary {

    private String date;
    private String cardAmount;


    public CardSummary() {
    }

    public String getCardAmount() {
        return cardAmount;
    }

    public String getDate() {
        return date;
    }


    public void setCardAmount(String cardAmount) {
        this.cardAmount = cardAmount;
    }


    public void setDate(String date) {
        this.date = date;
    }


}
