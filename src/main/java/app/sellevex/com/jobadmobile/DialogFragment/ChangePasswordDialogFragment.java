/*
 * Collects the old, new and confirm passwords in a non-cancelable dialog, checks them locally, and
 * hands them to ApiCall.getChangePasswordAPI together with the access token held by
 * MainApplication. The OK and Cancel buttons come from the inflated layout rather than from
 * AlertDialog, so their clicks go to onClick and a failed check leaves the dialog open with errors
 * shown. This class itself dismisses the dialog only on Cancel.
 */
package app.sellevex.com.jobadmobile.DialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.MainApplication;
import app.sellevex.com.jobadmobile.R;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordDialogFragment extends DialogFragment implements View.OnClickListener {

    private Button saveBtn, cancelBtn;
    /**
     * Assigned in onCreateDialog and read in onClick, so clicks depend on the dialog having been
     * built first.
     */
    private EditText oldPasswordForm, newPasswordForm, confirmPasswordForm;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.change_password_dialog_fragment, null);
        cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        saveBtn = (Button) view.findViewById(R.id.okBtn);
        cancelBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        oldPasswordForm = (EditText) view.findViewById(R.id.oldPasswordForm);
        newPasswordForm = (EditText) view.findViewById(R.id.newPasswordForm);
        confirmPasswordForm = (EditText) view.findViewById(R.id.confirmPasswordForm);
        // Masks each field's text as password dots; the stored text is unchanged.
        oldPasswordForm.setTransformationMethod(new PasswordTransformationMethod());
        newPasswordForm.setTransformationMethod(new PasswordTransformationMethod());
        confirmPasswordForm.setTransformationMethod(new PasswordTransformationMethod());

        this.setCancelable(false);
        builder.setView(view);
        // Create the AlertDialog object
        return builder.create();
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.okBtn:
                boolean isValid = true;

                // Each field is checked in two tiers. An empty field gets a "please enter" error,
                // and otherwise five or fewer characters gets the minimum-length error. For
                // example, "abc12" (5) fails and "abc123" (6) passes. All three fields are checked
                // in one pass, so every failure is marked at once.
                for (EditText e : new EditText[]{oldPasswordForm, newPasswordForm, confirmPasswordForm}) {

                    if (TextUtils.isEmpty(e.getText().toString())) {

                        switch (e.getId()) {
                            case R.id.oldPasswordForm:
                                e.setError("Please enter your old password");
                                isValid = false;
                                break;

                            case R.id.newPasswordForm:
                                e.setError("Please enter your new password");
                                isValid = false;
                                break;

                            case R.id.confirmPasswordForm:
                                e.setError("Please re-enter your password");
                                isValid = false;
                                break;
                        }

                    } else if (e.getText().toString().length() <= 5) {

                        switch (e.getId()) {
                            case R.id.oldPasswordForm:
                                e.setError("Password must be at least 6 characters");
                                isValid = false;
                                break;

                            case R.id.newPasswordForm:
                                e.setError("Password must be at least 6 characters");
                                isValid = false;
                                break;

                            case R.id.confirmPasswordForm:
                                e.setError("Password must be at least 6 characters");
                                isValid = false;
                                break;
                        }
                    }
                }

                if (isValid) {

                    // The match test runs only after all three fields pass the length rules, so a
                    // mismatch is reported on the confirm field alone. String.equals compares
                    // exactly, including case.
                    if (newPasswordForm.getText().toString().equals(confirmPasswordForm.getText().toString())) {

                        // Keys are the field names for the request; the confirm value is sent too,
                        // even though it already equals the new password at this point.
                        Map<String, String> map = new HashMap<>();
                        map.put("OldPassword", oldPasswordForm.getText().toString());
                        map.put("NewPassword", newPasswordForm.getText().toString());
                        map.put("ConfirmPassword", confirmPasswordForm.getText().toString());
                        // The access token is read from the MainApplication singleton at click
                        // time, not when the dialog is created.
                        ApiCall.getChangePasswordAPI(getActivity(), this, MainApplication.getInstance().getAccessToken(), map);

                    } else {
                        confirmPasswordForm.setError("Confirm Password is incorrect");
                    }
                }

                break;

            // Cancel is the only close path here, since setCancelable(false) blocks back press and
            // outside touches.
            case R.id.cancelBtn:
                this.dismiss();
                break;
        }
    }
}
