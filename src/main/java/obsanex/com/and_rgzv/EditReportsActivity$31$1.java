/*
 * Runnable that applies cached street data on the UI thread once a street file was found. It
 * records ulicaIme as ime_ulice and copies broj_ulice and ime_ulice into the session fields. It
 * then compares the cached naselje number with the parent's maticni and either fills the cached
 * street numbers or resets the street field. getUlice runs for maticni in both cases.
 */
package obsanex.com.and_rgzv;

import android.view.View;

class EditReportsActivity$31$1 implements Runnable {
    final EditReportsActivity$31 parent;
    final String ulicaIme;
    final String ulicaStringLong;

    public void run() {
        try {
            this.parent.activity.progress.setProgress(50);
            this.parent.activity.ime_ulice = this.ulicaIme;
            // An empty addressOfflineInDB throws here; the catch closes progress before any
            // session field is set.
            int maticni_naselje = this.parent.activity.addressOfflineInDB.get(0).getBroj_naselja();
            // A non-numeric ulicaStringLong throws NumberFormatException here, so the session
            // fields stay unchanged and the catch closes progress.
            Long broj_ulice = Long.valueOf(Long.parseLong(ulicaStringLong));
            String ulicaName = this.ulicaIme;
            this.parent.activity.sessionBrojUlice = this.parent.activity.broj_ulice;
            this.parent.activity.sessionImeUlice = this.parent.activity.ime_ulice;

            if (maticni_naselje == this.parent.maticni) {

                // The cached street's numbers are filled before getUlice reloads the street list.
                this.parent.activity.fillBrojevi(this.parent.activity.broj_ulice, this.parent.activity.ime_ulice, this.parent.maticni);
                this.parent.activity.getUlice(this.parent.maticni);

                this.parent.activity.ulice.setThreshold(1);
                this.parent.activity.ulice.setVisibility(View.VISIBLE);
            } else {

                // For a different naselje the old street text is cleared and the prompt shown
                // before the new list loads.
                this.parent.activity.ulice.setHint("Izaberi ulicu...");
                this.parent.activity.ulice.setText("");

                this.parent.activity.getUlice(this.parent.maticni);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.parent.activity.progress.dismiss();
        }
    }

    EditReportsActivity$31$1(EditReportsActivity$31 parent, String ulicaIme, String ulicaStringLong) {
        this.parent = parent;
        this.ulicaIme = ulicaIme;
        this.ulicaStringLong = ulicaStringLong;
    }
}
