/*
 * Stand-in for the casting SDK, which drives TV receivers and is not served by any registry. The
 * receivers on the Wi-Fi are those that the example or a test puts there with setReceivers; every
 * answer comes from them and from the calls. Listeners are called at once on the caller's thread.
 */
package com.hpplay.sdk.source.browse.api;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LelinkSdk {

    public static final int TYPE_ALL = 0;
    public static final int TYPE_LELINK = 1;
    public static final int TYPE_DLNA = 3;

    public interface BrowseListener {
        /** The receivers of the browsed type; empty when there is none. */
        void onBrowse(List<LelinkServiceInfo> infos);
    }

    public interface ConnectListener {
        void onConnect(LelinkServiceInfo info);

        void onConnectFailed(LelinkServiceInfo info, String reason);

        void onDisconnect(LelinkServiceInfo info);
    }

    public interface PlayerListener {
        void onLoading();

        void onStart();

        void onPause();

        void onStop();

        void onError(String reason);
    }

    private static final LelinkSdk INSTANCE = new LelinkSdk();
    private static final int NOT_BROWSING = -1;

    private List<LelinkServiceInfo> mReceivers = new ArrayList<>();
    private int mBrowseType = NOT_BROWSING;
    private LelinkServiceInfo mTarget;
    private LelinkServiceInfo mPlaying;
    private BrowseListener mBrowseListener;
    private ConnectListener mConnectListener;
    private PlayerListener mPlayerListener;

    public static LelinkSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Puts these receivers on the Wi-Fi in place of those before, none connected and nothing
     * playing. A browse under way reports them.
     */
    public void setReceivers(LelinkServiceInfo... receivers) {
        for (LelinkServiceInfo receiver : receivers) {
            receiver.connect = false;
            receiver.mediaUrl = null;
        }
        mReceivers = new ArrayList<>(Arrays.asList(receivers));
        mTarget = null;
        mPlaying = null;
        if (mBrowseType != NOT_BROWSING) {
            report();
        }
    }

    public void setBrowseListener(BrowseListener listener) {
        mBrowseListener = listener;
    }

    public void setConnectListener(ConnectListener listener) {
        mConnectListener = listener;
    }

    public void setPlayerListener(PlayerListener listener) {
        mPlayerListener = listener;
    }

    public void browse(int type) {
        mBrowseType = type;
        report();
    }

    public void stopBrowse() {
        mBrowseType = NOT_BROWSING;
    }

    private void report() {
        List<LelinkServiceInfo> found = new ArrayList<>();
        for (LelinkServiceInfo receiver : mReceivers) {
            if (receiver.answers(mBrowseType)) {
                found.add(receiver);
            }
        }
        mBrowseListener.onBrowse(found);
    }

    public List<LelinkServiceInfo> getConnectInfos() {
        List<LelinkServiceInfo> connected = new ArrayList<>();
        for (LelinkServiceInfo receiver : mReceivers) {
            if (receiver.connect) {
                connected.add(receiver);
            }
        }
        return connected;
    }

    /** Play goes to the receiver connected last. */
    public void connect(LelinkServiceInfo info) {
        if (!info.isOnLine() || !mReceivers.contains(info)) {
            mConnectListener.onConnectFailed(info, info.getName() + " 不在线");
            return;
        }
        info.connect = true;
        mTarget = info;
        mConnectListener.onConnect(info);
    }

    public void disconnect(LelinkServiceInfo info) {
        if (!info.connect) {
            return;
        }
        info.connect = false;
        info.mediaUrl = null;
        if (mPlaying == info) {
            mPlaying = null;
        }
        mConnectListener.onDisconnect(info);
    }

    /**
     * A local url is a file on the phone, which must exist; another url is fetched by the receiver.
     * The screen code is what a receiver may ask for before it shows a phone's media; these
     * receivers ask for none.
     */
    public void play(String url, int mediaType, boolean local, String screencode) {
        if (mTarget == null || !mTarget.connect) {
            mPlayerListener.onError("没有已连接的设备");
            return;
        }
        if (local && !new File(url).isFile()) {
            mPlayerListener.onError("文件不存在：" + url);
            return;
        }
        mTarget.mediaUrl = url;
        mTarget.mediaType = mediaType;
        mPlaying = mTarget;
        mPlayerListener.onLoading();
        mPlayerListener.onStart();
    }

    /** What the receiver's own remote does. */
    public void pause() {
        if (mPlaying != null) {
            mPlayerListener.onPause();
        }
    }

    public void resume() {
        if (mPlaying != null) {
            mPlayerListener.onStart();
        }
    }

    public void stop() {
        if (mPlaying != null) {
            mPlaying.mediaUrl = null;
            mPlaying = null;
            mPlayerListener.onStop();
        }
    }
}
