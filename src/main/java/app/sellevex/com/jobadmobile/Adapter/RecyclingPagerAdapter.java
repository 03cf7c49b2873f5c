package app.sellevex.com.jobadmobile.Adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A PagerAdapter that hands its subclasses a page view to reuse, the way a ListView adapter
 * works. A subclass builds or rebinds a page in getView(position, convertView, container).
 * convertView is a page that the pager destroyed earlier, of the same view type, or null.
 * <p>
 * View types: with getViewTypeCount() == 1 (the default), getItemViewType is not used for
 * recycling, and every page can be reused for any position. A subclass may therefore return any
 * value there, even the position itself. With more than one type, only types in
 * [0, getViewTypeCount()) are recycled, each in its own pile. Pages of other types are dropped
 * when they are destroyed.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /** Destroyed pages kept for reuse, by view type (type 0 only when there is a single type). */
    private final SparseArray<ArrayList<View>> scrapViews = new SparseArray<ArrayList<View>>();

    /** The pages now in the pager, with the view type each was created for. */
    private final Map<View, Integer> activeViewTypes = new HashMap<View, Integer>();

    /**
     * Returns the page for position. convertView is an old page of the same view type to rebind,
     * or null when none is free.
     */
    public abstract View getView(int position, View convertView, ViewGroup container);

    public int getItemViewType(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int viewType = recycleType(getItemViewType(position));
        View convertView = takeScrapView(viewType);
        View view = getView(position, convertView, container);

        // A page can still sit in another parent, e.g. when getView returned a view it keeps
        // itself. addView would throw in that case.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        container.addView(view);
        activeViewTypes.put(view, viewType);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        Integer viewType = activeViewTypes.remove(view);
        if (viewType != null && viewType >= 0) {
            ArrayList<View> scrap = scrapViews.get(viewType);
            if (scrap == null) {
                scrap = new ArrayList<View>();
                scrapViews.put(viewType, scrap);
            }
            scrap.add(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The pile a page of this type goes to: 0 for every page when there is a single type, the
     * type itself when it is a valid one, and -1 (not recycled) otherwise.
     */
    private int recycleType(int viewType) {
        int count = getViewTypeCount();
        if (count <= 1) {
            return 0;
        }
        return viewType >= 0 && viewType < count ? viewType : -1;
    }

    private View takeScrapView(int viewType) {
        if (viewType < 0) {
            return null;
        }
        ArrayList<View> scrap = scrapViews.get(viewType);
        if (scrap == null || scrap.isEmpty()) {
            return null;
        }
        return scrap.remove(scrap.size() - 1);
    }
}
