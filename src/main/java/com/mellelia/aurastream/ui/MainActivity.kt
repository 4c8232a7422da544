/*
 * Drives a live TV player screen. onCreate binds the inflated layout, wires the adapters and
 * listeners, and starts loading the playlist in a coroutine. Channel changes go through
 * playChannel, which resets per-channel state, updates the header and lists, tears down the old
 * stream and then starts playback at once or after a zap delay. startPlayback arms a load timeout
 * and launches a coroutine, and later errors come back through onPlaybackError, which reconnects,
 * restarts once and then hands over to tryFallback. Key input is routed by dispatchKeyEvent and
 * onKeyDown according to which panel is visible. Every timer is posted on mainHandler and
 * cancelled through its stored runnable.
 */
package com.mellelia.aurastream.ui

import app.channels.CategoryAdapter
import app.channels.ChannelListAdapter
import android.animation.ObjectAnimator
import android.app.PictureInPictureParams
import android.app.UiModeManager
import android.content.Intent
import android.content.res.Configuration
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.transition.ChangeBounds
import android.transition.Transition
import android.transition.TransitionManager
import android.util.Rational
import android.util.TypedValue
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.callbacks.ActionFallbackInvoker
import app.ui.callbacks.ActivityTransitionListener
import app.ui.callbacks.AutoRotateListener
import app.ui.callbacks.BackHandler
import app.ui.callbacks.CenterScrollInvoker
import app.ui.callbacks.CenteringLinearLayoutManager
import app.ui.callbacks.ChannelActionHandler
import app.ui.callbacks.ChannelPlaybackRunnable
import app.ui.callbacks.ChannelRefreshTask
import app.logo.LogoLoader
import app.ui.callbacks.DelayedRunnable
import app.ui.callbacks.DividerDecoration
import app.ui.callbacks.DrawerPreDrawListener
import app.ui.callbacks.GestureListener
import app.ui.callbacks.GlassDrawable
import app.ui.callbacks.GlassFactory
import app.ui.callbacks.GlassStateStyle
import app.ui.callbacks.InvokeRunnable
import app.ui.callbacks.MainClickHandler
import app.ui.callbacks.playChannelContinuation
import app.ui.callbacks.PlayerEventListener
import app.ui.callbacks.playlistLoadContinuation
import app.ui.callbacks.RoundOutlineProvider
import app.ui.callbacks.SearchEditorActionListener
import app.ui.callbacks.SearchTextWatcher
import app.ui.callbacks.StreamSourceResolver
import app.ui.callbacks.ViewHeightAdjuster
import app.ui.callbacks.ViewPostInvoker
import app.ui.callbacks.categoryRefreshContinuation
import app.ui.callbacks.ChannelListLoader
import com.mellelia.aurastream.data.model.Channel
import com.mellelia.aurastream.data.model.StreamSource
import com.mellelia.aurastream.data.repository.CategoryItem
import com.mellelia.aurastream.data.repository.PlaylistRepository
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.dns.LegacyTlsSupport
import stream.StreamNetwork
import ui.layout.PlayerScreenBinding

class MainActivity : AppCompatActivity() {
    lateinit var audioManager: AudioManager
    @JvmField
    var volumeRemainder: Float = 0f
    lateinit var binding: PlayerScreenBinding
    lateinit var repository: PlaylistRepository
    @JvmField
    var popupWindow: PopupWindow? = null
    lateinit var channelAdapter: ChannelListAdapter
    var orientationListener: AutoRotateListener? = null
    lateinit var drawerAdapter: ChannelListAdapter
    /**
     * Set to 2 when enterFullscreen rotates to landscape and to 1 when exitFullscreen rotates to
     * portrait. It stays null until one of them is called with rotate true.
     */
    @JvmField
    var lockedOrientation: Int? = null
    lateinit var tvCategoryAdapter: CategoryAdapter
    /**
     * Decided once in onCreate and never changed afterwards. It picks the layout manager type, the
     * size tier in applyLayoutSizes, the key routing in dispatchKeyEvent and which touch-only
     * buttons are hidden.
     */
    @JvmField
    var isTvDevice: Boolean = false
    @JvmField
    var player: ExoPlayer? = null
    @JvmField
    var currentChannel: Channel? = null
    /**
     * Cleared before every zap that comes from a key in dispatchKeyEvent and onKeyDown.
     */
    @JvmField
    var randomStart: Boolean = false
    var zapAttempts: Int = 0
    /**
     * Number of quick reconnects used in onPlaybackError, capped by maxRetries (3). playChannel
     * resets it, and so does a stream that has played for 20 s before failing.
     */
    @JvmField
    var retryCount: Int = 0
    @JvmField
    var isLoading: Boolean = false
    @JvmField
    var hasStartedPlaying: Boolean = false
    /**
     * Set once the single full restart in onPlaybackError has been used, so the next error of a
     * stream that had started goes to tryFallback instead.
     */
    var hasGivenUp: Boolean = false
    /**
     * An elapsedRealtime mark that onPlaybackError compares with the current time. 0 means there
     * is no mark, which turns off the 20-second reset of the retry budget.
     */
    @JvmField
    var playbackStartTime: Long = 0L
    /**
     * Coroutine started by tryFallback. playChannel and tryFallback cancel it before starting
     * anything new, so at most one resolver runs at a time.
     */
    var streamJob: Job? = null
    @JvmField
    var isFullscreen = false
    @JvmField
    var isControlsLocked = false
    @JvmField
    var isMuted = false
    @JvmField
    var isSearchExpanded = false
    @JvmField
    var controlsVisible = false
    var categoryChanged = false
    /**
     * null means automatic. playChannel resets it and writes Auto on the resolution button for
     * every new channel.
     */
    @JvmField
    var selectedResolution: Int? = null
    /**
     * Index into scaleModes. preparePlayer applies the entry at this index to every new player, so
     * the value must stay within 0..2.
     */
    var resizeModeIndex = 0
    /**
     * At most one timeout is pending at any time, because scheduleLoadTimeout calls
     * cancelLoadTimeout before posting a new one.
     */
    var loadTimeoutRunnable: Runnable? = null
    /**
     * Retry and delayed-switch runnables are both ChannelPlaybackRunnable instances, built with
     * flag 1 in onPlaybackError and flag 0 in playChannel. They are kept in separate fields so
     * each kind can be cancelled on its own.
     */
    var pendingRetryRunnable: ChannelPlaybackRunnable? = null
    @JvmField
    var pendingSwitchRunnable: ChannelPlaybackRunnable? = null
    /**
     * elapsedRealtime of the last call to zapDelay. 0 means no zap has happened yet, so the first
     * zap is never delayed.
     */
    var lastZapTime: Long = 0L
    /**
     * Guards refreshPlaylist so that a second request does not start another refresh while one is
     * running.
     */
    var isRefreshing: Boolean = false
    var lastRefreshTime: Long = 0L
    var refreshAnimator: ObjectAnimator? = null
    /**
     * loadCategoryChannels cancels this job before launching a new one, so only the newest
     * category load can deliver its result.
     */
    @JvmField
    var channelsJob: Job? = null
    /**
     * startPlayback cancels this job before launching a new one. playChannel, tryFallback and
     * onDestroy cancel it as well.
     */
    var playbackJob: Job? = null
    var gestureDetector: GestureDetector? = null

    /**
     * Full playlist. filteredChannels is the view that the drawer and zapping use; the zap methods
     * fall back to this full list when filteredChannels has one entry or none.
     */
    @JvmField
    var channels: List<Channel> = emptyList()
    @JvmField
    var filteredChannels: List<Channel> = emptyList()
    @JvmField
    var categoryItems: List<CategoryItem> = emptyList()
    /**
     * Category ids are compared as plain strings. For example, toggleFavorite reloads the list
     * only for Favorit, and toggleDrawer gives Semua its own title.
     */
    @JvmField
    var selectedCategory: String = "INDONESIA"
    @JvmField
    var searchQuery: String = ""
    val maxFallbackAttempts: Int = 4
    @JvmField
    val maxRetries: Int = 3
    /**
     * Copied from the channel in playChannel. When either fallback list is non-empty,
     * scheduleLoadTimeout shortens the first timeout to 10 s.
     */
    var fallbackUrls: MutableList<StreamSource> = ArrayList()
    var fallbackChannelIds: MutableList<String> = ArrayList()

    // Resize modes cycled by the aspect ratio button
    val scaleModes = listOf(
        0 to "FIT",
        4 to "ZOOM",
        3 to "FILL"
    )

    /**
     * Timeouts, retries, control hiding and digit entry are all posted here, so onDestroy can drop
     * every pending callback with one call.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The three DelayedRunnable fields differ only by their number. Each one is posted and removed
     * by identity, so the same instance has to be reused rather than rebuilt.
     */
    @JvmField
    val hideControlsRunnable: DelayedRunnable = DelayedRunnable(this, 1)
    @JvmField
    val hideIndicatorsRunnable: DelayedRunnable = DelayedRunnable(this, 2)
    /**
     * onCreate clamps this to at least 1, so it is never 0 even when the stream reports no volume
     * steps.
     */
    @JvmField
    var maxVolume: Int = 1
    @JvmField
    var brightnessLevel: Float = 0.5f
    /**
     * Collects the digits typed in onKeyDown. They stay on screen in tvDigitZapping while
     * digitZapRunnable is pending.
     */
    @JvmField
    val digitBuffer: StringBuilder = StringBuilder()
    val digitZapRunnable: DelayedRunnable = DelayedRunnable(this, 3)

