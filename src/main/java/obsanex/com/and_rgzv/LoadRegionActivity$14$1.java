/*
 * Fills the municipality spinner from the activity's JSON array. Each element's "attributes"
 * object gives a registry number and a name, which are appended to two parallel lists so that one
 * spinner position indexes both. The lists are not cleared first, so each run appends to whatever
 * they already hold. The finished name list is wrapped in an adapter that uses the shared spinner
 * layout.
 */
package obsanex.com.and_rgzv;

import android.widget.ArrayAdapter;

import org.json.JSONException;
import org.json.JSONObject;

class LoadRegionActivity$14$1 implements Runnable {
    final  LoadRegionActivity$14 parent;
    LoadRegionActivity$14$1(LoadRegionActivity$14 parent) {
        this.parent = parent;
    }
    @Override
    public void run() {
        JSONObject object2 = null;
        try {
            for (int k = 0; k < parent.activity.arrayOpstine.length(); k++) {
                object2 = (JSONObject) (parent.activity.arrayOpstine.get(k));
                object2 = (JSONObject) object2.get("attributes");
                int maticni_broj_opstine = object2.getInt("gdb.arpj.opstina.opstina_maticni_broj");
                String ime_opstine = object2.getString("gdb.arpj.opstina.opstina_imel");
                parent.activity.opstineList.add(ime_opstine);
                parent.activity.opstineID.add(maticni_broj_opstine);
            }
            // The adapter is built only after the loop finishes, so the spinner never sees a
            // half-filled list on success.
            ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<String>(parent.activity.getApplicationContext(), R.layout.spinner_layout, parent.activity.opstineList);
            parent.activity.opstine.setAdapter(opstineArrayAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
            parent.activity.progress.dismiss();
        }
    }
}
