/*
 * Mutable pair of a date and a cash amount, both held as unparsed strings, so any formatting or
 * arithmetic is left to whoever reads them.
 */
package sil.com.demoyoucloud.model;

public class CashSummary {

    private String date;
    private String cashamount;


    public CashSummary() {
    }

    public String getCashamount() {
        return cashamount;
    }

    public String getDate() {
        return date;
    }


    public void setCashamount(String cashamount) {
        this.cashamount = cashamount;
    }


    public void setDate(String date) {
        this.date = date;
    }


}
