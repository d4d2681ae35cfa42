/*
 * Stand-in for the Weex engine, which hosts this plug-in and is not served by any registry: only the
 * module base class that the plug-in extends.
 */
package com.taobao.weex;

public class WXSDKEngine {

    /**
     * A module that the engine makes for a page. The engine sets mWXSDKInstance to that page before
     * it calls the module's methods, and calls destroy() when the module is closed.
     */
    public abstract static class DestroyableModule {

        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}
