/*
 * Stand-in for Weex's page instance, not served by any registry: the Android context that shows the
 * page, and the global events that go to the page's script.
 */
package com.taobao.weex;

import android.content.Context;

import java.util.Map;

public class WXSDKInstance {

    /** The page's script, which listens for global events. */
    public interface Page {
        void onGlobalEvent(String eventName, Map<String, Object> params);
    }

    private final Context mContext;
    private final Page mPage;

    public WXSDKInstance(Context context, Page page) {
        mContext = context;
        mPage = page;
    }

    public Context getContext() {
        return mContext;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        mPage.onGlobalEvent(eventName, params);
    }
}
