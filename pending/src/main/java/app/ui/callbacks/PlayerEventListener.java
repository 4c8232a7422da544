/*
 * Reacts to events from one player created for one channel and drives MainActivity's retry
 * counter, status text and control visibility. Each callback that acts first compares the
 * activity's current channel id with this listener's channel id through j3.g_2.a and returns
 * otherwise, so a player whose channel is no longer current changes nothing. Errors either start
 * an automatic reconnect while retries remain or become a message passed to onStreamError. State
 * changes move the screen between the connecting, live and ended views, and every other callback
 * is empty.
 */
package app.ui.callbacks;

import android.os.SystemClock;
import android.view.View;

import com.mellelia.aurastream.data.model.Channel;
import com.mellelia.aurastream.ui.MainActivity;

import h0.J_2;
import h0.M_2;
import h0.N_2;
import h0.O_2;
import h0.P_2;
import h0.Q_2;
import h0.S_2;
import h0.d0_2;
import h0.f0_2;
import h0.i0_2;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import ui.layout.PlayerScreenBinding;

/**
 * PlayerEventListener — mendengarkan status putar media
 * dan menerjemahkan galat pemutaran menjadi pesan ramah pengguna.
 */
public final class PlayerEventListener implements Q_2 {

    public final MainActivity activity;

    public final Channel channel;

    public final p0.o_2 player;

    public PlayerEventListener(MainActivity activity, Channel channel, p0.D_2 player) {
        this.activity = activity;
        this.channel = channel;
        this.player = player;
    }

