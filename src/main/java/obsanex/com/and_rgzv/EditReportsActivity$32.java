/*
 * Pairs an EditReportsActivity with a maticni value, both fixed at construction.
 */
package obsanex.com.and_rgzv;

class EditReportsActivity$32 {
    final EditReportsActivity activity;
    final int maticni;

    EditReportsActivity$32(EditReportsActivity activity, int maticni) {
        this.activity = activity;
        this.maticni = maticni;
    }
}
