/*
 * Wraps a DatePickerDialog that opens on the "year", "month" and "day" arguments and reports the
 * chosen date to the listener set through setOnDateSetListener.
 */
package sil.com.demoyoucloud.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class DatePickerFragment extends DialogFragment {

    private int year, month, day;
    DatePickerDialog.OnDateSetListener dateSetListener;


    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(getActivity(), dateSetListener,
                year, month, day);
    }

    /**
     * Must get a non-null bundle before the dialog is created. Any missing key reads as 0.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        year = args.getInt("year");
        month = args.getInt("month");
        day = args.getInt("day");
    }
}
