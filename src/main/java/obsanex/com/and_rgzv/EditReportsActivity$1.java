/*
 * Holds an EditReportsActivity together with its map container, both fixed at construction.
 */
package obsanex.com.and_rgzv;

import android.widget.RelativeLayout;

class EditReportsActivity$1 {
    final EditReportsActivity activity;
    final RelativeLayout realmap;

    EditReportsActivity$1(EditReportsActivity activity, RelativeLayout realmap) {
        this.activity = activity;
        this.realmap = realmap;
    }
}
