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
	public ChannelListAdapter(ChannelActionHandler channelActionHandler, ChannelActionHandler channelActionHandler2) {
		this.variant = 0;
		this.primary = channelActionHandler;
		this.secondary = channelActionHandler2;
		this.items = new ArrayList<>();
		setHasStableIds(true);
	}

	/**
	 * The icon array must be at least as long as the label array, since e indexes it at every
	 * label position.
	 */
	public ChannelListAdapter(PlayerControlView controlView, String[] strArr, Drawable[] drawableArr) {
		this.variant = 2;
		this.controlView = controlView;
		this.primary = strArr;
		this.secondary = new String[strArr.length];
		this.items = new ArrayList<>();
		this.icons = drawableArr;
	}

	/**
	 * Leaves the same empty list and null selection as the card constructor; the byte argument
	 * only selects this overload and is never read.
	 */
	public ChannelListAdapter(ChannelActionHandler channelActionHandler, ChannelActionHandler channelActionHandler2, byte b) {
		this.variant = 1;
		this.primary = channelActionHandler;
		this.secondary = channelActionHandler2;
		this.items = new ArrayList<>();
		setHasStableIds(true);
	}

	@Override // RecyclerView.Adapter
	public final int getItemCount() {
		Object obj = this.items;
		switch (this.variant) {
			case 0: {
				return ((ArrayList) obj).size();
			}
			case 1: {
				return ((ArrayList) obj).size();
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
	public final long getItemId(int i4) {
		Object obj = this.items;
		switch (this.variant) {
			case 0: {
				Channel channel = (Channel) ((ArrayList) obj).get(i4);
				return (channel.getId() + "|" + channel.getStreamUrl()).hashCode();
			}
			case 1: {
				Channel channel2 = (Channel) ((ArrayList) obj).get(i4);
				return (channel2.getId() + "|" + channel2.getStreamUrl()).hashCode();
			}
			default: {
				return i4;
			}
		}
	}

	@Override // RecyclerView.Adapter
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		switch (this.variant) {
			case 0: {
				Intrinsics.checkNotNullParameter(viewGroup, "parent");
				View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(2131558460, viewGroup, false);
				FrameLayout frameLayout = (FrameLayout) inflate;
				// Each step stores the id it is about to look up before the lookup, so if the
				// chain stops early, i4 names the first child missing from the inflated layout.
				int i4 = 2131362011;
				LinearLayout linearLayout = (LinearLayout) inflate.findViewById(2131362011);
				if (linearLayout != null) {
					i4 = 2131362117;
					ImageView imageView = (ImageView) inflate.findViewById(2131362117);
					if (imageView != null) {
						i4 = 2131362121;
						ImageView imageView2 = (ImageView) inflate.findViewById(2131362121);
						if (imageView2 != null) {
							i4 = 2131362138;
							FrameLayout frameLayout2 = (FrameLayout) inflate.findViewById(2131362138);
							if (frameLayout2 != null) {
								i4 = 2131362412;
								TextView textView = (TextView) inflate.findViewById(2131362412);
								if (textView != null) {
									i4 = 2131362423;
									TextView textView2 = (TextView) inflate.findViewById(2131362423);
									if (textView2 != null) {
										i4 = 2131362443;
										View liveIndicator = inflate.findViewById(2131362443);
										if (liveIndicator != null) {
											CardLayoutBinding cardLayoutBinding = new CardLayoutBinding(frameLayout, frameLayout, linearLayout, imageView, imageView2, frameLayout2, textView, textView2, liveIndicator);
											Context context = viewGroup.getContext();
											Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
											float f5 = context.getResources().getDisplayMetrics().density;
											// The third style fills two of the four style slots of
											// the drawable, along with screen density and the
											// value 15.
											GlassStateStyle glassStateStyle = new GlassStateStyle(-1643112926, -1341452520, 117440511, 10, 0.9f, 1224736767, 318767103);
											GlassStateStyle glassStateStyle2 = new GlassStateStyle(-1390861000, -1173218775, 452984831, 18, 1.3f, -1191182337, 738197503);
											GlassStateStyle glassStateStyle3 = new GlassStateStyle(-1121964217, -921296845, 704643071, 26, 1.6f, -251658241, 1124073471);
											frameLayout.setBackground(new GlassDrawable(f5, 15.0f, false, glassStateStyle, glassStateStyle3, glassStateStyle2, glassStateStyle3));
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
				throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i4)));
			}
			case 1: {
				Intrinsics.checkNotNullParameter(viewGroup, "parent");
				View inflate2 = LayoutInflater.from(viewGroup.getContext()).inflate(2131558461, viewGroup, false);
				int i5 = 2131361989;
				LinearLayout linearLayout2 = (LinearLayout) inflate2.findViewById(2131361989);
				if (linearLayout2 != null) {
					LinearLayout linearLayout3 = (LinearLayout) inflate2;
					i5 = 2131361991;
					FrameLayout frameLayout3 = (FrameLayout) inflate2.findViewById(2131361991);
					if (frameLayout3 != null) {
						i5 = 2131362119;
						ImageView imageView3 = (ImageView) inflate2.findViewById(2131362119);
						if (imageView3 != null) {
							i5 = 2131362120;
							ImageView imageView4 = (ImageView) inflate2.findViewById(2131362120);
							if (imageView4 != null) {
								i5 = 2131362416;
								TextView textView3 = (TextView) inflate2.findViewById(2131362416);
								if (textView3 != null) {
									i5 = 2131362418;
									TextView textView4 = (TextView) inflate2.findViewById(2131362418);
									if (textView4 != null) {
										i5 = 2131362442;
										View liveIndicator2 = inflate2.findViewById(2131362442);
										if (liveIndicator2 != null) {
											// Drawer rows put the root LinearLayout into two
											// binding slots, so e reads each field by the view it
											// holds here, not by its name.
											CardLayoutBinding cardLayoutBinding2 = new CardLayoutBinding(linearLayout3, linearLayout2, linearLayout3, frameLayout3, imageView3, imageView4, textView3, textView4, liveIndicator2);
											Context context2 = viewGroup.getContext();
											Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
											linearLayout3.setBackground(GlassFactory.createSubtleGlass(context2, 12.0f));
											return new ChannelHolder(this, cardLayoutBinding2);
										}
									}
								}
							}
						}
					}
				}
				throw new NullPointerException("Missing required view with ID: ".concat(inflate2.getResources().getResourceName(i5)));
			}
			default: {
				// Mode 2 inflates with the control view's context instead of the parent's.
				View inflate3 = LayoutInflater.from(controlView.getContext()).inflate(2131558452, viewGroup, false);
				return new RecyclerView.ViewHolder(inflate3) {
				};
			}
		}
	}

	@Override // RecyclerView.Adapter
	public final void onBindViewHolder(RecyclerView.ViewHolder w_2, int i4) {
		ArrayList<Channel> obj2 = this.items;
		// Fallback label used when a channel is live but has no event badge text.
		String str = "Live";
		String badgeText = null;
		switch (this.variant) {
			case 0: {
				ChannelViewHolder channelViewHolder = (ChannelViewHolder) w_2;
				Channel channel = (Channel) ((ArrayList) obj2).get(i4);
				Intrinsics.checkNotNullParameter(channel, "channel");
				String id = channel.getId();
				ChannelListAdapter adapter = channelViewHolder.adapter;
				// Highlight comes from comparing the channel id with the stored selection on every
				// bind, so rebinding a row is enough to refresh it.
				boolean a2 = Intrinsics.areEqual(id, (String) adapter.selection);
				CardLayoutBinding cardLayoutBinding = channelViewHolder.binding;
				cardLayoutBinding.titleText.setText(channel.getName());
				cardLayoutBinding.titleText.setTypeface(null, 1);
				FrameLayout frameLayout = (FrameLayout) cardLayoutBinding.overlayGroup;
				frameLayout.setSelected(a2);
				// Titles run as a marquee while the card is selected or focused and end in an
				// ellipsis otherwise; the title's own selected flag is set as well, since a
				// TextView marquee runs only while that view is selected.
				boolean z = a2 || frameLayout.hasFocus();
				cardLayoutBinding.titleText.setEllipsize(z ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
				cardLayoutBinding.titleText.setSelected(z);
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
					String label = badgeText != null ? badgeText : str;
					cardLayoutBinding.subtitleText.setText(label);
					cardLayoutBinding.divider.setVisibility(channel.isLive() ? 0 : 8);
				} else {
					badge.setVisibility(8);
				}
				ImageView imageView = cardLayoutBinding.thumbnail;
				Intrinsics.checkNotNullExpressionValue(imageView, "ivChannelLogo");
				FrameLayout frameLayout2 = (FrameLayout) cardLayoutBinding.footerGroup;
				Intrinsics.checkNotNullExpressionValue(frameLayout2, "logoPedestal");
				// Cards ask for the logo at 180 by 120 with a trailing 8; drawer rows below use 96
				// by 96 and pass null there.
				LogoLoader.loadLogo(imageView, frameLayout2, channel.getName(), channel.getLogoUrl(), 180, 120, 5.0f, true, Float.valueOf(8.0f));
				// Listeners are replaced on every bind so each one captures the channel now shown;
				// cards pass action code 2 and drawer rows pass 4.
				frameLayout.setOnClickListener(new ActionClickListener(adapter, 2, channel));
				frameLayout.setOnLongClickListener(new ChannelLongClickListener(adapter, channel, channelViewHolder, 0));
				frameLayout.setOnFocusChangeListener(new ChannelFocusListener(channelViewHolder, adapter, 0));
				return;
			}
			case 1: {
				ChannelHolder channelHolder = (ChannelHolder) w_2;
				Channel channel2 = (Channel) ((ArrayList) obj2).get(i4);
				Intrinsics.checkNotNullParameter(channel2, "channel");
				String id2 = channel2.getId();
				ChannelListAdapter adapter2 = channelHolder.adapter;
				boolean a5 = Intrinsics.areEqual(id2, (String) adapter2.selection);
				CardLayoutBinding cardLayoutBinding2 = channelHolder.binding;
				cardLayoutBinding2.titleText.setText(channel2.getName());
				cardLayoutBinding2.titleText.setTypeface(null, 1);
				// In drawer rows footerGroup is the row that is selected and clicked, thumbnail
				// is the favourite mark, overlayGroup holds the badge and badge receives
				// the logo.
				LinearLayout linearLayout = (LinearLayout) cardLayoutBinding2.footerGroup;
				linearLayout.setSelected(a5);
				cardLayoutBinding2.thumbnail.setVisibility(channel2.isFavorite() ? 0 : 8);
				boolean z2 = a5 || linearLayout.hasFocus();
				cardLayoutBinding2.titleText.setEllipsize(z2 ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
				cardLayoutBinding2.titleText.setSelected(z2);
				String eventBadge2 = channel2.getEventBadge();
				if (eventBadge2 != null && !StringsKt.isBlank(eventBadge2)) {
					badgeText = eventBadge2;
				}
				LinearLayout badge2 = (LinearLayout) cardLayoutBinding2.overlayGroup;
				if (channel2.isLive() || badgeText != null) {
					badge2.setVisibility(0);
					badge2.setBackgroundResource(channel2.isLive() ? 2131230871 : 2131230872);
					String label2 = badgeText != null ? badgeText : str;
					cardLayoutBinding2.subtitleText.setText(label2);
					cardLayoutBinding2.divider.setVisibility(channel2.isLive() ? 0 : 8);
				} else {
					badge2.setVisibility(8);
				}
				ImageView imageView2 = cardLayoutBinding2.badge;
				Intrinsics.checkNotNullExpressionValue(imageView2, "ivDrawerLogo");
				FrameLayout frameLayout3 = cardLayoutBinding2.mediaContainer;
				Intrinsics.checkNotNullExpressionValue(frameLayout3, "drawerLogoPedestal");
				LogoLoader.loadLogo(imageView2, frameLayout3, channel2.getName(), channel2.getLogoUrl(), 96, 96, 3.0f, true, null);
				linearLayout.setOnClickListener(new ActionClickListener(adapter2, 4, channel2));
				linearLayout.setOnLongClickListener(new ChannelLongClickListener(adapter2, channel2, channelHolder, 1));
				linearLayout.setOnFocusChangeListener(new ChannelFocusListener(channelHolder, adapter2, 1));
				return;
			}
			default: {
				View row = w_2.itemView;
				// An unsupported row keeps its position but gets a 0 by 0 size, so position i
				// still matches index i of the label, subtitle and icon arrays.
				boolean supported = isCapabilitySupported(i4);
				row.setLayoutParams(supported ? new RecyclerView.LayoutParams(-1, -2) : new RecyclerView.LayoutParams(0, 0));
				((TextView) row.findViewById(androidx.media3.ui.R.id.exo_main_text)).setText(((String[]) this.primary)[i4]);
				TextView textView = row.findViewById(androidx.media3.ui.R.id.exo_sub_text);
				String str2 = ((String[]) this.secondary)[i4];
				// A null subtitle or a null icon hides its view.
				if (str2 == null) {
					textView.setVisibility(8);
				} else {
					textView.setVisibility(0);
					textView.setText(str2);
				}
				ImageView imageView3 = row.findViewById(androidx.media3.ui.R.id.exo_icon);
				Drawable drawable = icons[i4];
				if (drawable == null) {
					imageView3.setVisibility(8);
				} else {
					imageView3.setVisibility(0);
					imageView3.setImageDrawable(drawable);
				}
				return;
			}
		}
	}

	/**
	 * With no player, every row is unsupported. Row 0 needs the player to allow command 13, row 1
	 * needs both 30 and 29, and any other row is always supported.
	 */
	public boolean isCapabilitySupported(int i4) {
		Player player = controlView.getPlayer();
		if (player == null) {
			return false;
		}
		if (i4 == 0) {
			return player.isCommandAvailable(Player.COMMAND_SET_SPEED_AND_PITCH);
		}
		if (i4 != 1) {
			return true;
		}
		return player.isCommandAvailable(Player.COMMAND_GET_TRACKS) && player.isCommandAvailable(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS);
	}

	/**
	 * Mode 0 always copies the new list, stores the selection and calls notifyDataSetChanged, even when nothing
	 * differs.
	 */
	public void submitChannels(String str, List<Channel> list) {
		Intrinsics.checkNotNullParameter(list, "newList");
		switch (this.variant) {
			case 0: {
				ArrayList arrayList = (ArrayList) this.items;
				arrayList.clear();
				arrayList.addAll(list);
				this.selection = str;
				notifyDataSetChanged();
				return;
			}
			default: {
				ArrayList arrayList2 = (ArrayList) this.items;
				// Same ids, stream urls, favorite flags and shown names, logos, live flags and badges in the same order
				boolean sameContent = arrayList2.size() == list.size();
				if (sameContent) {
					for (int index = 0; index < arrayList2.size(); index++) {
						Channel oldChannel = (Channel) arrayList2.get(index);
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
					arrayList2.clear();
					arrayList2.addAll(list);
					this.selection = str;
					notifyDataSetChanged();
					return;
				}
				// If the content is unchanged and the selection is equal too, nothing happens. The
				// new selection is stored before any notifyItemChanged call, so code reading it afterwards sees
				// the new id. Example: list a, b, c with selection moving from b to c calls notifyItemChanged(1),
				// then notifyItemChanged(2).
				if (!Intrinsics.areEqual((String) this.selection, str)) {
					String str2 = (String) this.selection;
					this.selection = str;
					if (str2 != null) {
						// Linear scan for the first channel with a matching id. If none matches,
						// -1 skips notifyItemChanged, as when the old selection is no longer in the list.
						Iterator it = arrayList2.iterator();
						int i4 = 0;
						while (true) {
							if (it.hasNext()) {
								if (Intrinsics.areEqual(((Channel) it.next()).getId(), str2)) {
									break;
								} else {
									i4++;
								}
							} else {
								i4 = -1;
								break;
							}
						}
						if (i4 != -1) {
							notifyItemChanged(i4);
						}
					}
					if (str != null) {
						Iterator it2 = arrayList2.iterator();
						int i5 = 0;
						while (true) {
							if (it2.hasNext()) {
								if (Intrinsics.areEqual(((Channel) it2.next()).getId(), str)) {
									break;
								} else {
									i5++;
								}
							} else {
								i5 = -1;
								break;
							}
						}
						if (i5 != -1) {
							notifyItemChanged(i5);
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
