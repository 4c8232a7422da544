/*
 * Handles the keyboard action of the search input. Only the search action is consumed: non-blank
 * text is answered with hideSoftKeyboard, and empty, null or whitespace-only text calls collapseSearch
 * instead.
 */
package app.ui.callbacks;

import android.text.Editable;
import android.view.KeyEvent;
import android.widget.TextView;

import com.mellelia.aurastream.ui.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import ui.layout.PlayerScreenBinding;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final MainActivity activity;

    public SearchEditorActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // 3 is the IME search action
                if (actionId == 3) {
                    PlayerScreenBinding playerScreenBinding = activity.binding;
                    // The binding is assigned later in the activity's life; reaching this point
                    // before that throws UninitializedPropertyAccessException rather than a plain
                    // null pointer error.
                    if (playerScreenBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }

                    Editable text = playerScreenBinding.searchInput.getText();
                    if (text == null || StringsKt.isBlank(text)) {
                        activity.collapseSearch();
                    } else {
                        activity.hideSoftKeyboard();
                    }
                    // Returning true only for the search action leaves every other editor action
                    // to the default handling.
                    handled = true;
                }

        return handled;
    }
}
