/*
 * Callback with no arguments, invoked to request loading more items.
 */
package app.sellevex.com.jobadmobile.Utils;

public interface OnLoadMoreListener {
    void onLoadMore();
}
