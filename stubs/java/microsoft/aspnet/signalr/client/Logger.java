// Replacement for the SignalR Java client (not served by Maven Central): the log sink the app hands
// to the transport; the connection writes its log lines to it.
package microsoft.aspnet.signalr.client;

public interface Logger {
    void log(String message, LogLevel level);
}
