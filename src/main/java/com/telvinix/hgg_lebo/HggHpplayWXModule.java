/*
 * Weex module that exposes playOnTv and stop to script. playOnTv saves the calling instance, which
 * the device-picker activity later uses to fire "Hgg-PlayOnTv" events, and opens that activity
 * with the request map. stop reaches the shared LelinkHelper through the app proxy, stops playback
 * and then disconnects each connected device. Both methods share one double-tap guard, so a stop
 * within 500 ms of a playOnTv is ignored.
 */
package com.telvinix.hgg_lebo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.telvinix.hgg_lebo.hpplay.HggHpplayActivity;
import com.telvinix.hgg_lebo.letool.LelinkHelper;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;

import java.util.List;

public class HggHpplayWXModule extends WXSDKEngine.DestroyableModule {

    //双击延时
    private static final int SPACE_TIME = 500;
    //上次点击的时间
    private static long lastClickTime;
    private static WXSDKInstance wxInstance;

    /**
     * Returns false when SPACE_TIME ms or less have passed since the last call of either method.
     * For example, a last call at 1000 and a call now at 1400 gives 400, which is rejected.
     * lastClickTime is updated even on rejection, so taps every 400 ms keep being rejected.
     */
    private static synchronized boolean isNotDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean isDoubleClick;
        if (currentTime - lastClickTime <= SPACE_TIME) {
            isDoubleClick = true;
        } else {
            isDoubleClick = false;
        }

        lastClickTime = currentTime;
        return !isDoubleClick;
    }

    @JSMethod(uiThread = true)
    public void playOnTv(JSONObject datas) {
        // Kept in a static field so the activity, which holds no module reference, can send global
        // events back to this instance. A later call from another instance replaces it.
        HggHpplayWXModule.wxInstance = mWXSDKInstance;
        Context context = mWXSDKInstance.getContext();
        // The picker is started only from an Activity context; otherwise the call does nothing.
        if (context instanceof Activity) {
            if (isNotDoubleClick()) {
                Intent intent = new Intent(context, HggHpplayActivity.class);
                // The activity reads this extra back as a HashMap with the keys url, type, isLocal
                // and isLelinkOpen.
                intent.putExtra("datas", datas);
                ((Activity) context).startActivity(intent);
            }
        }
    }

    public static WXSDKInstance getInstance() {
        return wxInstance;
    }

    @JSMethod(uiThread = true)
    public void stop() {
        if (isNotDoubleClick()) {
            HggHpplayAppProxy appProxy = HggHpplayAppProxy.getAppProxy();
            LelinkHelper lelinkHelper = null;
            List<LelinkServiceInfo> connectInfos = null;

            if (appProxy != null) {
                lelinkHelper = appProxy.getLelinkHelper();
            }

            if (lelinkHelper != null) {
                connectInfos = lelinkHelper.getConnectInfos();
            }

            // A missing proxy or helper, or a null or empty device list, turns stop into a no-op.
            if (connectInfos != null && !connectInfos.isEmpty()) {
                final List<LelinkServiceInfo> tempConnectInfos = connectInfos;
                final LelinkHelper tempLelinkHelper = lelinkHelper;

                // Playback stops first. The disconnects run 300 ms later through a Handler on the
                // calling thread's looper, which is the UI thread because the method is marked
                // uiThread.
                tempLelinkHelper.stop();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (LelinkServiceInfo temp : tempConnectInfos) {
                            tempLelinkHelper.disConnect(temp);
                        }
                    }
                }, 300);
            }
        }
    }

    @Override
    public void destroy() {
        // Destroying the module finishes the hosting screen when its context is an Activity.
        Context context = mWXSDKInstance.getContext();
        if (context != null && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
