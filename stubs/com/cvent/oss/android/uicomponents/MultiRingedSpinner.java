package com.cvent.oss.android.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for an outside UI library's busy indicator, which this project does not use: a plain
 * indeterminate progress bar.
 */
public class MultiRingedSpinner extends ProgressBar {

    public MultiRingedSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
