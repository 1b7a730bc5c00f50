/*
 * Fills ulice with the streets of the settlement numbered maticni. When activity.arrayUlice
 * already has entries, the posted runnable keeps only those whose attributes name that settlement.
 * Otherwise the streets are fetched from the network for maticni, or the field is disabled when
 * offline. If filtering leaves no street while online, it calls activity.getUliceAgain(maticni)
 * and still installs the adapter on the empty list. As in the other street loaders, the lists are
 * cleared on this thread and filled on the UI thread.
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

/*
    KONKRETNE ulice ZA IZABRANO NASELJE
 */
class EditOfflineReportActivity$43 extends Thread{
    final EditOfflineReportActivity activity;
    /**
     * Compared as an int against each street's settlement number, and used as the request path
     * suffix.
     */
    final int maticni;
    EditOfflineReportActivity$43(EditOfflineReportActivity activity, int maticni){
        super();
        this.activity = activity;
        this.maticni = maticni;
    }

    public void run(){


        try {
            URL url;
            // Cleared before the post, so the filter appends into empty lists.
            activity.uliceID.clear();
            activity.ulicaList.clear();
            activity.progress.setProgress(60);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.ulice.setEnabled(true);
                }
            });

            //ULICE SU VEC UCITANE
            if(activity.arrayUlice.length() > 0) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        try {
                            for (int i = 0; i < activity.arrayUlice.length(); i++) {
                                JSONObject json_obj = null;

                                json_obj = (JSONObject) activity.arrayUlice.get(i);
                                JSONObject ulica_attributes = (JSONObject) json_obj.get("attributes");
                                Long maticni_ulice = ulica_attributes.getLong("gdb.arpj.ulica.ulica_maticni_broj");
                                String ime_ulice = ulica_attributes.getString("gdb.arpj.ulica.ulica_ime_lat");
                                int maticni_naselja = ulica_attributes.getInt("gdb.arpj.ulica.naselje_maticni_broj");

                                // For example, with maticni 70 and three streets whose settlement
                                // numbers are 70, 70 and 71, two names and two ids are added, at
                                // matching indexes.
                                if (maticni == maticni_naselja) {

                                    activity.ulicaList.add(ime_ulice);
                                    activity.uliceID.add(maticni_ulice);

                                }

                            }
                            // This check runs on the UI thread after the loop, and the adapter
                            // below is built on the empty list whatever getUliceAgain does.
                            if (activity.ulicaList.size() == 0) {

                                if(activity.isNetworkAvailable()) {
                                    //NE POSTOJE BAZE, IDEMO JOS JEDNOM NA ON LINE
                                    activity.getUliceAgain(maticni);
                                }

                            }

                            //ADAPTER ZA ULICE
                            ArrayAdapter<String> uliceArrayAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.support_simple_spinner_dropdown_item, activity.ulicaList);
                            activity.ulice.setAdapter(uliceArrayAdapter);
                            activity.ulice.setThreshold(1);
                            // The stored street name becomes the hint only when maticni equals
                            // activity.broj_naselja and ime_ulice has text; ime_ulice must not be
                            // null, since equals is called on it.
                            if (activity.broj_naselja == maticni) {
                                if (!activity.ime_ulice.equals("")) {
                                    activity.ulice.setHint(activity.ime_ulice);
                                } else {

                                    activity.ulice.setHint("Izaberi ulicu...");
                                }
                            } else {
                                activity.ulice.setHint("Izaberi ulicu...");
                            }
                            activity.progress.setProgress(80);
                            activity.ulice.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            activity.progress.dismiss();
                        }
                    }
                });
            }
            else{
                // Network results are listed without the settlement filter, since the request is
                // already keyed by maticni.
                if(activity.isNetworkAvailable()) {
                    url = new URL("https://reports.example/api/v1/getUlice/" + maticni);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("GET");
                    InputStream inStream = con.getInputStream();

                    // Decoded with the platform default charset; an error status throws
                    // IOException from getInputStream, handled by the outer catch.
                    String inStreamString = IOUtils.toString(inStream);

                    JSONObject jsonUlice = new JSONObject(inStreamString);

                    // Shadows activity.arrayUlice, which stays empty, so the next run of this
                    // thread takes the network path again.
                    final JSONArray arrayUlice = jsonUlice.getJSONArray("ulice");

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.progress.setProgress(50);
                            try {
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


                }
                else{
                    //NEMAMO UCITAN REGION
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Posted after the enable at the start of run, so the field ends
                            // disabled.
                            activity.ulice.setHint("U offline modu, morate imati učitan region!");
                            activity.ulice.setEnabled(false);
                        }
                    });
                }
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
