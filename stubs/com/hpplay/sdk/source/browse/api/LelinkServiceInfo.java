/*
 * Stand-in for the casting SDK's TV receiver, not served by any registry: the receivers on the Wi-Fi
 * are those that the example or a test puts there with LelinkSdk.setReceivers.
 */
package com.hpplay.sdk.source.browse.api;

public class LelinkServiceInfo {

    private final String name;
    private final boolean localWifi;
    private final boolean onLine;
    private final boolean lelink;
    private final boolean dlna;
    boolean connect;
    // What the receiver shows: null when nothing.
    String mediaUrl;
    int mediaType;

    public LelinkServiceInfo(String name, boolean localWifi, boolean onLine, boolean lelink, boolean dlna) {
        this.name = name;
        this.localWifi = localWifi;
        this.onLine = onLine;
        this.lelink = lelink;
        this.dlna = dlna;
    }

    public String getName() {
        return name;
    }

    public boolean isLocalWifi() {
        return localWifi;
    }

    public boolean isOnLine() {
        return onLine;
    }

    public boolean isConnect() {
        return connect;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public int getMediaType() {
        return mediaType;
    }

    boolean answers(int browseType) {
        if (browseType == LelinkSdk.TYPE_LELINK) {
            return lelink;
        }
        return browseType != LelinkSdk.TYPE_DLNA || dlna;
    }
}
