/*
 * Shows one image full screen and lets the user zoom and pan it. onCreate reads the URL, wires the
 * toolbar's back button to finish(), and initView starts loading the image while showing a
 * progress bar. It also feeds each touch on the container to both a pinch detector and a gesture
 * detector. Pinch, drag and double tap all change the shared scale field or the image's
 * translation, and then call applyTransform, which keeps both in range.
 */
package app.sellevex.com.jobadmobile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.sellevex.com.jobadmobile.Utils.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows a job's image full size. Pinch zooms (1x to 5x), a drag pans the zoomed image, and a
 * double tap switches between 1x and 2.5x. JobDetailActivity passes the image URL under
 * "job_image".
 */
public class ZoomableImageViewActivity extends AppCompatActivity {

    public static final String JOB_IMAGE = "job_image";
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 5f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private FrameLayout zoomContainer;
    private ImageView zoomImage;
    private ProgressBar progressBar;
    private String imageUrl;

    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;
    /**
     * The current zoom factor, shared by the pinch and double-tap handlers; applyTransform clamps
     * it after each change.
     */
    private float scale = MIN_SCALE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoomable_image);

        // Without extras imageUrl stays null and is still passed to displayImage.
        if (getIntent().getExtras() != null) {
            imageUrl = getIntent().getStringExtra(JOB_IMAGE);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionToolbar(toolbar);

        initView();
    }

    private void setActionToolbar(Toolbar toolbar) {
        ImageView backBtn = (ImageView) toolbar.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        zoomContainer = (FrameLayout) findViewById(R.id.zoomContainer);
        zoomImage = (ImageView) findViewById(R.id.zoomImage);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Each of the three ways loading can end (failure, completion, cancel) hides the progress
        // bar again.
        ImageLoader.getInstance().displayImage(imageUrl, zoomImage, Utils.defaultOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
            }
        });

        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pinch factor multiplies the current zoom, so it can overshoot before
                // clamping: 4.8 times 1.1 gives 5.28, which applyTransform cuts back to 5.
                scale *= detector.getScaleFactor();
                applyTransform();
                return true;
            }
        });

        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At 1x a drag is ignored. The distances are the previous point minus the current
                // one, so subtracting them moves the image with the finger.
                if (scale > MIN_SCALE) {
                    zoomImage.setTranslationX(zoomImage.getTranslationX() - distanceX);
                    zoomImage.setTranslationY(zoomImage.getTranslationY() - distanceY);
                    applyTransform();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1x goes back to 1x (3.2x becomes 1x), and 1x goes to 2.5x. The
                // old translation is kept, but applyTransform then limits it to the new range.
                scale = scale > MIN_SCALE ? MIN_SCALE : DOUBLE_TAP_SCALE;
                applyTransform();
                return true;
            }
        });

        // The touches are read on the container, which does not move, so the drag distances stay
        // in screen units while the image itself is scaled and moved.
        zoomContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors see every event, so a pinch and a drag or double tap can be
                // recognised within one gesture.
                scaleGestureDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Applies the scale around the image's centre and keeps the image covering the screen: at 1x it
     * is centred, and zoomed in it can move at most by the part that sticks out on each side.
     */
    private void applyTransform() {
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        zoomImage.setScaleX(scale);
        zoomImage.setScaleY(scale);

        // With the default pivot at the image's centre, a 1080 px wide image at 2x is 2160 px wide
        // and sticks out 540 px on each side, so maxX is 540.
        float maxX = (scale - 1f) * zoomImage.getWidth() / 2f;
        float maxY = (scale - 1f) * zoomImage.getHeight() / 2f;
        // At 1x both limits are 0, so the image is moved back to centre.
        zoomImage.setTranslationX(Math.max(-maxX, Math.min(maxX, zoomImage.getTranslationX())));
        zoomImage.setTranslationY(Math.max(-maxY, Math.min(maxY, zoomImage.getTranslationY())));
    }
}
