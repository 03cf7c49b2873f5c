// Replacement for the SignalR Java client (not served by Maven Central): a callback that receives
// the error of a SignalRFuture that failed (see SignalRFuture.onError).
package microsoft.aspnet.signalr.client;

public interface ErrorCallback {
    void onError(Throwable error);
}
