package obsanex.com.and_rgzv;

import android.widget.ImageView;

class EditReportsActivity$10 {
    final ImageView val$image;
    final String val$imagepath;

    EditReportsActivity$10(ImageView imageView, String str) {
        this.val$image = imageView;
        this.val$imagepath = str;
    }
}
