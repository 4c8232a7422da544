/*
 * Holds direct references to the views of one player screen, so callers can reach each widget
 * through a typed field instead of looking it up. The single constructor receives every view
 * already created and stores each in a public final field, so a binding is fixed once built and
 * shares no state with anything else. Nothing here inflates, finds, configures or listens to
 * views: the caller builds them, passes all 71 in positional order, and then reads the fields to
 * set text, attach adapters or attach a player.
 */
package ui.layout;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Final and without methods beyond its constructor, so all behaviour lives in the code that reads
 * these fields.
 */
public final class PlayerScreenBinding {
    /**
     * Fields appear in the same order as the constructor parameters and the assignments. Keeping
     * the three lists aligned makes it easy to check that each argument lands in the field of the
     * same name.
     */
    public final ConstraintLayout root;
    @NonNull public final LinearLayout toolbarStart;
    @NonNull public final LinearLayout toolbarEnd;
    /**
     * Eleven fields here are ImageButtons, so the compiler can't tell them apart by type. A caller
     * that passes searchButton's view in backButton's position still compiles, and the wrong
     * button gets wired.
     */
    @NonNull public final ImageButton backButton;
    @NonNull public final LinearLayout titleBar;
    @NonNull public final TextView titleText;
    @NonNull public final ImageButton searchButton;
    @NonNull public final ImageButton menuButton;
    @NonNull public final LinearLayout leftPanel;
    @NonNull public final LinearLayout rightPanel;
    /**
     * Play and pause are held as two separate buttons. This class never touches visibility, so any
     * switching between them is left to the caller.
     */
    @NonNull public final ImageButton playButton;
    @NonNull public final ImageButton pauseButton;
    @NonNull public final ImageButton nextButton;
    @NonNull public final ImageButton previousButton;
    @NonNull public final ImageButton shuffleButton;
    /**
     * durationText, elapsedText and remainingText are separate TextViews, and this class keeps no
     * playback position, so whatever fills them must compute and format the times itself.
     */
    @NonNull public final TextView durationText;
    @NonNull public final FrameLayout artworkFrame;
    @NonNull public final ImageButton repeatButton;
    @NonNull public final ImageButton favoriteButton;
    @NonNull public final TextView artistText;
    @NonNull public final TextView albumText;
    @NonNull public final LinearLayout controlsRow;
    @NonNull public final ImageButton moreButton;
    @NonNull public final LinearLayout progressRow;
    @NonNull public final View dividerView;
    @NonNull public final LinearLayout seekBarRow;
    @NonNull public final LinearLayout infoPanel;
    /**
     * The only EditText. No listener or watcher is registered here, so reading what the user types
     * is up to the caller.
     */
    @NonNull public final EditText searchInput;
    @NonNull public final LinearLayout filterRow;
    @NonNull public final LinearLayout sortRow;
    @NonNull public final ImageView coverImage;
    @NonNull public final ImageView thumbnailImage;
    @NonNull public final ImageView iconImage;
    @NonNull public final LinearLayout loadingRow;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final LinearLayout emptyStateRow;
    @NonNull public final ConstraintLayout mainLayout;
    @NonNull public final ConstraintLayout overlayLayout;
    @NonNull public final View overlayDivider;
    @NonNull public final FrameLayout videoFrame;
    @NonNull public final LinearLayout bottomBar;
    /**
     * The Media3 PlayerView is stored without a Player set on it, so nothing plays in it until the
     * caller assigns one.
     */
    @NonNull public final PlayerView playerView;
    @NonNull public final LinearLayout queueRow;
    @NonNull public final LinearLayout listRow;
    @NonNull public final FrameLayout listFrame;
    @NonNull public final LinearLayout actionsRow;
    /**
     * None of the three RecyclerViews gets an adapter or layout manager here, and each needs both
     * from the caller before it can show items.
     */
    @NonNull public final RecyclerView trackList;
    @NonNull public final RecyclerView albumList;
    @NonNull public final RecyclerView artistList;
    @NonNull public final LinearLayout sectionRow;
    /**
     * No refresh listener is set on this SwipeRefreshLayout here, so refresh requests reach no
     * handler until the caller adds one.
     */
    @NonNull public final SwipeRefreshLayout refreshLayout;
    @NonNull public final ConstraintLayout contentLayout;
    @NonNull public final FrameLayout adFrame;
    @NonNull public final FrameLayout bannerFrame;
    @NonNull public final TextView elapsedText;
    @NonNull public final TextView remainingText;
    @NonNull public final View separatorView;
    @NonNull public final LinearLayout statusRow;
    /**
     * lyricsText through countText are ten TextViews in a row. Their constructor positions are the
     * only thing mapping each argument to its field, so swapping two neighbours compiles without
     * complaint.
     */
    @NonNull public final TextView lyricsText;
    @NonNull public final TextView genreText;
    @NonNull public final TextView yearText;
    @NonNull public final TextView trackText;
    @NonNull public final TextView discText;
    @NonNull public final TextView ratingText;
    @NonNull public final TextView bitrateText;
    @NonNull public final TextView codecText;
    @NonNull public final TextView sizeText;
    @NonNull public final TextView countText;
    /**
     * These are typed as plain View, so any view subclass fits these positions.
     */
    @NonNull public final View topDivider;
    @NonNull public final View bottomDivider;
    @NonNull public final View shadowView;

