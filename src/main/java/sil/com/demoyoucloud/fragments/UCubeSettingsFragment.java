/*
 * Builds a settings screen that links the app to a bonded Bluetooth device and then runs
 * device-management tasks against a server. The steps depend on each other. Picking a device
 * starts an info request, and only its success sets deviceConnected, which the save button
 * requires. Saving stores the preferences and reveals the hidden management section, where
 * registration, config retrieval, update checking, updating and log upload each start their own
 * background thread. Task callbacks are posted with runOnUiThread before they touch views or
 * dialogs. Instance fields carry state between steps, such as the update list and device info from
 * the last check, which the update dialog later uses.
 */
package sil.com.demoyoucloud.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.cardreader.sdk.LogManager;
import com.cardreader.sdk.ReaderEvent;
import com.cardreader.sdk.ReaderListener;
import com.cardreader.sdk.device.DeviceInfo;
import com.cardreader.sdk.device.ReaderSession;
import com.a.a.c.message.DeviceRequest;
import com.cardreader.sdk.mdm.ConfigItem;
import com.cardreader.sdk.mdm.MdmManager;
import com.cardreader.sdk.mdm.task.BinaryUpdate;
import com.cardreader.sdk.mdm.task.CheckUpdateTask;
import com.cardreader.sdk.mdm.task.ConfigTask;
import com.cardreader.sdk.mdm.task.RegisterTask;
import com.cardreader.sdk.mdm.task.SendLogsTask;
import com.cardreader.sdk.mdm.task.UpdateStep;
import com.cardreader.sdk.mdm.task.UpdateTask;
import com.sil.ibizzmpos.R;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sil.com.demoyoucloud.youtransact.BluetoothManager;
import sil.com.demoyoucloud.youtransact.UCubeHelper;
import sil.com.demoyoucloud.youtransact.dialog.ConfigDialog;
import sil.com.demoyoucloud.youtransact.dialog.UpdateDialog;
import org.apache.commons.lang3.StringUtils;

public class UCubeSettingsFragment extends BaseFragment {


    /**
     * Created fresh in onCreateView and used only to register and unregister the Bluetooth state
     * receiver; every other Bluetooth call in this class goes through
     * BluetoothManager.getInstance().
     */
    BluetoothManager transactor;
    /**
     * Holds the server-side controls; it is hidden when the view is built and made visible only by
     * saveSettings.
     */
    LinearLayout mdmLayout;
    private TextView deviceField;
    private TextView urlField;
    private Switch logSwitch;
    private Button checkUpdateButton;
    private Switch sameVersionSwitch;
    private Button doUpdateButton;
    private Button getConfigButton;
    /**
     * Filled by a successful update check and null before that; a successful update sets it back
     * to null. chooseUpdates relies on its order, because dialog positions index straight into it.
     */
    private List<BinaryUpdate> availableUpdates;
    /**
     * Last device picked in the chooser; while it is null, saveSettings leaves the stored address
     * and name as they were.
     */
    private BluetoothDevice selectedDevice;
    private boolean nfcEnabled;
    /**
     * Device info taken from the last finished update check and handed to UpdateTask when the user
     * starts an update.
     */
    private DeviceInfo updateInfo;
    /**
     * Read from preferences on creation, replaced by a successful device info request or cleared
     * when it fails, and written back by saveSettings, as is devicePartNumber.
     */
    private String deviceSerial;
    private String devicePartNumber;

    // set once the selected device answered the info request
    boolean deviceConnected = false;

    public UCubeSettingsFragment() {

    }

