// Stand-in for the card reader's SDK: registers the connected reader with the MDM server.
package com.cardreader.sdk.mdm.task;

import android.content.Context;

import com.a.a.c.message.DeviceRequest;
import com.cardreader.sdk.ReaderEvent;
import com.cardreader.sdk.ReaderListener;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

public class RegisterTask {

    public RegisterTask(Context context) {
    }

    /** SUCCESS with the reader's new (empty) key store once the reader told its serial and part number. */
    public void execute(ReaderListener listener) {
        if (!new DeviceRequest(0xC3, 0xC2).execute(null)) {
            listener.onEvent(ReaderEvent.FAILED);
            return;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            listener.onEvent(ReaderEvent.SUCCESS, keyStore);
        } catch (IOException | GeneralSecurityException e) {
            listener.onEvent(ReaderEvent.FAILED, e);
        }
    }
}
