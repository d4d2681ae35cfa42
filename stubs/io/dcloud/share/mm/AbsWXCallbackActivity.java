/*
 * Stand-in for the uni-app host's WeChat callback screen, not served by any registry. WeChat opens it
 * with its result in the Intent, which the host's share module reads; this stand-in only closes.
 */
package io.dcloud.share.mm;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
