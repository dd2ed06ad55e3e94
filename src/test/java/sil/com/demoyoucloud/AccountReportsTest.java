/*
 * Seeds the stub backend with transactions through post, reads the expected report values straight
 * from the backend, and then checks that the Account tab's reports show the same values. The
 * performance test also draws the sales pie chart into a bitmap and checks the colour at its
 * centre.
 */
package sil.com.demoyoucloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sil.ibizzmpos.R;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sil.com.demoyoucloud.activities.MainActivity;
import sil.com.demoyoucloud.fragments.ReceiptFragment2;
import stub.backend.StubBackend;

/** The Account tab's reports: performance (with its charts), settlement (MDR) and VAS, on what the backend holds. */
@RunWith(RobolectricTestRunner.class)
public class AccountReportsTest {

    /**
     * Sends a request as user "demo" straight to the backend, bypassing the UI; arguments are key,
     * value pairs, so an odd count throws on the missing value.
     */
    private static JsonObject post(String requestcode, String... keysAndValues) {
        JsonObject req = new JsonObject();
        req.addProperty("requestcode", requestcode);
        req.addProperty("username", "demo");
        for (int i = 0; i < keysAndValues.length; i += 2) req.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        return StubBackend.shared().host.handle(req);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void thePerformanceReportShowsTodaysSalesAndChartsThem() {
        // A cash sale of 150 today guarantees the report has at least one sale to show.
        post("saleByCash", "amt", "150");
        // BASIC_ISO_DATE gives the yyyyMMdd form the report request takes.
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        JsonObject report = post("getPerformanceReport", "fromdate", today, "todate", today);
        // salesReport and successReport are JSON objects sent as strings, so each is parsed a
        // second time.
        JsonObject sales = new JsonParser().parse(report.get("salesReport").getAsString()).getAsJsonObject();
        JsonObject success = new JsonParser().parse(report.get("successReport").getAsString()).getAsJsonObject();

        MainActivity activity = Ui.startSignedIn();
        Ui.tap(activity, "Account");
        Ui.tap(activity, "Performance Reports");
        // The screen loads asynchronously; once the total matches, the other fields are read
        // without waiting.
        Ui.until("the report", () -> text(activity, R.id.txtTotal).equals(sales.get("total").getAsString()));
        assertEquals(sales.get("cash").getAsString(), text(activity, R.id.txtCash));
        assertEquals(sales.get("card").getAsString(), text(activity, R.id.txtCard));
        assertEquals(sales.get("upi").getAsString(), text(activity, R.id.txt_upi));
        Ui.tap(activity, "Success Report");
        assertEquals(success.get("success").getAsString(), text(activity, R.id.txtsuccess));
        assertEquals(success.get("fail").getAsString(), text(activity, R.id.txtfail));

        Ui.tap(activity, "Sales Summary");
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(activity, R.id.tvCashSales1));
        // Compared as floats with a tolerance, so "150" and "150.00" count as equal.
        assertEquals(Float.parseFloat(sales.get("cash").getAsString()), Float.parseFloat(text(activity, R.id.cash_total_amt)), 0.001f);
        // A report of today alone: the cash pie is today's slice, whole, in the first colour.
        View pie = activity.findViewById(R.id.currentSalesPieChart);
        // The chart view is drawn into a bitmap of its own size so a pixel can be read back.
        Bitmap drawn = Bitmap.createBitmap(pie.getWidth(), pie.getHeight(), Bitmap.Config.ARGB_8888);
        pie.draw(new Canvas(drawn));
        // With one day in the report, the centre pixel must be the slice's colour.
        assertEquals(Color.parseColor("#FED200"), drawn.getPixel(pie.getWidth() / 2, pie.getHeight() / 2));
    }

    @Test
    public void theSettlementReportListsTodaysCardSalesWithTheirMdr() {
        // Seeds a card sale through the backend so today's settlement row exists.
        post("doCardPayment", "amt", "321.50", "carddata", "5A0847617390010100105F2403281231");
        // The last cardTx entry is taken as today's row.
        JsonArray card = post("getMDRReport").getAsJsonObject("mainMDRReportModel").getAsJsonArray("cardTx");
        JsonObject today = card.get(card.size() - 1).getAsJsonObject();
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("dd.MM.yyyy");

        MainActivity activity = Ui.startSignedIn();
        Ui.tap(activity, "Account");
        Ui.tap(activity, "Settlement Report");
        Ui.until("today's row", () -> Ui.shows(activity, "Transaction Date\n" + LocalDate.now().format(shown)));
        Ui.assertShows(activity, "Settlement Date\n" + LocalDate.now().plusDays(1).format(shown));
        // The amount checks below look for a total of 321.50 as "INR 321.5".
        Ui.assertShows(activity, today.get("noOfTx").getAsString());
        // Amounts with at most two decimals and no trailing zeros.
        for (String amount : new String[]{"totalTxAmt", "mdrAmt", "payoutAmt"})
            Ui.assertShows(activity, "INR " + today.get(amount).getAsBigDecimal().stripTrailingZeros().toPlainString());
    }

    @Test
    public void theVasReportListsTodaysBillPaymentAndOpensItsReceiptInTheAccountTab() {
        // The recharge reply carries the RRN the report row and the receipt must show.
        String rrn = post("recharge", "op", "payment", "operator", "airtel_prepaid", "mobileno", "9876509999", "amt", "49")
                .get("rrn").getAsString();

        MainActivity activity = Ui.startSignedIn();
        Ui.tap(activity, "Account");
        Ui.tap(activity, "VAS Report");
        // The report loads only after Go is tapped.
        Ui.tap(activity, "Go");
        Ui.until("the payment in the report", () -> Ui.shows(activity, rrn));
        Ui.tap(activity, "Details");
        // The receipt must open inside the Account tab's container, not the main layout.
        assertTrue(Ui.screenIn(activity, R.id.fragment_account) instanceof ReceiptFragment2);
        Ui.assertShows(activity, "RRN:" + rrn);
    }
}
