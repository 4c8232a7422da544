/*
 * Reacts to events from one player created for one channel and drives MainActivity's retry
 * counter, status text and control visibility. Each callback that acts first compares the
 * activity's current channel id with this listener's channel id through Intrinsics.areEqual and returns
 * otherwise, so a player whose channel is no longer current changes nothing. Errors either start
 * an automatic reconnect while retries remain or become a message passed to onPlaybackError. State
 * changes move the screen between the connecting, live and ended views, and every other callback
 * is empty.
 */
package app.ui.callbacks;

import kotlin.jvm.internal.Intrinsics;

import androidx.media3.exoplayer.ExoPlayer;

import android.os.SystemClock;
import android.view.View;

import com.mellelia.aurastream.data.model.Channel;
import com.mellelia.aurastream.ui.MainActivity;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.source.BehindLiveWindowException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import ui.layout.PlayerScreenBinding;

/**
 * PlayerEventListener — mendengarkan status putar media
 * dan menerjemahkan galat pemutaran menjadi pesan ramah pengguna.
 */
public final class PlayerEventListener implements Player.Listener {

    public final MainActivity activity;

    public final Channel channel;

    public final ExoPlayer player;

    public PlayerEventListener(MainActivity activity, Channel channel, ExoPlayer player) {
        this.activity = activity;
        this.channel = channel;
        this.player = player;
    }

