/*
 * Process-wide static store for the payment in progress: a status and message, per-tab fragment
 * lists, card-reader control values, transaction results and receipt bitmaps. Every field is
 * public, static and mutable, and the accessors are plain assignments or reads, so any screen can
 * read or overwrite any value. Nothing here resets fields, so a value from one payment stays until
 * some caller overwrites it. Many fields have only a setter or only a getter, and the rest are
 * used through the field directly.
 */
package sil.com.demoyoucloud.utils.state;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Map;

public class AppState {

    /**
     * Both are null until a setter or a direct assignment runs.
     */
    public static String message;
    public static String status;

    /**
     * Stores the value as given, with no checks; null is accepted.
     */
    public static void setStatus(String status) {
        AppState.status = status;
    }

    public static void setMessage(String message) {
        AppState.message = message;
    }

    // Sub-screens opened inside each tab, in the order they were added; MainActivity removes them
    // when the tab is selected again.
    public static ArrayList<Fragment> paymentTabFragments = new ArrayList<>();
    /**
     * These lists hold Fragment references for the life of the process, so a fragment stays
     * reachable until it is removed from its list.
     */
    public static ArrayList<Fragment> historyTabFragments = new ArrayList<>();
    public static ArrayList<Fragment> accountTabFragments = new ArrayList<>();
    public static ArrayList<Fragment> settingsTabFragments = new ArrayList<>();
    public static ArrayList<Fragment> appTabFragments = new ArrayList<>();

    /**
     * These have no accessors and are read and written directly as fields.
     */
    public static String sessionId;
    public static String sessionTag;

    // Card-reader transaction control
    public static boolean responseReady, waitingForCard, receiptPending, signatureEnabled;
    /**
     * tagData has a setter but no getter, and reversalRef has neither, so both are read directly.
     */
    public static String reversalRef, tagData;
    public static int attemptCount;
    /**
     * A short, set only through resetCounter or by direct assignment.
     */
    public static short counter;
    /**
     * Has a getter but no setter, so it changes only through direct assignment.
     */
    public static int errorCode;
    /**
     * These stay null until set. Their accessors below copy references without parsing or
     * validating the content.
     */
    public static String flag, emvData, field5513, cardData, tag55Head, tag55Tail, action;
    /**
     * Setter-only fields; readers use the fields directly.
     */
    public static String primaryText, secondaryText;

    // Transaction result
    public static String rrn, date, authId, cardNo, invoiceNo, cardType, batchNo;
    public static String tvr, tsi, aid, respCode, balance, remark, customerVpa, receiptText;
    /**
     * Bitmaps held in static fields stay in memory for the whole process until they are replaced
     * or set to null.
     */
    public static Bitmap customerCopy, retailerCopy, duplicateCopy, receiptBitmap, qrBitmap, merchantLogo, bankLogo, signature;

    // Further per-payment values, cleared by the receipt screens
    public static int transactionState, qrMode, paymentMode, total;
    /**
     * Declared as short, so callers must cast int values when using the setters.
     */
    public static short retryCount, txnCode;
    /**
     * amount and formattedAmount are separate strings; nothing here derives one from the other or
     * keeps them in step.
     */
    public static String cardHolderName, expiryDate, pinBlock, serviceCode, amount, transactionType, qrData,
            upiTransactionId, upiReference, tid, mid, merchantName, mono, time, operation, refNo, formattedAmount;
    /**
     * Raw Map types, so entries come back as Object and must be cast by readers.
     */
    public static Map emvTags, items;
    /**
     * All default to false until set.
     */
    public static boolean cardPresent, pinVerified, onlineMode, upiPending, mapLoaded, receiptSaved, printDone, cashMode;

    /**
     * Both return null if nothing has been stored.
     */
    public static String getStatus() { return status; }
    public static String getMessage() { return message; }

    public static void setAttemptCount(int attemptCount) { AppState.attemptCount = attemptCount; }
    /**
     * Despite its name, this stores the argument as given; passing 0 is what clears the counter.
     */
    public static void resetCounter(short counter) { AppState.counter = counter; }
    /**
     * Returns 0 until errorCode is assigned, because that is the default for an int field.
     */
    public static int getErrorCode() { return errorCode; }
    public static String getFlag() { return flag; }
    public static void setFlag(String flag) { AppState.flag = flag; }
    public static String getEmvData() { return emvData; }
    public static void setEmvData(String emvData) { AppState.emvData = emvData; }
    public static String getField5513() { return field5513; }
    public static void setField5513(String field5513) { AppState.field5513 = field5513; }
    public static String getCardData() { return cardData; }
    public static void setCardData(String cardData) { AppState.cardData = cardData; }
    public static String getTag55Head() { return tag55Head; }
    public static void setTag55Head(String tag55Head) { AppState.tag55Head = tag55Head; }
    public static String getTag55Tail() { return tag55Tail; }
    public static void setTag55Tail(String tag55Tail) { AppState.tag55Tail = tag55Tail; }
    public static void setTagData(String tagData) { AppState.tagData = tagData; }
    public static String getAction() { return action; }
    public static void setPrimaryText(String primaryText) { AppState.primaryText = primaryText; }
    public static void setSecondaryText(String secondaryText) { AppState.secondaryText = secondaryText; }

