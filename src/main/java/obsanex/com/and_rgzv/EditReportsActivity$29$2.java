package obsanex.com.and_rgzv;

import android.view.View;
import android.widget.ArrayAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EditReportsActivity$29$2 implements Runnable {
    final EditReportsActivity$29 this$1;
    final JSONArray val$arrayNaselja;

    public void run() {
        try {
            // Settlement names and IDs are appended in step, so positions match. Neither list is
            // cleared here.
            for (int k = 0; k < this.val$arrayNaselja.length(); k++) {
                JSONObject object2 = (JSONObject) ((JSONObject) this.val$arrayNaselja.get(k)).get("attributes");
                int maticni_broj = object2.getInt("gdb.arpj.naselje.naselje_maticni_broj");
                String ime_naselja = object2.getString("gdb.arpj.naselje.naselje_imel");
                this.this$1.this$0.naseljaList.add(ime_naselja);
                this.this$1.this$0.naseljaID.add(Integer.valueOf(maticni_broj));
            }
            ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter(this.this$1.this$0.getApplicationContext(), 2131361876, this.this$1.this$0.naseljaList);
            this.this$1.this$0.naseljaAuto.setAdapter(opstineArrayAdapter);
            // On success neither dialog is closed here. Only the JSON failure path closes them.
            this.this$1.this$0.naseljaAuto.setThreshold(1);
            this.this$1.this$0.naseljaAuto.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            this.this$1.this$0.progress.dismiss();
            this.this$1.this$0.progressNaselja.dismiss();
        }
    }

    EditReportsActivity$29$2(EditReportsActivity$29 this$1, JSONArray jSONArray) {
        this.this$1 = this$1;
        this.val$arrayNaselja = jSONArray;
    }
}
