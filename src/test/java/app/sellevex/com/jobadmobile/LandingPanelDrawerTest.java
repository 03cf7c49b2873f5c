/*
 * Drives the landing screen under Robolectric against the test backend. It checks that the sliding
 * category panel opens and closes from its two arrow controls, and that the first-run hint
 * disappears once the panel opens and stays gone for a later launch. It also checks which screen
 * or dialog each signed-out drawer item opens. Panel motion is advanced by drawing frames while
 * the main looper's clock moves. Drawer checks read either the next intent the activity started or
 * the link argument of the dialog shown under the tag "FAQ", which is dismissed before the next
 * item is tried.
 */
package app.sellevex.com.jobadmobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

import app.sellevex.com.jobadmobile.DialogFragment.AboutDialogFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/** The panel and its first-time overlay; the signed-out drawer. */
@RunWith(RobolectricTestRunner.class)
public class LandingPanelDrawerTest {

    /**
     * Hint text searched for in the screen's text; the overlay counts as shown while this string
     * appears.
     */
    static final String TUTORIAL = "Tap/Slide up to open the category";

    @Before
    public void setUp() {
        // Each test gets a running backend and a fixed device location before any activity is
        // opened.
        TestSupport.startBackend();
        TestSupport.setDeviceLocation(3.1390, 101.6869);
    }

    @Test
    public void dragBarAndArrowAnchorAndCollapseThePanelAndTheOverlayShowsOnlyOnce() {
        LandingActivity activity = LandingBrowseTest.open();
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        assertTrue(TestSupport.screenText(activity).contains(TUTORIAL));
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());

        // Tapping the drag bar should bring the panel to its anchor point; the state is read only
        // after a second of frames, because the slide completes as it is drawn.
        activity.findViewById(R.id.toparrowlayout).performClick();
        frames(activity, 1000);
        assertEquals(PanelState.ANCHORED, panel.getPanelState());
        assertFalse(TestSupport.screenText(activity).contains(TUTORIAL));

        activity.findViewById(R.id.arrowup).performClick();
        frames(activity, 1000);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());

        // A fresh activity instance must not show the hint again, so having seen it outlasts the
        // first instance.
        LandingActivity second = LandingBrowseTest.open();
        assertFalse(TestSupport.screenText(second).contains(TUTORIAL));
    }

    /**
     * Draws the screen every 16 ms of the main looper's clock for the given time, as the display does
     * (Robolectric draws no frames, and the panel slides as it is drawn).
     */
    private static void frames(Activity activity, long millis) {
        // The canvas is sized from the decor view's current width and height, so the activity must
        // already be laid out.
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Steps of 16 ms start at 0 and stay below the limit: for 1000 ms that is 63 steps, or
        // 1008 ms of clock in all.
        for (long t = 0; t < millis; t += 16) {
            shadowMainLooper().idleFor(16, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
    }

    private static String started(LandingActivity activity, int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Fires the drawer item as if it were tapped, then gives its handler 400 ms of main-looper
        // time to start anything.
        nav.getMenu().performIdentifierAction(item, 0);
        shadowMainLooper().idleFor(400, TimeUnit.MILLISECONDS);
        // Taking the next started intent also removes it from the shadow's queue, so each call
        // sees only what its own item started; an item that only shows a dialog gives null.
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        if (forResult == null) {
            return null;
        }
        Intent intent = forResult.intent;
        // Gives the target class, or the action plus data for an implicit intent, and adds " for"
        // and the request code only when that code is zero or above; e.g. the website item gives
        // the view action, a space and its URL.
        return (intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData())
                + (forResult.requestCode >= 0 ? " for " + forResult.requestCode : "");
    }

    private static String dialogLink(LandingActivity activity) {
        DialogFragment about = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FAQ");
        assertTrue(about instanceof AboutDialogFragment);
        assertTrue(about.getDialog().isShowing());
        // The FAQ and terms items both show this fragment under the same tag; only the link
        // argument tells them apart.
        String link = about.getArguments().getString("link");
        // Closing with OK and settling first means no dialog is still open when the next drawer
        // item is tried.
        about.getDialog().findViewById(R.id.okBtn).performClick();
        TestSupport.settle(200);
        return link;
    }

    @Test
    public void signedOutDrawerItemsOpenTheirScreens() {
        LandingActivity activity = LandingBrowseTest.open();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int id : new int[]{R.id.login, R.id.notification, R.id.faq, R.id.tnc, R.id.visitWebsite}) {
            assertNotNull(menu.findItem(id));
        }
        // Items that need a signed-in user must be absent from the signed-out menu.
        for (int id : new int[]{R.id.profile, R.id.settings, R.id.signOut}) {
            assertNull(menu.findItem(id));
        }

        assertEquals(SignInActivity.class.getName() + " for " + LandingActivity.SIGN_IN_ACTIVITY_RESULT,
                started(activity, R.id.login));
        assertEquals(NotificationActivity.class.getName(), started(activity, R.id.notification));
        assertEquals(Intent.ACTION_VIEW + " http://company.example/", started(activity, R.id.visitWebsite));
        assertNull(started(activity, R.id.faq));
        assertEquals("http://company.example/faqs.html", dialogLink(activity));
        assertNull(started(activity, R.id.tnc));
        assertEquals("http://company.example/privacy-policy.html", dialogLink(activity));
    }
}
