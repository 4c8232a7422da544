/*
 * Click listener for the buttons of the main screen, with the action fixed by the mode given at
 * construction: lock and unlock, aspect ratio (settings on TV), fullscreen, zapping, play and
 * pause, the error panel's buttons, the accent links, favourite, drawer, refresh, mute, the
 * quality list and its backdrop, search, and the category popup.
 */
package app.ui.callbacks;

import android.app.Dialog;
import android.graphics.Typeface;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.common.C;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.channels.CategoryAdapter;

import com.mellelia.aurastream.R;
import com.mellelia.aurastream.data.model.Channel;
import com.mellelia.aurastream.ui.MainActivity;

import java.util.Objects;
import java.util.TreeSet;

import kotlin.Pair;
import kotlin.jvm.internal.Ref;

import ui.layout.PlayerScreenBinding;

/**
 * Each instance serves one button; onClick switches on mode, and any mode outside 0 to 20 falls to
 * the default branch, which opens the category popup.
 */
public final class MainClickHandler implements View.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    public MainClickHandler(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        MainActivity activity = this.activity;
        PlayerScreenBinding binding = activity.binding;
        switch (mode) {
            case 0:
                // Locking hides everything; showControls then brings back only the unlock button.
                activity.isControlsLocked = true;
                activity.hideControls();
                activity.showControls(false);
                break;
            case 1:
                // On TV this button opens the settings dialog instead, and the resize mode is left
                // unchanged.
                if (activity.isTvDevice) {
                    showSettings();
                    break;
                }
                // The index cycles through three entries, for example 2 becomes (2 + 1) % 3 = 0
                // and wraps to the first, so getScaleModes must hold at least three pairs.
                activity.setResizeModeIndex((activity.getResizeModeIndex() + 1) % 3);
                Pair<Integer, String> scaleMode = activity.getScaleModes().get(activity.getResizeModeIndex());
                // The pair's first value is the resize mode given to the player view, and its
                // second is the label shown in the toast.
                binding.playerView.setResizeMode(scaleMode.getFirst());
                Toast.makeText(activity, scaleMode.getSecond(), Toast.LENGTH_SHORT).show();
                activity.scheduleHideControls();
                break;
            case 2:
                if (activity.isFullscreen) {
                    activity.exitFullscreen(true);
                } else {
                    activity.enterFullscreen(true);
                }
                break;
            case 3:
                // randomStart is cleared before each manual zap here and in modes 5 and 7.
                activity.randomStart = false;
                MainActivity.playPreviousChannel(activity);
                break;
            case 4: {
                ExoPlayer player = activity.player;
                if (player != null) {
                    // Play and pause is a flip of playWhenReady; with no player nothing plays, but
                    // the icon is still refreshed and scheduleHideControls still runs.
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                }
                activity.updatePlayPauseIcon();
                activity.scheduleHideControls();
                break;
            }
            case 5:
                activity.randomStart = false;
                activity.playNextChannel(null);
                break;
            case 6: {
                // Each error panel button (modes 6, 7 and 8) hides the panel and calls
                // updateFocusability before its own action.
                binding.errorPanel.setVisibility(View.GONE);
                activity.updateFocusability();
                // Without a channel (the playlist never loaded) the retry loads the playlist again.
                Channel channel = activity.currentChannel;
                if (channel != null) {
                    activity.playChannel(channel, 0L);
                } else {
                    activity.refreshPlaylist(false);
                }
                break;
            }
            case 7:
                binding.errorPanel.setVisibility(View.GONE);
                activity.updateFocusability();
                activity.randomStart = false;
                activity.playNextChannel(null);
                break;
            case 8:
                binding.errorPanel.setVisibility(View.GONE);
                activity.updateFocusability();
                activity.toggleDrawer();
                break;
            case 9:
                // Modes 9 and 10 open links read from string resources, not fixed in code.
                activity.openUrl(activity.getString(R.string.accent_primary_url));
                break;
            case 10:
                activity.openUrl(activity.getString(R.string.accent_secondary_url));
                break;
            case 11:
                // The counterpart of mode 0: the lock flag is cleared and the unlock button hidden
                // before showControls runs with true.
                activity.isControlsLocked = false;
                binding.btnUnlockControls.setVisibility(View.GONE);
                activity.showControls(true);
                break;
            case 12: {
                Channel channel = activity.currentChannel;
                // With no current channel the press only calls scheduleHideControls.
                if (channel != null) {
                    activity.toggleFavorite(channel);
                }
                activity.scheduleHideControls();
                break;
            }
            // Two modes share the drawer toggle, so two different buttons open or close it.
            case 13:
            case 14:
                activity.toggleDrawer();
                break;
            case 15:
                activity.refreshPlaylist(true);
                break;
            case 16: {
                // The flag and icon change even when there is no player; only the volume step, 0
                // for muted and 1 otherwise, needs one.
                activity.isMuted = !activity.isMuted;
                ExoPlayer player = activity.player;
                if (player != null) {
                    player.setVolume(activity.isMuted ? 0.0f : 1.0f);
                }
                binding.btnMuteToggle.setImageResource(activity.isMuted ? R.drawable.ic_volume_off : 2131231042);
                activity.scheduleHideControls();
                break;
            }
            case 17:
                // The quality button toggles: a visible panel is closed, otherwise the list is
                // rebuilt and the panel opened.
                if (binding.optionsPanel.getVisibility() == View.VISIBLE) {
                    closeOptions(binding);
                } else {
                    showQualities(binding);
                }
                break;
            case 18:
                // Mode 18 only closes, whatever the panel's state.
                closeOptions(binding);
                break;
            case 19:
                expandSearch(binding);
                break;
            case 20:
                binding.searchInput.setText("");
                activity.collapseSearch();
                break;
            default:
                showCategories(binding);
                break;
        }
    }

    /**
     * Shared close path for modes 17 and 18; it calls scheduleHideControls, where showQualities
     * removed hideControlsRunnable from mainHandler.
     */
    private void closeOptions(PlayerScreenBinding binding) {
        binding.optionsPanel.setVisibility(View.GONE);
        activity.updateFocusability();
        activity.scheduleHideControls();
    }

    /** Lists Auto and every video height the current tracks offer; the chosen one is marked. */
    private void showQualities(PlayerScreenBinding binding) {
        ExoPlayer player = activity.player;
        // Without a player there are no tracks to list, so the panel stays closed.
        if (player == null) {
            return;
        }
        // The comparator b - a orders heights from tallest down and the set drops duplicates, so
        // tracks of 720, 1080 and 720 list as 1080p then 720p; only positive heights are added, so
        // the subtraction cannot overflow.
        TreeSet<Integer> heights = new TreeSet<>((a, b) -> b - a);
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            // Only video groups count; audio and text groups are skipped.
            if (group.getType() != C.TRACK_TYPE_VIDEO) {
                continue;
            }
            for (int i = 0; i < group.length; i++) {
                int height = group.getTrackFormat(i).height;
                // Unsupported tracks are left out, as are formats with no known height, which
                // media3 marks with Format.NO_VALUE (-1).
                if (group.isTrackSupported(i) && height > 0) {
                    heights.add(height);
                }
            }
        }
        LinearLayout container = binding.resolutionOptionsContainer;
        // Rows from an earlier opening are removed, so the list always reflects the current
        // tracks.
        container.removeAllViews();
        // The Auto row carries a null height, unlike every other row.
        addQualityRow(container, player, null, "Auto");
        for (Integer height : heights) {
            addQualityRow(container, player, height, height + "p");
        }
        binding.optionsPanel.setVisibility(View.VISIBLE);
        activity.updateFocusability();
        // hideControlsRunnable is taken off mainHandler while the panel is open; closeOptions
        // calls scheduleHideControls again.
        activity.mainHandler.removeCallbacks(activity.hideControlsRunnable);
        // Focus is handed over in a posted FocusRunnable, so it runs after the new rows have been
        // added.
        container.post(new FocusRunnable(container, 1));
    }

    private void addQualityRow(LinearLayout container, ExoPlayer player, Integer height, String label) {
        TextView row = new TextView(activity);
        row.setText(label);
        row.setTextColor(activity.getColor(2131100472));
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(activity.dpToPx(14), activity.dpToPx(10), activity.dpToPx(14), activity.dpToPx(10));
        row.setBackground(GlassFactory.createSubtleGlass(activity, 10.0f));
        row.setFocusable(true);
        row.setClickable(true);
        // Objects.equals lets the null height of the Auto row be compared without a
        // NullPointerException.
        row.setSelected(Objects.equals(height, activity.selectedResolution));
        row.setOnClickListener(new MainActivityActionClickListener(activity, player, height, label));
        container.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The search pill opens into a field with its clear button, and the keyboard comes up. */
    private void expandSearch(PlayerScreenBinding binding) {
        // A press while already expanded returns at once, so the transition and keyboard request
        // run once per expansion.
        if (activity.isSearchExpanded) {
            return;
        }
        activity.isSearchExpanded = true;
        binding.headerTitleGroup.setVisibility(View.GONE);
        ChangeBounds transition = new ChangeBounds();
        transition.setDuration(200L);
        // beginDelayedTransition is called before the layout parameters change below, so
        // ChangeBounds animates the box from its old bounds to the new ones over 200 ms.
        TransitionManager.beginDelayedTransition(binding.headerBar, transition);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.searchBox.getLayoutParams();
        // Width 0 is match-constraints in ConstraintLayout, so the box stretches between its
        // constraints, with its start now pinned to the parent's start.
        params.width = 0;
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        binding.searchBox.setLayoutParams(params);
        binding.searchBox.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        binding.searchBox.setPadding(activity.dpToPx(12), 0, activity.dpToPx(4), 0);
        binding.searchBox.setClickable(false);
        binding.searchInput.setVisibility(View.VISIBLE);
        binding.btnClearSearch.setVisibility(View.VISIBLE);
        // The keyboard request, DelayedRunnable code 5, is posted so it runs after the field has
        // been made visible and can take focus.
        binding.searchInput.post(new DelayedRunnable(activity, 5));
    }

    /** The touch category list drops down under the header button; a pick selects and closes it. */
    private void showCategories(PlayerScreenBinding binding) {
        // A pick in the popup goes to a ChannelActionHandler with code 5, and the adapter is given
        // the current category along with the items.
        CategoryAdapter adapter = new CategoryAdapter(new ChannelActionHandler(activity, 5));
        adapter.setItems(activity.selectedCategory, activity.categoryItems);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.setBackground(GlassFactory.createFlatGlass(activity, 16.0f));
        list.setPadding(activity.dpToPx(6), activity.dpToPx(6), activity.dpToPx(6), activity.dpToPx(6));
        // The popup is 240 dp wide and focusable (the last argument), and the reference in
        // activity.popupWindow replaces any earlier one.
        PopupWindow popup = new PopupWindow(list, activity.dpToPx(240), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        activity.popupWindow = popup;
        popup.showAsDropDown(binding.headerActionButton);
    }

    /** TV settings: the boot-start row with its ON/OFF badge and hint, and a close button. */
    private void showSettings() {
        MainActivity activity = this.activity;
        Dialog dialog = new Dialog(activity);
        // The default title bar is dropped; the panel adds its own title view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackground(GlassFactory.createFlatGlass(activity, 22f));
        panel.setPadding(activity.dpToPx(24), activity.dpToPx(20), activity.dpToPx(24), activity.dpToPx(18));

        TextView title = new TextView(activity);
        title.setText("Pengaturan");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTextColor(activity.getColor(2131100472));
        title.setTypeface(null, Typeface.BOLD);
        panel.addView(title);

        LinearLayout bootRow = new LinearLayout(activity);
        bootRow.setOrientation(LinearLayout.HORIZONTAL);
        bootRow.setGravity(Gravity.CENTER_VERTICAL);
        bootRow.setFocusable(true);
        bootRow.setClickable(true);
        bootRow.setBackground(GlassFactory.createDarkGlass(activity, 12.0f));
        bootRow.setPadding(activity.dpToPx(14), activity.dpToPx(12), activity.dpToPx(14), activity.dpToPx(12));
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(activity);
        label.setText("Mulai saat TV menyala");
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        label.setTextColor(activity.getColor(2131100472));
        TextView hint = new TextView(activity);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        texts.addView(label);
        texts.addView(hint);
        // Width 0 with weight 1 gives the text column all the space left after the badge, which
        // keeps the badge at the row's end.
        bootRow.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        TextView badge = new TextView(activity);
        badge.setTypeface(null, Typeface.BOLD);
        badge.setPadding(activity.dpToPx(12), activity.dpToPx(4), activity.dpToPx(12), activity.dpToPx(4));
        bootRow.addView(badge);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = activity.dpToPx(14);
        panel.addView(bootRow, rowParams);

        TextView close = new TextView(activity);
        close.setText("Tutup");
        close.setTextColor(activity.getColor(2131100472));
        close.setGravity(Gravity.CENTER);
        close.setFocusable(true);
        close.setClickable(true);
        close.setBackground(GlassFactory.createDefaultGlass(activity));
        close.setPadding(activity.dpToPx(18), activity.dpToPx(9), activity.dpToPx(18), activity.dpToPx(9));
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.topMargin = activity.dpToPx(14);
        closeParams.gravity = Gravity.END;
        panel.addView(close, closeParams);

        // A click without the overlay permission asks for it and leaves the change pending until
        // the window regains focus.
        Ref.BooleanRef pendingEnableBootAfterOverlay = new Ref.BooleanRef();
        // The badge and hint get no text here; updateAutoStartStatus receives them first, and the
        // same two views go to the click and focus listeners.
        MainActivity.updateAutoStartStatus(activity, badge, hint);
        // One BooleanRef instance is shared by this click listener and the focus listener added
        // after show; they exchange the pending state only through it.
        bootRow.setOnClickListener(new MainActivityActionClickListener(pendingEnableBootAfterOverlay, activity, badge, hint, 0));
        close.setOnClickListener(new DialogDismissClickListener(dialog, 0));
        dialog.setOnDismissListener(new ActivityDismissListener(activity));
        dialog.setContentView(panel);
        Window window = dialog.getWindow();
        // If the dialog has no window, it shows with default sizing, background and no blur.
        if (window != null) {
            // A transparent window background lets the panel's glass drawable show instead of the
            // dialog's default frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(activity.dpToPx(360), ViewGroup.LayoutParams.WRAP_CONTENT);
            GlassFactory.applyWindowBlur(window);
        }
        dialog.show();
        // The listener gets the dialog, the shared flag, the activity, the badge and the hint, so
        // it can finish a pending change when the window regains focus.
        panel.getViewTreeObserver().addOnWindowFocusChangeListener(
                new OverlayPermissionFocusListener(dialog, pendingEnableBootAfterOverlay, activity, badge, hint));
        // Initial focus goes to the boot row in a posted FocusRunnable, so it runs after show has
        // put the panel on screen.
        bootRow.post(new FocusRunnable(bootRow, 0));
    }
}
