/*
 * Device-picker screen for casting media. onCreate reads the request from the "datas" extra and
 * checks permissions. Once they are granted, it takes the shared LelinkHelper from the app proxy,
 * shows previously connected devices and starts a browse. Helper callbacks arrive in
 * mUIUpdateListener, which schedules list refreshes through UIHandler, updates row labels, starts
 * playback after a connect, and forwards most codes as a "Hgg-PlayOnTv" global event to the
 * instance saved by HggHpplayWXModule. Tapping a row connects to that device, or plays at once if
 * it is already connected.
 */
package com.telvinix.hgg_lebo.hpplay;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvinix.hgg_lebo.HggHpplayAppProxy;
import com.telvinix.hgg_lebo.HggHpplayWXModule;
import com.telvinix.hgg_lebo.R;
import com.telvinix.hgg_lebo.letool.IUIUpdateListener;
import com.telvinix.hgg_lebo.letool.LelinkHelper;
import com.telvinix.hgg_lebo.letool.OnItemClickListener;
import com.telvinix.hgg_lebo.letool.bean.MessageDeatail;
import com.telvinix.hgg_lebo.letool.utils.Logger;
import com.telvinix.hgg_lebo.letool.utils.ToastUtil;
import com.telvinix.hgg_lebo.loading.LoadingIndicatorView;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.taobao.weex.WXSDKInstance;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HggHpplayActivity extends AppCompatActivity {

    private static final int REQUEST_MUST_PERMISSION = 1;
    private static final String TAG = "HggHpplayActivity";

    private RecyclerView mmRecyclerView;
    private HggHpplayAdapter mHggHpplayAdapter;
    private LelinkHelper mLelinkHelper;
    /**
     * Set by back navigation so that the load-start callback does not trigger a second back.
     */
    private boolean isClose;

    LoadingIndicatorView mmLoading;
    TextView mmTips;
    View llTips;

    private UIHandler mDelayHandler;

    /**
     * Devices the helper reported as connected when this screen set the helper up. They are used
     * to stop the current session before a new connect and to disconnect when playback ends.
     */
    List<LelinkServiceInfo> oldConnectInfos;
    String url = "";
    String mediaTypeStr = "video";
    boolean isLocalFile = false;
    boolean isLelinkOpen = false;
    /**
     * Together with isLelinkOpen, selects the search type in browse().
     */
    boolean isDLNAOpen = true;
    /**
     * Passed unchanged as the last argument to both play calls.
     */
    String mScreencode = null;

    /**
     * While true, the next search-success callback carries a message; later successes in the same
     * browse send no event.
     */
    private boolean isFirstBrowse = true;

    /**
     * Set by the pause callback; makes the next play() resume instead of starting the media again.
     */
    private boolean isPause = false;
    /**
     * Cleared by the first play(); until then, the load-start callback does not close the screen.
     */
    private boolean firstIn = true;

    /**
     * Row last tapped, or -1 before any tap; the connect callbacks relabel this row.
     */
    private int clickPostion = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hgg_hpplay);

        // initData must run before initViews, because initViews can reach browse() and play(),
        // which read isLelinkOpen, url and the media type.
        settingTitle();
        initData();
        initViews();

    }

    private void initData() {
        // Requires the "datas" extra; url and type keep their defaults when they are absent or
        // empty.
        HashMap<String, Object> map = (HashMap<String, Object>) getIntent().getSerializableExtra("datas");
        String url = (String) map.get("url");
        String mediaTypeStr = (String) map.get("type");

        if (!TextUtils.isEmpty(url)) {
            this.url = url;
        }
        if (!TextUtils.isEmpty(mediaTypeStr)) {
            this.mediaTypeStr = mediaTypeStr;
        }
        if (map.containsKey("isLocal")) {
            // A present isLocal or isLelinkOpen value must be a Boolean, or the unboxing cast
            // throws.
            isLocalFile = (boolean) map.get("isLocal");
        }

        if (map.containsKey("isLelinkOpen")) {
            isLelinkOpen = (boolean) map.get("isLelinkOpen");
        }
    }

    /**
     * Runs from UIHandler one second after the last search callback. It keeps only devices that
     * are on the local Wi-Fi and online, replaces whatever list was shown, and shows the tips view
     * when none remain.
     */
    private void updateHggHpplayAdapter() {
        if (mLelinkHelper != null) {
            mmLoading.setVisibility(View.GONE);
            List<LelinkServiceInfo> temp = mLelinkHelper.getInfos();
            List<LelinkServiceInfo> infos = new ArrayList<>();

            for (int i = 0; i < temp.size(); i++) {
                LelinkServiceInfo info = temp.get(i);

                if (info.isLocalWifi() && info.isOnLine()) {
                    infos.add(info);
                }
            }

            if (infos.isEmpty()) {
                llTips.setVisibility(View.VISIBLE);
            } else {
                llTips.setVisibility(View.GONE);
            }

            mHggHpplayAdapter.updateDatas(infos);
        }
    }

    private void initViews() {
        mmLoading = findViewById(R.id.mmLoading);
        mmTips = findViewById(R.id.mmTips);
        llTips = findViewById(R.id.ll_tips);

        // Created before the permission branch, because browse() and the listener post to it.
        mDelayHandler = new UIHandler(this);
        mmRecyclerView = findViewById(R.id.mmRecyclerView);
        mHggHpplayAdapter = new HggHpplayAdapter(this);

        mmRecyclerView.setAdapter(mHggHpplayAdapter);
        mHggHpplayAdapter.setOnItemClickListener(new OnItemClickListener() {

            // For an unconnected device, this stops any session that was connected at setup,
            // labels the row as connecting and connects; the outcome comes back as code 10 or 12.
            // For a connected device, it plays at once.
            @Override
            public void onClick(int position, LelinkServiceInfo lelinkServiceInfo) {
                //如果没有进行初始化或则选取设备，则点击无效
                if (mLelinkHelper == null) {
                    ToastUtil.show(HggHpplayActivity.this, "未初始化或未选择设备");
                    return;
                }
                clickPostion = position;
                if (!lelinkServiceInfo.isConnect()) {
                    if (oldConnectInfos != null && !oldConnectInfos.isEmpty()) {
                        //连接之前先停止之前的连接
                        mLelinkHelper.stop();
                    }
                    //先显示连接中状态
                    mHggHpplayAdapter.setStateShow(position, "连接中");
                    mLelinkHelper.connect(lelinkServiceInfo);
                } else {
                    play();
                }
            }
        });

        boolean isGranted = false;

        // Each check stops at the first denial. Any denial requests all four permissions again.
        int phoneState = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_PHONE_STATE);
        if (phoneState == PackageManager.PERMISSION_DENIED) {
            isGranted = false;
        } else {
            int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermission == PackageManager.PERMISSION_DENIED) {
                isGranted = false;
            } else {
                int netState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
                if (netState == PackageManager.PERMISSION_DENIED) {
                    isGranted = false;
                } else {
                    int locationState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    isGranted = locationState != PackageManager.PERMISSION_DENIED;
                }
            }
        }

        // When granted, the helper is set up now; otherwise setup waits for
        // onRequestPermissionsResult.
        if (!isGranted) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_NETWORK_STATE,
            }, REQUEST_MUST_PERMISSION);

        } else {
            initLelinkHelper();
        }
    }

    /**
     * Without the proxy nothing happens and mLelinkHelper stays null, so taps show a
     * not-initialised toast.
     */
    private void initLelinkHelper() {
        HggHpplayAppProxy appProxy = HggHpplayAppProxy.getAppProxy();

        if (appProxy != null) {
            mLelinkHelper = appProxy.getLelinkHelper();
            // The listener is registered before browse() so that no search callback is missed.
            mLelinkHelper.setUIUpdateListener(mUIUpdateListener);

            //从sdk中获取历史连接设备列表，在浏览过程中显示
            oldConnectInfos = mLelinkHelper.getConnectInfos();
            // Known devices are shown at once while browsing; the first refresh after a search
            // replaces them with the filtered list.
            if (oldConnectInfos != null && !oldConnectInfos.isEmpty()) {
                llTips.setVisibility(View.GONE);
                mHggHpplayAdapter.updateDatas(oldConnectInfos);
            }

            //进入界面后就进行浏览
            browse();
        }
    }

    @Override
    public void onBackPressed() {
        isClose = true;
        super.onBackPressed();
    }

    private void settingTitle() {
        Toolbar toolbar = findViewById(R.id.mmToolbar);
        toolbar.setTitle("");

        ImageView mmAction = findViewById(R.id.mmAction);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.mipmap.hgg_back);
        }

        mmAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                browse();
            }
        });
    }

    public boolean isWifiConnect() {
        return ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .isConnected();
    }

    /**
     * Without Wi-Fi, only the tips view appears and no search starts. Search type: both flags true
     * gives 0, only Lelink gives 1, only DLNA gives 3, and neither gives 0. With the defaults
     * (Lelink false, DLNA true) it is 3. Each call posts its own stopBrowse 15 seconds later.
     */
    private void browse() {
        if (!isWifiConnect()) {
            llTips.setVisibility(View.VISIBLE);
            return;
        }
        mmLoading.setVisibility(View.VISIBLE);

        //根据服务类型进行浏览
        llTips.setVisibility(View.GONE);
        int searchType = 0;
        if (mLelinkHelper != null) {
            if (!isLelinkOpen || !isDLNAOpen) {
                if (isLelinkOpen) {
                    searchType = 1;
                } else if (isDLNAOpen) {
                    searchType = 3;
                }
            }
            //重置首次浏览标记
            if (!isFirstBrowse) {
                // Re-armed so that the first success of this browse is reported once.
                isFirstBrowse = true;
            }
            //开始浏览
            mLelinkHelper.browse(searchType);

            //15秒后自动停止浏览
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mLelinkHelper != null) {
                        mLelinkHelper.stopBrowse();
                    }
                }
            }, 15 * 1000);
        } else {
            ToastUtil.show(HggHpplayActivity.this, "权限不够");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private IUIUpdateListener mUIUpdateListener = new IUIUpdateListener() {

        @Override
        public void onUpdate(int what, MessageDeatail messageDeatail) {
            // params always starts with "what", and a case may add "msg" and more. Codes without a
            // case are still forwarded with only "what".
            Map<String, Object> params = new HashMap<>();
            params.put("what", what);

            switch (what) {

                case 1: {
                    if (isFirstBrowse) {
                        isFirstBrowse = false;
                        params.put("msg", "搜索设备成功");
                    } else {
                        params = null;
                    }
                    if (mDelayHandler != null) {
                        // Removing and then re-posting debounces refreshes: a burst of search
                        // callbacks yields one list update a second after the last one.
                        mDelayHandler.removeMessages(1);
                        mDelayHandler.sendEmptyMessageDelayed(1, TimeUnit.SECONDS.toMillis(1));
                    }
                    break;
                }
                case 3: {
                    params.put("msg", "搜索无结果");
                    if (mDelayHandler != null) {
                        mDelayHandler.removeMessages(1);
                        mDelayHandler.sendEmptyMessageDelayed(1, TimeUnit.SECONDS.toMillis(1));
                    }
                    break;
                }
                case 2: {
                    params.put("msg", "搜索设备错误");
                    break;
                }
                case 10: {
                    // Only a connect started by a row tap relabels a row and plays. messageDeatail
                    // must be non-null here and in code 12.
                    if (clickPostion != -1) {
                        mHggHpplayAdapter.setStateShow(clickPostion, "已连接");
                        play();
                    }

                    params.put("msg", "连接设备成功");
                    params.put("name", messageDeatail.text);
                    break;
                }
                case 12: {
                    if (clickPostion != -1) {
                        mHggHpplayAdapter.setStateShow(clickPostion, "连接失败");
                    }
                    params.put("msg", "连接设备失败");
                    ToastUtil.show(HggHpplayActivity.this, messageDeatail.text);
                    break;
                }
                case 11: {
                    params.put("msg", "设备断开连接");
                    break;
                }
                case 21: {
                    isPause = true;
                    params.put("msg", "暂停播放");
                    break;
                }
                case 20: {
                    isPause = false;
                    params.put("msg", "开始播放");
                    break;
                }
                case 22: {
                    params.put("msg", "播放完成");
                    break;
                }
                case 26: {
                    params.put("msg", "播放错误");
                    Logger.test(TAG, "callback error:" + messageDeatail.text);
                    break;
                }
                case 23: {
                    isPause = false;
                    params.put("msg", "播放结束");

                    // When playback ends, each device that was connected at setup is disconnected.
                    if (oldConnectInfos != null && !oldConnectInfos.isEmpty()) {
                        for (LelinkServiceInfo temp : oldConnectInfos) {
                            mLelinkHelper.disConnect(temp);
                        }
                    }
                    break;
                }
                case 27: {
                    isPause = false;
                    params.put("msg", "开始加载");
                    // A load-start that arrives after the screen has already played once, while
                    // the screen is not closing, closes the picker.
                    if (!firstIn && !isClose) {
                        onBackPressed();
                    }
                    break;
                }
                case 24: {
                    params.put("msg", "设置进度");
                    break;
                }
                case 29: {
                    params.put("msg", "相关数据不支持");
                    Logger.test(TAG, "unsupport relevance data");
                    break;
                }
                case 30:
                    params.put("msg", "屏幕截图");
                    Logger.test(TAG, "unsupport relevance data");
                    break;
            }

            // Null params (a repeated search success) and code 25 are never forwarded. The event
            // also needs the module to have stored an instance.
            if (params != null && what != 25) {
                Logger.d(TAG, "IUIUpdateListener state:" + params);
                WXSDKInstance wxInstance = HggHpplayWXModule.getInstance();
                if (wxInstance != null) {
                    wxInstance.fireGlobalEventCallback("Hgg-PlayOnTv", params);
                }
            }
        }
    };

    /**
     * Resumes instead of starting over when paused. Media type: video is 102, music is 101,
     * picture is 103, and any other string keeps 102. Local paths go to playLocalMedia and
     * everything else to playNetMedia.
     */
    private void play() {
        if (mLelinkHelper == null) {
            ToastUtil.show(this, "未初始化或未选择设备");
            return;
        }
        firstIn = false;
        if (isPause) {
            isPause = false;
            mLelinkHelper.resume();
            return;
        }
        Logger.test(TAG, "play click");

        int mediaType = 102;

        if ("video".equals(mediaTypeStr)) {
            mediaType = 102;
        } else if ("music".equals(mediaTypeStr)) {
            mediaType = 101;
        } else if ("picture".equals(mediaTypeStr)) {
            mediaType = 103;
        }

        if (isLocalFile) {
            mLelinkHelper.playLocalMedia(url, mediaType, mScreencode);
        } else {
            mLelinkHelper.playNetMedia(url, mediaType, mScreencode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == REQUEST_MUST_PERMISSION) {
            // Every entry must be granted. An empty results array leaves isGranted true, so the
            // helper is set up.
            boolean isGranted = true;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                }
            }
            if (isGranted) {
                initLelinkHelper();
            } else {
                ToastUtil.show(this, "您拒绝了权限");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Holds the activity weakly so that delayed messages queued here do not keep a finished
     * activity alive; a message for a collected activity is dropped. It is created in initViews on
     * the main thread, so it uses the main looper.
     */
    private static class UIHandler extends Handler {

        private WeakReference<HggHpplayActivity> mReference;

        UIHandler(HggHpplayActivity activity) {
            mReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            HggHpplayActivity activity = mReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    activity.updateHggHpplayAdapter();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }
}
