/*
 * Shows the picture read from the local file path in parent.imgUrl in parent.image, letting the
 * view size itself to the image's aspect ratio.
 */
package obsanex.com.and_rgzv;

import android.graphics.drawable.Drawable;

class ImageLoadRunnable implements Runnable {
    final ImageLoadTask parent;

    ImageLoadRunnable(ImageLoadTask imageTask) {
        parent = imageTask;
    }

    @Override
    public void run() {
        parent.image.setImageDrawable(Drawable.createFromPath(parent.imgUrl));
        parent.image.setAdjustViewBounds(true);
    }
}
