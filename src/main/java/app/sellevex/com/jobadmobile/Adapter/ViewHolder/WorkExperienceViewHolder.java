/*
 * Holds the row's two text views and its edit button, each found once by id when the holder is
 * created, so an adapter can fill them again without searching the row layout each time.
 */
package app.sellevex.com.jobadmobile.Adapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.sellevex.com.jobadmobile.R;

public class WorkExperienceViewHolder extends RecyclerView.ViewHolder {

    public TextView dateTxt, workExpTxt;
    public ImageButton editBtn;
    public WorkExperienceViewHolder(View itemView) {
        super(itemView);

        dateTxt = (TextView) itemView.findViewById(R.id.dateTxt);
        workExpTxt = (TextView) itemView.findViewById(R.id.workExpTxt);
        editBtn = (ImageButton) itemView.findViewById(R.id.editBtn);
    }
}
