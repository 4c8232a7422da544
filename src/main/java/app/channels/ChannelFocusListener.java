/*
 * Reacts to focus moving onto or off a channel row of ChannelListAdapter, for a ChannelViewHolder
 * in mode 0 or a ChannelHolder in other modes. It first calls FocusAnimations.applyFocusScale with the view, the focus flag,
 * and a factor and flag that depend on the mode. It then decides whether the row's title scrolls.
 * The title scrolls when the row has focus, or when the channel bound to the row has the adapter's
 * selection as its id. Otherwise the title is cut with an ellipsis at the end.
 */
package app.channels;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import app.ui.FocusAnimations;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellelia.aurastream.data.model.Channel;

import java.util.ArrayList;


public final class ChannelFocusListener implements View.OnFocusChangeListener {

        public final RecyclerView.ViewHolder holder;
        public final int mode;
        public final RecyclerView.Adapter owner;

        public ChannelFocusListener(RecyclerView.ViewHolder holder, RecyclerView.Adapter owner, int mode) {
            this.holder = holder;
            this.mode = mode;
            this.owner = owner;
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {

            int mode = this.mode;

            final RecyclerView.ViewHolder holder = this.holder;
            final RecyclerView.Adapter owner = this.owner;

            switch (mode) {
                case 0: {

                ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
                ChannelListAdapter channelListAdapter = (ChannelListAdapter) owner;
                FocusAnimations.applyFocusScale(v, hasFocus, 1.05f, true);

                boolean marquee = false;

                // getBindingAdapterPosition() gives the holder's position, and -1 means it has none, in which case only
                // focus can start the marquee. A position outside 0 through CollectionsKt.getLastIndex(items) gives
                // a null channel, and its null id is what gets compared with selection. items must
                // be an ArrayList and selection a String, or the casts throw.
                int position = channelViewHolder.getBindingAdapterPosition();
                if (position != -1) {
                    ArrayList items = (ArrayList) channelListAdapter.items;
                    Channel channel;
                    if (position < 0 || position > CollectionsKt.getLastIndex(items)) {
                        channel = null;
                    } else {
                        channel = (Channel) items.get(position);
                    }

                    // The selected channel keeps its title scrolling even without focus
                    if (Intrinsics.areEqual(channel != null ? channel.getId() : null, (String) channelListAdapter.selection)) {
                        marquee = true;
                    }
                }
                if (hasFocus) {
                    marquee = true;
                }
                // A TextView runs a MARQUEE ellipsize only while it is selected or focused, so the
                // same flag drives both setEllipsize and setSelected.
                TextView titleText = channelViewHolder.binding.titleText;
                TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.MARQUEE;
                if (!marquee) {
                    truncateAt = TextUtils.TruncateAt.END;
                }
                titleText.setEllipsize(truncateAt);
                channelViewHolder.binding.titleText.setSelected(marquee);
                return;
                }

                default: {

                ChannelHolder channelHolder = (ChannelHolder) holder;
                ChannelListAdapter channelListAdapter = (ChannelListAdapter) owner;
                FocusAnimations.applyFocusScale(v, hasFocus, 1.03f, false);

                boolean marquee = false;

                // Unlike mode 0, this mode asks the row's parent to redraw as a whole, not only
                // this row, when that parent is a RecyclerView; any other parent is left alone.
                ViewParent parent = v.getParent();
                RecyclerView recyclerView = parent instanceof RecyclerView ? (RecyclerView) parent : null;
                if (recyclerView != null) {
                    recyclerView.invalidate();
                }

                // The same lookup as mode 0: a missing position, or one out of range, leaves focus
                // as the only way to start the marquee.
                int position = channelHolder.getBindingAdapterPosition();
                if (position != -1) {
                    ArrayList items = (ArrayList) channelListAdapter.items;
                    Channel channel;
                    if (position >= 0 && position <= CollectionsKt.getLastIndex(items)) {
                        channel = (Channel) items.get(position);
                    } else {
                        channel = null;
                    }

                    if (Intrinsics.areEqual(channel != null ? channel.getId() : null, (String) channelListAdapter.selection)) {
                        marquee = true;
                    }
                }
                if (hasFocus) {
                    marquee = true;
                }
                TextView titleText = channelHolder.binding.titleText;
                TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.MARQUEE;
                if (!marquee) {
                    truncateAt = TextUtils.TruncateAt.END;
                }
                titleText.setEllipsize(truncateAt);
                channelHolder.binding.titleText.setSelected(marquee);
                return;
                }
            }

        }

}
