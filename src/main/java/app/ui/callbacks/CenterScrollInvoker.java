/*
 * Positions a list at a target row and then runs an optional callback. Without a
 * LinearLayoutManager, or before the list has a positive inner height, it passes the target to scrollToPosition.
 * Otherwise it estimates each row as 49 dp and passes scrollToPositionWithOffset a row and pixel offset chosen to centre
 * the target. Near the start it passes row 0 with offset 0, and near the end it passes the height
 * left after the rows below the target.
 */
package app.ui.callbacks;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellelia.aurastream.ui.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CenterScrollInvoker extends Lambda implements Function0 {
    public final RecyclerView recyclerView;
    public final MainActivity activity;
    public final int itemCount;
    public final int position;
    public final Function0 callback;

    public CenterScrollInvoker(RecyclerView recyclerView, MainActivity activity, int itemCount, int position, Function0 callback) {
        super(0);
        this.recyclerView = recyclerView;
        this.activity = activity;
        this.itemCount = itemCount;
        this.position = position;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        RecyclerView recyclerView = this.recyclerView;
        RecyclerView.LayoutManager rawManager = recyclerView.getLayoutManager();
        LinearLayoutManager layoutManager = rawManager instanceof LinearLayoutManager ? (LinearLayoutManager) rawManager : null;
        // Inner height excludes padding; zero or less means the list has no usable height yet.
        int recyclerHeight = recyclerView.getHeight() - recyclerView.getPaddingTop() - recyclerView.getPaddingBottom();
        int target = this.position;
        if (layoutManager == null || recyclerHeight <= 0) {
            recyclerView.scrollToPosition(target);
        } else {
            MainActivity activity = this.activity;
            activity.dpToPx(44.0f);
            int itemHeight = activity.dpToPx(49.0f);
            // Holds itemCount, so the product below is the estimated height of all rows together.
            int rowCount = this.itemCount;
            // Only scroll when the rows overflow; keep the target centered except near either end
            if (itemHeight * rowCount > recyclerHeight) {
                // Example with 49 px rows, 20 rows and a 490 px list: 980 exceeds 490, so
                // scrolling is needed, and centerOffset is (490 - 49) / 2 = 220.
                int centerOffset = (recyclerHeight - itemHeight) / 2;
                if (centerOffset < 0) {
                    centerOffset = 0;
                }
                int heightFromTarget = (rowCount - target) * itemHeight;
                int heightAboveTarget = target * itemHeight;
                // Continuing the example: target 2 has 98 px above it, within 220, so scrollToPositionWithOffset(0, 0);
                // target 18 has 98 px from its top to the end, under 490 - 220 = 270, so scrollToPositionWithOffset(18,
                // 392); target 10 gets scrollToPositionWithOffset(10, 220).
                if (heightAboveTarget <= centerOffset) {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                } else {
                    if (heightFromTarget < recyclerHeight - centerOffset) {
                        layoutManager.scrollToPositionWithOffset(target, recyclerHeight - heightFromTarget);
                    } else {
                        layoutManager.scrollToPositionWithOffset(target, centerOffset);
                    }
                }
            } else {
                // When all rows fit, row 0 with offset 0 is used whatever the target.
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
        }
        Function0 callback = this.callback;
        // The callback runs after positioning on every path; the return is Unit when a callback
        // was given and null otherwise.
        if (callback != null) {
            callback.invoke();
            return Unit.INSTANCE;
        }
        return null;
    }
}
