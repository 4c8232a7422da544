/*
 * Kotlin no-argument function that, when invoked, posts onto the list's queue a step that focuses
 * the row at the stored index, or the first row when that one is not laid out.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewPostInvoker extends Lambda implements Function0 {
    public final RecyclerView view;
    public final int index;

    public ViewPostInvoker(RecyclerView view, int index) {
        super(0);
        this.view = view;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        int index = this.index;
        RecyclerView view = this.view;
        // Returns the Boolean from post, which reports whether the message was queued, not whether
        // it has run.
        return view.post(() -> {
            RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(index);
            View target = holder != null ? holder.itemView : view.getChildAt(0);
            if (target != null) {
                target.requestFocus();
            }
        });
    }
}
