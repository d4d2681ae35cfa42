/*
 * Checks the cast flow on Robolectric: the app hook, the module's playOnTv and stop, the screen
 * that lists receivers, and the events the page receives. Each test starts from setUp, which runs
 * the app hook, puts five receivers on the SDK's shared instance, turns Wi-Fi on, grants four
 * permissions and builds a page whose instance records every event. Helpers open the screen with
 * the Intent round-tripped through a Parcel, advance the main looper and read rows as title:state.
 * The double-tap guard is reset by reflection before each call that must pass it.
 */
package com.telvinix.hgg_lebo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bridenia.jmgame.wxapi.WXEntryActivity;
import com.hpplay.sdk.source.browse.api.LelinkSdk;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.taobao.weex.WXSDKInstance;
import com.telvinix.hgg_lebo.hpplay.HggHpplayActivity;
import com.telvinix.hgg_lebo.letool.LelinkHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayOnTvTest {

    /**
     * The SDK is one shared instance across tests; setUp's setReceivers clears the connection and
     * media of the receivers it is given.
     */
    private final LelinkSdk sdk = LelinkSdk.getInstance();
    /**
     * The flags are name, local Wi-Fi, online, Lelink, DLNA: livingRoom answers both kinds,
     * bedroom only DLNA, lelinkOnly only Lelink.
     */
    private final LelinkServiceInfo livingRoom = new LelinkServiceInfo("客厅", true, true, true, true);
    private final LelinkServiceInfo bedroom = new LelinkServiceInfo("卧室", true, true, false, true);
    private final LelinkServiceInfo lelinkOnly = new LelinkServiceInfo("书房", true, true, true, false);
    /**
     * Each event's params, in arrival order.
     */
    private final List<Map<String, Object>> events = new ArrayList<>();
    private Application application;
    private Activity page;
    private HggHpplayWXModule module;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        new HggHpplayAppProxy().onCreate(application);
        // The last two, one off the local Wi-Fi and one offline, are expected never to be listed.
        sdk.setReceivers(livingRoom, bedroom, lelinkOnly,
                new LelinkServiceInfo("邻居", false, true, true, true),
                new LelinkServiceInfo("离线", true, false, true, true));
        setWifi(true);
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        page = Robolectric.buildActivity(Activity.class).setup().get();
        module = new HggHpplayWXModule();
        // Any event with another name fails the test that triggers it.
        module.mWXSDKInstance = new WXSDKInstance(page, (eventName, params) -> {
            assertEquals("Hgg-PlayOnTv", eventName);
            events.add(params);
        });
    }

    private void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The flag also becomes the network's connected state, so false gives a Wi-Fi network that
        // is both disconnected and not connected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    private static JSONObject datas(String url, String type) {
        JSONObject datas = new JSONObject();
        datas.put("url", url);
        datas.put("type", type);
        return datas;
    }

    /**
     * idle runs the tasks due now, then idleFor moves the clock by millis and runs what falls due;
     * idle(300) thus reaches a task delayed by exactly 300 ms.
     */
    private static void idle(long millis) {
        shadowOf(getMainLooper()).idle();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The double-tap rule reads the real clock: this stands for a page tapped long ago. */
    private static void forgetLastClick() {
        try {
            Field lastClickTime = HggHpplayWXModule.class.getDeclaredField("lastClickTime");
            lastClickTime.setAccessible(true);
            lastClickTime.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test here rather than leaving the guard armed.
            throw new AssertionError(e);
        }
    }

    private HggHpplayActivity open(JSONObject datas) {
        HggHpplayActivity screen = start(datas);
        // One second covers the screen's delay between a browse result and its list.
        idle(1000);
        return screen;
    }

    /** The page's playOnTv, then the screen opened with the Intent parcelled as the system does. */
    private HggHpplayActivity start(JSONObject datas) {
        forgetLastClick();
        module.playOnTv(datas);
        // This pops the started Intent; with no Intent started it returns null, and the next line
        // would throw.
        Intent started = shadowOf(page).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(HggHpplayActivity.class, Intent.CREATOR.createFromParcel(parcel))
                .setup().get();
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.mmRecyclerView);
    }

    private static List<String> rows(Activity screen) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // An empty state reads as an empty suffix, for example "客厅:".
            rows.add(((TextView) row.findViewById(R.id.mmTitle)).getText() + ":"
                    + ((TextView) row.findViewById(R.id.mmState)).getText());
        }
        return rows;
    }

    private static void tap(Activity screen, int row) {
        list(screen).getChildAt(row).performClick();
        // Updates are posted, so the looper must run before the row states or events can be
        // checked.
        shadowOf(getMainLooper()).idle();
    }

    private List<Object> whats() {
        List<Object> whats = new ArrayList<>();
        for (Map<String, Object> event : events) {
            whats.add(event.get("what"));
        }
        return whats;
    }

    private static boolean tipsShown(Activity screen) {
        return screen.findViewById(R.id.ll_tips).getVisibility() == View.VISIBLE;
    }

    @Test
    public void appHookMakesTheOneSharedHelper() {
        // Shows that the hook built the helper singleton and that the proxy hands out that same
        // object.
        assertSame(LelinkHelper.getInstance(page), HggHpplayAppProxy.getAppProxy().getLelinkHelper());
    }

    @Test
    public void playOnTvOpensTheScreenWithTheDatasAndIgnoresASecondCallWithin500ms() {
        forgetLastClick();
        module.playOnTv(datas("http://tv.invalid/a.mp4", "music"));
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(HggHpplayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("music", ((Map<?, ?>) started.getSerializableExtra("datas")).get("type"));
        module.playOnTv(datas("http://tv.invalid/a.mp4", "music"));
        // The second call comes well within 500 ms, so no new Intent is started.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void doubleTapRuleCountsRejectedCallsAndIsSharedWithStop() throws InterruptedException {
        forgetLastClick();
        module.playOnTv(datas("http://tv.invalid/a.mp4", "video"));
        shadowOf(page).getNextStartedActivity();
        // Calls fall at about 0, 300 and 600 ms. The third is 600 ms after the accepted one yet is
        // still refused, so a refused call restarts the timer.
        Thread.sleep(300);
        module.playOnTv(datas("http://tv.invalid/a.mp4", "video"));
        Thread.sleep(300);
        module.playOnTv(datas("http://tv.invalid/a.mp4", "video"));
        assertNull(shadowOf(page).getNextStartedActivity());

        tap(open(datas("http://tv.invalid/a.mp4", "video")), 0);
        forgetLastClick();
        module.playOnTv(datas("http://tv.invalid/a.mp4", "video"));
        // The guard is shared: stop comes right after playOnTv and is refused, so livingRoom stays
        // connected and keeps its media.
        module.stop();
        idle(300);
        assertTrue(livingRoom.isConnect());
        assertEquals("http://tv.invalid/a.mp4", livingRoom.getMediaUrl());
    }

    @Test
    public void screenListsReachableReceiversOnceASecondAfterTheLastResultAndBrowsesFor15s() {
        HggHpplayActivity screen = start(datas("http://tv.invalid/a.mp4", "video"));
        assertNotNull(screen.getSupportActionBar());
        idle(600);
        // While browsing, the SDK reports the new receivers at once; the list must wait a full
        // second after this last result.
        sdk.setReceivers(livingRoom, bedroom);
        idle(600);
        // Only 600 ms have passed since the last result, so no rows yet; 400 ms more makes a
        // second.
        assertEquals(Arrays.asList(), rows(screen));
        idle(400);
        assertEquals(Arrays.asList("客厅:", "卧室:"), rows(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.mmLoading).getVisibility());
        assertFalse(tipsShown(screen));
        // Two results were reported, yet the page receives a single event with code 1.
        assertEquals(Arrays.asList(1), whats());

        // After these 15 s browsing has ended, so the next setReceivers reports nothing and the
        // rows stay put until mmAction browses again.
        idle(15000);
        sdk.setReceivers(bedroom);
        idle(1000);
        assertEquals(Arrays.asList("客厅:", "卧室:"), rows(screen));
        screen.findViewById(R.id.mmAction).performClick();
        idle(1000);
        assertEquals(Arrays.asList("卧室:"), rows(screen));

        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDeniedPermissionIsAskedForAndItsDenialShown() {
        shadowOf(application).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        HggHpplayActivity screen = open(datas("http://tv.invalid/a.mp4", "video"));
        // All four permissions are requested again, even though only one is denied.
        assertEquals(4, shadowOf(screen).getLastRequestedPermission().requestedPermissions.length);
        // Request code 1 with a denial must produce the toast and no list.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle(1000);
        assertEquals("您拒绝了权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), rows(screen));
    }

    @Test
    public void offWifiTheTipsShowAndNothingIsBrowsed() {
        setWifi(false);
        HggHpplayActivity screen = open(datas("http://tv.invalid/a.mp4", "video"));
        assertTrue(tipsShown(screen));
        assertEquals(Arrays.asList(), rows(screen));
        // Off Wi-Fi no browse result reaches the page, so there are no events at all.
        assertEquals(Arrays.asList(), whats());
    }

    @Test
    public void withNoReachableReceiverTheTipsShow() {
        sdk.setReceivers(new LelinkServiceInfo("邻居", false, true, true, true),
                new LelinkServiceInfo("离线", true, false, true, true));
        HggHpplayActivity screen = open(datas("http://tv.invalid/a.mp4", "video"));
        assertTrue(tipsShown(screen));
        assertEquals(Arrays.asList(), rows(screen));
    }

    @Test
    public void lelinkOpenBrowsesForBothKindsAndOtherwiseForDlnaOnly() {
        // By default only DLNA receivers are listed, which leaves out lelinkOnly; isLelinkOpen
        // adds it.
        assertEquals(Arrays.asList("客厅:", "卧室:"), rows(open(datas("http://tv.invalid/a.mp4", "video"))));
        JSONObject datas = datas("http://tv.invalid/a.mp4", "video");
        datas.put("isLelinkOpen", true);
        assertEquals(Arrays.asList("客厅:", "卧室:", "书房:"), rows(open(datas)));
    }

    @Test
    public void aTapConnectsCastsReportsEachStateAndLoadingClosesTheScreen() {
        HggHpplayActivity screen = open(datas("http://tv.invalid/a.mp4", "video"));
        tap(screen, 1);
        assertEquals(Arrays.asList("客厅:", "卧室:已连接"), rows(screen));
        // The codes are browse result (1), connect (10), loading (27) and start (20); the connect
        // event carries the receiver's name.
        assertEquals(Arrays.asList(1, 10, 27, 20), whats());
        assertEquals("卧室", events.get(1).get("name"));
        assertEquals("连接设备成功", events.get(1).get("msg"));
        assertEquals("开始播放", events.get(3).get("msg"));
        assertEquals("http://tv.invalid/a.mp4", bedroom.getMediaUrl());
        // video maps to 102, and the screen closes once playback starts.
        assertEquals(102, bedroom.getMediaType());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void mediaTypeMapsAndALocalFileMustExist() throws Exception {
        tap(open(datas("http://tv.invalid/a.mp3", "music")), 0);
        // music maps to 101, picture to 103, and a local path is handed over unchanged.
        assertEquals(101, livingRoom.getMediaType());

        File picture = File.createTempFile("cast", ".jpg");
        JSONObject local = datas(picture.getPath(), "picture");
        local.put("isLocal", true);
        // setReceivers before each open clears livingRoom's earlier connection and media.
        sdk.setReceivers(livingRoom);
        tap(open(local), 0);
        assertEquals(103, livingRoom.getMediaType());
        assertEquals(picture.getPath(), livingRoom.getMediaUrl());

        assertTrue(picture.delete());
        sdk.setReceivers(livingRoom);
        events.clear();
        tap(open(local), 0);
        // With the file deleted, playing gives code 26 after the connect and nothing is shown.
        assertEquals(Arrays.asList(1, 10, 26), whats());
        assertNull(livingRoom.getMediaUrl());
    }

    @Test
    public void aFailedConnectLabelsTheRowAndToastsTheReason() {
        HggHpplayActivity screen = open(datas("http://tv.invalid/a.mp4", "video"));
        // Replacing the receivers after listing leaves livingRoom outside the SDK's list, so
        // connecting to it fails.
        sdk.setReceivers(bedroom);
        tap(screen, 0);
        assertEquals(Arrays.asList("客厅:连接失败", "卧室:"), rows(screen));
        assertEquals("客厅 不在线", ShadowToast.getTextOfLatestToast());
        // Code 12 is connect failed; the screen stays open for another choice.
        assertEquals(12, events.get(events.size() - 1).get("what"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aTapOnAPausedReceiverResumesIt() {
        tap(open(datas("http://tv.invalid/a.mp4", "video")), 0);
        HggHpplayActivity screen = open(datas("http://tv.invalid/a.mp4", "video"));
        // Acts as the receiver's own remote; its code 21 is posted, so the looper runs it before
        // the events are cleared.
        sdk.pause();
        shadowOf(getMainLooper()).idle();
        events.clear();
        tap(screen, 0);
        // Tapping the connected, paused receiver only resumes it: a single start (20), no
        // reconnect.
        assertEquals(Arrays.asList(20), whats());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void castingToAnotherReceiverEndsPlaybackAndDisconnectsTheEarlierOne() {
        tap(open(datas("http://tv.invalid/a.mp4", "video")), 0);
        HggHpplayActivity screen = open(datas("http://tv.invalid/b.mp4", "video"));
        assertEquals("客厅:已连接", rows(screen).get(0));
        events.clear();
        tap(screen, 1);
        // The old playback stops (23), then bedroom connects (10), then livingRoom disconnects
        // (11), then loading (27) and start (20).
        assertEquals(Arrays.asList(23, 10, 11, 27, 20), whats());
        assertFalse(livingRoom.isConnect());
        assertEquals("http://tv.invalid/b.mp4", bedroom.getMediaUrl());
    }

    @Test
    public void stopEndsCastingAndDisconnects300msLaterAndDoesNothingWithNoneConnected() {
        HggHpplayActivity screen = open(datas("http://tv.invalid/a.mp4", "video"));
        events.clear();
        forgetLastClick();
        module.stop();
        idle(300);
        // With nothing connected, stop sends no event.
        assertEquals(Arrays.asList(), whats());
        tap(screen, 0);
        forgetLastClick();
        module.stop();
        // stop clears the media at once, but the disconnect waits 300 ms: at 299 ms it is still
        // connected, one more millisecond ends it.
        assertNull(livingRoom.getMediaUrl());
        idle(299);
        assertTrue(livingRoom.isConnect());
        idle(1);
        assertFalse(livingRoom.isConnect());
    }

    @Test
    public void destroyFinishesThePagesActivity() {
        module.destroy();
        assertTrue(page.isFinishing());
    }

    @Test
    public void wechatOpensTheExportedCallbackActivityByItsFullName() throws Exception {
        // The callback activity must be declared exported under this full name, and it finishes
        // itself as soon as it is set up.
        assertTrue(application.getPackageManager().getActivityInfo(
                new ComponentName(application, "com.bridenia.jmgame.wxapi.WXEntryActivity"), 0).exported);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
