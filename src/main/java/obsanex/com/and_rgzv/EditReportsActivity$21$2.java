/*
 * Runnable that parses arrayOpstine exactly as the first sibling does and attaches the opstine
 * adapter, but then stops. On success progressOpstine stays open at 90, and no naselja load is
 * started from here.
 */
package obsanex.com.and_rgzv;

import android.widget.ArrayAdapter;

import org.json.JSONException;
import org.json.JSONObject;

class EditReportsActivity$21$2 implements Runnable {
    final EditReportsActivity$21 parent;

    public void run() {
        try {
            this.parent.activity.progressOpstine.setProgress(80);
            // Names and numbers are appended in step, one pair per element, so opstineList and
            // opstineID share indexes only if both start empty.
            for (int k = 0; k < this.parent.activity.arrayOpstine.length(); k++) {
                JSONObject attributes = (JSONObject) ((JSONObject) this.parent.activity.arrayOpstine.get(k)).get("attributes");
                int maticni_broj_opstine = attributes.getInt("gdb.arpj.opstina.opstina_maticni_broj");
                String ime_opstine = attributes.getString("gdb.arpj.opstina.opstina_imel");
                this.parent.activity.opstineList.add(ime_opstine);
                this.parent.activity.opstineID.add(Integer.valueOf(maticni_broj_opstine));
            }
            ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter(this.parent.activity.getApplicationContext(), 2131361876, this.parent.activity.opstineList);
            this.parent.activity.opstine.setThreshold(1);
            this.parent.activity.progressOpstine.setProgress(90);
            this.parent.activity.opstine.setAdapter(opstineArrayAdapter);
        } catch (JSONException e) {
            // A missing "attributes" key or a non-integer number ends the loop early; the dialog
            // is dismissed and lists keep the pairs already added.
            e.printStackTrace();
            this.parent.activity.progressOpstine.dismiss();
        }
    }

    EditReportsActivity$21$2(EditReportsActivity$21 parent) {
        this.parent = parent;
    }
}
