/*
 * Two-method callback that hands a raw download response or a failure to the caller, together with
 * the dialog it should close.
 */
package sil.com.demoyoucloud.utils.downloadutil;

import okhttp3.ResponseBody;

import retrofit2.Response;

import sil.com.demoyoucloud.custom_views.LoadingDialog;

public interface DownloadCallback{
    public void onResponse(Response<ResponseBody> response, LoadingDialog loadingDialog);
    public void onFailure(Throwable t, LoadingDialog loadingDialog);
}
