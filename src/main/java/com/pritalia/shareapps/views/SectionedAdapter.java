/*
 * Maps between rows of the combined list and the wrapped adapter's positions, using a sorted array
 * of Section objects that each store their header's row. setSections must run before the headers
 * exist: it sorts, assigns each sectionedPosition and notifies. getSectionForPosition,
 * isSectionHeader and toBasePosition each scan the array from the start, so a lookup costs time in
 * proportion to the number of sections. View types, holder creation and binding go to the wrapped
 * adapter after the position is converted and the type shifted by one. Header rows are inflated
 * from the section layout and bound with the section title.
 */
package com.pritalia.shareapps.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a grid adapter and puts a header row (the section layout) before the first item of each
 * section. Positions this adapter takes and gives count the header rows; the wrapped adapter sees
 * its own positions.
 */
public class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Zero is kept for headers; the wrapped adapter's types are shifted up to avoid it.
     */
    private static final int SECTION_TYPE = 0;

    private final Context context;
    private final int sectionLayoutRes;
    private final int sectionTextViewId;
    /**
     * Raw type, so a holder of any type can be passed through; hence the unchecked warning is
     * suppressed on binding.
     */
    private final RecyclerView.Adapter baseAdapter;
    /**
     * Empty until setSections is called, so until then every row passes through to the wrapped
     * adapter unchanged.
     */
    private Section[] sections = new Section[0];

    /**
     * The grid's layout manager must be set on recyclerView first: a header row then spans every
     * column.
     */
    public SectionedAdapter(Context context, int sectionLayoutRes, int sectionTextViewId, RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {
        this.context = context;
        this.sectionLayoutRes = sectionLayoutRes;
        this.sectionTextViewId = sectionTextViewId;
        this.baseAdapter = baseAdapter;

        // With any other layout manager no span lookup is installed.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Called by the grid for each row; with 3 columns a header gets span 3 and an
                    // item span 1, so a header always takes a line of its own.
                    return isSectionHeader(position) ? layoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Sections are ordered by their first position; each header sits before that item, shifted by
     * the headers above it. For example, sections at 0 and 4 put headers at 0 and 5.
     */
    public void setSections(Section[] sections) {
        // Cloned so sorting leaves the caller's array order alone; the Section objects themselves
        // are shared and get their sectionedPosition written.
        this.sections = sections.clone();
        Arrays.sort(this.sections, new Comparator<Section>() {
            @Override
            public int compare(Section first, Section second) {
                return Integer.compare(first.firstPosition, second.firstPosition);
            }
        });
        for (int i = 0; i < this.sections.length; i++) {
            // Index i equals the number of headers above this one. Two sections with the same
            // firstPosition get consecutive header rows, and the first of them then holds no
            // items.
            this.sections[i].sectionedPosition = this.sections[i].firstPosition + i;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the section holding the row at position (its header or one of its items), or null
     * when the position lies before the first header.
     */
    public Section getSectionForPosition(int position) {
        // Stays null when the first header lies below position; sections starting at item 2 leave
        // rows 0 and 1 without a section.
        Section section = null;
        for (Section s : sections) {
            // Depends on the sort done in setSections: the last section whose header is at or
            // above position wins.
            if (s.sectionedPosition > position) {
                break;
            }
            section = s;
        }
        return section;
    }

    private boolean isSectionHeader(int position) {
        Section section = getSectionForPosition(position);
        return section != null && section.sectionedPosition == position;
    }

    /**
     * Counts the headers at or above position and subtracts them. With headers at 0 and 5, row 6
     * maps to item 4 and row 3 to item 2. Only item rows are passed here by this class.
     */
    private int toBasePosition(int position) {
        int headers = 0;
        for (Section s : sections) {
            if (s.sectionedPosition > position) {
                break;
            }
            headers++;
        }
        return position - headers;
    }

    @Override
    public int getItemCount() {
        // Each section adds exactly one row, whether or not its firstPosition lies inside the
        // wrapped adapter's range.
        return baseAdapter.getItemCount() + sections.length;
    }

    @Override
    public int getItemViewType(int position) {
        // The wrapped adapter's types are moved up by one so they never meet SECTION_TYPE.
        return isSectionHeader(position) ? SECTION_TYPE : baseAdapter.getItemViewType(toBasePosition(position)) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(context).inflate(sectionLayoutRes, parent, false);
            return new SectionViewHolder(view, view.findViewById(sectionTextViewId));
        }
        // Undoes the shift by one so the wrapped adapter gets back its own type.
        return baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Chooses by holder class; holders are created per view type, so this agrees with
        // getItemViewType.
        if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder) holder).title.setText(getSectionForPosition(position).title);
        } else {
            // The holder came from the wrapped adapter, so it is handed back to it unchanged.
            baseAdapter.onBindViewHolder(holder, toBasePosition(position));
        }
    }

    /**
     * title is the view found by sectionTextViewId in the inflated section layout.
     */
    static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(View view, TextView title) {
            super(view);
            this.title = title;
        }
    }

    public static class Section {
        int firstPosition;
        /**
         * Written by setSections; zero until the section has been passed to it.
         */
        int sectionedPosition;
        CharSequence title;

        /**
         * firstPosition is the wrapped adapter's position of the section's first item.
         */
        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }

        /**
         * The header row's position in this adapter.
         */
        public int getSectionedPosition() {
            return sectionedPosition;
        }

        public CharSequence getTitle() {
            return title;
        }
    }
}
