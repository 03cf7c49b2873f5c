/*
 * Caches the year text, education text and edit button of one education row so binding code can
 * reach them without looking them up again.
 */
package app.sellevex.com.jobadmobile.Adapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.sellevex.com.jobadmobile.R;

public class EducationViewHolder extends RecyclerView.ViewHolder {

    public TextView yearTxt;
    public TextView eduTxt;
    public ImageButton editBtn;

    public EducationViewHolder(View itemView) {
        super(itemView);
        yearTxt = (TextView)itemView.findViewById(R.id.yearTxt);
        eduTxt = (TextView)itemView.findViewById(R.id.eduTxt);
        editBtn = (ImageButton)itemView.findViewById(R.id.editBtn);
    }


}
