/*
 * Keeps the image and name views of one CV row, looked up once when the holder is created.
 */
package app.sellevex.com.jobadmobile.Adapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.sellevex.com.jobadmobile.R;

public class CvViewHolder extends RecyclerView.ViewHolder {
    public ImageView cvImg;
    public TextView cvName;
    public CvViewHolder(View itemView) {
        super(itemView);

        cvImg = (ImageView)itemView.findViewById(R.id.cvImg);
        cvName = (TextView)itemView.findViewById(R.id.cvName);
    }
}
