/*
 * Shows a card reader's DeviceInfo, ten version and identity fields, either as an alert dialog
 * with an Ok button or as a plain embedded fragment view. setDeviceInfo must run first and marks
 * the fragment as retained. Both onCreateDialog and onCreateView build the view through createView
 * into the shared dialogView field. onCreateView checks that field to decide whether a dialog
 * already owns the view.
 */
package sil.com.demoyoucloud.youtransact.device;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cardreader.sdk.device.DeviceInfo;
import com.sil.ibizzmpos.R;

public class DeviceInfoDialog extends DialogFragment {

    private View dialogView;
    private DeviceInfo deviceInfo;

    /**
     * Inflates the layout into dialogView and copies each DeviceInfo getter into its TextView; a
     * null deviceInfo throws here.
     */
    private void createView(LayoutInflater inflater, ViewGroup container) {

        // attachToRoot is false, so the caller decides where the view goes; container is null when
        // building for the dialog.
        dialogView = inflater.inflate(R.layout.you_device_infos_dialog, container, false);

        TextView serial = (TextView) dialogView.findViewById(R.id.serialFld);
        serial.setText(deviceInfo.getSerial());

        TextView partNumber = (TextView) dialogView.findViewById(R.id.partNumberFld);
        partNumber.setText(deviceInfo.getPartNumber());

        TextView svppVersion = (TextView) dialogView.findViewById(R.id.svppVersionFld);
        svppVersion.setText(deviceInfo.getSvppVersion());

        TextView l1 = (TextView) dialogView.findViewById(R.id.emvL1VersionFld);
        l1.setText(deviceInfo.getEmvL1Version());

        TextView l2 = (TextView) dialogView.findViewById(R.id.emvL2VersionFld);
        l2.setText(deviceInfo.getEmvL2Version());

        TextView icc = (TextView) dialogView.findViewById(R.id.iccEmvCfgFld);
        icc.setText(deviceInfo.getIccEmvConfig());

        TextView nfcFirmware = (TextView) dialogView.findViewById(R.id.nfcFirmwareFld);
        nfcFirmware.setText(deviceInfo.getNfcFirmware());

        TextView nfcL1 = (TextView) dialogView.findViewById(R.id.nfcEmvL1Fld);
        nfcL1.setText(deviceInfo.getNfcEmvL1Version());

        TextView nfcL2 = (TextView) dialogView.findViewById(R.id.nfcEmvL2Fld);
        nfcL2.setText(deviceInfo.getNfcEmvL2Version());

        TextView nfcCfg = (TextView) dialogView.findViewById(R.id.nfcEmvCfgFld);
        nfcCfg.setText(deviceInfo.getNfcEmvConfig());

    }

    /**
     * Must be called before the dialog or view is created, because createView dereferences
     * deviceInfo. The fragment is retained, so deviceInfo outlives a configuration change.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog has no parent view yet, so no container is passed and the view is placed with
        // setView below.
        createView(LayoutInflater.from(getContext()), null);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext())
                .setView(dialogView)
                .setTitle("Device infos")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes only the dialog; onDestroyView then clears the dismiss message
                        // before the fragment is torn down.
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // The retained dialog's window closes on a configuration change; its late dismiss message
        // would otherwise remove the fragment that is shown again.
        if (getDialog() != null)
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When onCreateDialog has already filled dialogView, the base implementation is used so
        // the same view is not also returned as the fragment's content. Otherwise the fragment is
        // being embedded, and a freshly inflated view is returned.
        if (this.dialogView != null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            createView(inflater, container);
            return dialogView;
        }
    }
}
