package app.sellevex.com.jobadmobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.location.places.ui.PlacePicker;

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


import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.DialogFragment.AddLocationFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (favourite locations, alert switches), FAQ, terms and the website. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static final String ALOR = "Jalan Alor, Bukit Bintang, 50200 Kuala Lumpur, Federal Territory of Kuala Lumpur, Malaysia";

    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.setDeviceLocation(3.1390, 101.6869);
    }

    @Test
    public void drawerOpensSettingsListingFavouritesAndPullReloads() {
        signIn();
        addFav("Home", "Jalan Ampang, KL", "1");
        addFav("Work", "Jalan Tun Razak, KL", "0");
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        TestSupport.settle(1000);
        Intent next = drawer(landing, R.id.settings);
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        TestSupport.settle(1500);
        assertEquals("Accounting\nJalan Ampang, KL\nAll Jobs\nJalan Tun Razak, KL\n", rows(settings));

        addFav("Gym", "Jalan Bukit Bintang, KL", "12");
        TestSupport.pullToRefresh((SwipeRefreshLayout) settings.findViewById(R.id.swipeRefreshLayout));
        TestSupport.settle(1500);
        assertTrue(rows(settings).endsWith("Food & Beverage\nJalan Bukit Bintang, KL\n"));
    }

    @Test
    public void favouriteLocationScreenOnItsOwnListsTheSavedPlaces() {
        signIn();
        addFav("Home", "Jalan Ampang, KL", "1");
        FavouriteLocationActivity favs = Robolectric.buildActivity(FavouriteLocationActivity.class).setup().get();
        TestSupport.settle(1500);
        assertEquals("Accounting\nJalan Ampang, KL\n", rows(favs));
    }

    @Test
    public void addGoesThroughPlacePickerNameAndCategoryThenReloads() throws Exception {
        signIn();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.settle(1000);
        AddLocationFragment add = pick(settings, "Pavilion, Jalan Bukit Bintang", 3.149, 101.7134);
        Dialog dialog = add.getDialog();
        assertEquals("Pavilion, Jalan Bukit Bintang", text(dialog, R.id.addressForm));

        ((EditText) dialog.findViewById(R.id.locationNameForm)).setText("Mall");
        dialog.findViewById(R.id.jobCategoryForm).performClick();
        TestSupport.settle(100);
        DialogFragment categories = (DialogFragment) add.getChildFragmentManager().findFragmentByTag("JobDialog");
        ListView jobList = (ListView) categories.getDialog().findViewById(R.id.joblist);
        jobList.performItemClick(null, 24, 24);
        assertEquals("Property", text(dialog, R.id.jobCategoryForm));
        dialog.findViewById(R.id.okBtn).performClick();
        TestSupport.settle(1500);

        assertFalse(add.isAdded());
        assertEquals("Property\nPavilion, Jalan Bukit Bintang\n", rows(settings));
        JSONObject saved = serverFavs().getJSONObject(0);
        assertEquals("Mall", saved.getString("Name"));
        assertEquals("23", saved.getString("JobCategoryId"));
        assertEquals(3.149, saved.getDouble("Lat"), 1e-9);
    }

    @Test
    public void addFallsBackToGeocodedAddressAsksForFieldsAndRefusesAFourth() {
        signIn();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.settle(1000);
        // A place without an address gets the geocoded one.
        AddLocationFragment add = pick(settings, "", 3.1456, 101.7087);
        Dialog dialog = add.getDialog();
        assertEquals(ALOR, text(dialog, R.id.addressForm));

        // Without a name and a category the dialog asks for them and stays.
        dialog.findViewById(R.id.okBtn).performClick();
        TestSupport.settle(500);
        assertNotNull(((EditText) dialog.findViewById(R.id.locationNameForm)).getError());
        assertNotNull(((EditText) dialog.findViewById(R.id.jobCategoryForm)).getError());
        assertTrue(add.isAdded());
        assertEquals(0, serverFavs().length());
        dialog.findViewById(R.id.cancelBtn).performClick();

        addFav("One", "a", "1");
        addFav("Two", "b", "2");
        addFav("Three", "c", "3");
        TestSupport.pullToRefresh((SwipeRefreshLayout) settings.findViewById(R.id.swipeRefreshLayout));
        TestSupport.settle(1500);
        settings.findViewById(R.id.addLocationButton).performClick();
        TestSupport.settle(500);
        assertTrue(TestSupport.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Max 3 favourite location can be added"));
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
    }

    @Test
    public void addThatIsRefusedOrCannotBeSentLeavesNoLoadingDialog() {
        signIn();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.settle(1000);
        AddLocationFragment add = pick(settings, "Pavilion, Jalan Bukit Bintang", 3.149, 101.7134);
        final Dialog dialog = add.getDialog();
        ((EditText) dialog.findViewById(R.id.locationNameForm)).setText("Mall");
        dialog.findViewById(R.id.jobCategoryForm).performClick();
        TestSupport.settle(100);
        DialogFragment categories = (DialogFragment) add.getChildFragmentManager().findFragmentByTag("JobDialog");
        ((ListView) categories.getDialog().findViewById(R.id.joblist)).performItemClick(null, 24, 24);

        MainApplication.getInstance().saveAccessToken("expired");   // the server no longer takes the session
        dialog.findViewById(R.id.okBtn).performClick();
        TestSupport.settle(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.offline(() -> {
            dialog.findViewById(R.id.okBtn).performClick();
            TestSupport.settle(1500);
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(add.isAdded());
        assertEquals(0, serverFavs().length());
    }

    @Test
    public void swipeDeletesAFavouriteHereAndOnTheServer() throws Exception {
        signIn();
        addFav("Home", "Jalan Ampang, KL", "1");
        addFav("Work", "Jalan Tun Razak, KL", "2");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.settle(1500);
        RecyclerView list = layout(settings);

        TestSupport.swipeLeft(list, 0);
        TestSupport.settle(1000);
        assertEquals("Administration\nJalan Tun Razak, KL\n", rows(settings));
        JSONArray left = serverFavs();
        assertEquals(1, left.length());
        assertEquals("Work", left.getJSONObject(0).getString("Name"));
    }

    @Test
    public void alertSwitchesAreSavedAndSentWithTheNextSubscription() throws Exception {
        signIn();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        settings.findViewById(R.id.jobAlertSwitch).performClick();
        settings.findViewById(R.id.chatAlertSwitch).performClick();
        assertFalse(MainApplication.getInstance().getJobAlert());
        assertFalse(MainApplication.getInstance().getChatAlert());
        controller.pause().stop().destroy();

        ActivityController<LandingActivity> landing = Robolectric.buildActivity(LandingActivity.class).setup();
        TestSupport.settle(1500);
        landing.pause().resume();
        TestSupport.settle(1500);
        JSONArray all = new JSONArray(TestSupport.http(ApiCall.BASE_URL + "debug/subscriptions", null, null));
        JSONObject mine = null;
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("Token").equals(MainApplication.getInstance().getGCMtoken())) {
                mine = all.getJSONObject(i);
            }
        }
        assertNotNull(mine);
        assertFalse(mine.getBoolean("AllowJobAlert"));
        assertFalse(mine.getBoolean("AllowChatAlert"));
    }

    @Test
    public void faqAndTermsLoadInTheAboutDialogAndWebsiteOpensTheBrowser() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        TestSupport.settle(1000);
        assertEquals("http://company.example/faqs.html", aboutUrl(landing, R.id.faq));
        assertEquals("http://company.example/privacy-policy.html", aboutUrl(landing, R.id.tnc));

        Intent browser = drawer(landing, R.id.visitWebsite);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://company.example/", browser.getDataString());
    }

    // ---- helpers

    private static void signIn() {
        TestSupport.signedIn("settings" + System.nanoTime() + "@example.com");
    }

    private static void addFav(String name, String address, String categoryId) {
        TestSupport.http(ApiCall.BASE_URL + "api/user/AddFavLocation", TestSupport.form("Name", name,
                "UserId", MainApplication.getInstance().getSignedInUser().getUserId(), "Address", address, "Lat", "3.15",
                "Lon", "101.7", "JobCategoryId", categoryId), MainApplication.getInstance().getAccessToken());
    }

    private static JSONArray serverFavs() {
        try {
            return new JSONObject(TestSupport.http(ApiCall.BASE_URL + "api/user/GetFavLocation?userid="
                    + MainApplication.getInstance().getSignedInUser().getUserId(), null, null)).getJSONArray("favloc");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static Intent drawer(LandingActivity landing, int item) {
        ((NavigationView) landing.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        TestSupport.settle(500);
        return shadowOf(landing).getNextStartedActivity();
    }

    private static String aboutUrl(LandingActivity landing, int item) {
        drawer(landing, item);
        DialogFragment about = (DialogFragment) landing.getSupportFragmentManager().findFragmentByTag("FAQ");
        assertTrue(about instanceof app.sellevex.com.jobadmobile.DialogFragment.AboutDialogFragment);
        String url = shadowOf((WebView) about.getDialog().findViewById(R.id.webLicenseAgreement)).getLastLoadedUrl();
        about.getDialog().findViewById(R.id.okBtn).performClick();
        TestSupport.settle(100);
        return url;
    }

    /** The add button, then the place picker (stand-in) answering with the given place. */
    private static AddLocationFragment pick(SettingsActivity settings, String address, double lat, double lng) {
        settings.findViewById(R.id.addLocationButton).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.intent.getAction());
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PlacePicker.EXTRA_PLACE_LAT, lat).putExtra(PlacePicker.EXTRA_PLACE_LNG, lng)
                .putExtra(PlacePicker.EXTRA_PLACE_ADDRESS, address));
        TestSupport.settle(1000);
        Fragment add = settings.getSupportFragmentManager().findFragmentByTag("Add loc");
        assertNotNull(add);
        return (AddLocationFragment) add;
    }

    private static String text(Dialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    private static RecyclerView layout(FavouriteLocationActivity settings) {
        RecyclerView list = (RecyclerView) settings.findViewById(R.id.favLocationList);
        for (int pass = 0; pass < 2; pass++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            list.getItemAnimator().endAnimations();
        }
        return list;
    }

    private static String rows(FavouriteLocationActivity settings) {
        return TestSupport.screenText(layout(settings));
    }

}
