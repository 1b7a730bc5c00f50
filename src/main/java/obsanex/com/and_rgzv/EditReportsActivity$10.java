/*
 * Pairs an ImageView with the path of its image, both fixed at construction.
 */
package obsanex.com.and_rgzv;

import android.widget.ImageView;

class EditReportsActivity$10 {
    final ImageView image;
    final String imagepath;

    EditReportsActivity$10(ImageView image, String imagepath) {
        this.image = image;
        this.imagepath = imagepath;
    }
}
