/*
 * Runs on the UI thread for StreetsTask. It copies every cached arrayUlice record's street name
 * and ID, without filtering, into ulicaList and uliceID and binds ulicaList to the ulice field.
 * Unlike StreetsProgressRunnable it does not set progress to 50 first, and it sets 80 before
 * showing the field.
 */
package obsanex.com.and_rgzv;

import android.view.View;
import android.widget.ArrayAdapter;

import org.json.JSONException;
import org.json.JSONObject;

class StreetsListRunnable implements Runnable {

    final StreetsTask parent;

    StreetsListRunnable(StreetsTask streetsTask){
        this.parent = streetsTask;
    }

    @Override
    public void run() {

        try {

            for(int i = 0; i < parent.activity.arrayUlice.length(); i++) {

                JSONObject obj = (JSONObject)parent.activity.arrayUlice.get(i);
                JSONObject object = (JSONObject)obj.get("attributes");

                Long maticni_ulice = object.getLong("gdb.arpj.ulica.ulica_maticni_broj");
                String ime_ulice = object.getString("gdb.arpj.ulica.ulica_ime_lat");

                // Name and ID are appended in step, so they share an index; nothing clears the
                // lists here.
                parent.activity.ulicaList.add(ime_ulice);
                parent.activity.uliceID.add(maticni_ulice);
            }
            ArrayAdapter<String> uliceArrayAdapter = new ArrayAdapter<>(parent.activity.getApplicationContext(),R.layout.dropdown_list_item, parent.activity.ulicaList);
            parent.activity.ulice.setAdapter(uliceArrayAdapter);
            parent.activity.ulice.setThreshold(1);
            parent.activity.progress.setProgress(80);
            parent.activity.ulice.setVisibility(View.VISIBLE);

        }catch (JSONException e) {

            e.printStackTrace();
            // A missing key dismisses the dialog.
            parent.activity.progress.dismiss();
        }
    }
}
