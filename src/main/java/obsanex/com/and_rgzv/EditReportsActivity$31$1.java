package obsanex.com.and_rgzv;

import android.view.View;

/**
 * Restores the saved street. It runs after the thread has stored the cached street number in
 * broj_ulice.
 */
class EditReportsActivity$31$1 implements Runnable {
    final EditReportsActivity$31 this$1;
    final String val$ulicaIme;
    final String val$ulicaStringLong;

    public void run() {
        try {
            this.this$1.this$0.progress.setProgress(50);
            this.this$1.this$0.ime_ulice = this.val$ulicaIme;
            int maticni_naselje = this.this$1.this$0.addressOfflineInDB.get(0).getBroj_naselja();
            // A non-numeric street string throws NumberFormatException, which the broad catch
            // handles by closing the dialog.
            Long broj_ulice = Long.valueOf(Long.parseLong(val$ulicaStringLong));
            String ulicaName = this.val$ulicaIme;
            // The session keeps the activity's broj_ulice set by the thread, not the local parse.
            this.this$1.this$0.sessionBrojUlice = this.this$1.this$0.broj_ulice;
            this.this$1.this$0.sessionImeUlice = this.this$1.this$0.ime_ulice;

            // For the cached settlement, house numbers for the saved street are restored before
            // the street list reloads. For any other settlement, the field is cleared first.
            if (maticni_naselje == this.this$1.val$maticni) {

                this.this$1.this$0.fillBrojevi(this.this$1.this$0.broj_ulice, this.this$1.this$0.ime_ulice, this.this$1.val$maticni);
                this.this$1.this$0.getUlice(this.this$1.val$maticni);

                this.this$1.this$0.ulice.setThreshold(1);
                this.this$1.this$0.ulice.setVisibility(View.VISIBLE);
            } else {

                this.this$1.this$0.ulice.setHint("Izaberi ulicu...");
                this.this$1.this$0.ulice.setText("");

                this.this$1.this$0.getUlice(this.this$1.val$maticni);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.this$1.this$0.progress.dismiss();
        }
    }

    EditReportsActivity$31$1(EditReportsActivity$31 this$1, String str, String str2) {
        this.this$1 = this$1;
        this.val$ulicaIme = str;
        this.val$ulicaStringLong = str2;
    }
}
