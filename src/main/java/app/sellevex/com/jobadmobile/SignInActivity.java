/*
 * Runs the sign-in screen, which offers email and password login, Facebook login, a
 * forgot-password dialog and a register dialog. onCreate registers this activity as the Facebook
 * callback. onActivityResult forwards results to the callback manager, which leads to onSuccess,
 * onCancel or onError; onSuccess sends the access token on through ApiCall. After creation,
 * onPostCreate loads the background and requests the server version. Versioning shows that version
 * and offers a Play Store update when it is newer than the built-in one. chosenJob passes a job
 * picked in JobDialogFragment on to any open register dialog.
 */
package app.sellevex.com.jobadmobile;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.DialogFragment.ForgotPasswordDialogFragment;
import app.sellevex.com.jobadmobile.DialogFragment.JobDialogFragment;
import app.sellevex.com.jobadmobile.DialogFragment.RegisterDialogFragment;
import app.sellevex.com.jobadmobile.Model.Version;
import app.sellevex.com.jobadmobile.Utils.Utils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.List;

/**
 * This is Sign In Login menu for entering the system through register or login
 */
public class SignInActivity extends AppCompatActivity implements View.OnClickListener, JobDialogFragment.OnListItemChosenListener, FacebookCallback<LoginResult> {
    public static final String SIGN_IN_RESULT_EXTRA = "result";
    private CallbackManager callbackManager;
    private ImageView mainBg;
    private EditText emailForm;
    private EditText passwordForm;
    private Button signInBtn;
    private TextView Apiversion;
    private TextView Appversion;
    private ImageButton FbBtn;
    private TextView forgotPasswordTxt;
    private TextView registerTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar colour can only be set from Lollipop (API 21) on, and setStatusBarColor takes
        // effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);

        }
        // The callback manager must exist before any Facebook login starts; registering ties the
        // login result to this activity's onSuccess, onCancel and onError.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, this);
        setContentView(R.layout.activity_sign_in);
        initView();
    }

    /**
     * Function to initialize view elements
     */
    private void initView() {
        mainBg = (ImageView) findViewById(R.id.mainBg);
        emailForm = (EditText) findViewById(R.id.emailForm);
        passwordForm = (EditText) findViewById(R.id.passwordForm);
        signInBtn = (Button) findViewById(R.id.signInBtn);
        Apiversion = (TextView) findViewById(R.id.apiversion);
        Appversion = (TextView) findViewById(R.id.appversion);
        FbBtn = (ImageButton) findViewById(R.id.fbLogin);
        // This literal matches the appVersion string compared in Versioning, so a new release
        // means changing both.
        Appversion.setText("v1.0.16");

        forgotPasswordTxt = (TextView) findViewById(R.id.forgotPasswordTxt);
        forgotPasswordTxt.setOnClickListener(this);
        registerTxt = (TextView) findViewById(R.id.registerTxt);
        registerTxt.setOnClickListener(this);

        // The default typeface gives the password field the normal font, and the transformation
        // method masks the typed characters.
        passwordForm.setTypeface(Typeface.DEFAULT);
        passwordForm.setTransformationMethod(new PasswordTransformationMethod());
        signInBtn.setOnClickListener(this);
        FbBtn.setOnClickListener(this);
    }

    public void Versioning(Version version) {

        if (version != null) {
            // The server's version text is shown whether or not an update is offered.
            Apiversion.setText(version.getAndroidVersion());
            String appVersion = "1.0.16";
            String appVersionFromAPI = version.getAndroidVersion();
            Log.i("Version", appVersion + "," + appVersionFromAPI);
            // The versions are compared part by part as numbers: "1.0.17" and "1.1.0" are both
            // newer than "1.0.16", which shows the dialog. Any character other than digits and
            // dots makes parseInt throw.
            if (Utils.compareVersions(appVersion, appVersionFromAPI) < 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Update Available");
                // Not cancelable, so back presses and outside taps leave it open; only the Update
                // button closes it.
                builder.setCancelable(false);
                builder.setMessage("Latest version is available at Play Store.");
                builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The market scheme opens this package's Play Store page; when no app can
                        // handle it, the exception is only logged and nothing opens.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(myAppLinkToMarket);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.signin_bg, mainBg);
        // Runs each time the activity is created, including recreation, so the version check
        // repeats each time.
        ApiCall.getAPIversionLanding(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signInBtn:
                // flag[0] marks a valid email and flag[1] a non-empty password. Both checks always
                // run, so both fields can show errors at once; e.g. an empty email with password
                // "abc" shows only the email error and sends no login.
                boolean[] flag = {false, false};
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
                    passwordForm.setError("Please enter your password!");
                }

                if (flag[0] && flag[1]) { // go for login here
                    // The EditText views themselves are handed over, not their text.
                    ApiCall.getLoginAPI(this, emailForm, passwordForm);
                }
                break;
            case R.id.forgotPasswordTxt:
                DialogFragment newResetFragment = new ForgotPasswordDialogFragment();
                newResetFragment.show(getSupportFragmentManager(), "Reset Password");
                break;
            case R.id.fbLogin:
                // The login result comes back through onActivityResult and the callback manager,
                // not from this call.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                break;
            case R.id.registerTxt:

                DialogFragment newFragment = new RegisterDialogFragment();
                newFragment.show(getSupportFragmentManager(), "Register");

                break;
        }
    }

    @Override
    public void chosenJob(String jobname, int id) {
        // The name is stored app-wide and pushed to each RegisterDialogFragment currently held by
        // the fragment manager; the null check covers a manager with no fragment list.
        MainApplication.getInstance().setJobName(jobname);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof RegisterDialogFragment) {
                    ((RegisterDialogFragment) fragment).setJobname(jobname);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK gets its login result only through this forwarding; without it none of
        // the three callbacks would run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // Only the access token string goes to the server login call.
        ApiCall.getFbLoginAPI(this, loginResult.getAccessToken().getToken());
    }

    @Override
    public void onCancel() {
        Toast.makeText(this, "Login is cancelled", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(FacebookException e) {
        Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }
}
