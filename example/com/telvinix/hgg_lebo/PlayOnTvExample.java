package com.telvinix.hgg_lebo;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hpplay.sdk.source.browse.api.LelinkSdk;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.taobao.weex.WXSDKInstance;
import com.telvinix.hgg_lebo.hpplay.HggHpplayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/**
 * The start: does the host app's part (uni-app over Weex on Android; Robolectric stands for Android)
 * through the project's own classes, and prints what a person would check. Run it with
 * mvn test -Dtest=PlayOnTvExample.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayOnTvExample {

    @Test
    public void playOnTv() throws InterruptedException {
        // The app starts: the host calls the plug-in's hook.
        Application application = RuntimeEnvironment.getApplication();
        new HggHpplayAppProxy().onCreate(application);

        // The receivers on the Wi-Fi: name, on the local Wi-Fi, online, Lelink, DLNA.
        LelinkSdk.getInstance().setReceivers(
                new LelinkServiceInfo("客厅电视", true, true, true, true),
                new LelinkServiceInfo("卧室电视", true, true, false, true),
                new LelinkServiceInfo("邻居家电视", false, true, true, true),
                new LelinkServiceInfo("书房电视", true, false, true, true));

        // The phone: on Wi-Fi, with the permissions granted.
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // A page on an Activity; the engine makes the module for it.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        HggHpplayWXModule module = new HggHpplayWXModule();
        module.mWXSDKInstance = new WXSDKInstance(page, (eventName, params) ->
                System.out.println("page event " + eventName + ": what=" + params.get("what")
                        + " msg=" + params.get("msg") + (params.containsKey("name") ? " name=" + params.get("name") : "")));

        JSONObject datas = new JSONObject();
        datas.put("url", "http://media.invalid/movie.mp4");
        datas.put("type", "video");
        module.playOnTv(datas);

        // The system opens the screen with the Intent, parcelled as startActivity does.
        Intent started = shadowOf(page).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        HggHpplayActivity screen = Robolectric.buildActivity(HggHpplayActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = screen.findViewById(R.id.mmRecyclerView);
        printRows(list);

        // The user taps the first row.
        list.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        printRows(list);
        System.out.println("screen closed: " + screen.isFinishing());

        // Later, the page calls stop().
        Thread.sleep(600);
        module.stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void printRows(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("row " + i + ": " + ((TextView) row.findViewById(R.id.mmTitle)).getText()
                    + " [" + ((TextView) row.findViewById(R.id.mmState)).getText() + "]");
        }
    }
}
