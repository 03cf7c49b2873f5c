// Replacement for the SignalR Java client (not served by Maven Central): the client side of one hub
// (e.g. "ChatHub"). invoke() sends a hub method call over the connection (POST signalr/send);
// on() registers handlers for the events the server pushes (delivered by the connection's long
// poll, on its poll thread). Handlers of one event accumulate; each one registered runs.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {

    private static final Gson GSON = new Gson();

    private final HubConnection mConnection;
    private final String mHubName;
    private final Map<String, List<Subscription<?>>> mSubscriptions = new HashMap<String, List<Subscription<?>>>();

    HubProxy(HubConnection connection, String hubName) {
        mConnection = connection;
        mHubName = hubName;
    }

    String getHubName() {
        return mHubName;
    }

    /**
     * Registers a handler for the server event eventName (names match case-insensitively). The
     * event's first argument is converted with Gson into parameter1. For Object.class a JSON object
     * or array argument is handed over as its Gson JsonElement, whose toString() is the JSON text.
     */
    public <E1> void on(String eventName, SubscriptionHandler1<E1> handler, Class<E1> parameter1) {
        String key = eventName.toLowerCase(Locale.US);
        synchronized (mSubscriptions) {
            List<Subscription<?>> list = mSubscriptions.get(key);
            if (list == null) {
                list = new ArrayList<Subscription<?>>();
                mSubscriptions.put(key, list);
            }
            list.add(new Subscription<E1>(handler, parameter1));
        }
    }

    /**
     * Calls the hub method with the arguments (each serialised with Gson). The future completes
     * when the server has answered, or with an error when the connection is not connected, the
     * request fails or the server answers an error.
     */
    public SignalRFuture<Void> invoke(String method, Object... args) {
        return mConnection.invokeHubMethod(mHubName, method, args);
    }

    /** Hands one server event to the handlers registered for it. */
    void dispatch(String eventName, JsonArray args) {
        List<Subscription<?>> handlers;
        synchronized (mSubscriptions) {
            List<Subscription<?>> list = mSubscriptions.get(eventName.toLowerCase(Locale.US));
            handlers = list == null ? new ArrayList<Subscription<?>>() : new ArrayList<Subscription<?>>(list);
        }
        if (handlers.isEmpty()) {
            mConnection.log("No handler for event " + mHubName + "." + eventName, LogLevel.Verbose);
            return;
        }
        JsonElement first = args != null && args.size() > 0 ? args.get(0) : null;
        for (Subscription<?> subscription : handlers) {
            try {
                subscription.deliver(first);
            } catch (RuntimeException e) {
                mConnection.log("Handler of " + eventName + " failed: " + e, LogLevel.Critical);
            }
        }
    }

    private static final class Subscription<E1> {
        private final SubscriptionHandler1<E1> mHandler;
        private final Class<E1> mType;

        Subscription(SubscriptionHandler1<E1> handler, Class<E1> type) {
            mHandler = handler;
            mType = type;
        }

        void deliver(JsonElement arg) {
            mHandler.run(convert(arg, mType));
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(JsonElement element, Class<T> type) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (type == Object.class && !element.isJsonPrimitive()) {
            return (T) element;
        }
        return GSON.fromJson(element, type);
    }
}
