/*
 * Holds one channel card for ChannelListAdapter, keeping the adapter and card binding; the
 * binding's mediaContainer goes to the superclass.
 */
package app.channels;

import androidx.recyclerview.widget.RecyclerView;

import ui.layout.CardLayoutBinding;


public final class ChannelViewHolder extends RecyclerView.ViewHolder {

    public final ChannelListAdapter adapter;
    public final CardLayoutBinding binding;

    public ChannelViewHolder(ChannelListAdapter adapter, CardLayoutBinding binding) {
        super(binding.mediaContainer);
        this.adapter = adapter;
        this.binding = binding;
    }

}
