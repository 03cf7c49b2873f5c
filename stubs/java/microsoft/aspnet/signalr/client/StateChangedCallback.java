// Replacement for the SignalR Java client (not served by Maven Central): told each time a
// HubConnection changes its ConnectionState.
package microsoft.aspnet.signalr.client;

public interface StateChangedCallback {
    void stateChanged(ConnectionState oldState, ConnectionState newState);
}
