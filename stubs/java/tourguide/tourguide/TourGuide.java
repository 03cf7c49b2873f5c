// Replacement for the TourGuide library (tourguide.tourguide, not served by Maven Central), kept
// plain: playOn(view) adds to the activity's content view (android.R.id.content) a full-screen
// semi-transparent FrameLayout (the Overlay) holding a ring on the target's centre (the Pointer)
// and a box with the ToolTip's title and description in TextViews, above or below the target. The
// layer takes no touches, so the target (and the rest of the screen) can still be tapped, as the
// Click technique asks. cleanUp() removes it (after the Overlay's exit animation, if one is set).
package tourguide.tourguide;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builder-style setters only store settings, and playOn is what uses them: it first removes any
 * layer left from an earlier call, then builds the layer from whichever of Overlay, Pointer and
 * ToolTip were set. It registers a global-layout listener that calls position() on each layout
 * pass, because view sizes and window locations are only known after layout. position() turns the
 * target's window location into frame coordinates, centres the pointer there and keeps the tooltip
 * inside the frame, 8dp above or below the target. cleanUp and cleanUpNow call detach() first,
 * which removes the listener and clears the view fields; with an exit animation, the frame itself
 * is removed later by a main-thread post timed to the animation's duration.
 */
public class TourGuide {

    public enum Technique {
        Click
    }

    private final Activity mActivity;
    private Technique mTechnique;
    private Pointer mPointer;
    private ToolTip mToolTip;
    private Overlay mOverlay;

    private View mTarget;
    private FrameLayout mFrame;
    private View mPointerView;
    private View mToolTipView;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    private TourGuide(Activity activity) {
        mActivity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        mTechnique = technique;
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        mPointer = pointer;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        mToolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        mOverlay = overlay;
        return this;
    }

    public TourGuide playOn(View targetView) {
        cleanUpNow();
        mTarget = targetView;
        ViewGroup content = (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (content == null || targetView == null) {
            return this;
        }

        FrameLayout frame = new FrameLayout(mActivity);
        if (mOverlay != null) {
            frame.setBackgroundColor(mOverlay.mBackgroundColor);
        }

        if (mPointer != null) {
            View pointerView = new View(mActivity);
            GradientDrawable ring = new GradientDrawable();
            ring.setShape(GradientDrawable.OVAL);
            ring.setColor((mPointer.mColor & 0x00FFFFFF) | 0x55000000);
            ring.setStroke(dip(3), mPointer.mColor);
            pointerView.setBackground(ring);
            int size = dip(36);
            frame.addView(pointerView, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));
            mPointerView = pointerView;
        }

        if (mToolTip != null) {
            LinearLayout box = new LinearLayout(mActivity);
            box.setOrientation(LinearLayout.VERTICAL);
            int pad = dip(12);
            box.setPadding(pad, pad, pad, pad);
            box.setBackgroundColor(mToolTip.mBackgroundColor);
            if (mToolTip.mTitle != null) {
                TextView title = new TextView(mActivity);
                title.setText(mToolTip.mTitle);
                title.setTextColor(mToolTip.mTextColor);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                title.setGravity(Gravity.CENTER_HORIZONTAL);
                box.addView(title);
            }
            if (mToolTip.mDescription != null) {
                TextView description = new TextView(mActivity);
                description.setText(mToolTip.mDescription);
                description.setTextColor(mToolTip.mTextColor);
                description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                description.setGravity(Gravity.CENTER_HORIZONTAL);
                box.addView(description);
            }
            frame.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
            mToolTipView = box;
        }

        content.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mFrame = frame;

        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                position();
            }
        };
        frame.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);

        if (mOverlay != null && mOverlay.mEnterAnimation != null) {
            frame.startAnimation(mOverlay.mEnterAnimation);
        }
        return this;
    }

    /** Removes the overlay; does nothing when it is not shown. */
    public void cleanUp() {
        final FrameLayout frame = mFrame;
        if (frame == null) {
            return;
        }
        detach();
        if (mOverlay != null && mOverlay.mExitAnimation != null) {
            frame.startAnimation(mOverlay.mExitAnimation);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeFromParent(frame);
                }
            }, mOverlay.mExitAnimation.getDuration());
        } else {
            removeFromParent(frame);
        }
    }

    private void cleanUpNow() {
        FrameLayout frame = mFrame;
        if (frame != null) {
            detach();
            removeFromParent(frame);
        }
    }

    private void detach() {
        if (mLayoutListener != null && mFrame != null) {
            mFrame.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
        mLayoutListener = null;
        mFrame = null;
        mPointerView = null;
        mToolTipView = null;
    }

    private static void removeFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Places the pointer on the target's centre and the tooltip above or below the target. */
    private void position() {
        FrameLayout frame = mFrame;
        View target = mTarget;
        if (frame == null || target == null) {
            return;
        }
        int[] frameAt = new int[2];
        int[] targetAt = new int[2];
        frame.getLocationInWindow(frameAt);
        target.getLocationInWindow(targetAt);
        int left = targetAt[0] - frameAt[0];
        int top = targetAt[1] - frameAt[1];
        int centreX = left + target.getWidth() / 2;
        int centreY = top + target.getHeight() / 2;

        if (mPointerView != null) {
            mPointerView.setTranslationX(centreX - mPointerView.getWidth() / 2f);
            mPointerView.setTranslationY(centreY - mPointerView.getHeight() / 2f);
        }
        if (mToolTipView != null) {
            int width = mToolTipView.getWidth();
            int height = mToolTipView.getHeight();
            int x = Math.max(0, Math.min(centreX - width / 2, frame.getWidth() - width));
            int y;
            if ((mToolTip.mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
                y = top - height - dip(8);
            } else {
                y = top + target.getHeight() + dip(8);
            }
            y = Math.max(0, Math.min(y, frame.getHeight() - height));
            mToolTipView.setTranslationX(x);
            mToolTipView.setTranslationY(y);
        }
    }

    private int dip(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mActivity.getResources().getDisplayMetrics());
    }
}
