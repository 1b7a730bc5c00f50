/*
 * Runnable that loads the first cached offline map into the parent's activity. It parses that
 * entry's comma-separated box into four latitude/longitude bounds, decodes the map image file and
 * scales it to a square as wide as the display. It then puts the result in imageMap inside the
 * parent's realmap container. It only reads and writes the activity's fields, so mapOfflineInDb
 * must hold at least one entry and imageMap must exist before it runs.
 */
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

class EditReportsActivity$1$1 implements Runnable {
    final EditReportsActivity$1 parent;

    public void run() {
        try {
            String pathOfflineMap = this.parent.activity.mapOfflineInDb.get(0).getPath();
            // The box parts map in order to latitudeMin, longitudeMin, latitudeMax, longitudeMax;
            // a non-numeric part throws NumberFormatException and fewer than four parts throws
            // ArrayIndexOutOfBoundsException, and neither is an IOException.
            String[] cord = this.parent.activity.mapOfflineInDb.get(0).getBox().split(",");
            this.parent.activity.latitudeMin =  Double.valueOf(cord[0]);
            this.parent.activity.longitudeMin = Double.valueOf(cord[1]);
            this.parent.activity.latitudeMax = Double.valueOf(cord[2]);
            this.parent.activity.longitudeMax = Double.valueOf(cord[3]);
            File f = new File(pathOfflineMap);
            // A missing map file still leaves the four bounds set but changes no view.
            if (f.exists()) {
                Display display = this.parent.activity.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;

                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, null);
                // Width is used for both sides, so a 1080-pixel-wide display gives a 1080 x 1080
                // bitmap whatever the source aspect ratio.
                this.parent.activity.offlineMapBitmap =  Bitmap.createScaledBitmap(bitmap, width, width, false);
                this.parent.activity.imageMap.setImageBitmap(this.parent.activity.offlineMapBitmap);
                this.parent.activity.imageMap.setScaleType(ImageView.ScaleType.CENTER);
                this.parent.realmap.addView(this.parent.activity.imageMap);
                // When isOnline returns true the realmap container is hidden; otherwise
                // showOnlineMap is called with the activity.
                if (EditReportsActivity.isOnline(this.parent.activity)) {
                    this.parent.realmap.setVisibility(View.GONE);
                } else {
                    EditReportsActivity.showOnlineMap(this.parent.activity);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    EditReportsActivity$1$1(EditReportsActivity$1 parent) {
        this.parent = parent;
    }
}
