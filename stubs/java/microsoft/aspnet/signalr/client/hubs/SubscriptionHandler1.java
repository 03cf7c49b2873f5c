// Replacement for the SignalR Java client (not served by Maven Central): handler of a hub event with
// one argument (see HubProxy.on).
package microsoft.aspnet.signalr.client.hubs;

public interface SubscriptionHandler1<E1> {
    void run(E1 p1);
}
