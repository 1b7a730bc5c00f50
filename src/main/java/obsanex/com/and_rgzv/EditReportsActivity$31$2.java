/*
 * Runnable that lists the streets held in the activity's arrayUlice. It appends each element's
 * name to ulicaList and its number, read as a long, to uliceID in step. It then attaches an
 * adapter with threshold 1, sets progress to 80 and shows the field.
 */
package obsanex.com.and_rgzv;

import android.view.View;
import android.widget.ArrayAdapter;

import org.json.JSONException;
import org.json.JSONObject;

class EditReportsActivity$31$2 implements Runnable {
    final EditReportsActivity$31 parent;

    public void run() {
        try {
            // The lists were cleared by the launching thread, so the indexes of ulicaList and
            // uliceID match those of arrayUlice.
            for (int k = 0; k < this.parent.activity.arrayUlice.length(); k++) {
                JSONObject attributes = (JSONObject) ((JSONObject) this.parent.activity.arrayUlice.get(k)).get("attributes");
                Long maticni_ulice = Long.valueOf(attributes.getLong("gdb.arpj.ulica.ulica_maticni_broj"));
                String ulicaIme = attributes.getString("gdb.arpj.ulica.ulica_ime_lat");
                this.parent.activity.ulicaList.add(ulicaIme);
                this.parent.activity.uliceID.add(maticni_ulice);
            }
            ArrayAdapter<String> uliceArrayAdapter = new ArrayAdapter(this.parent.activity.getApplicationContext(), 2131361876, this.parent.activity.ulicaList);
            this.parent.activity.ulice.setAdapter(uliceArrayAdapter);
            this.parent.activity.ulice.setThreshold(1);
            this.parent.activity.progress.setProgress(80);
            this.parent.activity.ulice.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            // On malformed JSON progress closes; entries added before the failure remain.
            this.parent.activity.progress.dismiss();
        }
    }

    EditReportsActivity$31$2(EditReportsActivity$31 parent) {
        this.parent = parent;
    }
}
