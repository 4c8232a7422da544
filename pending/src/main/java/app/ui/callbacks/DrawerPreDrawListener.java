/*
 * Pre-draw hook on the actions row's view tree that scrolls the drawer list to a channel position
 * and then gives focus to that item. It works in two passes that share the flag in layoutState:
 * the first pass scrolls and cancels the frame, and the next pass focuses the item and removes the
 * listener. When the actions row is no longer visible, the listener removes itself and clears the
 * active flag on both DrawerFocusGuard objects, either of which may be null.
 */
package app.ui.callbacks;

import B0.T_2;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.mellelia.aurastream.ui.MainActivity;

import app.channels.CategoryAdapter;

import ui.layout.PlayerScreenBinding;

import u1.W_2;

/**
 * DrawerPreDrawListener — menunggu tata letak navigasi laci sebelum menggulir
 * dan memfokuskan item kanal.
 */
public final class DrawerPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final MainActivity activity;

    public final DrawerFocusGuard first;

    public final DrawerFocusGuard second;

    /**
     * layoutState.i records whether the scroll has happened, so the listener's two passes share
     * this flag.
     */
    public final j3.j_2 layoutState;

    public final int position;

    public DrawerPreDrawListener(MainActivity activity, DrawerFocusGuard first, DrawerFocusGuard second, j3.j_2 layoutState, int position) {
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.layoutState = layoutState;
        this.position = position;
    }

    @Override
    public boolean onPreDraw() {
        PlayerScreenBinding binding = activity.binding;
        
        // If the row closed before focus was given, the listener detaches and lets the frame draw,
        // so it never fires on a hidden row.
        if (binding.actionsRow.getVisibility() != View.VISIBLE) {
            binding = activity.binding;
            binding.actionsRow.getViewTreeObserver().removeOnPreDrawListener(this);
            if (first != null) {
                first.active = false;
            }
            if (second != null) {
                second.active = false;
            }
            return true;
        }
        
        boolean alreadyScrolled = layoutState.i;
        int targetPos = this.position;
        
        // Gulir dulu dan tunda penggambaran; fokus diberikan pada penggambaran berikutnya
        if (!alreadyScrolled) {
            layoutState.i = true;
            if (activity.isTvDevice) {
                PlayerScreenBinding playerScreenBinding2 = activity.binding;
                RecyclerView categoryRv = playerScreenBinding2.rvDrawerCategories;
                
                CategoryAdapter tvCategoryAdapter = activity.tvCategoryAdapter;
                activity.smoothScrollToPosition(categoryRv, tvCategoryAdapter.findSelectedPosition(), null);
            }
            
            PlayerScreenBinding playerScreenBinding3 = activity.binding;
            RecyclerView rvDrawerChannels = playerScreenBinding3.rvDrawerChannels;
            
            activity.smoothScrollToPosition(rvDrawerChannels, targetPos, null);
            // Returning false cancels this frame, so another pre-draw comes after the scroll has
            // moved the list and the item can be looked up then.
            return false;
        }
        
        PlayerScreenBinding playerScreenBinding4 = activity.binding;
        // The listener removes itself before focusing, so the focus pass runs only once.
        playerScreenBinding4.actionsRow.getViewTreeObserver().removeOnPreDrawListener(this);
        
        int itemCount = 0;
        PlayerScreenBinding playerScreenBinding5 = activity.binding;
        u1.x_2 channelAdapter = playerScreenBinding5.rvDrawerChannels.getAdapter();
        if (channelAdapter != null) {
            itemCount = channelAdapter.a();
        }
        
        if (itemCount > 0) {
            // The position, 0 and itemCount - 1 go to G3.m_2.l to pick the index; an empty adapter
            // skips focusing entirely.
            int targetIndex = G3.m_2.l(targetPos, 0, itemCount - 1);
            
            PlayerScreenBinding playerScreenBinding6 = activity.binding;
            W_2 holder = playerScreenBinding6.rvDrawerChannels.H(targetIndex);
            
            View targetView = null;
            if (holder != null) {
                targetView = holder.a;
            }
            // If no view holder is bound at that index, the list's first child gets focus instead.
            if (targetView == null) {
                PlayerScreenBinding playerScreenBinding7 = activity.binding;
                targetView = playerScreenBinding7.rvDrawerChannels.getChildAt(0);
            }
            
            if (targetView != null) {
                targetView.requestFocus();
            }
        }
        
        PlayerScreenBinding playerScreenBinding8 = activity.binding;
        // The T_2 built from both guards is posted to the list, so it runs after the current frame
        // rather than during this pre-draw.
        T_2 runnable = new T_2(first, 7, second);
        playerScreenBinding8.rvDrawerChannels.post(runnable);
        return true;
    }
}
