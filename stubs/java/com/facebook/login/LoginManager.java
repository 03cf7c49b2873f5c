// Stand-in for the Facebook SDK's LoginManager (Facebook login is a sign-in service not available
// here). The account is the one the person running the app sets: the Java system property
// "facebook.token" holds its access token (tests set it with System.setProperty). A login answers
// the callback last registered, on the main looper: onSuccess with a LoginResult carrying that
// token, or onCancel when no token is set (the person backed out of the Facebook dialog).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    /** System property that holds the access token of the account that signs in. */
    private static final String TOKEN_PROPERTY = "facebook.token";

    private static final String TAG = "FacebookLogin";
    private static LoginManager sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private FacebookCallback<LoginResult> mCallback;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = mCallback;
        final String token = System.getProperty(TOKEN_PROPERTY);
        Log.i(TAG, "Login asked for " + permissions + (token == null || token.isEmpty() ? ": no account set" : ""));
        if (callback == null) {
            Log.w(TAG, "No callback registered; the login result is dropped");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.trim().isEmpty()) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(token.trim())));
                }
            }
        });
    }
}
