/*
 * A label view driven by a PillState value. Callers build a state, usually through
 * newInstanceWithSessionCapacity, and pass it to setPillState. setPillState then applies the text,
 * start icon, text color and background in one call. The state holds only resource ids, which are
 * resolved against the view's resources when the state is applied.
 */
package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelnenix.bearing.R;

/**
 * A small label with an optional icon, text color and background; hidden while it has no text.
 */
public class PillView extends TextView {

    public PillView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPillState(PillState state) {
        // A zero textId both hides the view and clears its text, so a reused view shows nothing
        // left over from the previous state.
        setVisibility(state.textId == 0 ? GONE : VISIBLE);
        setText(state.textId == 0 ? "" : getResources().getString(state.textId));
        setCompoundDrawablesRelativeWithIntrinsicBounds(state.iconId, 0, 0, 0);
        // A zero textColorId falls back to the platform black; resolving id 0 would throw
        // Resources.NotFoundException.
        setTextColor(getResources().getColor(state.textColorId == 0 ? android.R.color.black : state.textColorId, null));
        // A zero backgroundId removes any background the view had.
        setBackgroundResource(state.backgroundId);
    }

    /**
     * What a pill shows; a resource id of 0 means none.
     */
    public static class PillState {
        int textId;
        int iconId;
        int textColorId;
        int backgroundId;

        /**
         * Capacity status 1 is full, 2 has limited seats and 5 is closed; others show no pill.
         */
        public static PillState newInstanceWithSessionCapacity(int capacityStatus) {
            // A new state starts with every id at 0. Status 2 sets only the text, so it keeps the
            // default black text, while statuses 1 and 5 use the alert color.
            PillState state = new PillState();
            switch (capacityStatus) {
                case 1:
                    state.textId(R.string.session_capacity_full);
                    state.textColorId(R.color.pill_alert_text_color);
                    break;
                case 2:
                    state.textId(R.string.session_capacity_limited);
                    break;
                case 5:
                    state.textId(R.string.session_capacity_closed);
                    state.textColorId(R.color.pill_alert_text_color);
                    break;
            }
            return state;
        }

        /**
         * The setters return void, so they can't be chained; PillView reads the package-private
         * fields directly.
         */
        public void textId(int textId) {
            this.textId = textId;
        }

        public void iconId(int iconId) {
            this.iconId = iconId;
        }

        public void textColorId(int textColorId) {
            this.textColorId = textColorId;
        }

        public void backgroundId(int backgroundId) {
            this.backgroundId = backgroundId;
        }
    }
}
