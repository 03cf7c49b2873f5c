/*
 * Displays saved favourite locations, each row showing a job category name and the first address
 * line. The list is kept by reference. Single rows can be removed by position, or the whole list
 * replaced. Rows get no click handling here.
 */
package app.sellevex.com.jobadmobile.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.sellevex.com.jobadmobile.Adapter.ViewHolder.FavLocationViewHolder;
import app.sellevex.com.jobadmobile.Model.FavLocation;
import app.sellevex.com.jobadmobile.R;

import java.util.ArrayList;

/**
 * <h1> FavLocationAdapter .java </h1>
 * <p> Handle data for Fav Location </p>
 *
 */

public class FavLocationAdapter extends RecyclerView.Adapter<FavLocationViewHolder> {
    private Context context;

    // list of favourite location
    private ArrayList<FavLocation> favLocations;
    /**
     * Constructor
     * @param context
     * @param favLocations
     */
    public FavLocationAdapter(Context context, ArrayList<FavLocation> favLocations) {
        this.context = context;
        this.favLocations = favLocations;
    }

    @Override
    public FavLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favloc_list_layout, parent, false);
        return new FavLocationViewHolder(view);
    }


    @Override
    public void onBindViewHolder(FavLocationViewHolder holder, int position) {
        holder.JobCategoryName.setText(favLocations.get(position).getFavJobCategoryName());
        holder.LocationAddress.setText(favLocations.get(position).getAddress1());

    }

    @Override
    public int getItemCount() {
        return favLocations.size();
    }

    /**
     * An out-of-range position only prints the stack trace; nothing is removed or notified.
     */
    public void removeItem(int position) {
        try {
            favLocations.remove(position);
            notifyItemRemoved(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public void updateChanges(ArrayList<FavLocation> favLocations) {
        // Swaps in the caller's list without clearing the old one, then redraws every row.
        this.favLocations = favLocations;
        notifyDataSetChanged();
    }
}
