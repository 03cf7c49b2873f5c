/*
 * Shows a sign-in screen that checks the email and password fields locally before handing them to
 * ApiCall.getLoginAPI. onViewCreated looks up the widgets and makes this fragment their click
 * listener, and onClick routes each tap by view id. The register button opens
 * RegisterDialogFragment as a child dialog.
 */
package app.sellevex.com.jobadmobile.Fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.DialogFragment.RegisterDialogFragment;
import app.sellevex.com.jobadmobile.R;
import app.sellevex.com.jobadmobile.Utils.Utils;

public class SignInFragment extends Fragment implements View.OnClickListener {
    private EditText emailForm, passwordForm;
    private Button signInBtn, forgotPassword, registerTxt;

    public SignInFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sign_in, container, false);
    }

    /**
     * The widget fields are assigned only here, so onClick relies on this having run after
     * inflation.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailForm = (EditText) view.findViewById(R.id.emailForm);
        passwordForm = (EditText) view.findViewById(R.id.passwordForm);
        signInBtn = (Button) view.findViewById(R.id.signInBtn);
        forgotPassword = (Button) view.findViewById(R.id.forgotPassword);
        registerTxt = (Button) view.findViewById(R.id.registerTxt);
        registerTxt.setOnClickListener(this);
        passwordForm.setTypeface(Typeface.DEFAULT);
        passwordForm.setTransformationMethod(new PasswordTransformationMethod());
        signInBtn.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signInBtn:
                // Both checks always run, so a bad email and an empty password show their errors
                // together.
                boolean flag[] = {false, false};
                if (emailForm.getText().toString().length() > 0) {
                    // Empty input gets its own message, and only non-empty text is checked by
                    // Utils.validateEmail.
                    if (Utils.validateEmail(emailForm.getText().toString())) {
                        flag[0] = true;
                    } else {
                        emailForm.setError("Invalid email address");
                    }
                } else {
                    emailForm.setError("Please enter your email!");
                }

                if (passwordForm.getText().toString().length() > 0) {
                    flag[1] = true;
                } else {
                    passwordForm.setError("Please enter your password!");
                }

                if (flag[0] && flag[1]) {
                    // The EditText widgets themselves are passed, not their strings, so
                    // getLoginAPI reads the values on its own.
                    ApiCall.getLoginAPI(getActivity(), emailForm, passwordForm);
                }
                break;
            // The child fragment manager ties the register dialog to this fragment's lifecycle,
            // under the tag "Register".
            case R.id.registerTxt: {
                DialogFragment newFragment = new RegisterDialogFragment();
                newFragment.show(getChildFragmentManager(), "Register");
            }
            break;
        }
    }
}
