/*
 * Shows a non-cancelable dialog for reporting a job ad. newInstance stores the ad id in the
 * fragment arguments, onCreate reads it back into JobAdID, and onCreateDialog inflates the layout
 * and makes this fragment the click listener for both buttons. Cancel only dismisses. Send passes
 * the id, the spinner's selected reason and the description text to ApiCall.getReportAbuseAPI.
 */
package app.sellevex.com.jobadmobile.DialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.R;

public class ReportAbuseFragment extends DialogFragment implements View.OnClickListener {
    /**
     * The same key is used by newInstance to write the id and by onCreate to read it.
     */
    private static final String JOB_ID = "jobadid";
    private String JobAdID;
    private Button cancelBtn, sendBtn;
    private EditText describeForm;
    private Spinner flagSpinner;
    private View rootview;

    /**
     * Creates a new instance of this fragment for the given job ad.
     *
     * @param jobadID id of the job ad to report.
     * @return A new instance of fragment ReportAbuseFragment.
     */
    public static ReportAbuseFragment newInstance(String jobadID) {
        ReportAbuseFragment fragment = new ReportAbuseFragment();
        Bundle args = new Bundle();
        // The id goes in the arguments bundle because Android keeps fragment arguments when it
        // re-creates the fragment.
        args.putString(JOB_ID, jobadID);
        fragment.setArguments(args);
        return fragment;
    }

    public ReportAbuseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, JobAdID stays null and is sent as null.
        if (getArguments() != null) {
            JobAdID = getArguments().getString(JOB_ID);
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        rootview = getActivity().getLayoutInflater().inflate(R.layout.fragment_report_abuse, null);
        flagSpinner = (Spinner) rootview.findViewById(R.id.flag_spinner);
        describeForm = (EditText) rootview.findViewById(R.id.descForm);
        cancelBtn = (Button) rootview.findViewById(R.id.cancel_btn);
        sendBtn = (Button) rootview.findViewById(R.id.send_btn);
        cancelBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        // Setting this on the fragment blocks closing by back press or outside touch, which leaves
        // the cancel button as the way out.
        this.setCancelable(false);
        builder.setView(rootview);
        return builder.create();
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                dismiss();
                break;
            case R.id.send_btn:
                // The reason is the selected item's toString text, the description may be empty,
                // and the dialog stays open after sending.
                ApiCall.getReportAbuseAPI(getActivity(), this, JobAdID, flagSpinner.getSelectedItem().toString(), describeForm.getText().toString());
                break;
        }
    }
}
