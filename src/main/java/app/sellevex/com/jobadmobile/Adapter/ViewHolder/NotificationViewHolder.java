/*
 * Caches the views of one notification row: title and body texts, the chat-invite strip with its
 * Accept and Decline buttons, and a detail button. NotificationAdapter attaches click listeners to
 * these buttons once per holder and, on each bind, shows or hides the strip by notification type.
 */
package app.sellevex.com.jobadmobile.Adapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sellevex.com.jobadmobile.R;

public class NotificationViewHolder extends RecyclerView.ViewHolder {
    public TextView NotiTitle;
    public TextView NotiDesc;
    public Button btnAccept,btnDecline;
    public ImageButton detailBtn;
    public LinearLayout chat_invite_Placeholder;
    public NotificationViewHolder(View itemView) {
        super(itemView);
        NotiTitle = (TextView)itemView.findViewById(R.id.notiTitle);
        NotiDesc = (TextView)itemView.findViewById(R.id.notiDesc);
        chat_invite_Placeholder = (LinearLayout)itemView.findViewById(R.id.chat_invite_placeholder);
        btnAccept = (Button)itemView.findViewById(R.id.btn_accept_chat);
        btnDecline = (Button)itemView.findViewById(R.id.btn_decline_chat);
        detailBtn = (ImageButton)itemView.findViewById(R.id.detailBtn);

    }
}
