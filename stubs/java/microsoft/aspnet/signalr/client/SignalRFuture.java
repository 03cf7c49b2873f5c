// Replacement for the SignalR Java client (not served by Maven Central): the result of an
// asynchronous operation of a HubConnection (start, invoke). It completes once, with a value or
// with an error; get() blocks until then, done() actions run when it completes with a value,
// onError() callbacks when it completes with an error.
package microsoft.aspnet.signalr.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

public class SignalRFuture<V> {

    private final CountDownLatch mLatch = new CountDownLatch(1);
    private final List<Action<V>> mDoneActions = new ArrayList<Action<V>>();
    private final List<ErrorCallback> mErrorCallbacks = new ArrayList<ErrorCallback>();
    private boolean mCompleted;
    private V mResult;
    private Throwable mError;

    /** Waits for completion; an error comes back as the cause of an ExecutionException. */
    public V get() throws InterruptedException, ExecutionException {
        mLatch.await();
        synchronized (this) {
            if (mError != null) {
                throw new ExecutionException(mError);
            }
            return mResult;
        }
    }

    /** Runs the action with the value when this completes with one (at once when it already has). */
    public SignalRFuture<V> done(Action<V> action) {
        boolean runNow;
        V result;
        synchronized (this) {
            runNow = mCompleted && mError == null;
            result = mResult;
            if (!mCompleted) {
                mDoneActions.add(action);
            }
        }
        if (runNow) {
            runAction(action, result);
        }
        return this;
    }

    /** Runs the callback with the error when this completes with one (at once when it already has). */
    public SignalRFuture<V> onError(ErrorCallback errorCallback) {
        Throwable error;
        synchronized (this) {
            error = mError;
            if (!mCompleted) {
                mErrorCallbacks.add(errorCallback);
            }
        }
        if (error != null) {
            errorCallback.onError(error);
        }
        return this;
    }

    /** Completes with a value. Later completions are ignored. */
    public void setResult(V result) {
        List<Action<V>> actions;
        synchronized (this) {
            if (mCompleted) {
                return;
            }
            mCompleted = true;
            mResult = result;
            actions = new ArrayList<Action<V>>(mDoneActions);
            mDoneActions.clear();
            mErrorCallbacks.clear();
        }
        mLatch.countDown();
        for (Action<V> action : actions) {
            runAction(action, result);
        }
    }

    /** Completes with an error. Later completions are ignored; done() actions do not run, onError() callbacks do. */
    public void setError(Throwable error) {
        List<ErrorCallback> callbacks;
        synchronized (this) {
            if (mCompleted) {
                return;
            }
            mCompleted = true;
            mError = error;
            mDoneActions.clear();
            callbacks = new ArrayList<ErrorCallback>(mErrorCallbacks);
        }
        mLatch.countDown();
        for (ErrorCallback callback : callbacks) {
            callback.onError(error);
        }
    }

    private void runAction(Action<V> action, V result) {
        try {
            action.run(result);
        } catch (Exception e) {
            System.err.println("SignalR: done action failed: " + e);
            e.printStackTrace();
        }
    }
}
