package sil.com.demoyoucloud.utils.downloadutil;

import a.ac;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;

public interface ApkService {
    @Streaming
    @GET("download?apk=MposClient.apk")
    Call<ac> downloadApk();
}
