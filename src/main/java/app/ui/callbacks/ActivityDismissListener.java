/*
 * When the dialog it is attached to is dismissed, calls scheduleHideControls on the activity and
 * discards the result; a null activity fails the check before that call.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.mellelia.aurastream.ui.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public ActivityDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.scheduleHideControls();

    }
}
