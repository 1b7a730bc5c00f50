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
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditReportsActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    List<AddressOffline> addressOfflineInDB;
    AutoCompleteTextView naseljaAuto;
    ProgressDialog progressNaselja;
    ProgressDialog progressBrojevi;
    ProgressDialog progress;
    JSONArray arrayNaselja = new JSONArray();
    /**
     * naseljaID and naseljaList are filled in the same order, so position i in the adapter's list
     * maps to the ID at i. Both must always be added to and cleared together.
     */
    final ArrayList naseljaID = new ArrayList();
    final ArrayList naseljaList = new ArrayList();
    AutoCompleteTextView ulice;
    SSLSocketFactory sslSocketFactory;
    /**
     * uliceID is parallel to ulicaList in the same way as naseljaID is to naseljaList.
     */
    final ArrayList uliceID = new ArrayList();
    final ArrayList ulicaList = new ArrayList();
    Long broj_ulice;
    /**
     * The street list read from the offline file in fillUlice. getUlice filters it by settlement,
     * and while it is empty getUlice asks the server instead.
     */
    JSONArray arrayUlice = new JSONArray();
    String ime_ulice;
    Long sessionBrojUlice;
    String sessionImeUlice;
    String ime_opstine;
    String ime_naselja;
    RelativeLayout layout;
    
    /**
     * Fetches the naselja for maticni on a worker thread and fills the lists on the UI thread. The
     * entry whose ID equals maticniNaselje is shown as the current text. The lists are not cleared
     * here, so entries are appended to any already present.
     */
    public void getNaseljaNew(final int maticni, final int maticniNaselje ) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    URL myURL = new URL("https://crowdsdi.geosrbija.rs/api/v1/getNaseljaNew/"+maticni);
                    HttpsURLConnection conn = (HttpsURLConnection) myURL.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setSSLSocketFactory(sslSocketFactory);
                    InputStream inStream = conn.getInputStream();
                    String str = IOUtils.toString(inStream);
                    JSONObject jobj = new JSONObject(str);
                    // This local array shadows the field arrayNaselja, so the field is never
                    // filled from the response.
                    final JSONArray arrayNaselja = jobj.getJSONArray("naselja");
                    // With an empty array nothing is posted. The autocomplete keeps whatever
                    // adapter and visibility it had.
                    if (arrayNaselja.length() > 0) {

                        // Adapters and view state are changed from the UI thread through
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    for (int k = 0; k < arrayNaselja.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayNaselja.get(k);
                                        int maticni_broj = json_obj.getInt("naselje_maticni_broj");
                                        String ime_naselja = json_obj.getString("naselje_imel");
                                        naseljaList.add(ime_naselja);
                                        naseljaID.add(maticni_broj);
                                        // Only a matching ID sets the text. If none matches the
                                        // text is left as it was, and if several match the last
                                        // one wins.
                                        if(maticni_broj == maticniNaselje){
                                            naseljaAuto.setText(ime_naselja);
                                        }
                                    }
                                    ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, naseljaList);
                                    naseljaAuto.setAdapter(opstineArrayAdapter);
                                    // Suggestions appear after one typed character.
                                    naseljaAuto.setThreshold(1);
                                    naseljaAuto.setVisibility(View.VISIBLE);

                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }}
                        });
                    }
                    // Each caught path dismisses progressNaselja, including an empty array, so the
                    // dialog does not stay up. This can run before the posted list update has been
                    // applied.
                    progressNaselja.dismiss();
                }
                catch (MalformedURLException e){
                    e.printStackTrace();
                    progressNaselja.dismiss();
                }
                catch (IOException e) {
                    e.printStackTrace();
                    progressNaselja.dismiss();

                }
                catch (JSONException e) {
                    e.printStackTrace();
                    progressNaselja.dismiss();
                }
}};  thread.start();
    }

    /**
     * Same request as getNaseljaNew, but the lists are cleared first so repeated calls do not
     * accumulate entries. No entry is preselected.
     */
    public void getNaselja(final int maticni ) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    naseljaID.clear();
                    naseljaList.clear();
                    naseljaAuto.setEnabled(true);
                    URL myURL = new URL("https://crowdsdi.geosrbija.rs/api/v1/getNaseljaNew/"+maticni);
                    HttpsURLConnection conn = (HttpsURLConnection) myURL.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setSSLSocketFactory(sslSocketFactory);
                    InputStream inStream = conn.getInputStream();
                    String str = IOUtils.toString(inStream);
                    JSONObject jobj = new JSONObject(str);
                    final JSONArray arrayNaselja = jobj.getJSONArray("naselja");

                    if (arrayNaselja.length() > 0) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    for (int k = 0; k < arrayNaselja.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayNaselja.get(k);
                                        int maticni_broj = json_obj.getInt("naselje_maticni_broj");
                                        String ime_naselja = json_obj.getString("naselje_imel");
                                        naseljaList.add(ime_naselja);
                                        naseljaID.add(maticni_broj);
                                    }
                                    ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, naseljaList);
                                    naseljaAuto.setAdapter(opstineArrayAdapter);
                                    naseljaAuto.setThreshold(1);
                                    naseljaAuto.setVisibility(View.VISIBLE);
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                    }
                    progressNaselja.dismiss();
                }
                catch (MalformedURLException e){
                    e.printStackTrace();
                    progressNaselja.dismiss();
                }
                catch (IOException e) {
                    e.printStackTrace();
                    progressNaselja.dismiss();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    progressNaselja.dismiss();
                }
}};  thread.start();
    }

    /**
     * Runs on the caller's thread. It reads the street list from the file whose path is stored in
     * the first offline address. If that record also has a street number for this same maticni,
     * its street is restored before the list loads.
     */
    public void fillUlice(final int maticni ){
        progress.show();
        try {
            uliceID.clear();
            ulicaList.clear();
            ulice.setEnabled(true);
            Boolean hasUlice = false;
            // Load the locally stored street list, if the offline address has one
            if (addressOfflineInDB.size() > 0 && addressOfflineInDB.get(0).getArrayUlice() != null) {
                String ulicaStringLong = addressOfflineInDB.get(0).getBroj_ulice();
                if(ulicaStringLong != null) {
                    // A non-numeric value throws NumberFormatException here. The outer catch takes
                    // it, and no street list is loaded.
                    broj_ulice = Long.parseLong(ulicaStringLong);
                }
                final String ulicaIme = addressOfflineInDB.get(0).getIme_ulice();
                String jsonSync = addressOfflineInDB.get(0).getArrayUlice();
                // getArrayUlice holds a file path, not the JSON itself.
                File file = new File(jsonSync);
                // If the file is missing, arrayUlice keeps its previous content, which starts as
                // an empty array.
                if (file.exists()) {
                    StringBuilder text = new StringBuilder();
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(file));

                        String line;
                        // Lines are joined without separators. That is enough for JSON, where line
                        // breaks are only whitespace between tokens.
                        while ((line = br.readLine()) != null) {
                            text.append(line);
                        }
                        br.close();
                        String arrayString = text.toString();
                        // A malformed file throws JSONException, which the IOException catch does
                        // not handle. It lands in the outer catch, which dismisses progress, and
                        // getUlice is then never called for this fillUlice.
                        arrayUlice = new JSONArray(arrayString);
                        hasUlice = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }

                if (addressOfflineInDB.size() > 0 && addressOfflineInDB.get(0).getArrayUlice() != null) {
                    if(addressOfflineInDB.get(0).getBroj_ulice() != null){
                    broj_ulice = Long.parseLong(addressOfflineInDB.get(0).getBroj_ulice());
                    }
                    final String ulicaIme = addressOfflineInDB.get(0).getIme_ulice();
                    String jsonSync = addressOfflineInDB.get(0).getArrayUlice();

                    // Without a stored street number there is nothing to restore, so only the list
                    // is loaded.
                    if (addressOfflineInDB.get(0).getBroj_ulice() != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                ime_ulice = ulicaIme;


                                int maticni_naselje = addressOfflineInDB.get(0).getBroj_naselja();
                                sessionBrojUlice = broj_ulice;
                                sessionImeUlice = ime_ulice;
                                // The stored street is restored only when the record's settlement
                                // is the one being loaded. Otherwise the field is emptied and
                                // shows a hint.
                                if (maticni_naselje == maticni){
                                    progressBrojevi.show();
                                    ulice.setText(ime_ulice);
                                    fillBrojevi(broj_ulice, ime_ulice, maticni );

                                    // The list loads in the background after the text is set, and
                                    // setting the adapter does not clear that text.
                                    getUlice(maticni);
                                    ulice.setThreshold(1);
                                    ulice.setVisibility(View.VISIBLE);
                                }else {
                                    ulice.setVisibility(View.VISIBLE);
                                    ulice.setHint("Izaberi ulicu...");
                                    ulice.setText("");
                                    getUlice(maticni);
                                }
                            }catch (Exception e) {
                                    e.printStackTrace();
                                    progress.dismiss();
                                }
                                }

                        });
                    } else {
                        getUlice(maticni);
                        }

                }else {
                    getUlice(maticni);
                    }

            // This dismiss runs as soon as the work is queued, not when the streets are shown.
            // getUlice and its posted tasks dismiss the same dialog again when they finish.
            progress.dismiss();
        }
        catch (Exception e) {
            e.printStackTrace();
            progress.dismiss();
        }
    }

    /**
     * Three cases are handled. A non-empty local list is filtered by maticni. With no local list
     * and a network, the streets are fetched. Offline with no list, the field is disabled with a
     * hint.
     */
    public void getUlice(final int maticni ) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    uliceID.clear();
                    ulicaList.clear();
                    ulice.setEnabled(true);
                    Boolean hasUlice = false;

                    if(arrayUlice.length() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    for (int k = 0; k < arrayUlice.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayUlice.get(k);
                                        Long maticni_ulice = json_obj.getLong("ulica_maticni_broj");
                                        String ime_opstine = json_obj.getString("ulica_ime_lat");
                                        int maticni_naselja = json_obj.getInt("naselje_maticni_broj");
                                        // The local file can hold streets of several settlements,
                                        // so only entries whose naselje_maticni_broj equals
                                        // maticni reach the list. The IDs are stored as Long here
                                        // and in the server branches, so uliceID holds one type.
                                        if(maticni == maticni_naselja) {
                                            ulicaList.add(ime_opstine);
                                            uliceID.add(maticni_ulice);
                                        }
                                    }

                                    // No streets of this settlement in the local list: fetch them from the server
                                    if(ulicaList.size() == 0 && isNetworkAvailable()){
                                        // The adapter below is still set on the empty ulicaList.
                                        // getUliceAgain clears the lists again and installs its
                                        // own adapter once its fetch is posted back.
                                        getUliceAgain(maticni);
                                    }

                                    ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, ulicaList);
                                    ulice.setAdapter(opstineArrayAdapter);
                                    ulice.setThreshold(1);
                                    ulice.setVisibility(View.VISIBLE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progress.dismiss();
                                }
                            }

                        });
                    } else if(isNetworkAvailable()){
                        // The fetched array is local and shadows the field arrayUlice, so the
                        // field stays empty and each later call with no local list goes back to
                        // the server. This branch adds every returned street without filtering on
                        // naselje_maticni_broj.
                        URL myURL = new URL("https://crowdsdi.geosrbija.rs/api/v1/getUliceNew/" + maticni);
                        HttpsURLConnection conn = (HttpsURLConnection) myURL.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setSSLSocketFactory(sslSocketFactory);
                        InputStream inStream = conn.getInputStream();
                        String str = IOUtils.toString(inStream);
                        JSONObject jobj = new JSONObject(str);
                        final JSONArray arrayUlice = jobj.getJSONArray("ulice");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    for (int k = 0; k < arrayUlice.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayUlice.get(k);
                                        long maticni_broj = json_obj.getLong("ulica_maticni_broj");
                                        String ime_naselja = json_obj.getString("ulica_ime_lat");
                                        ulicaList.add(ime_naselja);
                                        uliceID.add(maticni_broj);
                                    }

                                    ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, ulicaList);
                                    ulice.setAdapter(opstineArrayAdapter);
                                    ulice.setThreshold(1);
                                    ulice.setVisibility(View.VISIBLE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progress.dismiss();
                                }
                            }

                        });
                    }else {
                        // Offline with no local list there is nothing to suggest, so input is
                        // blocked until a region is loaded.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ulice.setHint("U offline modu, morate imati u\u010ditan region!");
                                ulice.setEnabled(false);

                            }

                        });
                    }
                    // This can run before the posted list update has been applied.
                    progress.dismiss();
                }
                catch (MalformedURLException e){
                    e.printStackTrace();
                    progress.dismiss();
                }
                catch (IOException e) {
                    e.printStackTrace();
                    progress.dismiss();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    progress.dismiss();
                }
            }};  thread.start();
    }

    /**
     * Always asks the server and ignores arrayUlice. It is used when the local list has no streets
     * for maticni.
     */
    public void getUliceAgain(final int maticni ) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    uliceID.clear();
                    ulicaList.clear();
                    ulice.setEnabled(true);
                    if(isNetworkAvailable()) {
                        URL myURL = new URL("https://crowdsdi.geosrbija.rs/api/v1/getUliceNew/" + maticni);
                        HttpsURLConnection conn = (HttpsURLConnection) myURL.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setSSLSocketFactory(sslSocketFactory);
                        InputStream inStream = conn.getInputStream();
                        String str = IOUtils.toString(inStream);
                        JSONObject jobj = new JSONObject(str);
                        // Local array again, so the field arrayUlice is not refreshed from this
                        // response.
                        final JSONArray arrayUlice = jobj.getJSONArray("ulice");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    for (int k = 0; k < arrayUlice.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayUlice.get(k);
                                        long maticni_broj = json_obj.getLong("ulica_maticni_broj");
                                        String ime_naselja = json_obj.getString("ulica_ime_lat");
                                        ulicaList.add(ime_naselja);
                                        uliceID.add(maticni_broj);
                                    }

                                    ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, ulicaList);
                                    ulice.setAdapter(opstineArrayAdapter);
                                    ulice.setThreshold(1);
                                    ulice.setVisibility(View.VISIBLE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progress.dismiss();

                                }
                            }

                        });
                    }else {
                        ulice.setHint("U offline modu, morate imati u\u010ditan region!");
                        ulice.setEnabled(false);
                    }
                    progress.dismiss();
                }
                catch (MalformedURLException e){
                    e.printStackTrace();
                    progress.dismiss();
                }
                catch (IOException e) {
                    e.printStackTrace();
                    progress.dismiss();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    progress.dismiss();
                }
            }};  thread.start();
    }
}
