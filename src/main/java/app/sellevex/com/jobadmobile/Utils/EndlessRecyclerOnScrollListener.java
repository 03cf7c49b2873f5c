package app.sellevex.com.jobadmobile.Utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the user scrolls down near the end of the list.
 * <p>
 * onLoadMore(page) runs once when fewer than VISIBLE_THRESHOLD rows are left below the visible
 * ones. It does not run again until the caller reports the page as handled with
 * dismissProgressBar(), or starts over with reset(). Only downward scrolls count: the
 * onScrolled(0, 0) call RecyclerView makes after a layout change never starts a load, and neither
 * does an empty list.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /** Rows left below the last visible one when the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 3;

    /** The page already on screen when the list is first filled. */
    private static final int FIRST_PAGE = 1;

    private final LinearLayoutManager layoutManager;
    private boolean loading = false;
    private int current_page = FIRST_PAGE;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy <= 0 || loading) {
            return;
        }

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        if (totalItemCount == 0 || firstVisibleItem == RecyclerView.NO_POSITION) {
            return;
        }

        if (totalItemCount - visibleItemCount <= firstVisibleItem + VISIBLE_THRESHOLD) {
            loading = true;
            current_page++;
            onLoadMore(current_page);
        }
    }

    /**
     * The page asked for last has been applied (or came back empty), so scrolling further down may
     * ask for the next one.
     */
    public void dismissProgressBar() {
        loading = false;
    }

    /**
     * Starts over at the first page, as when the list is reloaded from its start.
     */
    public void reset() {
        loading = false;
        current_page = FIRST_PAGE;
    }

    public abstract void onLoadMore(int current_page);
}
