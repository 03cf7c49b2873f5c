// Replacement for the SignalR Java client (not served by Maven Central): the states a HubConnection
// goes through (reported to StateChangedCallback).
package microsoft.aspnet.signalr.client;

public enum ConnectionState {
    Connecting,
    Connected,
    Reconnecting,
    Disconnected
}
