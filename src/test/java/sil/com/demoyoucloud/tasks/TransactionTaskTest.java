package sil.com.demoyoucloud.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cardreader.sdk.ReaderEvent;
import com.cardreader.sdk.ReaderListener;
import com.cardreader.sdk.device.ReaderSession;
import com.pos.sdk.config.AmountConfig;
import com.ucube.sdk.payment.CardReaderController;
import com.ucube.sdk.payment.TransactionConfig;
import com.ucube.sdk.payment.TransactionResult;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.network.ServerRequest;
import sil.com.demoyoucloud.utils.session.SessionPrefs;
import sil.com.demoyoucloud.utils.state.AppState;
import sil.com.demoyoucloud.youtransact.BluetoothManager;
import sil.com.demoyoucloud.youtransact.reader.ReaderType;
import stub.backend.StubBackend;

/** The simulated reader with the test card (stubs/data/test-card.properties: chip, PIN) pays through TransactionTask and the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class TransactionTaskTest {

    private TransactionConfig pay(String amount) throws InterruptedException {
        StubBackend.shared();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StubBackend.signIn(activity);
        BluetoothManager.getInstance().setDeviceAddress("00:11:22:33:44:55");
        ReaderSession.getInstance().setConnector(BluetoothManager.getInstance());

        TransactionConfig transaction = new TransactionConfig();
        transaction.setAmount(amount);
        transaction.setCurrency(new AmountConfig(356, 2, "INR"));
        transaction.setLanguages(Arrays.asList("en"));
        transaction.setRequiredTags(new int[]{0xdf62});
        transaction.setOptionalTags(new int[]{0x95, 0x9b, 0x84, 0x9f26, 0x9f27, 0x9f34, 0x9f36});
        transaction.setTransactionType((byte) 0x00);

        ServerRequest request = new ServerRequest();
        request.setRequestcode("doCardPayment");
        request.setUsername(SessionPrefs.getString(activity, "username"));
        request.setAmt(amount);
        request.setTipamt("0");

        final CardReaderController reader = new CardReaderController(activity, transaction,
                new byte[]{ReaderType.MSR.getCode(), ReaderType.ICC.getCode()});
        reader.setTask(new TransactionTask(activity, request, reader, new LoadingDialog(activity, "Transaction in Progress", "", ""), "Purchase"));
        final List<ReaderEvent> events = new CopyOnWriteArrayList<>();
        Thread readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                reader.setListener(new ReaderListener() {
                    @Override
                    public void onEvent(ReaderEvent event, Object... params) {
                        events.add(event);
                    }
                });
            }
        });
        readerThread.start();
        for (int i = 0; i < 2000 && readerThread.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList(ReaderEvent.PROGRESS, ReaderEvent.PROGRESS, ReaderEvent.SUCCESS), events);
        assertEquals(17, transaction.getReaderType());
        assertTrue(AppState.responseReady);
        assertTrue(AppState.getRrn(), AppState.getRrn().matches("\\d{12}"));
        assertEquals("XXXXXXXXXXXX0010", AppState.getCardNo());
        assertEquals("02", AppState.getCardType());
        assertEquals("0000008000", AppState.getTvr());
        assertEquals("A0000000031010", AppState.getAid());
        return transaction;
    }

    @Test
    public void approvedChipPayment() throws InterruptedException {
        assertEquals(TransactionResult.APPROVED, pay("100.00").getStatus());
        assertEquals("00", AppState.getRespCode());
        assertEquals("000000", AppState.getField5513());
        assertTrue(AppState.getEmvData(), AppState.getEmvData().startsWith("00|910A"));
    }

    @Test
    public void declinedChipPayment() throws InterruptedException {
        // more than the test card's account holds
        assertEquals(TransactionResult.DECLINED, pay("20000.00").getStatus());
        assertEquals("51", AppState.getRespCode());
        assertEquals("510000", AppState.getField5513());
        assertEquals("false", AppState.getFlag());
    }
}
