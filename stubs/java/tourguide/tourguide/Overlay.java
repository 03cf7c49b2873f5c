// Replacement for the TourGuide library (tourguide.tourguide, not served by Maven Central): the
// semi-transparent layer TourGuide lays over the screen, with the animations it comes and goes with.
package tourguide.tourguide;

import android.graphics.Color;
import android.view.animation.Animation;

public class Overlay {

    int mBackgroundColor = Color.parseColor("#99000000");
    Animation mEnterAnimation;
    Animation mExitAnimation;

    public Overlay setEnterAnimation(Animation enterAnimation) {
        mEnterAnimation = enterAnimation;
        return this;
    }

    public Overlay setExitAnimation(Animation exitAnimation) {
        mExitAnimation = exitAnimation;
        return this;
    }
}
