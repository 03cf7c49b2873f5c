// Replacement for the SignalR Java client (not served by Maven Central): how important a log line
// from the client is.
package microsoft.aspnet.signalr.client;

public enum LogLevel {
    Critical,
    Information,
    Verbose
}
