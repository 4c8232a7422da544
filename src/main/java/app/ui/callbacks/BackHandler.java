/*
 * Decides what one back press does for the main activity. It closes UI layers in a fixed order:
 * list frame, side panel, control lock, TV overlay, fullscreen, and finally either an exit
 * confirmation dialog or clearing the search. Each press undoes just one layer and returns.
 */
package app.ui.callbacks;

import androidx.activity.OnBackPressedCallback;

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

public final class BackHandler extends OnBackPressedCallback {
    // 0: back handling of the main activity
    public int kind;
    public Object target;

    /**
     * Each branch acts on one layer and returns, so the next press reaches the layer below it.
     */
    @Override
    public final void handleOnBackPressed() {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                // An open list frame has top priority; after hiding it, focusability is recomputed
                // for the new visibility.
                if (activity.binding.optionsPanel.getVisibility() == View.VISIBLE) {
                    activity.binding.optionsPanel.setVisibility(View.GONE);
                    activity.updateFocusability();
                } else if (activity.binding.drawerPanel.getVisibility() == View.VISIBLE) {
                    activity.binding.drawerPanel.setVisibility(View.GONE);
                    activity.updateFocusability();
                    // On TV the overlay is hidden in the same press, so panel and overlay close
                    // together.
                    if (activity.isTvDevice) {
                        activity.hideControls();
                        return;
                    }
                } else if (activity.isControlsLocked && !activity.isTvDevice) {
                    Toast.makeText(activity, "Kontrol dikunci. Ketuk ikon gembok untuk membuka.", Toast.LENGTH_SHORT).show();
                    activity.binding.btnUnlockControls.setVisibility(View.VISIBLE);
                } else {
                    // On TV a visible overlay is dismissed before fullscreen or exit are
                    // considered.
                    if (activity.isTvDevice) {
                        if (activity.binding.overlayLayout.getVisibility() == View.VISIBLE) {
                            activity.hideControls();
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
                    // with isSearchExpanded false is cleared and collapseSearch is called.
                    if (!activity.isSearchExpanded && activity.binding.searchInput.getText().length() <= 0) {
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
                    activity.collapseSearch();
                    return;
                }
                activity.scheduleHideControls();
                return;
            }
        }
    }

    /**
     * Activity owner: starts enabled with kind 0.
     */
    public BackHandler(MainActivity activity) {
        super(true);
        kind = 0;
        target = activity;
    }
}
