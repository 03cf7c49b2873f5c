/*
 * Shows a paged job list in which a null entry stands for a loading row. The view type is chosen
 * by a null check; showProgressbar appends a null, and removeProgressBar either removes it or
 * clears everything. Job rows show the ad-type banner and icons, location, salary, distance and
 * the formatted end date. Tapping a row passes the whole Job object to JobDetailActivity. The list
 * is held by reference and can be replaced through updateJobBasedOnType.
 */
package app.sellevex.com.jobadmobile.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.sellevex.com.jobadmobile.Adapter.ViewHolder.JobViewHolder;
import app.sellevex.com.jobadmobile.Adapter.ViewHolder.ProgressBarViewHolder;
import app.sellevex.com.jobadmobile.JobDetailActivity;
import app.sellevex.com.jobadmobile.Model.Job;
import app.sellevex.com.jobadmobile.R;
import app.sellevex.com.jobadmobile.Utils.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

//Job list adapter
public class JobListAdapter extends RecyclerView.Adapter {


    /**
     * View type ids from getItemViewType: a non-null job gives 1 and a null entry gives 0.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private Context context;
    private DisplayImageOptions options;
    private ArrayList<Job> jobs;

    public JobListAdapter(Context context, ArrayList<Job> jobs) {
        this.context = context;
        // Image options: disk cache only, EXIF orientation respected, the view reset before each
        // load, and a 1000 ms fade-in.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(1000))
                .build();
        this.jobs = jobs;
    }

    @Override
    public int getItemViewType(int position) {
        // E.g. [job, job, null] gives types 1, 1, 0, so the third row gets the progress bar
        // layout.
        return jobs.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any type other than VIEW_ITEM gets the progress bar layout.
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.job_item_layout, parent, false);
            viewHolder = new JobViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar_layout, parent, false);
            viewHolder = new ProgressBarViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof JobViewHolder) {

            // Same ad-type scheme as the history list. Types 1 to 3 set a banner and pick either
            // the featured icon or a coloured location icon. Type 0 clears both, and other values
            // leave the recycled view's icons unchanged.
            switch (jobs.get(position).getJobAdType()) {
                case 0:
                    ((JobViewHolder) holder).arrowIcon.setImageResource(0);
                    ((JobViewHolder) holder).bannerIcon.setImageResource(0);
                    ((JobViewHolder) holder).jobTitle.setText(jobs.get(position).getName());
                    break;
                case 1:
                    ((JobViewHolder) holder).bannerIcon.setImageResource(R.drawable.odd_banner);
                    ((JobViewHolder) holder).jobTitle.setText(jobs.get(position).getName());
                    if (jobs.get(position).isFeatured()) {
                        ((JobViewHolder) holder).arrowIcon.setImageResource(R.drawable.featured_odd);
                    } else {
                        ((JobViewHolder) holder).arrowIcon.setImageResource(R.drawable.location_yellow);
                    }
                    break;
                case 2:
                    ((JobViewHolder) holder).bannerIcon.setImageResource(R.drawable.flex_banner);
                    ((JobViewHolder) holder).jobTitle.setText(jobs.get(position).getName());
                    if (jobs.get(position).isFeatured()) {
                        ((JobViewHolder) holder).arrowIcon.setImageResource(R.drawable.featured_flexi);
                    } else {
                        ((JobViewHolder) holder).arrowIcon.setImageResource(R.drawable.location_green);
                    }
                    break;
                case 3:
                    ((JobViewHolder) holder).bannerIcon.setImageResource(R.drawable.fulltime_banner);
                    ((JobViewHolder) holder).jobTitle.setText(jobs.get(position).getName());
                    if (jobs.get(position).isFeatured()) {
                        ((JobViewHolder) holder).arrowIcon.setImageResource(R.drawable.featured_fulltime);
                    } else {
                        ((JobViewHolder) holder).arrowIcon.setImageResource(R.drawable.location_blue);
                    }
                    break;
                default:
                    break;

            }

            ((JobViewHolder) holder).jobDesc.setText(jobs.get(position).getLocationName());

            // Salary is a string here: a missing or non-numeric value counts as none, like "0.0".
            // It is shown as stored, e.g. "2500.00" stays "2500.00".
            double salary = 0;
            try {
                if (jobs.get(position).getSalary() != null) salary = Double.parseDouble(jobs.get(position).getSalary());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Only a positive parsed value shows the salary, prefixed by its currency or "RM",
            // e.g. "RM 2500.00" when the currency is null.
            if (salary > 0) {

                if (jobs.get(position).getSalaryCurrency() != null) {
                    ((JobViewHolder) holder).jobSalary.setText(jobs.get(position).getSalaryCurrency() + " " + jobs.get(position).getSalary());
                } else {
                    ((JobViewHolder) holder).jobSalary.setText("RM " + jobs.get(position).getSalary());
                }

            } else {
                ((JobViewHolder) holder).jobSalary.setText("");
            }

            // A positive distance is shown with " KM" appended. The distance view is made visible
            // only if the location text is gone. Otherwise the distance view is hidden only while
            // the location text is visible, so its visibility follows jobDesc's state rather than
            // its own.
            if (jobs.get(position).getDistance() > 0) {
                if (((JobViewHolder) holder).jobDesc.getVisibility() == View.GONE) {
                    ((JobViewHolder) holder).jobDistance.setVisibility(View.VISIBLE);
                }
                ((JobViewHolder) holder).jobDistance.setText(jobs.get(position).getDistance() + " KM");
            } else {
                if (((JobViewHolder) holder).jobDesc.getVisibility() == View.VISIBLE)
                    ((JobViewHolder) holder).jobDistance.setVisibility(View.GONE);
            }

            ((JobViewHolder) holder).jobDate.setText(Utils.convertDate(jobs.get(position).getPostEndDate()));

            ((JobViewHolder) holder).itemPlaceholder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, JobDetailActivity.class);
                    // position was fixed at bind time.
                    intent.putExtra("job", jobs.get(position));
                    context.startActivity(intent);

                }
            });

        } else if (holder instanceof ProgressBarViewHolder) {
            ((ProgressBarViewHolder) holder).progressBar.setIndeterminate(true);
        }

    }


    @Override
    public int getItemCount() {
        return jobs.size();
    }


    /**
     * Counts whole days from fromdate to toDate, both parsed with the pattern
     * yyyy-MM-dd'T'HH:mm:ss and the time dropped. More than one day gives e.g. "-3 days", exactly
     * one gives "-1 day", and zero or a negative span gives "". Input that does not fit the
     * pattern makes Joda throw IllegalArgumentException.
     */
    private String getDayBetweenDate(String fromdate, String toDate) {
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");
        return Days.daysBetween(dtf.parseLocalDate(fromdate),
                dtf.parseLocalDate(toDate)).getDays() > 1
                ? "-" + Days.daysBetween(dtf.parseLocalDate(fromdate),
                dtf.parseLocalDate(toDate)).getDays() + " days"
                : Days.daysBetween(dtf.parseLocalDate(fromdate),
                dtf.parseLocalDate(toDate)).getDays() == 1 ?
                "-" + Days.daysBetween(dtf.parseLocalDate(fromdate),
                        dtf.parseLocalDate(toDate)).getDays() + " day" : "";
    }

