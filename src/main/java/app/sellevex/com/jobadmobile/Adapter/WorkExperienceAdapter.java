/*
 * Lists a CV's work experience entries in a RecyclerView. Each row shows the entry's optional
 * title and date range plus its description, and the row's edit button opens AddCVDialogFragment
 * for that entry. updateRow, updateChanges and removeItem change the shared list in place and then
 * notify RecyclerView of the affected rows. The optional OnItemChangeListener receives the current
 * item count after each bind and after each removal.
 */
package app.sellevex.com.jobadmobile.Adapter;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.sellevex.com.jobadmobile.Adapter.ViewHolder.WorkExperienceViewHolder;
import app.sellevex.com.jobadmobile.DialogFragment.AddCVDialogFragment;
import app.sellevex.com.jobadmobile.Model.CV;
import app.sellevex.com.jobadmobile.ProfileActivity;
import app.sellevex.com.jobadmobile.R;

import java.util.ArrayList;

public class WorkExperienceAdapter extends RecyclerView.Adapter<WorkExperienceViewHolder> {

    private Context context;
    /**
     * The caller's list is used directly, so every edit made here is visible to it and is returned
     * by getCVDetail.
     */
    private ArrayList<CV> workExperiences;
    /**
     * May be null, in which case no counts are reported.
     */
    private OnItemChangeListener onItemChangeListener;


    public WorkExperienceAdapter(Context context, ArrayList<CV> workExperiences, OnItemChangeListener onItemChangeListener) {
        this.context = context;
        this.workExperiences = workExperiences;
        this.onItemChangeListener = onItemChangeListener;

    }

    @Override
    public WorkExperienceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_experience_layout, parent, false);
        final WorkExperienceViewHolder workExperienceViewHolder = new WorkExperienceViewHolder(v);
        workExperienceViewHolder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context must be a ProfileActivity. The CV shown is looked up by the holder's
                // current position at click time; a row that is being removed has none.
                if (workExperienceViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // The dialog receives the CV object itself from the list.
                DialogFragment dialogFragment = AddCVDialogFragment.newInstance(1, true, workExperiences.get(workExperienceViewHolder.getAdapterPosition()));
                dialogFragment.show(((ProfileActivity)context).getSupportFragmentManager(),"CVWe");
            }
        });
        return workExperienceViewHolder;
    }

    @Override
    public void onBindViewHolder(WorkExperienceViewHolder holder, int position) {
        // A null or empty title leaves only the date range. With title "Engineer", start S and end
        // E the text is "Engineer\n(S - E)", and without a title it is "(S - E)".
        if(workExperiences.get(position).getTitle() != null) {
            if(workExperiences.get(position).getTitle().length() > 0) {
                holder.dateTxt.setText(workExperiences.get(position).getTitle() + "\n(" + workExperiences.get(position).getStartDate() + " - " + workExperiences.get(position).getEndDate() + ")");
            } else {
                holder.dateTxt.setText("(" + workExperiences.get(position).getStartDate() + " - " + workExperiences.get(position).getEndDate() + ")");
            }
        } else {
            holder.dateTxt.setText("(" + workExperiences.get(position).getStartDate() + " - " + workExperiences.get(position).getEndDate() + ")");
        }
        holder.workExpTxt.setText(workExperiences.get(position).getDesc());
        // Runs on every bind, not only when the list changes, passing CV type 0 and the full item
        // count.
        if (onItemChangeListener != null) onItemChangeListener.onItemChange(0, getItemCount());
    }

    @Override
    public int getItemCount() {
        return workExperiences.size();
    }

    public void addNewRow() {
    }

    /**
     * A field of "to" sets the end date and "from" sets the start date. Any other value changes
     * nothing but still refreshes the row.
     */
    public void updateRow(String field, String monthYear, int position) {
        // The field name must be non-null, and position must be inside the list or get throws.
        if (field.equals("to")) {
            workExperiences.get(position).setEndDate(monthYear);
        }
        if (field.equals("from")) {
            workExperiences.get(position).setStartDate(monthYear);
        }
        notifyItemChanged(position);
    }

    public ArrayList<CV> getCVDetail() {
        return workExperiences;
    }

    /**
     * Entries are matched by id with ==. The loop does not stop at the first match, so every entry
     * with that id gets the start date, end date, description and title, and each changed row is
     * refreshed.
     */
    public void updateChanges(CV cv) {
        for (int x =0 ; x < workExperiences.size(); x++ ){
            if(workExperiences.get(x).getId() == cv.getId()){
                workExperiences.get(x).setStartDate(cv.getStartDate());
                workExperiences.get(x).setEndDate(cv.getEndDate());
                workExperiences.get(x).setDesc(cv.getDesc());
                workExperiences.get(x).setTitle(cv.getTitle());
                notifyItemChanged(x);
            }

        }
    }

    /**
     * Takes an entry id, not a position. The break is needed because remove shifts the later
     * entries down, so only the first matching entry is removed.
     */
    public void removeItem(int id) {
        for (int x=0;x<workExperiences.size();x++){
            if(workExperiences.get(x).getId() == id){
                workExperiences.remove(x);
                notifyItemRemoved(x);
                if (onItemChangeListener != null) onItemChangeListener.onItemChange(0, getItemCount());
                break;
            }
        }
    }

    /**
     * Lets the owning screen follow the number of rows. The first argument identifies the CV
     * section, and this adapter always sends 0.
     */
    public interface OnItemChangeListener {
        void onItemChange(int CVtype, int itemCount);
    }
}
