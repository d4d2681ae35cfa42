/*
 * Stand-in for the uni-app host's hook, not served by any registry: the host calls onCreate of each
 * plug-in's hook when the app starts.
 */
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {

    void onCreate(Application application);
}
