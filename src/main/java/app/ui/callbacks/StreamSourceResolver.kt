/*
 * Picks the next stream after the current channel fails. It first drains the activity's queued
 * fallback sources, then its queued fallback channel ids. A source counts only if its URL is
 * non-blank and differs from the failed channel's URL, and rejected entries are consumed. Nothing
 * more happens if the activity is closing or another channel has been chosen. A found source
 * resets reconnect state and restarts playback on a copy of the channel; otherwise it may jump to
 * a random channel, or else it shows the offline panel with the given message.
 */
package app.ui.callbacks

import android.view.View
import com.mellelia.aurastream.R
import com.mellelia.aurastream.data.model.Channel
import com.mellelia.aurastream.data.model.StreamSource
import com.mellelia.aurastream.ui.MainActivity

class StreamSourceResolver(
    private val activity: MainActivity,
    private val channel: Channel,
    private val offlineMessage: String
) {
    suspend fun resolve() {
        var nextSource: StreamSource? = null

        // Take queued sources first, then resolve queued channel ids, until a usable different stream is found.
        while (nextSource == null) {
            // Each pass removes one entry from the front of a queue, so the loop ends once both
            // queues are empty. A null from resolveFallbackChannelSource counts as a rejected
            // entry and the loop moves on.
            nextSource = when {
                activity.fallbackUrls.isNotEmpty() -> activity.fallbackUrls.removeAt(0)
                activity.fallbackChannelIds.isNotEmpty() -> activity.repository.resolveFallbackChannelSource(activity.fallbackChannelIds.removeAt(0))
                else -> break
            }?.takeIf { it.url.isNotBlank() && it.url != channel.streamUrl }
        }

        // This check comes after the loop, which can suspend, because the activity may have
        // finished or switched channels in the meantime.
        if (activity.isFinishing || activity.isDestroyed || activity.currentChannel?.id != channel.id) {
            return
        }

        if (nextSource != null) {
            val nextChannel = channel.withStreamSource(nextSource)
            // Error time, zap delay and the give-up and reconnect flags are cleared before the
            // player is prepared with the new source.
            activity.currentChannel = nextChannel
            activity.isLoading = true
            activity.hasStartedPlaying = false
            activity.hasGivenUp = false
            activity.playbackStartTime = 0L
            activity.retryCount = 0
            activity.cancelPendingSwitch()
            
            // The old player is released and set to null before preparePlayer runs.
            activity.player?.release()
            activity.player = null
            
            activity.binding.errorPanel.visibility = View.GONE
            activity.binding.statusRow.text = "SUMBER CADANGAN"
            activity.showControls(activity.controlsVisible)
            // The retry timeout is scheduled before preparePlayer, for the new channel's id.
            activity.scheduleLoadTimeout(nextChannel.id, retrying = false)
            activity.preparePlayer(nextChannel)
            return
        }

        // No fallback left: optionally jump to a random channel, otherwise show the offline state.
        val currentList = if (activity.filteredChannels.size <= 1) activity.channels else activity.filteredChannels
        // zapAttempts limits random jumps to maxFallbackAttempts. With the limit set at 4, attempts 0 to
        // 3 each jump and the fifth failure goes offline; random may also pick the failed channel
        // again.
        if (activity.randomStart && activity.zapAttempts < activity.maxFallbackAttempts && currentList.size > 1) {
            activity.zapAttempts += 1
            activity.playChannel(currentList.random(), 0)
            return
        }

        activity.apply {
            isLoading = false
            cancelRetry()
            cancelLoadTimeout()
            cancelPendingSwitch()
            mainHandler.removeCallbacks(hideControlsRunnable)
            binding.loadingProgress.visibility = View.GONE
            binding.statusRow.text = "OFFLINE"
            binding.separatorView.setBackgroundResource(R.drawable.thin_bottom_bar)
            updateControlsVisibility()
            binding.tvErrorMessage.text = offlineMessage
            binding.errorPanel.visibility = View.VISIBLE
            updateFocusability()
            // The runnable is posted to run after the text view's pending layout.
            binding.btnRetryStream.post(DelayedRunnable(this, 4))
        }
    }
}
