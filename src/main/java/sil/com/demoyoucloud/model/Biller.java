/*
 * Mutable record describing one biller: its numeric id, operator and display names, type and
 * group, image path, partial-payment setting, an optional maximum bill amount and a nested
 * category. Every field is set and read through plain accessors with no validation. toString
 * renders all of them, including the category, as one line of text.
 */
package sil.com.demoyoucloud.model;

import java.math.BigDecimal;

public class Biller {
    /**
     * Primitive int, so an id that was never set reads as 0 rather than null.
     */
    private int billerid;
    /**
     * The field's type is package-private, so code outside this package can call getCategory and
     * setCategory but cannot declare a variable of the returned type.
     */
    private BillPaymentCategory category;
    private String operator;
    private String operatorName;
    private String imagePath;
    private String billertype;
    private String formattedName;
    private String billergroup;
    /**
     * Stored as free text, and nothing here converts it to a boolean or checks it against
     * maxBillAmount.
     */
    private String partialPay;
    /**
     * BigDecimal keeps the limit exact with no floating-point rounding, and it stays null until
     * set.
     */
    private BigDecimal maxBillAmount;

    public String getBillergroup() {
        return billergroup;
    }

    public int getBillerid() {
        return billerid;
    }

    public String getBillertype() {
        return billertype;
    }

    public BillPaymentCategory getCategory() {
        return category;
    }

    public String getFormattedName() {
        return formattedName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public BigDecimal getMaxBillAmount() {
        return maxBillAmount;
    }

    public String getOperator() {
        return operator;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getPartialPay() {
        return partialPay;
    }

    public void setBillergroup(String billergroup) {
        this.billergroup = billergroup;
    }

    public void setBillerid(int billerid) {
        this.billerid = billerid;
    }

    public void setBillertype(String billertype) {
        this.billertype = billertype;
    }

    public void setCategory(BillPaymentCategory category) {
        this.category = category;
    }

    public void setFormattedName(String formattedName) {
        this.formattedName = formattedName;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setMaxBillAmount(BigDecimal maxBillAmount) {
        this.maxBillAmount = maxBillAmount;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setPartialPay(String partialPay) {
        this.partialPay = partialPay;
    }

    @Override
    public String toString() {
        // Delegates to the category's own toString, so a null category prints as category=null and
        // a set one embeds its ModelBillPaymentCategory{...} text.
        return "ModelBiller{" +
                "billerid=" + billerid +
                ", category=" + category +
                ", operator='" + operator + '\'' +
                ", operatorName='" + operatorName + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", billertype='" + billertype + '\'' +
                ", formattedName='" + formattedName + '\'' +
                ", billergroup='" + billergroup + '\'' +
                ", partialPay='" + partialPay + '\'' +
                ", maxBillAmount=" + maxBillAmount +
                '}';
    }
}
