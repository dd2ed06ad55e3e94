/*
 * Downloads an APK on the IntentService worker thread, writes it to an "apk" folder on external
 * storage, reports progress, and then opens the package installer. onHandleIntent first builds the
 * notification manager and builder, then calls startDownload. startDownload shows a progress
 * dialog, runs the Retrofit call and passes the body to saveApk. saveApk calls updateProgress
 * after each chunk and onDownloadComplete once the stream ends, and onDownloadComplete calls
 * installApk. The static appContext must be set before the service is started, because the dialog,
 * FileProvider and startActivity all use it.
 */
package sil.com.demoyoucloud.utils.downloadutil;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.sil.ibizzmpos.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit2.Call;
import retrofit2.Retrofit;

public class DownloadService extends IntentService {
    /**
     * Static and assigned outside this class. The progress dialog, the FileProvider lookup and the
     * installer launch all go through it, so it must be non-null before onHandleIntent runs.
     */
    public static Context appContext;
    String apkFileName = "MposClient.apk";
    /**
     * Reads the "api.url" system property and falls back to a fixed host, then appends
     * "ApkDownloader/". The relative path in ApkService resolves against the result, so the base
     * must end with a slash.
     */
    String baseUrl = System.getProperty("api.url", "https://downloads.example/") + "ApkDownloader/";
    private ProgressDialog progressDialog;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    public DownloadService() {
        super("Download Service");
    }

    private void startDownload() {
        progressDialog = new ProgressDialog(appContext);
        progressDialog.setCancelable(false);

        progressDialog.setMessage("Downloading New Version...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // No converter factory is added, which works only because the call returns a raw
        // ResponseBody.
        ApkService apkService = new Retrofit.Builder().baseUrl("" + baseUrl).build().create(ApkService.class);
        Call<okhttp3.ResponseBody> call = apkService.downloadApk();
        try {
            // execute() blocks, which is acceptable because onHandleIntent runs off the main
            // thread. body() is null for a non-success response, and saveApk then writes nothing
            // and never reaches the installer.
            saveApk(call.execute().body());
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateProgress(int progress) {

        // The first call switches the dialog from the indeterminate spinner it showed in
        // startDownload to a 0–100 bar.
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(progress);

        // The message changes only once the percentage reaches 100, which happens when the last
        // chunk arrives.
        String msg = progress > 99 ? "Finishing.Please Wait... " : "Downloading... ";
        progressDialog.setMessage(msg);
        broadcastProgress();

        notificationBuilder.setProgress(100, progress, false);
        notificationBuilder.setContentText("Downloading file " + progress + "%");
        // Notification id 0 is the same id used by onHandleIntent and onDownloadComplete, so each
        // update replaces one notification instead of stacking new ones.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void saveApk(okhttp3.ResponseBody response) throws IOException {
        if (response != null) {
            // contentLength() is -1 when the server sends no length. The loop then still saves the
            // file but skips every progress update.
            long fileSize = response.contentLength();
            InputStream is = new BufferedInputStream(response.byteStream(), 1024 * 8);
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/apk/";

            File file = new File(filepath);
            file.mkdirs();
            File outputFile = new File(file, "" + apkFileName);
            // Removes any earlier download so the new APK starts from an empty file.
            if (outputFile.exists()) {
                outputFile.delete();
            }
            byte[] buf = new byte[1024];
            FileOutputStream fos = new FileOutputStream(outputFile);
            int len;
            long total = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                total += len;
                if (fileSize <= 0)
                    continue;
                // Multiplying the long total by 100 before dividing avoids int overflow on large
                // files. For example, 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
                int progress = (int) ((total * 100) / fileSize);
                updateProgress(progress);
            }

            // Close and cleanup
            fos.close();
            is.close();

            onDownloadComplete(outputFile);
            is.close();
        }
    }

    private void broadcastProgress() {
        // The broadcast carries no extras, so receivers learn only that progress moved, not its
        // value.
        Intent intent = new Intent("message_progress");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void onDownloadComplete(File file) {
        new DownloadProgress().setProgress(100);
        broadcastProgress();
        // Cancels id 0 and then posts it again with setProgress(0, 0, false), which shows the same
        // notification without a progress bar.
        notificationManager.cancel(0);
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setContentText("File Downloaded");
        notificationManager.notify(0, notificationBuilder.build());
        installApk(file);
    }

    void installApk(File file){
        try {
            Intent intent;

            // From Android N on, the file must be shared through a FileProvider content URI with a
            // read grant. The authority string has to match the provider declared in the manifest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                Uri apkUri = FileProvider.getUriForFile(appContext, "com.sil.ibizzmpos.provider", file);

                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // FLAG_ACTIVITY_NEW_TASK is needed because the installer is started from a context
                // that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
          else {
              Uri apkUri = Uri.fromFile(file);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            appContext.startActivity(intent);
        } catch (Exception e) {
            // Any failure to build or start the install intent is only logged, so the downloaded
            // file stays on disk and the user sees nothing.
            e.printStackTrace();
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.cast_ic_notification_small_icon)
                .setContentTitle("Download").setContentText("Downloading File").setAutoCancel(false);
        notificationManager.notify(0, notificationBuilder.build());

        startDownload();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }
}
