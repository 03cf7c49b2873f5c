// Replacement for the SignalR Java client (not served by Maven Central): the transport the app
// chooses. The hub replacement serves no event stream, so the connection receives events by long
// polling (see HubConnection); this object supplies the logger.
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

public class ServerSentEventsTransport implements ClientTransport {

    private final Logger mLogger;

    public ServerSentEventsTransport(Logger logger) {
        mLogger = logger;
    }

    @Override
    public Logger getLogger() {
        return mLogger;
    }
}
