/*
 * Loads a remote image into an ImageView with Picasso, then sizes the view to full width and a
 * fixed 350-pixel height and makes a tap open the full image through ImageClickListener.
 */
package obsanex.com.and_rgzv;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

class ImageLoadTask implements Runnable {
    final ShowAnswersActivity activity;
    final String imgUrl;
    final ImageView image;
    final int id;

    ImageLoadTask(ShowAnswersActivity activity, String imgUrl, ImageView image, int id) {
        this.activity = activity;
        this.imgUrl = imgUrl;
        this.image = image;
        this.id = id;
    }

    @Override
    public void run() {
        // Picasso loads in the background, so the layout and listener below are in place before
        // the bitmap arrives.
        Picasso.with(activity.getApplicationContext()).load(imgUrl).into(image);

        image.setAdjustViewBounds(true);
        LinearLayout.LayoutParams paramsImageview = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                350);
        image.setOnClickListener(new ImageClickListener(this));
        // Margins run left, top, right, bottom: 5 pixels on the right and 10 below.
        paramsImageview.setMargins(0, 0, 5, 10);
        image.setLayoutParams(paramsImageview);
    }
}
