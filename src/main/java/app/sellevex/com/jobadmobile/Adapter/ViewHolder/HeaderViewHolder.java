package app.sellevex.com.jobadmobile.Adapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.sellevex.com.jobadmobile.R;

/**
 * Section header row of the notification list (notification_header_layout). It holds only the
 * header text, which NotificationAdapter sets from the String item.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView headerTitle;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        headerTitle = (TextView) itemView.findViewById(R.id.headerTitle);
    }
}
