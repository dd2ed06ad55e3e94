/*
 * Uploads the captured customer receipt image for one rrn in the background and then stops itself.
 * onStartCommand reads the static rrn and AppState.customerCopy and encodes the bitmap as PNG and
 * then as Base64. It sends the result with the request code UploadQueue.uploadAction. A failed
 * call or a reply with status false adds a TransactionRecord to UploadQueue's pending list. The
 * static activity and rrn must be set before startService.
 */
package sil.com.demoyoucloud.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Response;

import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.model.TransactionRecord;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import sil.com.demoyoucloud.utils.session.SessionPrefs;
import sil.com.demoyoucloud.utils.session.UploadQueue;
import sil.com.demoyoucloud.utils.state.AppState;

/**
 * Uploads the customer copy that TransactionReceiptFragment2 captured for the transaction "rrn",
 * without a dialog. A failed upload is kept in UploadQueue's pending list.
 */
public class SendReceiptInBackground extends Service {
    /** Set by TransactionDetailFragment before startService, like rrn. */
    public static Activity activity;
    public static String rrn;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // rrn is copied to a local so the reply callback records the rrn this start sent, even if
        // the static field changes meanwhile.
        final String receiptRrn = rrn;
        Bitmap receipt = AppState.customerCopy;
        // Without a captured image there is nothing to send, so the service stops at once and
        // nothing is queued.
        if (receipt == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality value 100.
        receipt.compress(Bitmap.CompressFormat.PNG, 100, png);

        ServerRequest request = new ServerRequest();
        request.setRequestcode(UploadQueue.uploadAction);
        request.setImei(SessionPrefs.getString(activity, "imei"));
        request.setImsi(SessionPrefs.getString(activity, "imsi"));
        request.setUsername(SessionPrefs.getString(activity, "username"));
        request.setRrn(receiptRrn);
        // NO_WRAP keeps the Base64 text as one line with no new line characters inside the JSON
        // value.
        request.setReceipt(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        request.setRemark("customer");
        ApiClient.getInstance().sendRequest(request, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t, LoadingDialog loadingDialog) {
                keepPending(receiptRrn, "Receipt upload failed");
                stopSelf();
            }

            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog loadingDialog) {
                if (response.body() == null || !response.body().getStatus()) {
                    // The pending entry keeps the server's message, or a fixed text when the body
                    // is missing. A null message becomes the text "null".
                    keepPending(receiptRrn, response.body() == null ? "Receipt upload failed" : "" + response.body().getMsg());
                }
                stopSelf();
            }
        });
        return START_NOT_STICKY;
    }

    void keepPending(String receiptRrn, String message) {
        TransactionRecord record = new TransactionRecord();
        // The pending record stores the time of the failure, formatted day first with seconds.
        record.setDateTime(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
        record.setTransactionId(receiptRrn);
        record.setPrintmsg(message);
        UploadQueue.getPending().add(record);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
