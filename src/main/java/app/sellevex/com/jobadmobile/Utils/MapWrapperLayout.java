package app.sellevex.com.jobadmobile.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Wraps the map so the views inside a custom info window can be touched. The map only draws an
 * info window as a picture, so this layout hands a copy of each touch to the window view, moved
 * into the window's own coordinates, and passes the touch on to the map as well unless the window
 * took it.
 * <p>
 * Where the window is: centred over the marker's point, with its bottom edge bottomOffsetPixels
 * above it (the height of the marker icon). The marker's point is taken to be where the touch that
 * opened the window went down, as a tap on a marker does not move the map here
 * (LandingActivity's onMarkerClick returns true). A window opened with no touch seen yet is taken
 * to sit over the middle of the map. Panning the map while the window is open is not followed.
 */
public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap map;
    private int bottomOffsetPixels;
    private Marker marker;
    private View infoWindow;

    /** The marker's point on this layout, once a window has been opened by a touch here. */
    private boolean hasAnchor = false;
    private float anchorX;
    private float anchorY;

    /** Where the last touch went down, unless the info window took it. */
    private boolean hasPendingDown = false;
    private float pendingDownX;
    private float pendingDownY;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run once the map is ready. bottomOffsetPixels is the gap between the marker's point and
     * the bottom of its info window.
     */
    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    /**
     * Called each time the map asks for the info window (InfoWindowAdapter.getInfoWindow).
     */
    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
        if (hasPendingDown) {
            // The window was opened by the touch that just went down on the map.
            anchorX = pendingDownX;
            anchorY = pendingDownY;
            hasAnchor = true;
            hasPendingDown = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handledByWindow = false;
        // A window placed in this view tree gets its touches the normal way.
        if (map != null && marker != null && infoWindow != null && infoWindow.getParent() == null
                && marker.isInfoWindowShown()) {
            layoutInfoWindowIfNeeded();
            float pointX = hasAnchor ? anchorX : getWidth() / 2f;
            float pointY = hasAnchor ? anchorY : getHeight() / 2f;
            float left = pointX - infoWindow.getWidth() / 2f;
            float top = pointY - infoWindow.getHeight() - bottomOffsetPixels;

            MotionEvent copy = MotionEvent.obtain(ev);
            copy.offsetLocation(-left, -top);
            handledByWindow = infoWindow.dispatchTouchEvent(copy);
            copy.recycle();
        }

        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            hasPendingDown = !handledByWindow;
            pendingDownX = ev.getX();
            pendingDownY = ev.getY();
        }

        return handledByWindow || super.dispatchTouchEvent(ev);
    }

    /**
     * The window view is never attached here, so it is measured and laid out at its wrapped size
     * when nothing else has done so for its current content.
     */
    private void layoutInfoWindowIfNeeded() {
        if (infoWindow.getWidth() == 0 || infoWindow.isLayoutRequested()) {
            int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            infoWindow.measure(spec, spec);
            infoWindow.layout(0, 0, infoWindow.getMeasuredWidth(), infoWindow.getMeasuredHeight());
        }
    }
}
