/*
 * Keeps one process-wide SignalR chat connection: startSignalR builds it with its handlers,
 * connect and disconnect restart or stop it, sendMessage pushes a private message, and incoming
 * messages become system notifications. All state is static, so every caller shares the same
 * connection, proxy, connection id and context. startSignalR must run before connect,
 * invokeRegister or sendMessage can work, because they use the connection or proxy it creates.
 * Each time the connection reaches Connected, the state callback sends Login again so the server
 * ties this connection to the signed-in user.
 */
package app.sellevex.com.jobadmobile.Communication;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import app.sellevex.com.jobadmobile.ChatListActivity;
import app.sellevex.com.jobadmobile.MainApplication;
import app.sellevex.com.jobadmobile.Model.Chat;
import app.sellevex.com.jobadmobile.Model.User;
import app.sellevex.com.jobadmobile.R;

import com.google.gson.JsonElement;

import java.util.concurrent.ExecutionException;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Credentials;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.http.Request;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import microsoft.aspnet.signalr.client.transport.ClientTransport;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

import org.json.JSONObject;

public class SignalRHubConnection {

    /**
     * Null until startSignalR runs, and each call of it replaces the connection and proxy with new
     * ones.
     */
    public static HubConnection mHubConnection;
    public static HubProxy mHubProxy;
    /**
     * Refreshed after each blocking start in startSignalR and connect.
     */
    public static String mConnectionID;

    private static SignalRFuture<Void> signalRFuture;
    private static Logger logger;
    /**
     * Used only to post notifications for incoming messages; the most recently built instance sets
     * it, and while it is null, messages are parsed but no notification is shown.
     */
    private static Context context;


    public SignalRHubConnection(Context context) {
        SignalRHubConnection.context = context;
    }

