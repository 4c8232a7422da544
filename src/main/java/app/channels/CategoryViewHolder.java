/*
 * Holds one mode-0 category row for CategoryAdapter, keeping the adapter and row binding; the
 * binding's iconContainer goes to the superclass.
 */
package app.channels;

import androidx.recyclerview.widget.RecyclerView;

import ui.layout.TwoTextRowBinding;


public final class CategoryViewHolder extends RecyclerView.ViewHolder {

    public final CategoryAdapter adapter;
    public final TwoTextRowBinding binding;

    public CategoryViewHolder(CategoryAdapter adapter, TwoTextRowBinding binding) {
        super(binding.iconContainer);
        this.adapter = adapter;
        this.binding = binding;
    }

}
