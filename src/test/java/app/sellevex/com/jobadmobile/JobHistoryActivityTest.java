/*
 * Exercises the applied-job history screen under Robolectric against the test backend. One test
 * applies to two jobs through the API, opens the history list from the profile screen's button,
 * and checks the grouped rows against the date the server recorded; it then opens a row's detail
 * screen. The other test passes hand-built JSON straight to loadData to check section order,
 * salary text and the empty state. The helpers bind rows through the list's own adapter, so checks
 * read what the adapter would show for each position.
 */
package app.sellevex.com.jobadmobile;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.sellevex.com.jobadmobile.Communication.ApiCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

@RunWith(RobolectricTestRunner.class)
public class JobHistoryActivityTest {

    /**
     * Runs before each test, so every activity built afterwards talks to the started backend and
     * sees the same fixed device location.
     */
    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.setDeviceLocation(3.1390, 101.6869);
    }

    @Test
    public void profileButtonListsAppliedJobsAndRowOpensDetailWithoutApply() throws Exception {
        // A nanoTime suffix makes a new user on each run, so its history holds only the two
        // applications made below; the token goes out as a Bearer header on each later call.
        String auth = "Bearer " + TestSupport.signedIn("history" + System.nanoTime() + "@example.com").getString("access_token");
        // Applies to two job ids with fixed contact fields; the replies are not checked, because
        // the history list is the check.
        for (String job : new String[]{"100002", "100006"}) {
            TestSupport.http(ApiCall.BASE_URL + "api/jobad/ApplyJobV2",
                    TestSupport.form("JobAdId", job, "name", "Test", "phone", "0123456789", "email", "a@example.com"), auth);
        }
        // The history screen is reached as a user would reach it, and the intent the profile
        // button starts is replayed into the built JobHistoryActivity so its extras are kept.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.appliedJobHistoryBtn).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        JobHistoryActivity history = Robolectric.buildActivity(JobHistoryActivity.class, next).setup().get();
        // Gives the screen's history request time to return and fill the list before rows are
        // read.
        TestSupport.settle(3000);

        // The expected header comes from the server's own DateApplied of the first entry rather
        // than a fixed date, since the applications were made moments ago.
        String applied = new JSONObject(TestSupport.http(ApiCall.BASE_URL + "api/user/GetJobApplyHistory", TestSupport.form(), auth))
                .getJSONArray("JobHistory").getJSONObject(0).getString("DateApplied");
        // Rebuilds dd/MM/yyyy from an ISO string by fixed substrings: 2026-03-05T08:00:00 gives
        // 05/03/2026, the form the section headers use.
        String day = applied.substring(8, 10) + "/" + applied.substring(5, 7) + "/" + applied.substring(0, 4);
        // One section header followed by both job titles, in the order the screen lists them.
        assertEquals("[" + day + ", Admin clerk, Waiter for weekend dinner event]", rows(history).toString());
        assertEquals(View.GONE, history.findViewById(R.id.emptyText).getVisibility());

        // Flat position 1 is the first job under the header; its placeholder view carries the
        // click that opens the detail.
        bound(history, 1).findViewById(R.id.itemPlaceholder).performClick();
        Intent detailIntent = shadowOf(history).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class, detailIntent).setup().get();
        TestSupport.settle(2500);
        assertTrue(((TextView) detail.findViewById(R.id.jobDescription)).getText().toString().startsWith("Admin clerk"));
        // The detail shows the job but hides both apply menus, the plain one and the premium one.
        assertEquals(View.GONE, detail.findViewById(R.id.actionJobMenu).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.actionJobMenu_premium).getVisibility());
    }

    @Test
    public void sectionsGoNewestDayFirstAndUnreadableDatesLast() {
        // Built with no intent and no sign-in; loadData is then called directly with a response
        // body, bypassing the network.
        JobHistoryActivity history = Robolectric.buildActivity(JobHistoryActivity.class).setup().get();
        // Two entries on each of two days at different times (one with milliseconds), one with a
        // null DateApplied that carries only preformatted text, and null or zero salaries.
        history.loadData("{\"error\":0,\"JobHistory\":["
                + job("2026-03-02T09:00:00", "A", "\"Salary\":90.0,\"SalaryCurrency\":\"RM\",\"JobAdType\":1,\"IsFeatured\":false") + ","
                + job("2026-03-05T08:00:00.123", "B", "\"Salary\":2500.0,\"SalaryCurrency\":\"SGD\",\"JobAdType\":3,\"IsFeatured\":true") + ","
                + job("2026-03-02T17:30:00", "C", "\"Salary\":null,\"JobAdType\":null,\"IsFeatured\":null") + ","
                + "{\"DateApplied\":null,\"DateAppliedFormatted\":\"Long ago\",\"JobId\":\"9\",\"JobTitle\":\"D\"},"
                + job("2026-03-05T18:00:00", "E", "\"Salary\":0,\"JobAdType\":2,\"IsFeatured\":false") + "]}");
        // Runs posted main-looper work so the adapter's changes reach the list.
        shadowMainLooper().idle();
        // Newest day first and later time first within a day (E 18:00 before B 08:00, C 17:30
        // before A 09:00); the entry without a date comes last, headed by its formatted text.
        assertEquals("[05/03/2026, E, B, 02/03/2026, C, A, Long ago, D]", rows(history).toString());
        // Flat position 2 is B: the currency and then the salary with its fraction dropped, so
        // 2500.0 shows as 2500.
        assertEquals("SGD 2500", ((TextView) bound(history, 2).findViewById(R.id.jobSalary)).getText().toString());
        // Flat position 4 is C, whose salary is null, so the salary text is empty.
        assertEquals("", ((TextView) bound(history, 4).findViewById(R.id.jobSalary)).getText().toString());

        // An empty array clears the list to zero rows and shows the empty text in its place.
        history.loadData("{\"error\":0,\"JobHistory\":[]}");
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.jobHistoryList)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.emptyText).getVisibility());
    }

    /**
     * Wraps the given applied time and title with a fixed id, company and end date; the extra
     * fields are spliced in as raw JSON so tests can send nulls.
     */
    private static String job(String applied, String title, String more) {
        return "{\"DateApplied\":\"" + applied + "\",\"JobId\":\"1\",\"JobTitle\":\"" + title + "\",\"JobCompany\":\"Co\","
                + "\"PostEndDate\":\"2027-01-01T00:00:00\"," + more + "}";
    }

    /** A freshly created and bound row of the history list at a flat position. */
    private static View bound(JobHistoryActivity history, int position) {
        RecyclerView list = (RecyclerView) history.findViewById(R.id.jobHistoryList);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating a holder of the position's own view type and binding it reads a row whether or
        // not the RecyclerView has laid it out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Section headers and job titles, in list order. */
    private static List<String> rows(JobHistoryActivity history) {
        List<String> out = new ArrayList<>();
        int count = ((RecyclerView) history.findViewById(R.id.jobHistoryList)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            View row = bound(history, i);
            TextView header = (TextView) row.findViewById(R.id.job_history_section);
            // Header rows are recognised by their section view; every other row is read through
            // its job title.
            out.add((header != null ? header : (TextView) row.findViewById(R.id.jobTitle)).getText().toString());
        }
        return out;
    }
}
