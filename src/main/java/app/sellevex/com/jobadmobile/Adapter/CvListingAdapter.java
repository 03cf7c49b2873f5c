/*
 * Shows a list of CV files as rows labelled by position, and starts a PDF download when a row is
 * tapped. The list is held by reference, so changes its owner makes to it show up here. It can be
 * swapped whole or trimmed one row at a time. The context must be a CVListingActivity, because the
 * click handler casts it to reach the download method.
 */
package app.sellevex.com.jobadmobile.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.sellevex.com.jobadmobile.Adapter.ViewHolder.CvViewHolder;
import app.sellevex.com.jobadmobile.CVListingActivity;
import app.sellevex.com.jobadmobile.Model.CVFile;
import app.sellevex.com.jobadmobile.R;

import java.util.ArrayList;

public class CvListingAdapter extends RecyclerView.Adapter<CvViewHolder> {
    private Context context;
    private ArrayList<CVFile> cvFiles;

    public CvListingAdapter(Context context, ArrayList<CVFile> cvFiles) {
        this.context = context;
        this.cvFiles = cvFiles;
    }

    @Override
    public CvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cv_listing_item_layout, parent, false);
        final CvViewHolder cvViewHolder = new CvViewHolder(view);
        // The listener is attached once per holder and reads the holder's position at tap time, so
        // a recycled row downloads the file for whichever item it shows now.
        cvViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CVListingActivity) context).downloadPdfFile(cvViewHolder.cvName.getText().toString(), cvFiles.get(cvViewHolder.getAdapterPosition()).getFileUrl(), context);
            }
        });
        return cvViewHolder;
    }

    @Override
    public void onBindViewHolder(CvViewHolder holder, int position) {
        // Rows are numbered from one, so position 0 reads "Resume File 1". The click handler sends
        // this generated label, not a stored file name, as the download name.
        holder.cvName.setText("Resume File " + (position + 1));
    }

    @Override
    public int getItemCount() {
        return cvFiles.size();
    }

    public void updateList(ArrayList<CVFile> cvFiles) {
        // The old list is emptied in place before the caller's list replaces the reference.
        if (this.cvFiles.size() > 0) {
            this.cvFiles.clear();
        }
        this.cvFiles = cvFiles;
        notifyDataSetChanged();
    }


    public void removeItem(int position) {
        // An out-of-range position only prints the stack trace and leaves the list and the view
        // untouched.
        try {
            cvFiles.remove(position);
            notifyItemRemoved(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
