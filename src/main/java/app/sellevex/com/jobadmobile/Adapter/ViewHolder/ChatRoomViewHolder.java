/*
 * Caches the four text views of one chat room row: company name, description, last posted date and
 * bubble count, found once by id when the holder is built.
 */
package app.sellevex.com.jobadmobile.Adapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.sellevex.com.jobadmobile.R;

public class ChatRoomViewHolder extends RecyclerView.ViewHolder {


    public TextView companyName;
    public TextView companyDesc;
    public TextView lastDatePosted;
    public TextView bubbleCount;

    public ChatRoomViewHolder(View itemView) {
        super(itemView);
        companyName = (TextView)itemView.findViewById(R.id.chatroom_company_name);
        companyDesc = (TextView)itemView.findViewById(R.id.chatroom_company_description);
        lastDatePosted = (TextView)itemView.findViewById(R.id.chatroom_last_dateposted);
        bubbleCount = (TextView)itemView.findViewById(R.id.chatroom_bubble_count);
    }
}
