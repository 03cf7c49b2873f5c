package app.sellevex.com.jobadmobile.Utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a view inside a map info window. The map draws an info window as a picture,
 * so the view gets its touches only through MapWrapperLayout, already in its own coordinates.
 * <p>
 * A touch that goes down on the view shows it pressed. Lifting the finger on the view keeps the
 * pressed look for CLICK_DELAY_MS, then releases it and calls onClickConfirmed(view, marker).
 * Moving off the view or a cancel releases it with no click. Each change of the pressed look
 * redraws the window through marker.showInfoWindow().
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

    /** How long the pressed look stays after the finger is lifted, before the click runs. */
    private static final long CLICK_DELAY_MS = 150;

    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Marker marker;
    private boolean pressed = false;

    private final Runnable confirmClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (endPress() && marker != null) {
                onClickConfirmed(view, marker);
            }
        }
    };

    /**
     * The pressed look is the view's own pressed state (setPressed), e.g. for a state-list
     * drawable.
     */
    public OnInfoWindowElemTouchListener(View view) {
        this(view, null, null);
    }

    /**
     * The pressed look swaps the view's background between the two drawables. With a null
     * drawable, the view's pressed state is used instead.
     */
    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    /**
     * The marker whose info window holds the view. It is redrawn on each change of the pressed
     * look and handed to onClickConfirmed.
     */
    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean inside = event.getX() >= 0 && event.getX() <= view.getWidth()
                && event.getY() >= 0 && event.getY() <= view.getHeight();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!inside) {
                    return false;
                }
                startPress();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!inside) {
                    endPress();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressed && inside) {
                    handler.postDelayed(confirmClickRunnable, CLICK_DELAY_MS);
                } else {
                    endPress();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endPress();
                break;
            default:
                break;
        }
        // The gesture went down on this view, so it keeps the rest of it.
        return true;
    }

    private void startPress() {
        handler.removeCallbacks(confirmClickRunnable);
        if (!pressed) {
            pressed = true;
            showPressed(true);
        }
    }

    /**
     * Returns true when the view was pressed, i.e. when this call released it.
     */
    private boolean endPress() {
        handler.removeCallbacks(confirmClickRunnable);
        if (pressed) {
            pressed = false;
            showPressed(false);
            return true;
        }
        return false;
    }

    private void showPressed(boolean isPressed) {
        if (bgDrawableNormal != null && bgDrawablePressed != null) {
            view.setBackground(isPressed ? bgDrawablePressed : bgDrawableNormal);
        } else {
            view.setPressed(isPressed);
        }
        if (marker != null) {
            marker.showInfoWindow();
        }
    }

    /**
     * Runs on the main thread once a touch on the view has been released on it.
     */
    protected abstract void onClickConfirmed(View v, Marker marker);
}
