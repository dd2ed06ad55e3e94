/*
 * Receives the result of an ApiClient request, together with the loading dialog, which may be
 * null.
 */
package sil.com.demoyoucloud.network;

import retrofit2.Response;
import sil.com.demoyoucloud.custom_views.LoadingDialog;

public interface ResponseListener {
    void onResponseSuccess(Response<ApiResponse> response, LoadingDialog loadingDialog);

    void onResponseFailure(Throwable t, LoadingDialog loadingDialog);
}
