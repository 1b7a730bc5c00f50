/*
 * Loads the first stored offline map record and shows it in the map container. The record's
 * comma-separated bounding box is split into the activity's four coordinate fields, and the image
 * file at its path is decoded. The image is scaled to a square of the parent's width and added to
 * the parent's layout inside the activity's ImageView. It changes views, which Android permits
 * only on the UI thread.
 */
package obsanex.com.and_rgzv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class LoadRegionActivity$1$1 implements Runnable {
    final  LoadRegionActivity$1 parent;
    LoadRegionActivity$1$1(LoadRegionActivity$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {

        try {
            String pathOfflineMap = parent.activity.mapOfflineInDb.get(0).getPath();
            // The box is read in a fixed order: min latitude, min longitude, max latitude, max
            // longitude. For example, "44.7,20.3,44.9,20.6" gives latitudeMin 44.7 and
            // longitudeMax 20.6.
            String[] cord = parent.activity.mapOfflineInDb.get(0).getBox().split(",");
            parent.activity.latitudeMin = Double.valueOf(cord[0]);
            parent.activity.longitudeMin = Double.valueOf(cord[1]);
            parent.activity.latitudeMax = Double.valueOf(cord[2]);
            parent.activity.longitudeMax = Double.valueOf(cord[3]);
            Bitmap offlineMapBitmap = BitmapFactory.decodeStream(new FileInputStream(new File(pathOfflineMap)), null, null);
            // The width is passed for both sides, so the result is square whatever the source
            // aspect ratio. The false flag turns off bilinear filtering.
            parent.activity.baseMapBitmap = Bitmap.createScaledBitmap(offlineMapBitmap, parent.width, parent.width, false);
            parent.activity.imageMap.setImageBitmap(parent.activity.baseMapBitmap);
            // CENTER draws the bitmap at its own size, centred, without further scaling.
            parent.activity.imageMap.setScaleType(ImageView.ScaleType.CENTER);
            parent.realmap.addView(parent.activity.imageMap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
