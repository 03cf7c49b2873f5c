// Stand-in for the Branch SDK's BranchUniversalObject (Branch is a link service not available
// here): the content a short link points at. generateShortUrl answers, on the main looper,
//   https://link.example/a/<id>?<metadata>&~channel=..&~feature=..
// with every metadata pair (addContentMetadata, in order) as a URL-encoded query parameter, so that
// a Branch session opened with that link hands the same values (e.g. "jobadid") back to the app.
// <id> is the canonical identifier; the app sets none, so it is a digest of the metadata.
package io.branch.indexing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

public class BranchUniversalObject {

    private static final String LINK_BASE = "https://link.example/a/";

    private String mTitle;
    private String mDescription;
    private String mImageUrl;
    private final Map<String, String> mMetadata = new LinkedHashMap<String, String>();

    public BranchUniversalObject setTitle(String title) {
        mTitle = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        mDescription = description;
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        mMetadata.put(key, value);
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties,
                                 final Branch.BranchLinkCreateListener callback) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : mMetadata.entrySet()) {
            appendParameter(query, entry.getKey(), entry.getValue());
        }
        if (linkProperties != null) {
            appendParameter(query, "~channel", linkProperties.getChannel());
            appendParameter(query, "~feature", linkProperties.getFeature());
        }
        String id = Integer.toHexString(query.toString().hashCode());
        final String url = LINK_BASE + id + (query.length() > 0 ? "?" + query : "");
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLinkCreate(url, null);
            }
        });
    }

    private static void appendParameter(StringBuilder query, String key, String value) {
        if (key == null || value == null) {
            return;
        }
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(encode(key)).append('=').append(encode(value));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
