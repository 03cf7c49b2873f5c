/*
 * Shows a non-cancelable form for a job application with name, phone and email fields, prefilled
 * from the values given to newInstance, and reports what the user entered to the host activity.
 * newInstance stores the four strings in the arguments bundle, onCreate reads them back into
 * fields, and onCreateDialog inflates the layout and either fills or flags each field. The host
 * activity must implement OnApplyJobListener: onAttach checks this and onDetach clears the
 * reference. Pressing OK checks all three fields and calls onApplyJob only when every check
 * passes.
 */
package app.sellevex.com.jobadmobile.DialogFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.sellevex.com.jobadmobile.R;
import app.sellevex.com.jobadmobile.Utils.Utils;

public class ApplyJobDialogFragment extends DialogFragment {

    /**
     * Bundle keys shared by newInstance and onCreate; a key changed on only one side leaves the
     * matching field null.
     */
    public static final String JOBADID = "JobAdId";
    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
    /**
     * Set in onAttach and set back to null in onDetach, so the OK handler checks it before calling
     * it.
     */
    private OnApplyJobListener onApplyJobListener;
    private String jobAdId = null;
    private String name = null;
    private String email = null;
    private String phone = null;
    private EditText nameForm, phoneForm, emailForm;

    /**
     * The framework recreates fragments through this no-argument constructor, so the values travel
     * in the arguments bundle rather than in constructor parameters.
     */
    public ApplyJobDialogFragment() {
    }

    /**
     * Email comes before name in this signature, but each value is stored under its own key, so
     * the order of the puts has no effect.
     */
    public static ApplyJobDialogFragment newInstance(String jobAdId, String email, String name, String phone) {

        ApplyJobDialogFragment fragment = new ApplyJobDialogFragment();

        Bundle args = new Bundle();
        args.putString(JOBADID, jobAdId);
        args.putString(NAME, name);
        args.putString(EMAIL, email);
        args.putString(PHONE, phone);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            jobAdId = getArguments().getString(JOBADID);
            name = getArguments().getString(NAME, null);
            email = getArguments().getString(EMAIL, null);
            phone = getArguments().getString(PHONE, null);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.apply_job_dialog_fragment, null);
        nameForm = (EditText) view.findViewById(R.id.nameForm);
        phoneForm = (EditText) view.findViewById(R.id.phoneForm);
        emailForm = (EditText) view.findViewById(R.id.emailForm);

        // A prefilled name is shown only if it has more than three characters: "Alex" (4) is
        // filled in, while "Al" (2) or null leaves the field empty with an error already on it.
        if (name != null) {

            if (name.length() > 3) {
                nameForm.setText(name);
            } else {
                nameForm.setError("Please enter your full name.");
            }
        } else {
            nameForm.setError("Please enter your full name.");
        }

        // Same rule as the name: a phone of four or more characters is shown, and a shorter or
        // null phone gets the error instead.
        if (phone != null) {

            if (phone.length() > 3) {
                phoneForm.setText(phone);
            } else {
                phoneForm.setError("Please enter your phone number.");
            }
        } else {
            phoneForm.setError("Please enter your phone number.");
        }

        // The email has no length rule here; a non-null value is shown as given and is only
        // checked when OK is pressed.
        if (email != null) {
            emailForm.setText(email);
        }


        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                boolean isValid = true;

                // Every empty field, and an email that is not a valid address, gets its own error
                // and clears isValid, so all of them are flagged in one pass.
                for (EditText e : new EditText[]{nameForm, phoneForm, emailForm}) {

                    // The e == emailForm test limits the address check to the email field. An
                    // empty email fails on isEmpty, and a non-empty one fails when
                    // Utils.validateEmail returns false.
                    if (TextUtils.isEmpty(e.getText().toString()) || (e == emailForm && !Utils.validateEmail(e.getText().toString()))) {

                        switch (e.getId()) {
                            case R.id.nameForm:
                                e.setError("Please enter your full name.");
                                isValid = false;
                                break;

                            case R.id.phoneForm:
                                e.setError("Please enter your phone number.");
                                isValid = false;
                                break;

                            case R.id.emailForm:

                                // Splits the two email failures so that the message matches the
                                // case: a malformed address versus an empty field.
                                if (!TextUtils.isEmpty(e.getText().toString())) {
                                    e.setError("Invalid email address");
                                } else {
                                    e.setError("Please enter your email address.");
                                }

                                isValid = false;
                                break;
                        }
                    }
                }

                // The listener runs only when all three fields are filled and the email is valid.
                if (isValid) {

                    if (onApplyJobListener != null) {
                        onApplyJobListener.onApplyJob(nameForm.getText().toString(), phoneForm.getText().toString(), emailForm.getText().toString());
                    }
                }


                // Reached on both paths, so every OK press closes the dialog whether or not the
                // listener was called.
                dialog.dismiss();
            }
        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // With the fragment non-cancelable, back press and outside touches do not close the
        // dialog; only the OK and Cancel buttons do.
        this.setCancelable(false);
        builder.setView(view);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching context, normally the activity, is the listener. Any other context throws
        // here, so the dialog can only be attached to a context that implements the interface.
        if (context instanceof OnApplyJobListener) {
            onApplyJobListener = (OnApplyJobListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPlaceAddedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onApplyJobListener = null;
    }

    /**
     * The values arrive in the order name, phone, email, which differs from the argument order of
     * newInstance.
     */
    public interface OnApplyJobListener {
        void onApplyJob(String name, String phone, String email);
    }
}
