/*
 * Rebuilds the municipality lists and saves the raw JSON array as text in the app's external
 * documents directory. It then records that file's path in the offline address table under id 1.
 * Last, it sets the spinner adapter and reloads the activity's offline address rows. If an earlier
 * file exists, it is removed through a task posted with runOnUiThread. The database calls run on
 * whichever thread executes this Runnable.
 */
package obsanex.com.and_rgzv;

import android.os.Environment;
import android.widget.ArrayAdapter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class LoadRegionActivity$14$3 implements Runnable {
    final  LoadRegionActivity$14 parent;
    LoadRegionActivity$14$3(LoadRegionActivity$14 parent) {
        this.parent = parent;
    }
    @Override
    public void run() {
        try {
            JSONObject object = null;
            // Both lists are cleared together so their indexes stay aligned with the array being
            // written out.
            parent.activity.opstineID.clear();
            parent.activity.opstineList.clear();
            for (int k = 0; k < parent.activity.arrayOpstine.length(); k++) {
                object = (JSONObject) (parent.activity.arrayOpstine.get(k));
                object = (JSONObject) object.get("attributes");
                int maticni_broj = object.getInt("gdb.arpj.opstina.opstina_maticni_broj");
                String ime_opstine = object.getString("gdb.arpj.opstina.opstina_imel");
                parent.activity.opstineList.add(ime_opstine);
                parent.activity.opstineID.add(maticni_broj);
            }
            File file = parent.activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS + "/opstineArray.txt");
            if (file.exists()) {
                parent.activity.runOnUiThread(new LoadRegionActivity$14$3$1(this, file));
            }
            File path = parent.activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            // The path is the documents directory plus a fixed name, so every run targets the same
            // file. FileWriter without an append flag truncates it before writing.
            File file1 = new File(path + "/opstineArray.txt");
            FileWriter writer = new FileWriter(file1);
            // The whole array is written as one JSON string. It is flushed and closed before the
            // path is stored, so the saved path refers to a fully written file.
            writer.append(parent.activity.arrayOpstine.toString());
            writer.flush();
            writer.close();
            // insert data into offline db
            AddressOffline addressOffline = new AddressOffline();
            // The id is fixed at 1, the same single key the offline map delete uses for its own
            // table.
            addressOffline.setId(1);
            addressOffline.setArrayOpstine(file1.getAbsolutePath());
            MyAppDatabase.getInstance(parent.activity.getApplicationContext()).myDao().addAddressOffline(addressOffline);
            ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<String>(parent.activity.getApplicationContext(), R.layout.spinner_layout, parent.activity.opstineList);
            parent.activity.opstine.setAdapter(opstineArrayAdapter);
            // Re-reads every offline address row into the activity, so its copy includes the row
            // just inserted.
            parent.activity.address = MyAppDatabase.getInstance(parent.activity.getApplicationContext()).myDao().getAllAddressOffline();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
