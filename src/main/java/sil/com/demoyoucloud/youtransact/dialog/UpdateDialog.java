/*
 * Shows the offered reader updates as one text row each, in a plain list inside an alert with one
 * OK button. Each row is built from the reader_update_row format string with the item's label, its
 * current version and the offered version.
 */
package sil.com.demoyoucloud.youtransact.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cardreader.sdk.mdm.task.BinaryUpdate;
import com.sil.ibizzmpos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the updates the MDM server offers for the reader; the update itself is started from the
 * settings screen.
 */
public class UpdateDialog extends DialogFragment {

    /**
     * Set through setUpdates before showing; it is read in onCreateDialog and not saved with the
     * fragment.
     */
    private List<BinaryUpdate> updates;

    public void setUpdates(List<BinaryUpdate> updates) {
        this.updates = updates;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.reader_update_dialog, null);
        List<String> rows = new ArrayList<>();
        // A null list throws here; an empty list shows an empty alert.
        for (BinaryUpdate update : updates) {
            // getString fills the format with three values in order: label, installed version,
            // offered version.
            rows.add(getString(R.string.reader_update_row, update.getConfig().getLabel(),
                    update.getConfig().getCurrentVersion(), update.getVersion()));
        }
        ListView list = (ListView) view.findViewById(R.id.updateList);
        // simple_list_item_1 shows each row string as a single line of text.
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.reader_update_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
