package sil.com.demoyoucloud.youtransact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cardreader.sdk.LogManager;
import com.cardreader.sdk.ReaderEvent;
import com.cardreader.sdk.ReaderListener;
import com.cardreader.sdk.device.ReaderSession;
import com.cardreader.sdk.mdm.ConfigItem;
import com.cardreader.sdk.mdm.MdmManager;
import com.cardreader.sdk.mdm.task.BinaryUpdate;
import com.cardreader.sdk.mdm.task.CheckUpdateTask;
import com.cardreader.sdk.mdm.task.ConfigTask;
import com.cardreader.sdk.mdm.task.RegisterTask;
import com.cardreader.sdk.mdm.task.SendLogsTask;
import com.cardreader.sdk.mdm.task.UpdateTask;

import java.security.KeyStore;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reader settings jobs against the simulated reader and its MDM list (stubs/data/reader-config.properties). */
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingsTest {

    private ReaderEvent event;
    private Object[] params;
    private final ReaderListener last = new ReaderListener() {
        @Override
        public void onEvent(ReaderEvent e, Object... p) {
            event = e;
            params = p;
        }
    };

    @Test
    @SuppressWarnings("unchecked")
    public void registerUpdateConfigAndSendLogs() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothManager.getInstance().setDeviceAddress("00:11:22:33:44:55");
        ReaderSession.getInstance().setConnector(BluetoothManager.getInstance());
        LogManager.setEnabled(true);
        MdmManager.getInstance().init(context);

        new RegisterTask(context).execute(last);
        assertEquals(ReaderEvent.SUCCESS, event);
        MdmManager.getInstance().storeKeyStore(context, (KeyStore) params[0]);
        assertTrue(MdmManager.getInstance().isReady());

        CheckUpdateTask check = new CheckUpdateTask();
        check.setCheckSameVersion(true);
        check.execute(last);
        List<BinaryUpdate> updates = (List<BinaryUpdate>) params[0];
        assertEquals(8, updates.size());
        assertEquals("SIM0000001", check.getDeviceInfo().getSerial());

        new UpdateTask(check.getDeviceInfo(), updates).execute(last);
        assertEquals(ReaderEvent.SUCCESS, event);
        new CheckUpdateTask().execute(last);
        assertTrue(((List<BinaryUpdate>) params[0]).isEmpty());

        new ConfigTask().execute(last);
        ConfigItem svpp = ((List<ConfigItem>) params[0]).get(0);
        assertEquals("SVPP firmware", svpp.getLabel());
        assertEquals("5.2.0", svpp.getCurrentVersion());

        new SendLogsTask().execute(last);
        assertEquals(ReaderEvent.SUCCESS, event);
        assertFalse(LogManager.hasLogs());
    }
}
