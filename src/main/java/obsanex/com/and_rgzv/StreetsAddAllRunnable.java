/*
 * Runs on the UI thread for StreetsRefreshThread. It adds every street in the freshly fetched
 * array, unfiltered, to ulicaList and uliceID, then binds ulicaList to the ulice field. The thread
 * clears both lists in a runnable queued before this one, so the lists hold only this fetch.
 */
package obsanex.com.and_rgzv;

import android.view.View;
import android.widget.ArrayAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StreetsAddAllRunnable implements Runnable {

    final StreetsRefreshThread parent;
    final JSONArray arrayUlice;

    StreetsAddAllRunnable(StreetsRefreshThread streetsRefreshThread, JSONArray arrayUlice){
        this.parent = streetsRefreshThread;
        this.arrayUlice = arrayUlice;
    }

    public void run() {

        // Progress moves to 50 here and to 80 at the end; the thread sets 100 and dismisses the
        // dialog.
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
            // A malformed record dismisses the dialog; streets added before it remain.
            parent.activity.progress.dismiss();
        }
    }
}
