/*
 * Runs three list modes from one class, and the constructor fixes the mode in variant; the untyped
 * fields mean different things in each mode. Modes 0 and 1 keep a mutable list of Channel objects
 * and a selected channel id. f builds a card or drawer-row holder, and e fills it with the title,
 * favourite mark, badge, logo and listeners. Mode 2 reads labels, optional subtitles and icons
 * from parallel arrays and shrinks rows that isCapabilitySupported rejects. New data arrives
 * through submitChannels, which in mode 1 decides between a full c call and targeted d calls.
 */
package app.channels;

import I1.l_2;

import P1.u_2;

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

import h0.T_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import q3.m_2;

import r1.k_2;
import r1.p_2;

import u1.G_2;
import u1.W_2;
import u1.x_2;

import ui.layout.CardLayoutBinding;

public final class ChannelListAdapter extends x_2 {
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
	 * id, possibly null; in mode 2 it is the p_2 that supplies the inflater context and the
	 * player.
	 */
	public Object selection;
	/**
	 * In modes 0 and 1 an ArrayList of Channel that submitChannels empties and refills in place;
	 * in mode 2 an icon array indexed like the labels.
	 */
	public final Object items;

	/**
	 * Starts with an empty list and a null selection until submitChannels supplies both.
	 */
	public ChannelListAdapter(ChannelActionHandler channelActionHandler, ChannelActionHandler channelActionHandler2) {
		this.variant = 0;
		this.primary = channelActionHandler;
		this.secondary = channelActionHandler2;
		this.items = new ArrayList();
		g();
	}

	/**
	 * The icon array must be at least as long as the label array, since e indexes it at every
	 * label position.
	 */
	public ChannelListAdapter(p_2 p_2Var, String[] strArr, Drawable[] drawableArr) {
		this.variant = 2;
		this.selection = p_2Var;
		this.primary = strArr;
		this.secondary = new String[strArr.length];
		this.items = drawableArr;
	}

	/**
	 * Leaves the same empty list and null selection as the card constructor; the byte argument
	 * only selects this overload and is never read.
	 */
	public ChannelListAdapter(ChannelActionHandler channelActionHandler, ChannelActionHandler channelActionHandler2, byte b) {
		this.variant = 1;
		this.primary = channelActionHandler;
		this.secondary = channelActionHandler2;
		this.items = new ArrayList();
		Y1.a_2 baseOptions = (Y1.e) ((Y1.e) new Y1.e().d(l_2.b)).o(false);
		baseOptions.getClass();
		Y1.a_2 cachedOptions = (Y1.e) baseOptions.m(T1.g_2.b, Boolean.TRUE);
		G1.m_2[] transformations = {new u_2(), new P1.x_2()};
		cachedOptions.getClass();
		Y1.a_2 transformedOptions = (Y1.e) ((Y1.e) cachedOptions.p(new G1.f_2(transformations), true)).i(96, 96);
		transformedOptions.getClass();
		Y1.a_2 finalOptions = ((Y1.e) ((Y1.e) transformedOptions.m(N1.a_2.b, 8000)).j()).e();
		j3.g_2.d(finalOptions, "error(...)");
		Y1.e requestOptions = (Y1.e) finalOptions;
		g();
	}

