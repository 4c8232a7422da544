/*
 * Checks under Robolectric how the channel grid, the drawer list, the TV category column and the
 * player settings list bind rows and react to clicks, focus and selection. start seeds the shared
 * preferences with Beta as a favourite, serves four channels plus any extra entries and a logo
 * image from a TestBackend, resumes ind_a and launches. Tests reach bound rows through holder and
 * cast them to ChannelViewHolder, ChannelHolder or SectionHolder. With those rows they check
 * names, badges, logos, selection marks, which rows rebind, focus scaling, divider drawing and TV
 * scrolling. The last test builds ChannelListAdapter directly around a PlayerControlView, without
 * the activity.
 */
package com.mellelia.aurastream.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.FrameLayout
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerControlView
import androidx.recyclerview.widget.RecyclerView
import app.channels.ChannelHolder
import app.channels.ChannelListAdapter
import app.channels.ChannelViewHolder
import app.channels.SectionHolder
import com.mellelia.aurastream.R
import com.mellelia.aurastream.TestBackend
import com.mellelia.aurastream.TestBackend.Companion.catalog
import com.mellelia.aurastream.TestBackend.Companion.channel
import com.mellelia.aurastream.TestBackend.Companion.runFor
import com.mellelia.aurastream.TestBackend.Companion.runUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class ListsTest {
    private var backend: TestBackend? = null

    @After
    fun stop() {
        backend?.stop()
    }

    /**
     * extra appends more catalog entries after the four fixed ones, for tests that need a longer
     * list.
     */
    private fun start(tv: Boolean = false, extra: List<String> = emptyList()): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        if (tv) shadowOf(app.packageManager).setSystemFeature("android.software.leanback", true)
        // Favourites are stored by channel name in the fav_channels set, so seeding Beta makes it
        // a favourite before launch. commit writes the value synchronously, before the activity
        // starts.
        app.getSharedPreferences("aura_stream_prefs", 0).edit().putStringSet("fav_channels", setOf("Beta")).commit()
        // Alpha is live and has a logo at logo.png, Beta has an event badge and an empty logoUrl,
        // and Gamma has neither.
        val server = TestBackend(catalog(
            channel("ind_a", "Alpha", "INDONESIA", """{"streamUrl":"a.wav"}""", ""","isLive":true,"logoUrl":"logo.png""""),
            channel("ind_b", "Beta", "INDONESIA", """{"streamUrl":"a.wav"}""", ""","eventBadge":"20:00 WIB","logoUrl":"""""),
            channel("ind_c", "Gamma", "INDONESIA", """{"streamUrl":"a.wav"}"""),
            channel("rad_1", "Radio", "RADIO", """{"streamUrl":"a.wav"}"""),
            *extra.toTypedArray(),
        ), mapOf("a.wav" to TestBackend.wav(20_000), "logo.png" to java.io.File("stubs/data/logos/tvri.png").readBytes())).also { backend = it }
        TestBackend.resume("ind_a")
        return server.launch().also { runUntil { it.binding.statusRow.text == "LIVE" } }
    }

    /**
     * Throws a NullPointerException when no row is laid out at that position, failing the test at
     * that point.
     */
    private fun RecyclerView.holder(position: Int) = findViewHolderForAdapterPosition(position)!!

    @Test
    fun cardsAndDrawerRowsShowNameFavouriteBadgeAndLogo() {
        val activity = start()
        // INDONESIA, the category of ind_a, has three channels, so the grid shows three cards.
        assertTrue(runUntil { activity.binding.rvChannels.childCount == 3 })
        val alpha = (activity.binding.rvChannels.holder(0) as ChannelViewHolder).binding
        val beta = (activity.binding.rvChannels.holder(1) as ChannelViewHolder).binding
        assertEquals("Alpha", alpha.titleText.text.toString())
        // Only Beta, the seeded favourite, shows the badge. Alpha's subtitle comes from isLive and
        // Beta's from its event badge text.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(alpha.badge.visibility, beta.badge.visibility))
        assertEquals(listOf("Live", "20:00 WIB"), listOf(alpha.subtitleText.text.toString(), beta.subtitleText.text.toString()))
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(alpha.divider.visibility, beta.divider.visibility))
        // Beta's empty logoUrl leaves the placeholder in place. Alpha's logo replaces the
        // placeholder only once it has loaded from the backend, which is why runUntil waits for
        // it.
        assertEquals(R.drawable.ic_logo_placeholder, shadowOf(beta.thumbnail.drawable).createdFromResId)
        assertTrue(runUntil { alpha.thumbnail.drawable != null && shadowOf(alpha.thumbnail.drawable).createdFromResId != R.drawable.ic_logo_placeholder })
        assertEquals("Beta", beta.thumbnail.contentDescription)

        // toggleDrawer opens the drawer, which lists the same three channels through ChannelHolder
        // rows.
        activity.toggleDrawer()
        assertTrue(runUntil { activity.binding.rvDrawerChannels.childCount == 3 })
        val row = (activity.binding.rvDrawerChannels.holder(1) as ChannelHolder).binding
        assertEquals("Beta", row.titleText.text.toString())
        assertEquals(View.VISIBLE, row.thumbnail.visibility)
        assertEquals(View.VISIBLE, row.overlayGroup.visibility)
        assertEquals("20:00 WIB", row.subtitleText.text.toString())
        assertEquals(R.drawable.ic_logo_placeholder, shadowOf(row.badge.drawable).createdFromResId)
    }

    @Test
    fun thePlayingRowIsMarkedAndOnlyChangedRowsRebind() {
        val activity = start()
        activity.toggleDrawer()
        val drawer = activity.binding.rvDrawerChannels
        assertTrue(runUntil { drawer.childCount == 3 })
        // Only row 0, the resumed ind_a, is marked selected.
        assertEquals(listOf(true, false, false), (0..2).map { drawer.holder(it).itemView.isSelected })
        val changed = mutableListOf<Int>()
        var whole = false
        // The observer tells a full onChanged apart from range changes, with and without payload,
        // and records the start position of each range.
        activity.drawerAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { whole = true }
            override fun onItemRangeChanged(start: Int, count: Int) { changed += start }
            override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) { changed += start }
        })
        drawer.holder(2).itemView.performClick()
        runFor(500)
        assertEquals("ind_c", activity.currentChannel?.id)
        assertFalse(whole)
        // Moving the mark from ind_a to ind_c notifies rows 0 and 2 only, with no full refresh.
        // distinct tolerates a row that is notified more than once.
        assertEquals(listOf(0, 2), changed.distinct().sorted())
        // A touch closes the drawer; opened again, it shows the new mark.
        activity.toggleDrawer()
        runFor(500)
        assertEquals(listOf(false, false, true), (0..2).map { drawer.holder(it).itemView.isSelected })
    }

    @Test
    fun aClickPlaysTheChannelAndALongPressTogglesItsFavourite() {
        val activity = start()
        val grid = activity.binding.rvChannels
        assertTrue(runUntil { grid.childCount == 3 })
        // A click on card 2 plays ind_c. A long press then makes Gamma a favourite, shows its
        // badge after the rebind, and adds its name to fav_channels.
        grid.holder(2).itemView.performClick()
        runFor(300)
        assertEquals("ind_c", activity.currentChannel?.id)
        val gamma = grid.holder(2) as ChannelViewHolder
        assertEquals(View.GONE, gamma.binding.badge.visibility)
        gamma.itemView.performLongClick()
        runFor(300)
        assertEquals(View.VISIBLE, (grid.holder(2) as ChannelViewHolder).binding.badge.visibility)
        assertTrue("Gamma" in activity.repository.prefs.getStringSet("fav_channels", emptySet())!!)
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun categoryRowsShowCountAndTitleMarkTheSelectionAndSelectOnClick() {
        val activity = start(tv = true)
        activity.toggleDrawer()
        val column = activity.binding.rvDrawerCategories
        assertTrue(runUntil { column.childCount == 4 })
        val rows = (0..3).map { (column.holder(it) as SectionHolder).binding }
        // Subtitles hold the category names and titles hold the counts: Favorit 1 from the seeded
        // Beta, Semua 4, INDONESIA 3, RADIO 1.
        assertEquals(listOf("FAVORIT", "SEMUA", "INDONESIA", "RADIO"), rows.map { it.subtitleView.text.toString() })
        assertEquals(listOf("1", "4", "3", "1"), rows.map { it.titleView.text.toString() })
        // The selection starts as "INDONESIA"; a group id in other letters is marked all the same.
        assertEquals(listOf(false, false, true, false), rows.map { it.iconContainer.isSelected })
        // Clicking RADIO's icon container selects that category, retitles the header, reduces the
        // drawer list to Radio and marks row 3.
        rows[3].iconContainer.performClick()
        runFor(500)
        assertEquals("RADIO", activity.selectedCategory)
        assertEquals("RADIO", activity.binding.tvCategoryTitle.text.toString())
        assertEquals(listOf("Radio"), activity.drawerAdapter.items.map { it.name })
        assertTrue((column.holder(3) as SectionHolder).itemView.isSelected)
    }

    @Test
    fun focusScalesARowAndTheDividerSkipsFocusedAndSelectedRows() {
        // Three extra INDONESIA channels make six drawer rows.
        val activity = start(extra = (1..3).map { channel("ind_m$it", "More $it", "INDONESIA", """{"streamUrl":"a.wav"}""") })
        activity.toggleDrawer()
        val drawer = activity.binding.rvDrawerChannels
        assertTrue(runUntil { drawer.childCount == 6 })
        val lines = mutableListOf<Float>()
        // The recording canvas keeps the vertical middle of every rectangle drawn on it, which is
        // how the dividers are captured.
        val recorder = object : Canvas() {
            override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
                lines += (top + bottom) / 2
            }
        }
        drawer.holder(1).itemView.requestFocus()
        runFor(400)
        assertEquals(1.03f, drawer.holder(1).itemView.scaleX, 0.001f)
        // Row bottoms are taken once. linesUnder redraws the list and maps each recorded line to
        // the row whose bottom lies within 1 px of it, giving -1 for a line under no row.
        val rowBottoms = (0..5).map { drawer.holder(it).itemView.bottom.toFloat() }
        fun linesUnder() = lines.also { it.clear(); drawer.draw(recorder) }.map { y -> rowBottoms.indexOfFirst { abs(it - y) < 1f } }.sorted()
        // Row 0 plays (selected) and row 1 has focus: no line touches either, and none follows the last row.
        assertEquals(listOf(2, 3, 4), linesUnder())
        // With focus on row 3, the line under row 0 drops because that row is selected. The lines
        // under rows 2 and 3 both touch the focused row, which leaves 1 and 4, and row 1 scales
        // back to 1.0.
        drawer.holder(3).itemView.requestFocus()
        runFor(400)
        assertEquals(1.0f, drawer.holder(1).itemView.scaleX, 0.001f)
        assertEquals(listOf(1, 4), linesUnder())
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun theTvListKeepsTheFocusedRowCentred() {
        // Thirty extra channels make the list long enough to scroll.
        val many = (1..30).map { channel("ind_m$it", "More $it", "INDONESIA", """{"streamUrl":"a.wav"}""") }
        val activity = start(tv = true, extra = many)
        activity.toggleDrawer()
        val drawer = activity.binding.rvDrawerChannels
        assertTrue(runUntil { drawer.childCount > 5 })
        // The row just above the last visible one is focused, so centring it requires a scroll.
        val position = (drawer.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).findLastVisibleItemPosition() - 1
        drawer.findViewHolderForAdapterPosition(position)!!.itemView.requestFocus()
        runFor(1500)
        val row = drawer.findViewHolderForAdapterPosition(position)!!.itemView
        // middle is the centre of the area inside the padding. The row's centre must lie within
        // half a row height of it, and the scroll offset must have moved from 0.
        val middle = (drawer.height - drawer.paddingTop - drawer.paddingBottom) / 2 + drawer.paddingTop
        assertTrue("row centre ${(row.top + row.bottom) / 2} vs $middle", abs((row.top + row.bottom) / 2 - middle) <= row.height / 2)
        assertNotEquals(0, drawer.computeVerticalScrollOffset())
    }

    @Test
    fun thePlayerSettingsListHidesWhatThePlayerCannotDo() {
        // The adapter is built from a themed PlayerControlView, two labels and a null icon for
        // each label.
        val context = android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AuraStream)
        val controls = PlayerControlView(context)
        val adapter = ChannelListAdapter(controls, arrayOf("Kecepatan", "Trek audio"), arrayOfNulls(2))
        val parent = FrameLayout(context)
        fun bound(position: Int) = adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, position) }.itemView
        assertEquals(2, adapter.itemCount)
        // With no player attached, row 0 binds with width 0, which keeps it out of view.
        assertEquals(0, bound(0).layoutParams.width)
        val player = ExoPlayer.Builder(context).build()
        // Once an ExoPlayer is attached, row 0 is full width, shows its label and hides the sub
        // text. The player is released at the end so it does not outlive the test.
        controls.player = player
        val row = bound(0)
        assertEquals(RecyclerView.LayoutParams.MATCH_PARENT, row.layoutParams.width)
        assertEquals("Kecepatan", row.findViewById<android.widget.TextView>(androidx.media3.ui.R.id.exo_main_text).text.toString())
        assertEquals(View.GONE, row.findViewById<View>(androidx.media3.ui.R.id.exo_sub_text).visibility)
        player.release()
    }
}
