/*
 * Renders a sectioned job history with the sectioned recycler view library, which keeps the
 * section list and calls the section and child create and bind methods. Each section shows a
 * header text above its jobs. Child rows show title, company, the formatted end date, salary and
 * ad-type icons. Tapping a child opens JobDetailActivity with the job's id rather than the job
 * object, plus a flag extra set to true.
 */
package app.sellevex.com.jobadmobile.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.sellevex.com.jobadmobile.Adapter.ViewHolder.JobHistoryChildViewHolder;
import app.sellevex.com.jobadmobile.Adapter.ViewHolder.JobHistorySectionHeaderViewHolder;
import app.sellevex.com.jobadmobile.JobDetailActivity;
import app.sellevex.com.jobadmobile.Model.JobHistory;
import app.sellevex.com.jobadmobile.Model.JobHistorySection;
import app.sellevex.com.jobadmobile.R;
import app.sellevex.com.jobadmobile.Utils.Utils;

import com.intrusoft.sectionedrecyclerview.SectionRecyclerViewAdapter;

import java.text.DecimalFormat;
import java.util.List;

public class JobHistoryAdapter extends SectionRecyclerViewAdapter<JobHistorySection, JobHistory, JobHistorySectionHeaderViewHolder, JobHistoryChildViewHolder> {

    /**
     * Used both to inflate layouts and to start the detail activity.
     */
    Context context;

    /**
     * Instantiates a new Section recycler view adapter.
     *
     * @param sectionItemList the section item list
     */
    public JobHistoryAdapter(Context context, List<JobHistorySection> sectionItemList) {
        // The library maps flat adapter positions to section and child indices from this list.
        super(context, sectionItemList);
        this.context = context;
    }

    @Override
    public JobHistorySectionHeaderViewHolder onCreateSectionViewHolder(ViewGroup sectionViewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.job_history_header_item, sectionViewGroup, false);
        return new JobHistorySectionHeaderViewHolder(view);
    }

    @Override
    public JobHistoryChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.job_item_layout, childViewGroup, false);
        return new JobHistoryChildViewHolder(view);
    }

    @Override
    public void onBindSectionViewHolder(JobHistorySectionHeaderViewHolder sectionViewHolder, int sectionPosition, JobHistorySection section) {
        sectionViewHolder.name.setText(section.sectionText);
    }

    @Override
    public void onBindChildViewHolder(JobHistoryChildViewHolder childViewHolder, int sectionPosition, int childPosition, final JobHistory job) {

        childViewHolder.jobTitle.setText(job.getJobTitle());
        childViewHolder.jobDesc.setText(job.getJobCompany());
        childViewHolder.jobDate.setText(Utils.convertDate(job.getPostEndDate()));
        // Pattern "0" drops the decimals and rounds, so 2500.6 shows as "2501".
        DecimalFormat df = new DecimalFormat("0");
        // A zero or negative salary leaves the field blank. A missing currency falls back to "RM",
        // so 1800 with no currency shows "RM 1800".
        if (job.getSalary() > 0) {
            if (job.getSalaryCurrency() != null) {
                childViewHolder.jobSalary.setText(job.getSalaryCurrency() + " " + df.format(job.getSalary()));
            } else {
                childViewHolder.jobSalary.setText("RM " + df.format(job.getSalary()));
            }

        } else {
            // Clearing is needed because the view is recycled and could still show a previous
            // job's salary.
            childViewHolder.jobSalary.setText("");
        }

        // Ad types 1 to 3 pick a banner, and the featured flag picks between the featured icon and
        // a coloured location icon. Type 0 clears both icons.
        switch (job.getJobAdType()) {
            case 0:
                childViewHolder.arrowIcon.setImageResource(0);
                childViewHolder.bannerIcon.setImageResource(0);
                childViewHolder.jobTitle.setText(job.getJobTitle());
                break;
            case 1:
                childViewHolder.bannerIcon.setImageResource(R.drawable.odd_banner);
                childViewHolder.jobTitle.setText(job.getJobTitle());
                if (job.getFeatured()) {
                    childViewHolder.arrowIcon.setImageResource(R.drawable.featured_odd);
                } else {
                    childViewHolder.arrowIcon.setImageResource(R.drawable.location_yellow);
                }
                break;
            case 2:
                childViewHolder.bannerIcon.setImageResource(R.drawable.flex_banner);
                childViewHolder.jobTitle.setText(job.getJobTitle());
                if (job.getFeatured()) {
                    childViewHolder.arrowIcon.setImageResource(R.drawable.featured_flexi);
                } else {
                    childViewHolder.arrowIcon.setImageResource(R.drawable.location_green);
                }
                break;
            case 3:
                childViewHolder.bannerIcon.setImageResource(R.drawable.fulltime_banner);
                childViewHolder.jobTitle.setText(job.getJobTitle());
                if (job.getFeatured()) {
                    childViewHolder.arrowIcon.setImageResource(R.drawable.featured_fulltime);
                } else {
                    childViewHolder.arrowIcon.setImageResource(R.drawable.location_blue);
                }
                break;
            // Any other type leaves both icons as the recycled view last had them.
            default:
                break;

        }

        // A new listener replaces the old one on every bind. The final job parameter is captured,
        // so a tap opens the job this row was last bound to.
        childViewHolder.itemPlaceholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.i("history", "click");
                    Intent intent = new Intent(context, JobDetailActivity.class);
                    // Only the job id is passed, together with HideFloatingButton set to true.
                    intent.putExtra("JobAdId", job.getJobId());
                    intent.putExtra("HideFloatingButton", true);
                    context.startActivity(intent);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
