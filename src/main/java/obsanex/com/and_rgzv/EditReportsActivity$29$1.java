/*
 * Runnable that decides how to fill the naselja field after an opstina number maticni is chosen,
 * using the first cached address row. A cached opstina equal to maticni means the cached data is
 * reused; otherwise, when online, getNaselja fetches for maticni. Both progress dialogs are
 * dismissed on every path, including any exception.
 */
package obsanex.com.and_rgzv;

import android.view.View;

class EditReportsActivity$29$1 implements Runnable {
    final EditReportsActivity$29 parent;

    public void run() {
        try {
            // An empty addressOfflineInDB throws IndexOutOfBoundsException here; the catch below
            // still closes both dialogs.
            int naseljeLoad = this.parent.activity.addressOfflineInDB.get(0).getBroj_naselja();
            String naseljeIme= this.parent.activity.addressOfflineInDB.get(0).getIme_naselja();
            this.parent.activity.progress.setProgress(50);
            int maticni_opstine = this.parent.activity.addressOfflineInDB.get(0).getBroj_opstine();
            // E.g. cached opstina 70017 and maticni 70017 reuse the cache; fillUlice then runs
            // only if the cached naselje number also equals broj_naselja.
            if (maticni_opstine == this.parent.maticni) {
                if(naseljeLoad==this.parent.activity.broj_naselja) {
                    this.parent.activity.fillUlice(this.parent.activity.broj_naselja);
                }
                this.parent.activity.naseljaAuto.setThreshold(1);
                this.parent.activity.naseljaAuto.setVisibility(View.VISIBLE);
            } else {
                // Offline with a different opstina nothing is loaded and the naselja field is left
                // as it was.
                if (EditReportsActivity.isOnline(this.parent.activity)) {
                    this.parent.activity.getNaselja(this.parent.maticni);
                }
            }

            this.parent.activity.progress.dismiss();
            this.parent.activity.progressNaselja.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            this.parent.activity.progress.dismiss();
            this.parent.activity.progressNaselja.dismiss();
        }
    }

    EditReportsActivity$29$1(EditReportsActivity$29 parent) {
        this.parent = parent;
    }
}
