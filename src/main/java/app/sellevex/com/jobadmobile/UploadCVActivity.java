/*
 * Lets the user choose how to supply a CV for the job passed in the "job" extra. Uploading opens
 * CVListingActivity with the same job and closes this screen. Using the profile CV closes it with
 * RESULT_OK. The toolbar back button and the system back button both close it with
 * RESULT_CANCELED. As the ApplyJobDialogFragment listener, onApplyJob saves the entered phone on
 * the signed-in user. It then either sends the application through ApiCall or reopens the dialog
 * when the details are too short.
 */
package app.sellevex.com.jobadmobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.DialogFragment.ApplyJobDialogFragment;
import app.sellevex.com.jobadmobile.Model.Job;
import app.sellevex.com.jobadmobile.Model.User;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class UploadCVActivity extends AppCompatActivity implements View.OnClickListener, ApplyJobDialogFragment.OnApplyJobListener {

    /**
     * JOB names both the incoming and the forwarded extra; the other keys name the fields of the
     * application map sent in onApplyJob.
     */
    public static final String JOB = "job";
    public static final String JOBADID = "JobAdId";
    public static final String NAME = "name";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";
    public static final String USERID = "UserId";
    private Button uploadCvBtn;
    private Button profileCvBtn;
    private Job job;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_cv);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionToolbar(toolbar);
        // job is read only when extras are present; otherwise it stays null.
        if (getIntent().getExtras() != null) {
            job = getIntent().getParcelableExtra(JOB);
        }
        initView();
    }

    /**
     * Function to set the toolbar back button listener
     */
    private void setActionToolbar(Toolbar toolbar) {
        ImageView backBtn = (ImageView) toolbar.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller receives RESULT_CANCELED; the
                // empty intent carries no data.
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });
    }

    /**
     * Function to init the views
     */
    private void initView() {
        uploadCvBtn = (Button) findViewById(R.id.uploadCvBtn);
        profileCvBtn = (Button) findViewById(R.id.profileCvBtn);
        uploadCvBtn.setOnClickListener(this);
        profileCvBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.uploadCvBtn:
                intent = new Intent(this, CVListingActivity.class);
                intent.putExtra(JOB, job);
                startActivity(intent);
                // No result is set on this path, so the activity that started this screen receives
                // the default RESULT_CANCELED.
                finish();
                break;
            case R.id.profileCvBtn:
                Intent returnIntent = new Intent();
                // This is the only path that returns RESULT_OK, again with an empty intent.
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
        }
    }

    @Override
    public void onApplyJob(String name, String phoneNumber, String email) {
        // Without a signed-in user the call does nothing at all.
        if (MainApplication.getInstance().getSignedInUser() != null) {
            User user = MainApplication.getInstance().getSignedInUser();
            // The phone is stored and saved as JSON before the length check, so even a rejected
            // short number is persisted.
            user.setPhone(phoneNumber);
            Gson gson = new Gson();
            MainApplication.getInstance().saveUser(gson.toJson(user));
            // The entered name and phone must each be longer than 3 characters. Otherwise the apply
            // dialog is shown again with the stored values. The name sent comes from the parameter,
            // but the phone comes from the user.
            if (name != null && name.length() > 3 && user.getPhone() != null && user.getPhone().length() > 3) {

                Map<String, String> map = new HashMap<>();
                map.put(JOBADID, job.getJobAdId());
                map.put(NAME, name);
                map.put(PHONE, user.getPhone());
                map.put(EMAIL, email);
                map.put(USERID, user.getUserId());
                // The request carries the access token plus the five map entries keyed by the
                // constants above.
                ApiCall.getApplyJobAPI(this, MainApplication.getInstance().getAccessToken(), map);
            } else {

                // The reopened dialog is prefilled from the stored user, including the phone just
                // saved; commitAllowingStateLoss lets the add go ahead even after state has been
                // saved, at the cost of not restoring it later.
                DialogFragment newFragment = ApplyJobDialogFragment.newInstance(job.getJobAdId(), user.getUserName(), user.getName(), user.getPhone());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(newFragment, null);
                ft.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the toolbar back button, so both ways out report RESULT_CANCELED.
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }
}
