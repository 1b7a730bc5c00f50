/*
 * Rebuilds the municipality lists from the activity's JSON array and sets a fresh spinner adapter.
 * Both parallel lists are cleared first, so a repeated run replaces the entries instead of
 * appending to them. Each element's "attributes" object supplies the registry number and name,
 * which are stored at matching indexes.
 */
package obsanex.com.and_rgzv;

import android.widget.ArrayAdapter;

import org.json.JSONException;
import org.json.JSONObject;

class LoadRegionActivity$14$2 implements Runnable {
    final  LoadRegionActivity$14 parent;
    LoadRegionActivity$14$2(LoadRegionActivity$14 parent) {
        this.parent = parent;
    }
    @Override
    public void run() {
        try {
            JSONObject object = null;
            // The two lists are cleared together so their indexes stay aligned before refilling.
            parent.activity.opstineID.clear();
            parent.activity.opstineList.clear();
            for (int k = 0; k < parent.activity.arrayOpstine.length(); k++) {
                object = (JSONObject) (parent.activity.arrayOpstine.get(k));
                object = (JSONObject) object.get("attributes");
                int maticni_broj = object.getInt("gdb.arpj.opstina.opstina_maticni_broj");
                String ime_opstine = object.getString("gdb.arpj.opstina.opstina_imel");
                parent.activity.opstineList.add(ime_opstine);
                parent.activity.opstineID.add(maticni_broj);
            }
            ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<String>(parent.activity.getApplicationContext(), R.layout.spinner_layout, parent.activity.opstineList);
            parent.activity.opstine.setAdapter(opstineArrayAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
