/*
 * Click listener for category and channel rows and for a closing dialog, with both Object slots
 * cast according to mode. Mode 0 dismisses the dialog and then finishes the activity. Modes 1 and
 * 3 mark the clicked category as selected on its adapter and then hand the item to the adapter's
 * host, so the host sees the updated selection. Mode 2, and every unlisted mode, passes the
 * clicked channel to the list adapter's primary callback.
 */
package app.ui.callbacks;

import android.app.Dialog;
import android.view.View;

import app.channels.CategoryAdapter;
import app.channels.ChannelListAdapter;
import com.mellelia.aurastream.data.model.Channel;
import com.mellelia.aurastream.data.repository.CategoryItem;
import com.mellelia.aurastream.ui.MainActivity;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ActionClickListener implements View.OnClickListener {
    public final int mode; // 0: closes the dialog and finishes the activity, 1 and 3: select a category, 2 and others: pass the channel on
    public final Object firstArg;
    public final Object secondArg;

    public ActionClickListener(Object first, int mode, Object second) {
        this.mode = mode;
        this.firstArg = first;
        this.secondArg = second;
    }

    @Override
    public final void onClick(View view) {
        Object second = this.secondArg;
        Object first = this.firstArg;
        switch (this.mode) {
            case 0:
                Dialog dialog = (Dialog) first;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                MainActivity activity = (MainActivity) second;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Dismissing before finish keeps the dialog from outliving its activity's window.
                dialog.dismiss();
                activity.finish();
                break;
            case 1:
                CategoryAdapter categories = (CategoryAdapter) first;
                Intrinsics.checkNotNullParameter(categories, "this$0");
                CategoryItem item = (CategoryItem) second;
                Intrinsics.checkNotNullParameter(item, "$item");
                // Sets the id directly and then calls notifyDataSetChanged on the adapter, whereas mode 3 goes
                // through selectCategory instead.
                categories.compareCategoryId = item.getId();
                categories.notifyDataSetChanged();
                categories.host.invoke(item);
                break;
            case 2:
                // primary is cast to Function1 when called, so it must accept a single Channel
                // argument.
                ChannelListAdapter channels = (ChannelListAdapter) first;
                Intrinsics.checkNotNullParameter(channels, "this$0");
                Channel channel = (Channel) second;
                Intrinsics.checkNotNullParameter(channel, "$channel");
                ((Function1) channels.primary).invoke(channel);
                break;
            case 3:
                CategoryAdapter categoryAdapter = (CategoryAdapter) first;
                Intrinsics.checkNotNullParameter(categoryAdapter, "this$0");
                CategoryItem selectedItem = (CategoryItem) second;
                Intrinsics.checkNotNullParameter(selectedItem, "$item");
                categoryAdapter.selectCategory(selectedItem.getId());
                categoryAdapter.host.invoke(selectedItem);
                break;
            default:
                ChannelListAdapter channelAdapter = (ChannelListAdapter) first;
                Intrinsics.checkNotNullParameter(channelAdapter, "this$0");
                Channel clicked = (Channel) second;
                Intrinsics.checkNotNullParameter(clicked, "$channel");
                ((Function1) channelAdapter.primary).invoke(clicked);
                break;
        }
    }
}