    /**
     * Wires every control and restores its state from the default shared preferences. The library
     * singletons are initialised here, before any button can start a task.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ucube_settings, container, false);

        mdmLayout = (LinearLayout) view.findViewById(R.id.layMDM);
        mdmLayout.setVisibility(View.GONE);

        sameVersionSwitch = (Switch) view.findViewById(R.id.updateSameVersionBtn);


        transactor = new BluetoothManager();

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered here and unregistered in onDestroyView(), so the two must stay paired.
        transactor.register(getActivity(), filter);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // The stored NFC flag is only a starting value; a device info request in selectDevice
        // overwrites it.
        nfcEnabled = sp.getBoolean("NFC_enabled_device", false);
        LogManager.init(getActivity());
        BluetoothManager.getInstance().loadPreferences(sp);
        MdmManager.getInstance().init(getActivity());
        // loadPreferences runs before the same singleton is set as the ReaderSession connector.
        ReaderSession.getInstance().setConnector(BluetoothManager.getInstance());

        // These keys must match, character for character, the keys saveSettings writes, including
        // the capitalisation inside the part-number key.
        deviceSerial = sp.getString("MDM.deviceSerial", null);
        devicePartNumber = sp.getString("MDM.devicePartNUmber", null);

        deviceField = (TextView) view.findViewById(R.id.deviceFld);
        deviceField.setText(sp.getString("BT_deviceName", ""));
        // TYPE_NULL keeps the soft keyboard from opening, so the field acts as a button that opens
        // the bonded-device chooser.
        deviceField.setInputType(InputType.TYPE_NULL);
        deviceField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectDevice();
            }
        });

        urlField = (TextView) view.findViewById(R.id.urlFld);
        // Falls back to a built-in server URL when none has been saved; whatever text the field
        // holds is what saveSettings stores.
        urlField.setText(sp.getString("MDM.serverUrl", "https://mdm.youtransactor.com"));


        Button saveSettingsButton = (Button) view.findViewById(R.id.saveSettingsBtn);
        saveSettingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // deviceConnected becomes true only in the success branch of the info request in
                // selectDevice, so saving is blocked until the chosen device has answered.
                if (deviceConnected) {
                    saveSettings();
                } else {
                    //show error message
                    UCubeHelper.showError(getContext(), "Please Select and connect YouTransactor device first");
                }

            }
        });

        logSwitch = (Switch) view.findViewById(R.id.logSwitch);
        // Shows the stored logging flag; toggling the switch changes nothing until saveSettings
        // passes its state to LogManager.setEnabled.
        logSwitch.setChecked(sp.getBoolean("LogManager.state", false));

        Button registerButton = (Button) view.findViewById(R.id.registerBtn);
        registerButton.setOnClickListener(new View.OnClickListener() {
                                              public void onClick(View v) {
                                                  // The dialog is kept in pd and dismissed on the UI
                                                  // thread only for SUCCESS or FAILED; any other event
                                                  // returns before the dismiss call and leaves it
                                                  // open.
                                                  final ProgressDialog pd = UCubeHelper.showProgress(getContext(), "Register device");
                                                  (new Thread(new Runnable() {
                                                      public void run() {
                                                          RegisterTask task = new RegisterTask(getContext());
                                                          task.execute(new ReaderListener() {
                                                              @Override
                                                              public void onEvent(ReaderEvent event, Object... args) {
                                                                  // Copied into finals so the inner Runnable can read
                                                                  // them after onEvent has returned.
                                                                  final ReaderEvent eventF = event;
                                                                  final Object[] argsF = args;

                                                                  getActivity().runOnUiThread(new Runnable() {
                                                                      public void run() {
                                                                          switch (eventF) {
                                                                              case SUCCESS:
                                                                                  // On success the first argument is the device key
                                                                                  // store; after it is stored, MdmManager.isReady
                                                                                  // decides whether the config and update-check
                                                                                  // buttons become usable.
                                                                                  KeyStore deviceKeyStore = (KeyStore) argsF[0];
                                                                                  MdmManager.getInstance().storeKeyStore(getContext(), deviceKeyStore);
                                                                                  getConfigButton.setEnabled(MdmManager.getInstance().isReady());
                                                                                  checkUpdateButton.setEnabled(MdmManager.getInstance().isReady());
                                                                                  Toast.makeText(getContext(), "Device registration succeed", Toast.LENGTH_LONG).show();
                                                                                  break;
                                                                              case FAILED:
                                                                                  UCubeHelper.showError(getContext(), "Device registration failed");
                                                                                  break;
                                                                              default:
                                                                                  return;
                                                                          }
                                                                          pd.dismiss();
                                                                      }
                                                                  });
                                                              }
                                                          });
                                                      }
                                                  })).start();
                                              }
                                          }

        );

        getConfigButton = (Button) view.findViewById(R.id.getCfgBtn);
        // Enabled at build time only when MdmManager already reports ready; otherwise a successful
        // registration turns it on.
        getConfigButton.setEnabled(MdmManager.getInstance().isReady());
        getConfigButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                final ProgressDialog pd = UCubeHelper.showProgress(getContext(), "Get device config from server");
                (new Thread(new Runnable() {
                    public void run() {
                        ConfigTask task = new ConfigTask();
                        task.execute(new ReaderListener() {
                            @Override
                            public void onEvent(final ReaderEvent event, final Object... args) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Here event and args are declared final in the onEvent
                                        // signature, so the Runnable reads them directly without
                                        // the copies the other listeners make.
                                        switch (event) {
                                            case SUCCESS:
                                                ConfigDialog cd = new ConfigDialog();
                                                // The first success argument is handed to the dialog
                                                // as a raw List.
                                                cd.setConfigs((List) args[0]);
                                                cd.show(getFragmentManager(), ConfigDialog.class.getSimpleName());
                                                break;
                                            case FAILED:
                                                UCubeHelper.showError(getContext(), "Get device config from server error");
                                                break;
                                            default:
                                                // Only SUCCESS and FAILED reach the dismiss call
                                                // below; every other event leaves the progress
                                                // dialog showing.
                                                return;
                                        }
                                        pd.dismiss();
                                    }
                                });
                            }
                        });
                    }
                })).start();
            }
        });


        checkUpdateButton = (Button) view.findViewById(R.id.checkUpdateBtn);
        checkUpdateButton.setEnabled(MdmManager.getInstance().isReady());
        checkUpdateButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // pd is kept in a final local because its message is rewritten on each PROGRESS
                // step reported by the task.
                final ProgressDialog pd = UCubeHelper.showProgress(getContext(), "Check update", false);
                (new Thread(new Runnable() {
                    public void run() {
                        final CheckUpdateTask task = new CheckUpdateTask();
                        // The switch is read once, on the worker thread, when the task is built;
                        // toggling it later does not affect a check that is already running.
                        task.setCheckSameVersion(sameVersionSwitch.isChecked());
                        task.execute(new ReaderListener() {
                            @Override
                            public void onEvent(ReaderEvent event, Object... args) {
                                final ReaderEvent eventF = event;
                                final Object[] argsF = args;
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        switch (eventF) {
                                            case PROGRESS:
                                                // PROGRESS carries an UpdateStep in its first
                                                // argument. Known steps change the text, and every
                                                // PROGRESS path returns, so the dialog stays open
                                                // until a final event arrives.
                                                switch ((UpdateStep) argsF[0]) {
                                                    case RETRIEVE_DEVICE_INFOS:
                                                        pd.setMessage("Get device infos");
                                                        break;
                                                    case RETRIEVE_DEVICE_CONFIG:
                                                        pd.setMessage("Get device configuration from server");
                                                        break;
                                                    case CHECK_UPDATE:
                                                        pd.setMessage("Compare installed and available versions");
                                                        break;
                                                    default:
                                                        return;
                                                }
                                                return;
                                            case CANCELLED:
                                                Toast t = Toast.makeText(getContext(), "Check update cancelled", Toast.LENGTH_LONG);
                                                t.show();
                                                break;
                                            case FAILED:
                                                UCubeHelper.showError(getContext(), "Check update failed");
                                                break;
                                            case SUCCESS:
                                                // An empty list means nothing to install. Otherwise,
                                                // for example with two entries, doUpdateButton is
                                                // enabled and UpdateDialog opens showing both.
                                                availableUpdates = (List<BinaryUpdate>) argsF[0];
                                                if (availableUpdates.size() == 0) {
                                                    t = Toast.makeText(getContext(), "Device is up to date", Toast.LENGTH_SHORT);
                                                    t.show();
                                                } else {
                                                    doUpdateButton.setEnabled(true);
                                                    UpdateDialog ud = new UpdateDialog();
                                                    ud.setUpdates(availableUpdates);
                                                    ud.show(getFragmentManager(), UpdateDialog.class.getSimpleName());
                                                }
                                                break;
                                            default:
                                                return;
                                        }
                                        // Reached for CANCELLED, FAILED and SUCCESS alike, so
                                        // updateInfo takes whatever the task holds even after a
                                        // failure; UpdateTask later reads this value.
                                        updateInfo = task.getDeviceInfo();
                                        pd.dismiss();
                                    }
                                });
                            }
                        });
                    }
                })).start();
            }
        });

        doUpdateButton = (Button) view.findViewById(R.id.doUpdateBtn);
        // On a newly created fragment availableUpdates is null, so the button starts disabled and
        // is turned on only by an update check that returns a non-empty list.
        doUpdateButton.setEnabled(availableUpdates != null && availableUpdates.size() > 0 && MdmManager.getInstance().isReady());
        doUpdateButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                chooseUpdates();
            }
        });

        Button sendLogsButton = (Button) view.findViewById(R.id.sendLogsBtn);
        sendLogsButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Stops before any dialog or thread is created when LogManager holds no logs.
                if (!LogManager.hasLogs()) {
                    UCubeHelper.showError(getContext(), "No logs to send");
                    return;
                }
                // The dialog reference is not kept; UCubeHelper.hideProgress closes it once the
                // task reports a final event.
                UCubeHelper.showProgress(getContext(), "Send logs to server", true);
                (new Thread(new Runnable() {
                    public void run() {
                        SendLogsTask task = new SendLogsTask();
                        task.execute(new ReaderListener() {
                            @Override
                            public void onEvent(ReaderEvent event, Object... args) {
                                // PROGRESS events are dropped on the worker thread, so only final
                                // events are posted to the UI thread.
                                if (event == ReaderEvent.PROGRESS) {
                                    return;
                                }
                                final ReaderEvent eventF = event;
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        switch (eventF) {
                                            case SUCCESS:
                                                Toast.makeText(getContext(), "Logs sent successfuly", Toast.LENGTH_LONG).show();
                                                break;
                                            case FAILED:
                                                UCubeHelper.showError(getContext(), "Send logs error");
                                                break;
                                            default:
                                        }
                                        // Every event posted here, including ones other than
                                        // SUCCESS and FAILED, closes the progress dialog.
                                        UCubeHelper.hideProgress();
                                    }
                                });
                            }
                        });
                    }
                })).start();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the receiver registered in onCreateView. getActivity still returns the host
        // here, because a fragment is detached only after its view is destroyed.
        transactor.unregister(getActivity());
    }

    /**
     * Writes the current fields and widgets to the default preferences, makes BluetoothManager
     * reload them, applies the log switch and reveals the management section. The save button
     * calls it only once deviceConnected is true.
     */
    private void saveSettings() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor spe = sp.edit();
        if (selectedDevice != null) {
            spe.putString("BT_deviceMacAddr", selectedDevice.getAddress());
            // When the name is blank, the MAC address is stored instead of the name.
            spe.putString("BT_deviceName", StringUtils.isBlank(selectedDevice.getName()) ? selectedDevice.getAddress() : selectedDevice.getName());
        }
        spe.putString("MDM.serverUrl", urlField.getText().toString());
        spe.putBoolean("NFC_enabled_device", nfcEnabled);
        spe.putString("MDM.deviceSerial", deviceSerial);
        spe.putString("MDM.devicePartNUmber", devicePartNumber);
        spe.putBoolean("LogManager.state", logSwitch.isChecked());
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the loadPreferences call below already sees the new values.
        spe.apply();

