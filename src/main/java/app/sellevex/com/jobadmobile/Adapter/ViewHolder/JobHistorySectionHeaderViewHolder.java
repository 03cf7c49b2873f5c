/*
 * Keeps the single text view that shows a job history section's name.
 */
package app.sellevex.com.jobadmobile.Adapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.sellevex.com.jobadmobile.R;

public class JobHistorySectionHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView name;

    public JobHistorySectionHeaderViewHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.job_history_section);
    }
}
