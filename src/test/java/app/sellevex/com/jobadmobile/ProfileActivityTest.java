/*
 * Exercises the profile screen end to end under Robolectric against the test backend. The tests
 * cover loading the fields and CV entries the server holds, saving edits and reading them back,
 * and adding, editing and deleting work and education entries through their dialog fragments and
 * month-year picker. They also cover uploading an avatar from the camera or the gallery. Each test
 * signs in a fresh user, and the helpers use that user's bearer token to seed data through
 * AddDetailCV and to read the stored profile back for comparison. Screens are driven by clicks
 * followed by fixed settle waits, which are longer after actions that reach the server. The nested
 * Media provider, registered under the authority "media", maps content uris to file paths for the
 * photo tests.
 */
package app.sellevex.com.jobadmobile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedDrawable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import app.sellevex.com.jobadmobile.Adapter.EducationAdapter;
import app.sellevex.com.jobadmobile.Adapter.WorkExperienceAdapter;
import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.Model.CV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Seeded work entry in the form AddDetailCV takes: Type "1" with "MMM yyyy" dates, listed on
     * screen as "Kopi Co\n(Mar 2016 - Jun 2018)".
     */
    private static final String WORK = "{\"Id\":0,\"Type\":\"1\",\"StartDate\":\"Mar 2016\",\"EndDate\":\"Jun 2018\",\"Desc\":\"Barista\",\"Title\":\"Kopi Co\"}";
    /**
     * Seeded education entry, Type "2", with a year-only end date and no start date; it lists as
     * "Graduated in 2015".
     */
    private static final String EDU = "{\"Id\":0,\"Type\":\"2\",\"StartDate\":null,\"EndDate\":\"2015\",\"Desc\":\"Diploma\",\"Title\":\"UiTM\"}";

    private String auth;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        TestSupport.setDeviceLocation(3.1390, 101.6869);
        // An address built from System.nanoTime gives each test its own user, so entries seeded or
        // saved by one test never show on another's profile; the token keeps its "Bearer " prefix
        // for the Authorization header.
        auth = "Bearer " + TestSupport.signedIn("profile" + System.nanoTime() + "@example.com").getString("access_token");
    }

    @Test
    public void drawerOpensProfileFilledFromServer() throws Exception {
        seed("\"Firstname\":\"Aina\",\"Lastname\":\"Rahman\",\"Phone\":\"0198765432\",\"PhoneCC\":\"+65\",\"Nationality\":\"SG\","
                + "\"cvlist\":[" + WORK + "," + EDU + "]");
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        TestSupport.settle(1500);
        ((NavigationView) landing.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.profile, 0);
        TestSupport.settle(500);
        // The profile screen is built from the exact intent the drawer item started, so it
        // receives whatever the landing screen put in it.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
        TestSupport.settle(2500);

        // Expects "SG" to show as the country name, the header to join first and last name with a
        // space, and the email field to hold the signed-in user's user name.
        assertEquals("Aina Rahman|Aina|0198765432|+65|Singapore|" + MainApplication.getInstance().getSignedInUser().getUserName(),
                text(profile, R.id.profileName) + "|" + text(profile, R.id.firstNameForm) + "|" + text(profile, R.id.phoneNumForm) + "|"
                        + text(profile, R.id.countryCodeTxt) + "|" + text(profile, R.id.nationalityTxt) + "|" + text(profile, R.id.emailForm));
        assertEquals("[Kopi Co\n(Mar 2016 - Jun 2018)]", rows(profile, R.id.workExperienceListing, R.id.dateTxt).toString());
        assertEquals("[UiTM\n(Graduated in 2015)]", rows(profile, R.id.educationListing, R.id.yearTxt).toString());

        profile.findViewById(R.id.countryCodePlaceholder).performClick();
        ListView codes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The country-code dialog must list one entry per element of the countrycodes.json asset,
        // which is read from the source tree relative to the working directory.
        byte[] asset = Files.readAllBytes(Paths.get("src/main/assets/countrycodes.json"));
        assertEquals(new JSONArray(new String(asset, StandardCharsets.UTF_8)).length(), codes.getAdapter().getCount());
        // Picking "Malaysia (+60)" should leave only the code part, "+60", in the form.
        shadowOf(codes).performItemClick(indexOf(codes, "Malaysia (+60)"));
        assertEquals("+60", text(profile, R.id.countryCodeTxt));
    }

    @Test
    public void savedDetailsComeBackAfterReopening() throws Exception {
        ProfileActivity profile = openProfile();
        type(profile.findViewById(R.id.firstNameForm), "Nur");
        type(profile.findViewById(R.id.lastNameForm), "Aziz");
        type(profile.findViewById(R.id.phoneNumForm), "0171112222");
        type(profile.findViewById(R.id.aboutMeForm), "Night shifts");
        // One click turns the relocation switch on; the reopened screen must show it checked.
        profile.findViewById(R.id.relocateSwitch).performClick();
        choose(profile, R.id.countryCodePlaceholder, "Singapore (+65)");
        choose(profile, R.id.nationalityPlaceholder, "Indonesia");
        // Saving shows a success dialog as the latest dialog and also refreshes the signed-in user
        // held by the application, as the phone check shows.
        profile.findViewById(R.id.updateBtn).performClick();
        TestSupport.settle(2500);
        assertTrue(TestSupport.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your profile has been updated."));
        assertEquals("0171112222", MainApplication.getInstance().getSignedInUser().getPhone());

        // A new activity instance loads from the server again, so matching values prove the save
        // was stored.
        ProfileActivity again = openProfile();
        assertEquals("Nur Aziz|0171112222|Night shifts|+65|Indonesia", text(again, R.id.profileName) + "|" + text(again, R.id.phoneNumForm)
                + "|" + text(again, R.id.aboutMeForm) + "|" + text(again, R.id.countryCodeTxt) + "|" + text(again, R.id.nationalityTxt));
        assertTrue(((CompoundButton) again.findViewById(R.id.relocateSwitch)).isChecked());
    }

    @Test
    public void workAndEducationEntriesAreAddedEditedAndDeleted() throws Exception {
        // The seeded entry becomes row 0, so entries added below follow it.
        seed("\"cvlist\":[" + WORK + "]");
        ProfileActivity profile = openProfile();

        // A work entry is refused without its dates, then saved with them.
        DialogFragment work = open(profile, profile.findViewById(R.id.weAddBtn), "CVWe");
        type(work.getDialog().findViewById(R.id.companyNameForm), "Cafe Uno");
        type(work.getDialog().findViewById(R.id.descForm), "Cashier");
        work.getDialog().findViewById(R.id.okBtn).performClick();
        TestSupport.settle(100);
        // OK without dates must leave the fragment added and its dialog still showing.
        assertTrue(work.isAdded() && work.getDialog().isShowing());
        pickDate(work, R.id.joinTxt, 2, 0);     // the picker starts at 1 2017
        // From the picker's starting point, 4 month ups give May and 1 year up gives 2018.
        pickDate(work, R.id.leaveTxt, 4, 1);
        work.getDialog().findViewById(R.id.okBtn).performClick();
        TestSupport.settle(100);
        assertFalse(work.isAdded());
        // Once saved, the dialog is removed and the new entry is appended after the seeded one, at
        // index 1.
        assertEquals("Cafe Uno\n(Mar 2017 - May 2018)", rows(profile, R.id.workExperienceListing, R.id.dateTxt).get(1));

        // Editing opens the same "CVWe" fragment, filled from the row, and OK replaces that row in
        // place.
        DialogFragment edit = open(profile, row(profile, R.id.workExperienceListing, 1).findViewById(R.id.editBtn), "CVWe");
        assertEquals("Cafe Uno", ((TextView) edit.getDialog().findViewById(R.id.companyNameForm)).getText().toString());
        type(edit.getDialog().findViewById(R.id.companyNameForm), "Cafe Dua");
        edit.getDialog().findViewById(R.id.okBtn).performClick();
        TestSupport.settle(100);
        assertEquals("Cafe Dua\n(Mar 2017 - May 2018)", rows(profile, R.id.workExperienceListing, R.id.dateTxt).get(1));

        DialogFragment edu = open(profile, profile.findViewById(R.id.eduAddBtn), "CVEdu");
        type(edu.getDialog().findViewById(R.id.schoolForm), "UiTM");
        Dialog year = picker(edu, R.id.leaveTxt);
        assertEquals(View.GONE, year.findViewById(R.id.monthPlaceholder).getVisibility());
        // The education picker chooses a year only: its month part is hidden, and two year-downs
        // from 2017 give 2015.
        year.findViewById(R.id.yearDown).performClick();
        year.findViewById(R.id.yearDown).performClick();
        year.findViewById(R.id.okBtn).performClick();
        edu.getDialog().findViewById(R.id.okBtn).performClick();
        TestSupport.settle(100);
        assertEquals("[UiTM\n(Graduated in 2015)]", rows(profile, R.id.educationListing, R.id.yearTxt).toString());

        // Saving sends both lists; the server returns work entries in the order they were added
        // and dates as epoch milliseconds.
        profile.findViewById(R.id.updateBtn).performClick();
        TestSupport.settle(2500);
        JSONObject cv = serverProfile().getJSONObject("CVData");
        assertEquals("[Kopi Co Mar 2016 Jun 2018, Cafe Dua Mar 2017 May 2018]", serverWork(cv).toString());
        JSONObject school = cv.getJSONArray("Education").getJSONObject(0);
        assertEquals("UiTM 2015", school.getString("Title") + " " + format("yyyy", school.getString("EndDate")));

        // Delete the seeded work entry, and the education entry after reopening (it then has its server id).
        delete(profile, R.id.workExperienceListing, "CVWe");
        // Deleting row 0 removes the seeded entry and leaves the edited one.
        assertEquals("[Cafe Dua\n(Mar 2017 - May 2018)]", rows(profile, R.id.workExperienceListing, R.id.dateTxt).toString());
        ProfileActivity again = openProfile();
        delete(again, R.id.educationListing, "CVEdu");
        assertEquals(0, rows(again, R.id.educationListing, R.id.yearTxt).size());
        cv = serverProfile().getJSONObject("CVData");
        assertEquals("[Cafe Dua Mar 2017 May 2018]", serverWork(cv).toString());
        assertEquals(0, cv.getJSONArray("Education").length());
    }

    @Test
    public void avatarFromCameraOrGalleryIsUploadedAndShown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers Media under the authority "media", which the uris built by Media.add use.
        Robolectric.setupContentProvider(Media.class, "media");
        ProfileActivity profile = openProfile();

        // Camera: a 40x20 photo whose EXIF says "turn 90 degrees" is written where the intent says.
        ShadowActivity.IntentForResult camera = choosePhoto(profile, 0);
        // The camera's output uri is one that Media handed out, so its number leads back to the
        // file path where the photo must be written.
        String photo = Media.path((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        writeJpeg(photo, 40, 20);
        ExifInterface exif = new ExifInterface(photo);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // A camera result carries no data intent; the app has to find the photo at the output
        // location it asked for.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TestSupport.settle(3500);
        // A 40x20 image with a 90-degree EXIF turn is expected as 20x40 both on the server and on
        // screen, so the rotation is applied before upload.
        assertEquals("20x40 20x40", avatarOnServer() + " " + shown(profile.getWindow().getDecorView()));

        // Gallery: the picked image's file comes from the media store.
        ShadowActivity.IntentForResult gallery = choosePhoto(profile, 1);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = File.createTempFile("picked", ".jpg");
        writeJpeg(picked.getPath(), 30, 10);
        // The picked uri is a new Media row whose DATA column names the temp file.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Media.add(picked.getPath())));
        TestSupport.settle(3500);
        assertEquals("30x10 30x10", avatarOnServer() + " " + shown(profile.getWindow().getDecorView()));

        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        TestSupport.settle(3000);
        // The landing drawer's header loads the same avatar from the server and shows it at 30x10.
        assertEquals("30x10", shown(((NavigationView) landing.findViewById(R.id.nav_view)).getHeaderView(0)));

        // A photos app's uri names no file (no DATA value): the image is read as a stream.
        gallery = choosePhoto(profile, 1);
        writeJpeg(picked.getPath(), 16, 12);
        byte[] image = Files.readAllBytes(picked.toPath());
        // Adding null yields a row whose DATA is null, so no file path is available and the image
        // has to come from the uri's input stream, which the resolver shadow serves from these
        // bytes.
        Uri noFile = Media.add(null);
        shadowOf(profile.getContentResolver()).registerInputStreamSupplier(noFile, () -> new ByteArrayInputStream(image));
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(noFile));
        TestSupport.settle(3500);
        assertEquals("16x12 16x12", avatarOnServer() + " " + shown(profile.getWindow().getDecorView()));
    }

    @Test
    public void cameraPhotoIsUploadedWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Media.class, "media");
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        TestSupport.settle(2500);
        ShadowActivity.IntentForResult camera = choosePhoto(controller.get(), 0);
        writeJpeg(Media.path((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 24, 16);
        // The activity is recreated before the result arrives, so the output location must survive
        // in saved state; the result is delivered to the new instance.
        ProfileActivity profile = controller.recreate().get();
        TestSupport.settle(2500);
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TestSupport.settle(3500);
        // No EXIF orientation is set here, so the 24x16 size is kept as is.
        assertEquals("24x16 24x16", avatarOnServer() + " " + shown(profile.getWindow().getDecorView()));
    }

    @Test
    public void chatButtonOpensChatList() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.chatBtn).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatListActivity.class.getName(), next.getComponent().getClassName());
        // Building the chat list from the started intent checks that it starts without throwing.
        Robolectric.buildActivity(ChatListActivity.class, next).setup();
    }

    @Test
    public void cvEpochDatesShowAsMonthOrYearAndGoBackAsTheSameDates() throws Exception {
        ProfileActivity profile = openProfile();
        // Mid-month noon leaves days of margin on either side, so no device time zone can move
        // these dates into another month or year when they are shown or formatted.
        long mar2016 = 1458043200000L, jun2018 = 1528804800000L, jul2015 = 1435752000000L;   // mid-month, noon UTC
        // Feeds loadData a response in the server's shape, with dates as epoch-millisecond strings
        // and one education entry whose end date is null.
        profile.loadData("{\"Profile\":null,\"CVData\":{\"WorkExprience\":[{\"Id\":7,\"StartDate\":\"" + mar2016 + "\",\"EndDate\":\""
                + jun2018 + "\",\"Title\":\"Kopi Co\"}],\"Education\":[{\"Id\":8,\"StartDate\":\"" + jul2015 + "\",\"EndDate\":\""
                + jul2015 + "\",\"Title\":\"UiTM\"},{\"Id\":9,\"EndDate\":null,\"Title\":\"SMK\"}]}}");
        TestSupport.settle(100);
        assertEquals("[Kopi Co\n(Mar 2016 - Jun 2018)]", rows(profile, R.id.workExperienceListing, R.id.dateTxt).toString());
        assertEquals("UiTM\n(Graduated in 2015)", rows(profile, R.id.educationListing, R.id.yearTxt).get(0));

        JSONObject work = cvs(profile, R.id.workExperienceListing).get(0).getJSONObject();
        // The entry handed back for saving keeps its Id, gets Type "1", and its dates fall in the
        // same month and year as those loaded.
        assertEquals("7 1 Mar 2016 Jun 2018", work.getInt("Id") + " " + work.getString("Type") + " "
                + format("MMM yyyy", work.getString("StartDate")) + " " + format("MMM yyyy", work.getString("EndDate")));
        JSONObject school = cvs(profile, R.id.educationListing).get(0).getJSONObject();
        // The education start date goes back as the same string, unchanged, and the end date falls
        // in the year shown.
        assertEquals("2 " + jul2015 + " 2015", school.getString("Type") + " " + school.getString("StartDate") + " "
                + format("yyyy", school.getString("EndDate")));
        // A null end date stays null instead of becoming a date.
        assertTrue(cvs(profile, R.id.educationListing).get(1).getJSONObject().isNull("EndDate"));
    }

    @Test
    public void workDialogRefusesJoinAfterLeaveAndPickerWraps() {
        ProfileActivity profile = openProfile();
        DialogFragment work = open(profile, profile.findViewById(R.id.weAddBtn), "CVWe");
        pickDate(work, R.id.joinTxt, 11, 1);    // 12 2018
        pickDate(work, R.id.leaveTxt, 12, 0);   // wraps to 1 2017
        // Month ups wrap within the year: 12 ups from January come back to January without
        // advancing the year.
        assertEquals("Dec 2018 Jan 2017", ((TextView) work.getDialog().findViewById(R.id.joinTxt)).getText() + " "
                + ((TextView) work.getDialog().findViewById(R.id.leaveTxt)).getText());
        work.getDialog().findViewById(R.id.okBtn).performClick();
        TestSupport.settle(100);
        // The refusal is a separate dialog, while the work dialog stays added and nothing is
        // listed.
        assertTrue(TestSupport.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("'Join On' date cannot be later than 'Leave On' date"));
        assertTrue(work.isAdded());
        assertEquals(0, rows(profile, R.id.workExperienceListing, R.id.dateTxt).size());
    }

    @Test
    public void editWithJoinAfterLeaveKeepsTheEntryAndTheFormOnConfirm() throws Exception {
        seed("\"cvlist\":[" + WORK + "]");
        ProfileActivity profile = openProfile();
        DialogFragment edit = open(profile, row(profile, R.id.workExperienceListing, 0).findViewById(R.id.editBtn), "CVWe");
        pickDate(edit, R.id.joinTxt, 0, 2);     // Jan 2019, after Jun 2018
        edit.getDialog().findViewById(R.id.okBtn).performClick();
        // Confirming the dialog raised for the date conflict must neither close the edit form nor
        // change the list from its single entry.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        TestSupport.settle(2500);
        assertTrue(edit.isAdded());
        assertEquals(1, rows(profile, R.id.workExperienceListing, R.id.dateTxt).size());
    }

    @Test
    public void stateIsKeptWhileTheDatePickerIsOpen() {
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        TestSupport.settle(2500);
        // Opens the work dialog and then its date picker, so that both fragments are part of the
        // saved state.
        picker(open(controller.get(), controller.get().findViewById(R.id.weAddBtn), "CVWe"), R.id.joinTxt);
        Bundle state = new Bundle();
        // Writing the saved bundle into a Parcel flattens every value in it and throws if any
        // value cannot be parcelled; the test passes when nothing throws.
        controller.pause().saveInstanceState(state).stop();
        Parcel.obtain().writeBundle(state);   // as the system keeps it while the app is in the background
    }

    // ------------------------------------------------------------------ helpers

    /** Stores profile fields and CV entries on the server as AddDetailCV does. */
    private void seed(String fields) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiCall.BASE_URL + "api/user/AddDetailCV").openConnection();
        c.setRequestProperty("Authorization", auth);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // setDoOutput makes the connection send a body, and the fields given without braces are
        // wrapped in them here.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{" + fields + "}").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response sends the request; HttpURLConnection throws on an error status, and
        // a body whose "error" is not 0 fails the test.
        assertEquals(0, new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("error"));
    }

    private JSONObject serverProfile() throws Exception {
        // The signed-in user's stored profile, with the "Profile" and "CVData" objects the tests
        // read.
        return new JSONObject(TestSupport.http(ApiCall.BASE_URL + "api/user/GetUserProfileWithCV", TestSupport.form(), auth));
    }

    /** "Title Start End" of each stored work entry, its dates read on this device. */
    private static List<String> serverWork(JSONObject cvData) throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray work = cvData.getJSONArray("WorkExprience");
        for (int i = 0; i < work.length(); i++) {
            JSONObject o = work.getJSONObject(i);
            // Dates come back as epoch milliseconds; e.g. the seeded entry gives "Kopi Co Mar 2016
            // Jun 2018".
            out.add(o.getString("Title") + " " + format("MMM yyyy", o.getString("StartDate")) + " " + format("MMM yyyy", o.getString("EndDate")));
        }
        return out;
    }

    private static String format(String pattern, String epochMillis) {
        // Formats in the device's default time zone with English month names, and a non-numeric
        // string throws NumberFormatException; e.g. "1458043200000" with "MMM yyyy" gives "Mar
        // 2016".
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(Long.parseLong(epochMillis)));
    }

    private ProfileActivity openProfile() {
        // setup takes the activity through create, start and resume, and the 2500 ms settle lets
        // its load from the server finish.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestSupport.settle(2500);
        return profile;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(View field, String text) {
        ((TextView) field).setText(text);
    }

    private static View row(Activity activity, int listId, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so only
        // bound rows can be read here.
        return ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> rows(Activity activity, int listId, int textId) {
        List<String> out = new ArrayList<>();
        // Produces one string per adapter item, read from the given text view of each row.
        for (int i = 0; i < ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(activity, listId, i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** The entries a list holds, as the update button reads them. */
    private static List<CV> cvs(ProfileActivity profile, int listId) {
        RecyclerView.Adapter adapter = ((RecyclerView) profile.findViewById(listId)).getAdapter();
        // Any adapter that is not a WorkExperienceAdapter is cast to EducationAdapter.
        return adapter instanceof WorkExperienceAdapter ? ((WorkExperienceAdapter) adapter).getCVDetail() : ((EducationAdapter) adapter).getCVDetail();
    }

    /** Clicks a button of the profile screen and answers the dialog fragment it shows. */
    private static DialogFragment open(ProfileActivity profile, View button, String tag) {
        button.performClick();
        TestSupport.settle(100);
        // Null when no fragment was added under the tag.
        return (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps a date field of a CV dialog and answers the month-year picker it shows. */
    private static Dialog picker(DialogFragment form, int field) {
        form.getDialog().findViewById(field).performClick();
        TestSupport.settle(100);
        // The picker is a child fragment of the CV dialog, tagged "DateMonth".
        return ((DialogFragment) form.getChildFragmentManager().findFragmentByTag("DateMonth")).getDialog();
    }

    /** Sets a date field of the work dialog through its picker: month and year stepped up, then OK. */
    private static void pickDate(DialogFragment form, int field, int monthUps, int yearUps) {
        Dialog picker = picker(form, field);
        for (int i = 0; i < monthUps + yearUps; i++) {
            // The first monthUps clicks step the month and the remaining ones step the year; e.g.
            // 2 and 1 press monthUp twice, then yearUp once.
            picker.findViewById(i < monthUps ? R.id.monthUp : R.id.yearUp).performClick();
        }
        picker.findViewById(R.id.okBtn).performClick();
        TestSupport.settle(100);
    }

    /** Removes the first row through its edit dialog and the confirmation; waits for DeleteExperience. */
    private static void delete(ProfileActivity profile, int listId, String tag) {
        // removeBtn sits in the entry's edit dialog; its confirmation is a SweetAlert dialog,
        // taken as the latest one shown.
        open(profile, row(profile, listId, 0).findViewById(R.id.editBtn), tag).getDialog().findViewById(R.id.removeBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        TestSupport.settle(2500);
    }

    private static int indexOf(ListView list, String item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares each item's string form exactly, so the text must match the list's wording,
            // such as "Malaysia (+60)"; a missing item fails the test and names the text.
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                return i;
            }
        }
        throw new AssertionError(item + " not listed");
    }

    private static void choose(Activity activity, int placeholderId, String item) {
        activity.findViewById(placeholderId).performClick();
        // The placeholder's click shows a list dialog, which is taken as the latest dialog.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(list).performItemClick(indexOf(list, item));
    }

    private static ShadowActivity.IntentForResult choosePhoto(ProfileActivity profile, int option) {
        profile.findViewById(R.id.changePhotoBtn).performClick();
        // In these tests option 0 is the camera and option 1 the gallery; the intent is taken from
        // the queue, or null if nothing was started.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(option);
        return shadowOf(profile).getNextStartedActivityForResult();
    }

    private static void writeJpeg(String path, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Writes a solid-colour JPEG at quality 90, overwriting any file at the path; the tests
        // compare only its size.
        bitmap.eraseColor(0xFF3366CC);
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private String avatarOnServer() throws Exception {
        // Loads the image at the profile's AvatarUrl with ImageIO, so the size reported as "WxH"
        // is the one the server stored.
        BufferedImage image = ImageIO.read(new URL(serverProfile().getJSONObject("Profile").getString("AvatarUrl")));
        return image.getWidth() + "x" + image.getHeight();
    }

    private static String shown(View root) {
        // The profile image's drawable must be a RoundedDrawable, and its source bitmap gives the
        // size shown, e.g. "20x40"; the same view id is looked up in the profile screen and in the
        // drawer header.
        Bitmap shown = ((RoundedDrawable) ((ImageView) root.findViewById(R.id.profileImage)).getDrawable()).getSourceBitmap();
        return shown.getWidth() + "x" + shown.getHeight();
    }

    /**
     * The device's media store: scanning a file gives it a content uri (the platform hands that to
     * the camera in place of a file uri); a picked image's row names its file.
     */
    public static class Media extends ContentProvider {
        /**
         * Static, so it is shared by every provider instance and kept between tests in the same
         * JVM; a uri's last segment is its 1-based position in this list.
         */
        static final List<String> paths = new ArrayList<>();

        static Uri add(String path) {
            paths.add(path);
            // E.g. the third path added gets ".../images/media/3", which path() reads back at
            // index 2.
            return Uri.parse("content://media/external/images/media/" + paths.size());
        }

        static String path(Uri uri) {
            // A last segment that is not a number, or that lies beyond the list, throws.
            return paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        }

        @Override public boolean onCreate() { return true; }

        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Records the arg as a path and hands back its new uri under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, add(arg));
            return out;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores projection and selection: every query gives one row whose DATA column holds
            // the path for the uri, or null when it was added with null.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path(uri)});
            return cursor;
        }

        /**
         * Every uri reports a JPEG type, and the write methods change nothing.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
