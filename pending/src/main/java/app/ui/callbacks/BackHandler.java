/*
 * Decides what one back press does for one of two owners fixed at construction: the main activity,
 * or a b0.F_2 held in target. For the activity it closes UI layers in a fixed order: list frame,
 * side panel, control lock, TV overlay, fullscreen, and finally either an exit confirmation dialog
 * or clearing the search. Each press undoes just one layer and returns. For the other owner it
 * hands the press to the manager's own methods. enabled starts true for the activity and false for
 * a manager, and cancellables starts as an empty thread-safe list.
 */
package app.ui.callbacks;

import android.app.Dialog;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellelia.aurastream.ui.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public final class BackHandler {
    public i3.a_2 onEnabledChanged;
    // 0: back handling of the main activity, otherwise of a b0.F_2
    public int kind;
    /**
     * Cast to MainActivity or b0.F_2 according to kind, so kind and target must always be set
     * together, as both owner constructors do after delegating.
     */
    public Object target;
    public boolean enabled;
    /**
     * Created empty in the base constructor and not touched again by this class.
     */
    public final CopyOnWriteArrayList cancellables;

    /**
     * Manager owner: starts disabled and sets kind 1, so it takes the default branch of
     * handleOnBackPressed.
     */
    public BackHandler(b0.F_2 manager) {
        this(false);
        kind = 1;
        target = manager;
    }

    /**
     * Each branch acts on one layer and returns, so the next press reaches the layer below it.
     */
    public final void handleOnBackPressed() {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                // An open list frame has top priority; after hiding it, focusability is recomputed
                // for the new visibility.
                if (activity.binding.listFrame.getVisibility() == View.VISIBLE) {
                    activity.binding.listFrame.setVisibility(View.GONE);
                    activity.updateFocusability();
                } else if (activity.binding.sidePanel.getVisibility() == View.VISIBLE) {
                    activity.binding.sidePanel.setVisibility(View.GONE);
                    activity.updateFocusability();
                    // On TV the overlay is hidden in the same press, so panel and overlay close
                    // together.
                    if (activity.isTvDevice) {
                        activity.hideOverlay();
                        return;
                    }
                } else if (activity.toggleLockEnabled && !activity.isTvDevice) {
                    Toast.makeText(activity, "Kontrol dikunci. Ketuk ikon gembok untuk membuka.", Toast.LENGTH_SHORT).show();
                    activity.binding.lockIcon.setVisibility(View.VISIBLE);
                } else {
                    // On TV a visible overlay is dismissed before fullscreen or exit are
                    // considered.
                    if (activity.isTvDevice) {
                        if (activity.binding.overlayLayout.getVisibility() == View.VISIBLE) {
                            activity.hideOverlay();
                            return;
                        }
                    }
                    // Only touch devices leave fullscreen here; TV falls straight through to the
                    // search and exit checks.
                    if (activity.isFullscreen && !activity.isTvDevice) {
                        activity.exitFullscreen(true);
                        return;
                    }
                    // The exit dialog appears only when search mode is off and the search text is
                    // empty. Otherwise the press clears the search instead; for example, text "ab"
                    // with isSearchMode false is cleared and hideSplash is called.
                    if (!activity.isSearchMode && activity.binding.searchInput.getText().length() <= 0) {
                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // getWindow may return null, hence the check; the transparent window
                        // background leaves the layout's glass drawable as the only visible
                        // background.
                        Window dialogWindow = dialog.getWindow();
                        if (dialogWindow != null)
                            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                        GlassFactory.applyWindowBlur(dialog.getWindow());

                        final LinearLayout layout = new LinearLayout(activity);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        layout.setBackground(GlassFactory.createFlatGlass(activity, 22f));
                        // Padding is larger on TV: 28/22/20 dp for sides/top/bottom versus
                        // 20/18/16 dp elsewhere, converted to pixels by dpToPx.
                        int hPad = activity.dpToPx(activity.isTvDevice ? 28 : 20);
                        int tPad = activity.dpToPx(activity.isTvDevice ? 22 : 18);
                        int bPad = activity.dpToPx(activity.isTvDevice ? 20 : 16);
                        layout.setPadding(hPad, tPad, hPad, bPad);

                        final TextView title = new TextView(activity);
                        title.setText("Keluar Aplikasi Aura TV");
                        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.isTvDevice ? 20 : 17);
                        title.setTextColor(activity.getColor(2131100472));
                        title.setTypeface(null, Typeface.BOLD);
                        title.setGravity(Gravity.CENTER);
                        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                        final TextView message = new TextView(activity);
                        message.setText("Apakah Anda ingin keluar?");
                        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.isTvDevice ? 14 : 13);
                        message.setTextColor(activity.getColor(2131100473));
                        message.setPadding(0, activity.dpToPx(8), 0, activity.dpToPx(18));
                        message.setGravity(Gravity.CENTER);
                        message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                        final LinearLayout actionRow = new LinearLayout(activity);
                        actionRow.setOrientation(LinearLayout.HORIZONTAL);
                        actionRow.setGravity(Gravity.CENTER);
                        actionRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                        TextView cancelButton = new TextView(activity);
                        // Generated ids are needed because the setNextFocus calls below refer to
                        // views by id.
                        int cancelId = View.generateViewId();
                        cancelButton.setId(cancelId);
                        cancelButton.setText("Batal");
                        cancelButton.setGravity(Gravity.CENTER);
                        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        cancelButton.setTextColor(activity.getColor(2131100472));
                        cancelButton.setTypeface(null, Typeface.BOLD);
                        cancelButton.setBackground(GlassFactory.createDefaultGlass(activity));
                        cancelButton.setPadding(activity.dpToPx(18), activity.dpToPx(9), activity.dpToPx(18), activity.dpToPx(9));
                        cancelButton.setClickable(true);
                        cancelButton.setFocusable(true);
                        cancelButton.setOnClickListener(v -> dialog.dismiss());

                        TextView exitButton = new TextView(activity);
                        int exitId = View.generateViewId();
                        exitButton.setId(exitId);
                        exitButton.setText("Ya, Keluar");
                        exitButton.setGravity(Gravity.CENTER);
                        exitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        exitButton.setTextColor(activity.getColor(2131100464));
                        exitButton.setTypeface(null, Typeface.BOLD);
                        exitButton.setBackground(GlassFactory.createDefaultGlass(activity));
                        exitButton.setPadding(activity.dpToPx(18), activity.dpToPx(9), activity.dpToPx(18), activity.dpToPx(9));
                        exitButton.setClickable(true);
                        exitButton.setFocusable(true);
                        LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        exitParams.setMarginStart(activity.dpToPx(10));
                        exitButton.setLayoutParams(exitParams);
                        // Dismisses the dialog, then finishAffinity finishes this activity
                        // together with the activities below it in its task.
                        exitButton.setOnClickListener(v -> {
                            dialog.dismiss();
                            activity.finishAffinity();
                        });

                        // Every outward direction points back to the same button, which traps
                        // D-pad focus inside the pair: right from cancel goes to exit, left from
                        // exit returns to cancel, and all other directions stay put.
                        cancelButton.setNextFocusRightId(exitButton.getId());
                        cancelButton.setNextFocusLeftId(cancelButton.getId());
                        cancelButton.setNextFocusUpId(cancelButton.getId());
                        cancelButton.setNextFocusDownId(cancelButton.getId());
                        exitButton.setNextFocusLeftId(cancelButton.getId());
                        exitButton.setNextFocusRightId(exitButton.getId());
                        exitButton.setNextFocusUpId(exitButton.getId());
                        exitButton.setNextFocusDownId(exitButton.getId());
                        actionRow.addView(cancelButton);
                        actionRow.addView(exitButton);
                        layout.addView(title);
                        layout.addView(message);
                        layout.addView(actionRow);
                        dialog.setContentView(layout);
                        Window window = dialog.getWindow();
                        if (window != null) window.setLayout(activity.dpToPx(290), LinearLayout.LayoutParams.WRAP_CONTENT);

                        dialog.show();
                        // Focus is requested in a posted runnable that runs once the dialog's
                        // views are attached, so a D-pad user starts on cancel rather than exit.
                        cancelButton.post(cancelButton::requestFocus);
                        return;
                    }
                    // Reached when search mode is on or the search text is not empty; the press
                    // clears the text instead of offering exit.
                    activity.binding.searchInput.setText("");
                    activity.hideSplash();
                    return;
                }
                activity.isPlaybackActive();
                return;
            }
            default: {
                // The manager always gets y(true) first; then h.enabled chooses between its M()
                // and g.b().
                b0.F_2 manager = (b0.F_2) target;
                manager.y(true);
                if (manager.h.enabled) {
                    manager.M();
                } else {
                    manager.g.b();
                }
                return;
            }
        }
    }

    /**
     * Activity owner: starts enabled with kind 0.
     */
    public BackHandler(MainActivity activity) {
        this(true);
        kind = 0;
        target = activity;
    }

    /**
     * Shared by both owner constructors. It sets only enabled and the list, leaving kind 0 and
     * target null until the caller assigns them.
     */
    public BackHandler(boolean enabled) {
        this.enabled = enabled;
        cancellables = new CopyOnWriteArrayList<>();
    }
}
