/*
 * Re-filters the activity's channels by its selected category and region after a short pause, then
 * gives the result to both the main and drawer adapters, updates the header label and empty-state
 * view, and can scroll both lists back to the start. load suspends, so it must run in a coroutine,
 * and it reads and writes the activity's shared fields directly.
 */
package app.ui.callbacks

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.mellelia.aurastream.ui.MainActivity
import kotlinx.coroutines.delay

class ChannelListLoader(private val activity: MainActivity, private val scrollToTop: Boolean) {
    suspend fun load() {
        // The 80 ms pause comes before filtering, so the filter uses whatever category and region
        // are selected when the pause ends.
        delay(80L)
        val filtered = activity.repository.filterChannels(activity.selectedCategory, activity.searchQuery)
        activity.filteredChannels = filtered
        // Both adapters get the same list and the current channel id, which is null when nothing
        // is playing.
        activity.channelAdapter.submitChannels(activity.currentChannel?.id, filtered)
        activity.drawerAdapter.submitChannels(activity.currentChannel?.id, filtered)
        // TV devices always show a fixed label; otherwise the count is added, e.g. category "news"
        // with 12 matches gives "NEWS (12)".
        activity.binding.tvDrawerTitle.text = when {
            activity.isTvDevice -> "CHANNEL"
            activity.selectedCategory == "Semua" -> "SEMUA (${filtered.size})"
            else -> "${activity.selectedCategory.uppercase()} (${filtered.size})"
        }
        activity.binding.tvEmptyState.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE
        
        // An empty result skips scrolling and leaves both lists where they were.
        if (scrollToTop && filtered.isNotEmpty()) {
            (activity.binding.rvChannels.layoutManager as? GridLayoutManager)?.scrollToPositionWithOffset(0, 0) ?: activity.binding.rvChannels.scrollToPosition(0)
            val layoutManager = activity.binding.rvDrawerChannels.layoutManager as? LinearLayoutManager
            (layoutManager as? CenteringLinearLayoutManager)?.smoothScrollEnabled = true
            layoutManager?.scrollToPositionWithOffset(0, 0) ?: activity.binding.rvDrawerChannels.scrollToPosition(0)
            // The runnable runs after the list's pending layout, and it gets null when the manager
            // is not a CenteringLinearLayoutManager.
            activity.binding.rvDrawerChannels.post { (layoutManager as? CenteringLinearLayoutManager)?.smoothScrollEnabled = false }
        }
    }
}
