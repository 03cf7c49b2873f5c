/*
 * Checks that the activity TestSupport reports as the launcher is the landing screen. After its
 * first job load, that screen shows a toolbar, a sliding panel, a drawer offering login but not
 * sign-out, and a non-empty job list.
 */
package app.sellevex.com.jobadmobile;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    /**
     * The backend and device location are set before the activity is built, so its first job query
     * has both.
     */
    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.setDeviceLocation(3.1390, 101.6869);
    }

    @Test
    public void launcherStartsSignedOutWithToolbarDrawerPanelAndJobs() throws Exception {
        Activity activity = Robolectric.buildActivity(TestSupport.launcherActivity()).setup().get();
        assertTrue(activity instanceof LandingActivity);
        // Waits for the job query so the list adapter has rows to count.
        TestSupport.settle(3000);

        assertNotNull(activity.findViewById(R.id.toolbar));
        assertTrue(activity.findViewById(R.id.toolbar) instanceof Toolbar);
        assertTrue(activity.findViewById(R.id.sliding_layout) instanceof SlidingUpPanelLayout);
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        assertNotNull(nav.getMenu().findItem(R.id.login));
        // Without a sign-out entry the drawer shows that the user starts signed out.
        assertNull(nav.getMenu().findItem(R.id.signOut));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.jobList);
        assertNotNull(list.getAdapter());
        assertTrue(list.getAdapter().getItemCount() > 0);
    }
}
