/*
 * An image button whose selected flag mirrors the scheduled state, so state-list drawables keyed
 * on the selected state can switch its image.
 */
package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The add-to-schedule button; it is selected while the item is on the user's schedule.
 */
public class ScheduleToggleButton extends ImageButton {

    public ScheduleToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(boolean scheduled) {
        setSelected(scheduled);
    }
}
