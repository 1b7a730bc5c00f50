/*
 * Loads the settlements of municipality maticni into the activity's arrayNaselja and hands them to
 * SettlementsRunnable on the UI thread. onPreExecute first empties naseljaID and naseljaList.
 * doInBackground reads the settlements file named by the first addressOfflineInDB row when that
 * row's municipality matches and has a file. Otherwise it fetches them from the server, if the
 * network is up. With neither, or on a failure, nothing is posted and the lists stay empty.
 */
package obsanex.com.and_rgzv;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settlements of municipality maticni: from the loaded region when it is that municipality,
 * else from the server.
 */
class SettlementsTask extends AsyncTask<Void, Void, Void> {
    final QuestionnaireActivity activity;
    final int maticni;

    SettlementsTask(QuestionnaireActivity activity, int maticni) {
        this.activity = activity;
        this.maticni = maticni;
    }

    @Override
    protected void onPreExecute() {
        // The lists back the picker's adapter, so they are cleared on the UI thread.
        activity.naseljaID.clear();
        activity.naseljaList.clear();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Only the first addressOfflineInDB row is checked; size() > 0 is tested first, so
            // get(0) never runs on an empty list, and a row with a null file path falls through to
            // the network branch.
            if (activity.addressOfflineInDB.size() > 0 && activity.addressOfflineInDB.get(0).getBroj_opstine() == maticni
                    && activity.addressOfflineInDB.get(0).getArrayNaselja() != null) {
                activity.arrayNaselja = new JSONArray(FileUtils.readFileToString(new File(activity.addressOfflineInDB.get(0).getArrayNaselja())));
            } else if (activity.isNetworkAvailable()) {
                HttpURLConnection connection = (HttpURLConnection) new URL("https://crowdsdi.geosrbija.rs/api/v1/getNaselja/" + maticni).openConnection();
                // Only the "naselja" array of the response object is kept; a missing key throws
                // JSONException, which is caught below.
                activity.arrayNaselja = new JSONObject(IOUtils.toString(connection.getInputStream())).getJSONArray("naselja");
            } else {
                return null;
            }
            // Reached only when one of the two branches set arrayNaselja; the case with no region
            // and no network has already returned.
            activity.runOnUiThread(new SettlementsRunnable(this));
        } catch (IOException | JSONException e) {
            // A read or parse failure is only printed; no runnable is posted, so the lists cleared
            // in onPreExecute stay empty.
            e.printStackTrace();
        }
        return null;
    }
}
