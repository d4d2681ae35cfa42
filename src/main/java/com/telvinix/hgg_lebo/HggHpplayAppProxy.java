/*
 * Application hook that, on onCreate, stores itself in a static field and gets the LelinkHelper
 * for the application. The module and the activity can then reach that one shared helper through
 * getAppProxy().getLelinkHelper().
 */
package com.telvinix.hgg_lebo;

import android.app.Application;

import com.telvinix.hgg_lebo.letool.LelinkHelper;

import io.dcloud.weex.AppHookProxy;

public class HggHpplayAppProxy implements AppHookProxy {

    /**
     * Null until the host calls onCreate, so callers check getAppProxy() for null before using it.
     */
    private static HggHpplayAppProxy mHggHpplayAppProxy;
    private LelinkHelper mLelinkHelper;

    public static HggHpplayAppProxy getAppProxy() {
        return mHggHpplayAppProxy;
    }

    public LelinkHelper getLelinkHelper() {
        return mLelinkHelper;
    }

    @Override
    public void onCreate(Application application) {
        mHggHpplayAppProxy = this;
        mLelinkHelper = LelinkHelper.getInstance(application);
    }
}
