/*
 * Runnable that fills the naselja autocomplete from the arrayNaselja it was built with. It appends
 * each element's name and number in step to naseljaList and naseljaID. It then attaches an adapter
 * with threshold 1, sets the prompt hint and shows the field. Unlike its sibling it closes no
 * dialog on failure.
 */
package obsanex.com.and_rgzv;

import android.view.View;
import android.widget.ArrayAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EditReportsActivity$30$1 implements Runnable {
    final EditReportsActivity$30 parent;
    final JSONArray arrayNaselja;

    public void run() {
        try {
            // Appends without clearing, so both lists must start empty for their indexes to line
            // up.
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
            this.parent.activity.naseljaAuto.setHint("Izaberi naselje...");
            this.parent.activity.naseljaAuto.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            // On malformed JSON only the trace is printed; the field stays hidden or as before,
            // and any open dialog stays open.
            e.printStackTrace();
        }
    }

    EditReportsActivity$30$1(EditReportsActivity$30 parent, JSONArray arrayNaselja) {
        this.parent = parent;
        this.arrayNaselja = arrayNaselja;
    }
}
