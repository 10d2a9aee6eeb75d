/*
 * A small stand-in for the SectionedRecyclerViewAdapter library, which is not served by any
 * registry; only the members this app calls.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its sections one after another. The rows of each section are taken when it is added and at
 * each notifyDataSetChanged, so a section that changes while a row binds (such as a header that
 * removes itself) keeps the row count that the RecyclerView was told until the next notify.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // A view type is the section's index times KINDS plus the kind of row.
    private static final int KINDS = 5;
    /**
     * The library also has a footer kind of row; this stub has none, so no section here can show a
     * footer.
     */
    private static final int HEADER = 0;
    private static final int ITEM = 1;
    private static final int LOADING = 2;
    private static final int FAILED = 3;
    private static final int EMPTY = 4;

    private final List<Section> sections = new ArrayList<>();

    public SectionedRecyclerViewAdapter() {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                for (Section section : sections) {
                    section.takeSnapshot();
                }
            }
        });
    }

    /**
     * Returns nothing, unlike the library, whose addSection returns a generated tag for the
     * section.
     */
    public void addSection(Section section) {
        section.takeSnapshot();
        sections.add(section);
    }

    @Override
    public int getItemCount() {
        // Sums the totals taken at the last notify, unlike the library, which reads each visible
        // section's current total at every call and skips hidden sections; this stub has no hidden
        // sections.
        int count = 0;
        for (Section section : sections) {
            count += section.getShownTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int sectionIndex = 0;
        for (Section section : sections) {
            int total = section.getShownTotal();
            if (position < total) {
                return sectionIndex * KINDS + kindAt(section, position);
            }
            position -= total;
            sectionIndex++;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    private static int kindAt(Section section, int positionInSection) {
        if (section.shownHeader && positionInSection == 0) {
            return HEADER;
        }
        switch (section.shownState) {
            case LOADING:
                return LOADING;
            case FAILED:
                return FAILED;
            case EMPTY:
                return EMPTY;
            default:
                return ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sections.get(viewType / KINDS);
        SectionParameters parameters = section.parameters;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType % KINDS) {
            case HEADER:
                return section.getHeaderViewHolder(inflate(inflater, parameters.headerResourceId, parent));
            case LOADING:
                return section.getLoadingViewHolder(inflate(inflater, parameters.loadingResourceId, parent));
            case FAILED:
                return section.getFailedViewHolder(inflate(inflater, parameters.failedResourceId, parent));
            case EMPTY:
                return section.getEmptyViewHolder(inflate(inflater, parameters.emptyResourceId, parent));
            default:
                return section.getItemViewHolder(inflate(inflater, parameters.itemResourceId, parent));
        }
    }

    private static View inflate(LayoutInflater inflater, int resourceId, ViewGroup parent) {
        return inflater.inflate(resourceId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (Section section : sections) {
            int total = section.getShownTotal();
            if (position < total) {
                switch (kindAt(section, position)) {
                    case HEADER:
                        section.onBindHeaderViewHolder(holder);
                        break;
                    case LOADING:
                        section.onBindLoadingViewHolder(holder);
                        break;
                    case FAILED:
                        section.onBindFailedViewHolder(holder);
                        break;
                    case EMPTY:
                        section.onBindEmptyViewHolder(holder);
                        break;
                    default:
                        section.onBindItemViewHolder(holder, section.shownHeader ? position - 1 : position);
                }
                return;
            }
            position -= total;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }
}
