package app.sellevex.com.jobadmobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: starts the backend replacement, then the launcher activity named in the
 * manifest under Robolectric at the device location given with -Ddevice.location=LAT,LNG, lets it load,
 * prints what the screen shows and saves it as target/screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startBackend();
        String[] location = System.getProperty("device.location", "3.1478,101.6953").split(",");
        TestSupport.setDeviceLocation(Double.parseDouble(location[0]), Double.parseDouble(location[1]));

        Class<? extends Activity> main = TestSupport.launcherActivity();
        Activity activity = Robolectric.buildActivity(main).setup().get();
        TestSupport.settle(Long.getLong("settle.millis", 4000));

        System.out.println("=== " + main.getSimpleName() + " shows ===");
        System.out.println(TestSupport.screenText(activity));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screen.png", "target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== saved " + System.getProperty("screen.png", "target/screen.png") + " ===");
    }
}