    public PlayerScreenBinding(@NonNull ConstraintLayout root,
            @NonNull LinearLayout toolbarStart, @NonNull LinearLayout toolbarEnd,
            @NonNull ImageButton backButton, @NonNull LinearLayout titleBar,
            @NonNull TextView titleText, @NonNull ImageButton searchButton,
            @NonNull ImageButton menuButton, @NonNull LinearLayout leftPanel,
            @NonNull LinearLayout rightPanel, @NonNull ImageButton playButton,
            @NonNull ImageButton pauseButton, @NonNull ImageButton nextButton,
            @NonNull ImageButton previousButton, @NonNull ImageButton shuffleButton,
            @NonNull TextView durationText, @NonNull FrameLayout artworkFrame,
            @NonNull ImageButton repeatButton, @NonNull ImageButton favoriteButton,
            @NonNull TextView artistText, @NonNull TextView albumText,
            @NonNull LinearLayout controlsRow, @NonNull ImageButton moreButton,
            @NonNull LinearLayout progressRow, @NonNull View dividerView,
            @NonNull LinearLayout seekBarRow, @NonNull LinearLayout infoPanel,
            @NonNull EditText searchInput, @NonNull LinearLayout filterRow,
            @NonNull LinearLayout sortRow, @NonNull ImageView coverImage,
            @NonNull ImageView thumbnailImage, @NonNull ImageView iconImage,
            @NonNull LinearLayout loadingRow, @NonNull ProgressBar progressBar,
            @NonNull LinearLayout emptyStateRow, @NonNull ConstraintLayout mainLayout,
            @NonNull ConstraintLayout overlayLayout, @NonNull View overlayDivider,
            @NonNull FrameLayout videoFrame, @NonNull LinearLayout bottomBar,
            @NonNull PlayerView playerView, @NonNull LinearLayout queueRow,
            @NonNull LinearLayout listRow, @NonNull FrameLayout listFrame,
            @NonNull LinearLayout actionsRow, @NonNull RecyclerView trackList,
            @NonNull RecyclerView albumList, @NonNull RecyclerView artistList,
            @NonNull LinearLayout sectionRow, @NonNull SwipeRefreshLayout refreshLayout,
            @NonNull ConstraintLayout contentLayout, @NonNull FrameLayout adFrame,
            @NonNull FrameLayout bannerFrame, @NonNull TextView elapsedText,
            @NonNull TextView remainingText, @NonNull View separatorView,
            @NonNull LinearLayout statusRow, @NonNull TextView lyricsText,
            @NonNull TextView genreText, @NonNull TextView yearText,
            @NonNull TextView trackText, @NonNull TextView discText,
            @NonNull TextView ratingText, @NonNull TextView bitrateText,
            @NonNull TextView codecText, @NonNull TextView sizeText,
            @NonNull TextView countText, @NonNull View topDivider,
            @NonNull View bottomDivider, @NonNull View shadowView) {
        // Each assignment copies a reference, not the view, so changes made through a field act on
        // the same widget the caller created.
        this.root = root;
        this.toolbarStart = toolbarStart;
        this.toolbarEnd = toolbarEnd;
        this.backButton = backButton;
        this.titleBar = titleBar;
        this.titleText = titleText;
        this.searchButton = searchButton;
        this.menuButton = menuButton;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.playButton = playButton;
        this.pauseButton = pauseButton;
        this.nextButton = nextButton;
        this.previousButton = previousButton;
        this.shuffleButton = shuffleButton;
        this.durationText = durationText;
        this.artworkFrame = artworkFrame;
        this.repeatButton = repeatButton;
        this.favoriteButton = favoriteButton;
        this.artistText = artistText;
        this.albumText = albumText;
        this.controlsRow = controlsRow;
        this.moreButton = moreButton;
        this.progressRow = progressRow;
        this.dividerView = dividerView;
        this.seekBarRow = seekBarRow;
        this.infoPanel = infoPanel;
        this.searchInput = searchInput;
        this.filterRow = filterRow;
        this.sortRow = sortRow;
        this.coverImage = coverImage;
        this.thumbnailImage = thumbnailImage;
        this.iconImage = iconImage;
        this.loadingRow = loadingRow;
        this.progressBar = progressBar;
        this.emptyStateRow = emptyStateRow;
        this.mainLayout = mainLayout;
        this.overlayLayout = overlayLayout;
        this.overlayDivider = overlayDivider;
        this.videoFrame = videoFrame;
        this.bottomBar = bottomBar;
        this.playerView = playerView;
        this.queueRow = queueRow;
        this.listRow = listRow;
        this.listFrame = listFrame;
        this.actionsRow = actionsRow;
        this.trackList = trackList;
        this.albumList = albumList;
        this.artistList = artistList;
        this.sectionRow = sectionRow;
        this.refreshLayout = refreshLayout;
        this.contentLayout = contentLayout;
        this.adFrame = adFrame;
        this.bannerFrame = bannerFrame;
        this.elapsedText = elapsedText;
        this.remainingText = remainingText;
        this.separatorView = separatorView;
        this.statusRow = statusRow;
        this.lyricsText = lyricsText;
        this.genreText = genreText;
        this.yearText = yearText;
        this.trackText = trackText;
        this.discText = discText;
        this.ratingText = ratingText;
        this.bitrateText = bitrateText;
        this.codecText = codecText;
        this.sizeText = sizeText;
        this.countText = countText;
        this.topDivider = topDivider;
        this.bottomDivider = bottomDivider;
        this.shadowView = shadowView;
    }

}
