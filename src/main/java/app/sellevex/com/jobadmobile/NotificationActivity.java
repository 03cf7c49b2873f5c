package app.sellevex.com.jobadmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.sellevex.com.jobadmobile.Adapter.NotificationAdapter;
import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.Model.NotificationPush;
import app.sellevex.com.jobadmobile.Utils.NotificationDatabase;
import app.sellevex.com.jobadmobile.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push notifications stored on the device, newest first, under date headers. Opening the
 * screen marks them all read. A left swipe deletes one, "Clear" deletes all, and a chat invite
 * row can be accepted or declined. It is the target of most push notifications, so it may be the
 * only screen in its task.
 */
public class NotificationActivity extends AppCompatActivity {

    public static final String CHATROOMID = "ChatRoomId";
    public static final String STATUS = "Status";
    private static final int SIGN_IN_ACTIVITY_RESULT = 111;
    /**
     * Header rows (String items) of NotificationAdapter have this view type.
     */
    private static final int HEADER_VIEW_TYPE = 0;

    private RecyclerView notificationList;
    private TextView emptyText;
    private TextView clearAllBtn;
    private NotificationAdapter notificationAdapter;
    private NotificationDatabase mDb;
    /**
     * The list the adapter holds: String date headers, each followed by its NotificationPush rows.
     */
    private ArrayList<Object> objects = new ArrayList<Object>();

    /**
     * The invite answered by the request in flight: its notification id and the answer.
     */
    private String inviteNotificationId;
    private boolean inviteAccepted;
    /**
     * An invite tapped while signed out, answered once sign-in returns.
     */
    private NotificationPush pendingInvite;
    private boolean pendingAccept;

