// Stand-in for the Branch SDK's LinkProperties (Branch is a link service not available here): the
// channel and feature of a short link; the link stand-in writes them into the link as "~channel" and
// "~feature" query parameters.
package io.branch.referral.util;

public class LinkProperties {

    private String mChannel;
    private String mFeature;

    public LinkProperties setChannel(String channel) {
        mChannel = channel;
        return this;
    }

    public LinkProperties setFeature(String feature) {
        mFeature = feature;
        return this;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getFeature() {
        return mFeature;
    }
}
