package app.sellevex.com.jobadmobile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.okhttp.ConnectionPool;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import java.util.concurrent.TimeUnit;

import app.sellevex.com.jobadmobile.Communication.ApiCall;
import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/** What the tests and the start command share: the backend replacement, the device location, settling. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startBackend() {
        BackendServer.start();
    }

    /** The activity the manifest names as MAIN / LAUNCHER, as a launcher resolves it. */
    public static Class<? extends Activity> launcherActivity() throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        return Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
    }

    /** The device location that the fused-location stand-in reports (to a running app too), with location access granted. */
    public static void setDeviceLocation(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(location);
        }
    }

    /** Runs the main looper (and its delayed posts) while network threads answer, for about the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowMainLooper().idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowMainLooper().idle();
    }

    /**
     * Sends a form to the backend replacement as a person or the company side would (POST when
     * form is not null, else GET), with an optional bearer token; answers the body.
     */
    public static String http(String url, Map<String, String> form, String authorization) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            if (form != null) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> field : form.entrySet()) {
                    body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
                }
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(url, e);
        }
    }

    public static Map<String, String> form(String... keysAndValues) {
        Map<String, String> form = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return form;
    }

    /** Registers an account with the backend replacement (as RegisterDialogFragment sends it). */
    public static void register(String email, String password, String firstName) {
        http(ApiCall.BASE_URL + "api/Account/Register", form("Email", email, "Password", password,
                "ConfirmPassword", password, "tenantid", "2", "Firstname", firstName, "Lastname", "Tester",
                "PhoneNo", "0123456789", "DOB", "01/01/1990"), null);
    }

    /**
     * Registers a new account and keeps its session as a sign-in does (saveUser, saveAccessToken);
     * answers the saved /token body.
     */
    public static JSONObject signedIn(String email) {
        register(email, "secret123", "Test");
        String body = http(ApiCall.BASE_URL + "token", form("grant_type", "password", "logontype", "1",
                "tenantid", "2", "username", email, "password", "secret123"), null);
        try {
            JSONObject token = new JSONObject(body);
            MainApplication.getInstance().saveUser(body);
            MainApplication.getInstance().saveAccessToken(token.getString("access_token"));
            return token;
        } catch (JSONException e) {
            throw new RuntimeException(body, e);
        }
    }

    /** Runs the steps with the network down: kept connections are dropped and new ones refused. */
    public static void offline(Runnable steps) {
        ConnectionPool.getDefault().evictAll();
        System.setProperty("socksProxyHost", "127.0.0.1");   // a SOCKS proxy that isn't there
        System.setProperty("socksProxyPort", "9");
        try {
            steps.run();
        } finally {
            System.clearProperty("socksProxyHost");
            System.clearProperty("socksProxyPort");
        }
    }

    /** Lets the app run (network answers, live events, delayed posts) until done holds, for at most 15 s. */
    public static void settleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            settle(100);
        }
    }

    /** Taps button right after the list's adapter next reports a removal, before the list lays out again. */
    public static void tapOnRemoval(final RecyclerView list, final View button) {
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                list.getAdapter().unregisterAdapterDataObserver(this);
                button.post(button::performClick);
            }
        });
    }

    /** A pull to refresh: the layout calls its listener. */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener", layout)).onRefresh();
    }

    /** What a left swipe ends in: the ItemTouchHelper attached to the list gets the swiped row. */
    public static void swipeLeft(RecyclerView list, int position) {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback)
                        field(ItemTouchHelper.class, "mCallback", list.getItemDecorationAt(i));
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
                if (callback.getMovementFlags(list, holder) == 0) {
                    throw new AssertionError("row " + position + " can't be swiped");
                }
                callback.onSwiped(holder, ItemTouchHelper.LEFT);
                return;
            }
        }
        throw new AssertionError("no swipe on this list");
    }

    private static Object field(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown TextViews of a view tree, one a line, as a person reads the screen. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    public static String screenText(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
