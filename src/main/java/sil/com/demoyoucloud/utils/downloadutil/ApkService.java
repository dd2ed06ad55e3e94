/*
 * Declares the Retrofit call that streams the APK download; DownloadService runs it synchronously.
 */
package sil.com.demoyoucloud.utils.downloadutil;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;

public interface ApkService {
    @Streaming
    @GET("download?apk=MposClient.apk")
    Call<ResponseBody> downloadApk();
}
