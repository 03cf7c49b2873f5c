/*
 * Tests the landing screen's map against the test backend. Clicking a job marker shows an info
 * window whose badge button, tapped through the wrapper layout, opens the job's detail, while the
 * user's own marker shows no badge. A marker at a spot shared by several jobs opens a list dialog
 * instead, promo ads carry their own pin icon, and the camera returns to the user after a
 * recreate. Markers are looked up by title. The tap helper computes touch coordinates from the
 * wrapper's placement of the window, so it depends on that placement.
 */
package app.sellevex.com.jobadmobile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.sellevex.com.jobadmobile.DialogFragment.LocationMarkerDialog;
import app.sellevex.com.jobadmobile.Model.Job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/** Map markers open their info window, and from it the job; a shared spot lists its jobs. */
@RunWith(RobolectricTestRunner.class)
public class LandingMapTest {

    /**
     * Each test starts with the backend running and the same device location, so the markers it
     * finds are fixed.
     */
    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.setDeviceLocation(3.1390, 101.6869);
    }

    /**
     * Searches the markers by title; if no marker has that title, the test fails with the title in
     * the message.
     */
    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /** Taps the info window's button as a finger would: through the map's wrapper layout. */
    static void tapInfoButton(LandingActivity activity, View window) {
        View wrapper = activity.findViewById(R.id.mapWrapperLayout);
        View button = window.findViewById(R.id.badge);
        // The wrapper places a window opened without a touch over its middle, bottom edge 59 dp above it.
        float left = wrapper.getWidth() / 2f - window.getWidth() / 2f;
        float top = wrapper.getHeight() / 2f - window.getHeight()
                - 59 * activity.getResources().getDisplayMetrics().density;
        // Aims at the button's centre inside the placed window. For example, a 480x800 wrapper, a
        // 200x100 window and density 1 give left 140 and top 400-100-59 = 241.
        float x = left + button.getLeft() + button.getWidth() / 2f;
        float y = top + button.getTop() + button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same point make a tap. Both go to the wrapper,
        // and the helper relies on the wrapper to route the tap to the button.
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles the looper so any click handling posted with a delay runs.
        shadowMainLooper().idleFor(Duration.ofMillis(200));
    }

    @Test
    public void markerShowsItsInfoWindowWhoseButtonOpensTheJob() {
        LandingActivity activity = LandingBrowseTest.open();
        GoogleMap map = LandingBrowseTest.map(activity);

        // A single-job marker must report its click as handled and show a window with the job's
        // title and a visible badge.
        assertTrue(map.clickMarker(marker(map, "Cashier")));
        View window = map.getInfoWindowView();
        assertEquals("Cashier", ((TextView) window.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, window.findViewById(R.id.badge).getVisibility());
        tapInfoButton(activity, window);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The started intent carries the job as a parcelable under the key job, and the id checks
        // that it is Cashier's.
        assertEquals("100011", ((Job) opened.getParcelableExtra("job")).getJobAdId());

        map.clickMarker(marker(map, "You are here!"));
        window = map.getInfoWindowView();
        assertEquals("You are here!", ((TextView) window.findViewById(R.id.title)).getText().toString());
        // The user's own marker uses the same window layout with the badge hidden.
        assertEquals(View.GONE, window.findViewById(R.id.badge).getVisibility());
    }

    @Test
    public void mapCentresOnTheUserAgainAfterTheScreenTurns() {
        ActivityController<LandingActivity> screen = Robolectric.buildActivity(LandingActivity.class).setup();
        TestSupport.settle(2500);
        // recreate runs the activity through a restart; after both settles the map is read from
        // the new instance.
        screen.recreate();
        TestSupport.settle(2500);
        CameraPosition camera = LandingBrowseTest.map(screen.get()).getCameraPosition();
        // The target equals the location set in setUp, with 3.1390 comparing equal to 3.139.
        assertEquals(new LatLng(3.139, 101.6869), camera.target);
        assertEquals(12f, camera.zoom, 0f);
    }

    @Test
    public void severalJobsAtOneSpotOpenTheMarkerListWhoseRowsOpenTheJob() {
        LandingActivity activity = LandingBrowseTest.open();
        GoogleMap map = LandingBrowseTest.map(activity);

        // Admin clerk shares its spot, so clicking it opens the MarkerList dialog rather than an
        // info window.
        map.clickMarker(marker(map, "Admin clerk"));
        TestSupport.settle(200);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MarkerList");
        assertTrue(dialog instanceof LocationMarkerDialog);
        RecyclerView rows = dialog.getDialog().findViewById(R.id.markerList);
        List<String> titles = new ArrayList<>();
        // Reads the rows the dialog's list has laid out as children, which here holds all three.
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("Junior web developer", "Admin clerk",
                "Customer service agent (part-time)")), new HashSet<>(titles));

        // Row order is not asserted, so the row to tap is found by its title.
        int agent = titles.indexOf("Customer service agent (part-time)");
        rows.getChildAt(agent).findViewById(R.id.title).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("100007", ((Job) opened.getParcelableExtra("job")).getJobAdId());
    }

    @Test
    public void eachPromoAdHasOnePromoPinWhoseInfoButtonOpensTheAd() {
        LandingActivity activity = LandingBrowseTest.open();
        GoogleMap map = LandingBrowseTest.map(activity);
        // Scales the promo pin drawable to 50 by 50 through the screen's own method, so bitmaps
        // can be compared with sameAs; markers without an icon are skipped.
        Bitmap promoPin = activity.resizeMapIcons("advertisemnt_mappin", 50, 50);

        List<String> promoPins = new ArrayList<>();
        for (Marker pin : map.getMarkers()) {
            if (pin.getIcon() != null && promoPin.sameAs(pin.getIcon().getBitmap())) {
                promoPins.add(pin.getTitle());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("KL Career Fair 2027", "Kopi Corner grand opening: hiring 20 crew")),
                new HashSet<>(promoPins));
        // Set equality would hide a duplicate pin, so the count is checked as well.
        assertEquals(2, promoPins.size());

        Marker fair = marker(map, "KL Career Fair 2027");
        // The promo pin sits at the ad's own coordinates, and its info button opens the ad itself.
        assertEquals(new LatLng(3.153, 101.71), fair.getPosition());
        map.clickMarker(fair);
        View window = map.getInfoWindowView();
        assertEquals("KL Career Fair 2027", ((TextView) window.findViewById(R.id.title)).getText().toString());
        tapInfoButton(activity, window);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("100013", ((Job) opened.getParcelableExtra("job")).getJobAdId());
    }
}
