package obsanex.com.and_rgzv;

import android.view.View;
import android.widget.ArrayAdapter;

import org.json.JSONException;
import org.json.JSONObject;

class EditReportsActivity$32$1 implements Runnable {
    final EditReportsActivity$32 this$1;

    public void run() {
        try {
            for (int k = 0; k < this.this$1.this$0.arrayUlice.length(); k++) {
                JSONObject object2 = (JSONObject) ((JSONObject) this.this$1.this$0.arrayUlice.get(k)).get("attributes");
                Long maticni_ulice = Long.valueOf(object2.getLong("gdb.arpj.ulica.ulica_maticni_broj"));
                String ime_opstine = object2.getString("gdb.arpj.ulica.ulica_ime_lat");
                int maticni_naselja=object2.getInt("gdb.arpj.ulica.naselje_maticni_broj");
                // Only streets whose settlement number equals val$maticni are kept.
                if (this.this$1.val$maticni == maticni_naselja) {
                    this.this$1.this$0.ulicaList.add(ime_opstine);
                    this.this$1.this$0.uliceID.add(maticni_ulice);
                }
            }
            // If nothing matched and the device is online, getUliceAgain is called. The adapter
            // below is still built, possibly over an empty list.
            if(this.this$1.this$0.ulicaList.size()==0 && EditReportsActivity.isOnline(this.this$1.this$0)){
                this.this$1.this$0.getUliceAgain(this.this$1.val$maticni);
            }
            ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter(this.this$1.this$0.getApplicationContext(), 2131361876, this.this$1.this$0.ulicaList);
            this.this$1.this$0.ulice.setAdapter(opstineArrayAdapter);
            this.this$1.this$0.ulice.setThreshold(1);

           // The saved street name becomes the hint only for the current settlement. An empty name
           // falls back to the generic prompt.
           if(this.this$1.this$0.broj_naselja==this.this$1.val$maticni) {
                if (!this.this$1.this$0.ime_ulice.equals("")) {
                    this.this$1.this$0.ulice.setHint(this.this$1.this$0.ime_ulice);
                } else {
                    this.this$1.this$0.ulice.setHint("Izaberi ulicu...");
                }
            } else{
               this.this$1.this$0.ulice.setHint("Izaberi ulicu...");
           }
            this.this$1.this$0.progress.setProgress(80);
            this.this$1.this$0.ulice.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            // On a JSON failure the dialog closes. Streets added before the failing entry remain.
            e.printStackTrace();
            this.this$1.this$0.progress.dismiss();
        }
    }

    EditReportsActivity$32$1(EditReportsActivity$32 this$1) {
        this.this$1 = this$1;
    }

}
