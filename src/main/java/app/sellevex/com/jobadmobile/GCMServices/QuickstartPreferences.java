/*
 * Holds two public string constants that other code can use as shared keys.
 */
package app.sellevex.com.jobadmobile.GCMServices;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

}
