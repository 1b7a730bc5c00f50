package obsanex.com.and_rgzv;

class EditReportsActivity$29 {
    final EditReportsActivity this$0;
    final int val$maticni;

    EditReportsActivity$29(EditReportsActivity this$0, int i) {
        this.this$0 = this$0;
        this.val$maticni = i;
    }
}
