/*
 * Click listener that dismisses the dialog it was built with, after failing fast if that dialog is
 * null.
 */
package app.ui.callbacks;

import android.app.Dialog;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class DialogDismissClickListener implements View.OnClickListener {
    public final int mode; // both modes dismiss the dialog
    public final Dialog dialog;

    /**
     * Any int is accepted for mode; every value other than 0 takes the default branch, which
     * behaves identically.
     */
    public DialogDismissClickListener(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Dialog dialog = this.dialog;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                break;
            default:
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                break;
        }
    }
}
