/*
 * Pre-draw hook on the actions row's view tree that scrolls the drawer list to a channel position
 * and then gives focus to that item. It works in two passes that share the flag in scrolled:
 * the first pass scrolls and cancels the frame, and the next pass focuses the item and removes the
 * listener. When the actions row is no longer visible, the listener removes itself and clears the
 * smoothScrollEnabled flag on both CenteringLinearLayoutManager objects, either of which may be null.
 */
package app.ui.callbacks;

import kotlin.ranges.RangesKt;

import kotlin.jvm.internal.Ref;


import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.mellelia.aurastream.ui.MainActivity;

import app.channels.CategoryAdapter;

import ui.layout.PlayerScreenBinding;


/**
 * DrawerPreDrawListener — menunggu tata letak navigasi laci sebelum menggulir
 * dan memfokuskan item kanal.
 */
public final class DrawerPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final MainActivity activity;

    public final CenteringLinearLayoutManager categoryManager;

    public final CenteringLinearLayoutManager channelManager;

    /**
     * scrolled.element records whether the scroll has happened, so the listener's two passes share
     * this flag.
     */
    public final Ref.BooleanRef scrolled;

    public final int position;

    public DrawerPreDrawListener(MainActivity activity, CenteringLinearLayoutManager categoryManager, CenteringLinearLayoutManager channelManager, Ref.BooleanRef scrolled, int position) {
        this.activity = activity;
        this.categoryManager = categoryManager;
        this.channelManager = channelManager;
        this.scrolled = scrolled;
        this.position = position;
    }

    @Override
    public boolean onPreDraw() {
        PlayerScreenBinding binding = activity.binding;
        
        // If the row closed before focus was given, the listener detaches and lets the frame draw,
        // so it never fires on a hidden row.
        if (binding.drawerPanel.getVisibility() != View.VISIBLE) {
            binding.drawerPanel.getViewTreeObserver().removeOnPreDrawListener(this);
            if (categoryManager != null) {
                categoryManager.smoothScrollEnabled = false;
            }
            if (channelManager != null) {
                channelManager.smoothScrollEnabled = false;
            }
            return true;
        }
        
        boolean alreadyScrolled = scrolled.element;
        int targetPos = this.position;
        
        // Gulir dulu dan tunda penggambaran; fokus diberikan pada penggambaran berikutnya
        if (!alreadyScrolled) {
            scrolled.element = true;
            if (activity.isTvDevice) {
                RecyclerView categoryRv = binding.rvDrawerCategories;
                
                CategoryAdapter tvCategoryAdapter = activity.tvCategoryAdapter;
                activity.scrollToCenter(categoryRv, tvCategoryAdapter.findSelectedPosition(), null);
            }
            
            RecyclerView rvDrawerChannels = binding.rvDrawerChannels;
            
            activity.scrollToCenter(rvDrawerChannels, targetPos, null);
            // Returning false cancels this frame, so another pre-draw comes after the scroll has
            // moved the list and the item can be looked up then.
            return false;
        }
        
        // The listener removes itself before focusing, so the focus pass runs only once.
        binding.drawerPanel.getViewTreeObserver().removeOnPreDrawListener(this);
        
        int itemCount = 0;
        RecyclerView.Adapter channelAdapter = binding.rvDrawerChannels.getAdapter();
        if (channelAdapter != null) {
            itemCount = channelAdapter.getItemCount();
        }
        
        if (itemCount > 0) {
            // The position is clamped to 0..itemCount - 1 to pick the index; an empty adapter
            // skips focusing entirely.
            int targetIndex = RangesKt.coerceIn(targetPos, 0, itemCount - 1);
            
            RecyclerView.ViewHolder holder = binding.rvDrawerChannels.findViewHolderForAdapterPosition(targetIndex);
            
            View targetView = null;
            if (holder != null) {
                targetView = holder.itemView;
            }
            // If no view holder is bound at that index, the list's first child gets focus instead.
            if (targetView == null) {
                targetView = binding.rvDrawerChannels.getChildAt(0);
            }
            
            if (targetView != null) {
                targetView.requestFocus();
            }
        }
        
        // The Runnable built from both managers is posted to the list, so it runs after the current frame
        // rather than during this pre-draw.
        Runnable runnable = () -> {
            if (categoryManager != null) {
                categoryManager.smoothScrollEnabled = false;
            }
            if (channelManager != null) {
                channelManager.smoothScrollEnabled = false;
            }
        };
        binding.rvDrawerChannels.post(runnable);
        return true;
    }
}
