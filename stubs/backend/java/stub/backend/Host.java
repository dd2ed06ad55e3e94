// Stands in for the payment backend's operations (the MobileReq request codes), written from the app's request sites.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The backend's state, kept in memory, and every operation computed on it: a ledger of
 * transactions (rrn, invoice, batch and auth numbers), the merchant's wallet, card accounts, cash
 * drawer amounts, the biller catalogue, OTPs, texts and receipts sent, uploaded receipts and logs,
 * UPI payments. Requests and replies are the JSON of the app's ServerRequest and ApiResponse.
 */
public class Host {
    public static final BigDecimal CARD_OPENING_BALANCE = new BigDecimal("10000.00");
    static final String BATCH = "000001";
    static final BigDecimal ZERO = BigDecimal.ZERO;
    static final DateTimeFormatter REPLY_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    static final DateTimeFormatter ROW_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy | HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter SUMMARY_DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final List<String> CARD_SALES = Arrays.asList("CARDSALE", "CASHONPOS", "CASHBACK");

    /** One ledger entry. cardDebit and walletDelta are its money effects, undone by a reversal. */
    static class Txn {
        String rrn, invoiceNo, batchNo = BATCH, authid, transtype, respCode, msg;
        String cardno = "", pan = "", cardType = "", reason = "", posLocation = "", operator = "",
                rechargetype = "", aid = "", applName = "", tvr = "", tsi = "", addr1 = "", printmsg = "",
                field5513 = "", cardKey;
        LocalDateTime ts;
        BigDecimal amt = ZERO, tip = ZERO, cashback = ZERO, cardDebit = ZERO, walletDelta = ZERO;
        boolean voided, reversed;

        boolean approved() {
            return "00".equals(respCode) && !voided && !reversed;
        }
    }

    static class Otp {
        String username, otp, purpose, imei, imsi;
        LocalDateTime expires;
        boolean used;
    }

    static class Upi {
        BigDecimal amount;
        String vpa, remark;
        Txn txn;
    }

    private final JsonObject merchant, billers;
    private String password, pin;
    private BigDecimal wallet;
    private String boundImei, boundImsi;
    private int invoice, stan;
    private final List<Txn> ledger = new ArrayList<>();
    private final List<JsonObject> walletLog = new ArrayList<>(), sms = new ArrayList<>(),
            receipts = new ArrayList<>(), receiptUploads = new ArrayList<>(), logs = new ArrayList<>();
    private final Map<String, BigDecimal> cards = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, Upi> upi = new HashMap<>();
    private final Map<LocalDate, BigDecimal[]> drawer = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public Host(JsonObject merchant, JsonObject billers) {
        this.merchant = merchant;
        this.billers = billers;
        password = m("password");
        pin = m("pin");
        wallet = new BigDecimal(m("wallet_balance"));
    }

    /** Reads merchant.json and billers.json from the data folder (stubs/data). */
    public static Host load(Path dataDir) {
        return new Host(readJson(dataDir.resolve("merchant.json")), readJson(dataDir.resolve("billers.json")));
    }

