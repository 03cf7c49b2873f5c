/*
 * Holds the job title text and badge image of one marker row, found once by id.
 */
package app.sellevex.com.jobadmobile.Adapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.sellevex.com.jobadmobile.R;

public class MarkerViewHolder extends RecyclerView.ViewHolder {
    public TextView jobTitle;
    public ImageView badge;

    public MarkerViewHolder(View itemView) {
        super(itemView);
        jobTitle = (TextView)itemView.findViewById(R.id.title);
        badge = (ImageView)itemView.findViewById(R.id.badge);
    }
}
