package app.sellevex.com.jobadmobile;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.GCMServices.MyGcmListenerService;
import app.sellevex.com.jobadmobile.Model.NotificationPush;
import app.sellevex.com.jobadmobile.Utils.NotificationDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, the unread counts, the notification screen and the push subscription. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.setDeviceLocation(3.1390, 101.6869);
    }

    @Test
    public void receivedPushIsStoredNotifiedAndBroadcast() throws Exception {
        final int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("GcmBroadcastIntent"));

        push("New job near you", "Barista wanted", "job", "100001");
        TestSupport.settle(100);

        List<NotificationPush> stored = new NotificationDatabase(app).getAllNotification();
        assertEquals(1, stored.size());
        assertEquals("New job near you", stored.get(0).getNotificationMessage());
        assertEquals("Barista wanted", stored.get(0).getNotificationBody());
        assertEquals("100001", stored.get(0).getJobAdId());
        assertEquals(0, stored.get(0).getHasCheck());
        Intent opens = lastNotificationIntent("New job near you");
        assertEquals(JobDetailActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("100001", opens.getStringExtra("JobAdId"));
        assertEquals(1, broadcasts[0]);
        // Tapped, the notification shows that job's detail.
        JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class, opens).setup().get();
        TestSupport.settleUntil(() -> ((TextView) detail.findViewById(R.id.jobTitle)).length() > 0);
        assertTrue(TestSupport.screenText(detail).contains("Barista (flexible shifts)"));
    }

    @Test
    public void pushTargetsFollowTypeIdAndSignIn() {
        push("Short id", "b", "job", "1001");
        assertEquals(NotificationActivity.class.getName(), lastNotificationIntent("Short id").getComponent().getClassName());
        push("Invite", "b", "chat_invite", "1234567");
        assertEquals(NotificationActivity.class.getName(), lastNotificationIntent("Invite").getComponent().getClassName());
        push("Chat as guest", "b", "chat", "1");
        assertEquals(NotificationActivity.class.getName(), lastNotificationIntent("Chat as guest").getComponent().getClassName());
        TestSupport.signedIn("push" + System.nanoTime() + "@example.com");
        push("Chat signed in", "b", "chat", "1");
        assertEquals(ChatListActivity.class.getName(), lastNotificationIntent("Chat signed in").getComponent().getClassName());
        // Chat messages are never stored, so they never count as unread.
        assertEquals(2, new NotificationDatabase(app).getNotificationCountUncheck());
        // A push without a type is stored and opens the notification list.
        push("No type", "b", null, "1001");
        assertEquals(NotificationActivity.class.getName(), lastNotificationIntent("No type").getComponent().getClassName());
        assertEquals(3, new NotificationDatabase(app).getNotificationCountUncheck());
    }

    @Test
    public void drawerCountAndBadgeFollowPushesAndClearAfterTheScreen() {
        installBadgeLauncher();
        ActivityController<LandingActivity> controller = Robolectric.buildActivity(LandingActivity.class).setup();
        LandingActivity landing = controller.get();
        TestSupport.settle(1500);
        push("One", "b", "job", "100001");
        push("Two", "b", "job", "100002");
        TestSupport.settle(200);

        assertEquals("2", drawerCount(landing));
        assertEquals(2, lastBadge());

        NavigationView nav = (NavigationView) landing.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.notification, 0);
        TestSupport.settle(500);
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().stop();
        Robolectric.buildActivity(NotificationActivity.class, next).setup();
        controller.restart().resume();
        TestSupport.settle(200);

        assertEquals("", drawerCount(landing));
        assertEquals(0, lastBadge());
    }

    @Test
    public void notificationScreenListsNewestFirstMarksReadDeletesAndOpensJobs() {
        NotificationDatabase db = new NotificationDatabase(app);
        db.addNotification(new NotificationPush(null, "Older", "from last week", "01/02/2016", 0, "100003", "job"));
        push("Newer", "Waiter wanted", "job", "100002");
        push("Newest", "Barista wanted", "job", "100001");

        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.notificationList);
        layout(list);
        String shown = TestSupport.screenText(list);
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date());
        assertTrue(shown, shown.startsWith(today + "\nNewest\nBarista wanted\nNewer\nWaiter wanted\n01/02/2016\nOlder\n"));
        assertEquals(0, db.getNotificationCountUncheck());

        // The job message's button opens that job.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.detailBtn).performClick();
        Intent job = shadowOf(screen).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), job.getComponent().getClassName());
        assertEquals("100001", job.getStringExtra("JobAdId"));

        // A left swipe on the older one removes it and its then empty date header, here and in the database.
        TestSupport.swipeLeft(list, 4);
        layout(list);
        assertFalse(TestSupport.screenText(list).contains("Older"));
        assertFalse(TestSupport.screenText(list).contains("01/02/2016"));
        assertEquals(2, db.getAllNotification().size());
    }

    @Test
    public void chatInviteAcceptAndDeclineAnswerTheServerAndAcceptNeedsSignIn() throws Exception {
        String email = "invite" + System.nanoTime() + "@example.com";
        TestSupport.register(email, "secret123", "Test");
        String acceptRoom = invite(email, "100001");
        String declineRoom = invite(email, "100002");
        push("Kopi Corner invites you to chat", "Barista", "chat_invite", acceptRoom);
        push("Jalan Events invites you to chat", "Waiter", "chat_invite", declineRoom);

        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.notificationList);
        layout(list);
        // Signed out, accept asks for a sign-in first and answers once it returns.
        row(list, "Kopi Corner").findViewById(R.id.btn_accept_chat).performClick();
        Intent signIn = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        signIn(email);
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        TestSupport.settle(2500);
        layout(list);
        assertEquals(ChatListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(TestSupport.screenText(list).contains("Kopi Corner"));

        View decline = row(list, "Jalan Events").findViewById(R.id.btn_decline_chat);
        // Tapped again as the row goes, before the list lays out again: nothing more happens.
        TestSupport.tapOnRemoval(list, decline);
        decline.performClick();
        TestSupport.settle(2500);
        layout(list);
        assertFalse(TestSupport.screenText(list).contains("Jalan Events"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        JSONArray rooms = new JSONObject(TestSupport.http(ApiCall.BASE_URL + "api/chat/GetChatRooms", TestSupport.form(),
                MainApplication.getInstance().getAccessToken())).getJSONArray("ChatRooms");
        assertEquals(1, rooms.length());
        assertEquals(acceptRoom, rooms.getJSONObject(0).getString("RoomId"));
        assertEquals(0, new NotificationDatabase(app).getAllNotification().size());
    }

    @Test
    public void landingSubscribesWithTokenUserLocationAndAlertFlags() throws Exception {
        String token = MainApplication.getInstance().getGCMtoken();
        assertNotNull(token);
        // A guest subscribes on refresh, without a user id.
        ActivityController<LandingActivity> controller = Robolectric.buildActivity(LandingActivity.class).setup();
        TestSupport.settle(1500);
        TestSupport.pullToRefresh((SwipeRefreshLayout) controller.get().findViewById(R.id.swipeRefreshLayout));
        TestSupport.settle(2000);
        JSONObject guest = subscription(token);
        assertTrue(guest.isNull("UserId"));
        assertEquals(3.1390, guest.getDouble("Latitude"), 1e-6);
        assertEquals(101.6869, guest.getDouble("Longitude"), 1e-6);
        assertTrue(guest.getBoolean("AllowJobAlert"));
        assertTrue(guest.getBoolean("AllowChatAlert"));

        // Signed in, the next resume subscribes with the user id.
        TestSupport.signedIn("sub" + System.nanoTime() + "@example.com");
        controller.pause().resume();
        TestSupport.settle(1500);
        assertEquals(MainApplication.getInstance().getSignedInUser().getUserId(), subscription(token).getString("UserId"));
    }

    @Test
    public void notificationDatabaseCountsMarksReadAndDeletes() {
        NotificationDatabase db = new NotificationDatabase(app);
        db.addNotification(new NotificationPush(null, "a", "a", "01/01/2016", 0, "100001", "job"));
        db.addNotification(new NotificationPush(null, "b", "b", "01/01/2016", 1, "100002", "job"));
        db.addNotification(new NotificationPush(null, "c", "c", "02/01/2016", 0, null, "chat_invite"));
        assertEquals(2, db.getNotificationCountUncheck());

        List<NotificationPush> all = db.getAllNotification();
        db.deleteNotification(all.get(0).getNotificationID() + " OR 1=1");
        assertEquals(3, db.getAllNotification().size());
        db.deleteNotification(all.get(0).getNotificationID());
        assertEquals(2, db.getAllNotification().size());
        assertEquals(1, db.getNotificationCountUncheck());

        db.updateAllNotification();
        assertEquals(0, db.getNotificationCountUncheck());
        assertEquals(2, db.getAllNotification().size());
        db.deleteAll();
        assertEquals(0, db.getAllNotification().size());
    }

    // ---- helpers

    private void push(String message, String body, String type, String jobAdId) {
        Bundle data = new Bundle();
        data.putString("message", message);
        data.putString("body", body);
        data.putString("type", type);
        data.putString("jobadid", jobAdId);
        GcmListenerService.deliver(app, MyGcmListenerService.class, "jobad", data);
    }

    private Intent lastNotificationIntent(String title) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return shadowOf(notification.contentIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no notification " + title);
    }

    /** A launcher that takes ShortcutBadger's default badge broadcast; answers the list of sent badges. */
    private void installBadgeLauncher() {
        ComponentName launcher = new ComponentName("launcher.example", "launcher.example.BadgeReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher,
                new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
    }

    private int lastBadge() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        throw new AssertionError("no badge sent");
    }

    private static String drawerCount(LandingActivity landing) {
        NavigationView nav = (NavigationView) landing.findViewById(R.id.nav_view);
        MenuItem item = nav.getMenu().findItem(R.id.notification);
        return ((TextView) item.getActionView()).getText().toString();
    }

    /** Lays the list out as a screen would, with row animations run to their end. */
    private static void layout(RecyclerView view) {
        for (int pass = 0; pass < 2; pass++) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 2000);
            view.getItemAnimator().endAnimations();
        }
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.screenText(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }


    /** Signs in an account registered before (as a sign-in saves it). */
    private static void signIn(String email) throws Exception {
        String body = TestSupport.http(ApiCall.BASE_URL + "token", TestSupport.form("grant_type", "password",
                "logontype", "1", "tenantid", "2", "username", email, "password", "secret123"), null);
        MainApplication.getInstance().saveUser(body);
        MainApplication.getInstance().saveAccessToken(new JSONObject(body).getString("access_token"));
    }

    private static String invite(String email, String jobAdId) throws Exception {
        return new JSONObject(TestSupport.http("https://api.chatserver.example:6162/company/SendInvite",
                TestSupport.form("UserId", email, "JobAdId", jobAdId), null)).getString("ChatRoomId");
    }

    private static JSONObject subscription(String token) throws Exception {
        JSONArray all = new JSONArray(TestSupport.http(ApiCall.BASE_URL + "debug/subscriptions", null, null));
        for (int i = 0; i < all.length(); i++) {
            if (token.equals(all.getJSONObject(i).getString("Token"))) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("not subscribed: " + all);
    }
}
