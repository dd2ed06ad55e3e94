/*
 * Holds the decoded reply of every MobileReq request as one flat set of optional fields. Each
 * operation fills only the keys it sends; the rest stay null, and status stays false. The services
 * here test getStatus() first and then read the fields their operation returns. transhistory nests
 * rows of this same class, single keeps an untyped JsonObject, and mainMDRReportModel holds the
 * MDR report as a TransactionBatch.
 */
package sil.com.demoyoucloud.network;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import sil.com.demoyoucloud.model.TransactionBatch;

/**
 * Every MobileReq reply; the JSON keys are the field names. status is a JSON boolean.
 * operatorList, salesSummary, successReport and salesReport hold JSON text that the screens parse
 * again. The rows of transhistory are replies of this same class (mid, transdate, transtype,
 * invoiceNumber, posId, ... are row fields). balance, field5513 and emvData answer the card
 * operations.
 */
public class ApiResponse {
    /**
     * A missing status key leaves the Java default false, so a reply without it counts as a
     * failure wherever getStatus() is tested.
     */
    private boolean status;
    /**
     * Amounts, dates and codes are kept exactly as the text the server sends; nothing here parses
     * them into numbers or dates.
     */
    private String msg, respCode, rrn, date, authid, invoiceNo, batchNo, amt;
    private String cardno, cardType, tvr, tsi, aid, applName, addr1, remark;
    private String mobileno, paymenttype, servicecharge, govtax, total, name, sd, ed;
    private String walletBalance, operatorList, salesSummary, successReport, salesReport, mid, transdate, transtype;
    private String operator, posLocation, reason, posId, printmsg, invoiceNumber, balance, field5513;
    private String emvData;
    /**
     * Each row is a full ApiResponse, so a row's fields are read with the same getters as a
     * top-level reply. The list is null when the key is absent.
     */
    private ArrayList<ApiResponse> transhistory;
    /**
     * This stays a raw Gson JsonObject, so its keys are read by name rather than through getters.
     */
    private JsonObject single;
    private TransactionBatch mainMDRReportModel;

    /**
     * getStatus and isStatus return the same field, so callers may use either one.
     */
    public boolean getStatus() {
        return status;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getRrn() {
        return rrn;
    }

    public String getDate() {
        return date;
    }

    public String getAuthid() {
        return authid;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public String getAmt() {
        return amt;
    }

    public String getCardno() {
        return cardno;
    }

    public String getCardType() {
        return cardType;
    }

    public String getTvr() {
        return tvr;
    }

    public String getTsi() {
        return tsi;
    }

    public String getAid() {
        return aid;
    }

    public String getApplName() {
        return applName;
    }

    public String getAddr1() {
        return addr1;
    }

    public String getRemark() {
        return remark;
    }

    public String getMobileno() {
        return mobileno;
    }

    public String getPaymenttype() {
        return paymenttype;
    }

    public String getServicecharge() {
        return servicecharge;
    }

    public String getGovtax() {
        return govtax;
    }

    public String getTotal() {
        return total;
    }

    public String getName() {
        return name;
    }

    public String getSd() {
        return sd;
    }

    public String getEd() {
        return ed;
    }

    public String getWalletBalance() {
        return walletBalance;
    }

    public String getOperatorList() {
        return operatorList;
    }

    public String getSalesSummary() {
        return salesSummary;
    }

    public String getSuccessReport() {
        return successReport;
    }

    public String getSalesReport() {
        return salesReport;
    }

    public String getMid() {
        return mid;
    }

    public String getTransdate() {
        return transdate;
    }

    public String getTranstype() {
        return transtype;
    }

    public String getOperator() {
        return operator;
    }

    public String getPosLocation() {
        return posLocation;
    }

    public String getReason() {
        return reason;
    }

    public String getPosId() {
        return posId;
    }

    public String getPrintmsg() {
        return printmsg;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getBalance() {
        return balance;
    }

    public String getField5513() {
        return field5513;
    }

    public String getEmvData() {
        return emvData;
    }

    public ArrayList<ApiResponse> getTranshistory() {
        return transhistory;
    }

    public JsonObject getSingle() {
        return single;
    }

    /**
     * This is null unless the reply carries the mainMDRReportModel key.
     */
    public TransactionBatch getMainMDRReportModel() {
        return mainMDRReportModel;
    }
}
