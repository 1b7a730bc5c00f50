package obsanex.com.and_rgzv;

import android.view.View;
import android.widget.ArrayAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EditReportsActivity$30$1 implements Runnable {
    final EditReportsActivity$30 this$1;
    final JSONArray val$arrayNaselja;

    public void run() {
        try {
            // Same settlement parsing as elsewhere, but it also sets a selection prompt.
            for (int k = 0; k < this.val$arrayNaselja.length(); k++) {
                JSONObject object2 = (JSONObject) ((JSONObject) this.val$arrayNaselja.get(k)).get("attributes");
                int maticni_broj = object2.getInt("gdb.arpj.naselje.naselje_maticni_broj");
                String ime_naselja = object2.getString("gdb.arpj.naselje.naselje_imel");
                this.this$1.this$0.naseljaList.add(ime_naselja);
                this.this$1.this$0.naseljaID.add(Integer.valueOf(maticni_broj));
            }
            ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter(this.this$1.this$0.getApplicationContext(), 2131361876, this.this$1.this$0.naseljaList);
            this.this$1.this$0.naseljaAuto.setAdapter(opstineArrayAdapter);
            this.this$1.this$0.naseljaAuto.setThreshold(1);
            this.this$1.this$0.naseljaAuto.setHint("Izaberi naselje...");
            this.this$1.this$0.naseljaAuto.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            // Only logs the error. No dialog is touched, so a failure leaves any open dialog
            // showing.
            e.printStackTrace();
        }
    }

    EditReportsActivity$30$1(EditReportsActivity$30 this$1, JSONArray jSONArray) {
        this.this$1 = this$1;
        this.val$arrayNaselja = jSONArray;
    }
}
