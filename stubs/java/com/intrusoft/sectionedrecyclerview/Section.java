// Replacement for the Sectioned RecyclerView library (com.intrusoft.sectionedrecyclerview, not
// served by Maven Central): one section of a SectionRecyclerViewAdapter, a header with child rows.
package com.intrusoft.sectionedrecyclerview;

import java.util.List;

public interface Section<C> {
    List<C> getChildItems();
}
