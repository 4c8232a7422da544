package app.ui.outline;

import android.view.View;

/** Corner radii for RoundOutlineProvider mode 1, which rounds a view by a radius given in dp. */
public final class CornerOutlines {
    private CornerOutlines() {
    }

    /** The radius in pixels for a radius in dp; no radius gives square corners. */
    public static float radiusFor(View view, Float radiusDp) {
        return radiusDp == null ? 0.0f : radiusDp * view.getResources().getDisplayMetrics().density;
    }
}
