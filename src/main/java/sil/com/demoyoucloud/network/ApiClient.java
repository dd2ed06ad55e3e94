/*
 * Sends the app's server requests asynchronously with Retrofit and hands each outcome to a
 * listener the caller supplies. The constructor sets a 20-second connect timeout and 60-second
 * read and write timeouts, and a base URL made of the api.url property plus AppController/.
 * sendRequest copies the current session id onto the request, enqueues it through serverCall, and
 * passes the listener the reply or error along with the loading dialog, which may be null.
 */
package sil.com.demoyoucloud.network;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import sil.com.demoyoucloud.utils.state.AppState;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.utils.downloadutil.DownloadCallback;

public class ApiClient {

    /**
     * The server's address is the system property api.url, read when a client is built, with MAIN_URL
     * as its default. It must end with a slash, because Retrofit rejects a base URL without one and
     * resolves paths against it.
     */
    public static final String MAIN_URL = "https://api.service.example/";
    private ApiService apiService;

    public ApiClient() {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.url", MAIN_URL) + "AppController/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Every call builds a new OkHttp client and Retrofit service; no instance is shared.
     */
    public static ApiClient getInstance() {
        return new ApiClient();
    }

    private void serverCall(Call<ApiResponse> call, ResponseListener responseListener, LoadingDialog loadingDialog) {
        // enqueue returns at once, and Retrofit later invokes exactly one callback. onResponse
        // also runs for HTTP error statuses, where body() is null and Gson prints "null".
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                System.out.print("Resp  :" + new Gson().toJson(response.body()));
                responseListener.onResponseSuccess(response, loadingDialog);
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                responseListener.onResponseFailure(t, loadingDialog);
            }
        });
    }

    private void serverCall(Call<ResponseBody> call, DownloadCallback responseListener, LoadingDialog loadingDialog) {

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                responseListener.onResponse(response, loadingDialog);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                responseListener.onFailure(t, loadingDialog);
            }
        });
    }

    public void sendRequest(ServerRequest request, ResponseListener responseListener) {
        // The session id is read when the request is sent, so a later change to AppState.sessionId
        // applies only to later requests.
        request.setSessionId(AppState.sessionId);
        // On this path the listener receives a null dialog and must handle it.
        serverCall(apiService.callService(request), responseListener, null);
    }

    public void sendRequest(ServerRequest request, ResponseListener responseListener, LoadingDialog loadingDialog) {
        request.setSessionId(AppState.sessionId);
        serverCall(apiService.callService(request), responseListener, loadingDialog);
        // The dialog must be non-null. serverCall never dismisses it, so the listener must.
        loadingDialog.show();
    }

}
