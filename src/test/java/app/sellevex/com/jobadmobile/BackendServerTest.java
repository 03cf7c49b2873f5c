/*
 * Checks the backend's answers directly and through the app. The first test signs in with
 * ApiCall.getLoginAPI, then compares the landing list with what GetJobAds returns for the same
 * point. The second calls GetJobAds over HTTP with varied forms. jobAds builds the request form
 * and adds the filter fields only when they are given; the two ids overloads reduce an answer to
 * its job ids in order, which the assertions compare as lists against the backend's fixed job
 * data.
 */
package app.sellevex.com.jobadmobile;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.Model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The backend replacement answers the app's sign-in and job list, by its distance, radius, filter and paging rules. */
@RunWith(RobolectricTestRunner.class)
public class BackendServerTest {

    /** Every key ApiCall.getJobAdsAPI reads from a job. */
    private static final String[] JOB_KEYS = {"jobAdId", "locationId", "longitude", "latitude", "distance", "name",
            "description", "jobAdType", "salary", "toDate", "fromDate", "locationName", "locationAddress", "jobImageURL",
            "jobBannerImageURL", "isJobImagePost", "requirement", "postStartDate", "postEndDate", "salaryCurrency",
            "IsPremier", "IsFeatured", "requireCV", "jobCategoryName"};

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @Test
    public void signsInThroughApiCallAndListsTheServersJobs() throws Exception {
        String email = "api" + System.nanoTime() + "@example.com";
        TestSupport.register(email, "secret123", "Api");
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        EditText user = (EditText) signIn.findViewById(R.id.emailForm);
        EditText password = (EditText) signIn.findViewById(R.id.passwordForm);
        user.setText(email);
        password.setText("secret123");
        // Calls the login request directly instead of clicking, so the check starts at the network
        // path; the activity finishing marks success.
        ApiCall.getLoginAPI(signIn, user, password);
        // Waits up to 16 steps of 500 and stops as soon as the activity is finishing.
        for (int waited = 0; waited < 8000 && !signIn.isFinishing(); waited += 500) {
            TestSupport.settle(500);
        }

        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        User saved = MainApplication.getInstance().getSignedInUser();
        assertEquals(email, saved.getUserName());
        assertEquals("Api Tester", saved.getName());
        // The saved token is the session the server knows.
        JSONObject profile = new JSONObject(TestSupport.http(ApiCall.BASE_URL + "api/user/GetUserProfileWithCV",
                TestSupport.form(), MainApplication.getInstance().getAccessToken())).getJSONObject("Profile");
        assertEquals(email, profile.getString("Email"));

        // The location is set before landing is built, and the direct request below uses the same
        // point.
        TestSupport.setDeviceLocation(3.1343, 101.6866);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        TestSupport.settle(3000);
        // Offset 10 asks for one page of 10; the landing adapter must hold the same count.
        List<String> served = ids(jobAds("3.1343", "101.6866", "50", null, null, "0", "10"));
        RecyclerView list = (RecyclerView) landing.findViewById(R.id.jobList);
        assertEquals(10, served.size());
        assertEquals(served.size(), list.getAdapter().getItemCount());
        assertTrue(TestSupport.screenText(list).contains("Junior web developer"));
    }

