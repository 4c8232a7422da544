/*
 * Holds one mode-0 category row for CategoryAdapter, keeping the adapter and row binding; the
 * binding's iconContainer goes to the superclass.
 */
package app.channels;

import ui.layout.TwoTextRowBinding;

import u1.W_2;

public final class CategoryViewHolder extends W_2 {

    public final CategoryAdapter adapter;
    public final TwoTextRowBinding binding;

    public CategoryViewHolder(CategoryAdapter ca, TwoTextRowBinding tcb) {
        super(tcb.iconContainer);
        this.adapter = ca;
        this.binding = tcb;
    }

}
