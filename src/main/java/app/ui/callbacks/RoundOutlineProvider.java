/*
 * Supplies rounded-rectangle outlines, with the corner source chosen by mode: the activity's dp
 * conversion, a radius from CornerOutlines, or the chip's own outline. Modes 0 and 1, and mode 2
 * when the chip has no drawable, set outline alpha 0, so any shadow cast from the shape is fully
 * transparent. Views without a positive width and height get no outline from modes 0 and 1.
 */
package app.ui.callbacks;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import app.ui.outline.CornerOutlines;
import android.graphics.drawable.Drawable;

import com.google.android.material.chip.Chip;
import com.mellelia.aurastream.ui.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class RoundOutlineProvider extends ViewOutlineProvider {
    public final int mode; // 0: 18dp corners, 1: corners from the given radius, 2: the chip's own outline
    /**
     * An activity in mode 0, a Float radius in mode 1 and a Chip in mode 2; a mismatched type
     * fails with ClassCastException when the outline is requested.
     */
    public final Object target;

    public RoundOutlineProvider(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        Object target = this.target;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(outline, "outline");
                // A zero size occurs before layout; the outline is left untouched rather than
                // given an empty rectangle.
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    int width = view.getWidth();
                    int height = view.getHeight();
                    outline.setRoundRect(0, 0, width, height, ((MainActivity) target).dpToPx(18.0f));
                    outline.setAlpha(0.0f);
                }
                break;
            case 1:
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(outline, "outline");
                int outlineWidth = view.getWidth();
                int outlineHeight = view.getHeight();
                if (outlineWidth > 0 && outlineHeight > 0) {
                    // target may be a null Float, and the resulting radius is left to radiusFor.
                    outline.setRoundRect(0, 0, outlineWidth, outlineHeight, CornerOutlines.radiusFor(view, (Float) target));
                    outline.setAlpha(0.0f);
                }
                break;
            default:
                Drawable drawable = ((Chip) target).getChipDrawable();
                // With no drawable on the chip there is no shape to copy, so only alpha 0 is set.
                if (drawable != null) {
                    drawable.getOutline(outline);
                    break;
                } else {
                    outline.setAlpha(0.0f);
                    break;
                }
        }
    }
}