    companion object {
        @JvmStatic
        fun showHeaderTitle(activity: MainActivity) {
            // Skipped while the search field is expanded or the activity is going away. Otherwise
            // the title group is made visible and faded to full alpha over 130 ms, which undoes
            // the alpha 0 set by collapseSearch.
            if (!activity.isSearchExpanded && !activity.isFinishing && !activity.isDestroyed) {
                activity.binding.headerTitleGroup.visibility = View.VISIBLE
                activity.binding.headerTitleGroup.animate().alpha(1.0f).setDuration(130L).start()
            }
        }

        @JvmStatic
        fun onCategorySelected(activity: MainActivity, item: CategoryItem) {
            // changed is computed before the id is overwritten. It tells loadCategoryChannels
            // whether to reset scrolling, and on TV it sets categoryChanged, which the next right
            // press from the category list reads.
            val changed = activity.selectedCategory != item.id
            activity.selectedCategory = item.id
            activity.binding.tvCategoryTitle.text = item.title
            if (activity.isTvDevice) {
                activity.tvCategoryAdapter.selectCategory(item.id)
                if (changed) {
                    activity.categoryChanged = true
                }
            }
            activity.loadCategoryChannels(changed)
        }

        @JvmStatic
        fun stopRefreshAnimation(activity: MainActivity) {
            // Cancelling the endlessly repeating animator leaves the button at whatever angle it
            // had reached, so it is eased back to 0 degrees over 180 ms.
            activity.refreshAnimator?.cancel()
            activity.refreshAnimator = null
            activity.binding.btnRefreshDrawerTv.animate().rotation(0.0f).setDuration(180L).start()
        }

        @JvmStatic
        fun onFavoriteClicked(activity: MainActivity, channel: Channel) {
            activity.toggleFavorite(channel)
        }

        // Adapter position of the direct child of [view] that contains [child], or -1.
        @JvmStatic
        fun findChildPosition(view: RecyclerView, child: View?): Int {
            // Climbs from the given view until its parent is the list itself. For example, an icon
            // inside the row at adapter position 3 climbs to that row and returns 3. If the walk
            // runs out of View parents first, the result stays -1.
            var current = child
            while (current != null && current.parent !== view) {
                current = current.parent as? View
            }
            return if (current != null) view.getChildAdapterPosition(current) else -1
        }

        @JvmStatic
        fun playChannelNow(activity: MainActivity, channel: Channel) {
            activity.playChannel(channel, 0L)
        }

        @JvmStatic
        fun forceFocus(view: View) {
            // A normal focus request is tried first and is usually enough. Only when it fails on
            // API levels below 26 is the view made focusable in touch mode and focused from touch.
            // If the view was not focusable in touch mode before, a follow-up runnable is posted
            // on it.
            if (view.requestFocus()) {
                return
            }
            if (Build.VERSION.SDK_INT < 26) {
                val wasFocusableInTouchMode = view.isFocusableInTouchMode
                view.isFocusableInTouchMode = true
                view.requestFocusFromTouch()
                if (!wasFocusableInTouchMode) {
                    view.post { view.isFocusableInTouchMode = false }
                }
            }
        }

        @JvmStatic
        fun updateAutoStartStatus(activity: MainActivity, statusView: TextView, hintView: TextView) {
            // The overlay permission is checked first because the stored flag alone is not enough.
            // A stored true without the permission is written back as false through
            // setAutoStartOnBoot, which updates both preference stores.
            val canDrawOverlays = Settings.canDrawOverlays(activity)
            if (!canDrawOverlays &&
                activity.getSharedPreferences("aura_stream_prefs", 0).getBoolean("auto_start_boot", false)
            ) {
                activity.setAutoStartOnBoot(false)
            }
            // The preference is read again after the possible reset. ON needs both the flag and
            // the permission; for example, flag true with the permission missing shows OFF.
            val enabled =
                activity.getSharedPreferences("aura_stream_prefs", 0).getBoolean("auto_start_boot", false) &&
                    canDrawOverlays
            statusView.text = if (enabled) "ON" else "OFF"
            statusView.setTextColor(activity.getColor(if (enabled) 2131099768 else 2131100471))
            val background: GlassDrawable
            // The ON state gets its own glass drawable with separate normal and focused styles.
            // The OFF state uses the shared control background.
            if (enabled) {
                val density = activity.resources.displayMetrics.density
                val normal = GlassStateStyle(1578390317, 1158360602, 117440511, 12, 0.95f, 1430969984, 352321535)
                val focused = GlassStateStyle(-2146015948, 1611677732, 419430399, 24, 1.5f, -1719210068, 956301311)
                background = GlassDrawable(density, 12.0f, false, normal, focused, focused, focused)
            } else {
                background = GlassFactory.createDarkGlass(activity, 12.0f)
            }
            statusView.background = background
            // When the permission is missing, the hint text and color switch to the permission
            // message, whatever the flag says.
            hintView.text =
                if (!canDrawOverlays) "Perlu izin tampil di atas app lain" else "Buka otomatis saat TV dinyalakan"
            hintView.setTextColor(activity.getColor(if (!canDrawOverlays) 2131100464 else 2131100473))
        }

        @JvmStatic
        fun playPreviousChannel(activity: MainActivity) {
            // filteredChannels is used only when it has more than one entry, so a category with a
            // single channel still lets the user step through the whole playlist.
            val list = if (activity.filteredChannels.size > 1) activity.filteredChannels else activity.channels
            if (list.isEmpty()) {
                return
            }
            val currentId = activity.currentChannel?.id
            val index = list.indexOfFirst { it.id == currentId }
            // Steps back one entry. From the first entry, or when the current channel is not in
            // the list, it wraps to the end: with 5 channels and the first one playing, the target
            // is 4. The middle branch only applies when the last entry carries the current id
            // while index is 0 or less.
            val target = if (index > 0) {
                index - 1
            } else if (list.size > 1 && list.last().id == currentId) {
                list.size - 2
            } else {
                list.size - 1
            }
            // Quick successive presses get 250 ms instead of 0 ms, and the delay goes to
            // playChannel, which parks the switch in a runnable.
            val delay = activity.zapDelay()
            activity.playChannel(list[target], delay)
        }

        @JvmStatic
        fun applyViewOffset(offset: Float, view: View, target: View) {
            // Negative offsets are clamped to 0. The adjuster runs at once when the view has
            // already been measured; otherwise it is posted so that it runs after layout, when the
            // height is known.
            val clamped = offset.coerceAtLeast(0.0f)
            val adjuster = ViewHeightAdjuster(clamped, view, target)
            if (view.height > 0) {
                adjuster.invoke()
            } else {
                view.post(InvokeRunnable(adjuster, 1))
            }
        }
    }

    fun updateControlsVisibility() {
        // Three rules apply. The drawer, aspect and lock buttons need fullscreen. The lock button
        // and the fullscreen toggle never show on TV. The spinner and play icon depend only on
        // isLoading, and the icon is INVISIBLE rather than GONE, so it keeps its space in the
        // center row.
        val visibility = if (controlsVisible) View.VISIBLE else View.GONE
        val fullscreenVisibility = if (controlsVisible && isFullscreen) View.VISIBLE else View.GONE
        binding.btnDrawerChannels.visibility = fullscreenVisibility
        binding.btnAspectRatio.visibility = fullscreenVisibility
        binding.btnLockControls.visibility =
            if (controlsVisible && isFullscreen && !isTvDevice) View.VISIBLE else View.GONE
        binding.btnFavoriteCurrent.visibility = visibility
        binding.controlsCenterRow.visibility = visibility
        binding.btnMuteToggle.visibility = visibility
        binding.btnResolution.visibility = visibility
        binding.btnFullscreenToggle.visibility = if (controlsVisible && !isTvDevice) View.VISIBLE else View.GONE
        binding.loadingProgress.visibility = if (isLoading) View.VISIBLE else View.GONE
        binding.ivPlayPause.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE

        // D-pad focus goes to the channel list button when it is shown, else to the favorite button
        val drawerButtonShown = binding.btnDrawerChannels.visibility == View.VISIBLE
        // These ids are the ones onCreate looks up for btnDrawerChannels and btnFavoriteCurrent.
        // Up from the center row therefore goes to the channel list button when it is shown, and
        // to the favorite button otherwise.
        val upId = if (drawerButtonShown) 2131361901 else 2131361902
        binding.btnPlayPauseContainer.nextFocusUpId = upId
        binding.btnPrevChannel.nextFocusUpId = upId
        binding.btnFavoriteCurrent.nextFocusLeftId = if (drawerButtonShown) 2131361901 else 2131361902
    }

    /**
     * Both cancel helpers remove the stored instance and then drop the reference. Calling them
     * with nothing pending, or twice in a row, does nothing.
     */
    fun cancelLoadTimeout() {
        loadTimeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        loadTimeoutRunnable = null
    }

    fun cancelRetry() {
        pendingRetryRunnable?.let { mainHandler.removeCallbacks(it) }
        pendingRetryRunnable = null
    }

    fun cancelPendingSwitch() {
        pendingSwitchRunnable?.let { mainHandler.removeCallbacks(it) }
        pendingSwitchRunnable = null
    }

    fun collapseSearch() {
        // Returns early when the search is already collapsed, so repeated calls do not restart the
        // transition. The title group is hidden at once with alpha 0 so that showHeaderTitle can
        // fade it back in, and the ChangeBounds on headerBar animates the box shrinking.
        if (!isSearchExpanded) {
            return
        }
        isSearchExpanded = false
        hideSoftKeyboard()
        binding.headerTitleGroup.animate().cancel()
        binding.headerTitleGroup.visibility = View.INVISIBLE
        binding.headerTitleGroup.alpha = 0.0f
        val transition: Transition = ChangeBounds()
        transition.duration = 200L
        transition.interpolator = DecelerateInterpolator()
        transition.addListener(ActivityTransitionListener(this))
        TransitionManager.beginDelayedTransition(binding.headerBar, transition)
        binding.searchInput.visibility = View.GONE
        binding.btnClearSearch.visibility = View.GONE
        val params = binding.searchBox.layoutParams as ConstraintLayout.LayoutParams
        // At 40 dp, with centered gravity (17) and no padding, the box becomes an icon-sized
        // square. It is made clickable and focusable again so the click listener set in onCreate
        // fires on it.
        params.width = dpToPx(40.0f)
        params.startToStart = ConstraintLayout.LayoutParams.UNSET
        binding.searchBox.layoutParams = params
        binding.searchBox.setGravity(17)
        binding.searchBox.setPadding(0, 0, 0, 0)
        binding.searchBox.isClickable = true
        binding.searchBox.isFocusable = true
    }

