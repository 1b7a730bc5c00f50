/*
 * Runnable that turns the activity's arrayOpstine JSON into the opstine autocomplete list and then
 * starts the naselja step. Each element's "attributes" object gives a name appended to opstineList
 * and a number appended to opstineID at the same index, so a chosen position maps to its number.
 * Progress moves to 80 and then 90. The opstine dialog then closes, progressNaselja opens and
 * fillNaselja runs for broj_opstine.
 */
package obsanex.com.and_rgzv;

import android.widget.ArrayAdapter;

import org.json.JSONException;
import org.json.JSONObject;

class EditReportsActivity$21$1 implements Runnable {
    final EditReportsActivity$21 parent;

    public void run() {
        try {
            this.parent.activity.progressOpstine.setProgress(80);
            // Both lists are appended to and not cleared here, so they must start empty for the
            // indexes to match arrayOpstine.
            for (int k = 0; k < this.parent.activity.arrayOpstine.length(); k++) {
                JSONObject attributes = (JSONObject) ((JSONObject) this.parent.activity.arrayOpstine.get(k)).get("attributes");
                int maticni_broj_opstine = attributes.getInt("gdb.arpj.opstina.opstina_maticni_broj");
                String ime_opstine = attributes.getString("gdb.arpj.opstina.opstina_imel");
                this.parent.activity.opstineList.add(ime_opstine);
                this.parent.activity.opstineID.add(Integer.valueOf(maticni_broj_opstine));
            }
            ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter(this.parent.activity.getApplicationContext(), 2131361876, this.parent.activity.opstineList);
            // Threshold 1 shows suggestions after one typed character.
            this.parent.activity.opstine.setThreshold(1);
            this.parent.activity.progressOpstine.setProgress(90);
            this.parent.activity.opstine.setAdapter(opstineArrayAdapter);

            this.parent.activity.progressOpstine.dismiss();

            this.parent.activity.progressNaselja.show();
            this.parent.activity.fillNaselja(this.parent.activity.broj_opstine);

        } catch (JSONException e) {
            // On malformed JSON the dialog closes and the naselja step never starts.
            e.printStackTrace();
            this.parent.activity.progressOpstine.dismiss();
        }
    }

    EditReportsActivity$21$1(EditReportsActivity$21 parent) {
        this.parent = parent;
    }
}
