/*
 * Loads the house numbers of the street maticni into four index-aligned lists (brojeviList,
 * brojeviID, geometryXArray and geometryYArray) and shows brojeviList in the brojevi field. The
 * JSON array comes from a file whose path is stored in the first addressOfflineInDB record, or
 * else from the network; otherwise brojevi is disabled with an offline hint. Each fill starts with
 * one placeholder in every list, then appends the entries whose street number equals maticni, with
 * their x and y geometry. The lists are cleared on this worker thread and filled on the UI thread,
 * and progressBrojevi is dismissed when run ends.
 */
package obsanex.com.and_rgzv;

import android.view.View;
import android.widget.ArrayAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Kucni brojevi */
class EditOfflineReportActivity$45 extends Thread{
    final EditOfflineReportActivity activity;
    /**
     * A long, matched against each entry's street number and used as the request path suffix.
     */
    final long maticni;
    EditOfflineReportActivity$45(EditOfflineReportActivity activity, long maticni){
        super();
        this.activity = activity;
        this.maticni = maticni;
    }
    public void run(){
        try {
            // Cleared here, before any post, so the posted runnable starts from empty lists.
            activity.brojeviID.clear();
            activity.brojeviList.clear();
            activity.geometryYArray.clear();
            activity.geometryXArray.clear();
            activity.progressBrojevi.setProgress(50);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.brojevi.setEnabled(true);
                }
            });
            //POZNAT JE REGION
            if(activity.addressOfflineInDB.size() > 0 && activity.addressOfflineInDB.get(0).getArrayBrojevi() != null){
                String jsonSync = activity.addressOfflineInDB.get(0).getArrayBrojevi();

                File file =new File(jsonSync);

                // If the file is missing, activity.arrayBrojevi keeps its earlier value and the
                // runnable below lists from that.
                if(file.exists()){

                    //Read text from file
                    StringBuilder text = new StringBuilder();

                    try {
                        BufferedReader br = new BufferedReader(new FileReader(file));
                        String line;

                        // readLine has already dropped line terminators and lines are joined
                        // without separators, so a multi-line array still parses as one string.
                        while ((line = br.readLine()) != null) {
                            text.append(line);
                        }
                        br.close();
                        String arrayString = text.toString();
                        // Malformed text throws JSONException past this catch to the outer
                        // handler, which dismisses progressBrojevi before anything is posted; an
                        // IOException is caught below and run continues.
                        activity.arrayBrojevi = new JSONArray(arrayString);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }

                }


            }

            // Same test as above; the runnable reads activity.arrayBrojevi when it executes, not
            // when it is posted.
            if(activity.addressOfflineInDB.size() > 0 && activity.addressOfflineInDB.get(0).getArrayBrojevi() != null){
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            activity.progressBrojevi.setProgress(60);

                            // Index 0 in all four lists is a placeholder, so real numbers start at
                            // index 1, and the lists hold mixed element types: String next to Long
                            // and Double.
                            activity.brojeviList.add("000");
                            activity.brojeviID.add("000");
                            activity.geometryXArray.add("0");
                            activity.geometryYArray.add("0");

                            for (int i = 0; i < activity.arrayBrojevi.length(); i++) {
                                JSONObject json_obj = null;

                                json_obj = (JSONObject) activity.arrayBrojevi.get(i);
                                JSONObject ulica_attributes = (JSONObject) json_obj.get("attributes");
                                JSONObject ulica_geometry = (JSONObject) json_obj.get("geometry");
                                // Street number and house number are read for every element, but
                                // the geometry values are read only for matching ones.
                                Long maticni_broj_ulice = ulica_attributes.getLong("gdb.arpj.kucni_broj.ulica_maticni_broj");
                                String kucniBroj = ulica_attributes.getString("gdb.arpj.kucni_broj.kucni_broj");
                                // maticni_broj_ulice is a Long and maticni a long, so == unboxes
                                // and compares values. With maticni 5012 and entries for streets
                                // 5012, 5012 and 5013, each list ends with three elements: the
                                // placeholder plus two numbers.
                                if (maticni_broj_ulice == maticni) {

                                    Double geoX = ulica_geometry.getDouble("x");
                                    Double geoY = ulica_geometry.getDouble("y");

                                    // Appended in the same order to all four lists, so index i of
                                    // brojeviList stays paired with the coordinates at index i.
                                    activity.geometryXArray.add(geoX);
                                    activity.geometryYArray.add(geoY);
                                    activity.brojeviList.add(kucniBroj);
                                    activity.brojeviID.add(maticni_broj_ulice);

                                }

                            }
                            //ADAPTER ZA KUCNE BROJEVE
                            ArrayAdapter<String> brojeviArrayAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.support_simple_spinner_dropdown_item, activity.brojeviList);
                            activity.progressBrojevi.setProgress(90);
                            activity.brojevi.setAdapter(brojeviArrayAdapter);
                            activity.brojevi.setThreshold(1);
                            activity.brojevi.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            else{

                // Reached only when no stored record with a number-array path exists.
                if(activity.isNetworkAvailable()) {

                    URL url = new URL("https://reports.example/api/v1/getBrojeve/" + maticni);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("GET");
                    InputStream inStream = con.getInputStream();

                    // Decoded with the platform default charset; an error status makes
                    // getInputStream throw IOException, handled by the outer catch.
                    String inStreamString = IOUtils.toString(inStream);

                    JSONObject jsonBrojevi = new JSONObject(inStreamString);

                    // The response must be an object with a "brojevi" array; this local shadows
                    // activity.arrayBrojevi, which the network path does not update.
                    final JSONArray arrayBrojevi = jsonBrojevi.getJSONArray("brojevi");

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                activity.progressBrojevi.setProgress(60);

                                activity.brojeviList.add("000");
                                activity.brojeviID.add("000");
                                activity.geometryXArray.add("0");
                                activity.geometryYArray.add("0");

                                for (int i = 0; i < arrayBrojevi.length(); i++) {
                                    JSONObject json_obj = null;

                                    json_obj = (JSONObject) arrayBrojevi.get(i);
                                    JSONObject ulica_attributes = (JSONObject) json_obj.get("attributes");
                                    JSONObject ulica_geometry = (JSONObject) json_obj.get("geometry");
                                    Long maticni_broj_ulice = ulica_attributes.getLong("gdb.arpj.kucni_broj.ulica_maticni_broj");
                                    String kucniBroj = ulica_attributes.getString("gdb.arpj.kucni_broj.kucni_broj");
                                    // The same street filter applies to network data, so entries
                                    // for other streets in the response are skipped.
                                    if (maticni_broj_ulice == maticni) {

                                        Double geoX = ulica_geometry.getDouble("x");
                                        Double geoY = ulica_geometry.getDouble("y");

                                        activity.geometryXArray.add(geoX);
                                        activity.geometryYArray.add(geoY);
                                        activity.brojeviList.add(kucniBroj);
                                        activity.brojeviID.add(maticni_broj_ulice);

                                    }

                                }
                                //ADAPTER ZA KUCNE BROJEVE
                                ArrayAdapter<String> brojeviArrayAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.support_simple_spinner_dropdown_item, activity.brojeviList);
                                activity.progressBrojevi.setProgress(90);
                                activity.brojevi.setAdapter(brojeviArrayAdapter);
                                activity.brojevi.setThreshold(1);
                                activity.brojevi.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                else{
                    //NEMA NETA, I NEMA BAZE
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Posted after the enable at the start of run, so the field ends
                            // disabled.
                            activity.brojevi.setHint("U offline modu, morate imati učitan region!");
                            activity.brojevi.setEnabled(false);
                        }
                    });
                }
            }

            // Runs once the posts are queued, which can be before they have run.
            activity.progressBrojevi.setProgress(100);
            activity.progressBrojevi.dismiss();
        }  catch (JSONException e) {
            e.printStackTrace();
            activity.progressBrojevi.setProgress(100);
            activity.progressBrojevi.dismiss();

        } catch (ProtocolException e) {
            e.printStackTrace();
            activity.progressBrojevi.setProgress(100);
            activity.progressBrojevi.dismiss();

        } catch (MalformedURLException e) {
            e.printStackTrace();
            activity.progressBrojevi.setProgress(100);
            activity.progressBrojevi.dismiss();

        } catch (IOException e) {
            e.printStackTrace();
            activity.progressBrojevi.setProgress(100);
            activity.progressBrojevi.dismiss();
        }
    }
}