    /**
     * toInt truncates rather than rounds. For example, 6.5 dp at density 2.625 gives 17.06 px and
     * becomes 17.
     */
    fun dpToPx(dp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            resources.displayMetrics
        ).toInt()
    }

    fun enterFullscreen(rotate: Boolean) {
        // The popup is dismissed and the keyboard hidden before the layout changes. With rotate
        // true, orientation 6 (sensor landscape) is requested and lockedOrientation is set to 2.
        // onCreate and onConfigurationChanged pass false because the device is already landscape
        // or is a TV.
        this.isFullscreen = true
        this.popupWindow?.dismiss()
        hideSoftKeyboard()
        if (rotate) {
            lockedOrientation = 2
            setRequestedOrientation(6)
        }
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // The window controller is chosen by API level: 30 and up, 26 and up, or older.
        // exitFullscreen repeats the same three-way choice.
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // The player container's constraint params are changed and then reassigned so that the new
        // values take effect. exitFullscreen writes the opposite pair, 0.3 and -1.
        val params = binding.playerContainer.layoutParams as ConstraintLayout.LayoutParams
        params.matchConstraintPercentHeight = 1.0f
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        binding.playerContainer.layoutParams = params
        binding.browseSection.visibility = View.GONE
        binding.btnFullscreenToggle.setImageResource(2131231016)
        applyLayoutSizes(true)
        // While a stream is loading, showControls(false) keeps the overlay up with only the
        // spinner. Otherwise the controls are hidden completely.
        if (isLoading) {
            showControls(false)
        } else {
            hideControls()
        }
    }

    fun exitFullscreen(rotate: Boolean) {
        // The drawer and the lock and unlock buttons are cleared here, and isControlsLocked is reset,
        // because those controls only appear in fullscreen. With rotate true, portrait (1) is
        // requested.
        this.isFullscreen = false
        this.isControlsLocked = false
        binding.drawerPanel.visibility = View.GONE
        binding.btnLockControls.visibility = View.GONE
        binding.btnUnlockControls.visibility = View.GONE
        if (rotate) {
            lockedOrientation = 1
            setRequestedOrientation(1)
        }
        WindowCompat.setDecorFitsSystemWindows(window, true)
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.show(WindowInsetsCompat.Type.systemBars())
        val params = binding.playerContainer.layoutParams as ConstraintLayout.LayoutParams
        params.matchConstraintPercentHeight = 0.3f
        params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
        binding.playerContainer.layoutParams = params
        binding.browseSection.visibility = View.VISIBLE
        binding.btnFullscreenToggle.setImageResource(2131231015)
        applyLayoutSizes(false)
        if (isLoading) {
            showControls(false)
        } else {
            hideControls()
        }
    }

    fun focusListPosition(view: RecyclerView, position: Int) {
        // Returns when the list is empty. Otherwise the position is clamped, so 12 in a list of 8
        // becomes 7. On TV, focus is applied after the centering scroll; on other devices the
        // focus action runs right after scrollToPosition.
        val count = view.adapter?.getItemCount() ?: 0
        if (count == 0) {
            return
        }
        val target = position.coerceIn(0, count - 1)
        val focusAction = ViewPostInvoker(view, target)
        if (isTvDevice) {
            scrollToCenter(view, target) { ActionFallbackInvoker(focusAction, 0).invoke() }
        } else {
            view.scrollToPosition(target)
            focusAction.invoke()
        }
    }

    fun hideSoftKeyboard() {
        // Hides the keyboard through the search field's window token, then clears the field's
        // focus so it no longer holds input.
        val manager = getSystemService("input_method") as? InputMethodManager
        manager?.hideSoftInputFromWindow(binding.searchInput.windowToken, 0)
        binding.searchInput.clearFocus()
    }

    fun hideControls() {
        // The spinner survives while isLoading, so hiding during a load never removes the progress
        // indicator. On TV with the drawer open the overlay stays and only the buttons are
        // recomputed, which hides them now that controlsVisible is false; in every other case the
        // whole overlay goes.
        controlsVisible = false
        binding.optionsPanel.visibility = View.GONE
        binding.btnUnlockControls.visibility = View.GONE
        if (!isLoading) {
            binding.loadingProgress.visibility = View.GONE
        }
        if (binding.drawerPanel.visibility == View.VISIBLE && isTvDevice) {
            updateControlsVisibility()
        } else {
            binding.overlayLayout.visibility = View.GONE
        }
        updateFocusability()
    }

    /**
     * Any failure, such as no app being able to open the link, ends in a short toast instead of an
     * exception.
     */
    fun openUrl(url: String) {
        try {
            startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
        } catch (e: Exception) {
            Toast.makeText(this, "Tidak dapat membuka tautan", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The pending delayed switch is dropped first, so an earlier zap cannot fire after this one.
     * All per-channel state (retries, give-up flag, start mark, resolution) is reset before the UI
     * is touched, and the resolution button text matches the reset to automatic.
     */
    fun playChannel(channel: Channel, delay: Long) {
        pendingSwitchRunnable?.let { mainHandler.removeCallbacks(it) }
        pendingSwitchRunnable = null
        currentChannel = channel
        retryCount = 0
        hasGivenUp = false
        playbackStartTime = 0L
        isLoading = true
        hasStartedPlaying = false
        selectedResolution = null
        binding.btnResolution.text = "Auto"
        binding.optionsPanel.visibility = View.GONE
        repository.saveRecent(channel)
        binding.titleText.text = channel.name
        val group = channel.group
        // A blank group shows LIVE TV. The status line shows the connecting text until playback
        // reports progress.
        binding.artistText.text = if (group.isBlank()) "LIVE TV" else group
        binding.genreText.text = "\u2022 " + channel.qualityBadge
        binding.statusRow.text = "MENGHUBUNGKAN"
        binding.separatorView.setBackgroundResource(2131230886)
        binding.errorPanel.visibility = View.GONE
        updateFocusability()
        binding.loadingProgress.visibility = View.VISIBLE
        updateFavoriteIcon()
        LogoLoader.loadLogo(
            binding.ivPlayerLogo,
            binding.playerLogoPedestal,
            channel.name,
            channel.logoUrl,
            96,
            96,
            3.0f,
            true,
            null
        )

        // Refresh the previously and newly highlighted rows of the channel grid
        val adapter = channelAdapter
        val newId: String? = channel.id
        val oldId = adapter.selection
        adapter.selection = newId
        val items = adapter.items
        // Each row lookup is skipped when its id is null or is no longer in the adapter's items,
        // for example after a category switch removed the old channel.
        if (oldId != null) {
            val index = items.indexOfFirst { it.id == oldId }
            if (index != -1) {
                adapter.notifyItemChanged(index)
            }
        }
        if (newId != null) {
            val index = items.indexOfFirst { it.id == newId }
            if (index != -1) {
                adapter.notifyItemChanged(index)
            }
        }
        drawerAdapter.submitChannels(channel.id, filteredChannels)
        val drawerIndex = filteredChannels.indexOfFirst { it.id == channel.id }
        if (drawerIndex >= 0) {
            binding.rvChannels.scrollToPosition(drawerIndex)
        }
        // While the drawer is closed, its lists are pre-scrolled so that opening it shows the
        // current category and channel. Each list is scrolled only once it has been laid out, that
        // is, when its height is above 0.
        if (binding.drawerPanel.visibility != View.VISIBLE) {
            if (isTvDevice && binding.rvDrawerCategories.height > 0) {
                scrollToCenter(binding.rvDrawerCategories, tvCategoryAdapter.findSelectedPosition(), null)
            }
            if (drawerIndex >= 0 && binding.rvDrawerChannels.height > 0) {
                scrollToCenter(binding.rvDrawerChannels, drawerIndex, null)
            }
        }
        // The old stream is torn down before the new one starts: retry and timeout callbacks, the
        // old player and both coroutines. None of them can then act while currentChannel already
        // points at the new channel.
        cancelRetry()
        cancelLoadTimeout()
        player?.release()
        player = null
        playbackJob?.cancel()
        streamJob?.cancel()
        // Fallback sources are copied per channel. scheduleLoadTimeout, called from startPlayback,
        // reads them to choose the timeout length.
        fallbackUrls = channel.safeFallbacks().toMutableList()
        fallbackChannelIds = channel.safeFallbackChannelIds().toMutableList()
        // A positive delay (250 ms from zapDelay) parks the start in pendingSwitchRunnable, which
        // the next playChannel call cancels. A delay of 0 starts playback at once.
        if (delay > 0L) {
            val runnable = ChannelPlaybackRunnable(this, channel, 0)
            pendingSwitchRunnable = runnable
            mainHandler.postDelayed(runnable, delay)
        } else {
            startPlayback(channel, false)
        }
        // The overlay appears with the spinner in both cases, and the home lists are refreshed in
        // a coroutine to show the new current channel.
        showControls(false)
        refreshHomeLists()
    }

    fun onPlaybackError(channel: Channel, reason: String) {
        // Errors that arrive while the activity is finishing, or that belong to a channel other
        // than currentChannel, are stale reports and are ignored.
        if (isFinishing || isDestroyed) {
            return
        }
        if (currentChannel?.id != channel.id) {
            return
        }
        // A stream that played for a while gets a fresh set of retries
        if (hasStartedPlaying && playbackStartTime > 0L &&
            SystemClock.elapsedRealtime() - playbackStartTime >= 20000L
        ) {
            retryCount = 0
            hasGivenUp = false
            playbackStartTime = 0L
        }
        // A stream that had started first gets up to maxRetries reconnects, 1 s apart, each with a
        // 15 s timeout. Then it gets one full restart with hasStartedPlaying cleared, and after
        // that it goes to fallback. For example, a channel failing 5 s into play gets retries 1 to
        // 3, then the restart, and if the restarted stream fails before it starts, tryFallback
        // runs.
        val wasPlaying = hasStartedPlaying
        if (wasPlaying && retryCount < maxRetries) {
            retryCount++
            isLoading = true
            // The auto-hide callback is removed so the overlay stays up while reconnecting.
            // Passing the current controlsVisible keeps the buttons as they were.
            mainHandler.removeCallbacks(hideControlsRunnable)
            binding.statusRow.text = "MENYAMBUNG ULANG"
            showControls(controlsVisible)
            scheduleLoadTimeout(channel.id, true)
            cancelRetry()
            val runnable = ChannelPlaybackRunnable(this, channel, 1)
            pendingRetryRunnable = runnable
            mainHandler.postDelayed(runnable, 1000L)
            return
        }
        if (wasPlaying && !hasGivenUp) {
            hasGivenUp = true
            hasStartedPlaying = false
            isLoading = true
            mainHandler.removeCallbacks(hideControlsRunnable)
            binding.statusRow.text = "MENYAMBUNG ULANG"
            showControls(controlsVisible)
            cancelRetry()
            player?.release()
            player = null
            startPlayback(channel, true)
            return
        }
        // A stream that never started playing skips retries and the restart and goes straight to
        // the fallback resolver, with the error reason passed along.
        tryFallback(reason)
    }

    fun refreshHomeLists() {
        lifecycleScope.launch { categoryRefreshContinuation(this@MainActivity) }
    }

    // Channel changes in quick succession are delayed so that zapping does not start every stream
    fun zapDelay(): Long {
        // A first press returns 0 ms, a press 500 ms later returns 250 ms, and a press 1 s after
        // that returns 0 again. Every call updates lastZapTime, even when it returns 0.
        val now = SystemClock.elapsedRealtime()
        val rapid = lastZapTime > 0L && now - lastZapTime < 900L
        lastZapTime = now
        return if (rapid) 250L else 0L
    }

    fun startPlayback(channel: Channel, fullRestart: Boolean) {
        // Only one start attempt is in flight at a time. The non-retry timeout is armed before the
        // coroutine launches, and fullRestart is passed through to it.
        playbackJob?.cancel()
        scheduleLoadTimeout(channel.id, false)
        playbackJob = lifecycleScope.launch { playChannelContinuation(this@MainActivity, channel, fullRestart) }
    }

    fun scheduleHideControls() {
        // Controls hide after 3.5 s. While isLoading is true nothing is posted, so they stay until
        // a later call made after loading has finished.
        mainHandler.removeCallbacks(hideControlsRunnable)
        if (!isLoading) {
            mainHandler.postDelayed(hideControlsRunnable, 3500L)
        }
    }

    /**
     * Example: a first attempt with a fallback list waits 10 s, one without fallbacks waits 14 s,
     * and a reconnect from onPlaybackError waits 15 s. The posted runnable carries the channel id.
     */
    fun scheduleLoadTimeout(channelId: String, retrying: Boolean) {
        cancelLoadTimeout()
        val hasFallbacks = !(fallbackUrls.isEmpty() && fallbackChannelIds.isEmpty())
        val timeout = if (retrying) 15000L else if (hasFallbacks) 10000L else 14000L
        // The timeout counts only while the channel it was armed for is still the current one.
        val runnable = Runnable {
            val current = currentChannel
            if (!isFinishing && !isDestroyed && current != null && current.id == channelId) {
                loadTimeoutRunnable = null
                onPlaybackError(current, "Gagal terhubung ke server siaran (waktu habis)")
            }
        }
        loadTimeoutRunnable = runnable
        mainHandler.postDelayed(runnable, timeout)
    }

    fun scrollToCenter(view: RecyclerView, position: Int, onDone: (() -> Unit)?) {
        // Same guard and clamp as focusListPosition. The scroll runs now if the list is measured
        // and is posted otherwise, and onDone is passed to the scroller unchanged.
        val count = view.adapter?.getItemCount() ?: 0
        if (count == 0) {
            return
        }
        val target = position.coerceIn(0, count - 1)
        val scroller = CenterScrollInvoker(view, this, count, target, onDone)
        if (view.height > 0) {
            scroller.invoke()
        } else {
            view.post(InvokeRunnable(scroller, 0))
        }
    }

    fun setAutoStartOnBoot(enabled: Boolean) {
        getSharedPreferences("aura_stream_prefs", 0).edit().putBoolean("auto_start_boot", enabled).apply()
        if (Build.VERSION.SDK_INT >= 24) {
            // The boot receiver reads the flag before the user unlocks the device
            createDeviceProtectedStorageContext().getSharedPreferences("aura_stream_prefs", 0).edit()
                .putBoolean("auto_start_boot", enabled).apply()
        }
    }

    /**
     * On a touch device with isControlsLocked set, only the unlock button is shown and controlsVisible
     * is left unchanged. In both branches the auto-hide timer is restarted.
     */
    fun showControls(visible: Boolean) {
        if (isControlsLocked && !isTvDevice) {
            binding.btnUnlockControls.visibility = View.VISIBLE
        } else {
            this.controlsVisible = visible
            updateControlsVisibility()
            binding.overlayLayout.visibility = View.VISIBLE
            updateFocusability()
        }
        scheduleHideControls()
    }

    /**
     * Builds the player for a channel in one synchronous pass. The previous player gets the same
     * release() call that onDestroy uses and is dropped. HTTP headers from StreamNetwork configure the
     * data source, an optional license configures DRM, and the media item is installed as the
     * player's only source before the player is started, given a listener and attached to
     * playerView.
     */
    fun preparePlayer(channel: Channel) {
        cancelRetry()
        player?.release()
        player = null
        val headers = StreamNetwork.buildHeaders(channel)
        // User-Agent is taken out of the header map and set on the factory separately, so the
        // remaining map holds only the other headers. A fixed desktop browser string is used when
        // the channel gives none.
        val userAgent = headers.remove("User-Agent")
            ?: "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36"
        val dataSourceFactory = OkHttpDataSource.Factory(StreamNetwork.httpClient)
        dataSourceFactory.setUserAgent(userAgent)
        if (headers.isNotEmpty()) {
            // The remaining headers replace the factory's existing request properties instead of
            // being merged with them, and the update happens under that object's lock.
            dataSourceFactory.setDefaultRequestProperties(headers)
        }
        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory, DefaultExtractorsFactory())
        mediaSourceFactory.setLoadErrorHandlingPolicy(StreamNetwork.loadErrorPolicy)
        // When a license is returned it goes to the media source factory. hasClearKey below then
        // skips the URL license path, so a channel never gets both.
        val clearKeyLicense = StreamNetwork.clearKeyLicense(channel)
        if (clearKeyLicense != null) {
            mediaSourceFactory.setDrmSessionManagerProvider { clearKeyLicense }
        }
        val liveConfig = MediaItem.LiveConfiguration.Builder()
            .setMaxPlaybackSpeed(1.02f)
            .setMinPlaybackSpeed(0.98f)
            .build()
        val itemBuilder = MediaItem.Builder().setUri(channel.streamUrl).setLiveConfiguration(liveConfig)
        val hasClearKey = StreamNetwork.clearKeyLicense(channel) != null
        val licenseUrl = channel.licenseKey?.trim()
        // A license key given as a URL is a Widevine license server
        if (!hasClearKey && licenseUrl != null && !licenseUrl.isBlank() &&
            (licenseUrl.startsWith("http://", true) || licenseUrl.startsWith("https://", true))
        ) {
            val licenseHeaders = StreamNetwork.buildHeaders(channel)
            itemBuilder.setDrmConfiguration(
                MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                    .setLicenseUri(licenseUrl)
                    .setLicenseRequestHeaders(licenseHeaders)
                    .build()
            )
        }
        val mediaItem = itemBuilder.build()

        val renderersFactory = DefaultRenderersFactory(this).setEnableDecoderFallback(true)
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(15000, 50000, 1000, 2000)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()
        val exoPlayer = ExoPlayer.Builder(this, renderersFactory)
            .setMediaSourceFactory(mediaSourceFactory)
            .setLoadControl(loadControl)
            .setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
            .build()
        // The mute state carries over into each new player: the value passed is 0 when isMuted is
        // set and 1 otherwise.
        exoPlayer.volume = if (isMuted) 0.0f else 1.0f
        exoPlayer.setMediaItem(mediaItem)
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
        // The listener gets both the channel and this player instance. player is assigned only
        // after the player is fully set up.
        exoPlayer.addListener(PlayerEventListener(this, channel, exoPlayer))
        player = exoPlayer
        binding.playerView.setPlayer(exoPlayer)
        // The chosen scale mode survives channel changes. For example, resizeModeIndex 1 applies
        // mode 4 (ZOOM).
        binding.playerView.setResizeMode(scaleModes[resizeModeIndex].first)
        binding.playerView.requestLayout()
        updatePlayPauseIcon()
    }

    /**
     * Only key-down events (action 0) are intercepted, and key codes 19 to 22 are the D-pad
     * directions up, down, left and right. Panels are checked in priority order: drawer, options,
     * error, then TV zapping. Each branch consumes the keys that would otherwise move focus out of
     * its panel.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val keyCode = event.keyCode
        var position = 0
        val isDpad = keyCode == 19 || keyCode == 20 || keyCode == 21 || keyCode == 22
        if (event.action == 0) {
            // Both list checks walk up through the focused view's parents, so focus on any
            // descendant of a row counts as being inside that list.
            if (binding.drawerPanel.visibility == View.VISIBLE && isDpad) {
                val focused = currentFocus
                val channelList = binding.rvDrawerChannels
                var inChannels = false
                var node: View? = focused
                while (node != null) {
                    if (node === channelList) {
                        inChannels = true
                        break
                    }
                    node = node.parent as? View
                }
                var inCategories = false
                if (isTvDevice) {
                    val categoryList = binding.rvDrawerCategories
                    var categoryNode: View? = focused
                    while (categoryNode != null) {
                        if (categoryNode === categoryList) {
                            inCategories = true
                            break
                        }
                        categoryNode = categoryNode.parent as? View
                    }
                }
                // On the TV refresh button, up, down and left are swallowed. Right moves to the
                // selected category, or, when there are no categories, to the playing channel's
                // row (the first row if it is not listed).
                if (isTvDevice && focused === binding.btnRefreshDrawerTv) {
                    when (keyCode) {
                        19, 20, 21 -> return true
                        22 -> {
                            if (tvCategoryAdapter.items.size > 0) {
                                focusListPosition(binding.rvDrawerCategories, tvCategoryAdapter.findSelectedPosition())
                            } else if (drawerAdapter.items.size > 0) {
                                val index = filteredChannels.indexOfFirst { it.id == currentChannel?.id }
                                if (index >= 0) {
                                    position = index
                                }
                                focusListPosition(binding.rvDrawerChannels, position)
                                return true
                            }
                            return true
                        }
                        else -> return super.dispatchKeyEvent(event)
                    }
                }
                // Up on the first row and down on the last are consumed so focus cannot leave the
                // list, and an index of -1 also blocks down. Left jumps to the selected category
                // on TV, and right is always consumed.
                if (inChannels) {
                    val index = findChildPosition(binding.rvDrawerChannels, focused)
                    when (keyCode) {
                        19 -> if (index <= 0) return true
                        20 -> if (index == -1 || index >= drawerAdapter.items.size - 1) return true
                        21 -> {
                            if (isTvDevice && tvCategoryAdapter.items.size > 0) {
                                focusListPosition(binding.rvDrawerCategories, tvCategoryAdapter.findSelectedPosition())
                            }
                            return true
                        }
                        22 -> return true
                    }
                    return super.dispatchKeyEvent(event)
                }
                // The category column keeps the same end-stop rule. Left returns to the refresh
                // button when it is shown.
                if (inCategories) {
                    val index = findChildPosition(binding.rvDrawerCategories, focused)
                    when (keyCode) {
                        19 -> if (index <= 0) return true
                        20 -> if (index == -1 || index >= tvCategoryAdapter.items.size - 1) return true
                        21 -> {
                            if (binding.btnRefreshDrawerTv.visibility == View.VISIBLE) {
                                binding.btnRefreshDrawerTv.requestFocus()
                            }
                            return true
                        }
                        22 -> {
                            if (drawerAdapter.items.size > 0) {
                                // categoryChanged is read once and cleared here, so only the first
                                // right press after a new selection lands on row 0. Later presses
                                // go back to the playing channel's row.
                                if (!categoryChanged) {
                                    val current = filteredChannels.indexOfFirst { it.id == currentChannel?.id }
                                    if (current >= 0) {
                                        position = current
                                    }
                                } else {
                                    // A new category starts at its first channel
                                    categoryChanged = false
                                }
                                focusListPosition(binding.rvDrawerChannels, position)
                            }
                            return true
                        }
                    }
                    return super.dispatchKeyEvent(event)
                }
                // Focus is inside neither list. The first D-pad press pulls it into the channel
                // list at the playing channel, or into the categories when there are no channels,
                // and the key is always consumed.
                if (drawerAdapter.items.size > 0) {
                    val index = filteredChannels.indexOfFirst { it.id == currentChannel?.id }
                    if (index >= 0) {
                        position = index
                    }
                    focusListPosition(binding.rvDrawerChannels, position)
                    return true
                }
                if (isTvDevice && tvCategoryAdapter.items.size > 0) {
                    focusListPosition(binding.rvDrawerCategories, tvCategoryAdapter.findSelectedPosition())
                }
                return true
            }
            // Left and right are always consumed. Up and down move among
            // resolutionOptionsContainer's children and stop at its ends, and when focus is
            // outside the container its first child takes it.
            if (binding.optionsPanel.visibility == View.VISIBLE && isDpad) {
                if (keyCode != 21 && keyCode != 22) {
                    val container = binding.resolutionOptionsContainer
                    val focused = currentFocus
                    val index = (0 until container.childCount).indexOfFirst { container.getChildAt(it) === focused }
                    if (index == -1) {
                        container.getChildAt(0)?.requestFocus()
                        return true
                    }
                    if (keyCode == 19 && index == 0) {
                        return true
                    }
                    if (keyCode == 20 && index >= container.childCount - 1) {
                        return true
                    }
                    return super.dispatchKeyEvent(event)
                }
                return true
            }
            // Up and down close the panel and zap to the next or previous channel, like the
            // zapping keys below. Left and right step through the visible buttons only and stop at
            // the ends; on touch devices btnChannelListOnError is hidden, so only two buttons take
            // part.
            if (binding.errorPanel.visibility == View.VISIBLE && isDpad) {
                if (keyCode == 19) {
                    binding.errorPanel.visibility = View.GONE
                    updateFocusability()
                    randomStart = false
                    playNextChannel(null)
                    return true
                }
                if (keyCode == 20) {
                    binding.errorPanel.visibility = View.GONE
                    updateFocusability()
                    randomStart = false
                    playPreviousChannel(this)
                    return true
                }
                val focused = currentFocus
                val buttons = listOf(binding.btnRetryStream, binding.btnNextOnError, binding.btnChannelListOnError)
                    .filter { it.visibility == View.VISIBLE }
                val index = buttons.indexOfFirst { it === focused }
                if (index == -1) {
                    forceFocus(binding.btnRetryStream)
                    return true
                }
                val target: Int
                if (keyCode != 21) {
                    if (keyCode != 22 || index >= buttons.lastIndex) {
                        return true
                    }
                    target = index + 1
                } else {
                    if (index == 0) {
                        return true
                    }
                    target = index - 1
                }
                forceFocus(buttons[target])
                return true
            }
            // Applies only on TV with no panel open. While the controls are shown, keys pass
            // through to normal focus handling and only restart the hide timer. Otherwise up and
            // down zap, right opens the drawer, and left, center (23) or enter (66) show the
            // controls and post a runnable on the play button.
            if (isTvDevice &&
                binding.drawerPanel.visibility != View.VISIBLE &&
                binding.optionsPanel.visibility != View.VISIBLE &&
                binding.errorPanel.visibility != View.VISIBLE
            ) {
                if (controlsVisible && binding.overlayLayout.visibility == View.VISIBLE) {
                    scheduleHideControls()
                    return super.dispatchKeyEvent(event)
                }
                when (keyCode) {
                    19 -> {
                        randomStart = false
                        playNextChannel(null)
                        return true
                    }
                    20 -> {
                        randomStart = false
                        playPreviousChannel(this)
                        return true
                    }
                    22 -> {
                        showControls(false)
                        toggleDrawer()
                        return true
                    }
                    21, 23, 66 -> {
                        showControls(true)
                        binding.btnPlayPauseContainer.post(DelayedRunnable(this, 0))
                        return true
                    }
                    else -> return super.dispatchKeyEvent(event)
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    fun toggleFavorite(channel: Channel) {
        val repo = repository
        // The new state is the inverse of the channel's flag. The stored set and all channels go
        // to applyFavoriteState, and the result is written with commit, which blocks until it is
        // saved.
        val favorite = !channel.isFavorite
        val allChannels = repo.channels
        val prefs = repo.prefs
        val stored: Set<String> = prefs.getStringSet("fav_channels", emptySet()) ?: emptySet()
        val updated = PlaylistRepository.applyFavoriteState(channel, allChannels, stored, favorite)
        prefs.edit().putStringSet("fav_channels", updated).commit()
        // Matching by id or by name lets the header icon follow even when the toggled entry is
        // another copy of the playing channel with the same name.
        if (currentChannel?.id == channel.id || currentChannel?.name == channel.name) {
            currentChannel?.isFavorite = favorite
        }
        updateFavoriteIcon()
        channelAdapter.notifyDataSetChanged()
        // On the Favorit category the list membership itself changes, so it is reloaded. Elsewhere
        // only the drawer rows are resubmitted.
        if (selectedCategory == "Favorit") {
            loadCategoryChannels(false)
        } else {
            drawerAdapter.submitChannels(currentChannel?.id, filteredChannels)
            drawerAdapter.notifyDataSetChanged()
        }
        refreshHomeLists()
        Toast.makeText(
            this,
            channel.name + if (favorite) " ditambahkan ke Favorit" else " dihapus dari Favorit",
            Toast.LENGTH_SHORT
        ).show()
    }

    fun toggleDrawer() {
        // Opening closes the options panel and builds the title. For example, category Sports with
        // 12 channels gives SPORTS (12) on touch devices, while TV always shows CHANNEL. Both
        // centering managers get smoothScrollEnabled before the panel becomes visible, and the pre-draw
        // listener gets the current channel's index (0 if it is absent).
        if (binding.drawerPanel.visibility != View.VISIBLE) {
            binding.optionsPanel.visibility = View.GONE
            if (isTvDevice) {
                showControls(false)
            }
            val title = if (isTvDevice) {
                "CHANNEL"
            } else if (selectedCategory == "Semua") {
                "SEMUA (" + filteredChannels.size + ")"
            } else {
                selectedCategory.uppercase(Locale.ROOT) + " (" + filteredChannels.size + ")"
            }
            binding.tvDrawerTitle.text = title
            if (isTvDevice) {
                tvCategoryAdapter.setItems(selectedCategory, categoryItems)
            }
            drawerAdapter.submitChannels(currentChannel?.id, filteredChannels)
            val categoryManager = binding.rvDrawerCategories.layoutManager as? CenteringLinearLayoutManager
            val channelManager = binding.rvDrawerChannels.layoutManager as? CenteringLinearLayoutManager
            categoryManager?.smoothScrollEnabled = true
            channelManager?.smoothScrollEnabled = true
            val index = filteredChannels.indexOfFirst { it.id == currentChannel?.id }
            val target = if (index < 0) 0 else index
            binding.drawerPanel.visibility = View.VISIBLE
            updateFocusability()
            val handled = kotlin.jvm.internal.Ref.BooleanRef()
            binding.drawerPanel.viewTreeObserver.addOnPreDrawListener(
                DrawerPreDrawListener(this, categoryManager, channelManager, handled, target)
            )
            // The auto-hide callback is removed so the controls do not disappear while the user
            // browses the drawer.
            mainHandler.removeCallbacks(hideControlsRunnable)
            return
        }
        // Closing on TV hides the controls at once unless a stream is loading. On touch devices
        // the normal 3.5 s timer restarts.
        binding.drawerPanel.visibility = View.GONE
        updateFocusability()
        if (isTvDevice) {
            if (!isLoading) {
                hideControls()
            }
        } else {
            scheduleHideControls()
        }
    }

    fun loadCategoryChannels(resetScroll: Boolean) {
        channelsJob?.cancel()
        channelsJob = lifecycleScope.launch { ChannelListLoader(this@MainActivity, resetScroll).load() }
    }

    fun refreshPlaylist(fromTvButton: Boolean) {
        // A second call during a refresh starts nothing. For a swipe it only makes sure the
        // spinner is showing, and then it returns.
        if (isRefreshing) {
            if (!fromTvButton) {
                val layout = binding.swipeRefresh
                if (!layout.isRefreshing) {
                    layout.setRefreshing(true)
                }
            }
            return
        }
        isRefreshing = true
        if (fromTvButton) {
            refreshAnimator?.cancel()
            // The TV button spins endlessly (repeatCount -1) at one turn per 750 ms until
            // stopRefreshAnimation cancels it.
            val animator = ObjectAnimator.ofFloat(binding.btnRefreshDrawerTv, View.ROTATION, 0.0f, 360.0f)
            animator.duration = 750L
            animator.interpolator = LinearInterpolator()
            animator.repeatCount = -1
            animator.start()
            refreshAnimator = animator
        } else {
            binding.swipeRefresh.setRefreshing(true)
        }
        lifecycleScope.launch { ChannelRefreshTask(this@MainActivity, fromTvButton).execute() }
    }

    fun tryFallback(reason: String) {
        // Does nothing without a current channel. The repository's playCache entry for a
        // non-blank id is dropped, and both coroutines are cancelled before the resolver starts
        // with the error reason.
        val channel = currentChannel ?: return
        val repo = repository
        val channelId = channel.id
        if (!channelId.isBlank()) {
            repo.playCache.remove(channelId)
        }
        playbackJob?.cancel()
        streamJob?.cancel()
        streamJob = lifecycleScope.launch { StreamSourceResolver(this@MainActivity, channel, reason).resolve() }
    }

    fun playNextChannel(delay: Long?) {
        // A null delay lets zapDelay decide. From the last entry, or when the current channel is
        // not in the list, playback wraps to index 0; with 3 channels and index 2 playing, index 0
        // plays next.
        val list = if (filteredChannels.size > 1) filteredChannels else channels
        if (list.isEmpty()) {
            return
        }
        val currentId = currentChannel?.id
        val index = list.indexOfFirst { it.id == currentId }
        var target = 1
        if (index != -1 && index < list.size - 1) {
            target = index + 1
        } else if (index != -1 || list.size <= 1 || list[0].id != currentId) {
            target = 0
        }
        val zap = delay ?: zapDelay()
        playChannel(list[target], zap)
    }

    fun updateFocusability() {
        // Any open panel blocks focus from entering the overlay's descendants. The error panel is
        // blocked only by the drawer or the options panel, so it keeps focus while it is the top
        // panel. This must run after every visibility change of these three panels.
        val drawerVisible = binding.drawerPanel.visibility == View.VISIBLE
        val optionsVisible = binding.optionsPanel.visibility == View.VISIBLE
        val errorVisible = binding.errorPanel.visibility == View.VISIBLE
        val shouldLockMainFocus = drawerVisible || optionsVisible || errorVisible
        binding.overlayLayout.descendantFocusability = if (shouldLockMainFocus) {
            ViewGroup.FOCUS_BLOCK_DESCENDANTS
        } else {
            ViewGroup.FOCUS_AFTER_DESCENDANTS
        }
        binding.errorPanel.descendantFocusability = if (drawerVisible || optionsVisible) {
            ViewGroup.FOCUS_BLOCK_DESCENDANTS
        } else {
            ViewGroup.FOCUS_AFTER_DESCENDANTS
        }
    }

    private fun setSquare(
        view: View,
        width: Int,
        height: Int
    ) {
        // Writes both width and height, not only square sizes, and reassigns the params so the
        // view picks up the new values.
        val layoutParams: ViewGroup.LayoutParams = view.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        view.layoutParams = layoutParams
    }

    fun applyLayoutSizes(fullscreen: Boolean) {
        // Every size has three tiers chosen in the same order: TV first, then fullscreen, then
        // windowed. For example, the previous and next buttons are 48, 40 or 34 dp. TV ignores the
        // fullscreen flag, so calls from enterFullscreen and exitFullscreen give the same sizes on
        // TV.
        val navSize = dpToPx(if (isTvDevice) 48f else if (fullscreen) 40f else 34f)
        val playSize = dpToPx(if (isTvDevice) 58f else if (fullscreen) 48f else 42f)
        val navPadding = dpToPx(if (isTvDevice) 11f else if (fullscreen) 9f else 8f)
        val iconSize = dpToPx(if (isTvDevice) 26f else if (fullscreen) 22f else 20f)
        val loadingSize = dpToPx(if (isTvDevice) 56f else if (fullscreen) 48f else 44f)
        setSquare(binding.btnPrevChannel, navSize, navSize)
        binding.btnPrevChannel.setPadding(navPadding, navPadding, navPadding, navPadding)
        setSquare(binding.btnNextChannel, navSize, navSize)
        binding.btnNextChannel.setPadding(navPadding, navPadding, navPadding, navPadding)
        setSquare(binding.btnPlayPauseContainer, playSize, playSize)
        setSquare(binding.ivPlayPause, iconSize, iconSize)
        setSquare(binding.loadingProgress, loadingSize, loadingSize)

        val controlHeight = dpToPx(if (isTvDevice) 34f else if (fullscreen) 32f else 26f)
        val wideControlWidth = dpToPx(if (isTvDevice) 38f else if (fullscreen) 36f else 28f)
        val controlWidth = dpToPx(if (isTvDevice) 40f else if (fullscreen) 38f else 30f)
        val controlPadding = dpToPx(if (isTvDevice) 7f else if (fullscreen) 6.5f else 5f)
        // The bar padding has only two tiers: 11 dp on TV or in fullscreen, 8 dp otherwise.
        val barPadding = dpToPx(if (isTvDevice || fullscreen) 11f else 8f)
        val labelTextSize = if (isTvDevice) 12f else if (fullscreen) 11.5f else 10.5f
        val badgeIconSize = dpToPx(if (isTvDevice) 16f else if (fullscreen) 15f else 13f)
        val rowPadding = dpToPx(if (isTvDevice) 16f else if (fullscreen) 14f else 12f)
        val controlsTop = dpToPx(if (isTvDevice) 10f else if (fullscreen) 9f else 8f)
        val controlsBottom = dpToPx(12f)
        binding.controlsRow.setPadding(rowPadding, controlsTop, rowPadding, controlsBottom)
        val progressTop = dpToPx(10f)
        val progressBottom = dpToPx(if (isTvDevice) 10f else if (fullscreen) 8f else 6f)
        binding.progressRow.setPadding(rowPadding, progressTop, rowPadding, progressBottom)
        val logoSize = dpToPx(if (isTvDevice) 38f else if (fullscreen) 32f else 26f)
        setSquare(binding.playerLogoPedestal, logoSize, logoSize)
        // The title size is 16 sp on TV whatever the fullscreen state; otherwise it is 14 or 12.5
        // sp.
        var titleTextSize = 16f
        if (!isTvDevice) {
            titleTextSize = if (fullscreen) 14f else 12.5f
        }
        binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize)
        val artistTextSize = if (isTvDevice) 12f else if (fullscreen) 11f else 10f
        binding.artistText.setTextSize(TypedValue.COMPLEX_UNIT_SP, artistTextSize)
        val separatorSize = dpToPx(if (isTvDevice) 9f else if (fullscreen) 7.5f else 6.5f)
        setSquare(binding.separatorView, separatorSize, separatorSize)
        val infoTextSize = if (isTvDevice) 13f else if (fullscreen) 11.5f else 10.5f
        binding.statusRow.setTextSize(TypedValue.COMPLEX_UNIT_SP, infoTextSize)
        binding.genreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, infoTextSize)
        // The favorite and mute buttons use the slightly narrower width; the aspect and fullscreen
        // buttons below use the wider one. Both pairs share the height and padding.
        for (button in listOf(binding.btnFavoriteCurrent, binding.btnMuteToggle)) {
            val params = button.layoutParams
            params.width = wideControlWidth
            params.height = controlHeight
            button.layoutParams = params
            button.setPadding(controlPadding, controlPadding, controlPadding, controlPadding)
        }
        for (button in listOf(binding.btnAspectRatio, binding.btnFullscreenToggle)) {
            val params = button.layoutParams
            params.width = controlWidth
            params.height = controlHeight
            button.layoutParams = params
            button.setPadding(controlPadding, controlPadding, controlPadding, controlPadding)
        }
        val drawerButton = binding.btnDrawerChannels
        val drawerParams = drawerButton.layoutParams
        drawerParams.height = controlHeight
        drawerButton.layoutParams = drawerParams
        binding.btnDrawerChannels.setPadding(barPadding, 0, barPadding, 0)
        setSquare(binding.ivBadgeIcon, badgeIconSize, badgeIconSize)
        binding.tvBadgeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSize)
        val resolutionButton = binding.btnResolution
        val resolutionParams = resolutionButton.layoutParams
        resolutionParams.height = controlHeight
        resolutionButton.layoutParams = resolutionParams
        // The resolution button keeps a minimum width so short labels such as Auto do not shrink
        // it below 58, 52 or 44 dp.
        binding.btnResolution.minWidth = dpToPx(if (isTvDevice) 58f else if (fullscreen) 52f else 44f)
        binding.btnResolution.setPadding(barPadding, 0, barPadding, 0)
        binding.btnResolution.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSize)
        val digitHeight = dpToPx(if (isTvDevice) 42f else if (fullscreen) 38f else 34f)
        val digitMinWidth = dpToPx(if (isTvDevice) 52f else if (fullscreen) 46f else 42f)
        val digitPadding = dpToPx(if (isTvDevice) 14f else if (fullscreen) 12f else 10f)
        val digitView = binding.tvDigitZapping
        val digitParams = digitView.layoutParams
        digitParams.height = digitHeight
        digitView.layoutParams = digitParams
        binding.tvDigitZapping.minWidth = digitMinWidth
        binding.tvDigitZapping.setPadding(digitPadding, 0, digitPadding, 0)
        val digitTextSize = if (isTvDevice) 19f else if (fullscreen) 17f else 15f
        binding.tvDigitZapping.setTextSize(TypedValue.COMPLEX_UNIT_SP, digitTextSize)
    }

    fun updateFavoriteIcon() {
        // A null current channel counts as not favorite.
        val isFav = currentChannel?.isFavorite == true
        binding.btnFavoriteCurrent.setImageResource(if (isFav) 2131231039 else 2131231038)
    }

    fun updatePlayPauseIcon() {
        val current = player
        // With no player, the non-playing icon is shown. Otherwise either of the two player checks
        // is enough to count as playing.
        val isPlaying = current != null && (current.isPlaying || current.playWhenReady)
        binding.ivPlayPause.setImageResource(if (isPlaying) 2131231029 else 2131231030)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The steps run in a fixed order. The binding must exist before any helper reads it,
        // isTvDevice must be known before the layout managers are chosen, and the TV layout and
        // fullscreen state are applied before the first showControls and the playlist load.
        super.onCreate(savedInstanceState)
        // Runs before any stream or playlist request is made from this activity.
        LegacyTlsSupport.installDefaultSslSocketFactory()
        // Flag 128 is FLAG_KEEP_SCREEN_ON, which keeps the display awake while this window is
        // shown.
        window.addFlags(128)

        val view = layoutInflater.inflate(2131558428, null, false)

        // Looks a view up by id in the inflated tree and throws NullPointerException naming the
        // missing resource, so a layout without a required view fails at startup.
        fun <T : View> requireView(id: Int): T {
            @Suppress("UNCHECKED_CAST")
            return view.findViewById<T>(id)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(id)
                )
        }

        // Some lookups keep no result; they still fail at startup if the view is missing.
        requireView<LinearLayout>(2131361888)
        val headerTitleGroup = requireView<LinearLayout>(2131361893)
        val browseSection = requireView<LinearLayout>(2131361894)
        val btnAspectRatio = requireView<ImageButton>(2131361895)
        val headerActionButton = requireView<LinearLayout>(2131361896)
        val btnChannelListOnError = requireView<TextView>(2131361897)
        val btnClearSearch = requireView<ImageButton>(2131361898)
        val btnCloseDrawer = requireView<ImageButton>(2131361899)
        val accentButtonPrimary = requireView<LinearLayout>(2131361900)
        val btnDrawerChannels = requireView<LinearLayout>(2131361901)
        val btnFavoriteCurrent = requireView<ImageButton>(2131361902)
        val btnFullscreenToggle = requireView<ImageButton>(2131361903)
        val btnLockControls = requireView<ImageButton>(2131361904)
        val btnMuteToggle = requireView<ImageButton>(2131361905)
        val btnNextChannel = requireView<ImageButton>(2131361906)
        val btnNextOnError = requireView<TextView>(2131361907)
        val btnPlayPauseContainer = requireView<FrameLayout>(2131361908)
        val btnPrevChannel = requireView<ImageButton>(2131361909)
        val btnRefreshDrawerTv = requireView<ImageButton>(2131361910)
        val btnResolution = requireView<TextView>(2131361911)
        val btnRetryStream = requireView<TextView>(2131361912)
        val accentButtonSecondary = requireView<LinearLayout>(2131361913)
        val btnUnlockControls = requireView<ImageButton>(2131361914)
        val tvHintRow = requireView<LinearLayout>(2131361922)
        requireView<LinearLayout>(2131361932)
        val tvHintDivider = requireView<View>(2131361979)
        val drawerCard = requireView<LinearLayout>(2131361988)
        val errorPanel = requireView<LinearLayout>(2131362008)
        val searchInput = requireView<EditText>(2131362010)
        val brightnessIndicator = requireView<LinearLayout>(2131362100)
        val volumeIndicator = requireView<LinearLayout>(2131362101)
        val ivBadgeIcon = requireView<ImageView>(2131362118)
        val ivPlayPause = requireView<ImageView>(2131362122)
        val ivPlayerLogo = requireView<ImageView>(2131362123)
        requireView<ImageView>(2131362124)
        val progressRow = requireView<LinearLayout>(2131362252)
        val loadingProgress = requireView<ProgressBar>(2131362253)
        val controlsCenterRow = requireView<LinearLayout>(2131362254)
        val playerContainer = requireView<ConstraintLayout>(2131362255)
        val overlayLayout = requireView<ConstraintLayout>(2131362256)
        val gestureLayer = requireView<View>(2131362257)
        val playerLogoPedestal = requireView<FrameLayout>(2131362258)
        val controlsRow = requireView<LinearLayout>(2131362259)
        val playerView = requireView<PlayerView>(2131362260)
        val optionsCard = requireView<LinearLayout>(2131362271)
        val resolutionOptionsContainer = requireView<LinearLayout>(2131362272)
        val optionsPanel = requireView<FrameLayout>(2131362273)
        val drawerPanel = requireView<LinearLayout>(2131362276)
        val root = view as ConstraintLayout
        val rvChannels = requireView<RecyclerView>(2131362283)
        val rvDrawerCategories = requireView<RecyclerView>(2131362284)
        val rvDrawerChannels = requireView<RecyclerView>(2131362285)
        val searchBox = requireView<LinearLayout>(2131362296)
        val swipeRefresh = requireView<SwipeRefreshLayout>(2131362351)
        val headerBar = requireView<ConstraintLayout>(2131362389)
        val trackBrightness = requireView<FrameLayout>(2131362392)
        val trackVolume = requireView<FrameLayout>(2131362393)
        val tvBrightnessPercent = requireView<TextView>(2131362405)
        requireView<TextView>(2131362406)
        val tvDigitZapping = requireView<TextView>(2131362413)
        val tvCategoryDivider = requireView<View>(2131362414)
        val tvCategoryColumn = requireView<LinearLayout>(2131362415)
        val tvBadgeLabel = requireView<TextView>(2131362417)
        val tvDrawerTitle = requireView<TextView>(2131362419)
        val tvEmptyState = requireView<TextView>(2131362422)
        val artistText = requireView<TextView>(2131362424)
        val titleText = requireView<TextView>(2131362425)
        val tvErrorMessage = requireView<TextView>(2131362426)
        val genreText = requireView<TextView>(2131362427)
        val tvCategoryTitle = requireView<TextView>(2131362428)
        val statusRow = requireView<TextView>(2131362429)
        val tvVolumePercent = requireView<TextView>(2131362430)
        val viewBrightnessFill = requireView<View>(2131362441)
        val separatorView = requireView<View>(2131362444)
        val viewVolumeFill = requireView<View>(2131362445)
        binding = PlayerScreenBinding(
            root, headerTitleGroup, browseSection, btnAspectRatio, headerActionButton,
            btnChannelListOnError, btnClearSearch, btnCloseDrawer, accentButtonPrimary, btnDrawerChannels,
            btnFavoriteCurrent, btnFullscreenToggle, btnLockControls, btnMuteToggle, btnNextChannel,
            btnNextOnError, btnPlayPauseContainer, btnPrevChannel, btnRefreshDrawerTv, btnResolution,
            btnRetryStream, accentButtonSecondary, btnUnlockControls, tvHintRow, tvHintDivider,
            drawerCard, errorPanel, searchInput, brightnessIndicator, volumeIndicator,
            ivBadgeIcon, ivPlayPause, ivPlayerLogo, progressRow, loadingProgress,
            controlsCenterRow, playerContainer, overlayLayout, gestureLayer, playerLogoPedestal,
            controlsRow, playerView, optionsCard, resolutionOptionsContainer, optionsPanel,
            drawerPanel, rvChannels, rvDrawerCategories, rvDrawerChannels, searchBox,
            swipeRefresh, headerBar, trackBrightness, trackVolume, tvBrightnessPercent,
            tvDigitZapping, tvCategoryDivider, tvCategoryColumn, tvBadgeLabel, tvDrawerTitle,
            tvEmptyState, artistText, titleText, tvErrorMessage, genreText,
            tvCategoryTitle, statusRow, tvVolumePercent, viewBrightnessFill, separatorView,
            viewVolumeFill
        )
        setContentView(binding.root)
        repository = PlaylistRepository.getInstance(this)
        audioManager = getSystemService("audio") as AudioManager
        val streamMaxVolume = audioManager.getStreamMaxVolume(3)
        // A reported maximum below 1 is raised to 1, so maxVolume never becomes 0.
        maxVolume = if (streamMaxVolume < 1) 1 else streamMaxVolume

        val uiModeManager = getSystemService("uimode") as? UiModeManager
        // A device counts as TV when the UI mode type is television (4), or when leanback or a
        // television feature is declared. Failing both, any device without a touchscreen counts as
        // TV, so remote-driven boxes get the D-pad layout.
        isTvDevice = if (uiModeManager == null || uiModeManager.currentModeType != 4) {
            val packageManager = packageManager
            if (!packageManager.hasSystemFeature("android.software.leanback") &&
                !packageManager.hasSystemFeature("android.hardware.type.television")
            ) {
                !packageManager.hasSystemFeature("android.hardware.touchscreen")
            } else {
                true
            }
        } else {
            true
        }
        // The channel-list button on the error panel exists only on TV. There, right from
        // btnNextOnError moves to it; elsewhere the id is btnNextOnError's own, so right stays
        // put.
        binding.btnChannelListOnError.visibility = if (isTvDevice) View.VISIBLE else View.GONE
        binding.btnNextOnError.nextFocusRightId = if (isTvDevice) 2131361897 else 2131361907

        // Each ChannelActionHandler is told apart by its number (0 to 4), so the grid, the drawer
        // rows and the categories each report their own actions.
        channelAdapter = ChannelListAdapter(ChannelActionHandler(this, 0), ChannelActionHandler(this, 1))
        val channelGrid = binding.rvChannels
        // The grid keeps up to 40 off-screen rows cached and has no item animator, so the changes
        // made in playChannel redraw without animation.
        channelGrid.setLayoutManager(GridLayoutManager(this, if (isTvDevice) 4 else 3))
        channelGrid.adapter = channelAdapter
        channelGrid.setHasFixedSize(true)
        channelGrid.setItemViewCacheSize(40)
        channelGrid.itemAnimator = null

        drawerAdapter = ChannelListAdapter(ChannelActionHandler(this, 2), ChannelActionHandler(this, 3), 0.toByte())
        // Only TV uses the centering manager. toggleDrawer sets holdPosition on it through a
        // safe-cast, so on touch devices that step is skipped.
        val channelManager: LinearLayoutManager =
            if (isTvDevice) CenteringLinearLayoutManager(this) else LinearLayoutManager(this)
        val drawerChannels = binding.rvDrawerChannels
        drawerChannels.setLayoutManager(channelManager)
        drawerChannels.adapter = drawerAdapter
        drawerChannels.setHasFixedSize(true)
        drawerChannels.itemAnimator = null
        drawerChannels.addItemDecoration(DividerDecoration(this))

        tvCategoryAdapter = CategoryAdapter(ChannelActionHandler(this, 4), 0.toByte())
        val categoryManager: LinearLayoutManager =
            if (isTvDevice) CenteringLinearLayoutManager(this) else LinearLayoutManager(this)
        val drawerCategories = binding.rvDrawerCategories
        drawerCategories.setLayoutManager(categoryManager)
        drawerCategories.adapter = tvCategoryAdapter
        drawerCategories.itemAnimator = null
        drawerCategories.addItemDecoration(DividerDecoration(this))

        binding.btnLockControls.setOnClickListener(MainClickHandler(this, 0))
        binding.btnUnlockControls.setOnClickListener(MainClickHandler(this, 11))
        binding.btnFavoriteCurrent.setOnClickListener(MainClickHandler(this, 12))
        binding.btnDrawerChannels.setOnClickListener(MainClickHandler(this, 13))
        binding.btnCloseDrawer.setOnClickListener(MainClickHandler(this, 14))
        binding.btnRefreshDrawerTv.setOnClickListener(MainClickHandler(this, 15))

        val refreshLayout = binding.swipeRefresh
        // Pull-to-refresh is turned off on TV, where the drawer's refresh button is used instead.
        // The TV block below repeats the same setting.
        refreshLayout.isEnabled = !isTvDevice
        refreshLayout.setProgressBackgroundColorSchemeColor(-14802389)
        refreshLayout.setColorSchemeColors(-460036, -13058568)
        val progressStart = -dpToPx(24.0f)
        val progressEnd = dpToPx(16.0f)
        refreshLayout.setProgressViewOffset(true, progressStart, progressEnd)
        refreshLayout.setDistanceToTriggerSync(dpToPx(76.0f))
        refreshLayout.setOnRefreshListener { refreshPlaylist(false) }

        binding.btnMuteToggle.setOnClickListener(MainClickHandler(this, 16))
        binding.btnResolution.setOnClickListener(MainClickHandler(this, 17))
        binding.optionsPanel.setOnClickListener(MainClickHandler(this, 18))
        binding.btnAspectRatio.setOnClickListener(MainClickHandler(this, 1))
        binding.btnFullscreenToggle.setOnClickListener(MainClickHandler(this, 2))
        binding.btnPrevChannel.setOnClickListener(MainClickHandler(this, 3))
        binding.btnPlayPauseContainer.setOnClickListener(MainClickHandler(this, 4))
        binding.btnNextChannel.setOnClickListener(MainClickHandler(this, 5))
        binding.btnRetryStream.setOnClickListener(MainClickHandler(this, 6))
        binding.btnNextOnError.setOnClickListener(MainClickHandler(this, 7))
        binding.btnChannelListOnError.setOnClickListener(MainClickHandler(this, 8))
        binding.accentButtonPrimary.setOnClickListener(MainClickHandler(this, 9))
        binding.accentButtonSecondary.setOnClickListener(MainClickHandler(this, 10))
        gestureDetector = GestureDetector(this, GestureListener(this))
        // The detector gets every event, and the layer claims the gesture from its first touch.
        binding.gestureLayer.setOnTouchListener { _, event ->
            gestureDetector?.onTouchEvent(event)
            true
        }
        binding.searchBox.setOnClickListener(MainClickHandler(this, 19))
        binding.searchInput.addTextChangedListener(SearchTextWatcher(this))
        binding.searchInput.setOnEditorActionListener(SearchEditorActionListener(this))
        binding.btnClearSearch.setOnClickListener(MainClickHandler(this, 20))
        binding.headerActionButton.setOnClickListener(MainClickHandler(this, 21))
        onBackPressedDispatcher.addCallback(this, BackHandler(this))

        val roundButtons = listOf<View>(
            binding.btnPrevChannel,
            binding.btnPlayPauseContainer,
            binding.btnNextChannel,
            binding.btnLockControls,
            binding.btnUnlockControls,
            binding.btnCloseDrawer,
            binding.btnRefreshDrawerTv
        )
        for (button in roundButtons) {
            button.background = GlassFactory.createLargeGlass(this)
        }
        val controlButtons = listOf<View>(
            binding.btnDrawerChannels,
            binding.btnFavoriteCurrent,
            binding.btnMuteToggle,
            binding.btnResolution,
            binding.btnAspectRatio,
            binding.btnFullscreenToggle,
            binding.tvDigitZapping,
            binding.btnRetryStream,
            binding.btnNextOnError,
            binding.btnChannelListOnError
        )
        for (button in controlButtons) {
            button.background = GlassFactory.createDarkGlass(this, 11.0f)
        }
        binding.brightnessIndicator.background = GlassFactory.createToolbarGlass(this)
        binding.volumeIndicator.background = GlassFactory.createToolbarGlass(this)
        val density = resources.displayMetrics.density
        val style = GlassStateStyle(
            -871558629,
            -653784302,
            150994943,
            12,
            1.05f,
            1392508927,
            385875967,
            0.65f
        )
        binding.drawerCard.background = GlassDrawable(density, 18.0f, false, style, style, style, style)
        binding.drawerCard.elevation = 0.0f
        binding.drawerCard.outlineProvider = RoundOutlineProvider(0, this)
        binding.drawerCard.clipToOutline = true
        binding.optionsCard.background = GlassFactory.createFlatGlass(this, 16.0f)
        binding.errorPanel.background = GlassFactory.createFlatGlass(this, 18.0f)
        binding.searchBox.background = GlassFactory.createCompactGlass(this)
        binding.headerActionButton.background = GlassFactory.createCompactGlass(this)
        binding.accentButtonPrimary.background = GlassFactory.createCustomGlass(
            this,
            1578390317,
            1158360602,
            -2146015948,
            1544634403,
            1502015404,
            -641992752
        )
        binding.accentButtonSecondary.background = GlassFactory.createCustomGlass(
            this,
            1585196306,
            1162023943,
            -2137377774,
            1549540619,
            1509800564,
            -637610070
        )
        // TV starts in fullscreen without rotating and hides the touch-only buttons.
        // btnAspectRatio gets a settings icon and label, and its right-focus id is its own, so
        // right stays on it. The drawer wraps its content (-2) with 14 dp margins and a 308 dp
        // card.
        if (isTvDevice) {
            enterFullscreen(false)
            binding.btnLockControls.visibility = View.GONE
            binding.btnUnlockControls.visibility = View.GONE
            binding.btnFullscreenToggle.visibility = View.GONE
            binding.btnAspectRatio.setImageResource(2131231035)
            binding.btnAspectRatio.contentDescription = "Pengaturan"
            binding.btnAspectRatio.nextFocusRightId = 2131361895
            binding.btnCloseDrawer.visibility = View.GONE
            binding.btnRefreshDrawerTv.visibility = View.VISIBLE
            binding.swipeRefresh.isEnabled = false
            binding.tvCategoryColumn.visibility = View.VISIBLE
            binding.tvCategoryDivider.visibility = View.VISIBLE
            binding.tvHintRow.visibility = View.VISIBLE
            binding.tvHintDivider.visibility = View.VISIBLE
            val drawerParams = binding.drawerPanel.layoutParams as ConstraintLayout.LayoutParams
            drawerParams.width = -2
            drawerParams.matchConstraintPercentWidth = 0.0f
            val margin = dpToPx(14f)
            drawerParams.topMargin = margin
            drawerParams.bottomMargin = margin
            drawerParams.marginEnd = margin
            binding.drawerPanel.layoutParams = drawerParams
            val card = binding.drawerCard
            val cardParams = card.layoutParams
            cardParams.width = dpToPx(308f)
            card.layoutParams = cardParams
        } else {
            // On touch devices the auto-rotate listener is created here but enabled only in
            // onStart. A device that is already landscape enters fullscreen without forcing a
            // rotation.
            orientationListener = AutoRotateListener(this)
            if (resources.configuration.orientation == 2) {
                enterFullscreen(false)
            }
        }
        // isLoading is set before the first showControls, so the spinner shows and no auto-hide is
        // scheduled until the playlist has loaded.
        isLoading = true
        showControls(false)
        lifecycleScope.launch { playlistLoadContinuation(this@MainActivity) }
    }

    override fun onDestroy() {
        super.onDestroy()
        this.orientationListener?.disable()
        this.orientationListener = null
        pendingSwitchRunnable?.let {
            this.mainHandler.removeCallbacks(it)
        }
        this.pendingSwitchRunnable = null
        this.playbackJob?.cancel()
        this.popupWindow?.dismiss()
        refreshAnimator?.cancel()
        refreshAnimator = null
        // Clears every callback still queued on mainHandler, including timeouts, retries, digit
        // and hide runnables that were not removed one by one above.
        this.mainHandler.removeCallbacksAndMessages(null)
        player?.release()
        this.player = null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Number keys build a channel number that is applied after a short pause
        if (keyCode in 7..16 && !binding.searchInput.hasFocus()) {
            // The digit is keyCode minus 7, because KEYCODE_0 to KEYCODE_9 are 7 to 16. Pressing 1
            // then 2 shows 12. Every digit restarts the 1.4 s timer, and while the search field
            // has focus the digits go to the field instead.
            val digits = digitBuffer.append(keyCode - 7)
            binding.tvDigitZapping.text = digits.toString()
            binding.tvDigitZapping.visibility = View.VISIBLE
            mainHandler.removeCallbacks(digitZapRunnable)
            mainHandler.postDelayed(digitZapRunnable, 1400L)
            return true
        }
        // Menu (82) toggles the drawer only in fullscreen and otherwise gets the default handling.
        // Channel up and down (166, 167) zap, and 174 or 185 toggle the favorite of the playing
        // channel when there is one.
        if (keyCode != 82) {
            if (keyCode != 174 && keyCode != 185) {
                if (keyCode == 166) {
                    randomStart = false
                    playNextChannel(null)
                    return true
                }
                if (keyCode == 167) {
                    randomStart = false
                    playPreviousChannel(this)
                    return true
                }
            } else {
                val channel = currentChannel
                if (channel != null) {
                    toggleFavorite(channel)
                    return true
                }
            }
        } else if (isFullscreen) {
            toggleDrawer()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        super.onStart()
        // The orientation listener is enabled only when the sensor can detect orientation. onStop
        // disables it again.
        if (!isTvDevice) {
            val listener = orientationListener
            if (listener != null && listener.canDetectOrientation()) {
                orientationListener?.enable()
            }
        }
        // Runs only with both a player and a current channel. The extra prepare() call is made only when
        // getPlaybackState() returns 1 or 4, and setPlayWhenReady(true) is called in every case, matching the setPlayWhenReady(false) in
        // onStop.
        val exoPlayer = player ?: return
        if (currentChannel != null) {
            if (exoPlayer.getPlaybackState() != 4 && exoPlayer.getPlaybackState() != 1) {
                if (exoPlayer.isCurrentMediaItemLive()) {
                    exoPlayer.seekToDefaultPosition()
                }
            } else {
                exoPlayer.seekToDefaultPosition()
                exoPlayer.prepare()
            }
            exoPlayer.setPlayWhenReady(true)
        }
    }

    override fun onStop() {
        super.onStop()
        orientationListener?.disable()
        // Pending switches, timeouts and retries are cancelled so nothing fires while the activity
        // is stopped. isLoading is cleared so later showControls calls schedule the auto-hide
        // again.
        pendingSwitchRunnable?.let { mainHandler.removeCallbacks(it) }
        pendingSwitchRunnable = null
        cancelLoadTimeout()
        cancelRetry()
        isLoading = false
        player?.setPlayWhenReady(false)
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Only fullscreen on touch devices with API 26 or higher qualifies; the TV test repeats
        // the rule from onCreate. If the request throws, leaving the app continues without it.
        if (isFullscreen) {
            val manager = getSystemService("uimode") as? UiModeManager
            var tv = true
            if (manager == null || manager.currentModeType != 4) {
                val packageManager = packageManager
                if (!packageManager.hasSystemFeature("android.software.leanback") &&
                    !packageManager.hasSystemFeature("android.hardware.type.television")
                ) {
                    tv = !packageManager.hasSystemFeature("android.hardware.touchscreen")
                }
            }
            if (!tv && Build.VERSION.SDK_INT >= 26) {
                try {
                    // The request uses a fixed 16:9 aspect ratio, whatever the stream's own size
                    // is.
                    enterPictureInPictureMode(PictureInPictureParams.Builder().setAspectRatio(Rational(16, 9)).build())
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // TV and picture-in-picture ignore rotation. Portrait leaves fullscreen unless isControlsLocked
        // is set, and landscape enters it, with rotate false because the system has already turned
        // the screen.
        if (this.isTvDevice) {
            return
        }
        val isInPipMode: Boolean =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode
        if (isInPipMode) {
            return
        }
        when (newConfig.orientation) {
            1 -> {
                if (this.isFullscreen && !this.isControlsLocked) {
                    exitFullscreen(false)
                }
            }

            2 -> {
                if (!this.isFullscreen) {
                    enterFullscreen(false)
                }
            }

            else -> {}
        }
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Entering picture-in-picture hides the overlay and the drawer so only the video remains.
        // They are not restored when the mode ends.
        if (isInPictureInPictureMode) {
            binding.overlayLayout.visibility = View.GONE
            binding.drawerPanel.visibility = View.GONE
        }
    }
}
