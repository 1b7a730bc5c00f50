package obsanex.com.and_rgzv;

import android.graphics.drawable.Drawable;

class EditReportsActivity$10$1 implements Runnable {
    final EditReportsActivity$10 this$1;

    public void run() {
        // createFromPath returns null for a path it cannot decode, which clears the image.
        this.this$1.val$image.setImageDrawable(Drawable.createFromPath(this.this$1.val$imagepath));
        this.this$1.val$image.setAdjustViewBounds(true);
    }

    EditReportsActivity$10$1(EditReportsActivity$10 this$1) {
        this.this$1 = this$1;
    }
}
