/*
 * Performs the same steps as HouseNumbersAddRunnable on the UI thread. It appends a placeholder
 * row to brojeviList, brojeviID and both geometry lists, then adds the number, street ID and
 * coordinates of every arrayBrojevi record whose street ID equals parent.maticni. Each match
 * appends to all four lists, so a position in the dropdown maps to the same position in the ID and
 * geometry lists. The list is then bound to brojevi.
 */
package obsanex.com.and_rgzv;

import android.view.View;
import android.widget.ArrayAdapter;

import org.json.JSONException;
import org.json.JSONObject;

class HouseNumbersFilterRunnable implements Runnable {

    final HouseNumbersTask parent;

    HouseNumbersFilterRunnable(HouseNumbersTask houseNumbersTask){
        this.parent = houseNumbersTask;
    }
    @Override
    public void run() {

        try {

            ArrayAdapter<String> brojeviArrayAdapter;
            parent.activity.progressBrojevi.setProgress(60);

            // The placeholder occupies index 0; the lists are appended to, never cleared here.
            parent.activity.brojeviList.add("000");
            parent.activity.brojeviID.add("000");
            parent.activity.geometryXArray.add("0");
            parent.activity.geometryYArray.add("0");

            for(int i = 0; i < parent.activity.arrayBrojevi.length(); i++) {

                JSONObject json_obj = (JSONObject) parent.activity.arrayBrojevi.get(i);
                JSONObject object = (JSONObject) json_obj.get("attributes");
                JSONObject objectGeo = (JSONObject) json_obj.get("geometry");

                long maticni_broj_ulice = object.getLong("gdb.arpj.kucni_broj.ulica_maticni_broj");
                String kucni_broj = object.getString("gdb.arpj.kucni_broj.kucni_broj");

                // Records of other streets are skipped without touching any list.
                if(maticni_broj_ulice == parent.maticni ) {

                    Double geoX = objectGeo.getDouble("x");
                    Double geoY = objectGeo.getDouble("y");

                    parent.activity.geometryXArray.add(geoX);
                    parent.activity.geometryYArray.add(geoY);
                    parent.activity.brojeviList.add(kucni_broj);
                    parent.activity.brojeviID.add(maticni_broj_ulice);

                }
            }
            brojeviArrayAdapter = new ArrayAdapter<>(parent.activity.getApplicationContext(), R.layout.dropdown_list_item, parent.activity.brojeviList);
            parent.activity.progressBrojevi.setProgress(90);
            parent.activity.brojevi.setAdapter(brojeviArrayAdapter);
            parent.activity.brojevi.setThreshold(1);
            parent.activity.brojevi.setVisibility(View.VISIBLE);

        }catch (JSONException e) {

            // On a missing key the adapter is not set and progress stays at 60.
            e.printStackTrace();
        }
    }
}