    @Test
    public void jobAdsKeepDistanceRadiusFiltersAndPaging() throws Exception {
        // Near Kuala Lumpur: 12 listed ads (types 1..3) within 50 km, nearest first; promos only under featured.
        JSONObject all = jobAds("3.1343", "101.6866", "50", null, null, "0", "100");
        JSONArray jobs = all.getJSONArray("jobs");
        assertEquals(0, all.getInt("error"));
        assertEquals(12, jobs.length());
        assertEquals("[100005, 100006, 100007]", ids(all).subList(0, 3).toString());
        // The nearest ad sits exactly at the query point.
        assertEquals(0.0, jobs.getJSONObject(0).getDouble("distance"), 0.0);
        for (int i = 0; i < jobs.length(); i++) {
            JSONObject job = jobs.getJSONObject(i);
            for (String key : JOB_KEYS) {
                assertTrue(key, job.has(key));
            }
            assertTrue(job.getInt("jobAdType") != 4);
            // Each ad is at least as far away as the one before it, so the list is ordered nearest
            // first.
            assertTrue(i == 0 || job.getDouble("distance") >= jobs.getJSONObject(i - 1).getDouble("distance"));
        }
        List<String> featured = ids(all.getJSONArray("featured"));
        assertTrue(featured.containsAll(Arrays.asList("100001", "100003", "100005", "100009", "100013", "100014")));
        // There are exactly six featured ads, so the containsAll list above is the whole set.
        assertEquals(6, featured.size());

        // Distance from the given point, kept within Radius: 0.09 degrees of latitude north of ad 100015 is 10.01 km.
        JSONArray near = jobAds("5.5041", "100.3288", "10.1", null, null, "0", "10").getJSONArray("jobs");
        assertEquals("100015", near.getJSONObject(0).getString("jobAdId"));
        assertEquals(10.01, near.getJSONObject(0).getDouble("distance"), 0.011);
        // Radius 10 is just below 10.01, so the same ad drops out; the limit applies to the
        // computed distance.
        assertFalse(ids(jobAds("5.5041", "100.3288", "10", null, null, "0", "10")).contains("100015"));

        // JobTypeFilter is the sum odd 1 + flexi 2 + full time 4; promos still pass under featured.
        JSONObject odd = jobAds("3.1343", "101.6866", "50", "1", null, "0", "100");
        // The ids are sorted because the filter check is about which ads appear, not their order.
        assertEquals("[100002, 100003, 100010]", sorted(ids(odd)).toString());
        assertEquals("[100003, 100013, 100014]", sorted(ids(odd.getJSONArray("featured"))).toString());
        // Filter 6 is flexi plus full time, which removes the 3 odd-job ads: 12 minus 3 gives 9.
        assertEquals(9, jobAds("3.1343", "101.6866", "50", "6", null, "0", "100").getJSONArray("jobs").length());

        // JobCategoryFilter is a category id (12 Food & Beverage); "0" is all.
        assertEquals("[100001, 100002]", sorted(ids(jobAds("3.1343", "101.6866", "50", null, "12", "0", "100"))).toString());
        // Category 0 returns the same 12 ads as sending no category at all.
        assertEquals(12, jobAds("3.1343", "101.6866", "50", null, "0", "0", "100").getJSONArray("jobs").length());

        // Paging: Index is how many ads the app already holds (it sends jobs.size() - 1 with its loading row), Offset the page size.
        List<String> pages = new ArrayList<>(ids(jobAds("3.1343", "101.6866", "50", null, null, "0", "5")));
        // Indexes 0, 5 and 10 with pages of 5 give 5, 5 and 2 ads; joined, they equal the full
        // list in order.
        pages.addAll(ids(jobAds("3.1343", "101.6866", "50", null, null, "5", "5")));
        pages.addAll(ids(jobAds("3.1343", "101.6866", "50", null, null, "10", "5")));
        assertEquals(ids(all), pages);
        // Index 12 equals the total, so the answer is an empty page rather than an error.
        assertEquals(0, jobAds("3.1343", "101.6866", "50", null, null, "12", "5").getJSONArray("jobs").length());
    }

    private static JSONObject jobAds(String lat, String lng, String radius, String type, String category,
                                     String index, String offset) throws Exception {
        Map<String, String> form = TestSupport.form("Latitude", lat, "Longitude", lng, "Radius", radius,
                "Index", index, "Offset", offset);
        // Filters are added only when given, so null tests the server's default, which is
        // different from sending 0.
        if (type != null) {
            form.put("JobTypeFilter", type);
        }
        if (category != null) {
            form.put("JobCategoryFilter", category);
        }
        return new JSONObject(TestSupport.http(ApiCall.BASE_URL + "api/jobad/GetJobAds", form, null));
    }

    private static List<String> ids(JSONObject answer) throws Exception {
        return ids(answer.getJSONArray("jobs"));
    }

    private static List<String> ids(JSONArray jobs) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < jobs.length(); i++) {
            ids.add(jobs.getJSONObject(i).getString("jobAdId"));
        }
        return ids;
    }

    private static List<String> sorted(List<String> ids) {
        // Sorts in place and returns the same list, so the argument is changed too.
        Collections.sort(ids);
        return ids;
    }
}
