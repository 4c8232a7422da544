/*
 * Sets the target's layout height to the source view's height times ratio whenever it is invoked,
 * and returns Unit.INSTANCE.
 */
package app.ui.callbacks;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import android.view.View;
import android.view.ViewGroup;

/**
 * ViewHeightAdjuster — menyesuaikan tinggi tampilan secara proporsional terhadap tampilan lain.
 */
public final class ViewHeightAdjuster extends Lambda implements Function0 {

    public final View view;

    public final float ratio;

    public final View target;

    public ViewHeightAdjuster(float ratio, View view, View target) {
        super(0);
        this.view = view;
        this.ratio = ratio;
        this.target = target;
    }

    @Override
    public Object invoke() {
        int height = view.getHeight();
        // A height of 0 means the view has not been laid out yet, so nothing changes; for example,
        // a height of 300 with a ratio of 0.5 gives 150.
        if (height > 0) {
            int targetHeight = (int) ((float) height * ratio);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            // Layout params are written only when the height differs, so repeated calls do not
            // request another layout.
            if (lp.height != targetHeight) {
                lp.height = targetHeight;
                target.setLayoutParams(lp);
            }
        }
        return Unit.INSTANCE;
    }
}
