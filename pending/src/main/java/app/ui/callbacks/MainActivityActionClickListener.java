/*
 * Click listener shared by three menus, with the meaning of its four Object slots fixed by mode.
 * Mode 0 toggles starting on boot. When the overlay permission is missing, it instead raises a
 * shared flag and opens the permission screen; OverlayPermissionFocusListener reads a flag of the
 * same name and can finish the change later. Mode 1 applies a chosen quality through the player's
 * parameters, and mode 2 applies a track override and closes selector.e.s. Each slot is cast to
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

import h0.T_2;
import h0.Z_2;
import h0.a0_2;
import h0.e0_2;

import java.util.ArrayList;

public final class MainActivityActionClickListener implements View.OnClickListener {
    public final int mode; // 0: toggles starting on boot, 1: picks video tracks by quality, 2: applies a track override
    /**
     * Holds the activity in modes 0 and 1 and the player in mode 2.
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
    public MainActivityActionClickListener(MainActivity activity, p0.o_2 player, Integer num, String str) {
        this.mode = 1;
        this.firstArg = activity;
        this.secondArg = player;
        this.thirdArg = num;
        this.fourthArg = str;
    }

    @Override
    public final void onClick(View v) {
        int ignored = MainActivity.INITIAL_ZERO;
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
                    MainActivity.refreshBootStatus(activity, statusBadge, bootSubtitle);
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
                activity.setAutoStartBoot(activity.getSharedPreferences("aura_stream_prefs", 0).getBoolean("auto_start_boot", false) ^ true);
                MainActivity.refreshBootStatus(activity, statusBadge, bootSubtitle);
                return;
            case 1:
                MainActivity owner = (MainActivity) first;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                p0.o_2 exo = (p0.o_2) second;
                Intrinsics.checkNotNullParameter(exo, "$exo");
                String label = (String) fourth;
                Intrinsics.checkNotNullParameter(label, "$label");
                Integer targetGroupIndex = (Integer) third;
                // Stored before any track change, so the activity keeps the choice even when no
                // track matches; a null index means no fixed quality.
                owner.selectedQuality = targetGroupIndex;
                PlayerScreenBinding playerScreenBinding = owner.binding;
                if (playerScreenBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                playerScreenBinding.artistText.setText(label);
                if (targetGroupIndex != null) {
                    p0.D_2 impl = (p0.D_2) exo;

                    F2.G_2 groupIter = impl.x().a.listIterator(0);
                    // Overrides the first video group that has supported tracks of the wanted quality
                    while (true) {
                        if (groupIter.hasNext()) {
                            e0_2 group = (e0_2) groupIter.next();
                            if (group.b.c == 2) {
                                ArrayList matchingTracks = new ArrayList();
                                for (int trackIndex = 0; trackIndex < group.a; trackIndex++) {
                                    Z_2 trackGroup = group.b;
                                    // Collects indexes that pass group.d and whose d entry has s
                                    // equal to the wanted value; for example, s values 720, 1080,
                                    // 720 with a target of 720 give indexes 0 and 2.
                                    if (group.d(trackIndex) && trackGroup.d[trackIndex].s == targetGroupIndex.intValue()) {
                                        matchingTracks.add(trackIndex);
                                    }
                                }
                                // Groups with no match are skipped. If no group matches, no
                                // override is applied, while the label and selectedQuality have
                                // still changed.
                                if (!matchingTracks.isEmpty()) {
                                    Z_2 selectedGroup = group.b;

                                    a0_2 newOverrides = new a0_2(selectedGroup, matchingTracks);
                                    // New parameters are built from a copy of the current ones
                                    // through the builder, so only the override differs when P
                                    // applies them.
                                    E0.k_2 currentParams = impl.C();
                                    currentParams.getClass();
                                    E0.j_2 builder = new E0.j_2(currentParams);
                                    builder.e(newOverrides);

                                    E0.k_2 defaultParams = new E0.k_2(builder);
                                    impl.P(defaultParams);
                                    break;
                                }
                            }
                        } else {
                            break;
                        }
                    }
                } else {
                    p0.D_2 impl = (p0.D_2) exo;

                    E0.k_2 currentParams = impl.C();
                    currentParams.getClass();
                    E0.j_2 builder = new E0.j_2(currentParams);
                    // With no quality chosen, a(2) is applied to a copy of the current parameters
                    // instead of an override.
                    builder.a(2);
                    E0.k_2 defaultParams = new E0.k_2(builder);
                    impl.P(defaultParams);
                }

                // The binding is read again after the player work and must still be set; listFrame
                // is hidden before updateFocusability runs, so focus is recomputed without the
                // list.
                PlayerScreenBinding refreshedBinding = owner.binding;
                if (refreshedBinding != null) {
                    refreshedBinding.listFrame.setVisibility(View.GONE);
                    owner.updateFocusability();
                    owner.isPlaybackActive();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            default:
                r1.n_2 selector = (r1.n_2) second;
                r1.m_2 audioItem = (r1.m_2) fourth;
                Z_2 audioGroup = (Z_2) third;
                selector.getClass();
                T_2 exoPlayer = (T_2) first;
                // Nothing happens unless b(29) returns true, and in that case selector.e.s stays
                // open.
                if (((J1.a_2) exoPlayer).b(29)) {
                    p0.D_2 impl = (p0.D_2) exoPlayer;

                    E0.k_2 currentParams = impl.C();
                    currentParams.getClass();
                    E0.j_2 builder = new E0.j_2(currentParams);
                    F2.a0_2 overrides = F2.I_2.n(audioItem.b);
                    builder.e(new a0_2(audioGroup, overrides));
                    builder.g(audioItem.a.b.c);
                    E0.k_2 defaultParams = new E0.k_2(builder);
                    impl.P(defaultParams);
                    // The selector's j receives audioItem.c only after P has applied the new
                    // parameters, and selector.e.s is dismissed last.
                    selector.j(audioItem.c);
                    selector.e.s.dismiss();
                    return;
                }
                return;
        }
    }
}
