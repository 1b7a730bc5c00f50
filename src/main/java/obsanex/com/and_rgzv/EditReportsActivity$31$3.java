package obsanex.com.and_rgzv;

import android.view.View;
import android.widget.ArrayAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EditReportsActivity$31$3 implements Runnable {
    final EditReportsActivity$31 this$1;
    final JSONArray val$arrayUlice;

    public void run() {
        // Set before the try, so progress reads 50 even when parsing fails.
        this.this$1.this$0.progress.setProgress(50);
        try {
            for (int k = 0; k < this.val$arrayUlice.length(); k++) {
                JSONObject object2 = (JSONObject) ((JSONObject) this.val$arrayUlice.get(k)).get("attributes");
                // Entries come from the network array passed in, not from the activity field.
                long maticni_broj = object2.getLong("gdb.arpj.ulica.ulica_maticni_broj");
                String ime_naselja = object2.getString("gdb.arpj.ulica.ulica_ime_lat");
                this.this$1.this$0.ulicaList.add(ime_naselja);
                this.this$1.this$0.uliceID.add(Long.valueOf(maticni_broj));
            }
            ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter(this.this$1.this$0.getApplicationContext(), 2131361876, this.this$1.this$0.ulicaList);
            this.this$1.this$0.ulice.setAdapter(opstineArrayAdapter);
            this.this$1.this$0.ulice.setThreshold(1);
            this.this$1.this$0.ulice.setVisibility(View.VISIBLE);
            this.this$1.this$0.progress.setProgress(80);
        } catch (JSONException e) {
            // Only logs the error. The dialog is left as is.
            e.printStackTrace();
        }
    }

    EditReportsActivity$31$3(EditReportsActivity$31 this$1, JSONArray jSONArray) {
        this.this$1 = this$1;
        this.val$arrayUlice = jSONArray;
    }
}
