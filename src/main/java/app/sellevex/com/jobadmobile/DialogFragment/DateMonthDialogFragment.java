/*
 * Shows a non-cancelable dialog with up and down steppers for a month and a year, or for a year
 * alone, and reports the chosen value to the fragment that shows it. newInstance puts the request
 * code, date type, position and month-hiding flag in the arguments. onCreate reads them and takes
 * the listener from getParentFragment, and onCreateDialog binds every button to onClick. onClick
 * steps the counters by parsing and rewriting their TextView text. On OK it hands back code,
 * dateType and position unchanged, along with the formatted date, so the parent knows which entry
 * to update.
 */
package app.sellevex.com.jobadmobile.DialogFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sellevex.com.jobadmobile.R;

public class DateMonthDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * Key for the date type string; it is private while the other keys are public.
     */
    private static final String VAR = "var";
    public static final String DISABLE_MONTH = "disable_month";
    public static final String POSITION = "position";
    public static final String CODE = "code";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    private OnDateUpdateListener onDateUpdateListener;
    /**
     * When true, the month stepper and its separator are hidden and OK reports only the year text.
     */
    private boolean disableMonth = false;
    private LinearLayout monthPlaceholder, yearPlaceholder;
    private TextView yearCounter, monthCounter;
    private ImageButton yearUp, yearDown, monthUp, monthDown;
    private Button cancelBtn, okBtn;
    /**
     * Keeps -1 when no arguments were given and is passed back unchanged to the listener.
     */
    private int position = -1;
    private int code = -1;
    private View lineSeparator;
    private String dateType = null;

    /**
     * The listener is the fragment that shows this dialog on its child fragment manager. It is
     * found again as the parent fragment, so it stays out of the arguments, which are saved with
     * the activity's state.
     */
    public static DateMonthDialogFragment newInstance(int code, String dateType, int position, boolean disable, OnDateUpdateListener dateUpdateListener) {


        DateMonthDialogFragment dateMonthDialogFragment = new DateMonthDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(DISABLE_MONTH, disable);
        bundle.putInt(POSITION, position);
        bundle.putString(VAR, dateType);
        bundle.putInt(CODE, code);

        dateMonthDialogFragment.setArguments(bundle);

        return dateMonthDialogFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, code and position stay -1, dateType null and the listener null. OK then
        // only dismisses.
        if (getArguments() != null) {
            disableMonth = getArguments().getBoolean(DISABLE_MONTH);
            position = getArguments().getInt(POSITION);
            dateType = getArguments().getString(VAR);
            code = getArguments().getInt(CODE);
            // When the dialog is shown from an activity's fragment manager, getParentFragment
            // returns null, the instanceof test fails, and OK reports nothing.
            if (getParentFragment() instanceof OnDateUpdateListener) {
                onDateUpdateListener = (OnDateUpdateListener) getParentFragment();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.date_month_dialog_layout, null);
        monthUp = (ImageButton) rootView.findViewById(R.id.monthUp);
        monthDown = (ImageButton) rootView.findViewById(R.id.monthDown);
        yearUp = (ImageButton) rootView.findViewById(R.id.yearUp);
        yearDown = (ImageButton) rootView.findViewById(R.id.yearDown);
        yearCounter = (TextView) rootView.findViewById(R.id.yearCounter);
        monthCounter = (TextView) rootView.findViewById(R.id.monthCounter);
        lineSeparator = rootView.findViewById(R.id.lineSeparator);
        monthPlaceholder = (LinearLayout) rootView.findViewById(R.id.monthPlaceholder);
        yearPlaceholder = (LinearLayout) rootView.findViewById(R.id.yearPlaceholder);
        cancelBtn = (Button) rootView.findViewById(R.id.cancelBtn);
        okBtn = (Button) rootView.findViewById(R.id.okBtn);

        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        yearUp.setOnClickListener(this);
        yearDown.setOnClickListener(this);
        monthUp.setOnClickListener(this);
        monthDown.setOnClickListener(this);

        if (disableMonth) {
            monthPlaceholder.setVisibility(View.GONE);
            lineSeparator.setVisibility(View.GONE);
        }

        builder.setView(rootView);

        this.setCancelable(false);

        // Create the AlertDialog object and return it
        return builder.create();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.okBtn:

                // In month mode the month text comes first, separated from the year by a space:
                // month text "3" with year text Y gives "3 Y". No zero padding is added.
                if (disableMonth) {

                    if (onDateUpdateListener != null) {
                        onDateUpdateListener.onDateUpdate(code, dateType, position, yearCounter.getText().toString());
                    }

                } else {
                    if (onDateUpdateListener != null) {
                        onDateUpdateListener.onDateUpdate(code, dateType, position, monthCounter.getText().toString() + " " + yearCounter.getText().toString());
                    }
                }

                DateMonthDialogFragment.this.dismiss();

                break;

            case R.id.cancelBtn:
                DateMonthDialogFragment.this.dismiss();
                break;

            case R.id.monthUp:

                // The month wraps: 12 goes to 1 and any other value goes up by one, so the value
                // stays within 1 to 12 if it starts in that range.
                int counterTmp = Integer.parseInt(monthCounter.getText().toString());

                if (counterTmp == 12) {
                    monthCounter.setText("1");
                } else {
                    counterTmp++;
                    monthCounter.setText(String.valueOf(counterTmp));
                }
                break;

            case R.id.monthDown:

                int counterTmp1 = Integer.parseInt(monthCounter.getText().toString());

                // The reverse wrap: 1 goes to 12 and any other value goes down by one.
                if (counterTmp1 == 1) {
                    monthCounter.setText("12");
                } else {
                    counterTmp1--;
                    monthCounter.setText(String.valueOf(counterTmp1));
                }
                break;

            // The year has no upper limit; each press adds one.
            case R.id.yearUp:
                int counterTmp2 = Integer.parseInt(yearCounter.getText().toString());
                counterTmp2++;
                yearCounter.setText(String.valueOf(counterTmp2));
                break;

            case R.id.yearDown:
                int counterTmp3 = Integer.parseInt(yearCounter.getText().toString());

                // 1970 is the lower limit. At 1970 the same value is written back, so further
                // presses leave it there.
                if (counterTmp3 == 1970) {
                    yearCounter.setText(String.valueOf(counterTmp3));
                } else {
                    counterTmp3--;
                    yearCounter.setText(String.valueOf(counterTmp3));
                }
                break;
        }

    }


    /**
     * code, dateType and position come back exactly as given to newInstance. date is either the
     * year text or "month year".
     */
    public interface OnDateUpdateListener {
        void onDateUpdate(int code, String dateType, int position, String date);
    }
}
