// Replacement for the SignalR Java client (not served by Maven Central): the transport handed to
// HubConnection.start. This client always talks the long-poll protocol of the chat hub replacement
// (see HubConnection); the transport carries the app's Logger, which the connection logs to.
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

public interface ClientTransport {
    Logger getLogger();
}
