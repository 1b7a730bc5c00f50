/*
 * Runnable that rebuilds the opstine list from arrayOpstine when entries may come in more than one
 * stored shape. For each element it finds the number and name and appends them in step to
 * opstineID and opstineList. It then builds the adapter, calls fillNaselja for broj_opstine and
 * attaches the adapter with threshold 1. Only a JSON failure closes progressOpstine here.
 */
package obsanex.com.and_rgzv;

import android.widget.ArrayAdapter;

import org.json.JSONException;
import org.json.JSONObject;

class EditReportsActivity$21$3 implements Runnable {
    final EditReportsActivity$21 parent;

    public void run() {
        try {
            // Only opstineID is cleared; opstineList is appended to as is, so it must already be
            // empty for the two lists to share indexes.
            this.parent.activity.opstineID.clear();
            for (int k = 0; k < this.parent.activity.arrayOpstine.length(); k++) {
                // Set on every pass; the value does not change with k.
                this.parent.activity.progressOpstine.setProgress(80);
                JSONObject pairs;
                JSONObject attributes;
                JSONObject innerPairs;
                int maticni_broj_opstine;
                String ime_opstine;
                JSONObject json_obj = (JSONObject) this.parent.activity.arrayOpstine.get(k);
                // Stored entries may be wrapped in a serialized "nameValuePairs" object
                if (json_obj.has("nameValuePairs")) {
                     pairs = (JSONObject) json_obj.get("nameValuePairs");
                    attributes = (JSONObject) pairs.get("attributes");
                    // Three shapes are accepted:
                    // {nameValuePairs:{attributes:{nameValuePairs:{...}}}},
                    // {nameValuePairs:{attributes:{...}}} and plain {attributes:{...}}; the two
                    // field keys are read from the innermost object.
                    if (attributes.has("nameValuePairs")) {
                         innerPairs = (JSONObject) attributes.get("nameValuePairs");
                        maticni_broj_opstine = innerPairs.getInt("gdb.arpj.opstina.opstina_maticni_broj");
                        ime_opstine = innerPairs.getString("gdb.arpj.opstina.opstina_imel");

                    } else {
                        maticni_broj_opstine = attributes.getInt("gdb.arpj.opstina.opstina_maticni_broj");
                        ime_opstine = attributes.getString("gdb.arpj.opstina.opstina_imel");
                    }
                } else {
                    attributes = (JSONObject) json_obj.get("attributes");
                    maticni_broj_opstine = attributes.getInt("gdb.arpj.opstina.opstina_maticni_broj");
                    ime_opstine = attributes.getString("gdb.arpj.opstina.opstina_imel");
                }


                this.parent.activity.opstineList.add(ime_opstine);
                this.parent.activity.opstineID.add(Integer.valueOf(maticni_broj_opstine));
            }

            ArrayAdapter<String> opstineArrayAdapter= new ArrayAdapter(this.parent.activity.getApplicationContext(), 2131361876, this.parent.activity.opstineList);
            // fillNaselja runs before the adapter is attached, unlike in the sibling runnables.
            this.parent.activity.fillNaselja(this.parent.activity.broj_opstine);
            this.parent.activity.opstine.setAdapter(opstineArrayAdapter);
            this.parent.activity.opstine.setThreshold(1);
        } catch (JSONException e) {
            e.printStackTrace();
            this.parent.activity.progressOpstine.dismiss();
        }
    }

    EditReportsActivity$21$3(EditReportsActivity$21 parent) {
        this.parent = parent;
    }
}
