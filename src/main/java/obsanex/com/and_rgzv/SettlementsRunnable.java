/*
 * Fills the settlement dropdown on the UI thread from the activity's cached arrayNaselja. It
 * appends every record's name and ID without filtering, then binds naseljaList to naseljaAuto and
 * shows it.
 */
package obsanex.com.and_rgzv;

import android.view.View;
import android.widget.ArrayAdapter;

import org.json.JSONException;
import org.json.JSONObject;

class SettlementsRunnable implements Runnable {

    final SettlementsTask parent;

    SettlementsRunnable(SettlementsTask settlementsTask) {
        parent = settlementsTask;
    }

    @Override
    public void run() {
        try {

            for (int i = 0; i < parent.activity.arrayNaselja.length(); i++) {

                JSONObject obj = (JSONObject) parent.activity.arrayNaselja.get(i);
                JSONObject object = (JSONObject) obj.get("attributes");

                int maticni_broj = object.getInt("gdb.arpj.naselje.naselje_maticni_broj");
                String ime_naselja = object.getString("gdb.arpj.naselje.naselje_imel");

                // Both lists grow together, so a name's position equals its ID's position; they
                // are appended to, not cleared.
                parent.activity.naseljaList.add(ime_naselja);
                parent.activity.naseljaID.add(maticni_broj);
            }
            ArrayAdapter<String> naseljaArrayAdapter = new ArrayAdapter<>(parent.activity.getApplicationContext(), R.layout.dropdown_list_item, parent.activity.naseljaList);
            parent.activity.naseljaAuto.setAdapter(naseljaArrayAdapter);
            parent.activity.naseljaAuto.setThreshold(1);
            parent.activity.naseljaAuto.setVisibility(View.VISIBLE);

        } catch (JSONException e) {

            // A record missing a key stops the loop, leaves earlier rows added and skips showing
            // the field.
            e.printStackTrace();
        }
    }
}
