package app.sellevex.com.jobadmobile.Communication;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit.Call;
import retrofit.CallAdapter;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Retries the calls of ApiService methods annotated with {@link Retry}.
 * <p>
 * A call of such a method runs again, up to Retry.value() more times, when it fails with an
 * IOException (no connection, timeout, a broken stream). Any HTTP answer, an error status
 * included, is handed on as it is, and so is any other failure. When every attempt has failed,
 * the last failure is reported. A cancelled call is not retried.
 * <p>
 * The retrying call is wrapped inside the call adapter that comes after this factory (on Android
 * the one that posts callbacks to the main thread), so callbacks arrive where they would without
 * retries. Methods without {@link Retry} are left to that adapter unchanged.
 */
public final class RetryCallAdapterFactory implements CallAdapter.Factory {

    private RetryCallAdapterFactory() {
    }

    public static RetryCallAdapterFactory create() {
        return new RetryCallAdapterFactory();
    }

    @Override
    public CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        Retry retry = null;
        for (Annotation annotation : annotations) {
            if (annotation instanceof Retry) {
                retry = (Retry) annotation;
                break;
            }
        }
        if (retry == null) {
            return null;
        }

        final int maxRetries = Math.max(0, retry.value());
        final CallAdapter<?> delegate = retrofit.nextCallAdapter(this, returnType, annotations);
        return new CallAdapter<Object>() {
            @Override
            public Type responseType() {
                return delegate.responseType();
            }

            @Override
            public <R> Object adapt(Call<R> call) {
                return delegate.adapt(new RetryingCall<R>(call, maxRetries));
            }
        };
    }

    /**
     * Runs the original call, then a fresh clone of it for each retry (a Call runs only once).
     */
    static final class RetryingCall<T> implements Call<T> {
        private final Call<T> original;
        private final int maxRetries;
        private volatile boolean canceled = false;
        /** The attempt now running. Guarded by this. */
        private Call<T> current;

        RetryingCall(Call<T> original, int maxRetries) {
            this.original = original;
            this.maxRetries = maxRetries;
        }

        @Override
        public Response<T> execute() throws IOException {
            for (int attempt = 0; ; attempt++) {
                Call<T> call = startAttempt(attempt);
                try {
                    return call.execute();
                } catch (IOException e) {
                    if (canceled || attempt >= maxRetries) {
                        throw e;
                    }
                }
            }
        }

        @Override
        public void enqueue(Callback<T> callback) {
            enqueueAttempt(0, callback);
        }

        private void enqueueAttempt(final int attempt, final Callback<T> callback) {
            startAttempt(attempt).enqueue(new Callback<T>() {
                @Override
                public void onResponse(Response<T> response, Retrofit retrofit) {
                    callback.onResponse(response, retrofit);
                }

                @Override
                public void onFailure(Throwable t) {
                    if (!canceled && t instanceof IOException && attempt < maxRetries) {
                        enqueueAttempt(attempt + 1, callback);
                    } else {
                        callback.onFailure(t);
                    }
                }
            });
        }

        /**
         * The call for this attempt: the original first, a clone of it afterwards. It is cancelled
         * at once when this call has been cancelled, so it fails without a request.
         */
        private Call<T> startAttempt(int attempt) {
            Call<T> call;
            synchronized (this) {
                call = attempt == 0 ? original : original.clone();
                current = call;
            }
            if (canceled) {
                call.cancel();
            }
            return call;
        }

        @Override
        public void cancel() {
            canceled = true;
            Call<T> call;
            synchronized (this) {
                call = current;
            }
            if (call != null) {
                call.cancel();
            }
        }

        @SuppressWarnings("CloneDoesntCallSuperClone")
        @Override
        public Call<T> clone() {
            return new RetryingCall<T>(original.clone(), maxRetries);
        }
    }
}
