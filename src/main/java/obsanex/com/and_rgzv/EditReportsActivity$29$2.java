/*
 * Runnable that fills the naselja autocomplete from the arrayNaselja it was built with. Each
 * element's "attributes" gives a number and a name appended in step to naseljaID and naseljaList.
 * It then attaches an adapter over naseljaList with threshold 1 and makes the field visible. The
 * progress dialogs are closed only when parsing fails.
 */
package obsanex.com.and_rgzv;

import android.view.View;
import android.widget.ArrayAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EditReportsActivity$29$2 implements Runnable {
    final EditReportsActivity$29 parent;
    final JSONArray arrayNaselja;

    public void run() {
        try {
            // The lists are appended to, not cleared, so they must start empty for a chosen
            // position to index its number.
            for (int k = 0; k < this.arrayNaselja.length(); k++) {
                JSONObject attributes = (JSONObject) ((JSONObject) this.arrayNaselja.get(k)).get("attributes");
                int maticni_broj = attributes.getInt("gdb.arpj.naselje.naselje_maticni_broj");
                String ime_naselja = attributes.getString("gdb.arpj.naselje.naselje_imel");
                this.parent.activity.naseljaList.add(ime_naselja);
                this.parent.activity.naseljaID.add(Integer.valueOf(maticni_broj));
            }
            ArrayAdapter<String> naseljaArrayAdapter = new ArrayAdapter(this.parent.activity.getApplicationContext(), 2131361876, this.parent.activity.naseljaList);
            this.parent.activity.naseljaAuto.setAdapter(naseljaArrayAdapter);
            this.parent.activity.naseljaAuto.setThreshold(1);
            this.parent.activity.naseljaAuto.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            // On a missing key or non-integer number both dialogs close; pairs added before the
            // failure stay in the lists.
            e.printStackTrace();
            this.parent.activity.progress.dismiss();
            this.parent.activity.progressNaselja.dismiss();
        }
    }

    EditReportsActivity$29$2(EditReportsActivity$29 parent, JSONArray arrayNaselja) {
        this.parent = parent;
        this.arrayNaselja = arrayNaselja;
    }
}
