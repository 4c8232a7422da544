/*
 * Holder for CategoryAdapter rows: the binding's iconContainer goes to W_2 as the item view, and
 * the adapter and full binding stay reachable.
 */
package app.channels;

import u1.W_2;

import ui.layout.TwoTextRowBinding;

public final class SectionHolder extends W_2 {
    public final CategoryAdapter adapter;
    public final TwoTextRowBinding binding;

    public SectionHolder(CategoryAdapter categoryAdapter, TwoTextRowBinding twoTextRowBinding) {
        super(twoTextRowBinding.iconContainer);
        this.adapter = categoryAdapter;
        this.binding = twoTextRowBinding;
    }

}
