/*
 * Shows the reader's configuration items in an expandable list inside an alert with one OK button.
 * The list comes from setConfigs and is handed to DeviceConfigAdapter, which builds the rows.
 */
package sil.com.demoyoucloud.youtransact.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.cardreader.sdk.mdm.ConfigItem;
import com.sil.ibizzmpos.R;

import java.util.List;

import sil.com.demoyoucloud.youtransact.device.DeviceConfigAdapter;

/**
 * Lists the reader's configuration items, each with its minimum and current version.
 */
public class ConfigDialog extends DialogFragment {

    /**
     * Kept only in this field, not in the saved state, so setConfigs must be called before the
     * dialog is shown.
     */
    private List<ConfigItem> configs;

    public void setConfigs(List<ConfigItem> configs) {
        this.configs = configs;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent, because the alert's own frame holds the view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.reader_config_dialog, null);
        ExpandableListView list = (ExpandableListView) view.findViewById(R.id.configList);
        // The adapter gets the list as given; a null list is passed on unchanged.
        list.setAdapter(new DeviceConfigAdapter(configs));
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.reader_config_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