        BluetoothManager.getInstance().loadPreferences(sp);
        LogManager.setEnabled(logSwitch.isChecked());
        mdmLayout.setVisibility(View.VISIBLE);
        Toast t = Toast.makeText(getContext(), "SettingActivity stored successfuly", Toast.LENGTH_SHORT);
        t.show();
    }

    /**
     * Shows the bonded devices sorted by label. A tap stores the device and its address, then asks
     * the device for its info on a worker thread; the answer sets the NFC flag, serial, part
     * number and connection state.
     */
    private void selectDevice() {
        android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(getContext());
        b.setTitle("Select uCube device");
        final BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        // Only bonded devices are listed. Copying them into an ArrayList gives a sortable list
        // whose positions line up with the dialog items.
        final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(ba.getBondedDevices());
        // Labels are compared ignoring case. For example, a device named beta sorts after one
        // named Alpha, because beta compares greater than alpha.
        Collections.sort(devices, new Comparator<BluetoothDevice>() {
            @Override
            public int compare(BluetoothDevice device1, BluetoothDevice device2) {
                String label1 = device1.getName();
                if (StringUtils.isBlank(label1)) {
                    label1 = device1.getAddress();
                }
                String label2 = device2.getName();
                if (StringUtils.isBlank(label2)) {
                    label2 = device2.getAddress();
                }
                // When a blank name is replaced with the MAC address, that address is what
                // gets compared.
                return label1.compareToIgnoreCase(label2);
            }
        });
        // items is built from the sorted list, so a tapped position indexes devices directly.
        final String[] items = new String[devices.size()];
        for (int i = 0; i < devices.size(); i++) {
            items[i] = devices.get(i).getName();
            if (StringUtils.isEmpty(items[i])) {
                items[i] = devices.get(i).getAddress();
            }
        }
        b.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                selectedDevice = devices.get(item);
                // The address is set on the BluetoothManager singleton before the request thread
                // is started.
                BluetoothManager.getInstance().setDeviceAddress(selectedDevice.getAddress());

                //get device info and connect the device
                UCubeHelper.showProgress(getContext(), "Check device model");
                (new Thread(new Runnable() {
                    public void run() {
                        // info tags read from the device
                        DeviceRequest dr = new DeviceRequest(195, 194, 237);
                        // PROGRESS events are ignored; the final event decides whether the device
                        // counts as connected.
                        dr.execute(new ReaderListener() {
                            @Override
                            public void onEvent(ReaderEvent event, Object... args) {
                                if (event == ReaderEvent.PROGRESS) {
                                    return;
                                }
                                final ReaderEvent eventF = event;
                                final Object[] argsF = args;
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        switch (eventF) {
                                            case SUCCESS:
                                                // The response data of the request returned as the
                                                // first argument is parsed into DeviceInfo. A
                                                // nonzero NFC module state, such as 1, sets
                                                // nfcEnabled, and 0 clears it. The flag is saved at
                                                // once, without waiting for saveSettings.
                                                DeviceInfo di = new DeviceInfo(((DeviceRequest) argsF[0]).getResponseData());
                                                nfcEnabled = (di != null && di.getNfcModuleState() != 0);
                                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                                                sp.edit().putBoolean("NFC_enabled_device", nfcEnabled).apply();
                                                deviceSerial = di.getSerial();
                                                devicePartNumber = di.getPartNumber();
                                                // This is the only place that sets deviceConnected
                                                // to true, and the save button checks it.
                                                deviceConnected = true;
                                                break;

                                            case FAILED:
                                                // On failure serial and part number are cleared and
                                                // the device counts as not connected.
                                                nfcEnabled = false;
                                                deviceConnected = false;
                                                deviceSerial = null;
                                                devicePartNumber = null;
                                                UCubeHelper.showError(getContext(), "Unable to connect to device !\nNFC will be disabled. Please turn ON device and try again.");
                                                break;

                                            default:
                                                break;
                                        }
                                        // Any final event, successful or not, closes the dialog
                                        // opened before the thread started.
                                        UCubeHelper.hideProgress();
                                    }
                                });
                            }
                        });
                    }
                })).start();
                // Runs right after the thread starts, so the field shows the chosen name or
                // address before the device has answered, and keeps showing it if the request
                // fails.
                deviceField.setText(items[item]);
            }
        });
        b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        android.support.v7.app.AlertDialog ad = b.create();
        ad.show();
    }

    /**
     * Lists availableUpdates with every entry pre-checked. On Ok it collects the checked subset
     * and runs UpdateTask with the device info kept from the last update check. It is reached only
     * through doUpdateButton, which is enabled only when availableUpdates is non-empty.
     */
    private void chooseUpdates() {
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        b.setTitle("Select update");
        // Both arrays are sized from availableUpdates, so index i means the same update in the
        // labels, the check states and the list.
        boolean[] bItems = new boolean[availableUpdates.size()];
        String[] sItems = new String[availableUpdates.size()];
        for (int i = 0; i < availableUpdates.size(); i++) {
            bItems[i] = true;
            sItems[i] = availableUpdates.get(i).getConfig().getLabel();
        }
        // With a null listener the list view tracks the checkboxes itself, and
        // getCheckedItemPositions reads that state on Ok.
        b.setMultiChoiceItems(sItems, bItems, null);
        b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                // Read before dismiss, while the dialog's list view still holds the check state.
                final SparseBooleanArray items = ((AlertDialog) dialog).getListView().getCheckedItemPositions();
                dialog.dismiss();
                UCubeHelper.showProgress(getContext(), "Start update", false);
                (new Thread(new Runnable() {
                    public void run() {
                        // Positions follow the order of sItems, so a checked position i is taken
                        // as availableUpdates.get(i).
                        List<BinaryUpdate> updates = new ArrayList<BinaryUpdate>(items.size());
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i)) {
                                updates.add(availableUpdates.get(i));
                            }
                        }
                        // updateInfo is whatever the most recent finished update check stored.
                        UpdateTask task = new UpdateTask(updateInfo, updates);
                        task.execute(new ReaderListener() {
                            @Override
                            public void onEvent(ReaderEvent event, Object... args) {
                                final ReaderEvent eventF = event;
                                final Object[] argsF = args;
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        switch (eventF) {
                                            case PROGRESS:
                                                String status = "";
                                                switch ((UpdateStep) argsF[0]) {
                                                    case RETRIEVE_DEVICE_CERTIFICAT:
                                                        status = "Retrieve device certificate";
                                                        break;
                                                    case DOWNLOAD_BINARY:
                                                        // The counter is availableUpdates.size() minus the
                                                        // integer in the third argument, over the full list
                                                        // size. With 3 updates and 2 in that argument, the
                                                        // text ends in (1/3).
                                                        status = "Download  "
                                                                + ((ConfigItem) argsF[1])
                                                                .getLabel()
                                                                + " ("
                                                                + (availableUpdates.size() - ((Integer) argsF[2]).intValue())
                                                                + "/" + availableUpdates.size() + ")";
                                                        break;
                                                    case UPDATE_DEVICE:
                                                        status = "Update "
                                                                + ((ConfigItem) argsF[1])
                                                                .getLabel()
                                                                + " ("
                                                                + (availableUpdates.size() - ((Integer) argsF[2]).intValue())
                                                                + "/" + availableUpdates.size() + ")";
                                                        break;
                                                    case RECONNECT:
                                                        status = "Reconnect";
                                                        break;
                                                    default:
                                                        return;
                                                }
                                                // The text goes through UCubeHelper because this
                                                // dialog's reference was not kept; PROGRESS then
                                                // returns, so the dialog stays open.
                                                UCubeHelper.setProgressMessage(status);
                                                return;
                                            case CANCELLED:
                                                Toast t = Toast.makeText(getContext(), "Device update cancelled", Toast.LENGTH_LONG);
                                                t.show();
                                                break;
                                            case FAILED:
                                                UCubeHelper.showError(getContext(), "Device update failed");
                                                break;
                                            case SUCCESS:
                                                // Clearing the list and disabling the button means
                                                // another update check must run before the next
                                                // update.
                                                availableUpdates = null;
                                                doUpdateButton.setEnabled(false);
                                                t = Toast.makeText(getContext(), "Device updated successfully", Toast.LENGTH_SHORT);
                                                t.show();
                                                break;
                                            default:
                                        }
                                        // Reached by CANCELLED, FAILED, SUCCESS and any other
                                        // event except PROGRESS.
                                        UCubeHelper.hideProgress();
                                    }
                                });
                            }
                        });
                    }
                })).start();
            }
        });
        AlertDialog ad = b.create();
        ad.show();
    }
}
