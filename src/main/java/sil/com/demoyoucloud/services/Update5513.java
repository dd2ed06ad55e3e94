/*
 * Forwards a chip transaction's field 5513 to the server once for each start intent.
 * onHandleIntent builds an update5513 request from the session identity and the intent extras and
 * hands it to ApiClient. The outcome is only logged: nothing is retried or queued, so a failed
 * send is not kept. IntentService runs onHandleIntent on its own worker thread.
 */
package sil.com.demoyoucloud.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import retrofit2.Response;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import sil.com.demoyoucloud.utils.session.SessionPrefs;

/**
 * Sends field 5513 of a chip transaction (extra "5513") for its rrn (extra "rrn") to the server,
 * as request "update5513" with the value in tag55.
 */
public class Update5513 extends IntentService {

    /** The screen that started the update; set by PairedDeviceFragment before startService. */
    public static Activity activity;

    /**
     * IntentService takes its worker thread's name in the constructor. This constructor takes no
     * arguments, which the system needs in order to create the service.
     */
    public Update5513() {
        super("Update5513");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ServerRequest request = new ServerRequest();
        request.setRequestcode("update5513");
        request.setUsername(SessionPrefs.getString(this, "username"));
        request.setImei(SessionPrefs.getString(this, "imei"));
        request.setImsi(SessionPrefs.getString(this, "imsi"));
        request.setRrn(intent.getStringExtra("rrn"));
        // The 5513 value travels in the tag55 field, and requestcode is what marks it as an
        // update5513.
        request.setTag55(intent.getStringExtra("5513"));
        ApiClient.getInstance().sendRequest(request, new ResponseListener() {
            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog loadingDialog) {
                // A missing body is logged as "no reply"; in every case nothing further is done
                // with the reply.
                Log.d("Update5513", response.body() == null ? "no reply" : response.body().getMsg());
            }

            @Override
            public void onResponseFailure(Throwable t, LoadingDialog loadingDialog) {
                Log.d("Update5513", "not sent", t);
            }
        });
    }
}
