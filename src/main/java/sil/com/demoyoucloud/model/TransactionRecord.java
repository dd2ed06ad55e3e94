/*
 * Mutable flat record of one payment transaction. It covers merchant and POS identifiers, amounts,
 * status and response code, customer VPA, and card fields such as aid, appLabel, tvr and tsi.
 * Every value is a String and none is parsed, so amounts, dates and codes keep whatever text they
 * were given. A record is filled either through the 25-argument constructor or field by field
 * through setters. A few properties have two accessor names that read and write the same field.
 */
package sil.com.demoyoucloud.model;

public class TransactionRecord {
    /**
     * Fields are package-private, so classes in this package can read or write them directly and
     * bypass the setters.
     */
    String merchantRefNo;
    String dateTime;
    String paymentType;
    String custVPA;
    String transactionId;
    String operatorName;
    String respCode;
    String govTax;
    String serviceCharge;
    String total;
    String posLocation;
    String status;
    String remark;
    String cardno;
    String posid;
    String printmsg;
    String authid;
    String invoice_no;
    String aid;
    String appLabel;
    String tvr;
    String tsi;
    String cardType;
    String batchNo;
    String msg;
    /**
     * Leaves every field null, since nothing here supplies default values.
     */
    public TransactionRecord(){

    }
    /**
     * All 25 parameters are Strings, so the compiler cannot catch two swapped arguments. Callers
     * must follow this exact order, for example govTax, then serviceCharge, then total.
     */
    public TransactionRecord(String merchantRefNo, String dateTime, String paymentType,
                             String custVPA, String transactionId, String operatorName,
                             String respCode, String govTax, String serviceCharge, String total,
                             String posLocation, String status, String remark, String cardno, String posid,
                             String printmsg, String authid, String invoice_no, String aid,
                             String appLabel, String tvr, String tsi, String cardType, String batchNo, String msg) {
        this.merchantRefNo = merchantRefNo;
        this.dateTime = dateTime;
        this.paymentType = paymentType;
        this.custVPA = custVPA;
        this.transactionId = transactionId;
        this.operatorName = operatorName;
        this.respCode = respCode;
        this.govTax = govTax;
        this.serviceCharge = serviceCharge;
        this.total = total;
        this.posLocation = posLocation;
        this.status = status;
        this.remark = remark;
        this.cardno = cardno;
        this.posid = posid;
        this.printmsg = printmsg;
        this.authid = authid;
        this.invoice_no = invoice_no;
        this.aid = aid;
        this.appLabel = appLabel;
        this.tvr = tvr;
        this.tsi = tsi;
        this.cardType = cardType;
        this.batchNo = batchNo;
        this.msg = msg;
    }



    public String getAid() {
        return aid;
    }

    /**
     * Alias of getAid that reads the same aid field, since the class has no separate appId field.
     */
    public String getAppId() {
        return aid;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getAuthid() {
        return authid;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public String getCardType() {
        return cardType;
    }

    /**
     * Alias of getCardType that reads the same cardType field.
     */
    public String getCard_type() {
        return cardType;
    }

    /**
     * Returned exactly as stored, since nothing here masks or formats the card number.
     */
    public String getCardno() {
        return cardno;
    }

    public String getCustVPA() {
        return custVPA;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getGovTax() {
        return govTax;
    }

    /**
     * The method name keeps the underscore from the invoice_no field rather than using camel case.
     */
    public String getInvoice_no() {
        return invoice_no;
    }

    public String getMerchantRefNo() {
        return merchantRefNo;
    }

    public String getMsg() {
        return msg;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getPosLocation() {
        return posLocation;
    }

    public String getPosid() {
        return posid;
    }

    public String getPrintmsg() {
        return printmsg;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * respCode and status are independent strings, and no code here derives one from the other.
     */
    public String getRespCode() {
        return respCode;
    }

    public String getServiceCharge() {
        return serviceCharge;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the stored total text, and nothing here checks it against govTax, serviceCharge or
     * any other sum.
     */
    public String getTotal() {
        return total;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTsi() {
        return tsi;
    }

    public String getTvr() {
        return tvr;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    /**
     * Writes aid, the same field setAid writes, so calling both keeps only the later value.
     */
    public void setAppId(String aid) {
        this.aid = aid;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public void setAuthid(String authid) {
        this.authid = authid;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * Second setter for cardType. It and setCardType overwrite each other, and whichever runs last
     * wins.
     */
    public void setCard_type(String cardType) {
        this.cardType = cardType;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public void setCustVPA(String custVPA) {
        this.custVPA = custVPA;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setGovTax(String govTax) {
        this.govTax = govTax;
    }

    public void setInvoice_no(String invoice_no) {
        this.invoice_no = invoice_no;
    }

    public void setMerchantRefNo(String merchantRefNo) {
        this.merchantRefNo = merchantRefNo;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setPosLocation(String posLocation) {
        this.posLocation = posLocation;
    }

    public void setPosid(String posid) {
        this.posid = posid;
    }

    public void setPrintmsg(String printmsg) {
        this.printmsg = printmsg;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setServiceCharge(String serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTsi(String tsi) {
        this.tsi = tsi;
    }

    public void setTvr(String tvr) {
        this.tvr = tvr;
    }
}
