/*
 * Robolectric tests that drive the job detail screen and the screens it leads to against the
 * backend that `TestSupport` starts. Each test builds an activity, clicks its views, and takes the
 * intent that the shadow records. It then builds the next activity from that intent by hand, so
 * the whole flow runs screen by screen. Asynchronous work is awaited with `settle`/`settleUntil`
 * before anything is checked. Results are checked both on screen (text, dialogs, toasts) and on
 * the server through direct HTTP calls for apply history, CV files and reports. The private
 * helpers at the end open a job by id, wait for SweetAlert dialogs, lay out lists so rows exist,
 * and fake a swipe.
 */
package app.sellevex.com.jobadmobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.Model.Job;
import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job detail, apply (with and without a CV), CV list, report, share and deep link. */
@RunWith(RobolectricTestRunner.class)
public class JobDetailActivityTest {

    /**
     * Runs before every test, so each one starts with the backend up and the same fixed device
     * location.
     */
    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.setDeviceLocation(3.1390, 101.6869);
    }

    @Test
    public void detailFromListRowAndByIdOpensImageAndLocation() throws Exception {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        RecyclerView list = (RecyclerView) landing.findViewById(R.id.jobList);
        // The list loads asynchronously; waiting for at least one adapter item keeps position 0
        // valid below.
        TestSupport.settleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Robolectric does not lay views out by itself, and without a measured, laid-out list
        // `findViewHolderForAdapterPosition` finds no bound holder.
        layOut(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemPlaceholder).performClick();
        // The shadow only records the intent; the detail activity is built from it on the next
        // lines.
        Intent rowIntent = shadowOf(landing).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), rowIntent.getComponent().getClassName());
        Job rowJob = rowIntent.getParcelableExtra("job");
        // The row passes the whole `Job` parcelable under "job", so the detail screen can be
        // checked against that object's own name and location.
        String row = TestSupport.screenText(Robolectric.buildActivity(JobDetailActivity.class, rowIntent).setup().get());
        assertTrue(row, row.contains(rowJob.getName()) && row.contains(rowJob.getLocationName()));

        JobDetailActivity detail = detailById("100004");
        String text = TestSupport.screenText(detail);
        // The expiry text is computed from today's date by `expiry`, so this expectation does not
        // go stale as time passes.
        for (String shown : new String[]{"Lembah Retail Mid Valley", "Retail assistant", "RM 2200.0", "Retail", expiry("2027-02-28"),
                "Full-time retail assistant", "SPM, 1 year retail experience", "Mid Valley City, 59200"}) {
            assertTrue(shown + " in\n" + text, text.contains(shown));
        }

        detail.findViewById(R.id.jobImage).performClick();
        Intent zoomIntent = shadowOf(detail).getNextStartedActivity();
        // The detail screen hands the zoom screen only the image URL, under the "job_image" extra.
        assertEquals("https://api.listings.example:6162/images/job-100004.png", zoomIntent.getStringExtra("job_image"));
        ZoomableImageViewActivity zoom = Robolectric.buildActivity(ZoomableImageViewActivity.class, zoomIntent).setup().get();
        // The image is fetched asynchronously, so the test waits until the `ImageView` holds a
        // drawable.
        TestSupport.settleUntil(() -> ((ImageView) zoom.findViewById(R.id.zoomImage)).getDrawable() != null);
        assertNotNull(((ImageView) zoom.findViewById(R.id.zoomImage)).getDrawable());

        detail.findViewById(R.id.mapIcon).performClick();
        LocationDetailActivity location = Robolectric.buildActivity(LocationDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // Gives the map fragment time to become ready before its map is requested.
        TestSupport.settle(300);
        // A one-element array lets the anonymous callback hand the map out. Reading it right after
        // `getMapAsync` relies on the callback having already run.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) location.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        List<Marker> markers = map[0].getMarkers();
        // The location screen puts exactly one marker, at the job's coordinates, compared within
        // 1e-6 degrees.
        assertEquals(1, markers.size());
        assertEquals(3.1178, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(101.6776, markers.get(0).getPosition().longitude, 1e-6);
        String where = TestSupport.screenText(location);
        assertTrue(where, where.contains("Lembah Retail Mid Valley") && where.contains("Mid Valley City, 59200"));
    }

    @Test
    public void applySignsInFirstThenAppliesAndTheDialogChecksItsFields() throws Exception {
        // `nanoTime` makes the address unique, so registering does not clash with accounts left on
        // the backend by earlier runs.
        String email = "apply" + System.nanoTime() + "@example.com";
        TestSupport.register(email, "secret123", "Test");
        JobDetailActivity detail = detailById("100001");

        // Nobody is signed in yet, so apply starts `SignInActivity` for a result instead of
        // showing the apply dialog.
        detail.findViewById(R.id.applyJob).performClick();
        TestSupport.settle(500);
        ShadowActivity.IntentForResult signInIntent = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), signInIntent.intent.getComponent().getClassName());
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, signInIntent.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.emailForm)).setText(email);
        ((EditText) signIn.findViewById(R.id.passwordForm)).setText("secret123");
        signIn.findViewById(R.id.signInBtn).performClick();
        TestSupport.settleUntil(signIn::isFinishing);
        assertTrue(signIn.isFinishing());
        // Passing the sign-in result back to the detail screen is what makes it go on and apply.
        // The server history then holds exactly one application.
        shadowOf(detail).receiveResult(signInIntent.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        TestSupport.settleUntil(() -> sweetShows("Job applied!"));
        assertEquals("Job applied!", latestSweet().getTitleText());
        assertEquals(1, history(email).length());

        // Signed in now: the apply dialog asks for the details first.
        AlertDialog dialog = applyDialog(detail);
        EditText name = (EditText) dialog.findViewById(R.id.nameForm);
        EditText mail = (EditText) dialog.findViewById(R.id.emailForm);
        assertEquals(email, mail.getText().toString());
        // An empty name and a malformed address must both be rejected field by field.
        name.setText("");
        mail.setText("not-an-address");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle(500);
        assertEquals("Please enter your full name.", String.valueOf(name.getError()));
        assertEquals("Invalid email address", String.valueOf(mail.getError()));
        // The apply dialog is still the latest dialog, so no result dialog appeared and no request
        // went out.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);   // nothing was sent

        // A fresh dialog comes prefilled with valid values. Confirming it reaches the server,
        // which refuses a second application, so the history stays at one.
        applyDialog(detail).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settleUntil(() -> sweetShows("You have already applied for this job."));
        assertEquals("You have already applied for this job.", latestSweet().getContentText());
        assertEquals(1, history(email).length());
    }

    @Test
    public void applyWithCvListsUploadsOpensDeletesAndAppliesWithTheChosenFile() throws Exception {
        String email = "cv" + System.nanoTime() + "@example.com";
        TestSupport.signedIn(email);
        JobDetailActivity detail = detailById("100004");
        // For this job, confirming the apply dialog starts `UploadCVActivity` for a result rather
        // than applying straight away.
        applyDialog(detail).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle(300);
        ShadowActivity.IntentForResult upload = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(UploadCVActivity.class.getName(), upload.intent.getComponent().getClassName());
        UploadCVActivity uploadCv = Robolectric.buildActivity(UploadCVActivity.class, upload.intent).setup().get();
        uploadCv.findViewById(R.id.uploadCvBtn).performClick();
        CVListingActivity cvList = Robolectric.buildActivity(CVListingActivity.class,
                shadowOf(uploadCv).getNextStartedActivity()).setup().get();
        RecyclerView rows = (RecyclerView) cvList.findViewById(R.id.cvList);
        TestSupport.settleUntil(() -> rows.getAdapter() != null);
        // With no files the empty text is visible, and applying is stopped with a toast.
        assertEquals(View.VISIBLE, cvList.findViewById(R.id.emptyText).getVisibility());
        cvList.findViewById(R.id.applyJobBtn).performClick();
        assertEquals("Please upload your CV first.", ShadowToast.getTextOfLatestToast());

        int count = 0;
        // Each pass clicks upload, answers the recorded `GET_CONTENT` picker with a small file
        // starting with a PDF header, and waits until the list grows by one.
        for (String file : new String[]{"first.pdf", "second.pdf", "third.pdf"}) {
            cvList.findViewById(R.id.uploadCvBtn).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(cvList).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            File pdf = new File(cvList.getCacheDir(), "picked-" + file);
            try (FileOutputStream out = new FileOutputStream(pdf)) {
                out.write(("%PDF-1.4 " + file).getBytes("UTF-8"));
            }
            shadowOf(cvList).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
            // `count` changes every pass, so its current value is copied into a final local that
            // the lambda can capture.
            final int uploaded = ++count;
            TestSupport.settleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == uploaded);
        }
        layOut(rows);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, cvList.findViewById(R.id.emptyText).getVisibility());
        // The rows and the server list are compared by index from here on, so the list is expected
        // in upload order.
        JSONArray files = cvFiles();
        assertEquals(3, files.length());

        // Tapping row 1 opens the stored file URL. Fetching that URL returns the exact bytes
        // written for "second.pdf", which proves the upload went through end to end.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(cvList).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(files.getJSONObject(1).getString("FileUrl"), open.getDataString());
        assertEquals("%PDF-1.4 second.pdf", TestSupport.http(open.getDataString(), null, null));

        // Swiping row 0 deletes the first upload. The file that was at index 1 is now first on the
        // server.
        swipeLeft(rows, rows.findViewHolderForAdapterPosition(0).itemView);
        TestSupport.settleUntil(() -> sweetShows("Deleted"));
        assertEquals(2, rows.getAdapter().getItemCount());
        JSONArray left = cvFiles();
        assertEquals(2, left.length());
        assertEquals(files.getJSONObject(1).getString("FileKeyName"), left.getJSONObject(0).getString("FileKeyName"));

        // Two files left: the user picks the second row ("Resume File 2") to apply with.
        cvList.findViewById(R.id.applyJobBtn).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Resume File 2", choices.getAdapter().getItem(1).toString());
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        TestSupport.settleUntil(() -> sweetShows("Job applied!"));
        SweetAlertDialog applied = latestSweet();
        assertEquals("Job applied!", applied.getTitleText());
        // The CV list stays open while the success dialog shows and finishes only when its confirm
        // button is tapped.
        assertFalse(cvList.isFinishing());
        applied.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(cvList.isFinishing());
        JSONObject application = history(email).getJSONObject(0);
        assertEquals("100004", application.getString("JobId"));
        // The server kept the application against this job together with the key of the chosen
        // file.
        assertEquals(files.getJSONObject(2).getString("FileKeyName"), application.getString("FileKeyName"));
    }

    @Test
    public void reportAbuseIsSentAndKeptByTheServer() throws Exception {
        JobDetailActivity detail = detailById("100002");
        detail.findViewById(R.id.reportAbuse).performClick();
        TestSupport.settle(300);
        // The report form is a dialog fragment added under the tag "Report".
        DialogFragment report = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("Report");
        Dialog dialog = report.getDialog();
        Spinner reason = (Spinner) dialog.findViewById(R.id.flag_spinner);
        // Position 1 is picked so that a real reason is sent. Its label is read back from the
        // spinner later for comparison.
        reason.setSelection(1);
        // A unique description ties the stored report to this run.
        String description = "Asks for a fee " + System.nanoTime();
        ((EditText) dialog.findViewById(R.id.descForm)).setText(description);
        dialog.findViewById(R.id.send_btn).performClick();
        TestSupport.settleUntil(() -> sweetShows("Success"));

        assertEquals("Success", latestSweet().getTitleText());
        // After success the report fragment has been removed.
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("Report"));
        JSONArray reports = new JSONArray(TestSupport.http("https://api.listings.example:6162/debug/reports", null, null));
        // The newest report is taken as the last element of the debug list.
        JSONObject kept = reports.getJSONObject(reports.length() - 1);
        assertEquals("100002", kept.getString("JobAdId"));
        assertEquals(reason.getItemAtPosition(1).toString(), kept.getString("Title"));
        assertEquals(description, kept.getString("Description"));
    }

    @Test
    public void shareOffersABranchLinkWithTheShareTextAndTheLinkOpensTheJob() throws Exception {
        JobDetailActivity detail = detailById("100006");
        detail.findViewById(R.id.share).performClick();
        TestSupport.settle(500);
        // Share starts a chooser wrapping an `ACTION_SEND` intent, whose text holds the share text
        // and a generated link.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(detail.constructShareText()));
        String link = text.substring(text.indexOf("https://link.example/")).split("\\s")[0];
        assertEquals("100006", Uri.parse(link).getQueryParameter("jobadid"));

        // Opening that link in the landing screen must lead on to the same job's detail.
        assertOpensJob(Robolectric.buildActivity(LandingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup(), "100006", "Admin clerk");
    }

    @Test
    public void deepLinkOpensTheJobAtLaunchAndThroughOnNewIntent() throws Exception {
        ActivityController<LandingActivity> landing = Robolectric.buildActivity(LandingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/a/x?jobadid=100008"))).setup();
        assertOpensJob(landing, "100008", "Delivery rider");

        // The app is in the background when a second link is followed: the new intent comes
        // before the landing screen starts again.
        landing.pause().stop();
        // The second link arrives through `onNewIntent` while the activity is stopped, then the
        // screen restarts and must open the new job.
        landing.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/a/y?jobadid=100012")));
        landing.restart().resume();
        assertOpensJob(landing, "100012", "Sales executive");
    }

    @Test
    public void viewLinkStartingTheDetailLoadsTheJobById() throws Exception {
        // Here the id sits in the path rather than in a query parameter, and the detail screen
        // still loads the job.
        JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/jobadid=100008"))).setup().get();
        TestSupport.settleUntil(() -> ((TextView) detail.findViewById(R.id.jobTitle)).length() > 0);
        assertTrue(TestSupport.screenText(detail).contains("Delivery rider"));
    }

    // ---------------------------------------------------------------------------------------

    private static JobDetailActivity detailById(String jobAdId) throws Exception {
        // The detail screen loads a job by the "JobAdId" extra. An empty title means the job has
        // not loaded yet, so the helper waits until it has text.
        JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class,
                new Intent().putExtra("JobAdId", jobAdId)).setup().get();
        TestSupport.settleUntil(() -> ((TextView) detail.findViewById(R.id.jobTitle)).length() > 0);
        return detail;
    }

    /**
     * Drains the landing screen's recorded intents, skipping any other activities it started,
     * until it reaches the detail intent or runs out. Then it checks the id and the name shown.
     */
    private static void assertOpensJob(ActivityController<LandingActivity> landing, String jobAdId, String name) throws Exception {
        // Gives the landing screen a fixed time to resolve the link before its started intents are
        // read.
        TestSupport.settle(1000);
        Intent started;
        do {
            started = shadowOf(landing.get()).getNextStartedActivity();
        } while (started != null && !JobDetailActivity.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
        assertEquals(jobAdId, started.getStringExtra("JobAdId"));
        JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class, started).setup().get();
        TestSupport.settleUntil(() -> ((TextView) detail.findViewById(R.id.jobTitle)).length() > 0);
        String text = TestSupport.screenText(detail);
        assertTrue(text, text.contains(name));
    }

    /** Taps apply on the detail screen (signed in) and answers the apply dialog it shows. */
    private static AlertDialog applyDialog(JobDetailActivity detail) {
        detail.findViewById(R.id.applyJob).performClick();
        TestSupport.settle(500);
        // The apply dialog is a fragment under the tag "ApplyJob". If it is missing, for example
        // when nobody is signed in, the assertion fails.
        DialogFragment fragment = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("ApplyJob");
        assertNotNull(fragment);
        return (AlertDialog) fragment.getDialog();
    }

    /** What the detail screen says of an end date, counted in whole days from today. */
    private static String expiry(String endDate) {
        // Whole days between today and the end date. A date two days ahead gives 2, which reads
        // "Expires in 2 days"; yesterday gives -1, which reads "Expired".
        long days = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(), java.time.LocalDate.parse(endDate));
        return days < 0 ? "Expired" : days == 0 ? "Expires today" : days == 1 ? "Expires in 1 day" : "Expires in " + days + " days";
    }

    /**
     * True only when the latest dialog is a SweetAlert dialog whose title or content equals the
     * text, so the waits can match either field.
     */
    private static boolean sweetShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof SweetAlertDialog && (text.equals(((SweetAlertDialog) dialog).getTitleText())
                || text.equals(((SweetAlertDialog) dialog).getContentText()));
    }

    private static SweetAlertDialog latestSweet() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Logs in by password grant to get a token for this address, then reads that user's apply
     * history from the server. This expects the account's password to be the one sent here.
     */
    private static JSONArray history(String email) throws Exception {
        String token = new JSONObject(TestSupport.http(ApiCall.BASE_URL + "token", TestSupport.form("grant_type", "password",
                "logontype", "1", "username", email, "password", "secret123"), null)).getString("access_token");
        return new JSONObject(TestSupport.http(ApiCall.BASE_URL + "api/user/GetJobApplyHistory", TestSupport.form(),
                "Bearer " + token)).getJSONArray("JobHistory");
    }

    /**
     * Uses the token the app itself holds, so it lists the files of whoever is signed in.
     */
    private static JSONArray cvFiles() throws Exception {
        return new JSONObject(TestSupport.http(ApiCall.BASE_URL + "api/user/GetUploadCVFiles", TestSupport.form(),
                MainApplication.getInstance().getAccessToken())).getJSONArray("UploadedCVList");
    }

    /**
     * Lays the view out at a fixed 1080 by 1920 pixels so the list binds holders for its visible
     * rows.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** A finger drags the row to the left across the list and lifts, as the swipe to delete wants. */
    private static void swipeLeft(RecyclerView list, View row) {
        // Every event shares the same down time, as one gesture should.
        long down = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // The touch starts 20 pixels inside the row's right edge, at its vertical middle. For a
        // row 1080 pixels wide that is x = 1060.
        float x = row.getWidth() - 20f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 100 pixels each, 10 ms apart, take the finger to x - 1000 by 100 ms.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x - i * 100f, y, 0));
        }
        // The finger lifts at x - 1000 at 110 ms, which is x = 60 for a 1080-pixel row.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x - 1000f, y, 0));
        // Leaves time for the swipe animation and the delete request to finish.
        TestSupport.settle(1000);
    }
}