	@Override // u1.x_2
	public final int a() {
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
	@Override // u1.x_2
	public final long b(int i4) {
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

	@Override // u1.x_2
	public final W_2 f(ViewGroup viewGroup) {
		switch (this.variant) {
			case 0: {
				j3.g_2.e(viewGroup, "parent");
				View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(2131558460, viewGroup, false);
				FrameLayout frameLayout = (FrameLayout) inflate;
				// Each step stores the id it is about to look up before the lookup, so if the
				// chain stops early, i4 names the first child missing from the inflated layout.
				int i4 = 2131362011;
				LinearLayout linearLayout = (LinearLayout) com.bumptech.glide.c_2.p(inflate, 2131362011);
				if (linearLayout != null) {
					i4 = 2131362117;
					ImageView imageView = (ImageView) com.bumptech.glide.c_2.p(inflate, 2131362117);
					if (imageView != null) {
						i4 = 2131362121;
						ImageView imageView2 = (ImageView) com.bumptech.glide.c_2.p(inflate, 2131362121);
						if (imageView2 != null) {
							i4 = 2131362138;
							FrameLayout frameLayout2 = (FrameLayout) com.bumptech.glide.c_2.p(inflate, 2131362138);
							if (frameLayout2 != null) {
								i4 = 2131362412;
								TextView textView = (TextView) com.bumptech.glide.c_2.p(inflate, 2131362412);
								if (textView != null) {
									i4 = 2131362423;
									TextView textView2 = (TextView) com.bumptech.glide.c_2.p(inflate, 2131362423);
									if (textView2 != null) {
										i4 = 2131362443;
										View liveIndicator = com.bumptech.glide.c_2.p(inflate, 2131362443);
										if (liveIndicator != null) {
											CardLayoutBinding cardLayoutBinding = new CardLayoutBinding(frameLayout, frameLayout, linearLayout, imageView, imageView2, frameLayout2, textView, textView2, liveIndicator);
											Context context = viewGroup.getContext();
											j3.g_2.d(context, "getContext(...)");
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
				j3.g_2.e(viewGroup, "parent");
				View inflate2 = LayoutInflater.from(viewGroup.getContext()).inflate(2131558461, viewGroup, false);
				int i5 = 2131361989;
				LinearLayout linearLayout2 = (LinearLayout) com.bumptech.glide.c_2.p(inflate2, 2131361989);
				if (linearLayout2 != null) {
					LinearLayout linearLayout3 = (LinearLayout) inflate2;
					i5 = 2131361991;
					FrameLayout frameLayout3 = (FrameLayout) com.bumptech.glide.c_2.p(inflate2, 2131361991);
					if (frameLayout3 != null) {
						i5 = 2131362119;
						ImageView imageView3 = (ImageView) com.bumptech.glide.c_2.p(inflate2, 2131362119);
						if (imageView3 != null) {
							i5 = 2131362120;
							ImageView imageView4 = (ImageView) com.bumptech.glide.c_2.p(inflate2, 2131362120);
							if (imageView4 != null) {
								i5 = 2131362416;
								TextView textView3 = (TextView) com.bumptech.glide.c_2.p(inflate2, 2131362416);
								if (textView3 != null) {
									i5 = 2131362418;
									TextView textView4 = (TextView) com.bumptech.glide.c_2.p(inflate2, 2131362418);
									if (textView4 != null) {
										i5 = 2131362442;
										View liveIndicator2 = com.bumptech.glide.c_2.p(inflate2, 2131362442);
										if (liveIndicator2 != null) {
											// Drawer rows put the root LinearLayout into two
											// binding slots, so e reads each field by the view it
											// holds here, not by its name.
											CardLayoutBinding cardLayoutBinding2 = new CardLayoutBinding(linearLayout3, linearLayout2, linearLayout3, frameLayout3, imageView3, imageView4, textView3, textView4, liveIndicator2);
											Context context2 = viewGroup.getContext();
											j3.g_2.d(context2, "getContext(...)");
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
				// Mode 2 inflates with the p_2's context instead of the parent's, and the same p_2
				// goes into k_2.
				p_2 p_2Var = (p_2) this.selection;
				View inflate3 = LayoutInflater.from(p_2Var.getContext()).inflate(2131558452, viewGroup, false);
				return new k_2(p_2Var, inflate3);
			}
		}
	}

	@Override // u1.x_2
	public final void e(W_2 w_2, int i4) {
		Object obj2 = this.items;
		// Fallback label used when a channel is live but has no event badge text.
		String str = "Live";
		String badgeText = null;
		switch (this.variant) {
			case 0: {
				ChannelViewHolder channelViewHolder = (ChannelViewHolder) w_2;
				Channel channel = (Channel) ((ArrayList) obj2).get(i4);
				j3.g_2.e(channel, "channel");
				String id = channel.getId();
				ChannelListAdapter adapter = channelViewHolder.adapter;
				// Highlight comes from comparing the channel id with the stored selection on every
				// bind, so rebinding a row is enough to refresh it.
				boolean a2 = j3.g_2.a(id, (String) adapter.selection);
				CardLayoutBinding cardLayoutBinding = channelViewHolder.binding;
				cardLayoutBinding.contentTitle.setText(channel.getName());
				cardLayoutBinding.contentTitle.setTypeface(null, 1);
				FrameLayout frameLayout = (FrameLayout) cardLayoutBinding.contentLayout;
				frameLayout.setSelected(a2);
				// Titles run as a marquee while the card is selected or focused and end in an
				// ellipsis otherwise; the title's own selected flag is set as well, since a
				// TextView marquee runs only while that view is selected.
				boolean z = a2 || frameLayout.hasFocus();
				cardLayoutBinding.contentTitle.setEllipsize(z ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
				cardLayoutBinding.contentTitle.setSelected(z);
				// 0 and 8 are View.VISIBLE and View.GONE.
				cardLayoutBinding.favoriteIcon.setVisibility(channel.isFavorite() ? 0 : 8);
				String eventBadge = channel.getEventBadge();
				// Badge text is kept only when the event badge is non-null and m_2.c0 returns
				// false for it; otherwise it stays null.
				if (eventBadge != null && !m_2.c0(eventBadge)) {
					badgeText = eventBadge;
				}
				View badge = cardLayoutBinding.badge;
				// A live channel without text shows Live with the indicator. Event text on a
				// non-live channel shows with the other background and no indicator. A live
				// channel with text keeps the live background and indicator but shows the text.
				// With neither, the badge is hidden.
				if (channel.isLive() || badgeText != null) {
					badge.setVisibility(0);
					badge.setBackgroundResource(channel.isLive() ? 2131230871 : 2131230872);
					String label = badgeText != null ? badgeText : str;
					cardLayoutBinding.contentTitleTwo.setText(label);
					cardLayoutBinding.liveIndicator.setVisibility(channel.isLive() ? 0 : 8);
				} else {
					badge.setVisibility(8);
				}
				ImageView imageView = cardLayoutBinding.logoImage;
				j3.g_2.d(imageView, "ivChannelLogo");
				FrameLayout frameLayout2 = (FrameLayout) cardLayoutBinding.logoPedestal;
				j3.g_2.d(frameLayout2, "logoPedestal");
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
				j3.g_2.e(channel2, "channel");
				String id2 = channel2.getId();
				ChannelListAdapter adapter2 = channelHolder.adapter;
				boolean a5 = j3.g_2.a(id2, (String) adapter2.selection);
				CardLayoutBinding cardLayoutBinding2 = channelHolder.binding;
				cardLayoutBinding2.contentTitle.setText(channel2.getName());
				cardLayoutBinding2.contentTitle.setTypeface(null, 1);
				// In drawer rows logoPedestal is the row that is selected and clicked, logoImage
				// is the favourite mark, contentLayout holds the badge and favoriteIcon receives
				// the logo.
				LinearLayout linearLayout = (LinearLayout) cardLayoutBinding2.logoPedestal;
				linearLayout.setSelected(a5);
				cardLayoutBinding2.logoImage.setVisibility(channel2.isFavorite() ? 0 : 8);
				boolean z2 = a5 || linearLayout.hasFocus();
				cardLayoutBinding2.contentTitle.setEllipsize(z2 ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
				cardLayoutBinding2.contentTitle.setSelected(z2);
				String eventBadge2 = channel2.getEventBadge();
				if (eventBadge2 != null && !m_2.c0(eventBadge2)) {
					badgeText = eventBadge2;
				}
				LinearLayout badge2 = (LinearLayout) cardLayoutBinding2.contentLayout;
				if (channel2.isLive() || badgeText != null) {
					badge2.setVisibility(0);
					badge2.setBackgroundResource(channel2.isLive() ? 2131230871 : 2131230872);
					String label2 = badgeText != null ? badgeText : str;
					cardLayoutBinding2.contentTitleTwo.setText(label2);
					cardLayoutBinding2.liveIndicator.setVisibility(channel2.isLive() ? 0 : 8);
				} else {
					badge2.setVisibility(8);
				}
				ImageView imageView2 = cardLayoutBinding2.favoriteIcon;
				j3.g_2.d(imageView2, "ivDrawerLogo");
				FrameLayout frameLayout3 = cardLayoutBinding2.mediaContainer;
				j3.g_2.d(frameLayout3, "drawerLogoPedestal");
				LogoLoader.loadLogo(imageView2, frameLayout3, channel2.getName(), channel2.getLogoUrl(), 96, 96, 3.0f, true, null);
				linearLayout.setOnClickListener(new ActionClickListener(adapter2, 4, channel2));
				linearLayout.setOnLongClickListener(new ChannelLongClickListener(adapter2, channel2, channelHolder, 1));
				linearLayout.setOnFocusChangeListener(new ChannelFocusListener(channelHolder, adapter2, 1));
				return;
			}
			default: {
				k_2 k_2Var = (k_2) w_2;
				// An unsupported row keeps its position but gets a 0 by 0 size, so position i
				// still matches index i of the label, subtitle and icon arrays.
				boolean supported = isCapabilitySupported(i4);
				k_2Var.a.setLayoutParams(supported ? new G_2(-1, -2) : new G_2(0, 0));
				k_2Var.u.setText(((String[]) this.primary)[i4]);
				TextView textView = k_2Var.v;
				String str2 = ((String[]) this.secondary)[i4];
				// A null subtitle or a null icon hides its view.
				if (str2 == null) {
					textView.setVisibility(8);
				} else {
					textView.setText(str2);
				}
				ImageView imageView3 = k_2Var.w;
				Drawable drawable = ((Drawable[]) obj2)[i4];
				if (drawable == null) {
					imageView3.setVisibility(8);
				} else {
					imageView3.setImageDrawable(drawable);
				}
				return;
			}
		}
	}

	/**
	 * With no player, every row is unsupported. Row 0 needs J1.a_2.b to accept 13, row 1 needs
	 * both 30 and 29, and any other row is always supported.
	 */
	public boolean isCapabilitySupported(int i4) {
		p_2 p_2Var = (p_2) this.selection;
		T_2 player = p_2Var.p0;
		if (player == null) {
			return false;
		}
		if (i4 == 0) {
			return ((J1.a_2) player).b(13);
		}
		if (i4 != 1) {
			return true;
		}
		return ((J1.a_2) player).b(30) && ((J1.a_2) p_2Var.p0).b(29);
	}

	/**
	 * Mode 0 always copies the new list, stores the selection and calls c, even when nothing
	 * differs.
	 */
	public void submitChannels(String str, List<Channel> list) {
		j3.g_2.e(list, "newList");
		switch (this.variant) {
			case 0: {
				ArrayList arrayList = (ArrayList) this.items;
				arrayList.clear();
				arrayList.addAll(list);
				this.selection = str;
				c();
				return;
			}
			default: {
				ArrayList arrayList2 = (ArrayList) this.items;
				// Same ids, stream urls and favorite flags in the same order
				boolean sameContent = arrayList2.size() == list.size();
				if (sameContent) {
					for (int index = 0; index < arrayList2.size(); index++) {
						Channel oldChannel = (Channel) arrayList2.get(index);
						Channel newChannel = list.get(index);
						if (!j3.g_2.a(oldChannel.getId(), newChannel.getId())
								|| !j3.g_2.a(oldChannel.getStreamUrl(), newChannel.getStreamUrl())
								|| oldChannel.isFavorite() != newChannel.isFavorite()) {
							sameContent = false;
							break;
						}
					}
				}
				if (!sameContent) {
					arrayList2.clear();
					arrayList2.addAll(list);
					this.selection = str;
					c();
					return;
				}
				// If the content is unchanged and the selection is equal too, nothing happens. The
				// new selection is stored before any d call, so code reading it afterwards sees
				// the new id. Example: list a, b, c with selection moving from b to c calls d(1),
				// then d(2).
				if (!j3.g_2.a((String) this.selection, str)) {
					String str2 = (String) this.selection;
					this.selection = str;
					if (str2 != null) {
						// Linear scan for the first channel with a matching id. If none matches,
						// -1 skips d, as when the old selection is no longer in the list.
						Iterator it = arrayList2.iterator();
						int i4 = 0;
						while (true) {
							if (it.hasNext()) {
								if (j3.g_2.a(((Channel) it.next()).getId(), str2)) {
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
							d(i4);
						}
					}
					if (str != null) {
						Iterator it2 = arrayList2.iterator();
						int i5 = 0;
						while (true) {
							if (it2.hasNext()) {
								if (j3.g_2.a(((Channel) it2.next()).getId(), str)) {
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
							d(i5);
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
