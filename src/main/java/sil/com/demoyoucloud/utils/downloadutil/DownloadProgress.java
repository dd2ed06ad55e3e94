/*
 * Holds one int progress value for a download, set through setProgress.
 */
package sil.com.demoyoucloud.utils.downloadutil;

public class DownloadProgress {

    private int progress;

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
