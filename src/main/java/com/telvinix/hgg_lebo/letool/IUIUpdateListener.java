package com.telvinix.hgg_lebo.letool;

import com.telvinix.hgg_lebo.letool.bean.MessageDeatail;

/**
 * Receives every outcome of LelinkHelper on the main thread; what is one of LelinkHelper's codes.
 */
public interface IUIUpdateListener {

    void onUpdate(int what, MessageDeatail messageDeatail);
}
