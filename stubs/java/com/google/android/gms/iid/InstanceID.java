// Stand-in for Google Play services' InstanceID (Play services can't run here: it needs the Play services app).
// Issues this install's push token for a sender and scope: a random UUID made on first request and kept in the
// SharedPreferences file "gcm_stand_in", so the same install always gets the same token.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFS_NAME = "gcm_stand_in";
    private static InstanceID instance;

    private final Context appContext;
    private final SharedPreferences preferences;

    private InstanceID(Context appContext) {
        this.appContext = appContext;
        this.preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != appContext) {
            instance = new InstanceID(appContext);
        }
        return instance;
    }

    /** The token for this sender and scope; made once and then read back. Declares IOException as GCM does. */
    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = preferences.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(key, token).commit();
        }
        return token;
    }
}
