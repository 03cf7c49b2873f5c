/*
 * Shows jobs by name in marker list rows. Tapping either the badge or the title opens
 * JobDetailActivity with that Job object as the "job" extra. The list is held by reference and is
 * never changed here.
 */
package app.sellevex.com.jobadmobile.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.sellevex.com.jobadmobile.Adapter.ViewHolder.MarkerViewHolder;
import app.sellevex.com.jobadmobile.JobDetailActivity;
import app.sellevex.com.jobadmobile.Model.Job;
import app.sellevex.com.jobadmobile.R;

import java.util.ArrayList;

/**
 * <h1>MarkerListAdapter.java</h1>
 * <p> The marker list adapter.</p>
 *
 */


public class MarkerListAdapter extends RecyclerView.Adapter<MarkerViewHolder> {
    private Context context;
    private ArrayList<Job> jobs;

    /**
     * Constructor
     *
     * @param context
     * @param jobs
     */
    public MarkerListAdapter(Context context, ArrayList<Job> jobs) {
        this.context = context;
        this.jobs = jobs;
    }

    @Override
    public MarkerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.marker_list_item, parent, false);
        MarkerViewHolder markerViewHolder = new MarkerViewHolder(view);
        return markerViewHolder;
    }

    @Override
    public void onBindViewHolder(MarkerViewHolder holder, final int position) {
        holder.jobTitle.setText(jobs.get(position).getName());
        // Both listeners are rebuilt on every bind and capture the bound position, so a tap sends
        // the job found at that index in the list. The badge and title handlers do the same thing.
        holder.badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, JobDetailActivity.class);
                intent.putExtra("job", jobs.get(position));
                context.startActivity(intent);
            }
        });
        holder.jobTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, JobDetailActivity.class);
                intent.putExtra("job", jobs.get(position));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }
}
