// Replacement for the Sectioned RecyclerView library (com.intrusoft.sectionedrecyclerview, not
// served by Maven Central): a RecyclerView adapter over a list of sections, shown flat as one
// header row per section followed by a row per child item. Subclasses create and bind the two
// kinds of holders. Positions are worked out from the live section list on every call, so a
// change to the list followed by notifyDataSetChanged() shows the new rows.
package com.intrusoft.sectionedrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public abstract class SectionRecyclerViewAdapter<S extends Section<C>, C,
        SVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_SECTION = 0;
    private static final int VIEW_TYPE_CHILD = 1;

    private final Context mContext;
    private final List<S> mSections;

    public SectionRecyclerViewAdapter(Context context, List<S> sectionItemList) {
        mContext = context;
        mSections = sectionItemList;
    }

    public abstract SVH onCreateSectionViewHolder(ViewGroup sectionViewGroup, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup, int viewType);

    public abstract void onBindSectionViewHolder(SVH sectionViewHolder, int sectionPosition, S section);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int sectionPosition, int childPosition, C child);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_SECTION) {
            return onCreateSectionViewHolder(parent, viewType);
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] place = locate(position);
        S section = mSections.get(place[0]);
        if (place[1] < 0) {
            onBindSectionViewHolder((SVH) holder, place[0], section);
        } else {
            onBindChildViewHolder((CVH) holder, place[0], place[1], childrenOf(section).get(place[1]));
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (mSections != null) {
            for (S section : mSections) {
                count += 1 + childrenOf(section).size();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? VIEW_TYPE_SECTION : VIEW_TYPE_CHILD;
    }

    /** {section index, child index} of a flat position; child index -1 for the header row. */
    private int[] locate(int position) {
        int start = 0;
        for (int i = 0; i < mSections.size(); i++) {
            int size = childrenOf(mSections.get(i)).size();
            if (position == start) {
                return new int[]{i, -1};
            }
            if (position <= start + size) {
                return new int[]{i, position - start - 1};
            }
            start += 1 + size;
        }
        throw new IndexOutOfBoundsException("Position " + position + " of " + getItemCount());
    }

    private List<C> childrenOf(S section) {
        List<C> children = section.getChildItems();
        return children != null ? children : Collections.<C>emptyList();
    }
}
