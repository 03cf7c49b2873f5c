package app.sellevex.com.jobadmobile.Adapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import app.sellevex.com.jobadmobile.R;

/**
 * Loading footer of the job list (progress_bar_layout). JobListAdapter shows it for the null entry
 * that showProgressbar() appends while the next page loads.
 */
public class ProgressBarViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;

    public ProgressBarViewHolder(View itemView) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
    }
}
