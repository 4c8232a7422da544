/*
 * Reloads categories into the activity and, on TV devices only, updates the category adapter while
 * keeping the current selection.
 */
package app.ui.callbacks

import com.mellelia.aurastream.ui.MainActivity

internal suspend fun categoryRefreshContinuation(activity: MainActivity) {
    activity.categoryItems = activity.repository.getCategories()
    if (activity.isTvDevice) {
        activity.tvCategoryAdapter.setItems(activity.selectedCategory, activity.categoryItems)
    }
}
