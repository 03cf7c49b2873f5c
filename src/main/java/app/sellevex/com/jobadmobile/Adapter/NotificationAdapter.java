/*
 * Shows a RecyclerView list that mixes String section headers with NotificationPush rows, which
 * the caller passes in as one list of Objects. getItemViewType picks the row kind from each
 * element's class, and onCreateViewHolder and onBindViewHolder use it to inflate and fill the
 * matching holder. Taps on a row or its detail button open JobDetailActivity for the
 * notification's job ad. Accept and Decline taps are handed back to the hosting
 * NotificationActivity. removeItem deletes a notification from NotificationDatabase and from the
 * shared list.
 */
package app.sellevex.com.jobadmobile.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.sellevex.com.jobadmobile.Adapter.ViewHolder.HeaderViewHolder;
import app.sellevex.com.jobadmobile.Adapter.ViewHolder.NotificationViewHolder;
import app.sellevex.com.jobadmobile.JobDetailActivity;
import app.sellevex.com.jobadmobile.Model.NotificationPush;
import app.sellevex.com.jobadmobile.NotificationActivity;
import app.sellevex.com.jobadmobile.R;
import app.sellevex.com.jobadmobile.Utils.NotificationDatabase;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    /**
     * Elements are either String headers or NotificationPush items, and their order is the display
     * order. The list is used directly, so removeItem changes the caller's list too.
     */
    private ArrayList<Object> objects;

    private Context context;
    /**
     * Used only by removeItem, to delete the stored copy of a notification.
     */
    private NotificationDatabase mDb;
    public NotificationAdapter(Context context, ArrayList<Object> objects,NotificationDatabase mDb) {
        this.context = context;
        this.objects = objects;
        this.mDb = mDb;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rcv;
        // View type 0 comes from getItemViewType for String elements; every other element gets a
        // notification row.
        if(viewType==0){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_header_layout, parent, false);
            rcv = new HeaderViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notificationlist_layout, parent, false);
            final NotificationViewHolder holder = new NotificationViewHolder(view);
            // Listeners are attached once per holder. They read getAdapterPosition() at click
            // time, so a recycled holder acts on the item it currently shows, and a row that is
            // being removed has no position and ignores the tap.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if(objects.get(holder.getAdapterPosition()) instanceof NotificationPush) {
                        NotificationPush notificationPush = (NotificationPush) objects.get(holder.getAdapterPosition());
                        // A notification without a job ad id ignores the tap instead of opening an
                        // empty detail screen.
                        if (notificationPush.getJobAdId() != null) {
                            Intent intent = new Intent(context, JobDetailActivity.class);
                            intent.putExtra("JobAdId", notificationPush.getJobAdId());
                            context.startActivity(intent);
                        }
                    }
                }
            });

            // Accept and Decline cast the context to NotificationActivity and the item to
            // NotificationPush, so this adapter must be hosted there and these buttons must only
            // sit on notification rows.
            holder.btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    ((NotificationActivity) context).ChatInvitation(holder.getAdapterPosition(),((NotificationPush) objects.get(holder.getAdapterPosition())).getJobAdId(), true);
                }
            });
            holder.btnDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    ((NotificationActivity) context).ChatInvitation(holder.getAdapterPosition(),((NotificationPush) objects.get(holder.getAdapterPosition())).getJobAdId(), false);
                }
            });

            // Same navigation as the whole-row tap, exposed as a separate button.
            holder.detailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (objects.get(holder.getAdapterPosition()) instanceof NotificationPush) {
                        NotificationPush notificationPush = (NotificationPush) objects.get(holder.getAdapterPosition());
                        if (notificationPush.getJobAdId() != null) {
                            Intent intent = new Intent(context, JobDetailActivity.class);
                            intent.putExtra("JobAdId", notificationPush.getJobAdId());
                            context.startActivity(intent);
                        }
                    }
                }
            });

            rcv = holder;
        }

        return  rcv;
    }
    @Override
    public int getItemViewType(int position) {
        // Any element that is not a String, including null, is reported as a notification row.
        return objects.get(position) instanceof String ? 0 : 1;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).headerTitle.setText((String) objects.get(position));

        } else if (holder instanceof NotificationViewHolder) {
            NotificationPush notificationPush = (NotificationPush) objects.get(position);
           ((NotificationViewHolder) holder).NotiTitle.setText(notificationPush.getNotificationMessage());
           ((NotificationViewHolder) holder).NotiDesc.setText(notificationPush.getNotificationBody());
            // Only rows whose type matches "chat_invite", ignoring case, show the Accept/Decline
            // strip. The else branch is needed because a recycled holder keeps the visibility left
            // by its previous row.
            if (notificationPush.getType().equalsIgnoreCase("chat_invite")){
                ((NotificationViewHolder) holder).chat_invite_Placeholder.setVisibility(View.VISIBLE);
            }else{
                ((NotificationViewHolder) holder).chat_invite_Placeholder.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Header entries are left in place, so only NotificationPush rows can be removed. For a
     * position outside the list, get throws, the error is printed and nothing changes.
     */
    public void removeItem(int position) {
        try {
            if (objects.get(position) instanceof NotificationPush) {
                NotificationPush notificationPush = (NotificationPush) objects.get(position);
                // The stored record is deleted before the list entry, while the item is still
                // reachable by position.
                mDb.deleteNotification(notificationPush.getNotificationID());
                objects.remove(position);
                // Tells RecyclerView which single row went away, so the later rows shift with an
                // animation and keep their state.
                notifyItemRemoved(position);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
    @Override
    public int getItemCount() {
        return objects.size();
    }

}
