package obsanex.com.and_rgzv;

import android.widget.ArrayAdapter;

import org.json.JSONException;
import org.json.JSONObject;

class EditReportsActivity$21$2 implements Runnable {
    final EditReportsActivity$21 this$1;

    /**
     * Same parsing as the sibling runnable, but it does not go on to settlements. On success the
     * dialog stays open at 90.
     */
    public void run() {
        try {
            this.this$1.this$0.progressOpstine.setProgress(80);
            for (int k = 0; k < this.this$1.this$0.arrayOpstine.length(); k++) {
                JSONObject object2 = (JSONObject) ((JSONObject) this.this$1.this$0.arrayOpstine.get(k)).get("attributes");
                int maticni_broj_opstine = object2.getInt("gdb.arpj.opstina.opstina_maticni_broj");
                String ime_opstine = object2.getString("gdb.arpj.opstina.opstina_imel");
                this.this$1.this$0.opstineList.add(ime_opstine);
                // Appended in step with opstineList, so positions in the two lists match.
                this.this$1.this$0.opstineID.add(Integer.valueOf(maticni_broj_opstine));
            }
            ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter(this.this$1.this$0.getApplicationContext(), 2131361876, this.this$1.this$0.opstineList);
            this.this$1.this$0.opstine.setThreshold(1);
            this.this$1.this$0.progressOpstine.setProgress(90);
            this.this$1.this$0.opstine.setAdapter(opstineArrayAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
            this.this$1.this$0.progressOpstine.dismiss();
        }
    }

    EditReportsActivity$21$2(EditReportsActivity$21 this$1) {
        this.this$1 = this$1;
    }
}
