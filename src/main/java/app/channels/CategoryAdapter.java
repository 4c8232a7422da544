/*
 * Shows CategoryItem rows, each with its title in bold and its count as text, in one of two
 * layouts fixed by the constructor. The one-argument constructor sets mode 0, and the byte
 * constructor sets mode 1. compareCategoryId holds the selected id, and a row whose id matches it
 * is marked selected. setItems replaces the list and the selection together. selectCategory moves
 * the selection and calls notifyItemChanged only for the old and new rows. findSelectedPosition maps the selection
 * back to an index.
 */
package app.channels;

import androidx.recyclerview.widget.RecyclerView;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import app.ui.callbacks.ActionClickListener;
import app.ui.callbacks.ChannelActionHandler;

import kotlin.text.StringsKt;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ui.layout.TwoTextRowBinding;
import app.ui.callbacks.GlassFactory;

import com.mellelia.aurastream.data.repository.CategoryItem;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;



public final class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Function1 host;
    /**
     * Starts as "Semua" in mode 0 and "INDONESIA" in mode 1. It need not name any item in the
     * list; when it names none, no row is shown selected.
     */
    public String compareCategoryId;
    public final int mode;
    public final ArrayList items;

    /**
     * In mode 1 a row's id is the hash code of its item's id string, so the id follows the item
     * wherever it moves in the list; other modes use the superclass.
     */
    @Override
    public long getItemId(int position) {
        switch (this.mode) {
            case 1:
                return ((CategoryItem) items.get(position)).getId().hashCode();
            default:
                return super.getItemId(position);
        }
    }

    public CategoryAdapter(ChannelActionHandler host) {
        this.mode = 0;
        this.host = host;
        items = new ArrayList();
        compareCategoryId = "Semua";
    }

    @Override
    public final int getItemCount() {
        switch (this.mode) {
            case 0:
                return items.size();
            default:
                return items.size();
        }
    }

    /**
     * The byte argument is never read; it only selects this mode-1 constructor, which calls setHasStableIds
     * after the fields are set.
     */
    public CategoryAdapter(ChannelActionHandler host, byte variant) {

        this.mode = 1;
        this.host = host;

        this.items = new ArrayList();
        this.compareCategoryId = "INDONESIA";

        this.setHasStableIds(true);
    }

    /**
     * The holder must be the type onCreateViewHolder made for the same mode, a CategoryViewHolder in mode 0 and a
     * SectionHolder otherwise, or the cast throws. Mode 0 checks selection with Intrinsics.areEqual and
     * passes 1 to ActionClickListener; other modes use StringsKt.equals and pass 3.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (mode) {
            case 0:
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;

                CategoryItem categoryItem = (CategoryItem) items.get(position);

                boolean isSelected = Intrinsics.areEqual(categoryItem.getId(), compareCategoryId);

                categoryViewHolder.binding.subtitleView.setText(categoryItem.getTitle());
                categoryViewHolder.binding.subtitleView.setTypeface(null, Typeface.BOLD);

                // The count is turned into a String first, because TextView.setText given an int
                // treats it as a resource id.
                String countString = String.valueOf(categoryItem.getCount());
                categoryViewHolder.binding.titleView.setText(countString);

                categoryViewHolder.binding.iconContainer.setSelected(isSelected);

                categoryViewHolder.binding.iconContainer.setOnClickListener(
                        new ActionClickListener(categoryViewHolder.adapter, 1, categoryItem)
                );
                break;

            default:
                SectionHolder sectionHolder = (SectionHolder) holder;
                CategoryItem sectionItem = (CategoryItem) items.get(position);
                boolean sectionSelected = StringsKt.equals(sectionItem.getId(), compareCategoryId, true);

                sectionHolder.binding.subtitleView.setText(sectionItem.getTitle());
                sectionHolder.binding.subtitleView.setTypeface(null, Typeface.BOLD);

                String sectionCountString = String.valueOf(sectionItem.getCount());
                sectionHolder.binding.titleView.setText(sectionCountString);

                sectionHolder.binding.iconContainer.setSelected(sectionSelected);

                sectionHolder.binding.iconContainer.setOnClickListener(
                        new ActionClickListener(sectionHolder.adapter, 3, sectionItem)
                );

                // Each bind sets a new FocusScaleListener, replacing the one left from the
                // holder's previous row.
                View.OnFocusChangeListener focusScaleListener = new FocusScaleListener();
                sectionHolder.binding.iconContainer.setOnFocusChangeListener(focusScaleListener);
                break;

        }
    }

    /**
     * Java matches switch labels by value, not by their place in the text, so mode 0 reaches case
     * 0 below and every other mode takes the default branch.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (this.mode) {
            default:
                LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
                View view = layoutInflater.inflate(2131558462, viewGroup, false);

                // missingViewId is set before each lookup. If the first TextView is absent the
                // exception names the first id, and if only the second is absent it names the
                // second.
                int missingViewId = 2131362407;
                TextView titleView = (TextView) view.findViewById(2131362407);

                if (titleView != null) {
                    missingViewId = 2131362408;
                    TextView subtitleView = (TextView) view.findViewById(2131362408);
                    if (subtitleView != null) {
                        // The inflated root must be a LinearLayout; it fills the first and last
                        // binding positions.
                        LinearLayout row = (LinearLayout) view;
                        TwoTextRowBinding twoTextBinding = new TwoTextRowBinding(row, titleView, subtitleView, row);

                        Context context = viewGroup.getContext();
                        row.setBackground(GlassFactory.createSubtleGlass(context, 12.0f));

                        SectionHolder sectionHolder = new SectionHolder(this, twoTextBinding);
                        return sectionHolder;
                    }
                }
                String resourceName = view.getResources().getResourceName(missingViewId);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));

             case 0:
                 layoutInflater = LayoutInflater.from(viewGroup.getContext());
                 view = layoutInflater.inflate(2131558458, viewGroup, false);
                 LinearLayout rowLayout = (LinearLayout) view;

                 missingViewId = 2131362420;
                 TextView primaryText = (TextView) view.findViewById(2131362420);

                 if (primaryText != null) {
                     missingViewId = 2131362421;
                     TextView secondaryText = (TextView) view.findViewById(2131362421);
                     if (secondaryText != null) {
                         // Here the root fills the first two binding positions and the TextViews
                         // the last two, unlike the default layout. Which binding field holds
                         // which view therefore depends on mode.
                         TwoTextRowBinding rowBinding = new TwoTextRowBinding(rowLayout, rowLayout, primaryText, secondaryText);
                         Context context = viewGroup.getContext();
                         rowLayout.setBackground(GlassFactory.createPanelGlass(context, 11.0f));

                         return new CategoryViewHolder(this, rowBinding);
                     }
                 }

                 resourceName = view.getResources().getResourceName(missingViewId);
                 throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
    }

    /**
     * Returns at once when StringsKt.equals matches the current and new ids. The old index is found before
     * compareCategoryId is overwritten, which this search needs. Example: with ids [A, B, C] and B
     * selected, selectCategory(C) gives oldIndex 1 and newIndex 2, so notifyItemChanged(1) and then notifyItemChanged(2) are
     * called. An id missing from the list gives -1, and its call is skipped.
     */
    public void selectCategory(String categoryId) {
        if (StringsKt.equals(compareCategoryId, categoryId, true)) {
            return;
        }
        Iterator oldIterator = items.iterator();
        int oldIndex = 0;
        while (true) {
            if (!oldIterator.hasNext()) {
                oldIndex = -1;
                break;
            }
            boolean oldMatch = StringsKt.equals(((CategoryItem) oldIterator.next()).getId(), compareCategoryId, true);
            if (oldMatch) {
                break;
            }
            oldIndex++;
        }
        Iterator newIterator = items.iterator();
        int newIndex = 0;
        while (true) {
            if (!newIterator.hasNext()) {
                newIndex = -1;
                break;
            }
            boolean newMatch = StringsKt.equals(((CategoryItem) newIterator.next()).getId(), categoryId, true);
            if (newMatch) {
                break;
            }
            newIndex++;
        }

        compareCategoryId = categoryId;
        if (oldIndex != -1) {
            notifyItemChanged(oldIndex);
        }
        if (newIndex != -1) {
            notifyItemChanged(newIndex);
        }
    }

    /**
     * The list is cleared before the copy, so passing the adapter's own items list leaves it
     * empty, and a null list throws after the clear. notifyDataSetChanged is called once, after both the list and the
     * selection are set.
     */
    public void setItems(String selectedId, List newItems) {
        items.clear();
        items.addAll(newItems);
        compareCategoryId = selectedId;
        notifyDataSetChanged();
    }

    /**
     * Returns the first index whose id matches the selection under StringsKt.equals, or 0 when none matches
     * or the list is empty. A result of 0 therefore can't tell the first row apart from no match.
     */
    public int findSelectedPosition() {
        Iterator iterator = items.iterator();
        int index = 0;
        while (true) {
            if (!iterator.hasNext()) {
                index = -1;
                break;
            }
            boolean match = StringsKt.equals(((CategoryItem) iterator.next()).getId(), compareCategoryId, true);
            if (match) {
                break;
            }
            index++;
        }
        if (index < 0) {
            return 0;
        }
        return index;
    }

}
