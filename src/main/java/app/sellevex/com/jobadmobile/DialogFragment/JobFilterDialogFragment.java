/*
 * Lets the user pick job types through three checkboxes and a job category, storing every change
 * straight into the MainApplication singleton. onCreateDialog restores the last choices from that
 * singleton, checking a box when its stored type matches or was never set. Each check change
 * writes the type string and recomputes a filter code from 1, 2 and 4, saving it when nonzero.
 * Tapping the job name field opens JobDialogFragment as a child whose pick comes back through
 * chosenJob, and OK refuses a zero code, otherwise tells the host activity through OnOkClick and
 * closes.
 */
package app.sellevex.com.jobadmobile.DialogFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import app.sellevex.com.jobadmobile.MainApplication;
import app.sellevex.com.jobadmobile.R;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class JobFilterDialogFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener,JobDialogFragment.OnListItemChosenListener{

    private View rootview;
    private CheckBox oddCheckBox;
    private CheckBox flexiCheckBox;
    private CheckBox fullTimeCheckBox;
    /**
     * Host activity, taken in onAttach, which throws when the activity does not implement
     * OnOKClickLisneter.
     */
    private OnOKClickLisneter mListener;
    /**
     * Gets the three check states appended, in odd, flexi, full time order, on each accepted OK.
     */
    private ArrayList<Boolean> checkList = new ArrayList<>();
    private Button okBtn;
    private Button cancelBtn;
    private EditText jobName;

    /**
     * Each box adds 1 (odd), 2 (flexi) or 4 (full time) when checked and 0 when unchecked; a box
     * restored unchecked never fires onCheckedChanged, so each starts at 0.
     */
    private int JobFilterTotal = 0;
    private int JobFilterOdd = 0;
    private int JobFilterFlexi = 0;
    private int JobFilterPermanent = 0;


    public JobFilterDialogFragment() {
        // Required empty public constructor
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        rootview = getActivity().getLayoutInflater().inflate(R.layout.fragment_filter_job, null);

        oddCheckBox = (CheckBox) rootview.findViewById(R.id.checkboxodd);
        flexiCheckBox = (CheckBox) rootview.findViewById(R.id.checkboxflexi);
        fullTimeCheckBox = (CheckBox) rootview.findViewById(R.id.checkboxfullTime);

        // Listeners are attached before the stored state is applied below, so each
        // setChecked(true) runs onCheckedChanged and rebuilds the filter code and the stored type.
        oddCheckBox.setOnCheckedChangeListener(this);
        flexiCheckBox.setOnCheckedChangeListener(this);
        fullTimeCheckBox.setOnCheckedChangeListener(this);

        jobName = (EditText) rootview.findViewById(R.id.jobnameform);
        // The job name field acts as a button that opens the category list, handled in onClick.
        jobName.setOnClickListener(this);

        cancelBtn = (Button) rootview.findViewById(R.id.cancelBtn);
        okBtn = (Button) rootview.findViewById(R.id.okBtn);

        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);

        // With no stored name the field shows All Jobs, the first entry of the category list.
        if(MainApplication.getInstance().getJobname() != null)
        {
            jobName.setText(MainApplication.getInstance().getJobname());
        }else {
            jobName.setText("All Jobs");
        }

        // A null type means never set, so the box starts checked; once unchecked the type is
        // stored as a value that fails the match, so the box reopens unchecked.
        if(MainApplication.getInstance().getJobOddType() != null)
        {
            if(MainApplication.getInstance().getJobOddType().equalsIgnoreCase("odd")) {
                oddCheckBox.setChecked(true);
            }
        }else {
            oddCheckBox.setChecked(true);
        }

        if(MainApplication.getInstance().getJobFlexiType() != null )
        {
            if(MainApplication.getInstance().getJobFlexiType().equalsIgnoreCase("flexi")) {
                // this flag is for remember checked
                flexiCheckBox.setChecked(true);
            }
        }else {
            // this flag is for first time checked
            flexiCheckBox.setChecked(true);
        }

        if (MainApplication.getInstance().getJobFullTimeType() != null) {
            if(MainApplication.getInstance().getJobFullTimeType().equalsIgnoreCase("fulltime")) {
                // this flag is for remember checked
                fullTimeCheckBox.setChecked(true);
            }
        }else {
            // this flag is for first time checked
            fullTimeCheckBox.setChecked(true);
        }

        builder.setView(rootview);

        return builder.create();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnOKClickLisneter) {
            mListener = (OnOKClickLisneter) context;
        }else {
            throw new RuntimeException(context.toString()
                    +" must implement OnCheckBoxChangedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Runs for each user toggle and for the setChecked calls in onCreateDialog; the parts of the
     * other two boxes keep their last values, so the total reflects all three boxes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){

            case R.id.checkboxodd:
                if(oddCheckBox.isChecked()) {
                    MainApplication.getInstance().setJobOddType("odd");
                    JobFilterOdd = 1;
                }else {
                    MainApplication.getInstance().setJobOddType("");
                    JobFilterOdd = 0;
                }
                break;
            case R.id.checkboxflexi:
                if (flexiCheckBox.isChecked())
                {
                    MainApplication.getInstance().setJobFlexiType("flexi");
                    JobFilterFlexi = 2;
                }else
                {
                    MainApplication.getInstance().setJobFlexiType("");
                    JobFilterFlexi = 0;
                }
                break;
            case R.id.checkboxfullTime:
                if (fullTimeCheckBox.isChecked()) {
                    MainApplication.getInstance().setJobFullTimeType("fulltime");
                    JobFilterPermanent = 4;
                }else {
                    MainApplication.getInstance().setJobFullTimeType("");
                    JobFilterPermanent = 0;
                }
                break;
        }

        // The parts are distinct powers of two, so each combination gets its own code: odd and
        // full time give 1 + 4 = 5, all three give 7.
        JobFilterTotal = JobFilterOdd + JobFilterFlexi + JobFilterPermanent;

        Log.i("jobFilter",String.valueOf(JobFilterTotal));

        // Unchecking the last box leaves it unchecked and only warns; setJobFilter is skipped, so
        // the stored filter keeps the last nonzero code.
        if(JobFilterTotal == 0){

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Please select at least 1 job type");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();

        }else {
            // Stored as a decimal string, such as "3" for odd plus flexi.
            MainApplication.getInstance().setJobFilter(String.valueOf(JobFilterTotal));
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.okBtn:
                // Same zero check as onCheckedChanged, so OK cannot close the dialog while no type
                // is checked.
                if(JobFilterTotal == 0){

                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Please select at least 1 Job type");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }else
                {
                    checkList.add(oddCheckBox.isChecked());
                    checkList.add(flexiCheckBox.isChecked());
                    checkList.add(fullTimeCheckBox.isChecked());

                    // Null only after onDetach; the callback carries no data because the choices
                    // are already held in MainApplication.
                    if (mListener != null) {
                        mListener.OnOkClick();
                    }
                    dismiss();
                }
                break;
            case R.id.cancelBtn:

                dismiss();
                break;

            case R.id.jobnameform:

                // This fragment is the listener, as the list's parent fragment, so chosenJob
                // below receives the pick; the child manager nests the list under this dialog.
                DialogFragment jobfrag = JobDialogFragment.newInstance(JobFilterDialogFragment.this,false);
                jobfrag.show(getChildFragmentManager(),"job frag");
                break;
        }

    }

    /**
     * Implemented by the host activity to learn that OK was accepted.
     */
    public interface OnOKClickLisneter {
        void OnOkClick();
    }

    /**
     * Called by the child JobDialogFragment with the label and its category id; the id is stored
     * as a string, such as "30" for Oil & Gas.
     */
    @Override
    public void chosenJob(String jobname,int id) {
        jobName.setText(jobname);
        MainApplication.getInstance().setJobName(jobname);
        MainApplication.getInstance().setJobCategory(String.valueOf(id));
    }
    }
