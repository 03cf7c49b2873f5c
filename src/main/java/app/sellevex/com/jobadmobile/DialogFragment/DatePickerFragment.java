/*
 * Wraps the platform DatePickerDialog, opened on the current date, and sends the picked date to
 * the host activity as a string, passing through the code, position and var given to newInstance.
 * A code of 1 titles the dialog "Set Year" and sends only the year. Any other code sends
 * month/year and drops the day. The activity must implement OnDateSelected, which onAttach
 * enforces.
 */
package app.sellevex.com.jobadmobile.DialogFragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String CODE = "code";
    private static final String VAR = "var";
    private static final String POSITION = "position";

    private OnDateSelected onDateSelected;
    /**
     * Stays -1 without arguments; any value other than 1, including -1, selects the month/year
     * format.
     */
    private int code = -1;
    private int position = -1;
    private String var;

    public static DatePickerFragment newInstance(int code, int position, String var) {

        DatePickerFragment datePickerFragment = new DatePickerFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(CODE, code);
        bundle.putInt(POSITION, position);
        bundle.putString(VAR, var);

        datePickerFragment.setArguments(bundle);

        return datePickerFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            code = getArguments().getInt(CODE);
            position = getArguments().getInt(POSITION);
            var = getArguments().getString(VAR);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar.getInstance gives the current time in the default time zone, so the picker
        // opens on today's date.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(getActivity(), this,
                year, month, day);

        if (code == 1) {
            dpd.setTitle("Set Year");
        } else {
            dpd.setTitle("Set Date");
        }

        return dpd;
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        if (onDateSelected != null) {

            if (code == 1) {
                onDateSelected.onDateSelect(code, position, var, String.valueOf(year));
            } else {
                // DatePickerDialog reports months starting at 0, hence the +1: January arrives as
                // 0 and is sent as "1/" followed by the year.
                onDateSelected.onDateSelect(code, position, var, (month + 1) + "/" + year);
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching context is the listener; a context that does not implement OnDateSelected
        // throws as soon as the fragment is attached.
        if (context instanceof OnDateSelected) {
            onDateSelected = (OnDateSelected) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnDateSelected");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onDateSelected = null;
    }

    public interface OnDateSelected {
        void onDateSelect(int code, int position, String var, String date);
    }
}
