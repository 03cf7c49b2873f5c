// Replacement for the SignalR Java client (not served by Maven Central): a small working hub
// connection over java.net.HttpURLConnection that speaks the wire protocol of the chat hub
// replacement in stubs/backend:
//   POST {url}signalr/connect        {"hub":"<name>"}                 -> {"ConnectionId":"<id>"}
//   POST {url}signalr/send?id=<id>   {"H":..,"M":..,"A":[..],"I":n}   -> {"I":n,"R":..} | {"I":n,"E":".."}
//   GET  {url}signalr/poll?id=<id>   long poll                        -> [{"H":..,"M":..,"A":[..]}, ..]
//   POST {url}signalr/abort?id=<id>                                   -> {}
// The headers that Credentials.prepareRequest adds go on every request. start() connects on a
// background thread, then a daemon thread long-polls and hands events to the hub proxies' handlers
// and to received() handlers. Invocations are sent one at a time, in the order they were made.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Credentials;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.http.Request;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

public class HubConnection {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Gson GSON = new Gson();

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;
    /** The server answers a poll within about 25 s. */
    private static final int POLL_READ_TIMEOUT_MS = 60000;
    /** Failed polls in a row (network errors) before the connection gives up. */
    private static final int MAX_POLL_FAILURES = 5;
    private static final long POLL_RETRY_DELAY_MS = 2000;

    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    private final String mUrl;
    private final Object mLock = new Object();
    private final Map<String, HubProxy> mProxies = new LinkedHashMap<String, HubProxy>();
    private final List<StateChangedCallback> mStateCallbacks = new CopyOnWriteArrayList<StateChangedCallback>();
    private final List<MessageReceivedHandler> mReceivedHandlers = new CopyOnWriteArrayList<MessageReceivedHandler>();
    private final AtomicInteger mInvocationCount = new AtomicInteger();
    private final ThreadPoolExecutor mSender;

    private volatile Credentials mCredentials;
    private volatile Logger mLogger;

    // Guarded by mLock.
    private ConnectionState mState = ConnectionState.Disconnected;
    private String mConnectionId;
    private SignalRFuture<Void> mStartFuture;
    /** Bumped by every start and stop; work of an older run drops its results. */
    private int mRun;
    private Thread mPollThread;
    private HttpURLConnection mPollRequest;

    public HubConnection(String url) {
        mUrl = url.endsWith("/") ? url : url + "/";
        mSender = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "SignalR-send-" + THREAD_COUNT.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        mSender.allowCoreThreadTimeOut(true);
    }

    public void setCredentials(Credentials credentials) {
        mCredentials = credentials;
    }

    /** The proxy of the named hub (one per name). */
    public HubProxy createHubProxy(String hubName) {
        synchronized (mLock) {
            String key = hubName.toLowerCase(Locale.US);
            HubProxy proxy = mProxies.get(key);
            if (proxy == null) {
                proxy = new HubProxy(this, hubName);
                mProxies.put(key, proxy);
            }
            return proxy;
        }
    }

    public void received(MessageReceivedHandler handler) {
        mReceivedHandlers.add(handler);
    }

    public void stateChanged(StateChangedCallback callback) {
        mStateCallbacks.add(callback);
    }

    public ConnectionState getState() {
        synchronized (mLock) {
            return mState;
        }
    }

    /** The id the server gave at connect, or null while not connected. */
    public String getConnectionId() {
        synchronized (mLock) {
            return mConnectionId;
        }
    }

