// Replacement for the SignalR Java client (not served by Maven Central): receives every raw message
// (one JSON element per hub event) that the connection gets from the server.
package microsoft.aspnet.signalr.client;

import com.google.gson.JsonElement;

public interface MessageReceivedHandler {
    void onMessageReceived(JsonElement json);
}
