/*
 * Loads the first stored offline map on the UI thread. It parses the map's bounding box into the
 * activity's latitude and longitude limits, decodes the map file, scales it to a square as wide as
 * the screen and places it in realmap. When a network is available the container is hidden
 * afterwards.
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

class MapInitRunnable implements Runnable {
    final MapInitTask parent;

    MapInitRunnable(MapInitTask mapInitTask){
        this.parent = mapInitTask;
    }

    @Override
    public void run() {
        try {
            String pathOfflineMap = parent.activity.mapOfflineInDb.get(0).getPath();
            // The box is four comma-separated numbers in the order latitude min, longitude min,
            // latitude max, longitude max; mapOfflineInDb must hold at least one entry.
            String [] cord = parent.activity.mapOfflineInDb.get(0).getBox().split(",");
            parent.activity.latitudeMin = Double.valueOf(cord[0]);
            parent.activity.longitudeMin = Double.valueOf(cord[1]);
            parent.activity.latitudeMax = Double.valueOf(cord[2]);
            parent.activity.longitudeMax = Double.valueOf(cord[3]);

            File mapFile = new File(pathOfflineMap);
            // The limits are set even when the file is missing; in that case no view is added.
            if (mapFile.exists()) {
                Display display = parent.activity.getWindowManager().getDefaultDisplay();

                Point size = new Point();
                display.getSize(size);
                int width = size.x;

                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(mapFile), null, null);
                // Example: a 1080-pixel-wide screen gives a 1080×1080 bitmap whatever the file's
                // own size.
                parent.activity.offlineMapBitmap = Bitmap.createScaledBitmap(bitmap, width, width, false);

                parent.activity.imageMap.setImageBitmap(parent.activity.offlineMapBitmap);
                parent.activity.imageMap.setScaleType(ImageView.ScaleType.CENTER);
                parent.realmap.addView(parent.activity.imageMap);
                // The view is added first and only then hidden, so it stays in realmap even when
                // isNetworkAvailable() is true.
                if (parent.activity.isNetworkAvailable()) {
                    parent.realmap.setVisibility(View.GONE);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
