/*
 * Lists the education entries of a CV, each showing an optional title with its graduation date and
 * a description. Each row has an edit button that opens a dialog filled with that entry.
 * updateChanges and removeItem match entries by id, while updateRow works by position. After each
 * bind and each removal the listener, if set, receives type 1 and the current item count. The
 * context must be a ProfileActivity, because the edit click casts it to get the fragment manager.
 */
package app.sellevex.com.jobadmobile.Adapter;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.sellevex.com.jobadmobile.Adapter.ViewHolder.EducationViewHolder;
import app.sellevex.com.jobadmobile.DialogFragment.AddEduDialogFragment;
import app.sellevex.com.jobadmobile.Model.CV;
import app.sellevex.com.jobadmobile.ProfileActivity;
import app.sellevex.com.jobadmobile.R;

import java.util.ArrayList;

public class EducationAdapter extends RecyclerView.Adapter<EducationViewHolder> {
    private Context context;
    // list of education in CV detail
    private ArrayList<CV> educations;
    /**
     * Optional; when null, no count callbacks are made.
     */
    private OnItemChangeListener onItemChangeListener;

    /**
     * EducationAdapter constructor
     *
     * @param context
     * @param educations
     * @param onItemChangeListener
     */
    public EducationAdapter(Context context, ArrayList<CV> educations, OnItemChangeListener onItemChangeListener) {
        this.context = context;
        this.educations = educations;
        this.onItemChangeListener = onItemChangeListener;
    }

    @Override
    public EducationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.education_item_layout, parent, false);
        final EducationViewHolder educationViewHolder = new EducationViewHolder(view);
        educationViewHolder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show education dialog fragment when click edit button
                // send value to dialog to show in form (none for a row that is being removed)
                if (educationViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                DialogFragment dialogFragment = AddEduDialogFragment.newInstance(2, true, educations.get(educationViewHolder.getAdapterPosition()));
                dialogFragment.show(((ProfileActivity) context).getSupportFragmentManager(), "CVEdu");

            }
        });
        return educationViewHolder;
    }

    @Override
    public void onBindViewHolder(EducationViewHolder holder, int position) {
        // A non-empty title goes on its own line above the date, e.g. "BSc\n(Graduated in X)". A
        // null or empty title leaves only the bracketed end date.
        if (educations.get(position).getTitle() != null) {
            if (educations.get(position).getTitle().length() > 0)
                holder.yearTxt.setText(educations.get(position).getTitle() + "\n(Graduated in " + educations.get(position).getEndDate() + ")");
            else
                holder.yearTxt.setText("(Graduated in " + educations.get(position).getEndDate() + ")");
        } else {
            holder.yearTxt.setText("(Graduated in " + educations.get(position).getEndDate() + ")");
        }

        holder.eduTxt.setText(educations.get(position).getDesc());
        // This runs on every bind, so the listener is called repeatedly while rows scroll into
        // view, not only when the list changes.
        if (onItemChangeListener != null) {
            onItemChangeListener.onItemChange(1, getItemCount());
        }

    }

    @Override
    public int getItemCount() {
        return educations.size();
    }

    public void addNewRow() {

    }

    public void updateRow(String monthYear, int position) {
        // Changes only the end date of the entry at that position and redraws just that row.
        educations.get(position).setEndDate(monthYear);
        notifyItemChanged(position);
    }

    /**
     * Returns the live list, so edits by the caller change what the adapter shows.
     */
    public ArrayList<CV> getCVDetail() {
        return educations;
    }

    public void updateChanges(CV cv) {
        // There is no break, so every entry with the same id gets the start date, end date,
        // description and title copied over and is redrawn.
        for (int i = 0; i < educations.size(); i++) {
            if (educations.get(i).getId() == cv.getId()) {
                educations.get(i).setStartDate(cv.getStartDate());
                educations.get(i).setEndDate(cv.getEndDate());
                educations.get(i).setDesc(cv.getDesc());
                educations.get(i).setTitle(cv.getTitle());
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Removes only the first entry with the given id. The break also stops the loop from
     * continuing over shifted indices. The count callback fires only when something was removed.
     */
    public void removeItem(int id) {
        for (int i = 0; i < educations.size(); i++) {
            if (educations.get(i).getId() == id) {
                educations.remove(i);
                notifyItemRemoved(i);
                if (onItemChangeListener != null) {
                    onItemChangeListener.onItemChange(1, getItemCount());
                }
                break;
            }
        }
    }

    /**
     * Implemented by the host to learn how many items a list of the given type holds after binds
     * and removals.
     */
    public interface OnItemChangeListener {
        public void onItemChange(int cvType, int itemCount);
    }
}