    /**
     * The appended null becomes a progress row at the end, through getItemViewType.
     */
    public void showProgressbar() {
        jobs.add(null);
        notifyItemInserted(jobs.size() - 1);
    }

    public void removeProgressBar(boolean isClearData) {
        // Clearing drops every job, placeholder included, and redraws the whole list.
        if (isClearData) {
            jobs.clear();
            notifyDataSetChanged();
        } else {
            if (jobs != null && jobs.size() > 0) {
                // Removes only the first null. Breaking right after the removal keeps the for-each
                // iterator from advancing over the changed list, which would throw
                // ConcurrentModificationException.
                for (Job job : jobs) {
                    if (job == null) {
                        jobs.remove(job);
                        // After the removal the size equals the old index of the last row: with
                        // [job, job, null] the size becomes 2, the placeholder's former position.
                        // This lines up when the null was last, which is where showProgressbar
                        // puts it.
                        notifyItemRemoved(jobs.size());
                        break;
                    }
                }
            }
        }

    }

    public void updateJobBasedOnType(ArrayList<Job> jobArray) {
        // The old list is emptied in place before the caller's list replaces it, so any
        // placeholder in it is dropped as well.
        if (jobs.size() > 0) {
            jobs.clear();
        }
        jobs = jobArray;
        notifyDataSetChanged();
    }

}
