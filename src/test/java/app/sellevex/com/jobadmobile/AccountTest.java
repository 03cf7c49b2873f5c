/*
 * Drives the account screens under Robolectric against the backend started in setUp, and checks
 * each flow through the views and through direct HTTP calls to the same server. Most tests
 * register a fresh e-mail made by unique, act on SignInActivity, LandingActivity or
 * ProfileActivity, then settle so background requests and their dialogs can finish before
 * asserting. Results are read back from the latest dialog's text, from MainApplication's stored
 * user and token, from the SignalR hub state, and from the /token endpoint, which shows whether a
 * password still works. The private helpers at the end keep no state between calls.
 */
package app.sellevex.com.jobadmobile;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.Communication.SignalRHubConnection;
import app.sellevex.com.jobadmobile.Model.User;
import microsoft.aspnet.signalr.client.ConnectionState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in (e-mail, Facebook), register, forgot and change password, sign out, version check, stored session. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.setDeviceLocation(3.1390, 101.6869);
    }

    @Test
    public void signInFromTheDrawerSwitchesLandingToTheSignedInMenu() {
        String email = unique("signin");
        TestSupport.register(email, "secret123", "Sina");
        ActivityController<LandingActivity> controller = Robolectric.buildActivity(LandingActivity.class).setup();
        LandingActivity landing = controller.get();
        NavigationView nav = (NavigationView) landing.findViewById(R.id.nav_view);
        // Fires the drawer's sign-in item as a tap would; landing is expected to start
        // SignInActivity for a result.
        nav.getMenu().performIdentifierAction(R.id.login, 0);
        TestSupport.settle(500);
        // This intent is reused twice: to build SignInActivity with whatever extras landing put in
        // it, and to match the result delivered back.
        ShadowActivity.IntentForResult request = shadowOf(landing).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), request.intent.getComponent().getClassName());
        // Landing stays paused while sign-in is in front and resumes only after receiveResult, the
        // order Android uses when a started activity returns.
        controller.pause();

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();
        EditText emailForm = (EditText) signIn.findViewById(R.id.emailForm);
        EditText passwordForm = (EditText) signIn.findViewById(R.id.passwordForm);
        // If a validation failure sends no request, no progress or alert dialog appears, so this
        // stays the latest dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        // With both fields empty, one click flags both, so the second check runs even though the
        // first fails.
        signIn.findViewById(R.id.signInBtn).performClick();
        assertEquals("Please enter your email!", emailForm.getError().toString());
        assertEquals("Please enter your password!", passwordForm.getError().toString());
        emailForm.setText("not-an-email");
        passwordForm.setText("secret123");
        signIn.findViewById(R.id.signInBtn).performClick();
        assertEquals("Invalid email address", emailForm.getError().toString());
        assertSame(before, ShadowDialog.getLatestDialog());   // nothing sent

        // Right e-mail, wrong password: the server refuses, an alert says so, and the screen stays
        // open for another try.
        emailForm.setText(email);
        passwordForm.setText("wrong-password");
        signIn.findViewById(R.id.signInBtn).performClick();
        TestSupport.settle(2500);
        assertTrue(dialogText().contains("Incorrect email or password"));
        assertFalse(signIn.isFinishing());
        // Dismissed so the next dialogText reads the next attempt's dialog rather than this one.
        ShadowDialog.getLatestDialog().dismiss();

        passwordForm.setText("secret123");
        signIn.findViewById(R.id.signInBtn).performClick();
        // Success shows only as the activity finishing, so this polls instead of waiting for a
        // fixed time.
        awaitFinishing(signIn);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals(email, MainApplication.getInstance().getSignedInUser().getUserName());
        assertNotNull(MainApplication.getInstance().getAccessToken());
        // A real sign-in also connects the chat hub, which TestSupport.signedIn does not do.
        assertEquals(ConnectionState.Connected, SignalRHubConnection.mHubConnection.getState());

        // Hands SignInActivity's result intent to landing as the framework would, so landing can
        // rebuild its drawer for a signed-in user on resume.
        shadowOf(landing).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(signIn).getResultIntent());
        controller.resume();
        TestSupport.settle(2500);
        assertNotNull(nav.getMenu().findItem(R.id.signOut));
        assertNull(nav.getMenu().findItem(R.id.login));
        // The expected name is the first name given to register followed by Tester, which is how
        // the assertions in these tests expect register to set it.
        assertEquals("Sina Tester", ((TextView) nav.getHeaderView(0).findViewById(R.id.profileName)).getText().toString());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.messageBtn).getVisibility());
    }

    @Test
    public void facebookSignInUsesTheLinkedAccountAndCancelIsTold() throws Exception {
        String email = unique("fb");
        TestSupport.register(email, "secret123", "Faye");
        // The user id from a password sign-in is kept so the Facebook sign-in below can be shown
        // to reach the same account.
        String userId = new JSONObject(token(email, "secret123")).getString("userId");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();

        signIn.findViewById(R.id.fbLogin).performClick();   // no Facebook account set: the person backed out
        TestSupport.settle(300);
        assertEquals("Login is cancelled", ShadowToast.getTextOfLatestToast());

        // With the property set to the registered e-mail, the Facebook flow resolves to that
        // account; clearing it in finally keeps later tests without one.
        System.setProperty("facebook.token", email);
        try {
            signIn.findViewById(R.id.fbLogin).performClick();
            awaitFinishing(signIn);
        } finally {
            System.clearProperty("facebook.token");
        }
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals(userId, MainApplication.getInstance().getSignedInUser().getUserId());
        assertTrue(shadowOf(signIn).getResultIntent().getStringExtra("result").contains(userId));
    }

    @Test
    public void registerCreatesAnAccountThatSignsInAndTellsATakenEmail() {
        String email = unique("reg");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        Dialog form = openDialog(signIn, R.id.registerTxt, "Register");
        // The confirmation differs by one character, so the form must reject it locally before any
        // request.
        fill(form, R.id.firstNameForm, "Reggie", R.id.lastNameForm, "Stone", R.id.emailForm, email,
                R.id.passwordForm, "secret123", R.id.confPasswordForm, "secret124");
        form.findViewById(R.id.signUpBtn).performClick();
        assertEquals("Your confirm password is mismatch",
                ((EditText) form.findViewById(R.id.confPasswordForm)).getError().toString());
        assertSame(form, ShadowDialog.getLatestDialog());   // nothing sent

        fill(form, R.id.confPasswordForm, "secret123");
        form.findViewById(R.id.signUpBtn).performClick();
        TestSupport.settle(1500);
        assertTrue(dialogText().contains("Success!"));
        // Tapping the success alert's confirm button is what closes the register form, as the next
        // assertion shows.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        TestSupport.settle(1000);
        assertFalse(form.isShowing());
        // A direct /token request proves the account exists, independent of the app's own sign-in.
        assertTrue(token(email, "secret123").contains("access_token"));

        // A second form reuses the same e-mail; only the e-mail and passwords are filled, because
        // only the taken-email answer is checked.
        form = openDialog(signIn, R.id.registerTxt, "Register");
        fill(form, R.id.emailForm, email, R.id.passwordForm, "other1234", R.id.confPasswordForm, "other1234");
        form.findViewById(R.id.signUpBtn).performClick();
        TestSupport.settle(1500);
        // The dialog text doubles as the failure message, so a failed run shows what the server
        // said.
        assertTrue(dialogText(), dialogText().contains("Email '" + email + "' is already taken."));
    }

    @Test
    public void forgotPasswordResetsAKnownEmailAndTellsAnUnknownOne() {
        String email = unique("forgot");
        TestSupport.register(email, "secret123", "Fern");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        Dialog form = openDialog(signIn, R.id.forgotPasswordTxt, "Reset Password");

        // An address that was never registered, since unique makes a new one on each call.
        fill(form, R.id.emailForm, unique("nobody"));
        form.findViewById(R.id.resetBtn).performClick();
        TestSupport.settle(2000);
        assertTrue(dialogText().contains("Invalid Email Address."));
        ShadowDialog.getLatestDialog().dismiss();

        fill(form, R.id.emailForm, email);
        form.findViewById(R.id.resetBtn).performClick();
        TestSupport.settle(2000);
        assertTrue(dialogText().contains("Successfully Reset password"));
        // The debug outbox lists mail the backend sent; one must be addressed to this e-mail.
        assertTrue(TestSupport.http(ApiCall.BASE_URL + "debug/outbox", null, null).contains("\"To\":\"" + email + "\""));
        // After the reset, the old password no longer yields a token.
        assertFalse(token(email, "secret123").contains("access_token"));
    }

    @Test
    public void changePasswordFromProfileReplacesTheOldPassword() {
        String email = unique("change");
        // The last step below uses secret123 as the old password, so the account signedIn creates
        // must have that password.
        TestSupport.signedIn(email);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestSupport.settle(1500);
        Dialog form = openDialog(profile, R.id.changePasswordBtn, "ChangePassword");

        // Every value is under 6 characters, so all three fields are flagged at once and nothing
        // is sent.
        fill(form, R.id.oldPasswordForm, "abc", R.id.newPasswordForm, "abc12", R.id.confirmPasswordForm, "abc12");
        form.findViewById(R.id.okBtn).performClick();
        for (int id : new int[]{R.id.oldPasswordForm, R.id.newPasswordForm, R.id.confirmPasswordForm}) {
            assertEquals("Password must be at least 6 characters", ((EditText) form.findViewById(id)).getError().toString());
        }
        assertSame(form, ShadowDialog.getLatestDialog());   // nothing sent

        // The lengths are valid but the old password is wrong, so the server refuses and the app
        // shows a generic error.
        fill(form, R.id.oldPasswordForm, "wrong-old", R.id.newPasswordForm, "newpass123", R.id.confirmPasswordForm, "newpass123");
        form.findViewById(R.id.okBtn).performClick();
        TestSupport.settle(2000);
        assertTrue(dialogText().contains("Something went wrong."));
        ShadowDialog.getLatestDialog().dismiss();

        // Only the old password is corrected; the new and confirm fields keep newpass123 from the
        // previous fill.
        fill(form, R.id.oldPasswordForm, "secret123");
        form.findViewById(R.id.okBtn).performClick();
        TestSupport.settle(2000);
        assertTrue(dialogText().contains("Successfully Change password"));
        // Both directions are checked: the new password yields a token and the old one no longer
        // does.
        assertTrue(token(email, "newpass123").contains("access_token"));
        assertFalse(token(email, "secret123").contains("access_token"));
    }

    @Test
    public void signOutFromTheDrawerDisconnectsAndClearsTheSession() {
        TestSupport.signedIn(unique("signout"));
        // signedIn only stores the session, so the hub is started here to give sign-out a live
        // connection to close.
        SignalRHubConnection.startSignalR();
        assertEquals(ConnectionState.Connected, SignalRHubConnection.mHubConnection.getState());
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        TestSupport.settle(1500);
        NavigationView nav = (NavigationView) landing.findViewById(R.id.nav_view);
        // The message button shows only for a signed-in user; after sign-out it must be INVISIBLE,
        // not GONE.
        assertEquals(View.VISIBLE, landing.findViewById(R.id.messageBtn).getVisibility());

        nav.getMenu().performIdentifierAction(R.id.signOut, 0);
        TestSupport.settle(2500);
        assertEquals(ConnectionState.Disconnected, SignalRHubConnection.mHubConnection.getState());
        assertNull(MainApplication.getInstance().getSignedInUser());
        assertNull(MainApplication.getInstance().getAccessToken());
        assertNotNull(nav.getMenu().findItem(R.id.login));
        assertNull(nav.getMenu().findItem(R.id.signOut));
        assertEquals(View.INVISIBLE, landing.findViewById(R.id.messageBtn).getVisibility());
    }

    @Test
    public void aNewerServerVersionShowsTheUpdateDialogOnSignInAndLanding() {
        try {
            Robolectric.buildActivity(SignInActivity.class).setup();
            Robolectric.buildActivity(LandingActivity.class).setup();
            TestSupport.settle(3000);
            // At the server's default version, neither screen shows an update dialog.
            assertEquals(0, updateDialogs());

            // The debug endpoint sets the version the server reports; the finally block resets it
            // with an empty form so other tests see the default.
            TestSupport.http(ApiCall.BASE_URL + "debug/version", TestSupport.form("android_version", "1.0.17"), null);
            SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
            TestSupport.settle(2000);
            // Sign-in shows one update dialog and also displays the server version in its
            // apiversion field.
            assertEquals(1, updateDialogs());
            assertEquals("1.0.17", ((TextView) signIn.findViewById(R.id.apiversion)).getText().toString());
            Robolectric.buildActivity(LandingActivity.class).setup();
            TestSupport.settle(3000);
            // Landing adds a second dialog, since updateDialogs counts every dialog still showing.
            assertEquals(2, updateDialogs());

            // A minor bump (fewer digits once the dots are gone) is newer as well.
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                shown.dismiss();
            }
            TestSupport.http(ApiCall.BASE_URL + "debug/version", TestSupport.form("android_version", "1.1.0"), null);
            Robolectric.buildActivity(SignInActivity.class).setup();
            Robolectric.buildActivity(LandingActivity.class).setup();
            TestSupport.settle(3000);
            assertEquals(2, updateDialogs());
        } finally {
            TestSupport.http(ApiCall.BASE_URL + "debug/version", TestSupport.form(), null);
        }
    }

    @Test
    public void storedUserAndTokenFollowSignInAndSignOut() throws Exception {
        MainApplication app = MainApplication.getInstance();
        assertNull(app.getSignedInUser());
        assertNull(app.getAccessToken());

        String email = unique("store");
        JSONObject session = TestSupport.signedIn(email);   // saves the /token body and access_token as a sign-in does
        User user = app.getSignedInUser();
        assertEquals(session.getString("userId"), user.getUserId());
        assertEquals(email, user.getUserName());
        // The stored token already carries the Bearer prefix, so it is passed to TestSupport.http
        // unchanged.
        assertEquals("Bearer " + session.getString("access_token"), app.getAccessToken());
        assertTrue(TestSupport.http(ApiCall.BASE_URL + "api/user/GetUserProfileWithCV", TestSupport.form(),
                app.getAccessToken()).contains("\"error\":0"));

        user.setPhone("0177777777");   // written back as gson.toJson(user), as the profile and apply screens do
        // The Gson round trip keeps the user id and reads back the new phone, so saveUser replaces
        // the stored user.
        app.saveUser(new Gson().toJson(user));
        assertEquals(session.getString("userId"), app.getSignedInUser().getUserId());
        assertEquals("0177777777", app.getSignedInUser().getPhone());

        app.clearUser();
        assertNull(app.getSignedInUser());
        assertNull(app.getAccessToken());
    }

    private static String unique(String name) {
        // nanoTime makes each address new on every call, so registering never hits the
        // already-taken e-mail error.
        return name + System.nanoTime() + "@example.com";
    }

    /** The /token answer for an e-mail and password, as the sign-in screen asks for it. */
    private static String token(String email, String password) {
        // The answer contains access_token only when the e-mail and password are accepted, which
        // the tests use as a password check.
        return TestSupport.http(ApiCall.BASE_URL + "token", TestSupport.form("grant_type", "password", "logontype", "1",
                "tenantid", "2", "username", email, "password", password), null);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog has been shown, so the contains checks fail
        // instead of throwing.
        return dialog == null ? "" : TestSupport.screenText(dialog.getWindow().getDecorView());
    }

    private static int updateDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog counts only if it is still showing and its text mentions Update Available;
            // dismissed dialogs are skipped.
            if (dialog.isShowing() && TestSupport.screenText(dialog.getWindow().getDecorView()).contains("Update Available")) {
                count++;
            }
        }
        return count;
    }

    private static void awaitFinishing(Activity activity) {
        // Polls in steps of 500 up to 8000, which is at most 16 settle calls, and stops early once
        // the activity is finishing; a timeout does not fail here, the caller's assertions do.
        for (int waited = 0; waited < 8000 && !activity.isFinishing(); waited += 500) {
            TestSupport.settle(500);
        }
    }

    /** Clicks the view that opens a dialog fragment and answers the fragment's dialog. */
    private static Dialog openDialog(FragmentActivity activity, int opener, String tag) {
        // The fragment is looked up by the tag its screen used, such as Register or
        // ChangePassword; a wrong tag gives null and a NullPointerException on getDialog.
        activity.findViewById(opener).performClick();
        TestSupport.settle(300);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void fill(Dialog dialog, Object... idsAndTexts) {
        // Arguments come in id-and-text pairs and i steps 0, 2, 4, so fill(d, A, "x", B, "y") sets
        // A to x and B to y; an odd count reads past the end of the array.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }
}
