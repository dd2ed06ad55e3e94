package sil.com.demoyoucloud.utils.downloadutil;

import a.ac;

import retrofit2.Response;

import sil.com.demoyoucloud.custom_views.LoadingDialog;

public interface DownloadCallback{
    public void onResponse(Response<ac> response, LoadingDialog loadingDialog);
    public void onFailure(Throwable t, LoadingDialog loadingDialog);
}
