/*
 * Wraps a Kotlin no-argument lambda as a Runnable so it can be posted; run simply invokes the
 * lambda.
 */
package app.ui.callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class InvokeRunnable implements Runnable {
    public final int mode; // 0: applies a centered offset, 1: applies a height
    public final Function0<Unit> action;

    /**
     * The lambda must also implement Function0, or the cast throws ClassCastException here at
     * construction rather than later at run.
     */
    public InvokeRunnable(Lambda lambda, int mode) {
        this.mode = mode;
        this.action = (Function0<Unit>) lambda;
    }

    @Override
    public final void run() {
        Function0<Unit> action = this.action;
        // Both modes invoke the same action; mode only changes the name reported when the action
        // is null.
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(action, "$applyCenteredOffset");
                action.invoke();
                break;
            default:
                Intrinsics.checkNotNullParameter(action, "$applyHeight");
                action.invoke();
                break;
        }
    }
}
