/*
 * Gathers the inputs of one MobileReq operation in a flat object that has a setter for each field
 * and no getters. A caller sets requestcode and only the fields that operation reads, then passes
 * the object to ApiClient.sendRequest. The services here show the pattern: UPICheckStatus sets
 * mid, channelID and rrn; update5513 sets rrn and tag55; the receipt upload sets rrn, receipt and
 * remark. Each also sets username, imei and imsi.
 */
package sil.com.demoyoucloud.network;

/**
 * The body of every POST to MobileReq: requestcode picks the operation, the other fields are its
 * inputs. Sent as JSON with the field names as keys; unset fields are left out.
 */
public class ServerRequest {
    /**
     * requestcode selects the server operation. sessionId, username, imei and imsi identify the
     * terminal and the user in the requests that set them.
     */
    private String requestcode, sessionId, username, imei, imsi, op;
    private String amt, tipamt, cashBackAmt, remark, posLocation, mobileno;
    /**
     * In the update5513 request, tag55 carries field 5513, so what it holds depends on
     * requestcode.
     */
    private String operator, rechargetype, modeOfPayment, tag55, carddata, ksn;
    private String rrn, invoiceNo, merchantId, mid, channelID, companyid;
    /**
     * When SendReceiptInBackground sends it, receipt holds a PNG image as Base64 text with no line
     * breaks.
     */
    private String receiptTo, receipt, fromdate, todate, benAcctNo, benIfsc;
    private String fname, otp, smsid, pin, password, newpassword;

    /**
     * Setters only store the value and check nothing. An empty string is therefore sent as an
     * empty value, while a field that was never set stays null.
     */
    public void setRequestcode(String requestcode) {
        this.requestcode = requestcode;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public void setTipamt(String tipamt) {
        this.tipamt = tipamt;
    }

    public void setCashBackAmt(String cashBackAmt) {
        this.cashBackAmt = cashBackAmt;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPosLocation(String posLocation) {
        this.posLocation = posLocation;
    }

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setRechargetype(String rechargetype) {
        this.rechargetype = rechargetype;
    }

    public void setModeOfPayment(String modeOfPayment) {
        this.modeOfPayment = modeOfPayment;
    }

    public void setTag55(String tag55) {
        this.tag55 = tag55;
    }

    public void setCarddata(String carddata) {
        this.carddata = carddata;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public void setReceiptTo(String receiptTo) {
        this.receiptTo = receiptTo;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setFromdate(String fromdate) {
        this.fromdate = fromdate;
    }

    public void setTodate(String todate) {
        this.todate = todate;
    }

    public void setBenAcctNo(String benAcctNo) {
        this.benAcctNo = benAcctNo;
    }

    public void setBenIfsc(String benIfsc) {
        this.benIfsc = benIfsc;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setSmsid(String smsid) {
        this.smsid = smsid;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNewpassword(String newpassword) {
        this.newpassword = newpassword;
    }
}
