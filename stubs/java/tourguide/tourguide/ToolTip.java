// Replacement for the TourGuide library (tourguide.tourguide, not served by Maven Central): the
// title and description TourGuide shows next to the view it plays on; gravity Gravity.TOP puts it
// above the view, Gravity.BOTTOM (or anything else) below.
package tourguide.tourguide;

import android.graphics.Color;

public class ToolTip {

    String mTitle;
    String mDescription;
    int mGravity;
    int mBackgroundColor = Color.parseColor("#3498db");
    int mTextColor = Color.WHITE;

    public ToolTip setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        mDescription = description;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }
}
