package app.sellevex.com.jobadmobile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.sellevex.com.jobadmobile.Adapter.JobListAdapter;
import app.sellevex.com.jobadmobile.Model.Job;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/** The landing screen lists, pins and pages the jobs near the device. */
@RunWith(RobolectricTestRunner.class)
public class LandingBrowseTest {

    /** Ad types 1..3 within 50 km of (3.139, 101.6869), nearest first (stubs/backend/data.json). */
    static final List<String> NEAR = Arrays.asList("Junior web developer", "Admin clerk",
            "Customer service agent (part-time)", "Sales executive", "Event crew (New Year countdown)",
            "Waiter for weekend dinner event", "Delivery rider", "Barista (flexible shifts)", "Retail assistant",
            "Cashier", "Product promoter (Pavilion)", "Hotel front desk officer");

    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.setDeviceLocation(3.1390, 101.6869);
    }

    static LandingActivity open() {
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        TestSupport.settle(2500);
        return activity;
    }

    /** Lets a delay the app posts (millis of the main looper's clock) run out, then the network answer. */
    static void after(long millis, LandingActivity activity) {
        shadowMainLooper().idleFor(Duration.ofMillis(millis));
        TestSupport.settle(1500);
    }

    static GoogleMap map(LandingActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        return map[0];
    }

    /** What row i of the job list shows as its title (bound by the list's own adapter); null for the progress row. */
    static String rowTitle(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        TextView title = holder.itemView.findViewById(R.id.jobTitle);
        return title == null ? null : title.getText().toString();
    }

    static List<String> rows(LandingActivity activity) {
        RecyclerView list = activity.findViewById(R.id.jobList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(rowTitle(list, i));
        }
        return titles;
    }

    @Test
    public void listsNearestFirstPinsEachJobAndFillsBothPagers() {
        LandingActivity activity = open();

        assertEquals(NEAR.subList(0, 10), rows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.noJobLabel).getVisibility());

        List<String> pins = new ArrayList<>();
        for (Marker marker : map(activity).getMarkers()) {
            pins.add(marker.getTitle());
        }
        assertTrue(pins.remove("You are here!"));
        assertTrue(pins.remove("KL Career Fair 2027"));
        assertTrue(pins.remove("Kopi Corner grand opening: hiring 20 crew"));
        assertEquals(new HashSet<>(NEAR), new HashSet<>(pins));
        assertEquals(NEAR.size(), pins.size());

        AutoScrollViewPager featured = activity.findViewById(R.id.view_pager);
        assertEquals(4, featured.getAdapter().getCount());
        assertTrue(Arrays.asList("Junior web developer", "Barista (flexible shifts)", "Product promoter (Pavilion)",
                "Hotel front desk officer").contains(((TextView) featured.getChildAt(0).findViewById(R.id.jobTitle))
                .getText().toString()));
        AutoScrollViewPager promo = activity.findViewById(R.id.view_pager_promo);
        assertEquals(2, promo.getAdapter().getCount());
        promo.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        Job ad = opened.getParcelableExtra("job");
        assertEquals(4, ad.getJobAdType());
    }

    @Test
    public void showsNoJobsTextWhenNoneInRange() {
        TestSupport.setDeviceLocation(-33.87, 151.21);
        LandingActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.noJobLabel).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.jobList)).getAdapter().getItemCount());
    }

    @Test
    public void scrollingLoadsTheNextPageUntilNoneIsLeftAndPullToRefreshStartsOver() throws Exception {
        LandingActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.jobList);

        // Scrolled to the end: the progress row, then the next page asked from Index 9 (10 rows loaded).
        list.scrollBy(0, 5000);
        List<String> loading = rows(activity);
        assertEquals(11, loading.size());
        assertNull(loading.get(10));
        after(2000, activity);
        assertEquals(NEAR, rows(activity));
        // One pin a job: the 12 jobs, 2 promos and the user's own.
        assertEquals(NEAR.size() + 3, map(activity).getMarkers().size());

        // The server has no more: the progress row shows, then goes, and the list stays as it was.
        list.scrollBy(0, 5000);
        assertEquals(13, rows(activity).size());
        after(2000, activity);
        assertEquals(NEAR, rows(activity));
        assertEquals(NEAR.size() + 3, map(activity).getMarkers().size());

        // Pull to refresh (the listener the swipe layout calls) starts over from the first page.
        TestSupport.pullToRefresh((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout));
        after(1000, activity);
        assertEquals(NEAR.subList(0, 10), rows(activity));
    }

    @Test
    public void jobWithoutSalaryIsListedWithNone() {
        // A job ad without a salary, as the backend replacement sends it (no job of its data file lacks one).
        Job job = new Gson().fromJson("{\"name\":\"Cleaner\",\"jobAdType\":1,\"salary\":\"\"}", Job.class);
        RecyclerView list = new RecyclerView(Robolectric.buildActivity(Activity.class).setup().get());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new JobListAdapter(list.getContext(), new ArrayList<>(Arrays.asList(job))));
        assertEquals("Cleaner", rowTitle(list, 0));
    }

    /** The ad each page of the pager opens when tapped, turning to it page by page. */
    static List<String> pagesOpen(LandingActivity activity, ViewPager pager) {
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            shadowMainLooper().idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
                    pager.getChildAt(c).performClick();
                }
            }
            Job ad = shadowOf(activity).getNextStartedActivity().getParcelableExtra("job");
            opened.add(ad.getJobAdId());
        }
        return opened;
    }

    @Test
    public void pagersShowEachFeaturedAdOnceAfterARefreshBringsThem() {
        // Johor Bahru: one listed job, no featured ad and no promo.
        TestSupport.setDeviceLocation(1.4927, 103.7414);
        LandingActivity activity = open();
        AutoScrollViewPager featured = activity.findViewById(R.id.view_pager);
        AutoScrollViewPager promo = activity.findViewById(R.id.view_pager_promo);
        assertEquals(0, featured.getAdapter().getCount());
        assertEquals(0, promo.getAdapter().getCount());

        // Moved to Kuala Lumpur and pulled to refresh: each ad on its own page, nearest first.
        TestSupport.setDeviceLocation(3.1390, 101.6869);
        TestSupport.pullToRefresh((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout));
        after(1000, activity);
        assertEquals(Arrays.asList("100005", "100001", "100003", "100009"), pagesOpen(activity, featured));
        assertEquals(Arrays.asList("100014", "100013"), pagesOpen(activity, promo));
    }

    @Test
    public void pagesLeftShowingAfterARefreshBringsNoAdsOpenNothing() {
        LandingActivity activity = open();
        AutoScrollViewPager featured = activity.findViewById(R.id.view_pager);
        AutoScrollViewPager promo = activity.findViewById(R.id.view_pager_promo);

        // Moved to Johor Bahru (no ads) and pulled to refresh: the page still shown is tapped.
        TestSupport.setDeviceLocation(1.4927, 103.7414);
        TestSupport.pullToRefresh((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout));
        after(1000, activity);
        assertEquals(0, featured.getAdapter().getCount() + promo.getAdapter().getCount());
        featured.getChildAt(0).performClick();
        promo.getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
