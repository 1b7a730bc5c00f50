/*
 * Runnable that shows the image file at the parent's imagepath in its image view, with view bounds
 * adjusted to the drawable.
 */
package obsanex.com.and_rgzv;

import android.graphics.drawable.Drawable;

class EditReportsActivity$10$1 implements Runnable {
    final EditReportsActivity$10 parent;

    public void run() {
        this.parent.image.setImageDrawable(Drawable.createFromPath(this.parent.imagepath));
        this.parent.image.setAdjustViewBounds(true);
    }

    EditReportsActivity$10$1(EditReportsActivity$10 parent) {
        this.parent = parent;
    }
}
