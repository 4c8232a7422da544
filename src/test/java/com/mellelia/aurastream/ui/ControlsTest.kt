/*
 * Drives MainActivity under Robolectric through its playback controls: zapping by buttons, double
 * taps, digits, D-pad and channel keys, plus favourites, the TV category column and drawer,
 * search, pull to refresh, the overlay and back-press layers, fullscreen and orientation, mute,
 * aspect ratio and drag gestures. Each test calls start, which builds a TestBackend serving a
 * five-channel catalog, marks ind_1 for resume, launches the activity and waits for the LIVE
 * status. The backend sits in a field so stop can shut it down after every test. Touches, keys and
 * waits all go through TestBackend helpers. The pauses between zaps keep each switch outside the
 * delay window described in the first test.
 */
package com.mellelia.aurastream.ui

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioManager
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import app.channels.ChannelViewHolder
import app.ui.callbacks.AutoRotateListener
import com.mellelia.aurastream.R
import com.mellelia.aurastream.TestBackend
import com.mellelia.aurastream.TestBackend.Companion.catalog
import com.mellelia.aurastream.TestBackend.Companion.channel
import com.mellelia.aurastream.TestBackend.Companion.key
import com.mellelia.aurastream.TestBackend.Companion.runFor
import com.mellelia.aurastream.TestBackend.Companion.runUntil
import com.mellelia.aurastream.TestBackend.Companion.touch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ControlsTest {
    /**
     * A getter rather than a stored value, so it returns the application of whichever Robolectric
     * test is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by start before launch; it stays null in a test that never starts a backend, and then
     * stop does nothing.
     */
    private var backend: TestBackend? = null

    @After
    fun stop() {
        backend?.stop()
    }

    /** Four INDONESIA channels numbered 1 to 4 and one radio (5), the first one resumed. */
    private fun start(tv: Boolean = false): MainActivity {
        // On a TV run the leanback system feature is declared before the activity launches, so the
        // activity already sees it when it starts.
        if (tv) shadowOf(app.packageManager).setSystemFeature("android.software.leanback", true)
        // Every channel streams the same a.wav, so no switch depends on which file the backend
        // serves; only the extra fragment differs per channel.
        val channels = (1..4).map { channel("ind_$it", "Ch $it", "INDONESIA", """{"streamUrl":"a.wav"}""", ""","channelNumber":$it""") } +
            channel("rad_1", "Radio", "RADIO", """{"streamUrl":"a.wav"}""", ""","channelNumber":5""")
        // The backend is stored in the field before launch, so stop still releases it when a later
        // assertion in the test fails.
        val server = TestBackend(catalog(*channels.toTypedArray()), mapOf("a.wav" to TestBackend.wav(30_000))).also { backend = it }
        TestBackend.resume("ind_1")
        // Returns only after runUntil sees the status row read LIVE; if that never happens the
        // test fails here rather than at a later step.
        return server.launch().also { a -> assertTrue(runUntil { a.binding.statusRow.text == "LIVE" }) }
    }

    /**
     * Two touches on the same side, 250 ms apart by uptime, make the double tap. runFor(400)
     * afterwards lets the switch finish before the caller checks the channel.
     */
    private fun doubleTap(activity: MainActivity, side: String) {
        val at = SystemClock.uptimeMillis()
        touch(activity, side, at = at)
        touch(activity, side, at = at + 250)
        runFor(400)
    }

    @Test
    fun zappingOnAPhoneByButtonsDoubleTapsAndNumbers() {
        val activity = start()
        // From ind_1 the first zap has no earlier one within its window, so ind_2 is current at
        // once with no pending runnable.
        activity.binding.btnNextChannel.performClick()
        assertEquals("ind_2", activity.currentChannel?.id)
        activity.binding.btnPrevChannel.performClick()
        // A second zap within 900 ms waits 250 ms before its stream starts.
        assertNotNull(activity.pendingSwitchRunnable)
        // Running 400 ms covers the 250 ms wait; the runnable is then cleared and the channel is
        // back on ind_1.
        runFor(400)
        assertNull(activity.pendingSwitchRunnable)
        assertEquals("ind_1", activity.currentChannel?.id)
        // Waiting 1000 ms puts the next zap beyond the 900 ms window, so each double tap switches
        // at once; right moves forward and left moves back.
        runFor(1000)
        doubleTap(activity, "right")
        assertEquals("ind_2", activity.currentChannel?.id)
        runFor(1000)
        doubleTap(activity, "left")
        assertEquals("ind_1", activity.currentChannel?.id)
        // A digit key first shows its number in the zapping label. By 1600 ms later the entry has
        // been applied, ind_4 is current and the label is hidden.
        key(activity, KeyEvent.KEYCODE_4)
        assertEquals("4", activity.binding.tvDigitZapping.text.toString())
        runFor(1600)
        assertEquals("ind_4", activity.currentChannel?.id)
        assertEquals(View.GONE, activity.binding.tvDigitZapping.visibility)
        // A number in another category switches to it.
        key(activity, KeyEvent.KEYCODE_5)
        runFor(1600)
        assertEquals("rad_1", activity.currentChannel?.id)
        assertEquals("RADIO", activity.selectedCategory)
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun zappingOnATvByDpadAndChannelKeys() {
        val activity = start(tv = true)
        // DPAD_UP moves to the next channel and DPAD_DOWN to the previous one, each followed by a
        // 1000 ms pause so no switch is delayed.
        key(activity, KeyEvent.KEYCODE_DPAD_UP)
        assertEquals("ind_2", activity.currentChannel?.id)
        runFor(1000)
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("ind_1", activity.currentChannel?.id)
        runFor(1000)
        // From ind_1, CHANNEL_DOWN wraps to the last channel of the category, ind_4. CHANNEL_UP
        // from ind_4 wraps back to ind_1, and rad_1 is never reached, so wrapping stays inside
        // INDONESIA.
        key(activity, KeyEvent.KEYCODE_CHANNEL_DOWN)
        assertEquals("ind_4", activity.currentChannel?.id)
        runFor(1000)
        key(activity, KeyEvent.KEYCODE_CHANNEL_UP)
        assertEquals("ind_1", activity.currentChannel?.id)
    }

    @Test
    fun favouritesFromTheButtonALongPressAndTheKeyLastAcrossARestart() {
        val activity = start()
        // The favourite button marks the current channel and swaps its icon; key code 174 then
        // toggles the same flag back off.
        activity.binding.btnFavoriteCurrent.performClick()
        assertTrue(activity.currentChannel!!.isFavorite)
        assertEquals(R.drawable.ic_favorite, shadowOf(activity.binding.btnFavoriteCurrent.drawable).createdFromResId)
        key(activity, 174)
        assertFalse(activity.currentChannel!!.isFavorite)
        runFor(300)
        // Position 2 of the channel grid is ind_3. Its long press makes it the only favourite,
        // because ind_1 has just been cleared.
        activity.binding.rvChannels.findViewHolderForAdapterPosition(2)!!.itemView.performLongClick()
        // Selecting the Favorit category is what reduces filteredChannels to the favourites, here
        // ind_3 alone.
        MainActivity.onCategorySelected(activity, activity.categoryItems.first { it.id == "Favorit" })
        assertTrue(runUntil { activity.filteredChannels.map { it.id } == listOf("ind_3") })

        // restartRepository followed by a second launch against the same backend shows that the
        // favourite persists: Favorit still counts one channel.
        TestBackend.restartRepository()
        val again = backend!!.launch()
        assertTrue(runUntil { again.categoryItems.isNotEmpty() })
        assertEquals(1, again.categoryItems.first { it.id == "Favorit" }.count)
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun theTvCategoryColumnFiltersTheListsAndShowsTheEmptyState() {
        val activity = start(tv = true)
        // DPAD_RIGHT opens the drawer. Its category column fills to four rows, one per category.
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        val column = activity.binding.rvDrawerCategories
        assertTrue(runUntil { column.childCount == 4 })
        // The row at position 3 holds only rad_1, and both the main list and the drawer list
        // follow the choice.
        column.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        runFor(400)
        assertEquals(listOf("rad_1"), activity.channelAdapter.items.map { it.id })
        assertEquals(listOf("rad_1"), activity.drawerAdapter.items.map { it.id })
        // The row at position 0 has no channels in this test, so the drawer list empties and the
        // empty-state text becomes visible.
        column.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        runFor(400)
        assertTrue(activity.drawerAdapter.items.isEmpty())
        assertEquals(View.VISIBLE, activity.binding.tvEmptyState.visibility)
    }

    @Test
    fun searchExpandsFiltersHidesTheKeyboardAndCollapses() {
        val activity = start()
        val input = activity.binding.searchInput
        // Clicking the box expands search, and the input is visible after 300 ms.
        activity.binding.searchBox.performClick()
        runFor(300)
        assertTrue(activity.isSearchExpanded)
        assertEquals(View.VISIBLE, input.visibility)
        // Switching to Semua first lets the query reach channels outside INDONESIA. "radio" then
        // leaves rad_1, "3" leaves ind_3, and "indonesia" leaves all four channels of that
        // category.
        MainActivity.onCategorySelected(activity, activity.categoryItems.first { it.id == "Semua" })
        input.setText("radio")
        assertTrue(runUntil { activity.channelAdapter.items.map { it.id } == listOf("rad_1") })
        input.setText("3")
        assertTrue(runUntil { activity.channelAdapter.items.map { it.id } == listOf("ind_3") })
        input.setText("indonesia")
        assertTrue(runUntil { activity.channelAdapter.items.size == 4 })
        // The shadow InputMethodManager reports whether the soft keyboard is shown, so the search
        // action can be checked to hide it.
        val keyboard = shadowOf(app.getSystemService(InputMethodManager::class.java))
        input.requestFocus()
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertFalse(keyboard.isSoftInputVisible)
        // The clear button both empties the input and collapses search.
        activity.binding.btnClearSearch.performClick()
        assertFalse(activity.isSearchExpanded)
        assertEquals("", input.text.toString())
        // Once expanded again, search is the first layer that back closes.
        activity.binding.searchBox.performClick()
        runFor(300)
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isSearchExpanded)
    }

    @Test
    fun pullToRefreshReloadsThePlaylistAndKeepsTheChannel() {
        val activity = start()
        activity.binding.btnNextChannel.performClick()
        // The bundle is requested once at launch, so a second request proves the pull caused a
        // reload. ind_2, chosen before the pull, is still current after it.
        TestBackend.pull(activity.binding.swipeRefresh)
        assertTrue(runUntil { backend!!.requestsTo("/api/v1/bundle").size == 2 && !activity.isRefreshing })
        assertFalse(activity.binding.swipeRefresh.isRefreshing)
        assertEquals("ind_2", activity.currentChannel?.id)
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun theTvDrawerOpensOnTheRightKeyFocusedOnThePlayingChannelAndRefreshes() {
        val activity = start(tv = true)
        // After moving to ind_2 and waiting 500 ms, DPAD_RIGHT opens the drawer with focus on
        // position 1, which is the row of ind_2.
        key(activity, KeyEvent.KEYCODE_DPAD_UP)
        runFor(500)
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        val drawer = activity.binding.rvDrawerChannels
        assertTrue(runUntil { drawer.focusedChild?.let { drawer.getChildAdapterPosition(it) } == 1 })
        // DPAD_LEFT moves focus from the channel list to the category column.
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT)
        runFor(300)
        assertTrue(activity.binding.rvDrawerCategories.hasFocus())
        // The drawer's refresh button reloads the bundle the same way pull to refresh does, and
        // ind_2 stays current.
        activity.binding.btnRefreshDrawerTv.performClick()
        assertTrue(runUntil { backend!!.requestsTo("/api/v1/bundle").size == 2 && !activity.isRefreshing })
        assertEquals("ind_2", activity.currentChannel?.id)
        // With the drawer open, back closes the drawer first.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.GONE, activity.binding.drawerPanel.visibility)
    }

    @Test
    fun theOverlayTogglesHidesLocksAndBackClosesLayersThenAsksToExit() {
        val activity = start()
        val b = activity.binding
        // A centre tap shows the overlay, and 3600 ms later it has hidden itself again.
        touch(activity, "center")
        runFor(400)
        assertTrue(activity.controlsVisible && b.overlayLayout.visibility == View.VISIBLE)
        runFor(3600)
        assertEquals(View.GONE, b.overlayLayout.visibility)

        b.btnFullscreenToggle.performClick()
        runFor(300)
        assertTrue(activity.isFullscreen)
        touch(activity, "center")
        runFor(400)
        // Locking hides the overlay and leaves only the unlock button. While locked, back shows a
        // toast instead of closing any layer, and unlocking brings the overlay back.
        b.btnLockControls.performClick()
        assertEquals(View.GONE, b.overlayLayout.visibility)
        assertEquals(View.VISIBLE, b.btnUnlockControls.visibility)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("Kontrol dikunci. Ketuk ikon gembok untuk membuka.", ShadowToast.getTextOfLatestToast())
        b.btnUnlockControls.performClick()
        assertFalse(activity.isControlsLocked)
        assertEquals(View.VISIBLE, b.overlayLayout.visibility)

        // Back then closes layers in order: the drawer first, then fullscreen, then it shows an
        // exit dialog.
        b.btnDrawerChannels.performClick()
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.GONE, b.drawerPanel.visibility)
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFullscreen)
        activity.onBackPressedDispatcher.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The exit button is found by its text in the dialog's view tree. single fails the test if
        // there is none or more than one.
        val exit = ArrayList<View>().also { dialog.window!!.decorView.findViewsWithText(it, "Ya, Keluar", View.FIND_VIEWS_WITH_TEXT) }.single()
        exit.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fullscreenFollowsTheToggleRotationAutoRotateAndPictureInPicture() {
        val activity = start()
        // Entering fullscreen by the toggle requests sensor landscape.
        activity.binding.btnFullscreenToggle.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        // With system auto-rotate on, an orientation event through AutoRotateListener drops the
        // lock: lockedOrientation becomes null and the request returns to unspecified.
        Settings.System.putInt(activity.contentResolver, "accelerometer_rotation", 1)
        AutoRotateListener(activity).onOrientationChanged(90)
        assertNull(activity.lockedOrientation)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
        // A configuration change to portrait leaves fullscreen. A change to landscape enters it
        // again and hides the browse section.
        activity.onConfigurationChanged(Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_PORTRAIT })
        assertFalse(activity.isFullscreen)
        activity.onConfigurationChanged(Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertTrue(activity.isFullscreen)
        assertEquals(View.GONE, activity.binding.browseSection.visibility)
        // userLeaving on the Robolectric controller delivers the user-leave hint, which puts the
        // activity into picture-in-picture.
        backend!!.controller.userLeaving()
        assertTrue(activity.isInPictureInPictureMode)
    }

    @Test
    fun muteSwapsItsIconAndTheAspectButtonCyclesFitZoomFill() {
        val activity = start()
        val b = activity.binding
        // The mute button sets the player volume to 0, then back to 1, and swaps its icon each
        // time.
        b.btnMuteToggle.performClick()
        assertEquals(0f, activity.player!!.volume)
        assertEquals(R.drawable.ic_volume_off, shadowOf(b.btnMuteToggle.drawable).createdFromResId)
        b.btnMuteToggle.performClick()
        assertEquals(1f, activity.player!!.volume)
        assertEquals(R.drawable.ic_volume_on, shadowOf(b.btnMuteToggle.drawable).createdFromResId)
        // Three clicks record each resize mode together with its toast: 4 with ZOOM, 3 with FILL,
        // then 0 with FIT. So the cycle starts on FIT and comes back to it.
        val modes = (1..3).map { b.btnAspectRatio.performClick(); b.playerView.resizeMode to ShadowToast.getTextOfLatestToast() }
        assertEquals(listOf(4 to "ZOOM", 3 to "FILL", 0 to "FIT"), modes)
    }

    @Test
    fun aVerticalDragSetsBrightnessOnTheLeftAndVolumeOnTheRight() {
        val activity = start()
        val b = activity.binding
        val audio = app.getSystemService(AudioManager::class.java)
        // Media volume starts at 5, so a lowering drag can be detected.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        // A dragShare of -0.3 on the left raises window brightness above 0.5 and shows a percent
        // value. The indicator is up after 100 ms and gone by 1500 ms.
        touch(activity, "left", dragShare = -0.3f)
        runFor(100)
        assertEquals(View.VISIBLE, b.brightnessIndicator.visibility)
        assertTrue(activity.window.attributes.screenBrightness > 0.5f)
        assertTrue(b.tvBrightnessPercent.text.endsWith("%"))
        runFor(1400)
        assertEquals(View.GONE, b.brightnessIndicator.visibility)
        // A dragShare of 0.3 on the right lowers media volume below 5, and its indicator follows
        // the same timing.
        touch(activity, "right", dragShare = 0.3f)
        runFor(100)
        assertEquals(View.VISIBLE, b.volumeIndicator.visibility)
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) < 5)
        runFor(1400)
        assertEquals(View.GONE, b.volumeIndicator.visibility)
    }
}
