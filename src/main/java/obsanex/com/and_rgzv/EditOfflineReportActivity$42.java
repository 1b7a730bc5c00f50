/*
 * Loads the street list behind the ulice field for maticni from one of three sources. The first is
 * a JSON file whose path is stored in the first addressOfflineInDB record, the second is the
 * network, and otherwise the field is disabled with an offline hint. run executes on this worker
 * thread, but every view update and every fill of ulicaList and uliceID is posted with
 * runOnUiThread, so that work happens later, in posting order. When the stored record also carries
 * a street number, the posted code restores that street and then either shows the saved number in
 * brojevi or resets brojevi to a single placeholder entry. The progress dialog is dismissed at the
 * end of run or in a catch block, which can be before the posted runnables have executed.
 */
package obsanex.com.and_rgzv;

import android.view.View;
import android.widget.ArrayAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    UZIMANJE ulica (iz sacuvanog fajla ili sa mreze)
 */
class EditOfflineReportActivity$42 extends Thread {
    final EditOfflineReportActivity activity;
    /**
     * Used only as the suffix of the network request path, never in the file branch.
     */
    final int maticni;
    EditOfflineReportActivity$42(EditOfflineReportActivity activity, int maticni){
        super();
        this.activity = activity;
        this.maticni = maticni;
    }

