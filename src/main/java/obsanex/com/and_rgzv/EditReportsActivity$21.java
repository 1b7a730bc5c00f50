package obsanex.com.and_rgzv;

class EditReportsActivity$21 {
    final EditReportsActivity this$0;

    EditReportsActivity$21(EditReportsActivity this$0) {
        this.this$0 = this$0;
    }
}
