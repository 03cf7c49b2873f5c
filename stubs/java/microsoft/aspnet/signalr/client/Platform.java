// Replacement for the SignalR Java client (not served by Maven Central): records the platform
// component the app loads. The connection names its OS in the User-Agent header it sends.
package microsoft.aspnet.signalr.client;

import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;

public class Platform {

    private static volatile AndroidPlatformComponent sComponent;

    public static void loadPlatformComponent(AndroidPlatformComponent component) {
        sComponent = component;
    }

    /** The component last loaded, or null when none was. */
    public static AndroidPlatformComponent getPlatformComponent() {
        return sComponent;
    }

    /** User-Agent sent on every request of a HubConnection. */
    public static String getUserAgent() {
        AndroidPlatformComponent component = sComponent;
        String os = component != null ? component.getOSName() : "java";
        return "SignalR (lang=Java; os=" + os + ")";
    }
}
