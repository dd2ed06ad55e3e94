package sil.com.demoyoucloud.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import stub.backend.Host;
import stub.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /** What reaches the ResponseListener, and whether it came on the main thread. */
    static class Listener implements ResponseListener {
        volatile Response<ApiResponse> response;
        volatile Throwable failure;
        volatile boolean onMainThread;

        @Override
        public void onResponseSuccess(Response<ApiResponse> r, LoadingDialog loadingDialog) {
            onMainThread = Looper.getMainLooper().isCurrentThread();
            response = r;
        }

        @Override
        public void onResponseFailure(Throwable t, LoadingDialog loadingDialog) {
            onMainThread = Looper.getMainLooper().isCurrentThread();
            failure = t;
        }

        void await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10_000;
            while (response == null && failure == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    @Test
    public void sendRequestDeliversTheBackendsComputedReplyOnTheMainThread() throws Exception {
        StubBackend.shared();
        ServerRequest request = new ServerRequest();
        request.setRequestcode("dmtValidate");
        request.setUsername("demo");
        request.setAmt("5000");
        request.setBenIfsc("HDFC0001234");
        Listener listener = new Listener();

        ApiClient.getInstance().sendRequest(request, listener);
        listener.await();

        assertNull(listener.failure);
        assertTrue(listener.onMainThread);
        ApiResponse body = listener.response.body();
        assertTrue(body.getStatus());
        assertEquals("5000.00", body.getAmt());
        assertEquals("50.00", body.getServicecharge());
        assertEquals("9.00", body.getGovtax());
        assertEquals("5059.00", body.getTotal());
        assertEquals("HDFC Bank", body.getName());
    }

    @Test
    public void nothingListeningReachesOnResponseFailure() throws Exception {
        StubBackend.shared();
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("api.url", "http://127.0.0.1:" + port + "/");
        Listener listener = new Listener();
        try {
            ServerRequest request = new ServerRequest();
            request.setRequestcode("getDrawerAmount");
            ApiClient.getInstance().sendRequest(request, listener);
        } finally {
            StubBackend.shared();
        }
        listener.await();

        assertNull(listener.response);
        assertNotNull(listener.failure);
        assertTrue(listener.onMainThread);
    }

    // ---- backend rules, on a fresh backend each ----

    private final Host host = Host.load(Paths.get("stubs/data"));

    private JsonObject call(String... keyValues) {
        JsonObject req = new JsonObject();
        req.addProperty("username", "demo");
        for (int i = 0; i < keyValues.length; i += 2) req.addProperty(keyValues[i], keyValues[i + 1]);
        return host.handle(req);
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static final String CHIP = "9F2608A1B2C3D4E5F60718" + "9F270180" + "95050000008000" + "9B02E800" + "4F07A0000000031010";

    private static String card(String pan, String yymmdd) {
        return "5A08" + pan + "5F2403" + yymmdd;
    }

    @Test
    public void voidMarksTheOriginalAndRefundsTheCard() {
        JsonObject sale = call("requestcode", "doCardPayment", "amt", "100.0", "tipamt", "0",
                "carddata", card("4111111111111111", "301231"), "tag55", CHIP);
        assertEquals("00", str(sale, "respCode"));
        assertEquals("XXXXXXXXXXXX1111", str(sale, "cardno"));
        assertEquals("02", str(sale, "cardType"));
        assertEquals("0A", str(sale, "emvData").substring(5, 7));
        assertEquals("9900.00#9900.00", str(call("requestcode", "microBalEnq", "amt", "0.0",
                "carddata", card("4111111111111111", "301231")), "balance"));

        assertEquals(1, call("requestcode", "getVoidRec", "amt", "100", "invoiceNo", str(sale, "invoiceNo"))
                .getAsJsonArray("transhistory").size());
        JsonObject voided = call("requestcode", "void", "rrn", str(sale, "rrn"), "amt", "100.00", "invoiceNo", str(sale, "invoiceNo"));
        assertTrue(voided.get("status").getAsBoolean());
        assertNotEquals(str(sale, "rrn"), str(voided, "rrn"));
        assertEquals("XXXXXXXXXXXX1111", str(voided, "cardno"));
        assertEquals("10000.00#10000.00", str(call("requestcode", "microBalEnq",
                "carddata", card("4111111111111111", "301231")), "balance"));

        assertEquals("12", str(call("requestcode", "void", "rrn", str(sale, "rrn"), "amt", "100", "invoiceNo", str(sale, "invoiceNo")), "respCode"));
        assertFalse(call("requestcode", "getVoidRec", "amt", "100", "invoiceNo", str(sale, "invoiceNo")).get("status").getAsBoolean());
    }

    @Test
    public void cardDeclinesFromTheCardAndTheAmount() {
        assertEquals("51", str(call("requestcode", "microCashWithdraw", "amt", "10000.01",
                "carddata", card("5555555555554444", "301231")), "respCode"));
        JsonObject withdrawal = call("requestcode", "microCashWithdraw", "amt", "10000.00",
                "carddata", card("5555555555554444", "301231"));
        assertEquals("00", str(withdrawal, "respCode"));
        assertEquals("0.00#0.00", str(withdrawal, "balance"));
        assertEquals("54", str(call("requestcode", "cashOnPOS", "amt", "10", "carddata", card("4111111111111111", "200131")), "respCode"));
        assertEquals("14", str(call("requestcode", "cashOnPOS", "amt", "10", "carddata", card("4111111111111112", "301231")), "respCode"));
        assertEquals("13", str(call("requestcode", "cashOnPOS", "amt", "0", "carddata", card("4111111111111111", "301231")), "respCode"));
    }

    @Test
    public void walletPaysBillsAndTransfersAndAReversalGivesItBack() {
        JsonObject bill = call("requestcode", "recharge", "op", "validate", "operator", "msedc_limited", "mobileno", "1234567890|A|B");
        assertEquals(Host.billAmount("1234567890").toPlainString(), str(bill, "amt"));
        assertEquals("13", str(call("requestcode", "recharge", "op", "payment", "operator", "msedc_limited",
                "mobileno", "1234567890||", "amt", "1.00"), "respCode"));
        JsonObject paid = call("requestcode", "recharge", "op", "payment", "operator", "msedc_limited",
                "mobileno", "1234567890||", "amt", str(bill, "amt"));
        assertTrue(paid.get("status").getAsBoolean());
        String afterBill = host.walletBalance();
        assertEquals(new java.math.BigDecimal("5000.00").subtract(new java.math.BigDecimal(str(bill, "amt"))).toPlainString(), afterBill);

        assertEquals("51", str(call("requestcode", "recharge", "op", "payment", "operator", "airtel_prepaid",
                "mobileno", "9000000000||", "amt", "99999"), "respCode"));
        assertEquals(afterBill, host.walletBalance());

        call("requestcode", "wsReversal", "rrn", str(paid, "rrn"), "amt", str(bill, "amt"));
        assertEquals("5000.00", host.walletBalance());

        JsonObject dmt = call("requestcode", "dmtTx", "op", "IMPS", "amt", "1000", "benIfsc", "SBIN0000001",
                "benAcctNo", "12345678901", "mobileno", "9876543210", "fname", "A##B");
        assertEquals("00", str(dmt, "respCode"));
        assertEquals("1011.80", str(dmt, "total"));
        assertEquals("3988.20", host.walletBalance());
        assertEquals("4988.20", str(call("requestcode", "rechargeWalletWithCash", "amt", "1000"), "walletBalance"));
    }

    @Test
    public void upiCheckStatusFindsThePaymentTheCustomersPhoneMade() throws Exception {
        StubBackend backend = StubBackend.shared();
        String tr = "12345678" + System.nanoTime();
        JsonObject check = new JsonObject();
        check.addProperty("requestcode", "UPICheckStatus");
        check.addProperty("username", "demo");
        check.addProperty("rrn", tr);
        assertEquals("09", str(backend.host.handle(check), "respCode"));

        HttpURLConnection pay = (HttpURLConnection) new URL(backend.url() + "stub/upi/pay").openConnection();
        pay.setDoOutput(true);
        try (OutputStream out = pay.getOutputStream()) {
            out.write(("upi://pay?pa=merchant@examplebank&pn=Demo Store&mc=7299&am=120.5&cu=INR&tn=Tea&tr=" + tr)
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, pay.getResponseCode());

        JsonObject paid = backend.host.handle(check);
        assertEquals("00", str(paid, "respCode"));
        assertEquals("120.50", str(paid, "amt"));
        assertEquals("Tea", str(paid, "remark"));
        assertEquals(str(paid, "invoiceNo"), str(backend.host.handle(check), "invoiceNo"));
    }

    @Test
    public void reportsAndHistoryParseIntoTheAppsModels() throws Exception {
        call("requestcode", "saleByCash", "op", "SC", "amt", "200", "tipamt", "0");
        call("requestcode", "doCardPayment", "amt", "300", "tipamt", "0", "carddata", card("4111111111111111", "301231"));
        call("requestcode", "cashOnPOS", "amt", "99999", "carddata", card("4111111111111111", "301231"));
        String today = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        Gson gson = new Gson();

        ApiResponse report = gson.fromJson(call("requestcode", "getPerformanceReport", "fromdate", today, "todate", today), ApiResponse.class);
        assertEquals("2", new JSONObject(report.getSuccessReport()).getString("success"));
        assertEquals("1", new JSONObject(report.getSuccessReport()).getString("fail"));
        assertEquals("500.00", new JSONObject(report.getSalesReport()).getString("total"));

        ApiResponse mdr = gson.fromJson(call("requestcode", "getMDRReport"), ApiResponse.class);
        assertEquals(3.0, mdr.getMainMDRReportModel().getCardTx().get(0).getMdrAmt(), 0.001);
        assertNotNull(mdr.getMainMDRReportModel().getCardTx().get(0).getTxDate());

        ApiResponse history = gson.fromJson(call("requestcode", "transactionHistory", "op", "CASH", "fromdate", today, "todate", today), ApiResponse.class);
        assertEquals(1, history.getTranshistory().size());
        assertEquals("SALE", history.getTranshistory().get(0).getTranstype());

        assertEquals("CD01", str(host.handle(new JsonObject()), "respCode"));
        assertFalse(call("requestcode", "noSuchOperation").get("status").getAsBoolean());
    }

    @Test
    public void forgotPasswordOtpIsVerifiedOnce() {
        JsonObject sent = call("requestcode", "forgotpass", "mobileno", "9876543210");
        String otp = host.sms().get(0).get("text").getAsString().replaceAll("\\D", "").substring(0, 4);
        assertEquals("55", str(call("requestcode", "verifyOtp", "smsid", str(sent, "authid"), "otp", otp.equals("0000") ? "1111" : "0000"), "respCode"));
        assertTrue(call("requestcode", "verifyOtp", "smsid", str(sent, "authid"), "otp", otp).get("status").getAsBoolean());
        assertFalse(call("requestcode", "verifyOtp", "smsid", str(sent, "authid"), "otp", otp).get("status").getAsBoolean());
    }
}
