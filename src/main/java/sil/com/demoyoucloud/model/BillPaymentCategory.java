/*
 * Mutable holder for one bill-payment category's code, type, active flag and URI. The class is
 * package-private, so only code in this model package, such as Biller, can name it.
 */
package sil.com.demoyoucloud.model;

class BillPaymentCategory {
    /**
     * Kept as a String rather than a boolean, and the class never checks its value.
     */
    String activeYn;
    int catCode;
    String catType;
    String uri;

    public String getActiveYn() {
        return activeYn;
    }

    public int getCatCode() {
        return catCode;
    }

    public String getCatType() {
        return catType;
    }

    public String getUri() {
        return uri;
    }

    public void setActiveYn(String activeYn) {
        this.activeYn = activeYn;
    }

    public void setCatCode(int catCode) {
        this.catCode = catCode;
    }

    public void setCatType(String catType) {
        this.catType = catType;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        // catCode is an int but is printed inside quotes like the String fields, for example
        // catCode='5'.
        return "ModelBillPaymentCategory{" +
                "catCode='" + catCode + '\'' +
                ", catType='" + catType + '\'' +
                ", activeYn='" + activeYn + '\'' +
                ", uri='" + uri + '\'' +
                '}';
    }
}
