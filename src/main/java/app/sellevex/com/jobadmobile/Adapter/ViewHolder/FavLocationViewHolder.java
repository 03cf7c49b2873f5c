/*
 * Holds the job category name and location address text views of one favourite-location row,
 * looked up once by id.
 */
package app.sellevex.com.jobadmobile.Adapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.sellevex.com.jobadmobile.R;

public class FavLocationViewHolder extends RecyclerView.ViewHolder {
    public TextView JobCategoryName;
    public TextView LocationAddress;


    public FavLocationViewHolder(View itemView) {
        super(itemView);
        JobCategoryName = (TextView)itemView.findViewById(R.id.jobName);
        LocationAddress = (TextView)itemView.findViewById(R.id.locationAddress);
    }
}
