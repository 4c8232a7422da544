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
    @NonNull public final LinearLayout headerTitleGroup;
    @NonNull public final LinearLayout browseSection;
    /**
     * Eleven fields here are ImageButtons, so the compiler can't tell them apart by type. A caller
     * that passes btnClearSearch's view in btnAspectRatio's position still compiles, and the wrong
     * button gets wired.
     */
    @NonNull public final ImageButton btnAspectRatio;
    @NonNull public final LinearLayout headerActionButton;
    @NonNull public final TextView btnChannelListOnError;
    @NonNull public final ImageButton btnClearSearch;
    @NonNull public final ImageButton btnCloseDrawer;
    @NonNull public final LinearLayout accentButtonPrimary;
    @NonNull public final LinearLayout btnDrawerChannels;
    /**
     * Play and pause are held as two separate buttons. This class never touches visibility, so any
     * switching between them is left to the caller.
     */
    @NonNull public final ImageButton btnFavoriteCurrent;
    @NonNull public final ImageButton btnFullscreenToggle;
    @NonNull public final ImageButton btnLockControls;
    @NonNull public final ImageButton btnMuteToggle;
    @NonNull public final ImageButton btnNextChannel;
    /**
     * btnNextOnError, tvBrightnessPercent and tvDigitZapping are separate TextViews, and this class keeps no
     * playback position, so whatever fills them must compute and format the times itself.
     */
    @NonNull public final TextView btnNextOnError;
    @NonNull public final FrameLayout btnPlayPauseContainer;
    @NonNull public final ImageButton btnPrevChannel;
    @NonNull public final ImageButton btnRefreshDrawerTv;
    @NonNull public final TextView btnResolution;
    @NonNull public final TextView btnRetryStream;
    @NonNull public final LinearLayout accentButtonSecondary;
    @NonNull public final ImageButton btnUnlockControls;
    @NonNull public final LinearLayout tvHintRow;
    @NonNull public final View tvHintDivider;
    @NonNull public final LinearLayout drawerCard;
    @NonNull public final LinearLayout errorPanel;
    /**
     * The only EditText. No listener or watcher is registered here, so reading what the user types
     * is up to the caller.
     */
    @NonNull public final EditText searchInput;
    @NonNull public final LinearLayout brightnessIndicator;
    @NonNull public final LinearLayout volumeIndicator;
    @NonNull public final ImageView ivBadgeIcon;
    @NonNull public final ImageView ivPlayPause;
    @NonNull public final ImageView ivPlayerLogo;
    @NonNull public final LinearLayout progressRow;
    @NonNull public final ProgressBar loadingProgress;
    @NonNull public final LinearLayout controlsCenterRow;
    @NonNull public final ConstraintLayout playerContainer;
    @NonNull public final ConstraintLayout overlayLayout;
    @NonNull public final View gestureLayer;
    @NonNull public final FrameLayout playerLogoPedestal;
    @NonNull public final LinearLayout controlsRow;
    /**
     * The Media3 PlayerView is stored without a Player set on it, so nothing plays in it until the
     * caller assigns one.
     */
    @NonNull public final PlayerView playerView;
    @NonNull public final LinearLayout optionsCard;
    @NonNull public final LinearLayout resolutionOptionsContainer;
    @NonNull public final FrameLayout optionsPanel;
    @NonNull public final LinearLayout drawerPanel;
    /**
     * None of the three RecyclerViews gets an adapter or layout manager here, and each needs both
     * from the caller before it can show items.
     */
    @NonNull public final RecyclerView rvChannels;
    @NonNull public final RecyclerView rvDrawerCategories;
    @NonNull public final RecyclerView rvDrawerChannels;
    @NonNull public final LinearLayout searchBox;
    /**
     * No refresh listener is set on this SwipeRefreshLayout here, so refresh requests reach no
     * handler until the caller adds one.
     */
    @NonNull public final SwipeRefreshLayout swipeRefresh;
    @NonNull public final ConstraintLayout headerBar;
    @NonNull public final FrameLayout trackBrightness;
    @NonNull public final FrameLayout trackVolume;
    @NonNull public final TextView tvBrightnessPercent;
    @NonNull public final TextView tvDigitZapping;
    @NonNull public final View tvCategoryDivider;
    @NonNull public final LinearLayout tvCategoryColumn;
    /**
     * tvBadgeLabel through tvVolumePercent are ten TextViews in a row. Their constructor positions are the
     * only thing mapping each argument to its field, so swapping two neighbours compiles without
     * complaint.
     */
    @NonNull public final TextView tvBadgeLabel;
    @NonNull public final TextView tvDrawerTitle;
    @NonNull public final TextView tvEmptyState;
    @NonNull public final TextView artistText;
    @NonNull public final TextView titleText;
    @NonNull public final TextView tvErrorMessage;
    @NonNull public final TextView genreText;
    @NonNull public final TextView tvCategoryTitle;
    @NonNull public final TextView statusRow;
    @NonNull public final TextView tvVolumePercent;
    /**
     * These are typed as plain View, so any view subclass fits these positions.
     */
    @NonNull public final View viewBrightnessFill;
    @NonNull public final View separatorView;
    @NonNull public final View viewVolumeFill;

    public PlayerScreenBinding(@NonNull ConstraintLayout root,
            @NonNull LinearLayout headerTitleGroup, @NonNull LinearLayout browseSection,
            @NonNull ImageButton btnAspectRatio, @NonNull LinearLayout headerActionButton,
            @NonNull TextView btnChannelListOnError, @NonNull ImageButton btnClearSearch,
            @NonNull ImageButton btnCloseDrawer, @NonNull LinearLayout accentButtonPrimary,
            @NonNull LinearLayout btnDrawerChannels, @NonNull ImageButton btnFavoriteCurrent,
            @NonNull ImageButton btnFullscreenToggle, @NonNull ImageButton btnLockControls,
            @NonNull ImageButton btnMuteToggle, @NonNull ImageButton btnNextChannel,
            @NonNull TextView btnNextOnError, @NonNull FrameLayout btnPlayPauseContainer,
            @NonNull ImageButton btnPrevChannel, @NonNull ImageButton btnRefreshDrawerTv,
            @NonNull TextView btnResolution, @NonNull TextView btnRetryStream,
            @NonNull LinearLayout accentButtonSecondary, @NonNull ImageButton btnUnlockControls,
            @NonNull LinearLayout tvHintRow, @NonNull View tvHintDivider,
            @NonNull LinearLayout drawerCard, @NonNull LinearLayout errorPanel,
            @NonNull EditText searchInput, @NonNull LinearLayout brightnessIndicator,
            @NonNull LinearLayout volumeIndicator, @NonNull ImageView ivBadgeIcon,
            @NonNull ImageView ivPlayPause, @NonNull ImageView ivPlayerLogo,
            @NonNull LinearLayout progressRow, @NonNull ProgressBar loadingProgress,
            @NonNull LinearLayout controlsCenterRow, @NonNull ConstraintLayout playerContainer,
            @NonNull ConstraintLayout overlayLayout, @NonNull View gestureLayer,
            @NonNull FrameLayout playerLogoPedestal, @NonNull LinearLayout controlsRow,
            @NonNull PlayerView playerView, @NonNull LinearLayout optionsCard,
            @NonNull LinearLayout resolutionOptionsContainer, @NonNull FrameLayout optionsPanel,
            @NonNull LinearLayout drawerPanel, @NonNull RecyclerView rvChannels,
            @NonNull RecyclerView rvDrawerCategories, @NonNull RecyclerView rvDrawerChannels,
            @NonNull LinearLayout searchBox, @NonNull SwipeRefreshLayout swipeRefresh,
            @NonNull ConstraintLayout headerBar, @NonNull FrameLayout trackBrightness,
            @NonNull FrameLayout trackVolume, @NonNull TextView tvBrightnessPercent,
            @NonNull TextView tvDigitZapping, @NonNull View tvCategoryDivider,
            @NonNull LinearLayout tvCategoryColumn, @NonNull TextView tvBadgeLabel,
            @NonNull TextView tvDrawerTitle, @NonNull TextView tvEmptyState,
            @NonNull TextView artistText, @NonNull TextView titleText,
            @NonNull TextView tvErrorMessage, @NonNull TextView genreText,
            @NonNull TextView tvCategoryTitle, @NonNull TextView statusRow,
            @NonNull TextView tvVolumePercent, @NonNull View viewBrightnessFill,
            @NonNull View separatorView, @NonNull View viewVolumeFill) {
        // Each assignment copies a reference, not the view, so changes made through a field act on
        // the same widget the caller created.
        this.root = root;
        this.headerTitleGroup = headerTitleGroup;
        this.browseSection = browseSection;
        this.btnAspectRatio = btnAspectRatio;
        this.headerActionButton = headerActionButton;
        this.btnChannelListOnError = btnChannelListOnError;
        this.btnClearSearch = btnClearSearch;
        this.btnCloseDrawer = btnCloseDrawer;
        this.accentButtonPrimary = accentButtonPrimary;
        this.btnDrawerChannels = btnDrawerChannels;
        this.btnFavoriteCurrent = btnFavoriteCurrent;
        this.btnFullscreenToggle = btnFullscreenToggle;
        this.btnLockControls = btnLockControls;
        this.btnMuteToggle = btnMuteToggle;
        this.btnNextChannel = btnNextChannel;
        this.btnNextOnError = btnNextOnError;
        this.btnPlayPauseContainer = btnPlayPauseContainer;
        this.btnPrevChannel = btnPrevChannel;
        this.btnRefreshDrawerTv = btnRefreshDrawerTv;
        this.btnResolution = btnResolution;
        this.btnRetryStream = btnRetryStream;
        this.accentButtonSecondary = accentButtonSecondary;
        this.btnUnlockControls = btnUnlockControls;
        this.tvHintRow = tvHintRow;
        this.tvHintDivider = tvHintDivider;
        this.drawerCard = drawerCard;
        this.errorPanel = errorPanel;
        this.searchInput = searchInput;
        this.brightnessIndicator = brightnessIndicator;
        this.volumeIndicator = volumeIndicator;
        this.ivBadgeIcon = ivBadgeIcon;
        this.ivPlayPause = ivPlayPause;
        this.ivPlayerLogo = ivPlayerLogo;
        this.progressRow = progressRow;
        this.loadingProgress = loadingProgress;
        this.controlsCenterRow = controlsCenterRow;
        this.playerContainer = playerContainer;
        this.overlayLayout = overlayLayout;
        this.gestureLayer = gestureLayer;
        this.playerLogoPedestal = playerLogoPedestal;
        this.controlsRow = controlsRow;
        this.playerView = playerView;
        this.optionsCard = optionsCard;
        this.resolutionOptionsContainer = resolutionOptionsContainer;
        this.optionsPanel = optionsPanel;
        this.drawerPanel = drawerPanel;
        this.rvChannels = rvChannels;
        this.rvDrawerCategories = rvDrawerCategories;
        this.rvDrawerChannels = rvDrawerChannels;
        this.searchBox = searchBox;
        this.swipeRefresh = swipeRefresh;
        this.headerBar = headerBar;
        this.trackBrightness = trackBrightness;
        this.trackVolume = trackVolume;
        this.tvBrightnessPercent = tvBrightnessPercent;
        this.tvDigitZapping = tvDigitZapping;
        this.tvCategoryDivider = tvCategoryDivider;
        this.tvCategoryColumn = tvCategoryColumn;
        this.tvBadgeLabel = tvBadgeLabel;
        this.tvDrawerTitle = tvDrawerTitle;
        this.tvEmptyState = tvEmptyState;
        this.artistText = artistText;
        this.titleText = titleText;
        this.tvErrorMessage = tvErrorMessage;
        this.genreText = genreText;
        this.tvCategoryTitle = tvCategoryTitle;
        this.statusRow = statusRow;
        this.tvVolumePercent = tvVolumePercent;
        this.viewBrightnessFill = viewBrightnessFill;
        this.separatorView = separatorView;
        this.viewVolumeFill = viewVolumeFill;
    }

}
