/*
 * Exercises chat end to end, with the app's screens and SignalRHubConnection on one side and the
 * company side of a test chat server, reached over HTTP at HUB, on the other. Most tests first run
 * signIn, which fills the userId and token fields that openRoom, companySays and companyReads
 * depend on, so those helpers work only after it. openRoom has the company invite the user to a
 * job and accepts through the app's API, returning a room id that companySays and companyReads
 * then use to push and read messages. Each test sets the hub state itself: left off, started by
 * connectAsSignInDoes, or started by a real sign-in, since delivery and notifications depend on
 * it.
 */
package app.sellevex.com.jobadmobile;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.Communication.SignalRHubConnection;
import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat: room list, history and send, live messages, unread badge, hub connection. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Base address of the chat server; the company endpoints and the abort endpoint are built on
     * it.
     */
    private static final String HUB = "https://api.chatserver.example:6162/";

    /**
     * Set by signIn, or in the sign-in test from the app's stored session; token includes the
     * Bearer prefix.
     */
    private String userId;
    private String token;

    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.setDeviceLocation(3.1390, 101.6869);
    }

    @Test
    public void landingAndProfileOpenTheRoomListWhoseRowOpensTheRoom() throws Exception {
        signIn();
        // One company message gives the room a last message and one unread.
        int room = openRoom("100001");
        companySays(room, "Can you start on Monday?");

        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // Both entry points, the landing message button and the profile chat button, must start
        // ChatListActivity.
        landing.findViewById(R.id.messageBtn).performClick();
        Intent toList = shadowOf(landing).getNextStartedActivity();
        assertEquals(ChatListActivity.class.getName(), toList.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.chatBtn).performClick();
        assertEquals(ChatListActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class, toList).setup().get();
        final RecyclerView rooms = (RecyclerView) list.findViewById(R.id.chatRoomList);
        // Rooms load in the background, so the wait ends once the first row is laid out.
        TestSupport.settleUntil(() -> rooms.getChildCount() > 0);
        assertEquals(1, rooms.getAdapter().getItemCount());
        String row = TestSupport.screenText(rooms.getChildAt(0));
        assertTrue(row, row.startsWith("Kopi Corner Sdn Bhd\nBarista (flexible shifts)\n"));
        // After the company name and job title, the row ends with the last message time as day,
        // three-letter month, year and time, then the unread count 1; (?s) lets .* match across
        // the line breaks.
        assertTrue(row, row.matches("(?s).*\n\\d{2}-[A-Z][a-z]{2}-\\d{4} \\d{2}:\\d{2}:\\d{2}\n1\n"));

        rooms.getChildAt(0).performClick();
        Intent toRoom = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatPrivateActivity.class.getName(), toRoom.getComponent().getClassName());
        // The room row passes the room id, company user id and job id as extras.
        assertEquals(room, toRoom.getIntExtra(ChatPrivateActivity.ROOMID, 0));
        assertEquals("c-kopi-corner", toRoom.getStringExtra(ChatPrivateActivity.COMPANYUSERID));
        assertEquals("100001", toRoom.getStringExtra(ChatPrivateActivity.JOBADID));
    }

    @Test
    public void roomShowsHistorySendsOverTheHubAndSkipsEmptyMessages() throws Exception {
        signIn();
        int room = openRoom("100005");
        companySays(room, "Please send your portfolio.");
        // Signed in before this run: the hub was never started.
        assertEquals(ConnectionState.Disconnected, SignalRHubConnection.mHubConnection.getState());

        ChatPrivateActivity chat = openRoomScreen().get();
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.chat_private);
        // The company name line is removed so only message text is compared; the history holds
        // just the one company message.
        assertEquals("Please send your portfolio.\n", TestSupport.screenText(messages).replace("Sentral Tech Solutions Sdn Bhd\n", ""));

        EditText input = (EditText) chat.findViewById(R.id.chat_text_message);
        View send = chat.findViewById(R.id.btn_send_message);
        // Empty and blank input are both ignored: no row is added and the hub is not started for
        // them.
        input.setText("");
        send.performClick();
        input.setText("   ");
        send.performClick();
        TestSupport.settle(1000);
        assertEquals(1, messages.getAdapter().getItemCount());
        assertEquals(ConnectionState.Disconnected, SignalRHubConnection.mHubConnection.getState());

        input.setText("Here is the link.");
        // A real message appears at once and the input is cleared, before the hub round trip.
        send.performClick();
        TestSupport.settle(500);
        assertEquals(2, messages.getAdapter().getItemCount());
        assertTrue(TestSupport.screenText(messages).endsWith("Here is the link.\n"));
        assertEquals("", input.getText().toString());
        // Sending started the hub first.
        TestSupport.settleUntil(() -> companyReads(room).length() == 2);
        assertEquals(ConnectionState.Connected, SignalRHubConnection.mHubConnection.getState());
        JSONArray seen = companyReads(room);
        assertEquals(2, seen.length());
        assertEquals("Here is the link.", seen.getJSONObject(1).getString("message"));
        assertEquals(userId, seen.getJSONObject(1).getString("userId"));
    }

    @Test
    public void companyMessageIsAppendedInTheOpenRoomAndNotifiedOtherwise() throws Exception {
        signIn();
        int room = openRoom("100002");
        connectAsSignInDoes();

        ActivityController<ChatPrivateActivity> controller = openRoomScreen();
        final NotificationManager manager = notificationManager();
        final RecyclerView messages = (RecyclerView) controller.get().findViewById(R.id.chat_private);
        // With the room open, a live message is appended to the list and no notification is
        // posted.
        companySays(room, "Interview at 10am?");
        TestSupport.settleUntil(() -> TestSupport.screenText(messages).contains("Interview at 10am?"));
        assertEquals("Interview at 10am?\n", TestSupport.screenText(messages).replace("Jalan Events Sdn Bhd\n", ""));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        controller.get().findViewById(R.id.backBtn).performClick();
        // The room is closed and destroyed, so the next message can surface only as a
        // notification.
        controller.pause().stop().destroy();
        companySays(room, "Please confirm.");
        TestSupport.settleUntil(() -> shadowOf(manager).getAllNotifications().size() > 0);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification text is the company name, a spaced colon and the message; tapping it
        // opens the room list.
        assertEquals("Jalan Events Sdn Bhd : Please confirm.",
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ChatListActivity.class.getName(),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void historyArrivingAfterALiveMessageIsShownBeforeIt() throws Exception {
        signIn();
        int room = openRoom("100003");
        companySays(room, "Thanks for applying.");
        connectAsSignInDoes();

        Activity list = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        final RecyclerView rooms = (RecyclerView) list.findViewById(R.id.chatRoomList);
        TestSupport.settleUntil(() -> rooms.getChildCount() > 0);
        rooms.getChildAt(0).performClick();
        // Dialogs are counted before the room opens, so the wait below detects the history
        // request's own progress dialog.
        final int dialogs = ShadowDialog.getShownDialogs().size();
        ChatPrivateActivity chat = Robolectric.buildActivity(ChatPrivateActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        final RecyclerView messages = (RecyclerView) chat.findViewById(R.id.chat_private);
        // the history is answered; its progress dialog still shows when the company writes again
        TestSupport.settleUntil(() -> ShadowDialog.getShownDialogs().size() > dialogs);
        // After a short pause the live message arrives while the history dialog is still up; the
        // history must still end up above it.
        TestSupport.settle(150);
        companySays(room, "When can you start?");
        // Once the dialog is gone, the history has been applied.
        TestSupport.settleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        TestSupport.settle(300);
        String shown = TestSupport.screenText(messages);
        assertTrue(shown, shown.contains("Thanks for applying.") && shown.endsWith("When can you start?\n"));
        assertTrue(shown, shown.indexOf("Thanks for applying.") < shown.indexOf("When can you start?"));
    }

    @Test
    public void aHubThatCannotConnectTellsTheSenderAndNotifiesOnceConnected() throws Exception {
        signIn();
        int room = openRoom("100003");
        // The connect attempt runs offline, so the hub stays Disconnected.
        TestSupport.offline(ChatTest::connectAsSignInDoes);
        assertEquals(ConnectionState.Disconnected, SignalRHubConnection.mHubConnection.getState());

        ActivityController<ChatPrivateActivity> controller = openRoomScreen();
        final ChatPrivateActivity chat = controller.get();
        // Sending while offline shows the communication error dialog instead of delivering the
        // message.
        TestSupport.offline(() -> {
            ((EditText) chat.findViewById(R.id.chat_text_message)).setText("Are you there?");
            chat.findViewById(R.id.btn_send_message).performClick();
            TestSupport.settle(1000);
        });
        assertTrue(TestSupport.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("We are experiencing difficulty communicating with the server."));
        controller.pause().stop().destroy();

        // Connecting again while online lets Login register the user, after which a company
        // message is notified.
        SignalRHubConnection.connect();
        TestSupport.settle(1000);   // the hub's Login goes through
        companySays(room, "We are here.");
        final NotificationManager manager = notificationManager();
        TestSupport.settleUntil(() -> shadowOf(manager).getAllNotifications().size() > 0);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void unreadCountShowsOnTheMessageButtonBadgesOnResume() throws Exception {
        signIn();
        int room = openRoom("100004");
        // Two unread messages should give a badge count of 2 on both screens.
        companySays(room, "Hello");
        companySays(room, "Are you there?");
        connectAsSignInDoes();

        ActivityController<LandingActivity> landing = Robolectric.buildActivity(LandingActivity.class).setup();
        final TextView landingBadge = badgeOf(landing.get().findViewById(R.id.messageBtn));
        TestSupport.settleUntil(() -> landingBadge.getVisibility() == View.VISIBLE);
        assertEquals("2", landingBadge.getText().toString());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        final TextView profileBadge = badgeOf(profile.findViewById(R.id.chatBtn));
        TestSupport.settleUntil(() -> profileBadge.getVisibility() == View.VISIBLE);
        assertEquals("2", profileBadge.getText().toString());

        // The messages are read (history loaded): the next resume hides the badge.
        TestSupport.http(ApiCall.BASE_URL + "api/chat/GetChatHistory",
                TestSupport.form("RoomId", String.valueOf(room), "Index", "0", "Offset", "20"), token);
        // When the count drops to zero the badge is hidden with GONE, unlike the message button,
        // which uses INVISIBLE.
        landing.pause().resume();
        TestSupport.settleUntil(() -> landingBadge.getVisibility() == View.GONE);
        assertEquals(View.GONE, landingBadge.getVisibility());
    }

    @Test
    public void signInConnectsAndRegistersTheUserAndSignOutDisconnects() throws Exception {
        String email = "chat" + System.nanoTime() + "@test.example";
        TestSupport.register(email, "secret123", "Test");
        final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.emailForm)).setText(email);
        ((EditText) signIn.findViewById(R.id.passwordForm)).setText("secret123");
        // A real sign-in, unlike signIn(), starts the hub and registers the user with it.
        signIn.findViewById(R.id.signInBtn).performClick();
        TestSupport.settleUntil(() -> signIn.isFinishing());
        TestSupport.settle(1000);
        assertEquals(ConnectionState.Connected, SignalRHubConnection.mHubConnection.getState());

        // Login registered the connection for this user: a company message reaches the app.
        userId = MainApplication.getInstance().getSignedInUser().getUserId();
        // The fields come from the app's session so openRoom and companySays can act for this
        // user; the stored token already has the Bearer prefix.
        token = MainApplication.getInstance().getAccessToken();
        companySays(openRoom("100009"), "Welcome!");
        final NotificationManager manager = notificationManager();
        TestSupport.settleUntil(() -> shadowOf(manager).getAllNotifications().size() > 0);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        NavigationView nav = (NavigationView) landing.findViewById(R.id.nav_view);
        // performIdentifierAction returns true only when the menu item is handled.
        assertTrue(nav.getMenu().performIdentifierAction(R.id.signOut, 0));
        TestSupport.settleUntil(() -> MainApplication.getInstance().getSignedInUser() == null);
        assertEquals(ConnectionState.Disconnected, SignalRHubConnection.mHubConnection.getState());
        assertNull(MainApplication.getInstance().getSignedInUser());
    }

    @Test
    public void signalRClientInvokesTheHubDeliversEventsToHandlersAndReportsStates() throws Exception {
        signIn();
        int room = openRoom("100008");
        // A bare client on the same hub, without SignalRHubConnection, checks the library against
        // the server.
        final HubConnection connection = new HubConnection(HUB);
        HubProxy proxy = connection.createHubProxy("ChatHub");
        // Thread-safe collections are used because the client may report states and events from
        // its own threads.
        final List<ConnectionState> states = new CopyOnWriteArrayList<>();
        connection.stateChanged((oldState, newState) -> states.add(newState));
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        proxy.on("onReceiveMessage", msg -> events.add(msg.toString()), Object.class);
        // Unread counts are taken as Double, hence the 1.0 comparisons below.
        proxy.on("onUnreadCount", count -> events.add(count), Double.class);

        // get() blocks until the start completes, so the state list is complete when it is
        // checked.
        connection.start(new ServerSentEventsTransport(null)).get();
        assertEquals(List.of(ConnectionState.Connecting, ConnectionState.Connected), states);

        // invoke reaches the hub: Login registers the connection, SendPrivateMessage stores the message
        proxy.invoke("Login", userId).get();
        // Passes the user id, company user id, text, job id and the room id as a string;
        // companyReads then shows the stored text.
        proxy.invoke("SendPrivateMessage", userId, "c-bangsar-express", "Hi there", "100008", String.valueOf(room)).get();
        assertEquals("Hi there", companyReads(room).getJSONObject(0).getString("message"));

        // a hub event reaches the handler registered with on()
        companySays(room, "Hello back");
        // The message event carries JSON text, and an unread-count event of 1 follows it.
        assertEquals("Hello back", new JSONObject((String) events.poll(10, TimeUnit.SECONDS)).getString("message"));
        assertEquals(1.0, events.poll(10, TimeUnit.SECONDS));
        // Asking for the count answers through another onUnreadCount event, which is polled next.
        proxy.invoke("getUnreadCount", userId).get();
        assertEquals(1.0, events.poll(10, TimeUnit.SECONDS));

        // the server forgets the connection: the loss is reported
        TestSupport.http(HUB + "signalr/abort?id=" + connection.getConnectionId(), TestSupport.form(), null);
        // The last reported state must become Disconnected once the server drops the connection.
        TestSupport.settleUntil(() -> states.get(states.size() - 1) == ConnectionState.Disconnected);
        assertEquals(ConnectionState.Disconnected, connection.getState());
    }

    // ---------------------------------------------------------------------------------------

    /** A fresh account whose session is saved as a sign-in saves it (the hub is not started). */
    private void signIn() throws Exception {
        // nanoTime makes a new account on each call; token gets the same Bearer prefix as the
        // app's stored token.
        JSONObject session = TestSupport.signedIn("chat" + System.nanoTime() + "@test.example");
        userId = session.getString("userId");
        token = "Bearer " + session.getString("access_token");
    }

    /** Connects the hub the way a sign-in does (ApiCall.getLoginAPI). */
    private static void connectAsSignInDoes() {
        // The connection object is built with the application before it is started.
        new SignalRHubConnection(RuntimeEnvironment.getApplication());
        SignalRHubConnection.startSignalR();
    }

    /** The company side invites the user to chat about the job; the user accepts. Answers the room id. */
    private int openRoom(String jobAdId) throws Exception {
        // The chat server answers with the new room's id.
        int room = new JSONObject(TestSupport.http(HUB + "company/SendInvite",
                TestSupport.form("UserId", userId, "JobAdId", jobAdId), null)).getInt("ChatRoomId");
        // Accepting goes through the app's API with the user's token, which is why signIn must run
        // first.
        TestSupport.http(ApiCall.BASE_URL + "api/chat/UpdateChatInviteStatus",
                TestSupport.form("ChatRoomId", String.valueOf(room), "Status", "accept"), token);
        return room;
    }

    private void companySays(int room, String message) {
        TestSupport.http(HUB + "company/SendMessage",
                TestSupport.form("UserId", userId, "ChatRoomId", String.valueOf(room), "Message", message), null);
    }

    private static JSONArray companyReads(int room) throws Exception {
        // The chats array holds every message in the room from both sides, oldest first, as index
        // 1 being the user's later reply shows.
        return new JSONObject(TestSupport.http(HUB + "company/Messages?ChatRoomId=" + room, null, null))
                .getJSONArray("chats");
    }

    /** Opens the user's only room from the room list, as a person does, and lets its history load. */
    private static ActivityController<ChatPrivateActivity> openRoomScreen() throws Exception {
        Activity list = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        final RecyclerView rooms = (RecyclerView) list.findViewById(R.id.chatRoomList);
        TestSupport.settleUntil(() -> rooms.getChildCount() > 0);
        rooms.getChildAt(0).performClick();
        // Counted before the room opens, so the wait needs a new dialog that has also closed.
        final int dialogs = ShadowDialog.getShownDialogs().size();
        ActivityController<ChatPrivateActivity> room = Robolectric.buildActivity(ChatPrivateActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        // the history request's progress dialog comes and goes
        TestSupport.settleUntil(() -> ShadowDialog.getShownDialogs().size() > dialogs && !ShadowDialog.getLatestDialog().isShowing());
        return room;
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The BadgeView that wraps the button. */
    private static TextView badgeOf(View button) {
        ViewGroup frame = (ViewGroup) button.getParent();
        // The BadgeView is the second child of the frame that holds the button.
        return (BadgeView) frame.getChildAt(1);
    }
}
