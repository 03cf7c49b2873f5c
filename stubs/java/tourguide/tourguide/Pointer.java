// Replacement for the TourGuide library (tourguide.tourguide, not served by Maven Central): the
// pointer TourGuide draws on the centre of the view it plays on (a white ring).
package tourguide.tourguide;

import android.graphics.Color;

public class Pointer {

    int mColor = Color.WHITE;
}
