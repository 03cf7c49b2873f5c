/*
 * Takes one email address in a non-cancelable dialog and, if the field is not empty, passes it
 * with a fixed tenantId to ApiCall.getResetPasswordAPI. The Reset and Cancel buttons from the
 * layout route to onClick, so an empty field leaves the dialog open with an error shown. This
 * class dismisses the dialog only on Cancel.
 */
package app.sellevex.com.jobadmobile.DialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.R;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordDialogFragment extends DialogFragment implements View.OnClickListener {

    private Button resetBtn, cancelBtn;
    private EditText emailForm;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.forgot_password_dialog_fragment, null);
        cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        resetBtn = (Button) view.findViewById(R.id.resetBtn);
        cancelBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        emailForm = (EditText) view.findViewById(R.id.emailForm);

        this.setCancelable(false);
        builder.setView(view);
        // Create the AlertDialog object
        return builder.create();
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.resetBtn:
                boolean isValid = true;

                // Only emptiness is checked here. Unlike the job application dialog, the address
                // format is not validated before the request.
                for (EditText e : new EditText[]{emailForm}) {

                    if (TextUtils.isEmpty(e.getText().toString())) {

                        switch (e.getId()) {
                            case R.id.emailForm:
                                e.setError("Please enter your email password");
                                isValid = false;
                                break;
                        }

                    }
                }

                if (isValid) {
                    // The email is sent under the key "username", and tenantId is the constant
                    // string "2" on every request.
                    Map<String, String> map = new HashMap<>();
                    map.put("username", emailForm.getText().toString());
                    map.put("tenantId", "2");
                    ApiCall.getResetPasswordAPI(getActivity(), this, map);
                }

                break;

            // Cancel is the only close path in this class, since setCancelable(false) blocks back
            // press and outside touches.
            case R.id.cancelBtn:
                this.dismiss();
                break;
        }
    }
}
