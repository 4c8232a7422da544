/*
 * Holder for CategoryAdapter rows: the binding's iconContainer goes to ViewHolder as the item view, and
 * the adapter and full binding stay reachable.
 */
package app.channels;

import androidx.recyclerview.widget.RecyclerView;


import ui.layout.TwoTextRowBinding;

public final class SectionHolder extends RecyclerView.ViewHolder {
    public final CategoryAdapter adapter;
    public final TwoTextRowBinding binding;

    public SectionHolder(CategoryAdapter adapter, TwoTextRowBinding binding) {
        super(binding.iconContainer);
        this.adapter = adapter;
        this.binding = binding;
    }

}
