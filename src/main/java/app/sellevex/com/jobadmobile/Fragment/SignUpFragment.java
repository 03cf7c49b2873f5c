/*
 * Shows a full-page sign-up form that sends the same request map as the register dialog through
 * ApiCall.getRegisterAPI. onViewCreated hides the back button, looks up the fields, masks both
 * password fields and wires the sign-up button. Here the email is only checked for being
 * non-empty, with no format check, and the date of birth is not sent. clearForm empties the text
 * fields afterwards and needs onViewCreated to have assigned them first.
 */
package app.sellevex.com.jobadmobile.Fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.R;

import java.util.HashMap;
import java.util.Map;

public class SignUpFragment extends Fragment {
    private ImageButton backBtn;
    private EditText
            firstNameForm,
            lastNameForm,
            emailForm,
            phoneForm,
            passwordForm,
            confPasswordForm,
            dateofBirthForm;
    private Button signUpBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backBtn = (ImageButton) view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
        backBtn.setVisibility(View.INVISIBLE);
        /*initialize controls*/
        firstNameForm = (EditText) view.findViewById(R.id.firstNameForm);
        lastNameForm = (EditText) view.findViewById(R.id.lastNameForm);
        phoneForm = (EditText) view.findViewById(R.id.phoneForm);
        emailForm = (EditText) view.findViewById(R.id.emailForm);
        passwordForm = (EditText) view.findViewById(R.id.passwordForm);
        confPasswordForm = (EditText) view.findViewById(R.id.confPasswordForm);
        // This field is looked up with the id dateofbirthForm, but its text is never put into the
        // request map.
        dateofBirthForm = (EditText) view.findViewById(R.id.dateofbirthForm);
        passwordForm.setTypeface(Typeface.DEFAULT);
        passwordForm.setTransformationMethod(new PasswordTransformationMethod());
        confPasswordForm.setTypeface(Typeface.DEFAULT);
        confPasswordForm.setTransformationMethod(new PasswordTransformationMethod());
        signUpBtn = (Button) view.findViewById(R.id.signUpBtn);
        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One flag per check, all evaluated on each tap, so every failing field shows its
                // error at once.
                boolean flag[] = {false, false, false};
                if (emailForm.getText().toString().length() > 0) {
                    // Any non-empty text passes here, so "abc" is accepted as an email.
                    flag[0] = true;
                } else {
                    emailForm.setError("Please enter your email!");
                }

                if (passwordForm.getText().toString().length() > 0) {
                    flag[1] = true;
                } else {
                    passwordForm.setError("Please enter your password");
                }

                if (confPasswordForm.getText().toString().length() > 0) {
                    // Exact string comparison, so trailing spaces or different case count as a
                    // mismatch.
                    if (passwordForm.getText().toString().equals(confPasswordForm.getText().toString())) {
                        flag[2] = true;
                    } else {
                        confPasswordForm.setError("Your confirm password is mismatch");
                    }
                } else {
                    confPasswordForm.setError("Please enter your confirm password");
                }
                // Only email, password and confirmation gate the request, and names and phone may
                // be sent empty.
                if (flag[0] && flag[1] && flag[2]) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Email", emailForm.getText().toString());
                    map.put("Password", passwordForm.getText().toString());
                    map.put("ConfirmPassword", confPasswordForm.getText().toString());
                    // Same fixed tenantid value as in the register dialog.
                    map.put("tenantid", "2");
                    map.put("Firstname", firstNameForm.getText().toString());
                    map.put("Lastname", lastNameForm.getText().toString());
                    map.put("PhoneNo", phoneForm.getText().toString());
                    // The fragment is passed along with the map, and what happens with the result
                    // is decided inside ApiCall.getRegisterAPI.
                    ApiCall.getRegisterAPI(getActivity(), SignUpFragment.this, map);
                }

            }
        });
    }


    /**
     * Resets six text fields to empty strings and leaves the date of birth text unchanged. Calling
     * this before onViewCreated would hit null fields.
     */
    public void clearForm() {
        firstNameForm.setText("");
        lastNameForm.setText("");
        emailForm.setText("");
        phoneForm.setText("");
        passwordForm.setText("");
        confPasswordForm.setText("");
    }
}