    @Override
    public void onPlayerError(PlaybackException playbackException) {
        // With no current channel, a null id is compared.
        String activeChannelId = activity.currentChannel != null ? activity.currentChannel.getId() : null;
        if (!Intrinsics.areEqual(activeChannelId, channel.getId())) {
            return;
        }

        // The pending retry timeout is cancelled before either a reconnect or an error report, so
        // neither leaves an old timeout running.
        activity.cancelLoadTimeout();
        String errMsg = "Gagal terhubung ke server siaran";

        // Sambung ulang otomatis selama batas percobaan belum tercapai
        Throwable cause = playbackException.getCause();
        boolean behindLiveWindow = false;
        int errCode = playbackException.errorCode;
        
        // The cause chain is searched for a BehindLiveWindowException; finding one, or an error code of 1002, makes
        // the error a candidate for a reconnect.
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                behindLiveWindow = true;
                break;
            }
            cause = cause.getCause();
        }
        
        if (behindLiveWindow || errCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            // retryCount counts reconnects and is only incremented here; once it reaches
            // maxRetries, such errors fall through to the message selection instead.
            if (activity.retryCount < activity.maxRetries) {
                activity.retryCount++;
                activity.isLoading = true;
                activity.mainHandler.removeCallbacks(activity.hideControlsRunnable);
                
                PlayerScreenBinding binding = activity.binding;
                binding.statusRow.setText("MENYAMBUNG ULANG");
                activity.showControls(activity.controlsVisible);
                // A new retry timeout is scheduled before the player is restarted, so a reconnect
                // that stalls still ends in the timeout path.
                activity.scheduleLoadTimeout(channel.getId(), true);

                player.seekToDefaultPosition();
                player.prepare();
                player.setPlayWhenReady(true);
                return;
            }
        }

        // Telusuri rantai penyebab galat untuk memilih pesan galat
        Throwable err = playbackException;
        // The walk starts at the exception itself and stops at the first cause that matches. The
        // error code is used only when no cause matches, so a nested HTTP or socket cause wins
        // over the code.
        while (true) {
            if (err == null) {
                // Codes 3001 to 3004 select the unsupported-format message, and 6001, 6002 and
                // 6004 the unsupported-DRM message. Any other code keeps the generic connection
                // message set at the start.
                switch (errCode) {
                    case 3001:
                    case 3002:
                    case 3003:
                    case 3004:
                        errMsg = "Gagal memutar siaran, format stream tidak didukung";
                        break;
                    case 6001:
                    case 6002:
                    case 6004:
                        errMsg = "Gagal memutar siaran, DRM tidak didukung perangkat";
                        break;
                    default:
                        break;
                }
                break;
            } else if (err instanceof HttpDataSource.InvalidResponseCodeException) {
                // The standard HTTP statuses 401, 403 and 451 map to access denied, and 404 and
                // 410 to link not found.
                int status = ((HttpDataSource.InvalidResponseCodeException) err).responseCode;
                switch (status) {
                    case 401:
                    case 403:
                    case 451:
                        errMsg = "Gagal terhubung ke server, akses siaran ditolak";
                        break;
                    case 404:
                    case 410:
                        errMsg = "Gagal terhubung ke server, tautan siaran tidak ditemukan";
                        break;
                    default:
                        // Any other status is built into the message with string concatenation; a 500, for
                        // example, gives a status-specific message instead of the generic one.
                        errMsg = "Gagal terhubung ke server siaran (HTTP " + status + ")";
                        break;
                }
                break;
            } else if (err instanceof SocketTimeoutException) {
                errMsg = "Gagal terhubung ke server siaran (waktu habis)";
                break;
            } else if (err instanceof UnknownHostException || err instanceof ConnectException) {
                errMsg = "Gagal terhubung ke server siaran";
                break;
            } else {
                err = err.getCause();
            }
        }

        // Every path that does not return for a reconnect ends here with exactly one message.
        activity.onPlaybackError(channel, errMsg);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        String activeChannelId = activity.currentChannel != null ? activity.currentChannel.getId() : null;
        if (!Intrinsics.areEqual(activeChannelId, channel.getId())) {
            return;
        }

        activity.updatePlayPauseIcon();
        long elapsed;
        PlayerScreenBinding binding = activity.binding;
        // Only states 2, 3 and 4 change anything beyond the play/pause refresh above; every other
        // state leaves the screen as it is.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                activity.isLoading = true;
                activity.mainHandler.removeCallbacks(activity.hideControlsRunnable);
                // hasStartedPlaying is set to true only when state 3 is reached, so the first load
                // after this listener starts shows "MENGHUBUNGKAN" and later loads show "MEMUAT".
                binding.statusRow.setText(activity.hasStartedPlaying ? "MEMUAT" : "MENGHUBUNGKAN");
                activity.showControls(activity.controlsVisible);
                
                // A retry timeout is armed only when getPlayWhenReady() on the player reports true; otherwise
                // buffering waits without a deadline.
                if (player.getPlayWhenReady()) {
                    activity.scheduleLoadTimeout(channel.getId(), activity.hasStartedPlaying);
                }
                break;
            case Player.STATE_READY:
                activity.cancelLoadTimeout();
                activity.cancelRetry();
                activity.isLoading = false;
                // Reaching state 3 clears isLoading and randomStart, marks later loads as
                // reconnects, and records the current elapsedRealtime as playbackStartTime.
                activity.hasStartedPlaying = true;
                activity.randomStart = false;
                elapsed = SystemClock.elapsedRealtime();
                activity.playbackStartTime = elapsed;

                binding.loadingProgress.setVisibility(View.GONE);
                
                binding.ivPlayPause.setVisibility(View.VISIBLE);

                binding.errorPanel.setVisibility(View.GONE);
                activity.updateFocusability();

                binding.statusRow.setText("LIVE");

                binding.separatorView.setBackgroundResource(2131230888);
                
                // With auto-hide off, the controls are hidden at once and the refresh and hide
                // schedule are skipped; with auto-hide on, they are refreshed and then hidden on a
                // delay.
                if (!activity.controlsVisible) {
                    activity.hideControls();
                    return;
                }
                activity.updateControlsVisibility();
                activity.scheduleHideControls();
                break;
            case Player.STATE_ENDED:
                activity.cancelLoadTimeout();
                // If getPlayWhenReady() reports true when state 4 is reached, the stop is reported as an error;
                // otherwise the screen shows the thumbnail and schedules the controls to hide.
                if (player.getPlayWhenReady()) {
                    activity.onPlaybackError(channel, "Siaran terhenti dari server");
                } else {
                    activity.isLoading = false;
                    binding.loadingProgress.setVisibility(View.GONE);
                    
                    binding.ivPlayPause.setVisibility(View.VISIBLE);
                    activity.scheduleHideControls();
                }
                break;
        }
    }

    /**
     * This and the other empty overrides ignore their events; only onPlayerError, onPlaybackStateChanged and onIsPlayingChanged act.
     */
    @Override
    public void onCues(List cues) {
    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
    }

    @Override
    public void onDeviceVolumeChanged(int trackType, boolean isActive) {
    }

    @Override
    public void onMetadata(Metadata metadata) {
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
    }

    @Override
    public void onVolumeChanged(float volume) {
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        String activeChannelId = activity.currentChannel != null ? activity.currentChannel.getId() : null;
        if (!Intrinsics.areEqual(activeChannelId, channel.getId())) {
            return;
        }
        // A change in playing state only refreshes the play/pause control, and only for the
        // current channel.
        activity.updatePlayPauseIcon();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {
    }

    @Override
    public void onCues(CueGroup cues) {
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands commands) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
    }
}
