// Stand-in for Google Play services' GoogleCloudMessaging (Play services can't run here: it needs the Play
// services app). Only the scope under which InstanceID issues the push token.
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
