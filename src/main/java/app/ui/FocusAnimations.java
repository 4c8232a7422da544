package app.ui;

import android.view.View;

/** Scales a row or card up while it has focus and back when it loses it. */
public final class FocusAnimations {
    private FocusAnimations() {
    }

    /** raise also lifts the view while focused, so a scaled card draws over its neighbours. */
    public static void applyFocusScale(View view, boolean focused, float scale, boolean raise) {
        float target = focused ? scale : 1.0f;
        view.animate().scaleX(target).scaleY(target).setDuration(120L).start();
        if (raise) {
            view.setTranslationZ(focused ? 4.0f * view.getResources().getDisplayMetrics().density : 0.0f);
        }
    }
}
