/*
 * Supplies featured-job pages to a pager through RecyclingPagerAdapter, inflating one card layout
 * per recycled view and caching its child views in a ViewHolder kept as the view's tag. getView
 * fills the card from the job at the mapped position. It also wires a tap that opens
 * JobDetailActivity with that job. getPosition turns pager positions into list indices and wraps
 * them only while the loop flag set through setInfiniteLoop is on. getCount reports the plain list
 * size either way.
 */
package app.sellevex.com.jobadmobile.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.sellevex.com.jobadmobile.JobDetailActivity;
import app.sellevex.com.jobadmobile.Model.Job;
import app.sellevex.com.jobadmobile.R;
import app.sellevex.com.jobadmobile.Utils.Utils;

import java.util.ArrayList;

public class AutoScrollViewPagerAdapter extends RecyclingPagerAdapter {
    private ArrayList<Job> jobs;

    private Context context;
    private boolean isInfiniteLoop;
    private int size;

    public AutoScrollViewPagerAdapter(Context context, ArrayList<Job> jobs) {

        this.context = context;
        this.jobs = jobs;
        size = jobs.size();
        isInfiniteLoop = false;
        Log.i("Job Featured", String.valueOf(this.jobs.size()));
    }

    @Override
    public int getItemViewType(int position) {
        // Every page uses the single type 0, so any recycled view can be rebound to any position.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        ViewHolder holder;
        getItemViewType(position);

        // A null view means nothing is available for recycling, so the layout is inflated and the
        // holder built once; later binds only read the holder back from the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.featuredad_content_layout, container, false);
            holder = new ViewHolder();
            holder.jobTitle = (TextView) view.findViewById(R.id.jobTitle);
            holder.jobDescription = (TextView) view.findViewById(R.id.jobDescription);
            holder.jobDate = (TextView) view.findViewById(R.id.jobDate);
            holder.jobSalary = (TextView) view.findViewById(R.id.jobSalary);
            holder.jobBanner = (ImageView) view.findViewById(R.id.jobBanner);
            holder.jobDistance = (TextView) view.findViewById(R.id.jobDistance);
            holder.featureLayout = (RelativeLayout) view.findViewById(R.id.featuredlayout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // If the mapped index falls outside the list, the exception is only logged and the view is
        // returned unfilled, or still showing the job it last held if it was recycled.
        try {
            holder.jobDate.setText(Utils.convertDate(jobs.get(getPosition(position)).getPostEndDate()));
            // Only the exact text "0.0" counts as no salary and blanks the field; any other text
            // is shown with a currency prefix.
            if (!jobs.get(getPosition(position)).getSalary().equals("0.0")) {
                if (jobs.get(getPosition(position)).getSalaryCurrency() != null) {
                    holder.jobSalary.setText(jobs.get(getPosition(position)).getSalaryCurrency() + " " + jobs.get(getPosition(position)).getSalary());
                } else {
                    // With no currency set, the amount gets the "RM " prefix, e.g. salary "2500"
                    // shows "RM 2500".
                    holder.jobSalary.setText("RM " + jobs.get(getPosition(position)).getSalary());
                }
            } else {
                holder.jobSalary.setText("");
            }

            holder.jobDescription.setText(jobs.get(getPosition(position)).getLocationName());
            // The distance is truncated to int before the check, so -0.5 becomes 0 and is still
            // shown with " KM"; -1 or below blanks the field.
            if ((int) jobs.get(getPosition(position)).getDistance() >= 0) {
                holder.jobDistance.setText(jobs.get(getPosition(position)).getDistance() + " KM");
            } else {
                holder.jobDistance.setText("");
            }
            holder.jobTitle.setText(jobs.get(getPosition(position)).getName());
            // Ad types 1, 2 and 3 each pick a banner; any other type sets none, so a recycled card
            // keeps the banner of the job it showed before.
            switch (jobs.get(getPosition(position)).getJobAdType()) {
                case 3: //full time
                    holder.jobBanner.setImageResource(R.drawable.fulltime_banner);
                    break;
                case 1:  // one day
                    holder.jobBanner.setImageResource(R.drawable.odd_banner);
                    break;
                case 2:  // flexible
                    holder.jobBanner.setImageResource(R.drawable.flex_banner);
                    break;
            }

            // The listener captures the pager position and resolves the job only when tapped, so
            // it reads the list as it is then; the catch covers a list that has shrunk since
            // binding.
            holder.featureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, JobDetailActivity.class);
                        // For this putExtra to compile, Job must be Parcelable or Serializable;
                        // the key "job" is the one the detail screen receives.
                        intent.putExtra("job", jobs.get(getPosition(position)));
                        context.startActivity(intent);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public int getCount() {
        // Stays the list size even with the loop on, so getPosition's wrap only matters for
        // positions at or past the end.
        return jobs.size();
    }

    /**
     * get really position
     *
     * @param position
     * @return
     */
    private int getPosition(int position) {
        // With the loop on, the position wraps by the list's current size. For example, with
        // 5 items, position 6 maps to item 1. An emptied list leaves it unchanged.
        return isInfiniteLoop && jobs.size() > 0 ? position % jobs.size() : position;
    }

    /**
     * @return the isInfiniteLoop
     */
    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * @param isInfiniteLoop the isInfiniteLoop to set
     */
    public AutoScrollViewPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        // Returns the adapter so calls can be chained; the new mapping applies from the next
        // getView, because positions are mapped on each bind.
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    /**
     * Holds the card's child views so each rebind skips the findViewById lookups.
     */
    private static class ViewHolder {
        public TextView jobDate;
        public TextView jobTitle;
        public TextView jobDescription;
        public ImageView jobBanner;
        public TextView jobSalary;
        public TextView jobDistance;
        public RelativeLayout featureLayout;

    }

}
