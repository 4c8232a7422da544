/*
 * Kotlin no-argument function that, when invoked, posts a D.m_2 built from the stored index and
 * the list onto that view's queue.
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
        View view = this.view;
        // Returns the Boolean from post, which reports whether the message was queued, not whether
        // it has run.
        return view.post(new D.m_2(index, 1, view));
    }
}
