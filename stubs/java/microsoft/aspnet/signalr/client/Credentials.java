// Replacement for the SignalR Java client (not served by Maven Central): set on a HubConnection,
// it is asked to prepare every HTTP request the connection sends (e.g. to add headers).
package microsoft.aspnet.signalr.client;

import microsoft.aspnet.signalr.client.http.Request;

public interface Credentials {
    void prepareRequest(Request request);
}
