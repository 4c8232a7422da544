/*
 * Runs one delayed playback step for a single channel on the main activity, with mode choosing the
 * behaviour. Both modes act only while the activity is neither finishing nor destroyed. They also
 * act only while the activity's currentChannel still has the same id as the channel captured at
 * construction, so a step queued for a channel the user has since left does nothing.
 */
package app.ui.callbacks;

import androidx.media3.exoplayer.ExoPlayer;

import com.mellelia.aurastream.data.model.Channel;
import com.mellelia.aurastream.ui.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class ChannelPlaybackRunnable implements Runnable {
    public final int mode; // 0: starts the pending channel, 1: reuses the player for the current channel or prepares one
    public final MainActivity activity;
    public final Channel channel;

    public ChannelPlaybackRunnable(MainActivity activity, Channel channel, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(channel, "$channel");
                // Cleared before the liveness and id checks, so the pending slot is emptied even
                // when the switch is then dropped; mode 1 never touches this slot.
                activity.pendingSwitchRunnable = null;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    Channel current = activity.currentChannel;
                    // areEqual treats a missing currentChannel as id null, which never matches a
                    // non-null channel id, so no playback starts when nothing is current.
                    if (Intrinsics.areEqual(current != null ? current.getId() : null, channel.getId())) {
                        activity.startPlayback(channel, false);
                    }
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(channel, "$channel");
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    Channel current = activity.currentChannel;
                    if (Intrinsics.areEqual(current != null ? current.getId() : null, channel.getId())) {
                        ExoPlayer exo = activity.player;
                        // With a player already in player, that instance gets seekToDefaultPosition, then prepare,
                        // then setPlayWhenReady(true), in that order; with none, preparePlayer is called for this
                        // channel instead.
                        if (exo != null) {
                            exo.seekToDefaultPosition();
                            exo.prepare();
                            exo.setPlayWhenReady(true);
                        } else {
                            activity.preparePlayer(channel);
                        }
                    }
                }
                break;
        }
    }
}
