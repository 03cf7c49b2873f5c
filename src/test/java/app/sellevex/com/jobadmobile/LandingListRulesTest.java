/*
 * Tests two app helpers outside the landing screen. EndlessRecyclerOnScrollListener runs on a
 * 30-row list of 50-pixel rows inside a 500-pixel host; the test checks when onLoadMore fires, and
 * with which page number, across dismissProgressBar and reset. RecyclingPagerAdapter gets an
 * adapter that records each convertView it is handed; the test checks that a destroyed page's view
 * is reused for a later position of the same type, and that a type outside the declared count is
 * not reused.
 */
package app.sellevex.com.jobadmobile;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.sellevex.com.jobadmobile.Adapter.RecyclingPagerAdapter;
import app.sellevex.com.jobadmobile.Utils.EndlessRecyclerOnScrollListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/** The rules the job list's paging and the landing pagers rest on. */
@RunWith(RobolectricTestRunner.class)
public class LandingListRulesTest {

    @Test
    public void endlessScrollAsksOncePerPageAndOnlyWhenScrollingDown() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        LinearLayoutManager layoutManager = new LinearLayoutManager(host);
        list.setLayoutManager(layoutManager);
        // Thirty rows of 50 px give 1500 px of content, so the list can scroll both far from the
        // end and right to it.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        // A fixed 500 px height shows ten rows, so the layout manager reports real first and last
        // visible positions.
        host.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
        // The first layout runs before the listener is added, so it cannot start a load.
        shadowMainLooper().idle();

        final List<Integer> asked = new ArrayList<>();
        // onLoadMore only records the page it is asked for; the list never grows, so the end stays
        // reachable.
        EndlessRecyclerOnScrollListener endless = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                asked.add(page);
            }
        };
        list.addOnScrollListener(endless);

        list.scrollBy(0, 300);          // far from the end
        // A zero-delta callback, as a relayout sends, must not load.
        endless.onScrolled(list, 0, 0); // the call a layout change makes
        assertEquals(Arrays.asList(), asked);

        // Reaching the end asks for page 2, the page after the first.
        list.scrollBy(0, 5000);         // at the end: page 2
        list.scrollBy(0, -100);
        // While that load is still open, more scrolling at the end asks nothing.
        list.scrollBy(0, 100);          // still loading page 2: not again
        assertEquals(Arrays.asList(2), asked);

        // Ending the load lets the next request through.
        endless.dismissProgressBar();
        // Only a downward scroll near the end triggers a load, and the page number then moves on
        // to 3.
        list.scrollBy(0, -100);         // up, near the end: no load
        assertEquals(Arrays.asList(2), asked);
        list.scrollBy(0, 100);          // down again: page 3
        assertEquals(Arrays.asList(2, 3), asked);

        endless.reset();                // reloaded from the start: the next page is 2 again
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
        assertEquals(Arrays.asList(2, 3, 2), asked);
    }

    /** A pager adapter of plain views that records the convertView each getView call was handed. */
    static RecyclingPagerAdapter pager(final int typeCount, final List<View> handed) {
        return new RecyclingPagerAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup container) {
                // Each convertView is recorded so the test sees what was reused; a new TextView is
                // made only when none is handed.
                handed.add(convertView);
                return convertView != null ? convertView : new TextView(container.getContext());
            }

            @Override
            public int getItemViewType(int position) {
                // One type: the position itself, as the promo pager answers; two types: even / odd, 7 off range.
                return typeCount == 1 ? position : position == 7 ? 7 : position % 2;
            }

            @Override
            public int getViewTypeCount() {
                return typeCount;
            }

            @Override
            public int getCount() {
                return 10;
            }
        };
    }

    @Test
    public void pagerRecyclesPagesWhateverTypeTheyAnswer() {
        // A plain FrameLayout serves as the pager's container.
        FrameLayout container = new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get());
        List<View> handed = new ArrayList<>();

        RecyclingPagerAdapter anyType = pager(1, handed);
        // With one view type, the view destroyed at position 0 returns for position 5 even though
        // each position answers its own type number. It is handed back as convertView and re-added
        // to the container.
        View first = (View) anyType.instantiateItem(container, 0);
        anyType.destroyItem(container, 0, first);
        assertSame(first, anyType.instantiateItem(container, 5));
        assertSame(first, handed.get(1));
        assertSame(container, first.getParent());

        RecyclingPagerAdapter twoTypes = pager(2, handed);
        View even = (View) twoTypes.instantiateItem(container, 0);
        View odd = (View) twoTypes.instantiateItem(container, 1);
        twoTypes.destroyItem(container, 0, even);
        twoTypes.destroyItem(container, 1, odd);
        // With two types a destroyed view returns only for a position of its own parity: odd 1
        // goes to 3 and even 0 goes to 2.
        assertSame(odd, twoTypes.instantiateItem(container, 3));
        assertSame(even, twoTypes.instantiateItem(container, 2));
        // Position 7 answers type 7, outside a count of two, so its destroyed view is not reused
        // and getView receives null.
        View offRange = (View) twoTypes.instantiateItem(container, 7);
        twoTypes.destroyItem(container, 7, offRange);
        assertNotSame(offRange, twoTypes.instantiateItem(container, 7));
        assertNull(handed.get(handed.size() - 1));
    }
}
