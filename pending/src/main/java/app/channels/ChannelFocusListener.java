/*
 * Reacts to focus moving onto or off a channel row of ChannelListAdapter, for a ChannelViewHolder
 * in mode 0 or a ChannelHolder in other modes. It first calls b_2.a with the view, the focus flag,
 * and a factor and flag that depend on the mode. It then decides whether the row's title scrolls.
 * The title scrolls when the row has focus, or when the channel bound to the row has the adapter's
 * selection as its id. Otherwise the title is cut with an ellipsis at the end.
 */
package app.channels;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellelia.aurastream.data.model.Channel;

import java.util.ArrayList;

import u1.W_2;
import u1.x_2;

public final class ChannelFocusListener implements View.OnFocusChangeListener {

        public final W_2 holder;
        public final int mode;
        public final x_2 owner;

        public ChannelFocusListener(W_2 holder, x_2 owner, int mode) {
            this.holder = holder;
            this.mode = mode;
            this.owner = owner;
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {

            int mode = this.mode;

            final W_2 holder = this.holder;
            final x_2 owner = this.owner;

            switch (mode) {
                case 0: {

                ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
                ChannelListAdapter channelListAdapter = (ChannelListAdapter) owner;
                android.support.v4.media.session.b_2.a(v, hasFocus, 1.05f, true);

                boolean marquee = false;

                // b() gives the holder's position, and -1 means it has none, in which case only
                // focus can start the marquee. A position outside 0 through Y2.h_2.Q(items) gives
                // a null channel, and its null id is what gets compared with selection. items must
                // be an ArrayList and selection a String, or the casts throw.
                int position = channelViewHolder.b();
                if (position != -1) {
                    ArrayList arrayList = (ArrayList) channelListAdapter.items;
                    Channel channel;
                    if (position < 0 || position > Y2.h_2.Q(arrayList)) {
                        channel = null;
                    } else {
                        channel = (Channel) arrayList.get(position);
                    }

                    // The selected channel keeps its title scrolling even without focus
                    if (j3.g_2.a(channel != null ? channel.getId() : null, (String) channelListAdapter.selection)) {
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
                android.support.v4.media.session.b_2.a(v, hasFocus, 1.03f, false);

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
                int position = channelHolder.b();
                if (position != -1) {
                    ArrayList arrayList3 = (ArrayList) channelListAdapter.items;
                    Channel channel;
                    if (position >= 0 && position <= Y2.h_2.Q(arrayList3)) {
                        channel = (Channel) arrayList3.get(position);
                    } else {
                        channel = null;
                    }

                    if (j3.g_2.a(channel != null ? channel.getId() : null, (String) channelListAdapter.selection)) {
                        marquee = true;
                    }
                }
                if (hasFocus) {
                    marquee = true;
                }
                TextView titleText2 = channelHolder.binding.titleText;
                TextUtils.TruncateAt truncateAt2 = TextUtils.TruncateAt.MARQUEE;
                if (!marquee) {
                    truncateAt2 = TextUtils.TruncateAt.END;
                }
                titleText2.setEllipsize(truncateAt2);
                channelHolder.binding.titleText.setSelected(marquee);
                return;
                }
            }

        }

}
