/*
 * Fills the settlement spinner from the activity's settlement JSON array, following the same
 * pattern as the municipality loader. Each element's "attributes" object gives a registry number
 * and a name, which are appended at matching indexes to two parallel lists. The name list is then
 * wrapped in a spinner adapter. The lists are not cleared beforehand, so each run appends to what
 * is already there.
 */
package obsanex.com.and_rgzv;

import android.widget.ArrayAdapter;

import org.json.JSONException;
import org.json.JSONObject;

class LoadRegionActivity$15$1 implements Runnable {
    final  LoadRegionActivity$15 parent;
    LoadRegionActivity$15$1(LoadRegionActivity$15 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        JSONObject object2 = null;
        try {
            for (int k=0; k< parent.activity.arrayNaselja.length(); k++) {
                object2 = (JSONObject) (parent.activity.arrayNaselja.get(k));
                object2 = (JSONObject) object2.get("attributes");
                int maticni_broj = object2.getInt("gdb.arpj.naselje.naselje_maticni_broj");
                String ime_naselja = object2.getString("gdb.arpj.naselje.naselje_imel");
                parent.activity.naseljaList.add(ime_naselja);
                parent.activity.naseljaID.add(maticni_broj);
            }
            ArrayAdapter<String> naseljaArrayAdapter = new ArrayAdapter<String>(parent.activity.getApplicationContext(),R.layout.spinner_layout, parent.activity.naseljaList);
            parent.activity.naselja.setAdapter(naseljaArrayAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
            parent.activity.progress.dismiss();
        }
    }
}
