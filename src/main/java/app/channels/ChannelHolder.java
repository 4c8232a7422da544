/*
 * Holder for mode 1 drawer rows: the binding's contentLayout field goes to ViewHolder as the item view, and the
 * adapter and binding stay available to onBindViewHolder.
 */
package app.channels;

import androidx.recyclerview.widget.RecyclerView;


import ui.layout.CardLayoutBinding;

public final class ChannelHolder extends RecyclerView.ViewHolder {
	public final ChannelListAdapter adapter;
	public final CardLayoutBinding binding;

	public ChannelHolder(ChannelListAdapter adapter, CardLayoutBinding binding) {
		super(binding.contentLayout);
		this.adapter = adapter;
		this.binding = binding;
	}
}
