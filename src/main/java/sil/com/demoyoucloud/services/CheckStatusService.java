/*
 * Repeats the UPICheckStatus request for one rrn until the server reports the payment or
 * MAX_ATTEMPTS is reached. onStartCommand resets the counter and cancels any queued retry before
 * the first check. Each reply or failure either ends the poll or calls retryOrStop, which
 * schedules the next check on the handler. The static context supplies the strings and session
 * values and sends the broadcast, so it must be set before the service starts.
 */
package sil.com.demoyoucloud.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.sil.ibizzmpos.R;

import retrofit2.Response;

import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import sil.com.demoyoucloud.utils.session.SessionPrefs;
import sil.com.demoyoucloud.utils.state.AppState;

/**
 * Polls UPICheckStatus for the QR that UpiQrFragment shows (extra "rrn") until the payment is
 * found or the attempts run out. On success it fills AppState's UPI result and broadcasts
 * "com.ucloud.upi.string", which UpiQrFragment answers by opening the receipt.
 */
public class CheckStatusService extends Service {
    /** The screen that started the poll; set by UpiQrFragment before startService. */
    public static Context context;
    /**
     * The first check runs at once and each of the 23 retries waits 5 s first, so the poll lasts
     * about 115 s plus network time.
     */
    static final int MAX_ATTEMPTS = 24;
    static final long INTERVAL_MS = 5000;
    /**
     * The handler is created with the service on its main thread, so the delayed checks run there
     * too.
     */
    Handler handler = new Handler();
    String rrn = "";
    int attempts = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        rrn = intent.getStringExtra("rrn");
        attempts = 0;
        // A second start replaces rrn and drops any retry still queued for the earlier one.
        handler.removeCallbacksAndMessages(null);
        checkStatus();
        return START_NOT_STICKY;
    }

    void checkStatus() {
        attempts++;
        ServerRequest request = new ServerRequest();
        request.setRequestcode("UPICheckStatus");
        request.setMid(context.getString(R.string.upi_merc_id_live));
        request.setChannelID(context.getString(R.string.upi_channel_id_live));
        request.setRrn(rrn);
        request.setImei(SessionPrefs.getString(context, "imei"));
        request.setImsi(SessionPrefs.getString(context, "imsi"));
        request.setUsername(SessionPrefs.getString(context, "username"));
        ApiClient.getInstance().sendRequest(request, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t, LoadingDialog loadingDialog) {
                retryOrStop();
            }

            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog loadingDialog) {
                // A missing reply or one with status false counts as not yet paid and goes to
                // retryOrStop.
                if (response.body() != null && response.body().getStatus()) {
                    AppState.setStatus("true");
                    // Each + "" turns a missing field into the text "null" instead of a null
                    // value.
                    AppState.setRrn(response.body().getRrn() + "");
                    AppState.setRemark(response.body().getRemark() + "");
                    AppState.setDate(response.body().getDate() + "");
                    AppState.setInvoiceNo(response.body().getInvoiceNo() + "");
                    AppState.setBatchNo(response.body().getBatchNo() + "");
                    AppState.setCustomerVpa(response.body().getAddr1() + "");
                    AppState.setMessage(response.body().getMsg() + "");
                    // The broadcast is sent through the stored context, with the server message as
                    // the extra "msg".
                    context.sendBroadcast(new Intent("com.ucloud.upi.string").putExtra("msg", response.body().getMsg() + ""));
                    stopSelf();
                } else {
                    retryOrStop();
                }
            }
        });
    }

    void retryOrStop() {
        // checkStatus already counted the current check. A failure of the 24th check arrives here
        // with attempts at 24, and the service stops.
        if (attempts < MAX_ATTEMPTS) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkStatus();
                }
            }, INTERVAL_MS);
        } else {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // Queued retries are removed so that no delayed check runs after the service is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