    @Override
    public void I(M_2 playbackException) {
        // With no current channel, a null id is compared.
        String activeChannelId = activity.currentChannel != null ? activity.currentChannel.getId() : null;
        if (!j3.g_2.a(activeChannelId, channel.getId())) {
            return;
        }

        // The pending retry timeout is cancelled before either a reconnect or an error report, so
        // neither leaves an old timeout running.
        activity.cancelRetryTimeout();
        String errMsg = "Gagal terhubung ke server siaran";

        // Sambung ulang otomatis selama batas percobaan belum tercapai
        Throwable ce = playbackException.getCause();
        boolean isZapStopped = false;
        int errCode = playbackException.i;
        
        // The cause chain is searched for a B0.b_2; finding one, or an error code of 1002, makes
        // the error a candidate for a reconnect.
        while (ce != null) {
            if (ce instanceof B0.b_2) {
                isZapStopped = true;
                break;
            }
            ce = ce.getCause();
        }
        
        if (isZapStopped || errCode == 1002) {
            // computeZapDelay counts reconnects and is only incremented here; once it reaches
            // maxRetries, such errors fall through to the message selection instead.
            if (activity.computeZapDelay < activity.maxRetries) {
                activity.computeZapDelay++;
                activity.isPlaybackActive = true;
                activity.mainHandler.removeCallbacks(activity.hideControlsRunnable);
                
                PlayerScreenBinding binding = activity.binding;
                binding.sizeText.setText("MENYAMBUNG ULANG");
                activity.showControls(activity.controlsAutoHide);
                // A new retry timeout is scheduled before the player is restarted, so a reconnect
                // that stalls still ends in the timeout path.
                activity.scheduleRetryTimeout(channel.getId(), true);

                p0.D_2 playerImpl = (p0.D_2) player;
                J1.a_2 exoPlayerExt = (J1.a_2) player;
                exoPlayerExt.h(playerImpl.r(), -9223372036854775807L, false);
                playerImpl.H();
                playerImpl.N(true);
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
            } else if (err instanceof m0.w_2) {
                // The standard HTTP statuses 401, 403 and 451 map to access denied, and 404 and
                // 410 to link not found.
                int status = ((m0.w_2) err).l;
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
                        // Any other status is built into the message through E.f_2.p; a 500, for
                        // example, gives a status-specific message instead of the generic one.
                        errMsg = E.f_2.p("Gagal terhubung ke server siaran (HTTP ", ")", status);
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
        activity.onStreamError(channel, errMsg);
    }

    @Override
    public void b(int playbackState) {
        String activeChannelId = activity.currentChannel != null ? activity.currentChannel.getId() : null;
        if (!j3.g_2.a(activeChannelId, channel.getId())) {
            return;
        }

        activity.updatePlayPauseState();
        long elapsed;
        // Only states 2, 3 and 4 change anything beyond the play/pause refresh above; every other
        // state leaves the screen as it is.
        switch (playbackState) {
            case 2:
                activity.isPlaybackActive = true;
                activity.mainHandler.removeCallbacks(activity.hideControlsRunnable);
                PlayerScreenBinding binding1 = activity.binding;
                // isReconnecting is set to true only when state 3 is reached, so the first load
                // after this listener starts shows "MENGHUBUNGKAN" and later loads show "MEMUAT".
                binding1.sizeText.setText(activity.isReconnecting ? "MEMUAT" : "MENGHUBUNGKAN");
                activity.showControls(activity.controlsAutoHide);
                
                // A retry timeout is armed only when z() on the player reports true; otherwise
                // buffering waits without a deadline.
                if (((p0.D_2) player).z()) {
                    activity.scheduleRetryTimeout(channel.getId(), activity.isReconnecting);
                }
                break;
            case 3:
                activity.cancelRetryTimeout();
                activity.onPlaybackReady();
                activity.isPlaybackActive = false;
                // Reaching state 3 clears isPlaybackActive and manualZap, marks later loads as
                // reconnects, and records the current elapsedRealtime as lastErrorTime.
                activity.isReconnecting = true;
                activity.manualZap = false;
                elapsed = SystemClock.elapsedRealtime();
                activity.lastErrorTime = elapsed;

                PlayerScreenBinding binding2 = activity.binding;
                binding2.progressBar.setVisibility(View.GONE);
                
                PlayerScreenBinding binding3 = activity.binding;
                binding3.thumbnailImage.setVisibility(View.VISIBLE);

                PlayerScreenBinding binding4 = activity.binding;
                binding4.infoPanel.setVisibility(View.GONE);
                activity.updateFocusability();

                PlayerScreenBinding binding5 = activity.binding;
                binding5.sizeText.setText("LIVE");

                PlayerScreenBinding binding6 = activity.binding;
                binding6.bottomDivider.setBackgroundResource(2131230888);
                
                // With auto-hide off, the controls are hidden at once and the refresh and hide
                // schedule are skipped; with auto-hide on, they are refreshed and then hidden on a
                // delay.
                if (!activity.controlsAutoHide) {
                    activity.hideControls();
                    return;
                }
                activity.refreshControls();
                activity.scheduleHideControls();
                break;
            case 4:
                activity.cancelRetryTimeout();
                p0.D_2 playerImpl = (p0.D_2) player;
                // If z() reports true when state 4 is reached, the stop is reported as an error;
                // otherwise the screen shows the thumbnail and schedules the controls to hide.
                if (playerImpl.z()) {
                    activity.onStreamError(channel, "Siaran terhenti dari server");
                } else {
                    activity.isPlaybackActive = false;
                    PlayerScreenBinding binding7 = activity.binding;
                    binding7.progressBar.setVisibility(View.GONE);
                    
                    PlayerScreenBinding binding8 = activity.binding;
                    binding8.thumbnailImage.setVisibility(View.VISIBLE);
                    activity.scheduleHideControls();
                }
                break;
        }
    }

    /**
     * This and the other empty overrides ignore their events; only I, b and L act.
     */
    @Override
    public void A(List list) {
    }

    @Override
    public void B(J_2 audioAttributes) {
    }

    @Override
    public void C(int trackType, boolean isActive) {
    }

    @Override
    public void D(f0_2 mediaMetadata) {
    }

    @Override
    public void E(int reason, boolean playWhenReady) {
    }

    @Override
    public void F(h0.E_2 mediaItem, int reason) {
    }

    @Override
    public void H(float volume) {
    }

    @Override
    public void K(int state, S_2 oldPosition, S_2 newPosition) {
    }

    @Override
    public void L(boolean isPlaying) {
        String activeChannelId = activity.currentChannel != null ? activity.currentChannel.getId() : null;
        if (!j3.g_2.a(activeChannelId, channel.getId())) {
            return;
        }
        // A change in playing state only refreshes the play/pause control, and only for the
        // current channel.
        activity.updatePlayPauseState();
    }

    @Override
    public void a(int repeatMode) {
    }

    @Override
    public void c(int shuffleModeEnabled) {
    }

    @Override
    public void e(j0.c_2 cues) {
    }

    @Override
    public void g(boolean isPlaying) {
    }

    @Override
    public void l(N_2 player) {
    }

    @Override
    public void n(O_2 parameters) {
    }

    @Override
    public void o(int state, int code) {
    }

    @Override
    public void q(int repeatMode) {
    }

    @Override
    public void r(P_2 events) {
    }

    @Override
    public void s(M_2 error) {
    }

    @Override
    public void t(d0_2 tracks) {
    }

    @Override
    public void u(boolean isPlaying) {
    }

    @Override
    public void v(h0.H videoSize) {
    }

    @Override
    public void x() {
    }

    @Override
    public void y(i0_2 videoSize) {
    }

    @Override
    public void z(boolean playbackStopped) {
    }
}
