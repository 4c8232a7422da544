/*
 * Refreshes channel data from the network, rebuilds the channel UI and then releases the refresh
 * indicator. A refresh within two minutes of the last successful one only waits 650 ms. An empty
 * network result waits out the 450 ms minimum and leaves all state unchanged. On success it stores
 * channels and categories, repairs the selected category, re-filters, updates both adapters and
 * labels, and starts the first channel if none is playing. The finally block clears the refresh
 * flags on every exit, including early returns and exceptions.
 */
package app.ui.callbacks

import android.os.SystemClock
import android.view.View
import com.mellelia.aurastream.ui.MainActivity
import kotlinx.coroutines.delay

class ChannelRefreshTask(private val activity: MainActivity, private val forceRefresh: Boolean) {
    suspend fun execute() {
        try {
            // elapsedRealtime is monotonic, so changing the wall clock cannot stretch or shorten
            // the two-minute window or the minimum display time.
            val startTime = SystemClock.elapsedRealtime()
            // The list was refreshed within the last two minutes: only show a short refresh animation.
            if (activity.lastRefreshTime > 0 && startTime - activity.lastRefreshTime < 120000L) {
                // The return still passes through finally, so the spinner stops once this pause
                // ends.
                delay(650L)
                return
            }
            val networkChannels = activity.repository.getChannels(forceRefresh = true)
            // The fetch time is stored only after the result proves non-empty, so a failed fetch
            // never opens the two-minute window.
            val fetchedAt = SystemClock.elapsedRealtime()
            if (networkChannels.isEmpty()) {
                val elapsed = SystemClock.elapsedRealtime() - startTime
                if (elapsed < 450L) {
                    // For example, a fetch that took 120 ms waits another 330 ms.
                    delay(450L - elapsed)
                }
                return
            }

            activity.lastRefreshTime = fetchedAt
            activity.channels = networkChannels
            activity.categoryItems = activity.repository.getCategories()
            
            val categories = activity.categoryItems
            // Fall back to INDONESIA, then the first category, when the selected one no longer exists.
            if (categories.none { it.id.equals(activity.selectedCategory, ignoreCase = true) }) {
                // "Semua" is chosen only when the category list is empty, because firstOrNull then
                // yields null.
                activity.selectedCategory = categories.find { it.id.equals("INDONESIA", ignoreCase = true) }?.id ?: categories.firstOrNull()?.id ?: "Semua"
            }
            
            val currentCatName = categories.find { it.id.equals(activity.selectedCategory, ignoreCase = true) }?.title
            // Shows the matching category's title, or the raw selected id when no category
            // matches.
            activity.binding.tvCategoryTitle.text = currentCatName ?: activity.selectedCategory
            val freshFiltered = activity.repository.filterChannels(activity.selectedCategory, activity.searchQuery)
            activity.filteredChannels = freshFiltered
            val playingId = activity.currentChannel?.id
            activity.channelAdapter.submitChannels(playingId, freshFiltered)
            activity.drawerAdapter.submitChannels(playingId, freshFiltered)
            activity.binding.tvDrawerTitle.text = when {
                activity.isTvDevice -> "CHANNEL"
                // This compares exactly, unlike the case-insensitive category lookups above.
                activity.selectedCategory == "Semua" -> "SEMUA (${freshFiltered.size})"
                else -> "${activity.selectedCategory.uppercase()} (${freshFiltered.size})"
            }
            if (activity.isTvDevice) {
                // Only TV devices refresh the category adapter here, using the same selected id.
                activity.tvCategoryAdapter.setItems(activity.selectedCategory, activity.categoryItems)
            }
            activity.binding.tvEmptyState.visibility = if (freshFiltered.isEmpty()) View.VISIBLE else View.GONE

            activity.refreshHomeLists()

            // Auto-play happens only when nothing is playing, so a refresh never interrupts the
            // current channel. The info panel is hidden and focusability is updated before the
            // first filtered channel starts.
            if (activity.currentChannel == null && freshFiltered.isNotEmpty()) {
                activity.binding.errorPanel.visibility = View.GONE
                activity.updateFocusability()
                activity.playChannel(freshFiltered.first(), 0L)
            }

            // Keep the refresh indicator visible for a minimum time.
            val elapsed = SystemClock.elapsedRealtime() - startTime
            if (elapsed < 450L) {
                delay(450L - elapsed)
            }
        } finally {
            // The activity flag and the layout's spinner are cleared together here, so both reset
            // even when the repository throws.
            activity.isRefreshing = false
            activity.binding.swipeRefresh.isRefreshing = false
            // The rotation is reset only for forced refreshes.
            if (forceRefresh) MainActivity.stopRefreshAnimation(activity)
        }
    }
}
