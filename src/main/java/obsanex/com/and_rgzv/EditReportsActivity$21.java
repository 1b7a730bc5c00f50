/*
 * Keeps a fixed reference to one EditReportsActivity.
 */
package obsanex.com.and_rgzv;

class EditReportsActivity$21 {
    final EditReportsActivity activity;

    EditReportsActivity$21(EditReportsActivity activity) {
        this.activity = activity;
    }
}
