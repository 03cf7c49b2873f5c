// Stand-in for Google Play services' PendingResult (Play services can't run here: it needs the Play services
// app). Holds the result of a call made through a GoogleApiClient and hands it to the callback on the main
// looper once the client is connected (a call made before the client connects waits for it, as with the real
// client's queued calls).
package com.google.android.gms.common.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final GoogleApiClient client;
    private final R result;

    public PendingResult(GoogleApiClient client, R result) {
        this.client = client;
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final Runnable delivery = new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        };
        if (client.isConnected()) {
            mainHandler.post(delivery);
            return;
        }
        client.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle connectionHint) {
                client.unregisterConnectionCallbacks(this);
                mainHandler.post(delivery);
            }

            @Override
            public void onConnectionSuspended(int cause) {
                // The stand-in's connection is never suspended; the delivery waits for onConnected.
            }
        });
    }
}
