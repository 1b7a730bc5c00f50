package obsanex.com.and_rgzv;

import android.view.View;
import android.widget.ArrayAdapter;

import org.json.JSONException;
import org.json.JSONObject;

class EditReportsActivity$31$2 implements Runnable {
    final EditReportsActivity$31 this$1;

    public void run() {
        try {
            // Every cached street is listed, with no filtering by settlement.
            for (int k = 0; k < this.this$1.this$0.arrayUlice.length(); k++) {
                JSONObject object2 = (JSONObject) ((JSONObject) this.this$1.this$0.arrayUlice.get(k)).get("attributes");
                // Street IDs are Long, so uliceID holds Long values in step with ulicaList.
                Long maticni_ulice = Long.valueOf(object2.getLong("gdb.arpj.ulica.ulica_maticni_broj"));
                String ime_opstine = object2.getString("gdb.arpj.ulica.ulica_ime_lat");
                this.this$1.this$0.ulicaList.add(ime_opstine);
                this.this$1.this$0.uliceID.add(maticni_ulice);
            }
            ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter(this.this$1.this$0.getApplicationContext(), 2131361876, this.this$1.this$0.ulicaList);
            this.this$1.this$0.ulice.setAdapter(opstineArrayAdapter);
            this.this$1.this$0.ulice.setThreshold(1);
            // On success the dialog is left open at 80.
            this.this$1.this$0.progress.setProgress(80);
            this.this$1.this$0.ulice.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            this.this$1.this$0.progress.dismiss();
        }
    }

    EditReportsActivity$31$2(EditReportsActivity$31 this$1) {
        this.this$1 = this$1;
    }
}
