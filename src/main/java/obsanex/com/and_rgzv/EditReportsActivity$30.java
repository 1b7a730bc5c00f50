package obsanex.com.and_rgzv;

/**
 * Keeps a fixed reference to one EditReportsActivity.
 */
class EditReportsActivity$30 {
    final EditReportsActivity activity;

    EditReportsActivity$30(EditReportsActivity activity) {
        this.activity = activity;
    }
}
