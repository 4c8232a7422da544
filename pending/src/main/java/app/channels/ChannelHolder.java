/*
 * Holder for mode 1 drawer rows: the binding's badge field goes to W_2 as the item view, and the
 * adapter and binding stay available to e.
 */
package app.channels;

import u1.W_2;

import ui.layout.CardLayoutBinding;

public final class ChannelHolder extends W_2 {
	public final ChannelListAdapter adapter;
	public final CardLayoutBinding binding;

	public ChannelHolder(ChannelListAdapter channelListAdapter, CardLayoutBinding cardLayoutBinding) {
		super(cardLayoutBinding.badge);
		this.adapter = channelListAdapter;
		this.binding = cardLayoutBinding;
	}
}
