/*
 * Turns the SDK's browse, connect and player callbacks into numeric codes for one listener, and
 * passes the page's browse, connect, play, resume and stop calls straight to the SDK. The SDK
 * listeners are installed once, in the private constructor, and getInstance builds at most one
 * helper. Each browse result is kept in mInfos for getInfos. Every outcome is posted through a
 * main-looper Handler, so the listener runs later on the main thread even when the SDK calls back
 * at once on the caller's thread.
 */
package com.telvinix.hgg_lebo.letool;

import android.content.Context;
import android.os.Handler;

import com.hpplay.sdk.source.browse.api.LelinkSdk;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.telvinix.hgg_lebo.letool.bean.MessageDeatail;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the casting SDK for the whole app: one shared instance, made by HggHpplayAppProxy at app
 * start. Every outcome of the SDK reaches the listener on the main thread as onUpdate(what,
 * MessageDeatail), with the codes that HggHpplayActivity reads.
 */
public class LelinkHelper {

    /**
     * These are the values listeners receive as what; PlayOnTvTest expects page events carrying 1,
     * 10, 11, 12, 20, 23, 26 and 27, so renumbering changes what those tests see.
     */
    private static final int BROWSE_RESULT = 1;
    private static final int BROWSE_NO_RESULT = 3;
    private static final int CONNECTED = 10;
    private static final int DISCONNECTED = 11;
    private static final int CONNECT_FAILED = 12;
    private static final int STARTED = 20;
    private static final int PAUSED = 21;
    private static final int STOPPED = 23;
    private static final int PLAY_ERROR = 26;
    private static final int LOADING = 27;

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static LelinkHelper sLelinkHelper;

    /**
     * Bound to the context's main looper, so every update runs on the main thread whatever thread
     * the SDK used.
     */
    private final Handler mHandler;
    private final LelinkSdk mSdk = LelinkSdk.getInstance();
    private IUIUpdateListener mUIUpdateListener;
    /**
     * Replaced as a whole by each browse result, never merged, and empty before the first one.
     */
    private List<LelinkServiceInfo> mInfos = new ArrayList<>();

    /**
     * Only the context of the first call is used; later calls return the same helper and ignore
     * their argument.
     */
    public static synchronized LelinkHelper getInstance(Context context) {
        if (sLelinkHelper == null) {
            sLelinkHelper = new LelinkHelper(context);
        }
        return sLelinkHelper;
    }

    private LelinkHelper(Context context) {
        mHandler = new Handler(context.getMainLooper());
        mSdk.setBrowseListener(new LelinkSdk.BrowseListener() {
            @Override
            public void onBrowse(List<LelinkServiceInfo> infos) {
                // Stored before the update is posted, so a listener reacting to the code can
                // already read the new list through getInfos.
                mInfos = infos;
                // An empty list gives BROWSE_NO_RESULT (3); two receivers give BROWSE_RESULT (1).
                // Both carry null text.
                update(infos.isEmpty() ? BROWSE_NO_RESULT : BROWSE_RESULT, null);
            }
        });
        mSdk.setConnectListener(new LelinkSdk.ConnectListener() {
            @Override
            public void onConnect(LelinkServiceInfo info) {
                // The receiver's name becomes the MessageDeatail text.
                update(CONNECTED, info.getName());
            }

            @Override
            public void onConnectFailed(LelinkServiceInfo info, String reason) {
                // Only the reason travels on; the receiver is dropped.
                update(CONNECT_FAILED, reason);
            }

            @Override
            public void onDisconnect(LelinkServiceInfo info) {
                update(DISCONNECTED, null);
            }
        });
        mSdk.setPlayerListener(new LelinkSdk.PlayerListener() {
            @Override
            public void onLoading() {
                update(LOADING, null);
            }

            @Override
            public void onStart() {
                update(STARTED, null);
            }

            @Override
            public void onPause() {
                update(PAUSED, null);
            }

            @Override
            public void onStop() {
                update(STOPPED, null);
            }

            @Override
            public void onError(String reason) {
                update(PLAY_ERROR, reason);
            }
        });
    }

    /**
     * The listener is read when the Runnable runs, not when it is posted, so a listener set or
     * cleared in between decides. With none set, the update is dropped.
     */
    private void update(final int what, final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mUIUpdateListener != null) {
                    mUIUpdateListener.onUpdate(what, new MessageDeatail(text));
                }
            }
        });
    }

    /**
     * Holds a single listener; a new one replaces the old, and null silences updates.
     */
    public void setUIUpdateListener(IUIUpdateListener listener) {
        mUIUpdateListener = listener;
    }

    /**
     * searchType: 0 all, 1 Lelink, 3 DLNA.
     */
    public void browse(int searchType) {
        mSdk.browse(searchType);
    }

    public void stopBrowse() {
        mSdk.stopBrowse();
    }

    /**
     * The receivers that the last browse result gave.
     */
    public List<LelinkServiceInfo> getInfos() {
        // Returns the very list the SDK passed, not a copy.
        return mInfos;
    }

    public List<LelinkServiceInfo> getConnectInfos() {
        return mSdk.getConnectInfos();
    }

    public void connect(LelinkServiceInfo info) {
        mSdk.connect(info);
    }

    public void disConnect(LelinkServiceInfo info) {
        mSdk.disconnect(info);
    }

    public void playNetMedia(String url, int mediaType, String screencode) {
        // The fourth argument marks media fetched by the receiver (false); the screen code is
        // passed on unchanged.
        mSdk.play(url, mediaType, false, screencode);
    }

    public void playLocalMedia(String url, int mediaType, String screencode) {
        // true marks a file on the phone, which the SDK requires to exist before playing.
        mSdk.play(url, mediaType, true, screencode);
    }

    public void resume() {
        mSdk.resume();
    }

    public void stop() {
        mSdk.stop();
    }
}