    /**
     * Builds the connection, proxy and handlers, then starts it only if an access token exists.
     */
    public static void startSignalR() {
        try {
            Platform.loadPlatformComponent(new AndroidPlatformComponent());
            // Runs for each outgoing request, so the UserName header follows whoever is signed in
            // at that moment, falling back to anon.
            Credentials credentials = new Credentials() {
                @Override
                public void prepareRequest(Request request) {
                    if(MainApplication.getInstance().getSignedInUser() != null) {
                        request.addHeader("UserName", MainApplication.getInstance().getSignedInUser().getName());
                    } else {
                        request.addHeader("UserName", "anon");
                    }
                }
            };
            mHubConnection = new HubConnection("https://api.chatserver.example:6162/");
            mHubConnection.setCredentials(credentials);
            mHubProxy = mHubConnection.createHubProxy("ChatHub");
            logger = new Logger() {
                @Override
                public void log(String message, LogLevel level) {
                    Log.i("SignalR : ", message);
                }
            };

            // Every raw message is also printed here, before the hub handlers below see it.
            mHubConnection.received(new MessageReceivedHandler() {
                @Override
                public void onMessageReceived(JsonElement json) {
                    System.out.println("SignalR : " + "RAW received message :" + json.toString());
                }
            });

            // Fires on every transition, reconnects included, so Login is sent again each time the
            // state becomes Connected.
            mHubConnection.stateChanged(new StateChangedCallback() {
                @Override
                public void stateChanged(ConnectionState oldState, ConnectionState newState) {
                    Log.i("SignalR : ", "Connection State : " + oldState.toString() + " ==> " + newState.toString());
                    if (newState == ConnectionState.Connected) {
                        Log.i("SignalR : ", "CONNECTED");
                        invokeRegister();
                    }
                }
            });

            // The payload is turned back into its string form and parsed as JSON to build a Chat.
            mHubProxy.on("onReceiveMessage", new SubscriptionHandler1<Object>() {
                @Override
                public void run(Object msg) {
                    try {
                        JSONObject responseObject = new JSONObject(msg.toString());
                        // A missing key or wrong type throws JSONException, which the catch below
                        // logs, so that message gives no notification.
                        Chat chat = new Chat(responseObject.getInt("Id"), responseObject.getInt("roomId"),
                                responseObject.getString("userId"), responseObject.getString("name"),
                                responseObject.getString("message"), responseObject.getString("datePosted"));

                        // Notify unless the message's room is currently on screen
                        if (MainApplication.getInstance().getCurrentRoomView() == 0) {
                            // Example: with current room view 5, a message for room 7 notifies and
                            // one for room 5 does not; a view of 0 notifies for any room.
                            if (context != null) {
                                sendNotification(context, "Job Ad Mobile", chat.getName() + " : " + chat.getMessage(), chat.getRoomId());
                            }
                        } else if (MainApplication.getInstance().getCurrentRoomView() != chat.getRoomId()) {
                            if (context != null) {
                                sendNotification(context, "Job Ad Mobile", chat.getName() + " : " + chat.getMessage(), chat.getRoomId());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, Object.class);

            // Without an access token the connection is built with all its handlers but not
            // started; connect can start it later.
            if(MainApplication.getInstance().getAccessToken() != null) {
                ClientTransport clientTransport = new ServerSentEventsTransport(logger);
                signalRFuture = mHubConnection.start(clientTransport);
                // get blocks the calling thread until the transport connects or fails.
                signalRFuture.get();
                mConnectionID = mHubConnection.getConnectionId();
            }
        } catch (InterruptedException |
                ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a signed-in user or before startSignalR has built the proxy; success is
     * only printed to the console.
     */
    public static void invokeRegister() {
        if(MainApplication.getInstance().getSignedInUser() != null) {
            User user = MainApplication.getInstance().getSignedInUser();
            if (mHubProxy != null) {
                mHubProxy.invoke("Login", user.getUserId())
                        .done(new Action<Void>() {

                            @Override
                            public void run(Void obj) throws Exception {
                                System.out.println("SENT!");
                            }
                        });
            }
        }
    }

    /**
     * Stops the connection but keeps the object, so connect can start it again with the same
     * handlers.
     */
    public static void disconnect() {
        if(mHubConnection != null) {
            mHubConnection.disconnect();
        }
    }

    /**
     * Restarts the connection that startSignalR built, blocking in the same way and again only
     * when an access token exists; the Connected callback then sends Login.
     */
    public static void connect() {
        if(mHubConnection != null) {
            logger = new Logger() {
                @Override
                public void log(String message, LogLevel level) {
                    Log.i("SignalR : ", message);
                }
            };
            if (MainApplication.getInstance().getAccessToken() != null) {
                try {
                    ClientTransport clientTransport = new ServerSentEventsTransport(logger);
                    signalRFuture = mHubConnection.start(clientTransport);
                    signalRFuture.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                mConnectionID = mHubConnection.getConnectionId();
            }
        }
    }

    /**
     * Builds a high-priority notification that opens ChatListActivity when tapped and is removed
     * once tapped.
     */
    private static void sendNotification(Context context, String title, String messageBody, int roomid) {
        Intent intent = new Intent(context, ChatListActivity.class);

        // request code and notification id, one per room
        int code = roomid * 10000;

        // Example: room 3 gives code 30000, so a newer message in room 3 replaces room 3's
        // notification while room 4 uses 40000; FLAG_ONE_SHOT lets this pending intent fire only
        // once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                code, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.icon_messages)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[]{0})
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(code /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Chooses by connection state: when disconnected it starts the connection and sends once
     * started, when connected it sends at once, and in any other state it shows an error dialog
     * and drops the message. Nothing happens without a signed-in user, and mHubConnection must
     * already exist.
     */
    public static void sendMessage(final Context context, final String userId, final String companyId, final String message, final String jobId, final String roomId) {
        if(MainApplication.getInstance().getSignedInUser() != null) {
            User user = MainApplication.getInstance().getSignedInUser();
            if(ConnectionState.Disconnected == mHubConnection.getState()) {
                logger = new Logger() {
                    @Override
                    public void log(String message, LogLevel level) {
                        Log.i("SignalR : ", message);
                    }
                };
                final ClientTransport clientTransport = new ServerSentEventsTransport(logger);
                // This start is not awaited, unlike in startSignalR, so the method returns before
                // the message is sent.
                mHubConnection.start(clientTransport)
                        .done(new Action<Void>() {

                            @Override
                            public void run(Void obj) throws Exception {
                                mHubProxy.invoke("SendPrivateMessage",userId,companyId,message,jobId,roomId);
                            }
                        })
                        .onError(new ErrorCallback() {

                            @Override
                            public void onError(Throwable error) {
                                // The dialog is posted through runOnUiThread; context must be an
                                // Activity on this path or the cast throws.
                                final Activity activity = (Activity) context;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Skipped while the activity is finishing, so no dialog is
                                        // shown on a window that is going away.
                                        if (!activity.isFinishing()) {
                                            new AlertDialog.Builder(activity)
                                                    .setMessage("We are experiencing difficulty communicating with the server. Please try again.")
                                                    .setPositiveButton("OK", null)
                                                    .show();
                                        }
                                    }
                                });
                            }
                        });
            } else if(ConnectionState.Connected == mHubConnection.getState()) {
                mHubProxy.invoke("SendPrivateMessage",userId,companyId,message,jobId,roomId);
            } else {
                // Shown directly rather than posted, so this branch expects sendMessage to be
                // called on the UI thread.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("We are experiencing difficulty communicating with the server. Please try again.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }
}
