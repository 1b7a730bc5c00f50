package obsanex.com.and_rgzv;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Street lookup for a settlement. Streets come from a JSON file whose path is stored on the first
 * offline address when there is one, otherwise from the street service over HTTPS.
 */
public class EditOfflineReportActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {


    /**
     * Used for every HTTPS request to the street service, so it must be set before any loader here
     * reaches its network branch.
     */
    SSLSocketFactory sslSocketFactory;

    //AUTO COMPLETES
    AutoCompleteTextView ulice;
    ProgressDialog progress;

    RelativeLayout layout;

    //ARRAYS FOR ULICE
    JSONArray arrayUlice = new JSONArray();
    /**
     * Parallel to ulicaList: index k holds the street number for the name at index k. Every loader
     * clears both and adds to both in the same loop, so the two keep the same length.
     */
    final ArrayList uliceID = new ArrayList();
    final ArrayList ulicaList = new ArrayList();

    /**
     * Compared with the requested settlement in getUlice; only when they match is ime_ulice shown
     * as the hint.
     */
    int broj_naselja;


    Long broj_ulice, sessionBrojUlice;
    String ime_ulice, sessionImeUlice, ime_naselja, ime_opstine;
    /**
     * Only element 0 is read. An empty list means no region is stored, so the loaders go to the
     * server or, when offline, disable the field.
     */
    List<AddressOffline> addressOfflineInDB;