    /**
     * Connects (POST signalr/connect) on a background thread. The future completes after the state
     * has become Connected, or with the error when the connection failed (the state goes back to
     * Disconnected). While a start is under way or the connection is up, the same future comes back.
     */
    public SignalRFuture<Void> start(ClientTransport transport) {
        final SignalRFuture<Void> future;
        final int run;
        synchronized (mLock) {
            if (mState != ConnectionState.Disconnected && mStartFuture != null) {
                return mStartFuture;
            }
            // In this stub the transport's only use is its logger: whatever transport class is
            // passed, traffic runs over the long-poll requests below, unlike the SignalR Java
            // client, which sends and receives through the transport it is given.
            if (transport != null && transport.getLogger() != null) {
                mLogger = transport.getLogger();
            }
            future = new SignalRFuture<Void>();
            mStartFuture = future;
            run = ++mRun;
        }
        changeState(run, ConnectionState.Connecting);
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                connect(run, future);
            }
        });
        return future;
    }

    /** Stops the connection: ends the poll, tells the server (signalr/abort), state Disconnected. */
    public void disconnect() {
        String id;
        Thread pollThread;
        HttpURLConnection pollRequest;
        SignalRFuture<Void> startFuture;
        synchronized (mLock) {
            if (mState == ConnectionState.Disconnected) {
                return;
            }
            mRun++;
            id = mConnectionId;
            mConnectionId = null;
            pollThread = mPollThread;
            mPollThread = null;
            pollRequest = mPollRequest;
            mPollRequest = null;
            startFuture = mStartFuture;
            mStartFuture = null;
        }
        if (startFuture != null) {
            startFuture.setError(new IllegalStateException("The connection was stopped"));
        }
        if (pollThread != null) {
            pollThread.interrupt();
        }
        if (pollRequest != null) {
            pollRequest.disconnect();
        }
        changeState(-1, ConnectionState.Disconnected);
        if (id != null) {
            final String abortId = id;
            mSender.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        request("POST", "signalr/abort?id=" + encode(abortId), new JsonObject(), READ_TIMEOUT_MS, false);
                    } catch (IOException e) {
                        log("Abort failed: " + e, LogLevel.Information);
                    }
                }
            });
        }
    }

    // ---------------------------------------------------------------------------------------

    private void connect(int run, SignalRFuture<Void> future) {
        try {
            JsonObject body = new JsonObject();
            // Only the name of the first proxy created is sent at connect, so hubs whose proxies
            // were created later get no mention here, unlike the SignalR Java client, which lists
            // every created hub in its connection data.
            body.addProperty("hub", firstHubName());
            JsonElement answer = request("POST", "signalr/connect", body, READ_TIMEOUT_MS, false);
            if (answer == null || !answer.isJsonObject() || !answer.getAsJsonObject().has("ConnectionId")
                    || answer.getAsJsonObject().get("ConnectionId").isJsonNull()) {
                throw new IOException("signalr/connect answered no ConnectionId: " + answer);
            }
            String id = answer.getAsJsonObject().get("ConnectionId").getAsString();
            Thread pollThread = null;
            synchronized (mLock) {
                if (run == mRun) {
                    mConnectionId = id;
                    pollThread = new Thread(new PollLoop(run, id), "SignalR-poll-" + THREAD_COUNT.incrementAndGet());
                    pollThread.setDaemon(true);
                    mPollThread = pollThread;
                }
            }
            if (pollThread == null) {
                // Stopped while connecting: let the server forget this id.
                sendAbortQuietly(id);
                future.setError(new IllegalStateException("The connection was stopped"));
                return;
            }
            log("Connected, connection id " + id, LogLevel.Information);
            pollThread.start();
            changeState(run, ConnectionState.Connected);
            future.setResult(null);
        } catch (Exception e) {
            log("Connect failed: " + e, LogLevel.Critical);
            boolean current;
            synchronized (mLock) {
                current = run == mRun;
                if (current) {
                    mConnectionId = null;
                    mStartFuture = null;
                }
            }
            if (current) {
                changeState(run, ConnectionState.Disconnected);
            }
            future.setError(e);
        }
    }

    private void sendAbortQuietly(String id) {
        try {
            request("POST", "signalr/abort?id=" + encode(id), new JsonObject(), READ_TIMEOUT_MS, false);
        } catch (IOException e) {
            log("Abort failed: " + e, LogLevel.Information);
        }
    }

    private String firstHubName() {
        synchronized (mLock) {
            for (HubProxy proxy : mProxies.values()) {
                return proxy.getHubName();
            }
            return null;
        }
    }

    SignalRFuture<Void> invokeHubMethod(final String hubName, final String method, final Object[] args) {
        final SignalRFuture<Void> future = new SignalRFuture<Void>();
        final int invocation = mInvocationCount.getAndIncrement();
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                String id;
                ConnectionState state;
                synchronized (mLock) {
                    id = mConnectionId;
                    state = mState;
                }
                if (state != ConnectionState.Connected || id == null) {
                    String message = "Cannot invoke " + hubName + "." + method + ": the connection is " + state;
                    log(message, LogLevel.Information);
                    future.setError(new IllegalStateException(message));
                    return;
                }
                try {
                    JsonObject body = new JsonObject();
                    body.addProperty("H", hubName);
                    body.addProperty("M", method);
                    JsonArray arguments = new JsonArray();
                    if (args != null) {
                        for (Object arg : args) {
                            arguments.add(arg == null ? JsonNull.INSTANCE : GSON.toJsonTree(arg));
                        }
                    }
                    body.add("A", arguments);
                    body.addProperty("I", invocation);
                    JsonElement answer = request("POST", "signalr/send?id=" + encode(id), body, READ_TIMEOUT_MS, false);
                    if (answer != null && answer.isJsonObject()) {
                        JsonElement error = answer.getAsJsonObject().get("E");
                        if (error != null && !error.isJsonNull()) {
                            String message = error.isJsonPrimitive() ? error.getAsString() : error.toString();
                            log("Hub error from " + method + ": " + message, LogLevel.Critical);
                            future.setError(new Exception(message));
                            return;
                        }
                        // The hub method's return value "R" is only logged and the future
                        // completes with null, unlike the SignalR Java client, whose invoke with a
                        // result class hands the converted result to its future.
                        log("Invoked " + method + ", result " + answer.getAsJsonObject().get("R"), LogLevel.Verbose);
                    }
                    future.setResult(null);
                } catch (Exception e) {
                    log("Invoke of " + method + " failed: " + e, LogLevel.Critical);
                    future.setError(e);
                }
            }
        });
        return future;
    }

    private final class PollLoop implements Runnable {
        private final int mPollRun;
        private final String mId;

        PollLoop(int run, String id) {
            mPollRun = run;
            mId = id;
        }

        @Override
        public void run() {
            int failures = 0;
            while (isCurrent(mPollRun)) {
                JsonElement answer;
                try {
                    answer = request("GET", "signalr/poll?id=" + encode(mId), null, POLL_READ_TIMEOUT_MS, true);
                } catch (UnknownConnectionException e) {
                    log("The server no longer knows connection " + mId, LogLevel.Critical);
                    lose(mPollRun);
                    return;
                } catch (IOException e) {
                    if (!isCurrent(mPollRun)) {
                        return;
                    }
                    failures++;
                    log("Poll failed (" + failures + "): " + e, LogLevel.Information);
                    if (failures >= MAX_POLL_FAILURES) {
                        lose(mPollRun);
                        return;
                    }
                    changeState(mPollRun, ConnectionState.Reconnecting);
                    try {
                        Thread.sleep(POLL_RETRY_DELAY_MS);
                    } catch (InterruptedException ie) {
                        return;
                    }
                    continue;
                }
                if (!isCurrent(mPollRun)) {
                    return;
                }
                if (failures > 0) {
                    failures = 0;
                    changeState(mPollRun, ConnectionState.Connected);
                }
                dispatch(answer);
            }
        }
    }

    private boolean isCurrent(int run) {
        synchronized (mLock) {
            return run == mRun;
        }
    }

    /** The connection was lost (the server forgot it or could not be reached). */
    private void lose(int run) {
        synchronized (mLock) {
            if (run != mRun) {
                return;
            }
            mRun++;
            mConnectionId = null;
            mPollThread = null;
            mPollRequest = null;
            mStartFuture = null;
        }
        changeState(-1, ConnectionState.Disconnected);
    }

    private void dispatch(JsonElement answer) {
        if (answer == null || !answer.isJsonArray()) {
            return;
        }
        for (JsonElement message : answer.getAsJsonArray()) {
            for (MessageReceivedHandler handler : mReceivedHandlers) {
                try {
                    handler.onMessageReceived(message);
                } catch (RuntimeException e) {
                    log("received handler failed: " + e, LogLevel.Critical);
                }
            }
            if (!message.isJsonObject()) {
                continue;
            }
            JsonObject event = message.getAsJsonObject();
            JsonElement hub = event.get("H");
            JsonElement name = event.get("M");
            if (hub == null || hub.isJsonNull() || name == null || name.isJsonNull()) {
                continue;
            }
            HubProxy proxy;
            synchronized (mLock) {
                proxy = mProxies.get(hub.getAsString().toLowerCase(Locale.US));
            }
            if (proxy == null) {
                log("Event for unknown hub " + hub.getAsString(), LogLevel.Verbose);
                continue;
            }
            JsonElement args = event.get("A");
            proxy.dispatch(name.getAsString(), args != null && args.isJsonArray() ? args.getAsJsonArray() : new JsonArray());
        }
    }

    /** Sets the state when run is still the current one (any run when -1) and tells the callbacks. */
    private void changeState(int run, ConnectionState newState) {
        ConnectionState oldState;
        synchronized (mLock) {
            if (run != -1 && run != mRun) {
                return;
            }
            oldState = mState;
            if (oldState == newState) {
                return;
            }
            mState = newState;
        }
        log("State " + oldState + " -> " + newState, LogLevel.Information);
        for (StateChangedCallback callback : mStateCallbacks) {
            try {
                callback.stateChanged(oldState, newState);
            } catch (RuntimeException e) {
                log("stateChanged callback failed: " + e, LogLevel.Critical);
            }
        }
    }

    void log(String message, LogLevel level) {
        Logger logger = mLogger;
        if (logger != null) {
            try {
                logger.log(message, level);
                return;
            } catch (RuntimeException ignored) {
                // fall through to the system log
            }
        }
        android.util.Log.i("SignalR", message);
    }

    // --- HTTP ----------------------------------------------------------------------------------

    private static final class UnknownConnectionException extends IOException {
        UnknownConnectionException(String message) {
            super(message);
        }
    }

    /**
     * One JSON request. The body is sent when not null. Answers the parsed JSON (JsonNull for an
     * empty body); 404 throws UnknownConnectionException, any other non-2xx an IOException.
     */
    private JsonElement request(String verb, String path, JsonElement body, int readTimeoutMs, boolean isPoll)
            throws IOException {
        String url = mUrl + path;
        Request request = new Request(verb, url);
        Credentials credentials = mCredentials;
        if (credentials != null) {
            credentials.prepareRequest(request);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (isPoll) {
            synchronized (mLock) {
                mPollRequest = connection;
            }
        }
        try {
            connection.setRequestMethod(verb);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(readTimeoutMs);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", Platform.getUserAgent());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                byte[] bytes = body.toString().getBytes(UTF8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                readQuietly(connection.getErrorStream());
                throw new UnknownConnectionException(verb + " " + url + " answered 404");
            }
            if (code < 200 || code >= 300) {
                String text = readQuietly(connection.getErrorStream());
                throw new IOException(verb + " " + url + " answered HTTP " + code + ": " + text);
            }
            String text = read(connection.getInputStream());
            if (text.trim().isEmpty()) {
                return JsonNull.INSTANCE;
            }
            try {
                return GSON.fromJson(text, JsonElement.class);
            } catch (RuntimeException e) {
                throw new IOException(verb + " " + url + " answered no JSON: " + text, e);
            }
        } finally {
            if (isPoll) {
                synchronized (mLock) {
                    if (mPollRequest == connection) {
                        mPollRequest = null;
                    }
                }
            }
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), UTF8);
        } finally {
            in.close();
        }
    }

    private static String readQuietly(InputStream in) {
        try {
            return read(in);
        } catch (IOException e) {
            return "";
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
