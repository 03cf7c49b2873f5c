// Stand-in for the Branch SDK (Branch is a link service not available here). A session reads the
// link the activity was opened with (the Uri given to initSession, else activity.getIntent().getData())
// and hands its query parameters to the listener on the main looper as a JSONObject, plus
// "+clicked_branch_link": true and "~referring_link"; without a link it hands an empty JSONObject.
// A link is handed over once per opening intent, so an activity that starts again (e.g. back from the
// job it opened) does not follow the same link again. Short links come from BranchUniversalObject.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

public class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    private static final String TAG = "Branch";
    /** Intent extra set on an activity that Branch itself opened for a link. */
    private static final String AUTO_LINKED_EXTRA = "io.branch.sdk.auto_linked";

    private static Branch sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Opening intents whose link has been handed over (identity keys; Intent has no equals). */
    private final Map<Intent, Boolean> mConsumed = new WeakHashMap<Intent, Boolean>();
    private JSONObject mLatestParams = new JSONObject();

    public static synchronized Branch getAutoInstance(Context context) {
        return getInstance();
    }

    public static synchronized Branch getInstance() {
        if (sInstance == null) {
            sInstance = new Branch();
        }
        return sInstance;
    }

    public static boolean isAutoDeepLinkLaunch(Activity activity) {
        Intent intent = activity != null ? activity.getIntent() : null;
        return intent != null && intent.getBooleanExtra(AUTO_LINKED_EXTRA, false);
    }

    public boolean initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        Intent intent = activity != null ? activity.getIntent() : null;
        Uri link = data != null ? data : (intent != null ? intent.getData() : null);
        JSONObject params = new JSONObject();
        BranchError error = null;
        synchronized (this) {
            boolean consumed = intent != null && mConsumed.containsKey(intent);
            if (link != null && !consumed) {
                try {
                    params = readLink(link);
                } catch (JSONException | RuntimeException e) {
                    error = new BranchError("Could not read the link " + link + ": " + e.getMessage());
                    params = new JSONObject();
                }
                if (intent != null) {
                    mConsumed.put(intent, Boolean.TRUE);
                }
            }
            mLatestParams = params;
        }
        Log.i(TAG, "Session with " + (link == null ? "no link" : link) + ": " + params);
        if (callback != null) {
            final JSONObject answer = params;
            final BranchError answerError = error;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onInitFinished(answer, answerError);
                }
            });
        }
        return true;
    }

    /** The parameters of the latest session (empty when it had no link). */
    public synchronized JSONObject getLatestReferringParams() {
        try {
            return new JSONObject(mLatestParams.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Decodes one query name or value ('+' stands for a space). */
    private static String decode(String encoded) {
        return Uri.decode(encoded.replace('+', ' '));
    }

    private static JSONObject readLink(Uri link) throws JSONException {
        JSONObject params = new JSONObject();
        String query = link.isHierarchical() ? link.getEncodedQuery() : null;
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                params.put(name, value);
            }
        }
        params.put("+clicked_branch_link", true);
        params.put("~referring_link", link.toString());
        return params;
    }
}
