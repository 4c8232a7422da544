/*
 * Reveals the activity's title once a transition stops, whether it ran to its end or was
 * cancelled, by calling showHeaderTitle in both cases. Start, pause and resume only check their
 * argument, so the title group stays as it was while the transition runs.
 */
package app.ui.callbacks;

import android.transition.Transition;

import com.mellelia.aurastream.ui.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityTransitionListener implements Transition.TransitionListener {
    public final MainActivity activity;

    public ActivityTransitionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTransitionCancel(Transition transition) {
        Intrinsics.checkNotNullParameter(transition, "transition");
        // Handling cancel as well as end means an interrupted transition still reaches
        // showHeaderTitle.
        MainActivity.showHeaderTitle(this.activity);
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        Intrinsics.checkNotNullParameter(transition, "transition");
        MainActivity.showHeaderTitle(this.activity);
    }

    @Override
    public final void onTransitionPause(Transition transition) {
        Intrinsics.checkNotNullParameter(transition, "transition");
    }

    @Override
    public final void onTransitionResume(Transition transition) {
        Intrinsics.checkNotNullParameter(transition, "transition");
    }

    @Override
    public final void onTransitionStart(Transition transition) {
        Intrinsics.checkNotNullParameter(transition, "transition");
    }
}
