package com.telvinix.hgg_lebo.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Shows that browsing is under way: a plain spinning ProgressBar.
 */
public class LoadingIndicatorView extends ProgressBar {

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