    /**
     * Loads the streets of the given settlement, from the stored offline file
     * when there is one, otherwise from the server.
     */
    public void fillUlice(int maticni) {
        // Shown on the calling thread before the worker starts; every path in the worker ends by
        // dismissing it.
        progress.show();
        progress.setMessage("Učitavanje ulica...");
        progress.setProgress(30);
        new Thread() {
            public void run() {

                try {

                    // Cleared first so streets from a previously chosen settlement do not stay in
                    // the list.
                    uliceID.clear();
                    ulicaList.clear();
                    ulice.setEnabled(true);
                    if (addressOfflineInDB.size() > 0) {
                        if (addressOfflineInDB.get(0).getArrayUlice() != null) {
                            String ulicaStringLong = addressOfflineInDB.get(0).getBroj_ulice();
                            if (ulicaStringLong != null) {
                                broj_ulice = Long.parseLong(ulicaStringLong);

                            }
                            addressOfflineInDB.get(0).getIme_ulice();
                            String jsonSync = addressOfflineInDB.get(0).getArrayUlice();
                            // If the file is missing, arrayUlice keeps whatever it held before,
                            // which is an empty array at first.
                            File file = new File(jsonSync);
                            if (file.exists()) {
                                StringBuilder text = new StringBuilder();
                                try {
                                    BufferedReader br = new BufferedReader(new FileReader(file));
                                    String line;
                                    // readLine drops line breaks. JSON does not need them between
                                    // tokens, so the joined text still parses.
                                    while ((line = br.readLine()) != null) {
                                        text.append(line);

                                    }
                                    br.close();
                                    String arrayString = text.toString();
                                    // Malformed content throws JSONException. Only IOException is
                                    // caught here, so it reaches the outer catch, which ends the
                                    // whole load and dismisses the progress.
                                    JSONArray array = new JSONArray(arrayString);

                                    arrayUlice = array;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }


                        }
                    }

                    // A non-null path marks a stored region even when the file itself was missing.
                    if (addressOfflineInDB.size() > 0 && addressOfflineInDB.get(0).getArrayUlice() != null) {
                        String ulicaStringLong = addressOfflineInDB.get(0).getBroj_ulice();
                        if (ulicaStringLong != null) {
                            broj_ulice = Long.parseLong(ulicaStringLong);
                        }
                        // With a stored street number, the earlier street choice is restored.
                        // Without one, every street from the file is listed.
                        if (ulicaStringLong != null) {
                            final String ulicaIme = addressOfflineInDB.get(0).getIme_ulice();
                            addressOfflineInDB.get(0).getArrayUlice();

                            runOnUiThread(new Runnable() {
                                public void run() {


                                    try {

                                        progress.setProgress(50);
                                        ime_ulice = ulicaIme;
                                        int maticni_naselje = addressOfflineInDB.get(0).getBroj_naselja();

                                        Long.parseLong(ulicaStringLong);
                                        String ime_ulice = ulicaIme;

                                        sessionBrojUlice = broj_ulice;
                                        sessionImeUlice = ime_ulice;

                                        // Same settlement as the stored address: the stored street
                                        // is restored and the list is refilled filtered to this
                                        // settlement. Any other settlement: the text is cleared
                                        // and the user picks again.
                                        if (maticni_naselje == maticni) {
                                            fillBrojevi(broj_ulice, ime_ulice);
                                            getUlice(maticni);
                                            ulice.setThreshold(1);
                                            ulice.setVisibility(View.VISIBLE);
                                        } else {
                                            ulice.setHint("Izaberi ulicu...");
                                            ulice.setText("");
                                            getUlice(maticni);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        progress.dismiss();
                                    }

                                }


                            });
                        } else {
                            // An empty file array leaves the field without an adapter.
                            if (arrayUlice.length() > 0) {
                                runOnUiThread(new Runnable() {
                                    public void run() {

                                        try {
                                            // Unlike getUlice, there is no settlement check here:
                                            // every entry in the file is listed.
                                            for (int k = 0; k < arrayUlice.length(); k++) {
                                                // A missing key throws JSONException, which ends the
                                                // loop before the adapter is set. Entries added up
                                                // to that point stay in the lists but are not shown.
                                                JSONObject json_obj = (JSONObject) arrayUlice.get(k);
                                                Long maticni_ulice = json_obj.getLong("ulica_maticni_broj");
                                                String ime_ulice = json_obj.getString("ulica_ime_lat");

                                                ulicaList.add(ime_ulice);
                                                uliceID.add(maticni_ulice);
                                            }
                                            ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<>
                                                    (getApplicationContext(), R.layout.spinner_item_border, ulicaList);
                                            ulice.setAdapter(opstineArrayAdapter);
                                            ulice.setThreshold(1);
                                            progress.setProgress(80);
                                            ulice.setVisibility(View.VISIBLE);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            progress.dismiss();
                                        }

                                    }
                                });
                            }
                        }
                    } else if (!isNetworkAvailable()) {
                        ulice.setHint("U offline modu, morate imati učitan region!");
                        ulice.setEnabled(false);
                    } else {
                        URL myURL = null;

                        // The settlement number is appended in decimal, so 70017 requests
                        // ".../getUliceNew/70017".
                        myURL = new URL("https://streets.example/api/v1/getUliceNew/" + maticni);
                        HttpsURLConnection conn = (HttpsURLConnection) myURL.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setSSLSocketFactory(sslSocketFactory);
                        InputStream inStream = null;

                        inStream = conn.getInputStream();

                        String data = null;

                        // The response must be a JSON object with a "ulice" array; otherwise
                        // JSONException ends the load through the outer catch.
                        data = IOUtils.toString(inStream);
                        JSONObject objData = new JSONObject(data);
                        final JSONArray arrayUlice = objData.getJSONArray("ulice");
                        runOnUiThread(new Runnable() {
                            public void run() {

                                progress.setProgress(50);


                                try {
                                    for (int k = 0; k < arrayUlice.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayUlice.get(k);
                                        Long maticni_broj = json_obj.getLong("ulica_maticni_broj");
                                        String ime_ulice = json_obj.getString("ulica_ime_lat");

                                        ulicaList.add(ime_ulice);
                                        uliceID.add(maticni_broj);
                                    }
                                    ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<>
                                            (getApplicationContext(), R.layout.spinner_item_border, ulicaList);
                                    ulice.setAdapter(opstineArrayAdapter);
                                    ulice.setThreshold(1);
                                    ulice.setVisibility(View.VISIBLE);
                                    progress.setProgress(80);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }


                    // The UI runnables above are only queued, and this line does not wait for them
                    // to run.
                    progress.setProgress(100);
                    progress.dismiss();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                } catch (ProtocolException e1) {
                    e1.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                }
            }

        }.start();
    }

    /**
     * Fills the street list for the given settlement from the loaded streets,
     * or from the server when none are loaded.
     */
    public void getUlice(final int maticni) {
        // Lists the streets of one settlement. It filters the loaded file data when there is any,
        // otherwise it asks the server.
        new Thread() {
            public void run() {

                try {

                    uliceID.clear();
                    ulicaList.clear();
                    progress.setProgress(60);
                    ulice.setEnabled(true);
                    // A non-empty array is always filtered locally, even when it belongs to
                    // another region. A settlement with no matches is handled after the loop.
                    if (arrayUlice.length() > 0) {

                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {


                                    for (int k = 0; k < arrayUlice.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayUlice.get(k);
                                        Long maticni_ulice = json_obj.getLong("ulica_maticni_broj");
                                        String ime_opstine = json_obj.getString("ulica_ime_lat");
                                        // Every file entry must carry "naselje_maticni_broj", or
                                        // JSONException stops the filtering.
                                        int maticni_naselja = json_obj.getInt("naselje_maticni_broj");

                                        // Keeps only streets of the requested settlement, adding
                                        // to both parallel lists at once.
                                        if (maticni == maticni_naselja) {
                                            ulicaList.add(ime_opstine);
                                            uliceID.add(maticni_ulice);
                                        }
                                    }
                                    // No match means the file has no streets for this settlement,
                                    // so they are fetched from the server when online. Offline,
                                    // the list stays empty.
                                    if (ulicaList.size() == 0) {
                                        if (isNetworkAvailable()) {
                                            // getUliceAgain runs on its own thread and returns at
                                            // once. The adapter below is set with the empty list,
                                            // and getUliceAgain later sets its own adapter in its
                                            // place.
                                            getUliceAgain(maticni);
                                        }
                                    }
                                    ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<>
                                            (getApplicationContext(), R.layout.spinner_item_border, ulicaList);
                                    ulice.setAdapter(opstineArrayAdapter);
                                    ulice.setThreshold(1);
                                    // The stored street name is offered as the hint only for the
                                    // stored settlement and only when it is non-empty.
                                    if (broj_naselja == maticni) {
                                        if (!ime_ulice.equals("")) {
                                            ulice.setHint(ime_ulice);

                                        } else {
                                            ulice.setHint("Izaberi ulicu...");
                                        }
                                    } else {
                                        ulice.setHint("Izaberi ulicu...");
                                    }
                                    progress.setProgress(80);
                                    ulice.setVisibility(View.VISIBLE);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progress.dismiss();
                                }
                            }
                        });
                    } else if (isNetworkAvailable()) {
                        URL myURL = null;

                        // Same request as in fillUlice. The response is likewise assigned to a
                        // local, not to the field.
                        myURL = new URL("https://streets.example/api/v1/getUliceNew/" + maticni);
                        HttpsURLConnection conn = (HttpsURLConnection) myURL.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setSSLSocketFactory(sslSocketFactory);
                        String data = null;
                        InputStream inStream = conn.getInputStream();

                        data = IOUtils.toString(inStream);
                        JSONObject objData = new JSONObject(data);
                        final JSONArray arrayUlice = objData.getJSONArray("ulice");


                        runOnUiThread(new Runnable() {
                            public void run() {

                                progress.setProgress(50);

                                try {

                                    for (int k = 0; k < arrayUlice.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayUlice.get(k);
                                        long maticni_broj = json_obj.getLong("ulica_maticni_broj");
                                        String ime_naselja = json_obj.getString("ulica_ime_lat");

                                        ulicaList.add(ime_naselja);
                                        uliceID.add(maticni_broj);
                                    }
                                    ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<>
                                            (getApplicationContext(), R.layout.spinner_item_border, ulicaList);
                                    ulice.setAdapter(opstineArrayAdapter);
                                    ulice.setThreshold(1);
                                    ulice.setVisibility(View.VISIBLE);
                                    progress.setProgress(80);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progress.dismiss();
                                }
                            }
                        });
                    } else {
                        ulice.setHint("U offline modu, morate imati učitan region!");
                        ulice.setEnabled(false);
                    }


                    progress.setProgress(100);
                    progress.dismiss();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                }
            }
        }.start();

    }

    /**
     * Loads the streets of the given settlement from the server.
     */
    public void getUliceAgain(final int maticni) {
        // Always uses the server and ignores any file data. This is the fallback when the file has
        // no streets for the settlement.
        new Thread() {
            public void run() {

                try {

                    uliceID.clear();
                    ulicaList.clear();
                    progress.setProgress(60);
                    ulice.setEnabled(true);

                    // Without a network the field is disabled instead of keeping an empty list.
                    if (isNetworkAvailable()) {
                        URL myURL = null;

                        myURL = new URL("https://streets.example/api/v1/getUliceNew/" + maticni);
                        HttpsURLConnection conn = (HttpsURLConnection) myURL.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setSSLSocketFactory(sslSocketFactory);
                        String data = null;
                        InputStream inStream = conn.getInputStream();

                        data = IOUtils.toString(inStream);
                        JSONObject objData = new JSONObject(data);
                        final JSONArray arrayUlice = objData.getJSONArray("ulice");


                        runOnUiThread(new Runnable() {
                            public void run() {

                                progress.setProgress(50);
                                try {
                                    for (int k = 0; k < arrayUlice.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayUlice.get(k);
                                        long maticni_broj = json_obj.getLong("ulica_maticni_broj");
                                        String ime_naselja = json_obj.getString("ulica_ime_lat");

                                        ulicaList.add(ime_naselja);
                                        uliceID.add(maticni_broj);
                                    }
                                    ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<>
                                            (getApplicationContext(), R.layout.spinner_item_border, ulicaList);
                                    ulice.setAdapter(opstineArrayAdapter);
                                    ulice.setThreshold(1);
                                    ulice.setVisibility(View.VISIBLE);
                                    progress.setProgress(80);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progress.dismiss();
                                }
                            }
                        });
                    } else {
                        ulice.setHint("U offline modu, morate imati učitan region!");
                        ulice.setEnabled(false);
                    }


                    progress.setProgress(100);
                    progress.dismiss();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                }
            }
        }.start();

    }
}
