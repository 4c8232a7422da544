/*
 * Turns taps, double taps and vertical drags on the player screen into actions on the owning
 * MainActivity, reading and writing its binding, flags and fields directly. A single tap closes
 * the actions row if it is open; otherwise it toggles the control overlay or, in fullscreen on a
 * non-TV device, the more button. A double tap changes channel according to which half of the
 * layout was touched. A vertical drag sets window brightness on the left half or stream volume on
 * the right half, and both restart the same delayed hideIndicatorsRunnable.
 */
package app.ui.callbacks;

import androidx.media3.exoplayer.ExoPlayer;
import kotlin.ranges.RangesKt;

import android.media.AudioManager;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.mellelia.aurastream.ui.MainActivity;

import ui.layout.PlayerScreenBinding;

/**
 * GestureListener — mengelola gestur layar: ketuk untuk kontrol, ketuk ganda untuk
 * pindah kanal, geser untuk kecerahan dan volume audio.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

    public final MainActivity activity;

    public GestureListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        PlayerScreenBinding binding = activity.binding;
        // An open actions row takes priority, so the tap only closes it and refreshes
        // focusability, and the overlay is left alone.
        if (binding.drawerPanel.getVisibility() == View.VISIBLE) {
            binding.drawerPanel.setVisibility(View.GONE);
            activity.updateFocusability();
            return true;
        }
        if (!activity.isControlsLocked || activity.isTvDevice) {
            // With the overlay visible and auto-hide on, the tap hides the controls when playback
            // is not active and otherwise calls showControls(false); every other case calls
            // showControls(true).
            if (binding.overlayLayout.getVisibility() == View.VISIBLE && activity.controlsVisible) {
                if (!activity.isLoading) {
                    activity.hideControls();
                } else {
                    activity.showControls(false);
                }
            } else {
                activity.showControls(true);
            }
        } else {
            // Showing the more button also schedules the controls to hide, while hiding it
            // schedules nothing.
            if (binding.btnUnlockControls.getVisibility() != View.VISIBLE) {
                binding.btnUnlockControls.setVisibility(View.VISIBLE);
                activity.scheduleHideControls();
            } else {
                binding.btnUnlockControls.setVisibility(View.GONE);
            }
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Locked controls on a non-TV device ignore double taps but still report them as consumed.
        if (activity.isControlsLocked && !activity.isTvDevice) {
            return true;
        }

        PlayerScreenBinding binding = activity.binding;
        int screenWidth = binding.playerContainer.getWidth();
        // Width is floored at 1 so the half-width split stays positive before the layout has been
        // measured.
        if (screenWidth < 1) {
            screenWidth = 1;
        }

        activity.randomStart = false;
        // randomStart is cleared before either call. With a width of 1080, a tap at x = 400 goes to
        // playPreviousChannel and one at x = 540 or more goes to playNextChannel(null).
        if (e.getX() < (float) screenWidth / 2.0f) {
            MainActivity.playPreviousChannel(activity);
        } else {
            activity.playNextChannel(null);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // GestureDetector can pass a null first event; returning false leaves the scroll
        // unconsumed, as it does with locked controls on a non-TV device.
        if (e1 == null || (activity.isControlsLocked && !activity.isTvDevice)) {
            return false;
        }
        
        PlayerScreenBinding binding = activity.binding;
        int screenWidth = binding.playerContainer.getWidth();
        if (screenWidth < 1) {
            screenWidth = 1;
        }

        int screenHeight = binding.playerContainer.getHeight();
        if (screenHeight < 1) {
            screenHeight = 1;
        }

        // Only mostly vertical drags are handled; when |distanceX| is at least |distanceY| the
        // method falls through and returns false.
        if (Math.abs(distanceY) > Math.abs(distanceX)) {
            // distanceY is the previous y minus the current y, so an upward drag gives a positive
            // ratio and raises the value. For example, a 50 px upward step on a 1000 px layout
            // gives 0.05.
            float deltaRatio = distanceY / (float) screenHeight;
            float startX = e1.getX();
            float halfScreenWidth = (float) screenWidth / 2.0f;
            final Runnable hideIndicatorsRunnable = activity.hideIndicatorsRunnable;
            final Handler mainHandler = activity.mainHandler;

            // The side comes from where the drag began (e1), so a drag that crosses the middle
            // keeps adjusting the same setting.
            if (startX < halfScreenWidth) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // A negative screenBrightness means the window follows the system setting, so only
                // a real override replaces the stored brightnessLevel, which holds the last brightness
                // here.
                if (layoutParams.screenBrightness >= 0.0f) {
                    activity.brightnessLevel = layoutParams.screenBrightness;
                }
                
                // The clamped result is written to both the window and brightnessLevel, so the
                // next scroll step continues from it.
                float newBrightness = RangesKt.coerceIn(activity.brightnessLevel + deltaRatio, 0.05f, 1f);
                layoutParams.screenBrightness = newBrightness;
                activity.brightnessLevel = newBrightness;
                
                window.setAttributes(layoutParams);
                
                int brightnessPercent = (int) (newBrightness * 100.0f);
                binding.tvBrightnessPercent.setText(brightnessPercent + "%");
                
                binding.brightnessIndicator.setVisibility(View.VISIBLE);
                
                FrameLayout trackBrightness = binding.trackBrightness;
                
                View viewBrightnessFill = binding.viewBrightnessFill;
                
                MainActivity.applyViewOffset(newBrightness, trackBrightness, viewBrightnessFill);
                
                // Removing the runnable before posting it leaves a single pending
                // hideIndicatorsRunnable, which runs 1200 ms after the last scroll step on either side.
                mainHandler.removeCallbacks(hideIndicatorsRunnable);
                mainHandler.postDelayed(hideIndicatorsRunnable, 1200L);
            } else {
                activity.isMuted = false;
                ExoPlayer player = activity.player;
                if (player != null) {
                    player.setVolume(1.0f);
                }
                
                binding.btnMuteToggle.setImageResource(2131231042);
                
                AudioManager audioManager = activity.audioManager;
                int currentVolume = audioManager.getStreamVolume(3);
                
                // volumeRemainder carries the fractional volume steps between events so that slow
                // drags still add up. For example, with maxVolume 15 and a ratio of 0.05 this adds
                // 1.35; one step is applied and 0.35 is kept.
                activity.volumeRemainder += deltaRatio * (float) activity.maxVolume * 1.8f;
                int volumeStepsChanged = (int) activity.volumeRemainder;
                activity.volumeRemainder -= (float) volumeStepsChanged;
                
                int newVolume = RangesKt.coerceIn(currentVolume + volumeStepsChanged, 0, activity.maxVolume);
                // When the new volume reaches 0 or maxVolume, the leftover fraction is dropped so
                // that dragging past either end does not build up a backlog.
                if (newVolume == 0 || newVolume == activity.maxVolume) {
                    activity.volumeRemainder = 0.0f;
                }
                
                audioManager.setStreamVolume(3, newVolume, 0);
                
                // The percentage is taken from the value just set; for example, 8 of 15 gives
                // 0.533, shown as 53%.
                float volumeRatio = (float) newVolume / (float) activity.maxVolume;
                int volumePercent = (int) (volumeRatio * 100.0f);
                
                binding.tvVolumePercent.setText(volumePercent + "%");
                
                binding.volumeIndicator.setVisibility(View.VISIBLE);
                
                FrameLayout trackVolume = binding.trackVolume;
                
                View viewVolumeFill = binding.viewVolumeFill;
                
                MainActivity.applyViewOffset(volumeRatio, trackVolume, viewVolumeFill);
                
                mainHandler.removeCallbacks(hideIndicatorsRunnable);
                mainHandler.postDelayed(hideIndicatorsRunnable, 1200L);
            }
            return true;
        }
        return false;
    }
}
