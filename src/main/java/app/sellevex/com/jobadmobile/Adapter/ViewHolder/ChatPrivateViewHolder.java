/*
 * Holds the name and message-bubble text views of one chat message row so they are looked up once,
 * when the holder is created.
 */
package app.sellevex.com.jobadmobile.Adapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.sellevex.com.jobadmobile.R;

public class ChatPrivateViewHolder extends RecyclerView.ViewHolder{

    public TextView chatCompanyName;
    public TextView chatBubbleTxt;

    public ChatPrivateViewHolder(View itemView) {
        super(itemView);
        chatBubbleTxt = (TextView)itemView.findViewById(R.id.chatBubbleTxt);
        chatCompanyName = (TextView)itemView.findViewById(R.id.chat_bubble_other_name);
    }
}
