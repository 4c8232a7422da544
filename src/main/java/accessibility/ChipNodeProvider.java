/*
 * Serves accessibility nodes and actions for the virtual views of its helper, where
 * Integer.MIN_VALUE means no view. createAccessibilityNodeInfo copies a view's node from the
 * helper's own provider, and findFocus returns the view that has accessibility or keyboard focus.
 * performAction routes actions: id -1 goes to the host view, accessibility focus moves through the
 * helper's provider, which announces the change, and clicks are mapped onto the host Chip.
 */
package accessibility;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.google.android.material.chip.Chip;

public final class ChipNodeProvider extends AccessibilityNodeProviderCompat {
    public final ExploreByTouchHelper touchHelper;
    /**
     * The view the helper serves, which the helper keeps to itself.
     */
    public final View host;

    public ChipNodeProvider(ExploreByTouchHelper helper, View host) {
        super();
        touchHelper = helper;
        this.host = host;
    }

    @Override
    public final AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int virtualViewId) {
        // obtain returns a copy, so the wrapper does not share the node that the provider built.
        return AccessibilityNodeInfoCompat.wrap(AccessibilityNodeInfo.obtain(touchHelper.getAccessibilityNodeProvider(host).createAccessibilityNodeInfo(virtualViewId).unwrap()));
    }

    @Override
    public final AccessibilityNodeInfoCompat findFocus(int focusType) {
        int virtualViewId;
        // A request of 2 reads the accessibility focus, the one that performAction moves; any other
        // value reads the keyboard focus.
        if (focusType == AccessibilityNodeInfoCompat.FOCUS_ACCESSIBILITY) {
            virtualViewId = touchHelper.getAccessibilityFocusedVirtualViewId();
        } else {
            virtualViewId = touchHelper.getKeyboardFocusedVirtualViewId();
        }

        if (virtualViewId == ExploreByTouchHelper.INVALID_ID) return null;
        return createAccessibilityNodeInfo(virtualViewId);
    }

    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle bundle) {
        ExploreByTouchHelper helper = touchHelper;
        View host = this.host;
        if (virtualViewId == ExploreByTouchHelper.HOST_ID) {
            return ViewCompat.performAccessibilityAction(host, action, bundle);
        }
        switch (action) {
            // Actions 1 and 2 are the standard focus and clear-focus actions, passed to the keyboard focus.
            case AccessibilityNodeInfoCompat.ACTION_FOCUS:
                return helper.requestKeyboardFocusForVirtualView(virtualViewId);
            case AccessibilityNodeInfoCompat.ACTION_CLEAR_FOCUS:
                return helper.clearKeyboardFocusForVirtualView(virtualViewId);
            case AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS: {
                AccessibilityManager accessibilityManager = (AccessibilityManager) host.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
                // Accessibility focus is granted only while touch exploration is enabled.
                if (!accessibilityManager.isEnabled() || !accessibilityManager.isTouchExplorationEnabled()) {
                    return false;
                }
                // Moving focus clears the old holder first and sends 65536 for it, then sets and
                // announces the new one with 32768. Focusing the current holder again returns
                // false.
                int previous = touchHelper.getAccessibilityFocusedVirtualViewId();
                if (previous == virtualViewId) return false;
                // The helper keeps the focused id to itself, so its own provider moves the focus.
                return helper.getAccessibilityNodeProvider(host).performAction(virtualViewId, action, bundle);
            }
            case AccessibilityNodeInfoCompat.ACTION_CLEAR_ACCESSIBILITY_FOCUS: {
                if (helper.getAccessibilityFocusedVirtualViewId() == virtualViewId) {
                    return helper.getAccessibilityNodeProvider(host).performAction(virtualViewId, action, bundle);
                }
                return false;
            }
        }
        // Any other action falls through to the Chip handling, where only a click (16) is handled.
        // View 0 clicks the chip itself, and view 1 clicks its close icon.
        if (action != AccessibilityNodeInfoCompat.ACTION_CLICK) return false;
        Chip chip = (Chip) host;
        if (virtualViewId == 0) return chip.performClick();
        if (virtualViewId != 1) return false;

        // View 1 bypasses performClick: the chip plays the click sound and runs its close icon
        // listener, and the result stays false when there is none.
        return chip.performCloseIconClick();
    }
}
