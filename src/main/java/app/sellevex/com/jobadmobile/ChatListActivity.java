package app.sellevex.com.jobadmobile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.sellevex.com.jobadmobile.Adapter.ChatRoomListAdapter;
import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.Communication.SignalRHubConnection;
import app.sellevex.com.jobadmobile.Model.ChatRoom;

import com.google.gson.Gson;

import java.util.ArrayList;

import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's chat rooms. A tap on a room opens ChatPrivateActivity (ChatRoomListAdapter does that).
 * The list reloads when the user comes back from a room and when a message arrives over the hub.
 * It is also the target of chat notifications, so it may be the only screen in its task.
 */
public class ChatListActivity extends AppCompatActivity {

    /**
     * The hub proxy the reload handler is registered on. A new proxy (after a new sign-in) gets
     * its own handler, and one handler serves every ChatListActivity.
     */
    private static HubProxy listenedProxy;
    /**
     * The instance on screen, if any; set in onResume and cleared in onPause.
     */
    private static volatile ChatListActivity visibleInstance;

    private RecyclerView chatRoomList;
    private TextView emptyText;
    private ChatRoomListAdapter chatRoomListAdapter;
    private ArrayList<ChatRoom> chatRooms = new ArrayList<ChatRoom>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionToolbar(toolbar);

        initView();
    }

    private void setActionToolbar(Toolbar toolbar) {
        ImageView backBtn = (ImageView) toolbar.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * When this screen is the only one in the task (opened from a notification), the landing
     * screen is started first so going back does not leave the app.
     */
    private void goBack() {
        if (isTaskRoot()) {
            Intent intent = new Intent(ChatListActivity.this, LandingActivity.class);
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
        chatRoomList = (RecyclerView) findViewById(R.id.chatRoomList);
        emptyText = (TextView) findViewById(R.id.emptyText);

        chatRoomList.setHasFixedSize(false);
        chatRoomList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRooms();
            }
        }, 200);
    }

    private void loadRooms() {
        if (MainApplication.getInstance().getAccessToken() == null) {
            emptyText.setText("Please sign in to see your messages.");
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        ApiCall.getChatRoomAPI(this, MainApplication.getInstance().getAccessToken());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a room: its unread count and last message have changed on the server.
        loadRooms();
    }

    @Override
    protected void onResume() {
        super.onResume();
        visibleInstance = this;
        initSignalRListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (visibleInstance == this) {
            visibleInstance = null;
        }
    }

    private static void initSignalRListener() {
        HubProxy proxy = SignalRHubConnection.mHubProxy;
        // The proxy is null until SignalR has been started.
        if (proxy == null || proxy == listenedProxy) {
            return;
        }
        listenedProxy = proxy;
        proxy.on("onReceiveMessage", new SubscriptionHandler1<Object>() {
            @Override
            public void run(Object msg) {
                final ChatListActivity activity = visibleInstance;
                if (activity != null) {
                    // Hub callbacks may arrive off the main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!activity.isFinishing()) {
                                activity.loadRooms();
                            }
                        }
                    });
                }
            }
        }, Object.class);
    }

    /**
     * Called by ApiCall with the GetChatRooms answer (its "error" already checked to be 0). The
     * rooms are in the "ChatRooms" array.
     */
    public void loadData(String responseBody) {
        Gson gson = new Gson();
        ArrayList<ChatRoom> rooms = new ArrayList<ChatRoom>();
        try {
            JSONObject obj = new JSONObject(responseBody);
            JSONArray roomArray = obj.optJSONArray("ChatRooms");
            if (roomArray != null) {
                for (int i = 0; i < roomArray.length(); i++) {
                    ChatRoom chatRoom = gson.fromJson(roomArray.getString(i), ChatRoom.class);
                    if (chatRoom == null) {
                        continue;
                    }
                    // The adapter unboxes the unread count.
                    if (chatRoom.getUnreadMessage() == null) {
                        chatRoom.setUnreadMessage(0);
                    }
                    if (chatRoom.getIsDeleted() == null) {
                        chatRoom.setIsDeleted(false);
                    }
                    rooms.add(chatRoom);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        chatRooms = rooms;
        chatRoomListAdapter = new ChatRoomListAdapter(this, chatRooms);
        chatRoomList.setAdapter(chatRoomListAdapter);

        if (chatRooms.size() > 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setText("No conversations yet.");
            emptyText.setVisibility(View.VISIBLE);
        }
    }
}
