/*
 * Shows the user's job applications grouped by the day each was applied. Once the screen is set
 * up, a delayed task asks ApiCall for the history with the saved access token, and ApiCall hands
 * the answer back to loadData. loadData turns each JSON entry into a JobHistory and fills in its
 * missing numbers. It files the entry under a day key built from DateApplied, sorts each day and
 * then the days, and gives them to JobHistoryAdapter. The empty text shows only when no section
 * was built.
 */
package app.sellevex.com.jobadmobile;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.sellevex.com.jobadmobile.Adapter.JobHistoryAdapter;
import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.Model.JobHistory;
import app.sellevex.com.jobadmobile.Model.JobHistorySection;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The jobs the user applied to, in one section per day applied, newest day first. A tap on a job
 * opens its detail (JobHistoryAdapter does that).
 */
public class JobHistoryActivity extends AppCompatActivity {

    /**
     * The server's DateApplied format.
     */
    private static final String DATE_APPLIED_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Section key of a job whose DateApplied cannot be read; such jobs come last.
     */
    private static final int UNKNOWN_DAY = 0;

    /**
     * Both views are looked up in initView and filled by loadData, so loadData relies on onCreate
     * having run first.
     */
    private RecyclerView jobHistoryList;
    private TextView emptyText;
    private JobHistoryAdapter jobHistoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionToolbar(toolbar);

        initView();
    }

    /**
     * The back arrow in the custom toolbar just finishes this activity.
     */
    private void setActionToolbar(Toolbar toolbar) {
        ImageView backBtn = (ImageView) toolbar.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        jobHistoryList = (RecyclerView) findViewById(R.id.jobHistoryList);
        emptyText = (TextView) findViewById(R.id.emptyText);

        // The list's own size may change with its content, so RecyclerView is not told that it is
        // fixed.
        jobHistoryList.setHasFixedSize(false);
        jobHistoryList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The request is posted to the main thread's queue with a 200 ms delay rather than sent at
        // once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // getAccessToken gives the "Bearer ..." header value, or null when no token is
                // saved.
                ApiCall.getJobApplyHistoryAPI(JobHistoryActivity.this, MainApplication.getInstance().getAccessToken());
            }
        }, 200);
    }

    /**
     * Called by ApiCall with the GetJobApplyHistory answer (its "error" already checked to be 0).
     * The jobs are in the "JobHistory" array.
     */
    public void loadData(String responseBody) {
        Gson gson = new Gson();
        // appliedFormat is final so that the anonymous comparator below can use it.
        final SimpleDateFormat appliedFormat = new SimpleDateFormat(DATE_APPLIED_FORMAT, Locale.ENGLISH);
        // Formatting a date as yyyyMMdd and reading it as an int gives year*10000 + month*100 +
        // day. A later day therefore always has a larger key, and every real day is above
        // UNKNOWN_DAY.
        SimpleDateFormat dayKeyFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        SimpleDateFormat headerFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

        // Day key (yyyyMMdd as an int) -> jobs of that day, and -> the section header text.
        Map<Integer, List<JobHistory>> jobsByDay = new LinkedHashMap<Integer, List<JobHistory>>();
        Map<Integer, String> headerByDay = new LinkedHashMap<Integer, String>();

        try {
            JSONObject obj = new JSONObject(responseBody);
            // optJSONArray gives null when the key is missing or not an array, and then no section
            // is built.
            JSONArray historyArray = obj.optJSONArray("JobHistory");
            if (historyArray != null) {
                for (int i = 0; i < historyArray.length(); i++) {
                    // Each element is turned back into JSON text and read by Gson. An element that
                    // is JSON null becomes the text "null", which Gson reads as null, so the check
                    // below skips it.
                    JobHistory jobHistory = gson.fromJson(historyArray.getString(i), JobHistory.class);
                    if (jobHistory == null) {
                        continue;
                    }
                    sanitise(jobHistory);

                    // Jobs whose DateApplied is missing, shorter than 19 characters or not in the
                    // server format all share key 0.
                    int day = UNKNOWN_DAY;
                    String header;
                    Date applied = parseApplied(appliedFormat, jobHistory.getDateApplied());
                    if (applied != null) {
                        day = Integer.parseInt(dayKeyFormat.format(applied));
                        header = headerFormat.format(applied);
                    } else if (jobHistory.getDateAppliedFormatted() != null) {
                        header = jobHistory.getDateAppliedFormatted();
                    } else {
                        header = "Earlier";
                    }

                    // Only the first job to open a day sets that day's header, and later jobs of
                    // the day don't change it. For key 0 this means the first unreadable job's
                    // text names the whole group.
                    if (!jobsByDay.containsKey(day)) {
                        jobsByDay.put(day, new ArrayList<JobHistory>());
                        headerByDay.put(day, header);
                    }
                    jobsByDay.get(day).add(jobHistory);
                }
            }
        } catch (JSONException e) {
            // On malformed JSON the jobs read before the error are kept, and the list below is
            // still built from them.
            e.printStackTrace();
        }

        List<JobHistorySection> sections = new ArrayList<JobHistorySection>();
        for (Map.Entry<Integer, List<JobHistory>> entry : jobsByDay.entrySet()) {
            List<JobHistory> jobs = entry.getValue();
            // Within a day, the latest application first.
            Collections.sort(jobs, new Comparator<JobHistory>() {
                @Override
                public int compare(JobHistory a, JobHistory b) {
                    Date da = parseApplied(appliedFormat, a.getDateApplied());
                    Date db = parseApplied(appliedFormat, b.getDateApplied());
                    // A job whose date can't be parsed counts as time 0, so it sorts after every
                    // dated job of its day.
                    long ta = da != null ? da.getTime() : 0L;
                    long tb = db != null ? db.getTime() : 0L;
                    // Comparing with < and > rather than subtracting avoids cutting a long
                    // difference down to an int.
                    return ta < tb ? 1 : (ta > tb ? -1 : 0);
                }
            });
            // headerByDay was filled for every key of jobsByDay in the same step, so this lookup
            // never misses.
            sections.add(new JobHistorySection(jobs, headerByDay.get(entry.getKey()), entry.getKey()));
        }
        // JobHistorySection sorts the higher index, the later day, first.
        Collections.sort(sections);

        // A new adapter is made on each call, so a repeated load replaces the list rather than
        // adding to it.
        jobHistoryAdapter = new JobHistoryAdapter(this, sections);
        jobHistoryList.setAdapter(jobHistoryAdapter);

        // sections is empty when the answer has no JobHistory array or no readable entry, or fails
        // to parse before its first entry.
        emptyText.setVisibility(sections.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The adapter unboxes the salary, the ad type and the featured flag, so missing values get
     * their "none" value.
     */
    private static void sanitise(JobHistory jobHistory) {
        if (jobHistory.getSalary() == null) {
            jobHistory.setSalary(0.0);
        }
        if (jobHistory.getJobAdType() == null) {
            jobHistory.setJobAdType(0);
        }
        if (jobHistory.getFeatured() == null) {
            jobHistory.setFeatured(false);
        }
    }

    private static Date parseApplied(SimpleDateFormat format, String dateApplied) {
        // A null or shorter string can't match the 19-character pattern, so it is rejected before
        // parsing. A ParseException also yields null, so callers only test for null.
        if (dateApplied == null || dateApplied.length() < 19) {
            return null;
        }
        try {
            // Only the first 19 characters carry the pattern; fractions of a second are ignored.
            return format.parse(dateApplied.substring(0, 19));
        } catch (ParseException e) {
            return null;
        }
    }
}
