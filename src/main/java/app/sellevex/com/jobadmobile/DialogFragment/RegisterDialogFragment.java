/*
 * Shows a registration form as a dialog and turns a valid form into a request to
 * ApiCall.getRegisterAPI. onCreateDialog inflates the layout, assigns every widget field and wires
 * the listeners, so the other methods depend on it having run first. The email, password and
 * confirmation fields gate the request, while the remaining fields are sent as typed. The date of
 * birth is filled only through a date picker. The three job-type checkboxes write their state into
 * MainApplication, and tapping the job name opens a JobDialogFragment whose choice returns through
 * chosenJob.
 */
package app.sellevex.com.jobadmobile.DialogFragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;

import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.MainApplication;
import app.sellevex.com.jobadmobile.R;
import app.sellevex.com.jobadmobile.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One instance serves as the listener for the checkboxes, for the job name field's clicks, and for
 * the job chooser's callback.
 */
public class RegisterDialogFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, JobDialogFragment.OnListItemChosenListener {
    private View rootView;
    private ImageButton backBtn;
    /**
     * Created in onCreateDialog, before the date picker's callback can use it.
     */
    private SimpleDateFormat dateFormatter;

    private EditText
            firstNameForm,
            lastNameForm,
            phoneForm,
            emailForm,
            passwordForm,
            confPasswordForm,
            dateofBirthForm, jobName;
    /**
     * Each box's checked state is copied into MainApplication by onCheckedChanged.
     */
    private CheckBox checkBoxodd, checkBoxflexi, checkBoxFulltime;
    /**
     * Built once by setDateTimeField and shown again on every tap of the date field.
     */
    private DatePickerDialog datePickerDialog;
    private Button signUpBtn;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because the AlertDialog takes the view through setView.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.register_dialog_layout, null);
        backBtn = (ImageButton) rootView.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Locale.US keeps this exact pattern and Western digits whatever the device locale, so 5
        // March 1990 becomes "03/05/1990".
        dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        /**
         * initialize controls
         */
        firstNameForm = (EditText) rootView.findViewById(R.id.firstNameForm);
        lastNameForm = (EditText) rootView.findViewById(R.id.lastNameForm);
        phoneForm = (EditText) rootView.findViewById(R.id.phoneForm);
        emailForm = (EditText) rootView.findViewById(R.id.emailForm);
        passwordForm = (EditText) rootView.findViewById(R.id.passwordForm);
        confPasswordForm = (EditText) rootView.findViewById(R.id.confPasswordForm);
        dateofBirthForm = (EditText) rootView.findViewById(R.id.dateofBirthForm);
        checkBoxodd = (CheckBox) rootView.findViewById(R.id.checkboxodd);
        checkBoxflexi = (CheckBox) rootView.findViewById(R.id.checkboxflexi);
        checkBoxFulltime = (CheckBox) rootView.findViewById(R.id.checkboxfullTime);
        jobName = (EditText) rootView.findViewById(R.id.jobnameform);
        // These registrations send every toggle to onCheckedChanged, which tells the boxes apart
        // by view id.
        checkBoxodd.setOnCheckedChangeListener(this);
        checkBoxflexi.setOnCheckedChangeListener(this);
        checkBoxFulltime.setOnCheckedChangeListener(this);
        jobName.setOnClickListener(this);
        // Has to run before the date field's click listener can fire, because that listener shows
        // datePickerDialog.
        setDateTimeField();
        dateofBirthForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog.show();
            }
        });
        // Sets the default typeface on both password fields while the transformation masks their
        // characters.
        passwordForm.setTypeface(Typeface.DEFAULT);
        passwordForm.setTransformationMethod(new PasswordTransformationMethod());
        confPasswordForm.setTypeface(Typeface.DEFAULT);
        confPasswordForm.setTransformationMethod(new PasswordTransformationMethod());
        signUpBtn = (Button) rootView.findViewById(R.id.signUpBtn);
        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check runs on each tap and sets only its own flag, so all failing fields
                // show their errors at once instead of stopping at the first.
                boolean flag[] = {false, false, false};
                // An empty field and a malformed address get different errors, and only non-empty
                // text reaches Utils.validateEmail.
                if (emailForm.getText().toString().length() > 0) {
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
                    passwordForm.setError("Please enter your password");
                }

                if (confPasswordForm.getText().toString().length() > 0) {
                    // The strings must match exactly, so "abc" and "abc " count as a mismatch.
                    if (passwordForm.getText().toString().equals(confPasswordForm.getText().toString())) {
                        flag[2] = true;
                    } else {
                        confPasswordForm.setError("Your confirm password is mismatch");
                    }
                } else {
                    confPasswordForm.setError("Please enter your confirm password");
                }
                // Names, phone and date of birth are never checked and may be sent as empty
                // strings.
                if (flag[0] && flag[1] && flag[2]) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Email", emailForm.getText().toString());
                    map.put("Password", passwordForm.getText().toString());
                    map.put("ConfirmPassword", confPasswordForm.getText().toString());
                    // tenantid is sent as a fixed value, not taken from any field.
                    map.put("tenantid", "2");
                    map.put("Firstname", firstNameForm.getText().toString());
                    map.put("Lastname", lastNameForm.getText().toString());
                    map.put("PhoneNo", phoneForm.getText().toString());
                    map.put("DOB", dateofBirthForm.getText().toString());
                    // The fragment itself is passed along with the map, and any handling of the
                    // response happens inside ApiCall.getRegisterAPI.
                    ApiCall.getRegisterAPI(getActivity(), RegisterDialogFragment.this, map);
                }
            }
        });
        builder.setCancelable(false);
        builder.setView(rootView);
        return builder.create();
    }

    /**
     * The picker opens on today's date. Its 0-based month goes straight into Calendar.set, so
     * picking 1990, 2, 5 yields March 5 and the text "03/05/1990".
     */
    private void setDateTimeField() {
        Calendar newCalendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // The time of day stays at the current time, which has no effect because the
                // formatter prints only the date.
                newDate.set(year, monthOfYear, dayOfMonth);
                dateofBirthForm.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Each box maps to its own MainApplication setter. Checked stores "odd", "flexi" or
     * "fulltime", unchecked stores an empty string, and the three values change independently.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkboxodd:
               if (checkBoxodd.isChecked()) {
                    MainApplication.getInstance().setJobOddType("odd");
                } else {
                    MainApplication.getInstance().setJobOddType("");
                }
                break;
            case R.id.checkboxflexi:
                if (checkBoxflexi.isChecked()) {
                    MainApplication.getInstance().setJobFlexiType("flexi");
                } else {
                    MainApplication.getInstance().setJobFlexiType("");
                }
                break;
            case R.id.checkboxfullTime:
                if (checkBoxFulltime.isChecked()) {
                    MainApplication.getInstance().setJobFullTimeType("fulltime");
                } else {
                    MainApplication.getInstance().setJobFullTimeType("");
                }
                break;
        }
    }
    /**
     * jobName is the only view registered here, so only its id is matched.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jobnameform:
                // The chooser gets this fragment as its listener, so its selection comes back
                // through chosenJob.
                DialogFragment dialogFragment = JobDialogFragment.newInstance(this, false);
                dialogFragment.show(getChildFragmentManager(), "JobDialog");
                break;
        }
    }

    /**
     * Sets the job name field the same way chosenJob does, but it can be called from outside this
     * class.
     */
    public void setJobname(String jName){
        jobName.setText(jName);
    }
    /**
     * Only the job's name is shown, and the id argument is ignored.
     */
    @Override
    public void chosenJob(String jobname, int id) {
        jobName.setText(jobname);
    }
}
