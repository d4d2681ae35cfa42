/*
 * Adds nothing of its own; every behaviour is inherited from AbsWXCallbackActivity.
 */
package com.bridenia.jmgame.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {


}
