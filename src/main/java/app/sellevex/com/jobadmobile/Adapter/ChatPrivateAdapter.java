/*
 * Shows a chat conversation in a RecyclerView and picks a bubble layout for each message by
 * comparing its sender id with the given user id. Messages from the user get type 0 and the user
 * bubble. Others get type 1 and the other bubble, which also shows the company name when one was
 * supplied.
 */
package app.sellevex.com.jobadmobile.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.sellevex.com.jobadmobile.Adapter.ViewHolder.ChatPrivateViewHolder;
import app.sellevex.com.jobadmobile.Model.Chat;
import app.sellevex.com.jobadmobile.R;

import java.util.ArrayList;

public class ChatPrivateAdapter extends RecyclerView.Adapter<ChatPrivateViewHolder> {

    private Context context;
    private ArrayList<Chat> chats;
    private String userId;
    private String companyName;

    public ChatPrivateAdapter(Context context, ArrayList<Chat> chats, String userId, String companyName) {
        this.context = context;
        this.chats = chats;
        this.userId = userId;
        this.companyName = companyName;
    }

    @Override
    public int getItemViewType(int position) {
        // Matching ignores case, so "AB12" and "ab12" count as the same sender; a null message
        // user id compares unequal and yields type 1.
        return userId.equalsIgnoreCase(chats.get(position).getUserId()) ? 0 : 1;
    }

    @Override
    public ChatPrivateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChatPrivateViewHolder chatViewHolder = null;
        // RecyclerView passes the type from getItemViewType, so type 0 holders always wrap the
        // user bubble and type 1 holders the other bubble.
        if (viewType == 0) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_bubble_item_user, parent, false);
            chatViewHolder = new ChatPrivateViewHolder(view);

        } else {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_bubble_item_other, parent, false);
            chatViewHolder = new ChatPrivateViewHolder(view);
        }
        return chatViewHolder;
    }

    @Override
    public void onBindViewHolder(ChatPrivateViewHolder holder, int position) {
        if (companyName != null) {
            // The company name is written only on type 1 bubbles; with a null name the layout's
            // own text is left as it is.
            if (getItemViewType(position) == 1) {
                holder.chatCompanyName.setText(companyName);
            }
        }
        holder.chatBubbleTxt.setText(chats.get(position).getMessage());

    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    public void addData(Chat chat) {

    }

}
