/*
 * Maps one argument to one MainActivity action, chosen by the mode fixed at construction: play a
 * channel, toggle or click a favorite, open a channel, or apply a category. Modes 0 to 3 require a
 * Channel argument and all other modes a CategoryItem; a mismatched argument fails at the cast.
 * Every path returns the same Unit.INSTANCE value.
 */
package app.ui.callbacks;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import android.widget.PopupWindow;

import com.mellelia.aurastream.data.model.Channel;
import com.mellelia.aurastream.data.repository.CategoryItem;
import com.mellelia.aurastream.ui.MainActivity;

import ui.layout.PlayerScreenBinding;

/**
 * ChannelActionHandler — menangani logika interaksi item kanal (klik, favorit, kategori).
 */
public final class ChannelActionHandler extends Lambda implements Function1 {

    public final int mode;

    public final MainActivity activity;

    public ChannelActionHandler(MainActivity activity, int mode) {
        super(1);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object arg) {
        switch (mode) {
            case 0:
                Channel channel = (Channel) arg;
                activity.randomStart = false;
                // randomStart is cleared first, so the play that follows starts with the flag false;
                // playback starts at 0L.
                activity.playChannel(channel, 0L);
                return Unit.INSTANCE;

            case 1:
                Channel channelFav = (Channel) arg;
                activity.toggleFavorite(channelFav);
                return Unit.INSTANCE;

            case 2:
                Channel selectedChannel = (Channel) arg;
                activity.randomStart = false;
                // On non-TV devices the actions row is hidden before the channel opens; TV devices
                // keep it visible.
                if (!activity.isTvDevice) {
                    PlayerScreenBinding binding = activity.binding;
                    binding.drawerPanel.setVisibility(8);
                }
                MainActivity.playChannelNow(activity, selectedChannel);
                return Unit.INSTANCE;

            case 3:
                Channel channelFavItem = (Channel) arg;
                MainActivity.onFavoriteClicked(activity, channelFavItem);
                return Unit.INSTANCE;

            case 4:
                CategoryItem selectedCategory = (CategoryItem) arg;
                MainActivity.onCategorySelected(activity, selectedCategory);
                return Unit.INSTANCE;

            // Every mode above 4, and any negative mode, lands here: it dismisses the popup if one
            // is open, then applies the category as mode 4 does.
            default:
                CategoryItem selectedItem = (CategoryItem) arg;
                PopupWindow popupWindow = activity.popupWindow;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                MainActivity.onCategorySelected(activity, selectedItem);
                return Unit.INSTANCE;
        }
    }
}
