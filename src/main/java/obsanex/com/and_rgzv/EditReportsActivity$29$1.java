package obsanex.com.and_rgzv;

import android.view.View;

class EditReportsActivity$29$1 implements Runnable {
    final EditReportsActivity$29 this$1;

    public void run() {
        try {
            // Reads the first cached address row. An empty cache throws here, and the broad catch
            // below closes both dialogs.
            int naseljeLoad = this.this$1.this$0.addressOfflineInDB.get(0).getBroj_naselja();
            String nasleNaslje= this.this$1.this$0.addressOfflineInDB.get(0).getIme_naselja();
            this.this$1.this$0.progress.setProgress(50);
            int maticni_opstine = this.this$1.this$0.addressOfflineInDB.get(0).getBroj_opstine();
            // If the cached municipality matches, cached data is reused. Streets reload only when
            // the cached settlement is also the current one.
            if (maticni_opstine == this.this$1.val$maticni) {
                if(naseljeLoad==this.this$1.this$0.broj_naselja) {
                    this.this$1.this$0.fillUlice(this.this$1.this$0.broj_naselja);
                }
                this.this$1.this$0.naseljaAuto.setThreshold(1);
                this.this$1.this$0.naseljaAuto.setVisibility(View.VISIBLE);
            } else {
                // When offline with another municipality, the settlement list is left as it was.
                if (EditReportsActivity.isOnline(this.this$1.this$0)) {
                    this.this$1.this$0.getNaselja(this.this$1.val$maticni);
                }
            }

            this.this$1.this$0.progress.dismiss();
            this.this$1.this$0.progressNaselja.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            this.this$1.this$0.progress.dismiss();
            this.this$1.this$0.progressNaselja.dismiss();
        }
    }

    EditReportsActivity$29$1(EditReportsActivity$29 this$1) {
        this.this$1 = this$1;
    }
}
