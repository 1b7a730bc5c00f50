package obsanex.com.and_rgzv;

import android.widget.ArrayAdapter;

import org.json.JSONException;
import org.json.JSONObject;

class EditReportsActivity$21$1 implements Runnable {
    final EditReportsActivity$21 this$1;

    public void run() {
        try {
            this.this$1.this$0.progressOpstine.setProgress(80);
            // Names and IDs are appended side by side, so index k in opstineList matches index k
            // in opstineID. Nothing is cleared here, so a second run appends again.
            for (int k = 0; k < this.this$1.this$0.arrayOpstine.length(); k++) {
                JSONObject object2 = (JSONObject) ((JSONObject) this.this$1.this$0.arrayOpstine.get(k)).get("attributes");
                int maticni_broj_opstine = object2.getInt("gdb.arpj.opstina.opstina_maticni_broj");
                String ime_opstine = object2.getString("gdb.arpj.opstina.opstina_imel");
                this.this$1.this$0.opstineList.add(ime_opstine);
                this.this$1.this$0.opstineID.add(Integer.valueOf(maticni_broj_opstine));
            }
            ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter(this.this$1.this$0.getApplicationContext(), 2131361876, this.this$1.this$0.opstineList);
            this.this$1.this$0.opstine.setThreshold(1);
            this.this$1.this$0.progressOpstine.setProgress(90);
            this.this$1.this$0.opstine.setAdapter(opstineArrayAdapter);

            // The municipality dialog closes before the settlement dialog opens and fillNaselja
            // starts.
            this.this$1.this$0.progressOpstine.dismiss();

            this.this$1.this$0.progressNaselja.show();
            this.this$1.this$0.fillNaselja(this.this$1.this$0.broj_opstine);

        } catch (JSONException e) {
            // Rows added before the failing entry stay in both lists.
            e.printStackTrace();
            this.this$1.this$0.progressOpstine.dismiss();
        }
    }

    EditReportsActivity$21$1(EditReportsActivity$21 this$1) {
        this.this$1 = this$1;
    }
}
