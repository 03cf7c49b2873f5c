/*
 * Lists chat rooms, showing company, job title, last update and an unread-count badge for each.
 * Tapping a row opens ChatPrivateActivity with that room's id, company user id, job ad id, title,
 * deleted flag and company name as extras. It then zeroes the room's unread count and refreshes
 * the list so the badge hides.
 */
package app.sellevex.com.jobadmobile.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.sellevex.com.jobadmobile.Adapter.ViewHolder.ChatRoomViewHolder;
import app.sellevex.com.jobadmobile.ChatPrivateActivity;
import app.sellevex.com.jobadmobile.Model.ChatRoom;
import app.sellevex.com.jobadmobile.R;

import java.util.ArrayList;

public class ChatRoomListAdapter extends RecyclerView.Adapter<ChatRoomViewHolder> {
    private Context context;
    private ArrayList<ChatRoom> chatRooms;

    public ChatRoomListAdapter(Context context, ArrayList<ChatRoom> chatRooms) {
        this.context = context;
        this.chatRooms = chatRooms;
    }

    @Override
    public ChatRoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chatroom_item_row, parent, false);
        final ChatRoomViewHolder chatroomViewHolder = new ChatRoomViewHolder(view);
        // The listener is attached once per created holder and reads getAdapterPosition at tap
        // time, so it follows whichever room the holder is bound to then, not the position at
        // creation.
        chatroomViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChatPrivateActivity.class);
                intent.putExtra("RoomId", chatRooms.get(chatroomViewHolder.getAdapterPosition()).getRoomId());
                intent.putExtra("companyUserId", chatRooms.get(chatroomViewHolder.getAdapterPosition()).getCompanyUserId());
                intent.putExtra("jobAdId", chatRooms.get(chatroomViewHolder.getAdapterPosition()).getJobAdId());
                intent.putExtra("chatTitle", chatRooms.get(chatroomViewHolder.getAdapterPosition()).getJobTitle());
                intent.putExtra("isDeleted", chatRooms.get(chatroomViewHolder.getAdapterPosition()).getIsDeleted());
                intent.putExtra("companyName", chatRooms.get(chatroomViewHolder.getAdapterPosition()).getCompanyName());
                context.startActivity(intent);

                //invisible the bubble when chat is opened.
                chatRooms.get(chatroomViewHolder.getAdapterPosition()).setUnreadMessage(0);
                // Rebinding every row lets onBindViewHolder see the zero count and hide this
                // room's badge; the count is changed only in this adapter's list.
                notifyDataSetChanged();
            }
        });
        return chatroomViewHolder;
    }

    @Override
    public void onBindViewHolder(ChatRoomViewHolder holder, int position) {
        // All fields are rewritten on each bind because holders are reused across rooms.
        holder.companyName.setText(chatRooms.get(position).getCompanyName());
        holder.companyDesc.setText(chatRooms.get(position).getJobTitle());
        holder.lastDatePosted.setText(chatRooms.get(position).getLastUpdate());
        //bubble number for chat
        if (chatRooms.get(position).getUnreadMessage() > 0) {
            holder.bubbleCount.setText(chatRooms.get(position).getUnreadMessage().toString());
            holder.bubbleCount.setVisibility(View.VISIBLE);
        } else {
            holder.bubbleCount.setVisibility(View.INVISIBLE);

        }
    }


    @Override
    public int getItemCount() {
        return chatRooms.size();
    }
}
