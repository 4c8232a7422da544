package com.mellelia.aurastream

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The layouts inflate, and every id the code reads by number is found there, of the type it casts to. */
@RunWith(RobolectricTestRunner::class)
class LayoutResourcesTest {
    private fun assertViews(layout: Int, views: Map<Class<out View>, IntArray>) {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(R.style.Theme_AuraStream)
        val root = activity.layoutInflater.inflate(layout, null, false)
        for ((type, ids) in views) for (id in ids) {
            val view = root.findViewById<View>(id)
            assertNotNull("id $id in layout $layout", view)
            assertTrue("id $id is ${view.javaClass.simpleName}, not ${type.simpleName}", type.isInstance(view))
        }
    }

    @Test
    fun pinnedIdsKeepTheirNumbers() {
        assertEquals(2131230887, R.drawable.thin_bottom_bar)
        assertEquals(2131558452, R.layout.exo_styled_settings_list_item)
        assertEquals(2131099768, R.color.status_on)
        assertEquals(2131362260, R.id.playerView)
    }

    @Test
    fun mainLayoutHoldsEveryViewTheCodeLooksUp() = assertViews(2131558428, mapOf(
            LinearLayout::class.java to intArrayOf(2131361888, 2131361893, 2131361894, 2131361896, 2131361900, 2131361901, 2131361913, 2131361922, 2131361932, 2131361988, 2131362008, 2131362100, 2131362101, 2131362252, 2131362254, 2131362259, 2131362271, 2131362272, 2131362276, 2131362296, 2131362415),
            ImageButton::class.java to intArrayOf(2131361895, 2131361898, 2131361899, 2131361902, 2131361903, 2131361904, 2131361905, 2131361906, 2131361909, 2131361910, 2131361914),
            TextView::class.java to intArrayOf(2131361897, 2131361907, 2131361911, 2131361912, 2131362405, 2131362406, 2131362413, 2131362417, 2131362419, 2131362422, 2131362424, 2131362425, 2131362426, 2131362427, 2131362428, 2131362429, 2131362430),
            FrameLayout::class.java to intArrayOf(2131361908, 2131362258, 2131362273, 2131362392, 2131362393),
            View::class.java to intArrayOf(2131361979, 2131362257, 2131362414, 2131362441, 2131362444, 2131362445),
            EditText::class.java to intArrayOf(2131362010),
            ImageView::class.java to intArrayOf(2131362118, 2131362122, 2131362123, 2131362124),
            ProgressBar::class.java to intArrayOf(2131362253),
            ConstraintLayout::class.java to intArrayOf(2131362255, 2131362256, 2131362389),
            PlayerView::class.java to intArrayOf(2131362260),
            RecyclerView::class.java to intArrayOf(2131362283, 2131362284, 2131362285),
            SwipeRefreshLayout::class.java to intArrayOf(2131362351)
        ))

    @Test
    fun cardLayoutHoldsEveryViewTheCodeLooksUp() = assertViews(2131558460, mapOf(
            LinearLayout::class.java to intArrayOf(2131362011),
            ImageView::class.java to intArrayOf(2131362117, 2131362121),
            FrameLayout::class.java to intArrayOf(2131362138),
            TextView::class.java to intArrayOf(2131362412, 2131362423),
            View::class.java to intArrayOf(2131362443)
        ))

    @Test
    fun drawerLayoutHoldsEveryViewTheCodeLooksUp() = assertViews(2131558461, mapOf(
            LinearLayout::class.java to intArrayOf(2131361989),
            FrameLayout::class.java to intArrayOf(2131361991),
            ImageView::class.java to intArrayOf(2131362119, 2131362120),
            TextView::class.java to intArrayOf(2131362416, 2131362418),
            View::class.java to intArrayOf(2131362442)
        ))

    @Test
    fun tvCategoryLayoutHoldsEveryViewTheCodeLooksUp() = assertViews(2131558462, mapOf(
            TextView::class.java to intArrayOf(2131362407, 2131362408)
        ))

    @Test
    fun popupCategoryLayoutHoldsEveryViewTheCodeLooksUp() = assertViews(2131558458, mapOf(
            TextView::class.java to intArrayOf(2131362420, 2131362421)
        ))
}
