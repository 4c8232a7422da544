/*
 * Finishes a deferred switch to boot start after the user visits the overlay-permission settings.
 * When the window regains focus while the explanation dialog is still showing, it checks the
 * permission again. A pending request with the permission granted turns auto start on, while a
 * missing permission drops the request. The badge and subtitle are refreshed on every such focus
 * gain, so they track the permission even with nothing pending.
 */
package app.ui.callbacks;

import android.app.Dialog;
import android.provider.Settings;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.mellelia.aurastream.ui.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class OverlayPermissionFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final Dialog dialog;
    public final Ref.BooleanRef pendingBoot;
    public final MainActivity activity;
    public final TextView statusBadge;
    public final TextView bootSubtitle;

    public OverlayPermissionFocusListener(Dialog dialog, Ref.BooleanRef pendingBoot, MainActivity activity, TextView statusBadge, TextView bootSubtitle) {
        this.dialog = dialog;
        this.pendingBoot = pendingBoot;
        this.activity = activity;
        this.statusBadge = statusBadge;
        this.bootSubtitle = bootSubtitle;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        Dialog explanation = this.dialog;
        Intrinsics.checkNotNullParameter(explanation, "$dialog");
        Ref.BooleanRef pendingEnableBootAfterOverlay = this.pendingBoot;
        Intrinsics.checkNotNullParameter(pendingEnableBootAfterOverlay, "$pendingEnableBootAfterOverlay");
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        TextView statusBadge = this.statusBadge;
        Intrinsics.checkNotNullParameter(statusBadge, "$statusBadge");
        TextView bootSubtitle = this.bootSubtitle;
        Intrinsics.checkNotNullParameter(bootSubtitle, "$bootSubtitle");
        // Focus loss, and focus gained after the dialog has closed, are ignored and leave the flag
        // untouched.
        if (hasFocus && explanation.isShowing()) {
            if (pendingEnableBootAfterOverlay.element && Settings.canDrawOverlays(activity)) {
                pendingEnableBootAfterOverlay.element = false;
                // The flag is cleared first, so a later focus gain cannot switch boot start on
                // again after the user has turned it off.
                activity.setAutoStartOnBoot(true);
            } else if (!Settings.canDrawOverlays(activity)) {
                // Returning without granting cancels the request, so a permission granted later
                // does not enable boot start on its own.
                pendingEnableBootAfterOverlay.element = false;
            }
            MainActivity.updateAutoStartStatus(activity, statusBadge, bootSubtitle);
        }
    }
}
