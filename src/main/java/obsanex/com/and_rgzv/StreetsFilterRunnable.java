package obsanex.com.and_rgzv;

import android.view.View;
import android.widget.ArrayAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes from the cached arrayUlice only the streets whose naselje_maticni_broj equals
 * parent.maticni.
 */
class StreetsFilterRunnable implements Runnable {

    final StreetsFetchThread parent;

    StreetsFilterRunnable(StreetsFetchThread streetsFetchThread){
        this.parent = streetsFetchThread;
    }

    @Override
    public void run() {

        try {
            for(int i = 0; i < parent.activity.arrayUlice.length(); i++) {

                JSONObject obj2 = (JSONObject) parent.activity.arrayUlice.get(i);
                JSONObject object2 = (JSONObject) obj2.get("attributes");

                Long maticni_ulice = object2.getLong("gdb.arpj.ulica.ulica_maticni_broj");
                String ime_opstine = object2.getString("gdb.arpj.ulica.ulica_ime_lat");
                // Every item must carry this int field, even when it does not match, or the whole
                // parse stops.
                int maticni_naselja = object2.getInt("gdb.arpj.ulica.naselje_maticni_broj");

                if(parent.maticni == maticni_naselja) {

                    parent.activity.ulicaList.add(ime_opstine);
                    parent.activity.uliceID.add(maticni_ulice);
                }
            }

            // If nothing matched and isChecked() is true, getUliceAgain is called. The adapter
            // below is still set with the possibly empty list.
            if(parent.activity.ulicaList.size() == 0 && parent.activity.isChecked())
                parent.activity.getUliceAgain(parent.maticni);

            ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<>(parent.activity.getApplicationContext(), R.layout.dropdown_list_item, parent.activity.ulicaList);
            parent.activity.ulice.setAdapter(opstineArrayAdapter);
            parent.activity.ulice.setThreshold(1);
            // Progress stops at 80 here; the dialog is closed by the caller or on failure.
            parent.activity.progress.setProgress(80);
            parent.activity.ulice.setVisibility(View.VISIBLE);

        }catch (JSONException e) {

            e.printStackTrace();
            parent.activity.progress.dismiss();
        }
    }
}
