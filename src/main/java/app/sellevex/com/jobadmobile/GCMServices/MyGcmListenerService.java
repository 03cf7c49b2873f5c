/*
 * Turns each incoming GCM push into a stored record, a system notification and an in-app signal.
 * onMessageReceived reads the message, body, jobadid and type keys, stamps the arrival day as
 * day/month/year text, and passes everything to sendNotification. sendNotification saves non-chat
 * messages to the notification database, picks the screen to open on tap, posts the notification,
 * and then sends a local GcmBroadcastIntent so that open screens can refresh.
 */
package app.sellevex.com.jobadmobile.GCMServices;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import app.sellevex.com.jobadmobile.ChatListActivity;
import app.sellevex.com.jobadmobile.JobDetailActivity;
import app.sellevex.com.jobadmobile.MainApplication;
import app.sellevex.com.jobadmobile.Model.NotificationPush;
import app.sellevex.com.jobadmobile.NotificationActivity;
import app.sellevex.com.jobadmobile.R;
import app.sellevex.com.jobadmobile.Utils.NotificationDatabase;

import com.google.android.gms.gcm.GcmListenerService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    public static int count = 0;
    /**
     * A new instance is created for each stored message, and it is only used inside
     * sendNotification.
     */
    private NotificationDatabase notificationDatabase;

    public MyGcmListenerService() {
        super();
    }
    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.i("GCM Message", data.toString());

        // The English locale keeps the digits and separators the same whatever the device language
        // is.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        String currentDateandTime = sdf.format(new Date());
        Log.i("currentDateanDTime",currentDateandTime);

        // If the message or body key is missing, the title or text becomes null. A missing jobadid
        // or type also gives null, which sends routing to the fallback branches.
        sendNotification(data.getString("message"), data.getString("body"), currentDateandTime, data.getString("jobadid", null), data.getString("type", null));
        Log.i("data", String.valueOf(data.getString("message")));
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     */
    private void sendNotification(String message, String body, String timestamp, String jobAdId, String type) {
        // This value is both the request code and the notification id, so each message gets its
        // own notification instead of replacing the previous one. The cast keeps only the low 32
        // bits of the clock, so the value may be negative, and two messages in the same
        // millisecond share an id.
        int num = (int) System.currentTimeMillis();
        Intent intent;
        PendingIntent pendingIntent;

        // A message without a type counts as a non-chat one. Chat messages are shown but never
        // written to the notification store, so they never add to the unchecked count.
        if(!"chat".equalsIgnoreCase(type)) {
            NotificationPush notificationPush = new NotificationPush(null, message, body, timestamp, 0, jobAdId, type);
            notificationDatabase = new NotificationDatabase(getApplicationContext());
            notificationDatabase.addNotification(notificationPush);

            Log.i("notidb", String.valueOf(notificationDatabase.getNotificationCountUncheck()));
        }

        Log.i("Check GCM", message + " " + body);
        // The job id must be longer than five characters after trimming; for example, " 12345 "
        // trims to 5 characters and does not qualify. A chat_invite never opens the job screen. A
        // chat message opens the chat list only when a user is signed in; otherwise it opens the
        // notification list.
        if(jobAdId != null && jobAdId.trim().length()>5 && !"chat_invite".equalsIgnoreCase(type)){
            intent =  new Intent(this, JobDetailActivity.class);
            intent.putExtra("JobAdId", jobAdId);
        }
        else if("chat".equalsIgnoreCase(type) && MainApplication.getInstance().getSignedInUser() != null){
            intent =  new Intent(this, ChatListActivity.class);
        }
        else {
            intent = new Intent(this, NotificationActivity.class);
        }
        // If the target activity is already in the task, the activities above it are closed and it
        // comes to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pendingIntent = PendingIntent.getActivity(this, num  /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(message)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(num, notificationBuilder.build());

        sendBroadcast();
    }

    /**
     * The broadcast stays inside this app and carries no extras, so each receiver has to reload
     * any state it shows.
     */
    private void sendBroadcast(){
        Intent intent = new Intent("GcmBroadcastIntent");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.sendBroadcast(intent);
    }
}
