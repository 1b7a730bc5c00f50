/*
 * Runnable that lists the streets from the arrayUlice it was given, which holds downloaded data
 * rather than the activity's field. Progress is set to 50 before parsing. Each element's name goes
 * to ulicaList and its long number to uliceID in step. It then attaches an adapter with threshold
 * 1, shows the field and sets progress to 80.
 */
package obsanex.com.and_rgzv;

import android.view.View;
import android.widget.ArrayAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EditReportsActivity$31$3 implements Runnable {
    final EditReportsActivity$31 parent;
    final JSONArray arrayUlice;

    public void run() {
        this.parent.activity.progress.setProgress(50);
        try {
            // Appends to lists the launching thread cleared, so positions in ulicaList and uliceID
            // match.
            for (int k = 0; k < this.arrayUlice.length(); k++) {
                JSONObject attributes = (JSONObject) ((JSONObject) this.arrayUlice.get(k)).get("attributes");
                long maticni_broj = attributes.getLong("gdb.arpj.ulica.ulica_maticni_broj");
                String ulicaIme = attributes.getString("gdb.arpj.ulica.ulica_ime_lat");
                this.parent.activity.ulicaList.add(ulicaIme);
                this.parent.activity.uliceID.add(Long.valueOf(maticni_broj));
            }
            ArrayAdapter<String> uliceArrayAdapter = new ArrayAdapter(this.parent.activity.getApplicationContext(), 2131361876, this.parent.activity.ulicaList);
            this.parent.activity.ulice.setAdapter(uliceArrayAdapter);
            this.parent.activity.ulice.setThreshold(1);
            this.parent.activity.ulice.setVisibility(View.VISIBLE);
            this.parent.activity.progress.setProgress(80);
        } catch (JSONException e) {
            // Only the trace is printed on failure; no dialog is closed here.
            e.printStackTrace();
        }
    }

    EditReportsActivity$31$3(EditReportsActivity$31 parent, JSONArray arrayUlice) {
        this.parent = parent;
        this.arrayUlice = arrayUlice;
    }
}