    static JsonObject readJson(Path file) {
        try {
            return new JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file.toAbsolutePath(), e);
        }
    }

    /** The merchant's data as the login stores it in the app's session (no secrets), with the wallet as it is now. */
    public synchronized Map<String, String> session() {
        Map<String, String> out = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : merchant.entrySet()) {
            if (!e.getKey().startsWith("_") && !e.getKey().equals("password") && !e.getKey().equals("pin"))
                out.put(e.getKey(), e.getValue().getAsString());
        }
        out.put("wallet_balance", money(wallet));
        return out;
    }

    public synchronized String walletBalance() {
        return money(wallet);
    }

    public synchronized List<JsonObject> sms() {
        return new ArrayList<>(sms);
    }

    public synchronized List<JsonObject> receipts() {
        return new ArrayList<>(receipts);
    }

    public synchronized List<JsonObject> logs() {
        return new ArrayList<>(logs);
    }

    /** Answers one MobileReq body. */
    public synchronized JsonObject handle(JsonObject req) {
        String code = s(req, "requestcode");
        if (!code.equals("forgotpass") && !code.equals("deviceUserReg") && !code.equals("verifyOtp")
                && !s(req, "username").equals(m("username")))
            return fail("CD01", "Session expired, please sign in again");
        switch (code) {
            case "forgotpass": return sendOtp(req, "forgotpass");
            case "deviceUserReg": return sendOtp(req, "deviceUserReg");
            case "verifyOtp": return verifyOtp(req);
            case "changePassword": return changePassword(req);
            case "fetchBiller": return fetchBiller(req);
            case "recharge": return recharge(req);
            case "doCardPayment": return card(req, "CARDSALE", null, null);
            case "rechargeWalletWithCard": return card(req, "WALLET", null, null);
            case "cashOnPOS": return card(req, "CASHONPOS", null, null);
            case "purchaseWithCashback": return card(req, "CASHBACK", null, null);
            case "microCashWithdraw": return card(req, "CW", null, null);
            case "microBalEnq": return card(req, "BE", null, null);
            case "microMiniStmt": return card(req, "MS", null, null);
            case "update5513": return update5513(req);
            case "wsReversal": return reversal(req);
            case "void": return voidSale(req);
            case "getVoidRec": return voidRecords(req);
            case "sendReceipt": return sendReceipt(req);
            case "uploadReceipt": return uploadReceipt(req);
            case "UPICheckStatus": return upiCheckStatus(req);
            case "saleByCash": return saleByCash(req);
            case "rechargeWalletWithCash": return rechargeWalletWithCash(req);
            case "walletStatement": return walletStatement(req);
            case "transactionHistory": return transactionHistory(req);
            case "rechargeHistory": return rechargeHistory(req);
            case "getPerformanceReport": return performanceReport(req);
            case "getMDRReport": return mdrReport();
            case "getDrawerAmount": return drawerAmount();
            case "setDrawerAmount": return setDrawerAmount(req);
            case "dmtValidate": return dmtValidate(req);
            case "dmtTx": return dmtTx(req);
            default: return fail("12", "Unsupported request " + code);
        }
    }

    // ---- sign-in helpers: OTPs, password ----

    private JsonObject sendOtp(JsonObject req, String purpose) {
        boolean known = s(req, "username").equals(m("username"));
        if (purpose.equals("forgotpass") && !(known && s(req, "mobileno").equals(m("mobileno"))))
            return fail("12", "Invalid username or mobile number");
        if (purpose.equals("deviceUserReg") && !(known && s(req, "tag55").equals(m("tid"))))
            return fail("12", "Terminal not mapped to user");
        Otp otp = new Otp();
        otp.username = m("username");
        otp.otp = String.format("%04d", random.nextInt(10000));
        otp.purpose = purpose;
        otp.imei = s(req, "imei");
        otp.imsi = s(req, "imsi");
        otp.expires = LocalDateTime.now().plusMinutes(5);
        String smsid = code(8);
        otps.put(smsid, otp);
        text(m("mobileno"), "Your OTP is " + otp.otp + ". It is valid for 5 minutes.");
        JsonObject r = ok("OTP sent to registered mobile " + maskMobile(m("mobileno")));
        r.addProperty("mobileno", m("mobileno"));
        r.addProperty("authid", smsid);
        return r;
    }

    private JsonObject verifyOtp(JsonObject req) {
        Otp otp = otps.get(s(req, "smsid"));
        if (otp == null || !otp.username.equals(s(req, "username")))
            return fail("12", "Invalid request, please start again");
        if (otp.used || LocalDateTime.now().isAfter(otp.expires))
            return fail("12", "OTP expired, please request a new one");
        if (!otp.otp.equals(s(req, "otp")))
            return fail("55", "Incorrect OTP");
        otp.used = true;
        if (otp.purpose.equals("forgotpass")) {
            password = "Tmp" + String.format("%06d", random.nextInt(1000000));
            text(m("mobileno"), "Your temporary password is " + password + ". Please change it after signing in.");
            return ok("OTP verified. A temporary password has been sent to " + maskMobile(m("mobileno")));
        }
        boundImei = s(req, "imei").isEmpty() ? otp.imei : s(req, "imei");
        boundImsi = s(req, "imsi").isEmpty() ? otp.imsi : s(req, "imsi");
        return ok("Device registered for terminal " + m("tid"));
    }

    private JsonObject changePassword(JsonObject req) {
        if (!s(req, "password").equals(password))
            return fail("12", "Current password is incorrect");
        String next = s(req, "newpassword");
        if (next.length() < 6 || next.equals(password))
            return fail("12", "New password must have at least 6 characters and differ from the current one");
        password = next;
        return ok("Password changed successfully");
    }

    // ---- bill payment ----

    private JsonObject fetchBiller(JsonObject req) {
        JsonObject category = billers.getAsJsonObject(s(req, "op"));
        if (category == null || category.getAsJsonArray("billers").size() == 0)
            return fail("12", "No Biller Found");
        JsonObject r = ok("Billers fetched");
        r.addProperty("operatorList", category.getAsJsonArray("billers").toString());
        return r;
    }

    private JsonObject recharge(JsonObject req) {
        String categoryName = null;
        JsonObject biller = null;
        for (Map.Entry<String, JsonElement> e : billers.entrySet()) {
            if (!e.getValue().isJsonObject()) continue;
            for (JsonElement b : e.getValue().getAsJsonObject().getAsJsonArray("billers")) {
                if (b.getAsJsonObject().get("operatorName").getAsString().equals(s(req, "operator"))) {
                    biller = b.getAsJsonObject();
                    categoryName = e.getValue().getAsJsonObject().get("name").getAsString();
                }
            }
        }
        if (biller == null) return fail("12", "Unknown operator");
        String account = s(req, "mobileno").split("\\|", -1)[0].trim();
        if (account.isEmpty()) return fail("12", "Enter the account number");
        BigDecimal bill = billAmount(account);
        boolean paysInFull = biller.get("partialPay").getAsString().equalsIgnoreCase("N");
        if (s(req, "op").equalsIgnoreCase("validate")) {
            JsonObject r = ok("Bill amount fetched");
            r.addProperty("amt", money(bill));
            return r;
        }
        BigDecimal amt = amount(s(req, "amt"));
        if (paysInFull && amt != null && amt.compareTo(bill) != 0)
            return fail("13", "Amount must equal the bill amount INR " + money(bill));
        if (!s(req, "modeOfPayment").isEmpty()) {
            String[] billerInfo = {biller.get("formattedName").getAsString(), categoryName};
            return card(req, "RECHARGE", billerInfo, account);
        }
        if (!s(req, "op").equalsIgnoreCase("payment")) return fail("12", "Invalid recharge operation");
        if (amt == null || amt.signum() <= 0) return fail("13", "Invalid amount");
        Txn t = newTxn("RECHARGE", req);
        t.amt = amt;
        t.operator = biller.get("formattedName").getAsString();
        t.cardno = account;
        t.printmsg = account;
        t.rechargetype = categoryName;
        if (wallet.compareTo(amt) < 0) {
            t.respCode = "51";
            t.msg = "Insufficient wallet balance";
        } else {
            walletMove(t, amt.negate(), "Recharge " + t.operator + " " + account);
            t.respCode = "00";
            t.msg = "Recharge successful";
        }
        return reply(t);
    }

    /** Bill amount of an account: a fixed function of its digits, so validate and payment agree. */
    public static BigDecimal billAmount(String account) {
        int sum = 0;
        for (char c : account.toCharArray()) if (Character.isDigit(c)) sum += c - '0';
        return new BigDecimal(100 + (sum * 37) % 1900).setScale(2);
    }

    // ---- card operations (TransactionTask) ----

    private JsonObject card(JsonObject req, String type, String[] billerInfo, String account) {
        Map<String, String> tags = new HashMap<>();
        tlv(s(req, "carddata"), tags);
        tlv(s(req, "tag55"), tags);
        boolean chip = !s(req, "tag55").isEmpty();
        boolean debits = !type.equals("BE") && !type.equals("MS");
        String pan = pan(tags);
        BigDecimal amt = amount(s(req, "amt"));
        BigDecimal tip = amount(s(req, "tipamt")), cashback = amount(s(req, "cashBackAmt"));
        Txn t = newTxn(type, req);
        t.amt = amt == null ? ZERO : amt;
        t.tip = tip == null ? ZERO : tip;
        t.cashback = type.equals("CASHBACK") && cashback != null ? cashback : ZERO;
        t.pan = pan == null ? "" : mask(pan);
        t.cardno = t.pan;
        t.cardType = pan == null ? "" : cardType(pan);
        t.tvr = tags.getOrDefault("95", "");
        t.tsi = tags.getOrDefault("9B", "");
        t.aid = tags.containsKey("4F") ? tags.get("4F") : tags.containsKey("84") ? tags.get("84") : tags.getOrDefault("9F06", "");
        t.applName = ascii(tags.containsKey("50") ? tags.get("50") : tags.getOrDefault("9F12", ""));
        if (billerInfo != null) {
            t.operator = billerInfo[0];
            t.rechargetype = billerInfo[1];
            t.cardno = account;
            t.printmsg = account;
        }
        BigDecimal debit = debits ? t.amt.add(t.tip) : ZERO;
        YearMonth expiry = expiry(tags);
        if (pan == null || !luhn(pan)) {
            decline(t, "14", "Invalid card number");
        } else if (expiry != null && YearMonth.now().isAfter(expiry)) {
            decline(t, "54", "Expired card");
        } else if (debits && (amt == null || amt.signum() <= 0)) {
            decline(t, "13", "Invalid amount");
        } else if (debits && chip && tags.containsKey("9F02") && new BigDecimal(tags.get("9F02")).movePointLeft(2).compareTo(debit) != 0) {
            // the chip's cryptogram covers its authorised amount (9F02, in paise): it must be what is debited
            decline(t, "13", "Amount mismatch");
        } else {
            BigDecimal balance = cards.containsKey(pan) ? cards.get(pan) : CARD_OPENING_BALANCE;
            cards.put(pan, balance);
            if (debit.compareTo(balance) > 0) {
                decline(t, "51", "Insufficient funds");
            } else {
                cards.put(pan, balance.subtract(debit));
                t.cardKey = pan;
                t.cardDebit = debit;
                if (type.equals("WALLET")) walletMove(t, t.amt, "Wallet top-up by card " + t.pan);
                t.respCode = "00";
                t.msg = "Transaction Approved";
            }
        }
        t.field5513 = t.respCode + "0000";
        JsonObject r = reply(t);
        r.addProperty("field5513", t.field5513);
        // Tag 91 with length 0A carries ten bytes: this 8-byte value followed by the two ASCII
        // bytes of the response code, which is the EMV layout of issuer authentication data. In
        // EMV those 8 bytes are the ARPC computed under the card's issuer key, and the card checks
        // them. Here they are a keyless digest instead.
        if (chip) r.addProperty("emvData", t.respCode + "|910A" + arpc(tags.getOrDefault("9F26", ""), t.respCode)
                + hex(t.respCode.getBytes(StandardCharsets.US_ASCII)));
        if (type.equals("CW") || type.equals("BE") || type.equals("MS")) {
            if (cards.containsKey(pan)) r.addProperty("balance", money(cards.get(pan)) + "#" + money(cards.get(pan)));
        }
        if (type.equals("WALLET") && "00".equals(t.respCode)) r.addProperty("walletBalance", money(wallet));
        return r;
    }

    private static void decline(Txn t, String code, String msg) {
        t.respCode = code;
        t.msg = msg;
    }

    private JsonObject update5513(JsonObject req) {
        if (s(req, "tag55").isEmpty()) return fail("12", "Field 5513 missing");
        Txn t = find(s(req, "rrn"));
        if (t == null) return fail("25", "Transaction not found");
        t.field5513 = s(req, "tag55");
        return ok("Field 5513 recorded");
    }

    private JsonObject reversal(JsonObject req) {
        Txn t = find(s(req, "rrn"));
        if (t == null) {
            BigDecimal amt = amount(s(req, "amt"));
            for (Txn x : ledger)
                if (sameNumber(x.invoiceNo, s(req, "invoiceNo")) && amt != null && x.amt.add(x.tip).compareTo(amt) == 0) t = x;
        }
        if (t == null || !t.approved() || t.transtype.equals("VOID") || t.transtype.equals("REV"))
            return ok("Nothing to reverse");
        t.reversed = true;
        if (t.cardKey != null) cards.put(t.cardKey, cards.get(t.cardKey).add(t.cardDebit));
        Txn rev = copyCard(t, newTxn("REV", req));
        rev.reason = "Reversal of " + t.rrn;
        if (t.walletDelta.signum() != 0) walletMove(rev, t.walletDelta.negate(), "Reversal of " + t.rrn);
        rev.respCode = "00";
        rev.msg = "Reversal successful";
        return ok("Reversal successful");
    }

    private JsonObject voidSale(JsonObject req) {
        Txn t = find(s(req, "rrn"));
        BigDecimal amt = amount(s(req, "amt"));
        if (t == null || !CARD_SALES.contains(t.transtype) || !"00".equals(t.respCode) || t.reversed
                || !sameNumber(t.invoiceNo, s(req, "invoiceNo")) || amt == null || t.amt.compareTo(amt) != 0)
            return fail("25", "Original transaction not found");
        if (t.voided) return fail("12", "Transaction already voided");
        t.voided = true;
        cards.put(t.cardKey, cards.get(t.cardKey).add(t.cardDebit));
        Txn v = copyCard(t, newTxn("VOID", req));
        v.respCode = "00";
        v.msg = "Void successful";
        return reply(v);
    }

    private static Txn copyCard(Txn from, Txn to) {
        to.amt = from.amt;
        to.tip = from.tip;
        to.cashback = from.cashback;
        to.batchNo = from.batchNo;
        to.cardno = from.cardno;
        to.pan = from.pan;
        to.cardType = from.cardType;
        to.aid = from.aid;
        to.applName = from.applName;
        to.tvr = from.tvr;
        to.tsi = from.tsi;
        to.operator = from.operator;
        to.rechargetype = from.rechargetype;
        to.printmsg = from.printmsg;
        return to;
    }

    private JsonObject voidRecords(JsonObject req) {
        BigDecimal amt = amount(s(req, "amt"));
        JsonArray rows = new JsonArray();
        for (Txn t : ledger)
            if (CARD_SALES.contains(t.transtype) && t.approved() && amt != null && t.amt.compareTo(amt) == 0
                    && sameNumber(t.invoiceNo, s(req, "invoiceNo")))
                rows.add(row(t));
        return rows(rows);
    }

    // ---- receipts ----

    private JsonObject sendReceipt(JsonObject req) {
        Txn t = find(stripPrefix(s(req, "rrn")));
        if (t == null) return fail("25", "Transaction not found");
        String mode = s(req, "op").toUpperCase(Locale.ROOT), to = s(req, "receiptTo");
        String[] parts = to.split("##", -1);
        boolean valid = mode.equals("MONO") ? isMobile(to)
                : mode.equals("MAIL") ? isMail(to)
                : mode.equals("ALL") && parts.length == 2 && isMobile(parts[0]) && isMail(parts[1]);
        if (!valid) return fail("12", "Invalid receipt destination");
        JsonObject sent = new JsonObject();
        sent.addProperty("to", to);
        sent.addProperty("mode", mode);
        sent.addProperty("receipt", s(req, "receipt"));
        sent.addProperty("rrn", t.rrn);
        sent.addProperty("amt", money(t.amt));
        receipts.add(sent);
        return ok("Receipt sent to " + to.replace("##", " and "));
    }

    private JsonObject uploadReceipt(JsonObject req) {
        Txn t = find(stripPrefix(s(req, "rrn")));
        if (t == null) return fail("25", "Transaction not found");
        if (s(req, "receipt").isEmpty()) return fail("12", "Empty receipt");
        JsonObject up = new JsonObject();
        up.addProperty("rrn", t.rrn);
        up.addProperty("copy", s(req, "remark"));
        up.addProperty("size", s(req, "receipt").length());
        receiptUploads.add(up);
        return ok("Receipt uploaded for " + t.rrn);
    }

    // ---- UPI ----

    /** The customer's phone paying the QR: tr is the QR's reference (the rrn the app checks). */
    public synchronized JsonObject upiPay(String tr, String amount, String payerVpa, String remark) {
        BigDecimal amt = amount(amount);
        if (tr == null || tr.isEmpty()) return fail("12", "Missing tr");
        if (amt == null || amt.signum() <= 0) return fail("13", "Invalid amount");
        if (upi.containsKey(tr)) return fail("12", "Already paid");
        Upi u = new Upi();
        u.amount = amt;
        u.vpa = payerVpa == null || payerVpa.isEmpty() ? "customer@upi" : payerVpa;
        u.remark = remark == null || remark.isEmpty() ? "UPI payment" : remark;
        upi.put(tr, u);
        return ok("Payment of INR " + money(amt) + " received for " + tr);
    }

    private JsonObject upiCheckStatus(JsonObject req) {
        Upi u = upi.get(s(req, "rrn"));
        if (u == null) return fail("09", "Payment pending, please try again");
        if (u.txn == null) {
            u.txn = newTxn("UPI", req);
            u.txn.rrn = s(req, "rrn");
            u.txn.amt = u.amount;
            u.txn.addr1 = u.vpa;
            u.txn.reason = u.remark;
            u.txn.respCode = "00";
            u.txn.msg = "Transaction Successful";
        }
        JsonObject r = reply(u.txn);
        r.addProperty("remark", u.txn.reason);
        r.addProperty("addr1", u.txn.addr1);
        return r;
    }

    // ---- cash and wallet ----

    private JsonObject saleByCash(JsonObject req) {
        BigDecimal amt = amount(s(req, "amt")), tip = amount(s(req, "tipamt"));
        if (amt == null || amt.signum() <= 0) return fail("13", "Invalid amount");
        Txn t = newTxn("SALE", req);
        t.amt = amt;
        t.tip = tip == null ? ZERO : tip;
        t.respCode = "00";
        t.msg = "Transaction Successful";
        JsonObject r = reply(t);
        r.addProperty("paymenttype", "CASH");
        return r;
    }

    private JsonObject rechargeWalletWithCash(JsonObject req) {
        BigDecimal amt = amount(s(req, "amt"));
        if (amt == null || amt.signum() <= 0) {
            JsonObject r = fail("13", "Invalid amount");
            r.addProperty("walletBalance", money(wallet));
            return r;
        }
        Txn t = newTxn("WALLET", req);
        t.amt = amt;
        walletMove(t, amt, "Wallet load by cash");
        t.respCode = "00";
        t.msg = "INR " + money(amt) + " loaded. Wallet balance INR " + money(wallet);
        JsonObject r = reply(t);
        r.addProperty("walletBalance", money(wallet));
        return r;
    }

    private void walletMove(Txn t, BigDecimal delta, String narration) {
        wallet = wallet.add(delta);
        t.walletDelta = t.walletDelta.add(delta);
        JsonObject e = new JsonObject();
        e.addProperty("transdate", t.ts.format(ROW_DATE));
        e.addProperty("transtype", t.transtype);
        e.addProperty("reason", narration);
        e.addProperty("amt", money(delta.abs()));
        e.addProperty("paymenttype", delta.signum() < 0 ? "DR" : "CR");
        e.addProperty("walletBalance", money(wallet));
        e.addProperty("respCode", "SUCCESS");
        e.addProperty("rrn", t.rrn);
        e.addProperty("day", t.ts.toLocalDate().format(DAY));
        walletLog.add(e);
    }

    private JsonObject walletStatement(JsonObject req) {
        LocalDate[] range = range(req);
        if (range == null) return fail("12", "Invalid date range");
        JsonArray rows = new JsonArray();
        for (int i = walletLog.size() - 1; i >= 0; i--) {
            LocalDate day = LocalDate.parse(walletLog.get(i).get("day").getAsString(), DAY);
            if (!day.isBefore(range[0]) && !day.isAfter(range[1])) {
                JsonObject row = walletLog.get(i).deepCopy();
                row.remove("day");
                rows.add(row);
            }
        }
        JsonObject r = rows(rows);
        r.addProperty("walletBalance", money(wallet));
        return r;
    }

    // ---- history and reports ----

    private JsonObject transactionHistory(JsonObject req) {
        LocalDate[] range = range(req);
        if (range == null) return fail("12", "Invalid date range");
        String op = s(req, "op").toUpperCase(Locale.ROOT);
        Map<String, List<String>> types = new HashMap<>();
        types.put("CARD", CARD_SALES);
        types.put("CASH", Arrays.asList("SALE"));
        types.put("UPI", Arrays.asList("UPI"));
        types.put("VOID", Arrays.asList("VOID", "REV"));
        types.put("WALLET", Arrays.asList("WALLET", "RECHARGE"));
        types.put("MICRO", Arrays.asList("CW", "BE", "MS"));
        types.put("DMT", Arrays.asList("DMT"));
        JsonArray rows = new JsonArray();
        for (int i = ledger.size() - 1; i >= 0; i--) {
            Txn t = ledger.get(i);
            if (inRange(t, range) && (!types.containsKey(op) || types.get(op).contains(t.transtype))) rows.add(row(t));
        }
        return rows(rows);
    }

    private JsonObject rechargeHistory(JsonObject req) {
        LocalDate[] range = range(req);
        if (range == null) return fail("12", "Invalid date range");
        String type = s(req, "rechargetype").isEmpty() ? s(req, "op") : s(req, "rechargetype");
        JsonArray rows = new JsonArray();
        for (int i = ledger.size() - 1; i >= 0; i--) {
            Txn t = ledger.get(i);
            if (t.transtype.equals("RECHARGE") && t.rechargetype.equalsIgnoreCase(type) && inRange(t, range)) rows.add(row(t));
        }
        return rows(rows);
    }

    private JsonObject performanceReport(JsonObject req) {
        LocalDate[] range = range(req);
        if (range == null) return fail("12", "Invalid date range");
        int success = 0, failed = 0;
        BigDecimal cash = ZERO, card = ZERO, upiTotal = ZERO;
        for (Txn t : ledger) {
            if (!inRange(t, range) || !isSale(t)) continue;
            if (!"00".equals(t.respCode)) failed++;
            else if (t.approved()) success++;
            if (!t.approved()) continue;
            if (t.transtype.equals("SALE")) cash = cash.add(t.amt.add(t.tip));
            else if (t.transtype.equals("UPI")) upiTotal = upiTotal.add(t.amt);
            else card = card.add(t.amt.add(t.tip));
        }
        JsonObject successReport = new JsonObject();
        successReport.addProperty("success", String.valueOf(success));
        successReport.addProperty("fail", String.valueOf(failed));
        JsonObject salesReport = new JsonObject();
        salesReport.addProperty("cash", money(cash));
        salesReport.addProperty("card", money(card));
        salesReport.addProperty("upi", money(upiTotal));
        salesReport.addProperty("total", money(cash.add(card).add(upiTotal)));
        JsonArray summary = new JsonArray();
        LocalDate first = range[1].minusDays(2).isBefore(range[0]) ? range[0] : range[1].minusDays(2);
        for (LocalDate day = first; !day.isAfter(range[1]); day = day.plusDays(1)) {
            BigDecimal dayCash = ZERO, dayCard = ZERO;
            for (Txn t : ledger) {
                if (!t.approved() || !t.ts.toLocalDate().equals(day)) continue;
                if (t.transtype.equals("SALE")) dayCash = dayCash.add(t.amt.add(t.tip));
                else if (CARD_SALES.contains(t.transtype)) dayCard = dayCard.add(t.amt.add(t.tip));
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("entryDate", day.format(SUMMARY_DAY));
            entry.addProperty("cashAmount", money(dayCash));
            entry.addProperty("cardAmount", money(dayCard));
            summary.add(entry);
        }
        JsonObject r = ok("Report fetched");
        r.addProperty("successReport", successReport.toString());
        r.addProperty("salesReport", salesReport.toString());
        r.addProperty("salesSummary", summary.toString());
        return r;
    }

    private static boolean isSale(Txn t) {
        return t.transtype.equals("SALE") || t.transtype.equals("UPI") || CARD_SALES.contains(t.transtype);
    }

    private JsonObject mdrReport() {
        JsonObject model = new JsonObject();
        model.add("cardTx", mdrList(CARD_SALES, new BigDecimal("0.01")));
        model.add("voidTx", mdrList(Arrays.asList("VOID"), ZERO));
        model.add("upiTx", mdrList(Arrays.asList("UPI"), ZERO));
        JsonObject r = ok("Report fetched");
        r.add("mainMDRReportModel", model);
        return r;
    }

    private JsonArray mdrList(List<String> types, BigDecimal rate) {
        JsonArray out = new JsonArray();
        LocalDate today = LocalDate.now();
        for (LocalDate day = today.minusDays(29); !day.isAfter(today); day = day.plusDays(1)) {
            int count = 0;
            BigDecimal total = ZERO;
            for (Txn t : ledger) {
                boolean counts = t.transtype.equals("VOID") ? "00".equals(t.respCode) && !t.reversed : t.approved();
                if (types.contains(t.transtype) && counts && t.ts.toLocalDate().equals(day)) {
                    count++;
                    total = total.add(t.amt.add(t.tip));
                }
            }
            if (count == 0) continue;
            BigDecimal mdr = total.multiply(rate).setScale(2, RoundingMode.HALF_UP);
            JsonObject e = new JsonObject();
            e.addProperty("noOfTx", count);
            e.addProperty("totalTxAmt", total.setScale(2, RoundingMode.HALF_UP));
            e.addProperty("mdrAmt", mdr);
            e.addProperty("payoutAmt", total.subtract(mdr).setScale(2, RoundingMode.HALF_UP));
            e.addProperty("txDate", day.toString());
            e.addProperty("setDate", day.plusDays(1).toString());
            out.add(e);
        }
        return out;
    }

    // ---- cash drawer ----

    private BigDecimal expectedDrawerEnd(LocalDate day) {
        BigDecimal sum = drawer.containsKey(day) ? drawer.get(day)[0] : ZERO;
        for (Txn t : ledger)
            if (t.transtype.equals("SALE") && t.approved() && t.ts.toLocalDate().equals(day)) sum = sum.add(t.amt.add(t.tip));
        return sum;
    }

    private JsonObject drawerAmount() {
        LocalDate today = LocalDate.now();
        JsonObject r = ok("Drawer amount fetched");
        r.addProperty("sd", money(drawer.containsKey(today) ? drawer.get(today)[0] : ZERO));
        r.addProperty("ed", money(expectedDrawerEnd(today)));
        return r;
    }

    private JsonObject setDrawerAmount(JsonObject req) {
        if (!s(req, "pin").equals(pin)) return fail("55", "Incorrect PIN");
        BigDecimal amt = amount(s(req, "amt"));
        if (amt == null || amt.signum() < 0) return fail("13", "Invalid amount");
        LocalDate today = LocalDate.now();
        BigDecimal[] day = drawer.containsKey(today) ? drawer.get(today) : new BigDecimal[]{ZERO, null};
        JsonObject r;
        if (s(req, "op").equalsIgnoreCase("SD")) {
            day[0] = amt;
            drawer.put(today, day);
            r = ok("Start cash drawer recorded: INR " + money(amt));
            r.addProperty("ed", money(expectedDrawerEnd(today)));
        } else if (s(req, "op").equalsIgnoreCase("ED")) {
            BigDecimal expected = expectedDrawerEnd(today);
            day[1] = amt;
            drawer.put(today, day);
            r = ok("End cash drawer recorded: INR " + money(amt) + " (expected INR " + money(expected)
                    + ", difference INR " + money(amt.subtract(expected)) + ")");
            r.addProperty("ed", money(amt));
        } else {
            return fail("12", "Invalid drawer operation");
        }
        r.addProperty("sd", money(day[0]));
        return r;
    }

    // ---- money transfer ----

    private JsonObject dmtValidate(JsonObject req) {
        String ifsc = s(req, "benIfsc").toUpperCase(Locale.ROOT);
        BigDecimal amt = amount(s(req, "amt"));
        JsonObject bad = dmtCheck(ifsc, null, amt);
        if (bad != null) return bad;
        JsonObject r = ok("Validated");
        charges(r, amt);
        r.addProperty("name", bankName(ifsc));
        return r;
    }

    private JsonObject dmtTx(JsonObject req) {
        String ifsc = s(req, "benIfsc").toUpperCase(Locale.ROOT);
        BigDecimal amt = amount(s(req, "amt"));
        JsonObject bad = dmtCheck(ifsc, s(req, "benAcctNo"), amt);
        if (bad == null && s(req, "op").equalsIgnoreCase("RTGS") && amt.compareTo(new BigDecimal("200000")) < 0)
            bad = fail("13", "RTGS needs at least INR 200000.00");
        if (bad != null) {
            bad.addProperty("date", LocalDateTime.now().format(REPLY_DATE));
            bad.addProperty("amt", s(req, "amt"));
            return bad;
        }
        Txn t = newTxn("DMT", req);
        t.amt = amt;
        t.cardno = s(req, "mobileno");
        t.aid = s(req, "fname") + "##" + s(req, "benAcctNo") + "##" + ifsc;
        t.operator = bankName(ifsc);
        BigDecimal total = charges(null, amt);
        if (wallet.compareTo(total) < 0) {
            decline(t, "51", "Insufficient wallet balance");
        } else {
            walletMove(t, total.negate(), "Transfer to " + s(req, "benAcctNo") + " (" + ifsc + ")");
            t.respCode = "00";
            t.msg = "Transfer successful";
        }
        JsonObject r = reply(t);
        charges(r, amt);
        return r;
    }

    /** The checks of both DMT requests (the account only when given): the failure reply, or null. */
    private static JsonObject dmtCheck(String ifsc, String account, BigDecimal amt) {
        if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) return fail("12", "Invalid IFSC code");
        if (account != null && !account.matches("[0-9]{6,18}")) return fail("12", "Invalid beneficiary account number");
        if (amt == null || amt.compareTo(BigDecimal.ONE) < 0 || amt.compareTo(new BigDecimal("10000000")) >= 0)
            return fail("13", "Invalid amount");
        return null;
    }

    /** Service charge max(10, 1 %), GST 18 % of it; adds the amount, both and the total to r (when given) and returns the total. */
    private static BigDecimal charges(JsonObject r, BigDecimal amt) {
        BigDecimal charge = amt.multiply(new BigDecimal("0.01")).max(BigDecimal.TEN).setScale(2, RoundingMode.HALF_UP);
        BigDecimal gst = charge.multiply(new BigDecimal("0.18")).setScale(2, RoundingMode.HALF_UP);
        BigDecimal total = amt.add(charge).add(gst);
        if (r != null) {
            r.addProperty("amt", money(amt));
            r.addProperty("servicecharge", money(charge));
            r.addProperty("govtax", money(gst));
            r.addProperty("total", money(total));
        }
        return total;
    }

    private static String bankName(String ifsc) {
        switch (ifsc.substring(0, 4)) {
            case "SBIN": return "State Bank of India";
            case "HDFC": return "HDFC Bank";
            case "ICIC": return "ICICI Bank";
            case "UTIB": return "Axis Bank";
            case "PUNB": return "Punjab National Bank";
            default: return "Unknown Bank";
        }
    }

    // ---- ledger helpers ----

    private Txn newTxn(String type, JsonObject req) {
        Txn t = new Txn();
        t.ts = LocalDateTime.now();
        t.transtype = type;
        stan = (stan + 1) % 1000000;
        t.rrn = String.format("%d%03d%02d%06d", t.ts.getYear() % 10, t.ts.getDayOfYear(), t.ts.getHour(), stan);
        invoice = invoice % 999999 + 1;
        t.invoiceNo = String.format("%06d", invoice);
        t.authid = code(6);
        t.reason = s(req, "remark");
        t.posLocation = s(req, "posLocation");
        ledger.add(t);
        return t;
    }

    private Txn find(String rrn) {
        for (Txn t : ledger) if (!rrn.isEmpty() && t.rrn.equals(rrn)) return t;
        return null;
    }

    private static String stripPrefix(String rrn) {
        for (String p : new String[]{"UPI_", "MICRO_", "DMT_"}) if (rrn.startsWith(p)) return rrn.substring(p.length());
        return rrn;
    }

    private JsonObject reply(Txn t) {
        JsonObject r = new JsonObject();
        r.addProperty("status", "00".equals(t.respCode));
        r.addProperty("respCode", t.respCode);
        r.addProperty("msg", t.msg);
        r.addProperty("rrn", t.rrn);
        r.addProperty("date", t.ts.format(REPLY_DATE));
        r.addProperty("authid", t.authid);
        r.addProperty("invoiceNo", t.invoiceNo);
        r.addProperty("batchNo", t.batchNo);
        r.addProperty("amt", money(t.amt));
        if (!t.pan.isEmpty() || CARD_SALES.contains(t.transtype)) {
            r.addProperty("cardno", t.pan);
            r.addProperty("cardType", t.cardType);
            r.addProperty("tvr", t.tvr);
            r.addProperty("tsi", t.tsi);
            r.addProperty("aid", t.aid);
            r.addProperty("applName", t.applName);
        }
        return r;
    }

    private JsonObject row(Txn t) {
        JsonObject r = new JsonObject();
        r.addProperty("mid", m("mid"));
        r.addProperty("transdate", t.ts.format(ROW_DATE));
        r.addProperty("transtype", t.transtype);
        r.addProperty("addr1", t.addr1);
        r.addProperty("rrn", t.rrn);
        r.addProperty("operator", t.operator);
        r.addProperty("respCode", t.respCode);
        r.addProperty("amt", money(t.amt));
        r.addProperty("posLocation", t.posLocation);
        r.addProperty("reason", t.reason);
        r.addProperty("cardno", t.cardno);
        r.addProperty("posId", m("tid"));
        r.addProperty("printmsg", t.printmsg);
        r.addProperty("authid", t.authid);
        r.addProperty("invoiceNumber", t.invoiceNo);
        r.addProperty("aid", t.aid);
        r.addProperty("applName", t.applName);
        r.addProperty("tvr", t.tvr);
        r.addProperty("tsi", t.tsi);
        r.addProperty("cardType", t.cardType);
        r.addProperty("batchNo", t.batchNo);
        r.addProperty("msg", t.voided ? "Voided" : t.reversed ? "Reversed" : t.msg);
        return r;
    }

    private static JsonObject rows(JsonArray rows) {
        if (rows.size() == 0) return fail("12", "No Record Found");
        JsonObject r = ok("Records fetched");
        r.add("transhistory", rows);
        return r;
    }

    private static boolean inRange(Txn t, LocalDate[] range) {
        LocalDate day = t.ts.toLocalDate();
        return !day.isBefore(range[0]) && !day.isAfter(range[1]);
    }

    private static LocalDate[] range(JsonObject req) {
        try {
            LocalDate from = LocalDate.parse(s(req, "fromdate"), DAY), to = LocalDate.parse(s(req, "todate"), DAY);
            return from.isAfter(to) ? null : new LocalDate[]{from, to};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Everything the backend holds, for GET /stub/state. */
    public synchronized JsonObject state() {
        JsonObject out = new JsonObject();
        out.addProperty("walletBalance", money(wallet));
        JsonArray rows = new JsonArray();
        for (Txn t : ledger) rows.add(row(t));
        out.add("ledger", rows);
        out.add("wallet", array(walletLog));
        JsonObject balances = new JsonObject();
        for (Map.Entry<String, BigDecimal> e : cards.entrySet()) balances.addProperty(mask(e.getKey()), money(e.getValue()));
        out.add("cards", balances);
        out.add("sms", array(sms));
        out.add("receipts", array(receipts));
        out.add("receiptUploads", array(receiptUploads));
        out.add("logs", array(logs));
        if (boundImei != null) out.addProperty("registeredImei", boundImei + "/" + boundImsi);
        return out;
    }

    /** Records an uploaded log file (multipart log/upload). */
    public synchronized JsonObject log(String tid, String fileName, byte[] content) {
        if (content == null) return fail("12", "No log file");
        JsonObject e = new JsonObject();
        e.addProperty("tid", tid);
        e.addProperty("file", fileName);
        e.addProperty("size", content.length);
        e.addProperty("text", new String(content, StandardCharsets.UTF_8));
        logs.add(e);
        return ok("Log uploaded (" + content.length + " bytes)");
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    // ---- small helpers ----

    static JsonObject ok(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", true);
        r.addProperty("respCode", "00");
        r.addProperty("msg", msg);
        return r;
    }

    static JsonObject fail(String respCode, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", false);
        r.addProperty("respCode", respCode);
        r.addProperty("msg", msg);
        return r;
    }

    private String m(String key) {
        return merchant.has(key) ? merchant.get(key).getAsString() : "";
    }

    static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString().trim() : "";
    }

    static BigDecimal amount(String text) {
        try {
            return text == null || text.trim().isEmpty() ? null : new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static boolean sameNumber(String a, String b) {
        try {
            return Long.parseLong(a.trim()) == Long.parseLong(b.trim());
        } catch (RuntimeException e) {
            return false;
        }
    }

    private String code(int length) {
        String chars = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    private void text(String to, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("to", to);
        e.addProperty("text", message);
        sms.add(e);
    }

    private static String maskMobile(String mobile) {
        return mobile.length() <= 4 ? mobile : mobile.substring(0, mobile.length() - 4).replaceAll(".", "X") + mobile.substring(mobile.length() - 4);
    }

    private static boolean isMobile(String s) {
        return s.matches("[0-9]{10}");
    }

    private static boolean isMail(String s) {
        return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    // ---- card data ----

    /** Reads BER-TLV hex into tag -> value hex, also inside constructed tags; stops at malformed data. */
    static void tlv(String hex, Map<String, String> out) {
        hex = hex == null ? "" : hex.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
        if (!hex.matches("([0-9A-F]{2})*")) return;
        int i = 0;
        try {
            while (i + 4 <= hex.length()) {
                int start = i, first = Integer.parseInt(hex.substring(i, i + 2), 16);
                i += 2;
                if (first == 0x00 || first == 0xFF) continue;
                if ((first & 0x1F) == 0x1F) {
                    int next;
                    do {
                        next = Integer.parseInt(hex.substring(i, i + 2), 16);
                        i += 2;
                    } while ((next & 0x80) != 0);
                }
                String tag = hex.substring(start, i);
                int len = Integer.parseInt(hex.substring(i, i + 2), 16);
                i += 2;
                if (len > 0x80) {
                    int n = len - 0x80;
                    len = Integer.parseInt(hex.substring(i, i + 2 * n), 16);
                    i += 2 * n;
                }
                String value = hex.substring(i, i + 2 * len);
                i += 2 * len;
                out.put(tag, value);
                if ((first & 0x20) != 0) tlv(value, out);
            }
        } catch (RuntimeException malformed) {
            // keep what was read
        }
    }

    static String pan(Map<String, String> tags) {
        String pan = null;
        if (tags.containsKey("5A")) pan = tags.get("5A").replaceAll("F+$", "");
        else if (tags.containsKey("57") && tags.get("57").indexOf('D') > 0) pan = tags.get("57").substring(0, tags.get("57").indexOf('D'));
        return pan != null && pan.matches("[0-9]{12,19}") ? pan : null;
    }

    static YearMonth expiry(Map<String, String> tags) {
        String yymm = null;
        if (tags.containsKey("5F24") && tags.get("5F24").length() >= 4) yymm = tags.get("5F24").substring(0, 4);
        else if (tags.containsKey("57")) {
            String t2 = tags.get("57");
            int d = t2.indexOf('D');
            if (d > 0 && t2.length() >= d + 5) yymm = t2.substring(d + 1, d + 5);
        }
        if (yymm == null || !yymm.matches("[0-9]{2}(0[1-9]|1[0-2])")) return null;
        return YearMonth.of(2000 + Integer.parseInt(yymm.substring(0, 2)), Integer.parseInt(yymm.substring(2)));
    }

    static boolean luhn(String pan) {
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int d = pan.charAt(pan.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    static String cardType(String pan) {
        int two = Integer.parseInt(pan.substring(0, 2)), four = Integer.parseInt(pan.substring(0, 4));
        if (pan.startsWith("60") || pan.startsWith("65") || pan.startsWith("81") || pan.startsWith("82")
                || pan.startsWith("508") || pan.startsWith("353") || pan.startsWith("356")) return "01";
        if (pan.startsWith("4")) return "02";
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) return "03";
        if (pan.startsWith("5") || pan.startsWith("6")) return "04";
        return "00";
    }

    static String mask(String pan) {
        return pan.substring(0, pan.length() - 4).replaceAll(".", "X") + pan.substring(pan.length() - 4);
    }

    private static String ascii(String hex) {
        if (!hex.matches("([0-9A-Fa-f]{2})*")) return "";
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return new String(b, StandardCharsets.US_ASCII).trim();
    }

    /** Stand-in issuer authentication: 8 bytes of SHA-256 over the ARQC and the response code. */
    private static String arpc(String arqc, String respCode) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((arqc + respCode).getBytes(StandardCharsets.US_ASCII));
            return hex(Arrays.copyOf(d, 8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) b.append(String.format("%02X", x));
        return b.toString();
    }
}
