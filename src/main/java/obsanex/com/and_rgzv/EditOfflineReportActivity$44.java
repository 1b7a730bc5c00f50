/*
 * Always fetches the street list for maticni from the network, ignoring any array the activity
 * already holds, and fills ulicaList and uliceID from a runnable posted to the UI thread. With no
 * network it disables ulice with an offline hint. Progress goes through activity.progress, which
 * run dismisses at its end or in any catch.
 */
package obsanex.com.and_rgzv;

import android.view.View;
import android.widget.ArrayAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the $42 and $43 street loaders, it has no stored-file or cached-array branch.
 */
class EditOfflineReportActivity$44 extends Thread {
    final EditOfflineReportActivity activity;
    final int maticni;
    EditOfflineReportActivity$44(EditOfflineReportActivity activity, int maticni){
        super();
        this.activity = activity;
        this.maticni = maticni;
    }

    public void run(){
            /*
                ULICE SAMO SA MREZE
             */
        try {
            URL url;
            // Cleared on this thread before posting, so the runnable appends into empty lists.
            activity.uliceID.clear();
            activity.ulicaList.clear();
            activity.progress.setProgress(60);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.ulice.setEnabled(true);
                }
            });

            if (activity.isNetworkAvailable()) {

                url = new URL("https://reports.example/api/v1/getUlice/" + maticni);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                // A 4xx or 5xx status throws IOException here, caught below.
                InputStream inStream = con.getInputStream();

                String inStreamString = IOUtils.toString(inStream);

                JSONObject jsonUlice = new JSONObject(inStreamString);

                // The response must be an object with an "ulice" array; this local shadows
                // activity.arrayUlice, which is not updated.
                final JSONArray arrayUlice = jsonUlice.getJSONArray("ulice");

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.progress.setProgress(50);
                        try {
                            // Every returned street is added, with no settlement filter; id and
                            // name are read before both adds, so the two lists stay index-aligned.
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
                            activity.progress.dismiss();
                        }
                    }
                });
            } else {
                //NEMA NETA, I NEMA BAZE
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Runs after the enable posted at the start of run, so the field ends
                        // disabled.
                        activity.ulice.setHint("U offline modu, morate imati učitan region!");
                        activity.ulice.setEnabled(false);
                    }
                });
            }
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
        } catch (JSONException e) {
            e.printStackTrace();
            activity.progress.setProgress(100);
            activity.progress.dismiss();
        }
    }
}
