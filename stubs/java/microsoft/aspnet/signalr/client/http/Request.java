// Replacement for the SignalR Java client (not served by Maven Central): one HTTP request of a
// HubConnection as Credentials.prepareRequest sees it; the headers added here are sent with it.
package microsoft.aspnet.signalr.client.http;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

    private final String mVerb;
    private final String mUrl;
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();

    public Request(String verb, String url) {
        mVerb = verb;
        mUrl = url;
    }

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return Collections.unmodifiableMap(mHeaders);
    }

    public String getVerb() {
        return mVerb;
    }

    public String getUrl() {
        return mUrl;
    }
}
