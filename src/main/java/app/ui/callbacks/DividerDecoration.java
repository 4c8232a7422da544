/*
 * Draws thin horizontal dividers between the rows of a RecyclerView. The constructor turns fixed
 * dp sizes into pixels using the display density. onDraw then walks only the attached children and
 * draws one rectangle under each row that has a later row in the adapter, unless that row or the
 * next attached child has focus or is selected.
 */
package app.ui.callbacks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.ranges.RangesKt;

public final class DividerDecoration extends RecyclerView.ItemDecoration {
    public final float inset;
    public final float lineWidth;
    public final Paint paint;

    public DividerDecoration(Context context) {
        super();
        final float density = context.getResources().getDisplayMetrics().density;
        // Side inset of 10dp in pixels, taken off both ends of every line; density 2 gives 20px.
        this.inset = 10.0f * density;
        // Thickness is 0.8dp but never below one pixel: density 1 gives 0.8, raised to 1, and
        // density 3 gives 2.4.
        this.lineWidth = RangesKt.coerceAtLeast(0.8f * density, 1.0f);
        Paint paint = new Paint(1);
        paint.setColor(536870911);
        this.paint = paint;
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        final int count = state.getItemCount();
        if (count <= 1) return;
        final float startX = (float) recyclerView.getPaddingLeft() + this.inset;
        final float endX = (float) (recyclerView.getWidth() - recyclerView.getPaddingRight()) - this.inset;
        // Nothing is drawn when padding and insets leave no width, e.g. a 20px wide list with 10px
        // insets gives startX and endX both 10.
        if (endX <= startX) return;
        final int childCount = recyclerView.getChildCount();
        int i = 0;
        while (i < childCount) {
            final View child = recyclerView.getChildAt(i);
            // Position stays -1 when the child has no holder or owner, and such a child gets no
            // divider.
            final int position = recyclerView.getChildAdapterPosition(child);
            // No divider after the last item or next to a focused/selected row
            if (position != -1 && position < count - 1 && !child.hasFocus() && !child.isSelected()) {
                final int next = i + 1;
                View nextChild = next < childCount ? recyclerView.getChildAt(next) : null;
                // The neighbour checked is the next attached child by index; the last attached
                // child has none, so its divider is drawn.
                if (nextChild == null || (!nextChild.hasFocus() && !nextChild.isSelected())) {
                    final ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                    final ViewGroup.MarginLayoutParams lp = (layoutParams instanceof RecyclerView.LayoutParams) ? (RecyclerView.LayoutParams) layoutParams : null;
                    final float y = (float) child.getBottom() + (lp != null ? lp.bottomMargin : 0);
                    // The rectangle is centred on y, so a 2.4px line spans y-1.2 to y+1.2.
                    final float half = this.lineWidth * 0.5f;
                    canvas.drawRect(startX, y - half, endX, y + half, this.paint);
                }
            }
            i = i + 1;
        }
    }
}
