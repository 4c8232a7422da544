/*
 * Requests focus inside a layout when run. Mode 0 focuses the layout itself. Mode 1 focuses the
 * first child marked selected, falling back to the first child.
 */
package app.ui.callbacks;

import android.view.View;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;

public final class FocusRunnable implements Runnable {
    public final int mode; // 0: focuses the boot row, 1: focuses the selected child of the container, or its first child
    public final LinearLayout layout;

    public FocusRunnable(LinearLayout layout, int mode) {
        this.mode = mode;
        this.layout = layout;
    }

    @Override
    public final void run() {
        LinearLayout container = this.layout;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(container, "$bootRow");
                container.requestFocus();
                break;
            default:
                Intrinsics.checkNotNullParameter(container, "$container");
                View child = null;
                int childCount = container.getChildCount();
                int index = 0;
                // The linear scan stops at the first selected child, so when several children are
                // selected the lowest index wins.
                while (true) {
                    if (index < childCount) {
                        if (container.getChildAt(index).isSelected()) {
                            child = container.getChildAt(index);
                            break;
                        }
                        index++;
                    } else {
                        break;
                    }
                }
                // getChildAt(0) returns null for an empty container; nothing is focused then, and
                // no error is raised.
                if (child == null) {
                    child = container.getChildAt(0);
                }
                if (child != null) {
                    child.requestFocus();
                }
                break;
        }
    }
}
