/*
 * Runs on the UI thread for StreetsFetchThread when no cached streets exist. It appends every
 * street of the downloaded array to ulicaList and uliceID in matching order and binds ulicaList to
 * ulice. Both lists were emptied by a runnable the thread queued earlier, so they contain only
 * this response.
 */
package obsanex.com.and_rgzv;

import android.view.View;
import android.widget.ArrayAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StreetsAddRunnable implements Runnable {

    final StreetsFetchThread parent;
    final JSONArray arrayUlice;

    StreetsAddRunnable(StreetsFetchThread streetsFetchThread, JSONArray arrayUlice){
        this.parent = streetsFetchThread;
        this.arrayUlice = arrayUlice;
    }

    @Override
    public void run() {

        // Progress is set to 50 before parsing and to 80 once the field is shown.
        parent.activity.progress.setProgress(50);
        try {
            for(int i = 0; i < arrayUlice.length(); i++) {

                JSONObject obj = (JSONObject)arrayUlice.get(i);
                JSONObject object = (JSONObject)obj.get("attributes");

                long maticni_ulice = object.getLong("gdb.arpj.ulica.ulica_maticni_broj");
                String ime_ulice = object.getString("gdb.arpj.ulica.ulica_ime_lat");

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
            // On a missing key the field is not bound and the dialog is dismissed.
            parent.activity.progress.dismiss();
        }

    }
}
