/*
 * Shows a two-column grid of utility actions and uploads the device log file to a server as a
 * multipart request. onCreateView inflates the layout and setupViews fills the grid from the
 * parallel icons and titles arrays. setupViews runs again whenever the fragment becomes visible,
 * which rebuilds the item list and the adapter. sendLog stores the listener, shows a LoadingDialog
 * and reads the terminal id into fields before it starts SendLogTask. The task's background step
 * builds and sends the upload, and its post-execute step dismisses the dialog and reports to the
 * listener. onComplete either re-enables the grid or switches the activity's ViewPager to its
 * first page.
 */
package sil.com.demoyoucloud.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sil.ibizzmpos.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import sil.com.demoyoucloud.adapters.PaymentOptionsAdapter;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.model.AppItem;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ApiService;
import sil.com.demoyoucloud.network.ResponseListener;
import com.solrinor.utils.AppConstants;
import sil.com.demoyoucloud.utils.session.SessionPrefs;

public class ApplicationsFragment extends BaseFragment {
    public RecyclerView appRecyclerView;
    public FrameLayout appContainer;
    /**
     * Parallel to titles: index i of both arrays forms one grid item, so both arrays must keep the
     * same length, because setupViews loops over titles.length and indexes icons with the same i.
     */
    int[] icons = {R.drawable.send_log, R.drawable.chatbox, R.drawable.ic_system_update_black_24dp};
    String[] titles = {"Send Log", "Chat Box", "Update Application"};
    View rootView;
    ArrayList<AppItem> items;
    PaymentOptionsAdapter adapter;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_application_base, container, false);
        setupViews(rootView);
        return rootView;
    }

    private void setupViews(View rootView) {
        appContainer = (FrameLayout) rootView.findViewById(R.id.fragment_app);
        appRecyclerView = (RecyclerView) rootView.findViewById(R.id.rec_app);
        // Two columns, so the three items fill one full row and half of a second row.
        appRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // A fresh list on every call, so repeated visibility changes don't append duplicate items
        // to the grid.
        items = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            AppItem item = new AppItem();
            item.setIcon(icons[i]);
            item.setName(titles[i]);
            items.add(item);
        }
        // The adapter is rebuilt on each call and receives the fragment manager and the grid view
        // itself along with the items.
        adapter = new PaymentOptionsAdapter(getContext(), items, getFragmentManager(), appRecyclerView);
        appRecyclerView.setAdapter(adapter);
    }

    /**
     * Set by sendLog before the task starts and read by SendLogTask on its background thread as
     * the text part of the upload.
     */
    String terminalId = "";
    LoadingDialog progressDialog = null;
    ResponseListener listener;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // rootView stays null until onCreateView has run, and this hint can arrive before that;
        // the check keeps setupViews from running without a view.
        if (rootView != null && isVisibleToUser)
            setupViews(rootView);
    }

    @Override
    public void onComplete() {
        // A disabled grid is made visible and enabled again, and the method returns at that point;
        // only when the grid is already enabled does it move the activity's ViewPager to page 0.
        if (!appRecyclerView.isEnabled()) {
            appRecyclerView.setVisibility(View.VISIBLE);
            appRecyclerView.setEnabled(true);
            return;
        }
        viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
        viewPager.setCurrentItem(0);
    }


    /**
     * The listener and the dialog are kept in fields because SendLogTask's onPostExecute reports
     * through them. An exception during setup is only printed, and then the task never starts and
     * the listener is never called.
     */
    public void sendLog(Context context, ResponseListener listener) {
        try {
            this.listener = listener;
            progressDialog = new LoadingDialog(context,
                    "Send Log",
                    "Sending Log, Please Wait...", "");
            progressDialog.show();
            // Read here on the calling thread, so the background task only needs to read the
            // field.
            terminalId = SessionPrefs.getString(context, "tid");
            new SendLogTask().execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static RequestBody createTextPart(String value) {
        // Plain form-data text part, used for the terminal id that is sent beside the file.
        return RequestBody.create(MultipartBody.FORM, value);
    }


    /**
     * Wraps the file in a form part named files, typed image/tar, and keeps the given file name.
     */
    private static MultipartBody.Part createFilePart(File file, String fileName) {
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse("image/tar"),
                        file);
        return MultipartBody.Part.createFormData("files", fileName, requestFile);
    }

    private class SendLogTask extends AsyncTask<String, String, String> {
        /**
         * Written on the background thread and read in onPostExecute. A non-null response selects
         * the success callback; otherwise error is passed to the failure callback.
         */
        Response<ApiResponse> response;
        Throwable error;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                File file = new File(AppConstants.logFilePath);
                MultipartBody.Part filePart = createFilePart(file, file.getName());

                try {
                    List<MultipartBody.Part> files = new ArrayList<>();

                    files.add(filePart);
                    RequestBody description = createTextPart("" + terminalId);

                    // A new client for each upload, with a 20 s connect limit and 60 s read and
                    // write limits.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(20L, TimeUnit.SECONDS)
                            .readTimeout(60L, TimeUnit.SECONDS)
                            .writeTimeout(60L, TimeUnit.SECONDS)
                            .build();
                    // The base URL comes from the api.url system property, or from a built-in
                    // default, with AppController/ appended. execute() runs the call
                    // synchronously, which is allowed here because doInBackground runs off the
                    // main thread.
                    response = new Retrofit.Builder()
                            .baseUrl(System.getProperty("api.url", "https://logs.example/") + "AppController/")
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build()
                            .create(ApiService.class)
                            .callMultipart(description, files)
                            .execute();
                    Log.d("SendLog", "Resp : " + response.body());
                } catch (Exception ex) {
                    // Stored so onPostExecute can hand it to onResponseFailure. An exception while
                    // building the file part is caught by the outer block instead, which leaves
                    // both response and error null.
                    error = ex;
                    ex.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is always null; success is decided from the response field, not from this
            // value.
            return null;
        }

        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before the listener runs, and the same dialog object is
            // still passed to the listener.
            dismissProgress(result);
            // Retrofit returns a Response for any HTTP reply, including error status codes, so
            // non-2xx replies also arrive through onResponseSuccess.
            if (response != null)
                listener.onResponseSuccess(response, progressDialog);
            else
                listener.onResponseFailure(error, progressDialog);
        }

        protected void dismissProgress(String result) {
            if (progressDialog != null)
                progressDialog.dismiss();

        }
    }
}
