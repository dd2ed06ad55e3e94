/*
 * Declares the Retrofit endpoints that ApiClient calls: a POST with a JSON body that returns an
 * ApiResponse, and a multipart upload with a description part and a list of file parts.
 */
package sil.com.demoyoucloud.network;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiService {

    /**
     * Relative to the base URL, {api.url}AppController/, so this posts to AppController/MobileReq.
     */
    @POST("MobileReq")
    Call<ApiResponse> callService(@Body ServerRequest serverRequest);

    @Multipart
    @POST("log/upload")
    Call<ApiResponse> callMultipart(@Part("description") RequestBody description, @Part List<MultipartBody.Part> parts);

}
