/*
 * Resolves a channel's stream and uses the result only if the activity is still alive and the same
 * channel is still current. On success it stores the resolved channel, arms a retry timeout and
 * prepares the player. On failure it stops playback and retries with a status-based message.
 */
package app.ui.callbacks

import com.mellelia.aurastream.data.model.Channel
import com.mellelia.aurastream.ui.MainActivity

internal suspend fun playChannelContinuation(activity: MainActivity, channel: Channel, forceRefresh: Boolean) {
    val resolved = activity.repository.resolveChannelStream(channel, forceRefresh)
    if (!activity.isFinishing && !activity.isDestroyed) {
        // Channels are compared by id, so a result is dropped if the user switched channels while
        // it was resolving.
        if (activity.currentChannel?.id == channel.id) {
            if (resolved != null && !resolved.streamUrl.isNullOrBlank()) {
                // Fallbacks are replaced only on a non-forced resolve that returned some, so a
                // forced refresh keeps the existing list.
                if (!forceRefresh && resolved.safeFallbacks().isNotEmpty()) {
                    activity.fallbackUrls = resolved.safeFallbacks().toMutableList()
                }
                activity.currentChannel = resolved
                activity.scheduleLoadTimeout(resolved.id, false)
                activity.preparePlayer(resolved)
            } else {
                activity.cancelLoadTimeout()
                val code = activity.repository.lastHttpStatus
                // This uses the same status mapping as playlist loading, but the generic text
                // refers to the stream link.
                val message = if (code == 401 || code == 403) {
                    "Gagal verifikasi. Pastikan jam perangkat otomatis & gunakan aplikasi versi terbaru."
                } else if (code == 429) {
                    "Server sedang penuh, silakan coba beberapa saat lagi."
                } else {
                    "Gagal mengambil tautan siaran dari server"
                }
                activity.tryFallback(message)
            }
        }
    }
}
