/*
 * Fills the house-number dropdown for one street from the activity's cached arrayBrojevi. A
 * placeholder row goes in first. Then every record whose street ID equals parent.maticni adds its
 * number, street ID and x/y geometry, so the four activity lists stay index-aligned. The resulting
 * brojeviList is bound to the brojevi field, which is then shown.
 */
package obsanex.com.and_rgzv;

import android.view.View;
import android.widget.ArrayAdapter;

import org.json.JSONException;
import org.json.JSONObject;

class HouseNumbersAddRunnable implements Runnable {

    final HouseNumbersTask parent;
    HouseNumbersAddRunnable(HouseNumbersTask houseNumbersTask){
        this.parent = houseNumbersTask;
    }

    @Override
    public void run() {

        try {

            ArrayAdapter<String> brojeviArrayAdapter;

            parent.activity.progressBrojevi.setProgress(60);

            // Index 0 of each list holds this placeholder, so the k-th match lands at index k+1;
            // nothing is cleared here.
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

                // Example: five records with two matching add three entries per list, placeholder
                // included.
                if(maticni_broj_ulice == parent.maticni) {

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

            // A missing key ends the loop; rows already added stay and the adapter is never set.
            e.printStackTrace();
        }
    }
}
