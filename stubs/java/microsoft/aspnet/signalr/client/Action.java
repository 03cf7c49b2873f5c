// Replacement for the SignalR Java client (not served by Maven Central): a callback that receives
// the value of a completed SignalRFuture (see SignalRFuture.done).
package microsoft.aspnet.signalr.client;

public interface Action<E> {
    void run(E obj) throws Exception;
}
