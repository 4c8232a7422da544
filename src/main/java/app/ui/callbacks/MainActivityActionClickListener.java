/*
 * Click listener shared by two menus, with the meaning of its four Object slots fixed by mode.
 * Mode 0 toggles starting on boot. When the overlay permission is missing, it instead raises a
 * shared flag and opens the permission screen; OverlayPermissionFocusListener reads a flag of the
 * same name and can finish the change later. Mode 1 applies a chosen quality through the player's
 * parameters. Each slot is cast to
 * the type its mode expects, so a mismatched construction fails with ClassCastException on click.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mellelia.aurastream.ui.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import ui.layout.PlayerScreenBinding;

import androidx.media3.common.C;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;
import java.util.Iterator;

public final class MainActivityActionClickListener implements View.OnClickListener {
    public final int mode; // 0: toggles starting on boot, 1: picks video tracks by quality
    /**
     * Holds the activity in modes 0 and 1.
     */
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final Object fourthArg;

    /**
     * The first parameter is stored in secondArg and the second in firstArg, so callers must pass
     * them in that swapped order.
     */
    public MainActivityActionClickListener(Object second, Object first, Object third, Object fourth, int mode) {
        this.mode = mode;
        this.secondArg = second;
        this.firstArg = first;
        this.thirdArg = third;
        this.fourthArg = fourth;
    }

    /**
     * Fixes mode 1 and fills the slots in the order that branch reads them.
     */
    public MainActivityActionClickListener(MainActivity activity, ExoPlayer player, Integer height, String label) {
        this.mode = 1;
        this.firstArg = activity;
        this.secondArg = player;
        this.thirdArg = height;
        this.fourthArg = label;
    }

    @Override
    public final void onClick(View v) {
        Object third = this.thirdArg;
        Object fourth = this.fourthArg;
        Object first = this.firstArg;
        Object second = this.secondArg;
        switch (this.mode) {
            case 0:
                Ref.BooleanRef pendingEnableBootAfterOverlay = (Ref.BooleanRef) second;
                Intrinsics.checkNotNullParameter(pendingEnableBootAfterOverlay, "$pendingEnableBootAfterOverlay");
                MainActivity activity = (MainActivity) first;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                TextView statusBadge = (TextView) third;
                Intrinsics.checkNotNullParameter(statusBadge, "$statusBadge");
                TextView bootSubtitle = (TextView) fourth;
                Intrinsics.checkNotNullParameter(bootSubtitle, "$bootSubtitle");
                // Without the permission the toggle is deferred: the flag records the request so
                // it can be applied once the user returns with the permission granted.
                if (!Settings.canDrawOverlays(activity)) {
                    pendingEnableBootAfterOverlay.element = true;
                    // Refreshed before leaving, so the badge reflects the pending state straight
                    // away.
                    MainActivity.updateAutoStartStatus(activity, statusBadge, bootSubtitle);
                    Uri uri = Uri.parse("package:" + activity.getPackageName());
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", uri);
                    Intent genericIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                    // Tries the package-specific overlay screen first, then the generic one, then
                    // this app's details page, taking the first that some activity can resolve.
                    if (intent.resolveActivity(activity.getPackageManager()) == null) {
                        if (genericIntent.resolveActivity(activity.getPackageManager()) != null) {
                            intent = genericIntent;
                        } else {
                            Uri fromParts = Uri.parse("package:" + activity.getPackageName());
                            intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", fromParts);
                        }
                    }
                    Toast.makeText(activity, "Aktifkan 'Aura TV' di izin Tampilkan di atas aplikasi lain", Toast.LENGTH_LONG).show();
                    // Any failure to launch the settings screen is swallowed; the pending flag
                    // stays set and is left for the focus listener to resolve.
                    try {
                        activity.startActivity(intent);
                        return;
                    } catch (Exception unused) {
                        return;
                    }
                }
                // XOR with true inverts the stored auto_start_boot value, which reads as false
                // when never saved, so the first click turns it on.
                activity.setAutoStartOnBoot(activity.getSharedPreferences("aura_stream_prefs", 0).getBoolean("auto_start_boot", false) ^ true);
                MainActivity.updateAutoStartStatus(activity, statusBadge, bootSubtitle);
                return;
            default:
                MainActivity owner = (MainActivity) first;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                ExoPlayer exo = (ExoPlayer) second;
                Intrinsics.checkNotNullParameter(exo, "$exo");
                String label = (String) fourth;
                Intrinsics.checkNotNullParameter(label, "$label");
                Integer targetHeight = (Integer) third;
                // Stored before any track change, so the activity keeps the choice even when no
                // track matches; a null index means no fixed quality.
                owner.selectedResolution = targetHeight;
                PlayerScreenBinding playerScreenBinding = owner.binding;
                if (playerScreenBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                playerScreenBinding.btnResolution.setText(label);
                if (targetHeight != null) {
                    Iterator<Tracks.Group> groupIter = exo.getCurrentTracks().getGroups().listIterator(0);
                    // Overrides the first video group that has supported tracks of the wanted quality
                    while (true) {
                        if (groupIter.hasNext()) {
                            Tracks.Group group = groupIter.next();
                            if (group.getMediaTrackGroup().type == C.TRACK_TYPE_VIDEO) {
                                ArrayList<Integer> matchingTracks = new ArrayList<>();
                                for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                                    TrackGroup trackGroup = group.getMediaTrackGroup();
                                    // Collects indexes that pass group.isTrackSupported and whose getFormat entry has height
                                    // equal to the wanted value; for example, height values 720, 1080,
                                    // 720 with a target of 720 give indexes 0 and 2.
                                    if (group.isTrackSupported(trackIndex) && trackGroup.getFormat(trackIndex).height == targetHeight.intValue()) {
                                        matchingTracks.add(trackIndex);
                                    }
                                }
                                // Groups with no match are skipped. If no group matches, no
                                // override is applied, while the label and selectedResolution have
                                // still changed.
                                if (!matchingTracks.isEmpty()) {
                                    TrackGroup selectedGroup = group.getMediaTrackGroup();

                                    TrackSelectionOverride newOverrides = new TrackSelectionOverride(selectedGroup, matchingTracks);
                                    // New parameters are built from a copy of the current ones
                                    // through the builder, so only the override differs when they
                                    // are applied.
                                    TrackSelectionParameters currentParams = exo.getTrackSelectionParameters();
                                    TrackSelectionParameters.Builder builder = currentParams.buildUpon();
                                    builder.setOverrideForType(newOverrides);

                                    TrackSelectionParameters newParams = builder.build();
                                    exo.setTrackSelectionParameters(newParams);
                                    break;
                                }
                            }
                        } else {
                            break;
                        }
                    }
                } else {
                    TrackSelectionParameters currentParams = exo.getTrackSelectionParameters();
                    TrackSelectionParameters.Builder builder = currentParams.buildUpon();
                    // With no quality chosen, clearOverridesOfType(2) is applied to a copy of the current parameters
                    // instead of an override.
                    builder.clearOverridesOfType(C.TRACK_TYPE_VIDEO);
                    TrackSelectionParameters newParams = builder.build();
                    exo.setTrackSelectionParameters(newParams);
                }

                // The binding is read again after the player work and must still be set; optionsPanel
                // is hidden before updateFocusability runs, so focus is recomputed without the
                // list.
                PlayerScreenBinding refreshedBinding = owner.binding;
                if (refreshedBinding != null) {
                    refreshedBinding.optionsPanel.setVisibility(View.GONE);
                    owner.updateFocusability();
                    owner.scheduleHideControls();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
        }
    }
}
