/*
 * Runs three list modes from one class, and the constructor fixes the mode in variant; the untyped
 * fields mean different things in each mode. Modes 0 and 1 keep a mutable list of Channel objects
 * and a selected channel id. onCreateViewHolder builds a card or drawer-row holder, and onBindViewHolder fills it with the title,
 * favourite mark, badge, logo and listeners. Mode 2 reads labels, optional subtitles and icons
 * from parallel arrays and shrinks rows that isCapabilitySupported rejects. New data arrives
 * through submitChannels, which in mode 1 decides between a full notifyDataSetChanged call and targeted notifyItemChanged calls.
 */
package app.channels;

import kotlin.jvm.internal.Intrinsics;

import androidx.recyclerview.widget.RecyclerView;

import app.logo.LogoLoader;
import app.ui.callbacks.ActionClickListener;
import app.ui.callbacks.ChannelActionHandler;
import app.ui.callbacks.GlassDrawable;
import app.ui.callbacks.GlassFactory;
import app.ui.callbacks.GlassStateStyle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellelia.aurastream.data.model.Channel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;


import androidx.media3.common.Player;
import androidx.media3.ui.PlayerControlView;

import kotlin.text.StringsKt;


import ui.layout.CardLayoutBinding;

public final class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	// 0 = channel cards, 1 = drawer rows, 2 = player settings list
	public final int variant;
	/**
	 * First action handler in modes 0 and 1; in mode 2 the row labels, whose length sets the row
	 * count.
	 */
	public final Object primary;
	/**
	 * Second action handler in modes 0 and 1; in mode 2 a subtitle array as long as the labels,
	 * all null when built, so every subtitle starts hidden.
	 */
	public final Object secondary;
	/**
	 * Not final because submitChannels replaces it. In modes 0 and 1 it is the selected channel
	 * id, possibly null.
	 */
	public String selection;
	/**
	 * In modes 0 and 1 an ArrayList of Channel that submitChannels empties and refills in place.
	 */
	public final ArrayList<Channel> items;
	/**
	 * Mode 2 only: the PlayerControlView that supplies the inflater context and the player, and an
	 * icon array indexed like the labels.
	 */
	public PlayerControlView controlView;
	public Drawable[] icons;

	/**
	 * Starts with an empty list and a null selection until submitChannels supplies both.
	 */
	public ChannelListAdapter(ChannelActionHandler primary, ChannelActionHandler secondary) {
		this.variant = 0;
		this.primary = primary;
		this.secondary = secondary;
		this.items = new ArrayList<>();
		setHasStableIds(true);
	}

	/**
	 * The icon array must be at least as long as the label array, since onBindViewHolder indexes it at every
	 * label position.
	 */
	public ChannelListAdapter(PlayerControlView controlView, String[] labels, Drawable[] icons) {
		this.variant = 2;
		this.controlView = controlView;
		this.primary = labels;
		this.secondary = new String[labels.length];
		this.items = new ArrayList<>();
		this.icons = icons;
	}

	/**
	 * Leaves the same empty list and null selection as the card constructor; the byte argument
	 * only selects this overload and is never read.
	 */
	public ChannelListAdapter(ChannelActionHandler primary, ChannelActionHandler secondary, byte drawer) {
		this.variant = 1;
		this.primary = primary;
		this.secondary = secondary;
		this.items = new ArrayList<>();
		setHasStableIds(true);
	}

	@Override // RecyclerView.Adapter
	public final int getItemCount() {
		switch (this.variant) {
			case 0: {
				return items.size();
			}
			case 1: {
				return items.size();
			}
			default: {
				return ((String[]) this.primary).length;
			}
		}
	}

	/**
	 * Modes 0 and 1 hash the id, a bar and the stream URL, and widen the int to long: id "a" with
	 * URL "u" hashes "a|u". The bar keeps id "ab" with URL "c" apart from id "a" with URL "bc",
	 * but different channels can still share an int hash. Mode 2 returns the position.
	 */
	@Override // RecyclerView.Adapter
	public final long getItemId(int position) {
		switch (this.variant) {
			case 0: {
				Channel channel = items.get(position);
				return (channel.getId() + "|" + channel.getStreamUrl()).hashCode();
			}
			case 1: {
				Channel channel = items.get(position);
				return (channel.getId() + "|" + channel.getStreamUrl()).hashCode();
			}
			default: {
				return position;
			}
		}
	}

	@Override // RecyclerView.Adapter
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		switch (this.variant) {
			case 0: {
				Intrinsics.checkNotNullParameter(viewGroup, "parent");
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(2131558460, viewGroup, false);
				FrameLayout card = (FrameLayout) view;
				// Each step stores the id it is about to look up before the lookup, so if the
				// chain stops early, missingId names the first child missing from the inflated layout.
				int missingId = 2131362011;
				LinearLayout cardBadge = (LinearLayout) view.findViewById(2131362011);
				if (cardBadge != null) {
					missingId = 2131362117;
					ImageView ivChannelLogo = (ImageView) view.findViewById(2131362117);
					if (ivChannelLogo != null) {
						missingId = 2131362121;
						ImageView ivCardFavorite = (ImageView) view.findViewById(2131362121);
						if (ivCardFavorite != null) {
							missingId = 2131362138;
							FrameLayout logoPedestal = (FrameLayout) view.findViewById(2131362138);
							if (logoPedestal != null) {
								missingId = 2131362412;
								TextView tvCardTitle = (TextView) view.findViewById(2131362412);
								if (tvCardTitle != null) {
									missingId = 2131362423;
									TextView tvCardBadgeText = (TextView) view.findViewById(2131362423);
									if (tvCardBadgeText != null) {
										missingId = 2131362443;
										View cardLiveIndicator = view.findViewById(2131362443);
										if (cardLiveIndicator != null) {
											CardLayoutBinding cardLayoutBinding = new CardLayoutBinding(card, card, cardBadge, ivChannelLogo, ivCardFavorite, logoPedestal, tvCardTitle, tvCardBadgeText, cardLiveIndicator);
											Context context = viewGroup.getContext();
											Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
											float density = context.getResources().getDisplayMetrics().density;
											// The focused style fills two of the four style slots of
											// the drawable, along with screen density and the
											// value 15.
											GlassStateStyle defaultStyle = new GlassStateStyle(-1643112926, -1341452520, 117440511, 10, 0.9f, 1224736767, 318767103);
											GlassStateStyle selectedStyle = new GlassStateStyle(-1390861000, -1173218775, 452984831, 18, 1.3f, -1191182337, 738197503);
											GlassStateStyle focusedStyle = new GlassStateStyle(-1121964217, -921296845, 704643071, 26, 1.6f, -251658241, 1124073471);
											card.setBackground(new GlassDrawable(density, 15.0f, false, defaultStyle, focusedStyle, selectedStyle, focusedStyle));
											return new ChannelViewHolder(this, cardLayoutBinding);
										}
									}
								}
							}
						}
					}
				}
				// Reached only when some lookup returned null; the message carries that view's
				// resource name.
				throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
			}
			case 1: {
				Intrinsics.checkNotNullParameter(viewGroup, "parent");
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(2131558461, viewGroup, false);
				int missingId = 2131361989;
				LinearLayout drawerBadge = (LinearLayout) view.findViewById(2131361989);
				if (drawerBadge != null) {
					LinearLayout row = (LinearLayout) view;
					missingId = 2131361991;
					FrameLayout drawerLogoPedestal = (FrameLayout) view.findViewById(2131361991);
					if (drawerLogoPedestal != null) {
						missingId = 2131362119;
						ImageView ivDrawerFavorite = (ImageView) view.findViewById(2131362119);
						if (ivDrawerFavorite != null) {
							missingId = 2131362120;
							ImageView ivDrawerLogo = (ImageView) view.findViewById(2131362120);
							if (ivDrawerLogo != null) {
								missingId = 2131362416;
								TextView tvDrawerChannelName = (TextView) view.findViewById(2131362416);
								if (tvDrawerChannelName != null) {
									missingId = 2131362418;
									TextView tvDrawerBadgeText = (TextView) view.findViewById(2131362418);
									if (tvDrawerBadgeText != null) {
										missingId = 2131362442;
										View drawerLiveIndicator = view.findViewById(2131362442);
										if (drawerLiveIndicator != null) {
											// Drawer rows put the root LinearLayout into two
											// binding slots, so onBindViewHolder reads each field by the view it
											// holds here, not by its name.
											CardLayoutBinding cardLayoutBinding = new CardLayoutBinding(row, drawerBadge, row, drawerLogoPedestal, ivDrawerFavorite, ivDrawerLogo, tvDrawerChannelName, tvDrawerBadgeText, drawerLiveIndicator);
											Context context = viewGroup.getContext();
											Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
											row.setBackground(GlassFactory.createSubtleGlass(context, 12.0f));
											return new ChannelHolder(this, cardLayoutBinding);
										}
									}
								}
							}
						}
					}
				}
				throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
			}
			default: {
				// Mode 2 inflates with the control view's context instead of the parent's.
				View view = LayoutInflater.from(controlView.getContext()).inflate(2131558452, viewGroup, false);
				return new RecyclerView.ViewHolder(view) {
				};
			}
		}
	}

	@Override // RecyclerView.Adapter
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ArrayList<Channel> channels = this.items;
		// Fallback label used when a channel is live but has no event badge text.
		String liveLabel = "Live";
		String badgeText = null;
		switch (this.variant) {
			case 0: {
				ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
				Channel channel = channels.get(position);
				Intrinsics.checkNotNullParameter(channel, "channel");
				String id = channel.getId();
				ChannelListAdapter adapter = channelViewHolder.adapter;
				// Highlight comes from comparing the channel id with the stored selection on every
				// bind, so rebinding a row is enough to refresh it.
				boolean isSelected = Intrinsics.areEqual(id, adapter.selection);
				CardLayoutBinding cardLayoutBinding = channelViewHolder.binding;
				cardLayoutBinding.titleText.setText(channel.getName());
				cardLayoutBinding.titleText.setTypeface(null, 1);
				FrameLayout card = (FrameLayout) cardLayoutBinding.overlayGroup;
				card.setSelected(isSelected);
				// Titles run as a marquee while the card is selected or focused and end in an
				// ellipsis otherwise; the title's own selected flag is set as well, since a
				// TextView marquee runs only while that view is selected.
				boolean marquee = isSelected || card.hasFocus();
				cardLayoutBinding.titleText.setEllipsize(marquee ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
				cardLayoutBinding.titleText.setSelected(marquee);
				// 0 and 8 are View.VISIBLE and View.GONE.
				cardLayoutBinding.badge.setVisibility(channel.isFavorite() ? 0 : 8);
				String eventBadge = channel.getEventBadge();
				// Badge text is kept only when the event badge is non-null and StringsKt.isBlank returns
				// false for it; otherwise it stays null.
				if (eventBadge != null && !StringsKt.isBlank(eventBadge)) {
					badgeText = eventBadge;
				}
				View badge = cardLayoutBinding.contentLayout;
				// A live channel without text shows Live with the indicator. Event text on a
				// non-live channel shows with the other background and no indicator. A live
				// channel with text keeps the live background and indicator but shows the text.
				// With neither, the badge is hidden.
				if (channel.isLive() || badgeText != null) {
					badge.setVisibility(0);
					badge.setBackgroundResource(channel.isLive() ? 2131230871 : 2131230872);
					String label = badgeText != null ? badgeText : liveLabel;
					cardLayoutBinding.subtitleText.setText(label);
					cardLayoutBinding.divider.setVisibility(channel.isLive() ? 0 : 8);
				} else {
					badge.setVisibility(8);
				}
				ImageView logo = cardLayoutBinding.thumbnail;
				Intrinsics.checkNotNullExpressionValue(logo, "ivChannelLogo");
				FrameLayout pedestal = (FrameLayout) cardLayoutBinding.footerGroup;
				Intrinsics.checkNotNullExpressionValue(pedestal, "logoPedestal");
				// Cards ask for the logo at 180 by 120 with a trailing 8; drawer rows below use 96
				// by 96 and pass null there.
				LogoLoader.loadLogo(logo, pedestal, channel.getName(), channel.getLogoUrl(), 180, 120, 5.0f, true, Float.valueOf(8.0f));
				// Listeners are replaced on every bind so each one captures the channel now shown;
				// cards pass action code 2 and drawer rows pass 4.
				card.setOnClickListener(new ActionClickListener(adapter, 2, channel));
				card.setOnLongClickListener(new ChannelLongClickListener(adapter, channel, channelViewHolder, 0));
				card.setOnFocusChangeListener(new ChannelFocusListener(channelViewHolder, adapter, 0));
				return;
			}
			case 1: {
				ChannelHolder channelHolder = (ChannelHolder) holder;
				Channel channel = channels.get(position);
				Intrinsics.checkNotNullParameter(channel, "channel");
				String id = channel.getId();
				ChannelListAdapter adapter = channelHolder.adapter;
				boolean isSelected = Intrinsics.areEqual(id, adapter.selection);
				CardLayoutBinding cardLayoutBinding = channelHolder.binding;
				cardLayoutBinding.titleText.setText(channel.getName());
				cardLayoutBinding.titleText.setTypeface(null, 1);
				// In drawer rows footerGroup is the row that is selected and clicked, thumbnail
				// is the favourite mark, overlayGroup holds the badge and badge receives
				// the logo.
				LinearLayout row = (LinearLayout) cardLayoutBinding.footerGroup;
				row.setSelected(isSelected);
				cardLayoutBinding.thumbnail.setVisibility(channel.isFavorite() ? 0 : 8);
				boolean marquee = isSelected || row.hasFocus();
				cardLayoutBinding.titleText.setEllipsize(marquee ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
				cardLayoutBinding.titleText.setSelected(marquee);
				String eventBadge = channel.getEventBadge();
				if (eventBadge != null && !StringsKt.isBlank(eventBadge)) {
					badgeText = eventBadge;
				}
				LinearLayout badge = (LinearLayout) cardLayoutBinding.overlayGroup;
				if (channel.isLive() || badgeText != null) {
					badge.setVisibility(0);
					badge.setBackgroundResource(channel.isLive() ? 2131230871 : 2131230872);
					String label = badgeText != null ? badgeText : liveLabel;
					cardLayoutBinding.subtitleText.setText(label);
					cardLayoutBinding.divider.setVisibility(channel.isLive() ? 0 : 8);
				} else {
					badge.setVisibility(8);
				}
				ImageView logo = cardLayoutBinding.badge;
				Intrinsics.checkNotNullExpressionValue(logo, "ivDrawerLogo");
				FrameLayout pedestal = cardLayoutBinding.mediaContainer;
				Intrinsics.checkNotNullExpressionValue(pedestal, "drawerLogoPedestal");
				LogoLoader.loadLogo(logo, pedestal, channel.getName(), channel.getLogoUrl(), 96, 96, 3.0f, true, null);
				row.setOnClickListener(new ActionClickListener(adapter, 4, channel));
				row.setOnLongClickListener(new ChannelLongClickListener(adapter, channel, channelHolder, 1));
				row.setOnFocusChangeListener(new ChannelFocusListener(channelHolder, adapter, 1));
				return;
			}
			default: {
				View row = holder.itemView;
				// An unsupported row keeps its position but gets a 0 by 0 size, so position i
				// still matches index i of the label, subtitle and icon arrays.
				boolean supported = isCapabilitySupported(position);
				row.setLayoutParams(supported ? new RecyclerView.LayoutParams(-1, -2) : new RecyclerView.LayoutParams(0, 0));
				((TextView) row.findViewById(androidx.media3.ui.R.id.exo_main_text)).setText(((String[]) this.primary)[position]);
				TextView subtitleView = row.findViewById(androidx.media3.ui.R.id.exo_sub_text);
				String subtitle = ((String[]) this.secondary)[position];
				// A null subtitle or a null icon hides its view.
				if (subtitle == null) {
					subtitleView.setVisibility(8);
				} else {
					subtitleView.setVisibility(0);
					subtitleView.setText(subtitle);
				}
				ImageView iconView = row.findViewById(androidx.media3.ui.R.id.exo_icon);
				Drawable drawable = icons[position];
				if (drawable == null) {
					iconView.setVisibility(8);
				} else {
					iconView.setVisibility(0);
					iconView.setImageDrawable(drawable);
				}
				return;
			}
		}
	}

	/**
	 * With no player, every row is unsupported. Row 0 needs the player to allow command 13, row 1
	 * needs both 30 and 29, and any other row is always supported.
	 */
	public boolean isCapabilitySupported(int position) {
		Player player = controlView.getPlayer();
		if (player == null) {
			return false;
		}
		if (position == 0) {
			return player.isCommandAvailable(Player.COMMAND_SET_SPEED_AND_PITCH);
		}
		if (position != 1) {
			return true;
		}
		return player.isCommandAvailable(Player.COMMAND_GET_TRACKS) && player.isCommandAvailable(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS);
	}

	/**
	 * Mode 0 always copies the new list, stores the selection and calls notifyDataSetChanged, even when nothing
	 * differs.
	 */
	public void submitChannels(String selectedId, List<Channel> list) {
		Intrinsics.checkNotNullParameter(list, "newList");
		switch (this.variant) {
			case 0: {
				ArrayList current = (ArrayList) this.items;
				current.clear();
				current.addAll(list);
				this.selection = selectedId;
				notifyDataSetChanged();
				return;
			}
			default: {
				ArrayList current = (ArrayList) this.items;
				// Same ids, stream urls, favorite flags and shown names, logos, live flags and badges in the same order
				boolean sameContent = current.size() == list.size();
				if (sameContent) {
					for (int index = 0; index < current.size(); index++) {
						Channel oldChannel = (Channel) current.get(index);
						Channel newChannel = list.get(index);
						if (!Intrinsics.areEqual(oldChannel.getId(), newChannel.getId())
								|| !Intrinsics.areEqual(oldChannel.getStreamUrl(), newChannel.getStreamUrl())
								|| oldChannel.isFavorite() != newChannel.isFavorite()
								|| !Intrinsics.areEqual(oldChannel.getName(), newChannel.getName())
								|| !Intrinsics.areEqual(oldChannel.getLogoUrl(), newChannel.getLogoUrl())
								|| oldChannel.isLive() != newChannel.isLive()
								|| !Intrinsics.areEqual(oldChannel.getEventBadge(), newChannel.getEventBadge())) {
							sameContent = false;
							break;
						}
					}
				}
				if (!sameContent) {
					current.clear();
					current.addAll(list);
					this.selection = selectedId;
					notifyDataSetChanged();
					return;
				}
				// If the content is unchanged and the selection is equal too, nothing happens. The
				// new selection is stored before any notifyItemChanged call, so code reading it afterwards sees
				// the new id. Example: list a, b, c with selection moving from b to c calls notifyItemChanged(1),
				// then notifyItemChanged(2).
				if (!Intrinsics.areEqual((String) this.selection, selectedId)) {
					String oldSelection = (String) this.selection;
					this.selection = selectedId;
					if (oldSelection != null) {
						// Linear scan for the first channel with a matching id. If none matches,
						// -1 skips notifyItemChanged, as when the old selection is no longer in the list.
						Iterator it = current.iterator();
						int oldIndex = 0;
						while (true) {
							if (it.hasNext()) {
								if (Intrinsics.areEqual(((Channel) it.next()).getId(), oldSelection)) {
									break;
								} else {
									oldIndex++;
								}
							} else {
								oldIndex = -1;
								break;
							}
						}
						if (oldIndex != -1) {
							notifyItemChanged(oldIndex);
						}
					}
					if (selectedId != null) {
						Iterator it = current.iterator();
						int newIndex = 0;
						while (true) {
							if (it.hasNext()) {
								if (Intrinsics.areEqual(((Channel) it.next()).getId(), selectedId)) {
									break;
								} else {
									newIndex++;
								}
							} else {
								newIndex = -1;
								break;
							}
						}
						if (newIndex != -1) {
							notifyItemChanged(newIndex);
							return;
						}
						return;
					}
					return;
				}
				return;
			}
		}
	}
}
