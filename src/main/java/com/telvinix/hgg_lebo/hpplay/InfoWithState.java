/*
 * Pairs a discovered device with the status text shown beside it in the list. The adapter creates
 * it with an empty string or the connected label and relabels it in place through setStateStr.
 */
package com.telvinix.hgg_lebo.hpplay;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public class InfoWithState {
    private String stateStr;
    private LelinkServiceInfo mInfo;


    public InfoWithState(String stateStr, LelinkServiceInfo info) {
        this.stateStr = stateStr;
        this.mInfo = info;
    }

    public String getStateStr() {
        return this.stateStr;
    }

    public void setStateStr(String stateStr){
        this.stateStr = stateStr;
    }

    public LelinkServiceInfo getmInfo() {
        return mInfo;
    }

    public void setmInfo(LelinkServiceInfo info) {
        this.mInfo = info;
    }

}
