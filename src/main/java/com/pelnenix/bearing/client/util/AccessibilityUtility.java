/*
 * Static helpers that set what screen readers announce for a view: its spoken description and a
 * replacement label for its click action.
 */
package com.pelnenix.bearing.client.util;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

public final class AccessibilityUtility {

    private AccessibilityUtility() {
    }

    public static void setContentDescription(View view, CharSequence description) {
        view.setContentDescription(description);
    }

    /**
     * Sets what a screen reader says the view does on a double tap ("double tap to ...").
     */
    public static void setDoubleTapContent(View view, String label) {
        // With a null command only the label of the click action changes, and a double tap still
        // reaches the view's own click handling.
        ViewCompat.replaceAccessibilityAction(view, AccessibilityActionCompat.ACTION_CLICK, label, null);
    }
}
