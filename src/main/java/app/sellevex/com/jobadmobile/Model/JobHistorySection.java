/*
 * Groups JobHistory entries under a header text for the sectioned RecyclerView library, and sorts
 * sections by index with higher indexes first.
 */
package app.sellevex.com.jobadmobile.Model;

import com.intrusoft.sectionedrecyclerview.Section;

import java.util.List;

public class JobHistorySection implements Section<JobHistory>, Comparable<JobHistorySection> {



	int index;

    public List<JobHistory> childList;
    public String sectionText;

    
    public JobHistorySection(List<JobHistory> childList, String sectionText,int Index) {
        this.childList = childList;
        this.sectionText = sectionText;
        this.index = Index;
    }

    @Override
    public List<JobHistory> getChildItems() {
        return childList;
    }

    public String getSectionText() {
        return sectionText;
    }

    @Override
    public int compareTo(JobHistorySection another) {
        // Gives descending order: with indexes 5 and 3, the section with 5 gets -1 and sorts
        // first, and equal indexes give 0.
        return index >another.index ? -1: index < another.index ? 1 : 0;

    }


    
}
