/*
 * Runnable that fills the ulice autocomplete from activity.arrayUlice, keeping only entries whose
 * naselje_maticni_broj equals the parent's maticni, so one shared array can serve several naselja.
 * When nothing matches and the device is online, getUliceAgain is called for maticni. The adapter
 * is attached in either case, even if its list is empty. The hint shows ime_ulice only when
 * broj_naselja equals maticni and ime_ulice is non-empty; otherwise it shows the prompt.
 */
package obsanex.com.and_rgzv;

import android.view.View;
import android.widget.ArrayAdapter;

import org.json.JSONException;
import org.json.JSONObject;

class EditReportsActivity$32$1 implements Runnable {
    final EditReportsActivity$32 parent;

    public void run() {
        try {
            for (int k = 0; k < this.parent.activity.arrayUlice.length(); k++) {
                JSONObject attributes = (JSONObject) ((JSONObject) this.parent.activity.arrayUlice.get(k)).get("attributes");
                Long maticni_ulice = Long.valueOf(attributes.getLong("gdb.arpj.ulica.ulica_maticni_broj"));
                String ulicaIme = attributes.getString("gdb.arpj.ulica.ulica_ime_lat");
                int maticni_naselja=attributes.getInt("gdb.arpj.ulica.naselje_maticni_broj");
                // Only streets whose settlement number equals maticni are kept.
                if (this.parent.maticni == maticni_naselja) {
                    this.parent.activity.ulicaList.add(ulicaIme);
                    this.parent.activity.uliceID.add(maticni_ulice);
                }
            }
            // The refetch is started before the possibly empty adapter below is attached; offline
            // with no match the field simply shows no suggestions.
            if(this.parent.activity.ulicaList.size()==0 && EditReportsActivity.isOnline(this.parent.activity)){
                this.parent.activity.getUliceAgain(this.parent.maticni);
            }
            ArrayAdapter<String> uliceArrayAdapter = new ArrayAdapter(this.parent.activity.getApplicationContext(), 2131361876, this.parent.activity.ulicaList);
            this.parent.activity.ulice.setAdapter(uliceArrayAdapter);
            this.parent.activity.ulice.setThreshold(1);

           if(this.parent.activity.broj_naselja==this.parent.maticni) {
                // ime_ulice must be non-null here, because equals is called on it.
                if (!this.parent.activity.ime_ulice.equals("")) {
                    this.parent.activity.ulice.setHint(this.parent.activity.ime_ulice);
                } else {
                    this.parent.activity.ulice.setHint("Izaberi ulicu...");
                }
            } else{
               this.parent.activity.ulice.setHint("Izaberi ulicu...");
           }
            this.parent.activity.progress.setProgress(80);
            this.parent.activity.ulice.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            // On a malformed entry only progress closes; streets matched before it stay in the
            // lists and no adapter is set.
            e.printStackTrace();
            this.parent.activity.progress.dismiss();
        }
    }

    EditReportsActivity$32$1(EditReportsActivity$32 parent) {
        this.parent = parent;
    }

}
