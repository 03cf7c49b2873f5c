// Stand-in for Google Play services' GcmListenerService (Play services can't run here: it needs the Play
// services app). A delivered push is a start intent (action RECEIVE) whose extra "from" is the sender and whose
// other extras are the message data; onStartCommand hands them to onMessageReceived, on the calling thread.
// Test-facing addition: deliver(Context, Class, String from, Bundle data) runs one delivery in-process, the way
// GCM starts the app's listener service.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_FROM = "from";

    public GcmListenerService() {
    }

    /** Called for each message; the real class's default does nothing either. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString(EXTRA_FROM);
            data.remove(EXTRA_FROM);
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Delivers one message to a new instance of the given listener service, on the calling thread: the service
     * is created on the application context, started with the message intent, then destroyed.
     */
    public static void deliver(Context context, Class<? extends GcmListenerService> serviceClass, String from,
                               Bundle data) {
        Intent intent = new Intent(ACTION_RECEIVE).setClass(context, serviceClass);
        if (data != null) {
            intent.putExtras(data);
        }
        intent.putExtra(EXTRA_FROM, from);
        GcmListenerService service;
        try {
            service = serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + serviceClass.getName(), e);
        }
        service.attachBaseContext(context.getApplicationContext());
        service.onCreate();
        service.onStartCommand(intent, 0, 1);
        service.onDestroy();
    }
}