    public void run(){
        try {
            // ULICE
            activity.uliceID.clear();
            activity.ulicaList.clear();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.ulice.setEnabled(true);
                }
            });
            // Only element 0 of addressOfflineInDB is consulted, and this branch needs both a
            // non-empty list and a non-null street-array path.
            if(activity.addressOfflineInDB.size() > 0 && activity.addressOfflineInDB.get(0).getArrayUlice() != null){
                String ulicaStringLong = activity.addressOfflineInDB.get(0).getBroj_ulice();
                if(ulicaStringLong != null) {
                    // Keeps the saved street number, for example "1234" becomes 1234L; a
                    // non-numeric value throws NumberFormatException, which none of the catch
                    // blocks below handle.
                    activity.broj_ulice = Long.parseLong(ulicaStringLong);
                }
                activity.addressOfflineInDB.get(0).getIme_ulice();
                String jsonSync = activity.addressOfflineInDB.get(0).getArrayUlice();

                File file =new File(jsonSync);

                // If the file is missing, activity.arrayUlice keeps whatever value it had, and the
                // listing branch below uses that.
                if(file.exists()){

                    //Read text from file
                    StringBuilder text = new StringBuilder();

                    // readLine drops line terminators and the loop appends lines with no
                    // separator, so a multi-line array such as "[{…},\n{…}]" is parsed as
                    // "[{…},{…}]".
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(file));
                        String line;

                        while ((line = br.readLine()) != null) {
                            text.append(line);
                        }
                        br.close();
                        String arrayString = text.toString();
                        // Malformed text throws JSONException past this inner catch, ending run
                        // through the outer handler before anything else is posted; an IOException
                        // is caught just below and run continues.
                        activity.arrayUlice = new JSONArray(arrayString);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }

            // Same test as above, now after the file load; inside it, whether getBroj_ulice is
            // null decides between restoring a saved street and listing all streets.
            if(activity.addressOfflineInDB.size() > 0 && activity.addressOfflineInDB.get(0).getArrayUlice() != null){
                String ulicaStringLong = activity.addressOfflineInDB.get(0).getBroj_ulice();

                if(ulicaStringLong != null){
                    activity.broj_ulice = Long.parseLong(ulicaStringLong);
                }

                if(ulicaStringLong != null){
                    String ulicaIme = activity.addressOfflineInDB.get(0).getIme_ulice();
                    activity.addressOfflineInDB.get(0).getArrayUlice();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.ulice.setText(ulicaIme);
                            activity.secondTime = true;
                            // getArrayNaselja must hold an integer string here, or
                            // Integer.parseInt throws NumberFormatException on the UI thread.
                            activity.ulica_naselja = Integer.parseInt(activity.addressOfflineInDB.get(0).getArrayNaselja());
                            // A disabled brojevi is enabled and shows the saved number; an already
                            // enabled brojevi has its data reset instead.
                            if (!activity.brojevi.isEnabled()) {
                                activity.broj_ulice = Long.parseLong(ulicaStringLong);
                                activity.brojevi.setEnabled(true);
                                activity.brojevi.setText(ulicaStringLong);
                            } else {
                                // The four lists are cleared and each then gets exactly one
                                // placeholder, so they stay the same length and index 0 lines up
                                // across brojeviList, brojeviID, geometryXArray and
                                // geometryYArray.
                                activity.brojeviID.clear();
                                activity.brojeviList.clear();
                                activity.geometryYArray.clear();
                                activity.geometryXArray.clear();
                                activity.broj_ulice = 0L;
                                activity.brojeviList.add("000");
                                activity.brojeviID.add("000");
                                activity.geometryXArray.add("0");
                                activity.geometryYArray.add("0");
                                ArrayAdapter<String> brojeviArrayAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.support_simple_spinner_dropdown_item, activity.brojeviList);
                                activity.brojevi.setAdapter(brojeviArrayAdapter);
                                activity.brojevi.setThreshold(1);
                                activity.brojevi.setHint("Izaberi kućni broj");
                            }
                        }
                    });

                }
                else{
                    // An empty arrayUlice posts nothing, leaving ulice with its current adapter
                    // while the lists stay cleared.
                    if(activity.arrayUlice.length() > 0) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                for (int i = 0; i < activity.arrayUlice.length(); i++) {
                                    JSONObject json_obj = null;
                                    try {

                                        // Both values are read before either add, so an element
                                        // missing "attributes" or a key throws before any add and
                                        // is skipped by the catch inside the loop, keeping
                                        // ulicaList and uliceID index-aligned.
                                        json_obj = (JSONObject) activity.arrayUlice.get(i);
                                        JSONObject ulica_attributes = (JSONObject) json_obj.get("attributes");
                                        Long maticni_ulice = ulica_attributes.getLong("gdb.arpj.ulica.ulica_maticni_broj");
                                        String ime_ulice = ulica_attributes.getString("gdb.arpj.ulica.ulica_ime_lat");

                                        activity.ulicaList.add(ime_ulice);
                                        activity.uliceID.add(maticni_ulice);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                //ADAPTER ZA ULICE
                                ArrayAdapter<String> uliceArrayAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.support_simple_spinner_dropdown_item, activity.ulicaList);
                                // The adapter wraps ulicaList itself, so position i in ulicaList
                                // pairs with uliceID.get(i).
                                activity.ulice.setAdapter(uliceArrayAdapter);
                                activity.ulice.setThreshold(1);
                                // run has ulice enabled on this thread at its start, so this
                                // reset applies when the field was disabled again before this
                                // runnable ran.
                                if (!activity.ulice.isEnabled()) {
                                    activity.broj_ulice = 0L;
                                    activity.brojeviID.clear();
                                    activity.brojeviList.clear();
                                    activity.geometryYArray.clear();
                                    activity.geometryXArray.clear();
                                    activity.ulice.setEnabled(true);
                                    activity.brojeviList.add("000");
                                    activity.brojeviID.add("000");
                                    activity.geometryXArray.add("0");
                                    activity.geometryYArray.add("0");
                                    ArrayAdapter<String> brojeviArrayAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.support_simple_spinner_dropdown_item, activity.brojeviList);
                                    activity.brojevi.setAdapter(brojeviArrayAdapter);
                                    activity.brojevi.setThreshold(1);
                                    activity.brojevi.setHint("Izaberi kućni broj");
                                }
                                activity.ulice.setHint("Izaberi ulicu");
                                activity.naselje_args = 1;

                            }
                        });
                    }
                }
            }
            else {
                // Reached only when no stored record with a street-array path exists.
                if (activity.isNetworkAvailable()) {
                    URL url = new URL("https://reports.example/api/v1/getUlice/" + maticni);
                    HttpURLConnection conUlice = (HttpURLConnection) url.openConnection();
                    conUlice.setRequestMethod("GET");
                    // The one-argument IOUtils.toString decodes the body with the platform default
                    // charset; a 4xx or 5xx status makes getInputStream throw IOException, handled
                    // by the outer catch.
                    String inStreamString = IOUtils.toString(conUlice.getInputStream());

                    // The body must be a JSON object holding an "ulice" array, or JSONException
                    // ends run before anything is posted.
                    JSONObject jsonUlice = new JSONObject(inStreamString);

                    // This local shadows activity.arrayUlice, which the network path leaves
                    // unchanged.
                    final JSONArray arrayUlice = jsonUlice.getJSONArray("ulice");

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.progress.setProgress(50);
                            try {
                                // Unlike the file path, the try here surrounds the whole loop, so
                                // one bad element stops the loop and the adapter is not set;
                                // entries added before it remain.
                                for (int i = 0; i < arrayUlice.length(); i++) {
                                    JSONObject json_obj = null;
                                    json_obj = (JSONObject) arrayUlice.get(i);
                                    JSONObject ulica_attributes = (JSONObject) json_obj.get("attributes");
                                    Long maticni_ulice = ulica_attributes.getLong("gdb.arpj.ulica.ulica_maticni_broj");
                                    String ime_ulice = ulica_attributes.getString("gdb.arpj.ulica.ulica_ime_lat");

                                    activity.ulicaList.add(ime_ulice);
                                    activity.uliceID.add(maticni_ulice);

                                }

                                //ADAPTER ZA ULICE
                                ArrayAdapter<String> uliceArrayAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.support_simple_spinner_dropdown_item, activity.ulicaList);
                                activity.ulice.setAdapter(uliceArrayAdapter);
                                activity.ulice.setThreshold(1);
                                activity.ulice.setVisibility(View.VISIBLE);
                                activity.progress.setProgress(80);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });


                }
                else{
                    // Posted after the enable at the start of run, so this disable runs last and
                    // the field ends up disabled.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.ulice.setHint("U offline modu, morate imati učitan region!");
                            activity.ulice.setEnabled(false);
                        }
                    });

                }
            }

            activity.progress.setProgress(100);
            activity.progress.dismiss();
        }  catch (JSONException e) {
            e.printStackTrace();
            activity.progress.setProgress(100);
            activity.progress.dismiss();

        } catch (ProtocolException e) {
            e.printStackTrace();
            activity.progress.setProgress(100);
            activity.progress.dismiss();

        } catch (MalformedURLException e) {
            e.printStackTrace();
            activity.progress.setProgress(100);
            activity.progress.dismiss();

        } catch (IOException e) {
            e.printStackTrace();
            activity.progress.setProgress(100);
            activity.progress.dismiss();
        }
    }
}
