/*
 * Handles a long press on a channel row of ChannelListAdapter. It passes the channel to the
 * adapter's secondary callback, then shows or hides one view of the row from channel.isFavorite().
 * mode picks the holder type: 0 for ChannelViewHolder and any other value for ChannelHolder.
 */
package app.channels;

import kotlin.jvm.functions.Function1;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;

import com.mellelia.aurastream.data.model.Channel;



public final class ChannelLongClickListener implements View.OnLongClickListener {

        public final Channel channel;
        public final RecyclerView.ViewHolder holder;
        public final int mode;

        public final RecyclerView.Adapter owner;

    public ChannelLongClickListener(RecyclerView.Adapter owner, Channel channel, RecyclerView.ViewHolder holder, int mode) {
            this.owner = owner;
            this.channel = channel;
            this.holder = holder;
            this.mode = mode;
    }

        @Override
        public final boolean onLongClick(View view) {
            int mode = this.mode;

            RecyclerView.Adapter owner = this.owner;
            Channel channel = this.channel;
            RecyclerView.ViewHolder holder = this.holder;

            switch (mode) {

                case 0: {

                    ChannelListAdapter channelListAdapter = (ChannelListAdapter) owner;
                    ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;

                    // Mode 0 calls the callback with no null check and always consumes the press.
                    // isFavorite is read only after the callback, so the badge shows any change
                    // the callback made.
                    Function1 onFavoriteLongPress = (Function1) channelListAdapter.secondary;
                    onFavoriteLongPress.invoke(channel);


                    channelViewHolder.binding.badge.setVisibility(channel.isFavorite() ? 0 : 8);

                    return true;
                }

                default: {

                    ChannelListAdapter channelListAdapter = (ChannelListAdapter) owner;
                    ChannelHolder channelHolder = (ChannelHolder) holder;

                    boolean result = false;

                    Function1 onFavoriteLongPress = (Function1) channelListAdapter.secondary;
                    // With no callback the method returns false, which leaves the long press
                    // unconsumed for other handling.
                    if (onFavoriteLongPress != null) {
                        onFavoriteLongPress.invoke(channel);

                        channelHolder.binding.thumbnail.setVisibility(channel.isFavorite() ? View.VISIBLE : View.GONE);
                        result = true;

                    }
                    return result;
                }

            }
        }

}