    /**
     * A new push was stored: show it (and mark it read, since it is on screen).
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadNotifications();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        mDb = new NotificationDatabase(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionToolbar(toolbar);

        initView();
        // The list is built in onResume, which also runs when the screen comes back to the front.
    }

    private void setActionToolbar(Toolbar toolbar) {
        ImageView backBtn = (ImageView) toolbar.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        clearAllBtn = (TextView) toolbar.findViewById(R.id.clearAllBtn);
        clearAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearAll();
            }
        });
    }

    /**
     * When this screen is the only one in the task (opened from a notification), the landing
     * screen is started first so going back does not leave the app.
     */
    private void goBack() {
        if (isTaskRoot()) {
            Intent intent = new Intent(NotificationActivity.this, LandingActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void initView() {
        notificationList = (RecyclerView) findViewById(R.id.notificationList);
        emptyText = (TextView) findViewById(R.id.emptyText);

        notificationList.setHasFixedSize(false);
        notificationList.setLayoutManager(new LinearLayoutManager(this));

        initSwipe();
    }

    /**
     * Rebuilds the list from the database: newest first, with a header before each new date.
     * Everything shown is then marked read.
     */
    private void loadNotifications() {
        ArrayList<NotificationPush> notifications = mDb.getAllNotification();
        // Rows come back in insertion order.
        Collections.reverse(notifications);

        Map<String, List<NotificationPush>> byDate = new LinkedHashMap<String, List<NotificationPush>>();
        for (NotificationPush notificationPush : notifications) {
            // The adapter compares the type, so it must not be null.
            if (notificationPush.getType() == null) {
                notificationPush.setType("");
            }
            String date = notificationPush.getNotificationDate() != null ? notificationPush.getNotificationDate() : "";
            if (!byDate.containsKey(date)) {
                byDate.put(date, new ArrayList<NotificationPush>());
            }
            byDate.get(date).add(notificationPush);
        }

        objects = new ArrayList<Object>();
        for (Map.Entry<String, List<NotificationPush>> entry : byDate.entrySet()) {
            objects.add(entry.getKey());
            objects.addAll(entry.getValue());
        }

        notificationAdapter = new NotificationAdapter(this, objects, mDb);
        notificationList.setAdapter(notificationAdapter);

        // On LandingActivity the drawer count and the launcher badge then go back to 0.
        mDb.updateAllNotification();

        updateEmptyState();
    }

    private void updateEmptyState() {
        boolean empty = objects.size() == 0;
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        clearAllBtn.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * Removes a row (and its database entry) and then the date header above it when that header
     * has no rows left.
     */
    private void removeRow(int position) {
        if (position < 0 || position >= objects.size() || !(objects.get(position) instanceof NotificationPush)) {
            return;
        }
        notificationAdapter.removeItem(position);

        int headerPosition = position - 1;
        if (headerPosition >= 0 && objects.get(headerPosition) instanceof String) {
            boolean nextIsRow = position < objects.size() && objects.get(position) instanceof NotificationPush;
            if (!nextIsRow) {
                objects.remove(headerPosition);
                notificationAdapter.notifyItemRemoved(headerPosition);
            }
        }
        updateEmptyState();
    }

    private void initSwipe() {
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Date headers cannot be swiped away.
                if (viewHolder.getItemViewType() == HEADER_VIEW_TYPE) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                if (direction == ItemTouchHelper.LEFT) {
                    removeRow(position);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    Utils.drawSwipeToDelete(NotificationActivity.this, c, viewHolder.itemView, dX);
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(notificationList);
    }

    private void confirmClearAll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Delete all notifications?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDb.deleteAll();
                loadNotifications();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Called by NotificationAdapter's accept (true) and decline (false) buttons of a chat invite
     * row. For a chat invite the push's job ad id carries the chat room id.
     */
    public void ChatInvitation(int position, String jobAdId, boolean accept) {
        if (position < 0 || position >= objects.size() || !(objects.get(position) instanceof NotificationPush)) {
            return;
        }
        NotificationPush notificationPush = (NotificationPush) objects.get(position);

        if (jobAdId == null || jobAdId.trim().length() == 0) {
            Toast.makeText(this, "This invitation has no chat room.", Toast.LENGTH_LONG).show();
            return;
        }

        if (MainApplication.getInstance().getSignedInUser() == null || MainApplication.getInstance().getAccessToken() == null) {
            // Answered after sign-in returns.
            pendingInvite = notificationPush;
            pendingAccept = accept;
            Intent intent = new Intent(NotificationActivity.this, SignInActivity.class);
            startActivityForResult(intent, SIGN_IN_ACTIVITY_RESULT);
            return;
        }

        sendInviteAnswer(position, notificationPush, jobAdId, accept);
    }

    private void sendInviteAnswer(int position, NotificationPush notificationPush, String roomId, boolean accept) {
        inviteNotificationId = notificationPush.getNotificationID();
        inviteAccepted = accept;

        Map<String, String> map = new HashMap<String, String>();
        map.put(CHATROOMID, roomId.trim());
        map.put(STATUS, accept ? "accept" : "decline");
        ApiCall.updateChatRoomInviteAPI(this, MainApplication.getInstance().getAccessToken(), map, position);
    }

    /**
     * Called by ApiCall once the server took the answer (its "error" was 0). The invite row is
     * removed, and an accepted invite opens the chat list, where the new room now is.
     */
    public void responseChatInvite(int position, String responseBody) {
        // The list may have been rebuilt since the request, so the row is found by its id first.
        int rowPosition = findRow(inviteNotificationId);
        if (rowPosition < 0) {
            rowPosition = position;
        }
        removeRow(rowPosition);

        String message = null;
        try {
            message = new JSONObject(responseBody).optString("message", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (message != null && message.trim().length() > 0 && !"null".equals(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

        if (inviteAccepted) {
            Intent intent = new Intent(NotificationActivity.this, ChatListActivity.class);
            startActivity(intent);
        }
        inviteNotificationId = null;
    }

    private int findRow(String notificationId) {
        if (notificationId == null) {
            return -1;
        }
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) instanceof NotificationPush
                    && notificationId.equals(((NotificationPush) objects.get(i)).getNotificationID())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SIGN_IN_ACTIVITY_RESULT) {
            NotificationPush invite = pendingInvite;
            pendingInvite = null;
            if (resultCode == RESULT_OK && invite != null
                    && MainApplication.getInstance().getSignedInUser() != null
                    && MainApplication.getInstance().getAccessToken() != null) {
                int position = findRow(invite.getNotificationID());
                if (position >= 0) {
                    sendInviteAnswer(position, invite, invite.getJobAdId(), pendingAccept);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("GcmBroadcastIntent"));
        // Pushes that arrived while another screen was in front.
        loadNotifications();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
    }

    @Override
    protected void onDestroy() {
        mDb.close();
        super.onDestroy();
    }
}
