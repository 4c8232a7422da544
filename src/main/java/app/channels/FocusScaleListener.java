/*
 * When focus changes, passes the view, its focus state, 1.03 and false to FocusAnimations.applyFocusScale. It then
 * invalidates the parent if that parent is a RecyclerView, so the list redraws.
 */
package app.channels;

import kotlin.jvm.internal.Intrinsics;

import app.ui.FocusAnimations;

import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

public final class FocusScaleListener implements View.OnFocusChangeListener {
	@Override // android.view.View.OnFocusChangeListener
	public final void onFocusChange(View view, boolean hasFocus) {
		Intrinsics.checkNotNull(view);
		FocusAnimations.applyFocusScale(view, hasFocus, 1.03f, false);
		RecyclerView recyclerView = null;
		ViewParent parent = view.getParent();
		if (parent instanceof RecyclerView) {
			recyclerView = (RecyclerView) parent;
		}
		if (recyclerView != null) {
			recyclerView.invalidate();
		}
	}
}
