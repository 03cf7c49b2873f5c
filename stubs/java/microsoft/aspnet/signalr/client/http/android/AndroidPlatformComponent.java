// Replacement for the SignalR Java client (not served by Maven Central): the Android platform
// component that the app loads through Platform.loadPlatformComponent. HTTP goes through
// java.net.HttpURLConnection, so it only names the OS.
package microsoft.aspnet.signalr.client.http.android;

public class AndroidPlatformComponent {

    public String getOSName() {
        return "android";
    }
}
