/*
 * Loads the playlist when the screen starts, then either shows an offline error panel or picks a
 * category and a starting channel and plays it. The function writes straight into the activity's
 * fields, and later steps read those fields rather than local values. When channels exist, it
 * loads categories, looks for the most recent channel, picks a category, filters the list and
 * sends it to both adapters. It then starts either the recent channel or a random one.
 */
package app.ui.callbacks

import android.view.View
import com.mellelia.aurastream.data.model.Channel
import com.mellelia.aurastream.ui.MainActivity

internal suspend fun playlistLoadContinuation(activity: MainActivity) {
    activity.binding.loadingProgress.visibility = View.VISIBLE
    // The result goes into activity.channels, which the empty check and the random fallback below
    // both read.
    activity.channels = activity.repository.getChannels(false)
    if (activity.channels.isEmpty()) {
        activity.binding.loadingProgress.visibility = View.GONE
        activity.binding.titleText.text = "Playlist Belum Tersedia"
        activity.binding.artistText.text = "KONEKSI BERMASALAH"
        activity.binding.statusRow.text = "OFFLINE"
        activity.binding.separatorView.setBackgroundResource(2131230887)
        val code = activity.repository.lastHttpStatus
        // A 401 or 403 status gives the verification hint and 429 gives the server-busy text. Any
        // other status gives the generic connection message.
        val message = if (code == 401 || code == 403) {
            "Gagal verifikasi. Pastikan jam perangkat otomatis & gunakan aplikasi versi terbaru."
        } else if (code == 429) {
            "Server sedang penuh, silakan coba beberapa saat lagi."
        } else {
            "Gagal terhubung ke server playlist. Periksa koneksi internet lalu coba lagi."
        }
        activity.binding.tvErrorMessage.text = message
        activity.binding.errorPanel.visibility = View.VISIBLE
        activity.binding.tvEmptyState.visibility = View.VISIBLE
        activity.updateFocusability()
        activity.binding.btnRetryStream.post(DelayedRunnable(activity, 6))
    } else {
        activity.categoryItems = activity.repository.getCategories()
        val preferred = activity.repository.getRecentChannels().firstOrNull()
        // Resume the most recent channel if it is still in the playlist
        val resume: Channel? = if (preferred != null) {
            // The channel matches by id or by case-insensitive name, so a recent channel whose id
            // changed still resumes. The first match in playlist order wins.
            activity.channels.firstOrNull { it.id == preferred.id || it.name.equals(preferred.name, ignoreCase = true) }
        } else {
            null
        }
        // The default category is the one with id "INDONESIA" in any case, then the first
        // category, then null when there are no categories.
        var category = activity.categoryItems.firstOrNull { it.id.equals("INDONESIA", ignoreCase = true) }
        if (category == null) category = activity.categoryItems.firstOrNull()
        
        if (resume != null) {
            val match = activity.categoryItems.firstOrNull { it.id.equals(resume.group, ignoreCase = true) }
            // A resumed channel overrides the default. Its group's category is used if one exists,
            // otherwise "Semua", otherwise the default stays. For example, group "Sports" with no
            // such category but a "semua" entry selects "semua".
            category = match ?: activity.categoryItems.firstOrNull { it.id.equals("Semua", ignoreCase = true) } ?: category
        }
        
        // With no category at all, the id falls back to "Semua" and the label to "INDONESIA".
        activity.selectedCategory = category?.id ?: "Semua"
        activity.binding.tvCategoryTitle.text = category?.title ?: "INDONESIA"
        val filtered = activity.repository.filterChannels(activity.selectedCategory, "")
        activity.filteredChannels = filtered
        activity.channelAdapter.submitChannels(resume?.id, filtered)
        activity.drawerAdapter.submitChannels(resume?.id, filtered)
        
        // TV devices always show "CHANNEL". Elsewhere the label is the uppercased category with
        // its count, e.g. "Sports" with 12 channels gives "SPORTS (12)".
        val header = if (activity.isTvDevice) {
            "CHANNEL"
        } else if (activity.selectedCategory == "Semua") {
            "SEMUA (${activity.filteredChannels.size})"
        } else {
            "${activity.selectedCategory.uppercase()} (${activity.filteredChannels.size})"
        }
        activity.binding.tvDrawerTitle.text = header
        
        if (activity.isTvDevice) {
            activity.tvCategoryAdapter.setItems(activity.selectedCategory, activity.categoryItems)
        }
        
        activity.binding.tvEmptyState.visibility = if (activity.filteredChannels.isEmpty()) View.VISIBLE else View.GONE
        
        if (resume != null) {
            activity.randomStart = false
            val index = activity.filteredChannels.indexOfFirst { it.id == resume.id }
            // indexOfFirst returns -1 when the resumed channel is missing from the filtered list,
            // and that also skips scrolling. Index 2 stays put, while index 10 scrolls.
            if (index > 3) {
                activity.binding.rvChannels.scrollToPosition(index)
            }
            activity.playChannel(resume, 0L)
        } else {
            // When the filter leaves nothing, the full playlist is used. A resumed start sets
            // randomStart to false, while a random start sets it to true and resets zapAttempts.
            val pool = if (activity.filteredChannels.isNotEmpty()) activity.filteredChannels else activity.channels
            if (pool.isNotEmpty()) {
                activity.randomStart = true
                activity.zapAttempts = 0
                activity.playChannel(pool.random(), 0L)
            }
        }
    }
}