    /**
     * Getter and setter pairs from here on are plain field reads and writes with no side effects.
     */
    public static String getRrn() { return rrn; }
    public static void setRrn(String rrn) { AppState.rrn = rrn; }
    public static String getDate() { return date; }
    public static void setDate(String date) { AppState.date = date; }
    public static String getAuthId() { return authId; }
    public static void setAuthId(String authId) { AppState.authId = authId; }
    public static String getCardNo() { return cardNo; }
    public static void setCardNo(String cardNo) { AppState.cardNo = cardNo; }
    public static String getInvoiceNo() { return invoiceNo; }
    public static void setInvoiceNo(String invoiceNo) { AppState.invoiceNo = invoiceNo; }
    public static String getCardType() { return cardType; }
    public static void setCardType(String cardType) { AppState.cardType = cardType; }
    public static String getBatchNo() { return batchNo; }
    public static void setBatchNo(String batchNo) { AppState.batchNo = batchNo; }
    public static String getTvr() { return tvr; }
    public static void setTvr(String tvr) { AppState.tvr = tvr; }
    public static String getTsi() { return tsi; }
    public static void setTsi(String tsi) { AppState.tsi = tsi; }
    public static String getAid() { return aid; }
    public static void setAid(String aid) { AppState.aid = aid; }
    public static String getRespCode() { return respCode; }
    public static void setRespCode(String respCode) { AppState.respCode = respCode; }
    public static String getBalance() { return balance; }
    public static void setBalance(String balance) { AppState.balance = balance; }
    public static String getRemark() { return remark; }
    public static void setRemark(String remark) { AppState.remark = remark; }
    public static String getCustomerVpa() { return customerVpa; }
    public static void setCustomerVpa(String customerVpa) { AppState.customerVpa = customerVpa; }
    public static String getReceiptText() { return receiptText; }
    public static void setReceiptText(String receiptText) { AppState.receiptText = receiptText; }

    /**
     * Bitmap setters have no matching getters; readers use the fields directly.
     */
    public static void setCustomerCopy(Bitmap customerCopy) { AppState.customerCopy = customerCopy; }
    public static void setRetailerCopy(Bitmap retailerCopy) { AppState.retailerCopy = retailerCopy; }
    public static void setDuplicateCopy(Bitmap duplicateCopy) { AppState.duplicateCopy = duplicateCopy; }
    public static void setReceiptBitmap(Bitmap receiptBitmap) { AppState.receiptBitmap = receiptBitmap; }
    public static void setQrBitmap(Bitmap qrBitmap) { AppState.qrBitmap = qrBitmap; }
    public static void setMerchantLogo(Bitmap merchantLogo) { AppState.merchantLogo = merchantLogo; }
    public static void setBankLogo(Bitmap bankLogo) { AppState.bankLogo = bankLogo; }
    public static void setSignature(Bitmap signature) { AppState.signature = signature; }

    /**
     * These setters overwrite the previous value with no range or state check.
     */
    public static void setTransactionState(int transactionState) { AppState.transactionState = transactionState; }
    public static void setQrMode(int qrMode) { AppState.qrMode = qrMode; }
    public static void setPaymentMode(int paymentMode) { AppState.paymentMode = paymentMode; }
    public static void setTotal(int total) { AppState.total = total; }
    public static void setRetryCount(short retryCount) { AppState.retryCount = retryCount; }
    public static void setTxnCode(short txnCode) { AppState.txnCode = txnCode; }
    public static void setCardHolderName(String cardHolderName) { AppState.cardHolderName = cardHolderName; }
    public static void setExpiryDate(String expiryDate) { AppState.expiryDate = expiryDate; }
    public static void setPinBlock(String pinBlock) { AppState.pinBlock = pinBlock; }
    public static void setServiceCode(String serviceCode) { AppState.serviceCode = serviceCode; }
    public static void setAmount(String amount) { AppState.amount = amount; }
    public static void setTransactionType(String transactionType) { AppState.transactionType = transactionType; }
    public static void setQrData(String qrData) { AppState.qrData = qrData; }
    public static void setUpiTransactionId(String upiTransactionId) { AppState.upiTransactionId = upiTransactionId; }
    public static void setUpiReference(String upiReference) { AppState.upiReference = upiReference; }
    public static void setTid(String tid) { AppState.tid = tid; }
    public static void setMid(String mid) { AppState.mid = mid; }
    public static void setMerchantName(String merchantName) { AppState.merchantName = merchantName; }
    public static void setMono(String mono) { AppState.mono = mono; }
    public static void setTime(String time) { AppState.time = time; }
    public static void setOperation(String operation) { AppState.operation = operation; }
    public static void setRefNo(String refNo) { AppState.refNo = refNo; }
    public static void setFormattedAmount(String formattedAmount) { AppState.formattedAmount = formattedAmount; }
    /**
     * Keeps the caller's map reference rather than a copy, so later changes to that map show up
     * here.
     */
    public static void setEmvTags(Map emvTags) { AppState.emvTags = emvTags; }
    public static void setItems(Map items) { AppState.items = items; }

}
