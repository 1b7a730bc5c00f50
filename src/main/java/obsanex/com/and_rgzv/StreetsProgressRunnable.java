/*
 * Runs on the UI thread for StreetsTask. It sets progress to 50, appends the name and ID of every
 * street in the cached arrayUlice to ulicaList and uliceID in matching order, binds ulicaList to
 * the ulice field, shows it and raises progress to 80.
 */
package obsanex.com.and_rgzv;

import android.view.View;
import android.widget.ArrayAdapter;

import org.json.JSONException;
import org.json.JSONObject;

class StreetsProgressRunnable implements Runnable {

    final StreetsTask parent;

    StreetsProgressRunnable(StreetsTask streetsTask){
        this.parent = streetsTask;
    }

    @Override
    public void run() {

        parent.activity.progress.setProgress(50);

        try {

            for(int i = 0; i < parent.activity.arrayUlice.length(); i++) {

                JSONObject obj = (JSONObject)parent.activity.arrayUlice.get(i);
                JSONObject object = (JSONObject)obj.get("attributes");

                long maticni_ulice = object.getLong("gdb.arpj.ulica.ulica_maticni_broj");
                String ime_ulice = object.getString("gdb.arpj.ulica.ulica_ime_lat");

                // No settlement filter is applied and the lists are not cleared, so entries from
                // earlier runs stay ahead of these.
                parent.activity.ulicaList.add(ime_ulice);
                parent.activity.uliceID.add(maticni_ulice);
            }
            ArrayAdapter<String> uliceArrayAdapter = new ArrayAdapter<>(parent.activity.getApplicationContext(),R.layout.dropdown_list_item, parent.activity.ulicaList);
            parent.activity.ulice.setAdapter(uliceArrayAdapter);
            parent.activity.ulice.setThreshold(1);
            parent.activity.ulice.setVisibility(View.VISIBLE);
            parent.activity.progress.setProgress(80);

        }catch (JSONException e) {

            e.printStackTrace();
            // On a malformed record the dialog is dismissed and the field stays unbound.
            parent.activity.progress.dismiss();
        }
    }
}
