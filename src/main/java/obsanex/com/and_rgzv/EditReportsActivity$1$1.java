package obsanex.com.and_rgzv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Fills the offline map view from the first cached map row. It changes views, so it must run on
 * the UI thread.
 */
class EditReportsActivity$1$1 implements Runnable {
    final EditReportsActivity$1 this$1;

    public void run() {
        try {
            String pathOfflineMap = this.this$1.this$0.mapOfflineInDb.get(0).getPath();
            // The box is read as four comma-separated numbers: latMin, lonMin, latMax, lonMax.
            // Only IOException is caught, so a box with fewer fields or a non-number throws out of
            // run().
            String[] cord = this.this$1.this$0.mapOfflineInDb.get(0).getBox().split(",");
            this.this$1.this$0.latitudeMin =  Double.valueOf(cord[0]);
            this.this$1.this$0.longitudeMin = Double.valueOf(cord[1]);
            this.this$1.this$0.latitudeMax = Double.valueOf(cord[2]);
            this.this$1.this$0.longitudeMax = Double.valueOf(cord[3]);
            File f = new File(pathOfflineMap);
            if (f.exists()) {
                Display display = this.this$1.this$0.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;

                // The stream is opened only after exists() is true, so a missing file leaves the
                // view unchanged.
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, null);
                // Scales to a square as wide as the display, whatever the source shape. A 1080 px
                // wide display gives 1080x1080.
                this.this$1.this$0.bitmap1 =  Bitmap.createScaledBitmap(bitmap, width, width, false);
                this.this$1.this$0.imageMap.setImageBitmap(this.this$1.this$0.bitmap1);
                this.this$1.this$0.imageMap.setScaleType(ImageView.ScaleType.CENTER);
                this.this$1.val$realmap.addView(this.this$1.this$0.imageMap);
                // When online, the offline container is hidden. Otherwise showOnlineMap is called.
                if (EditReportsActivity.isOnline(this.this$1.this$0)) {
                    this.this$1.val$realmap.setVisibility(View.GONE);
                } else {
                    EditReportsActivity.showOnlineMap(this.this$1.this$0);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    EditReportsActivity$1$1(EditReportsActivity$1 this$1) {
        this.this$1 = this$1;
    }
}
