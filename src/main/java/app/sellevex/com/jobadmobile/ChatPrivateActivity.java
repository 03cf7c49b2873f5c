/*
 * Shows one private chat room and keeps its messages in the single list `chats`. Intent extras
 * choose the room, the other party, the job ad and whether the room is deleted. The signed-in user
 * comes from the application singleton, and the room id is recorded as the current room view until
 * the screen is destroyed. Three paths add to `chats`: the send button appends the user's own
 * message after sending it through the SignalR hub, the hub listener appends incoming messages for
 * this room, and loadData puts parsed history in front. The first path that needs the adapter
 * creates it; the others only notify it of inserted positions.
 */
package app.sellevex.com.jobadmobile;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.sellevex.com.jobadmobile.Adapter.ChatPrivateAdapter;
import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.Communication.SignalRHubConnection;
import app.sellevex.com.jobadmobile.Model.Chat;
import app.sellevex.com.jobadmobile.Model.User;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatPrivateActivity extends AppCompatActivity {

    /**
     * Set in initView with stack-from-end so a short list sits at the bottom; each
     * adapter-creation path swaps in a fresh plain LinearLayoutManager.
     */
    private LinearLayoutManager mLinearLayoutManager;

    private RecyclerView mRecyclerView;
    private ChatPrivateAdapter chatPrivateAdapter;
    /**
     * Created in onCreate before the hub listener is registered, so an early incoming message
     * always has a list to go into; handed to the adapter when it is built.
     */
    private ArrayList<Chat> chats;
    /**
     * Comes from the ROOMID extra, 0 when there are no extras; incoming hub messages are kept only
     * when their roomId equals it.
     */
    private int RoomId;
    /**
     * Stays null with no signed-in user, and loadData then builds no adapter.
     */
    private String userId = null;
    private String companyUserId="";
    private String jobAdId = "";
    private String chatTitle = "";
    private String companyName = "";
    /**
     * A deleted room opens read-only: initView disables the text box and send button.
     */
    private Boolean isDeleted = false;
    /**
     * Keys shared by the intent extras and the history request map.
     */
    public static final String ROOMID = "RoomId";
    public static final String INDEX = "Index";
    public static final String OFFSET = "Offset";
    public static final String COMPANYUSERID = "companyUserId";
    public static final String JOBADID = "jobAdId";
    public static final String CHATTITLE = "chatTitle";
    public static final String ISDELETED = "isDeleted";
    public static final String COMPANYNAME = "companyName";

    private EditText chat_text_message;
    private Button send_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_private);
        // Extras are read only when a bundle exists; otherwise the field defaults stay, and a
        // missing string key yields null from getStringExtra.
        if (getIntent().getExtras() != null) {
            RoomId = getIntent().getIntExtra(ROOMID, 0);
            companyUserId = getIntent().getStringExtra(COMPANYUSERID);
            jobAdId = getIntent().getStringExtra(JOBADID);
            chatTitle = getIntent().getStringExtra(CHATTITLE);
            isDeleted = getIntent().getBooleanExtra(ISDELETED,false);
            companyName = getIntent().getStringExtra(COMPANYNAME);
        }
        if (MainApplication.getInstance().getSignedInUser() != null) {
            User user = MainApplication.getInstance().getSignedInUser();
            Log.i("userid",user.getUserId());
            this.userId = user.getUserId();
        }
        // onDestroy resets this to 0.
        MainApplication.getInstance().setCurrentRoomView(RoomId);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionToolbar(toolbar);
        chats = new ArrayList<Chat>();
        initView();
        initSignalRListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.getInstance().setCurrentRoomView(0);
    }

    private void setActionToolbar(Toolbar toolbar) {
        ImageView backBtn = (ImageView) toolbar.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getStringExtra returns null for a missing title, which leaves the layout's own text.
        if (chatTitle != null) {
            TextView title = (TextView) toolbar.findViewById(R.id.navbar_chat_title);
            title.setText(chatTitle);

        }
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.chat_private);

        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        chat_text_message = (EditText) findViewById(R.id.chat_text_message);
        send_message = (Button) findViewById(R.id.btn_send_message);
        send_message.setEnabled(!isDeleted);
        chat_text_message.setEnabled(!isDeleted);
        send_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is rejected: "   " passes isEmpty but trims to length 0, so nothing
                // is sent.
                if (!TextUtils.isEmpty(chat_text_message.getText().toString()) && chat_text_message.getText().toString().trim().length() > 0 && MainApplication.getInstance().getSignedInUser() != null) {
                    User user = MainApplication.getInstance().getSignedInUser();
                    SignalRHubConnection.sendMessage(ChatPrivateActivity.this, user.getUserId(),
                            companyUserId, chat_text_message.getText().toString(), jobAdId, String.valueOf(RoomId));
                    // The local timestamp uses the device's default locale and time zone, not the
                    // server's datePosted format.
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
                    String formattedDate = df.format(c.getTime());
                    // Id 0 because the locally echoed message has no server id yet.
                    Chat chat = new Chat(0, RoomId, user.getUserId(),
                            user.getName(),
                            chat_text_message.getText().toString(),
                            formattedDate);
                    // Reached when neither history nor an incoming message has built the adapter
                    // yet; this one is keyed to the signed-in user's id.
                    if (chatPrivateAdapter == null) {
                        chatPrivateAdapter = new ChatPrivateAdapter(ChatPrivateActivity.this, chats, user.getUserId(), companyName);
                        mRecyclerView.setHasFixedSize(false);
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(ChatPrivateActivity.this));
                        mRecyclerView.setAdapter(chatPrivateAdapter);
                    }
                    // Append, notify only the new last position, then scroll to it so the
                    // just-sent message is visible.
                    chats.add(chat);
                    chatPrivateAdapter.notifyItemInserted(chats.size() - 1);
                    mRecyclerView.smoothScrollToPosition(chats.size() - 1);
                    chat_text_message.setText("");
                }
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // History is requested 200 ms after the screen is set up, asking for 20 messages starting
        // at index 0.
        new Handler().postDelayed((new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put(ROOMID, String.valueOf(RoomId));
                map.put(INDEX, "0");
                map.put(OFFSET, "20");
                ApiCall.getChatRoomHistoryByRoomId(ChatPrivateActivity.this,MainApplication.getInstance().getAccessToken(), map);

            }
        }), 200);
    }

    /**
     * Expects a JSON object whose "chats" array holds Chat objects; Gson parses each element's
     * JSON text.
     */
    public void loadData(final String responseBody) {
        Gson gson = new Gson();
        try {
            JSONArray chatsArray = new JSONObject(responseBody).getJSONArray("chats");

            // The history goes in front of the messages sent or received while it loaded, in the
            // same list object an adapter built earlier holds.
            ArrayList<Chat> history = new ArrayList<Chat>();
            for (int i = 0; i < chatsArray.length(); i++) {
                Chat chat = gson.fromJson(chatsArray.getString(i), Chat.class);
                history.add(chat);
            }

            // The response order is flipped before insertion: [c, b, a] becomes [a, b, c], placed
            // at index 0 ahead of any live messages.
            Collections.reverse(history);
            chats.addAll(0, history);

            // A new adapter already sees every item, so only an existing adapter needs
            // notifyItemRangeInserted over positions 0 to history.size() - 1. An empty list, or no
            // user id, leaves no adapter until a message arrives.
            if (chats.size() > 0 && userId != null && chatPrivateAdapter == null) {
                chatPrivateAdapter = new ChatPrivateAdapter(ChatPrivateActivity.this, chats, userId, companyName);
                mRecyclerView.setHasFixedSize(false);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(ChatPrivateActivity.this));
                mRecyclerView.setAdapter(chatPrivateAdapter);
            } else if (chatPrivateAdapter != null) {
                chatPrivateAdapter.notifyItemRangeInserted(0, history.size());
            }

        } catch (JSONException e) {
            // A malformed body or missing "chats" key aborts before addAll, so the list stays
            // unchanged.
            e.printStackTrace();
        }
    }

    private void initSignalRListener() {
        // Registers on the static hub proxy; the handler builds the Chat off the UI thread and
        // hands only list and adapter changes to runOnUiThread.
        SignalRHubConnection.mHubProxy.on("onReceiveMessage", new SubscriptionHandler1<Object>() {
            @Override
            public void run(Object msg) {
                // A missing key or non-JSON payload throws, is caught below, and the message is
                // dropped.
                try {
                    JSONObject responseObject = new JSONObject(msg.toString());
                    int messageRoomId = responseObject.getInt("roomId");

                    if (RoomId == messageRoomId) {
                        final Chat chat = new Chat(responseObject.getInt("Id"),responseObject.getInt("roomId"), responseObject.getString("userId"),
                                responseObject.getString("name"),
                                responseObject.getString("message"),
                                responseObject.getString("datePosted"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (chatPrivateAdapter == null) {
                                    chatPrivateAdapter = new ChatPrivateAdapter(ChatPrivateActivity.this, chats, userId, companyName);
                                    mRecyclerView.setHasFixedSize(false);
                                    mRecyclerView.setLayoutManager(new LinearLayoutManager(ChatPrivateActivity.this));
                                    mRecyclerView.setAdapter(chatPrivateAdapter);
                                }
                                chats.add(chat);
                                chatPrivateAdapter.notifyItemInserted(chats.size() - 1);
                                mRecyclerView.smoothScrollToPosition(chats.size() - 1);
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, Object.class);
    }

}
