/*
 * Serves accessibility nodes and actions for the virtual views of helper c, where
 * Integer.MIN_VALUE means no view. a copies a view's node from c.n, and b returns the view stored
 * in k or l. d routes actions: id -1 goes to the host view, focus actions update c.k and announce
 * the change through q, and clicks are mapped onto the helper's Chip.
 */
package V;

import A2.f_2;

import M.U_2;

import N.j_2;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import java.util.WeakHashMap;

public final class a_2 extends f_2 {
    public final b_2 c;

    public a_2(b_2 helper) {
        super(1);
        c = helper;
    }

    @Override
    public final j_2 a(int i) {
        // obtain returns a copy, so the wrapper does not share the node that c.n built.
        return new j_2(AccessibilityNodeInfo.obtain(c.n(i).a));
    }

    @Override
    public final j_2 b(int i) {
        int n;
        // A request of 2 reads k, the same field that d sets for accessibility focus; any other
        // value reads l.
        if (i == 2) {
            n = c.k;
        } else {
            n = c.l;
        }

        if (n == Integer.MIN_VALUE) return null;
        return a(n);
    }

    @Override
    public final boolean d(int virtualViewId, int action, Bundle bundle) {
        b_2 helper = c;
        View host = helper.i;
        if (virtualViewId == -1) {
            WeakHashMap weakHashMap = U_2.a;
            return host.performAccessibilityAction(action, bundle);
        }
        switch (action) {
            // Actions 1 and 2 are the standard focus and clear-focus actions, passed to p and j.
            case 1:
                return helper.p(virtualViewId);
            case 2:
                return helper.j(virtualViewId);
            case 64: {
                AccessibilityManager accessibilityManager = helper.h;
                // Accessibility focus is granted only while touch exploration is enabled.
                if (!accessibilityManager.isEnabled() || !accessibilityManager.isTouchExplorationEnabled()) {
                    return false;
                }
                // Moving focus clears the old holder first and sends 65536 for it, then sets and
                // announces the new one with 32768. Focusing the current holder again returns
                // false.
                int previous = helper.k;
                if (previous == virtualViewId) return false;
                if (previous != Integer.MIN_VALUE) {
                    helper.k = Integer.MIN_VALUE;
                    helper.i.invalidate();
                    helper.q(previous, 65536);
                }
                helper.k = virtualViewId;
                host.invalidate();
                helper.q(virtualViewId, 32768);
                return true;
            }
            case 128: {
                if (helper.k == virtualViewId) {
                    helper.k = Integer.MIN_VALUE;
                    host.invalidate();
                    helper.q(virtualViewId, 65536);
                    return true;
                }
                return false;
            }
        }
        // Any other action falls through to the Chip handling, where only a click (16) is handled.
        // View 0 clicks the chip itself, and view 1 runs listener p directly.
        n2.c_2 chipHelper = (n2.c_2) helper;
        if (action != 16) return false;
        Chip chip = chipHelper.q;
        if (virtualViewId == 0) return chip.performClick();
        if (virtualViewId != 1) return false;

        boolean handled = false;
        // View 1 bypasses performClick, so the click sound is played here; handled stays false
        // when p is null.
        chip.playSoundEffect(0);
        View.OnClickListener listener = chip.p;
        if (listener != null) {
            listener.onClick(chip);
            handled = true;
        }
        // When A is set, z.q(1, 1) is called for view 1, in the same (id, event) form as the q
        // calls above.
        if (chip.A) {
            chip.z.q(1, 1);
        }
        return handled;
    }
}
