package obsanex.com.and_rgzv;

import android.widget.RelativeLayout;

class EditReportsActivity$1 {
    final EditReportsActivity this$0;
    final RelativeLayout val$realmap;

    EditReportsActivity$1(EditReportsActivity this$0, RelativeLayout relativeLayout) {
        this.this$0 = this$0;
        this.val$realmap = relativeLayout;
    }
}
