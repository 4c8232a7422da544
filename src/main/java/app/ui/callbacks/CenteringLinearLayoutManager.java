/*
 * Layout manager that overrides requestChildRectangleOnScreen so a requested child is scrolled to the middle of the padded
 * area instead of just into view.
 */
package app.ui.callbacks;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import kotlin.jvm.internal.Intrinsics;

public final class CenteringLinearLayoutManager extends LinearLayoutManager {
    /**
     * When true, moves use scrollBy rather than smoothScrollBy, the same path taken for immediate requests.
     */
    public boolean smoothScrollEnabled;

    public CenteringLinearLayoutManager(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    // Scrolls so the requested child sits in the vertical middle of the list
    @Override
    public final boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(child, "child");
        Intrinsics.checkNotNullParameter(rect, "rect");
        int paddingTop = parent.getPaddingTop();
        int contentBottom = parent.getHeight() - parent.getPaddingBottom();
        int availableHeight = contentBottom - paddingTop;
        // Before layout, or for a zero-height child, the centring math has no meaning, so the base
        // behaviour handles the request.
        if (availableHeight <= 0 || child.getHeight() <= 0) {
            return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
        }
        // Example: padding of 10 top and bottom on a 500 px list leaves 480 px, so an 80 px child
        // belongs at top 10 + 200 = 210, and a child at top 350 gives a distance of 140.
        int targetTop = paddingTop + ((availableHeight - child.getHeight()) / 2);
        int distance = child.getTop() - targetTop;
        // A one-pixel tolerance absorbs rounding from the halving above and reports that no scroll
        // happened.
        if (Math.abs(distance) <= 1) {
            return false;
        }
        // Scrolls only if the list can still move in the needed direction; at either end it
        // returns false and the child stays off-centre.
        if ((distance >= 0 || parent.canScrollVertically(-1)) && (distance <= 0 || parent.canScrollVertically(1))) {
            if (immediate || this.smoothScrollEnabled) {
                parent.scrollBy(0, distance);
            } else {
                parent.smoothScrollBy(0, distance);
            }
            return true;
        }
        return false;
    }
}
