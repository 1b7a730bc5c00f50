/*
 * Runs on the UI thread for StreetsFetchThread when cached streets exist. It keeps only the cached
 * arrayUlice records whose settlement ID equals parent.maticni, appends their names and IDs to
 * ulicaList and uliceID, and then binds ulicaList to the ulice field.
 */
package obsanex.com.and_rgzv;

import android.view.View;
import android.widget.ArrayAdapter;

import org.json.JSONException;
import org.json.JSONObject;

class StreetsFilterRunnable implements Runnable {

    final StreetsFetchThread parent;

    StreetsFilterRunnable(StreetsFetchThread streetsFetchThread){
        this.parent = streetsFetchThread;
    }

    @Override
    public void run() {

        try {
            for(int i = 0; i < parent.activity.arrayUlice.length(); i++) {

                JSONObject obj = (JSONObject) parent.activity.arrayUlice.get(i);
                JSONObject object = (JSONObject) obj.get("attributes");

                // Every record must have all three keys, even records of other settlements, since
                // the keys are read before the check.
                Long maticni_ulice = object.getLong("gdb.arpj.ulica.ulica_maticni_broj");
                String ime_ulice = object.getString("gdb.arpj.ulica.ulica_ime_lat");
                int maticni_naselja = object.getInt("gdb.arpj.ulica.naselje_maticni_broj");

                // Example: with streets of settlements 10 and 20 cached and maticni 20, only the
                // settlement-20 streets are added.
                if(parent.maticni == maticni_naselja) {

                    parent.activity.ulicaList.add(ime_ulice);
                    parent.activity.uliceID.add(maticni_ulice);
                }
            }

            // If nothing matched and isNetworkAvailable() is true, getUliceAgain is called. The adapter
            // below is still set with the possibly empty list.
            if(parent.activity.ulicaList.size() == 0 && parent.activity.isNetworkAvailable())
                parent.activity.getUliceAgain(parent.maticni);

            ArrayAdapter<String> uliceArrayAdapter = new ArrayAdapter<>(parent.activity.getApplicationContext(), R.layout.dropdown_list_item, parent.activity.ulicaList);
            parent.activity.ulice.setAdapter(uliceArrayAdapter);
            parent.activity.ulice.setThreshold(1);
            parent.activity.progress.setProgress(80);
            parent.activity.ulice.setVisibility(View.VISIBLE);

        }catch (JSONException e) {

            e.printStackTrace();
            // A malformed record dismisses the dialog and leaves the field unbound.
            parent.activity.progress.dismiss();
        }
    }
}
