/*
 * Process-wide static list of TransactionRecord items plus an action name. getPending returns the
 * live list, so callers change the shared queue directly, while setPending swaps in another list.
 */
package sil.com.demoyoucloud.utils.session;

import java.util.ArrayList;

import sil.com.demoyoucloud.model.TransactionRecord;

public class UploadQueue {

    public static String uploadAction = "uploadReceipt";
    public static ArrayList<TransactionRecord> pending = new ArrayList<>();

    public static ArrayList<TransactionRecord> getPending() {
        return pending;
    }

    public static void setPending(ArrayList<TransactionRecord> pending) {
        UploadQueue.pending = pending;
    }

}
