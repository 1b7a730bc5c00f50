/*
 * Starts the app as the launcher would, waits until the synced list shows a row with its image,
 * then draws the whole window into a PNG. It runs with native graphics so that drawing produces
 * real pixels.
 */
package obsanex.com.and_rgzv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the stand-in servers, then the app launched as a device does when its icon is
 * tapped; once its sync has listed the reports, a picture of the screen goes to
 * target/launcher.png. Run it with mvn test -Dtest=StartApp.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.host();
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest, so whichever activity is declared as
        // the launcher is built.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listReports);
        // getChildAt(0) needs the list laid out with at least one row. The second wait lets the
        // first row's picture finish loading before the capture.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        TestSupport.waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.imageReport)).getDrawable() != null);

        View decor = activity.getWindow().getDecorView();
        // With the qualifiers above, the screen is 360 by 640 dp at xhdpi's factor of 2, so 720 by
        // 1280 pixels, and the bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/launcher.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("The launcher's screen: " + out.getAbsolutePath());
    }
}
