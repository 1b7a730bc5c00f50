package obsanex.com.and_rgzv;

class EditReportsActivity$30 {
    final EditReportsActivity this$0;

    EditReportsActivity$30(EditReportsActivity this$0) {
        this.this$0 = this$0;
    }
}
