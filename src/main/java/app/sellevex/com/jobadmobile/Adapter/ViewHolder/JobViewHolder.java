/*
 * Caches the views of one job list row: title, description, salary, distance and date texts, a
 * banner image, a second icon and the surrounding layout. All are looked up by id once, when
 * RecyclerView creates the holder.
 */
package app.sellevex.com.jobadmobile.Adapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sellevex.com.jobadmobile.R;

public class JobViewHolder extends RecyclerView.ViewHolder {

    /**
     * Bound to the view with id markerIcon.
     */
    public ImageView arrowIcon;
    public TextView jobTitle;
    public TextView jobDesc;
    public TextView jobSalary;
    public TextView jobDistance;
    public TextView jobDate;
    public ImageView bannerIcon;
    public LinearLayout itemPlaceholder;

    public JobViewHolder(View itemView) {
        super(itemView);
        arrowIcon = (ImageView) itemView.findViewById(R.id.markerIcon);
        jobTitle = (TextView)itemView.findViewById(R.id.jobTitle);
        jobDesc = (TextView)itemView.findViewById(R.id.jobDesc);
        jobSalary = (TextView)itemView.findViewById(R.id.jobSalary);
        jobDistance = (TextView)itemView.findViewById(R.id.jobDistance);
        jobDate = (TextView)itemView.findViewById(R.id.jobDate);
        bannerIcon = (ImageView)itemView.findViewById(R.id.bannerIcon);
        itemPlaceholder = (LinearLayout)itemView.findViewById(R.id.itemPlaceholder);

    }
}
