/*
 * Fills the house-number picker's lists for one street. First it clears the activity's shared
 * lists on the UI thread. In the background it then reads the numbers array from the saved region
 * file, if the first offline address record has the chosen settlement number and a file path;
 * otherwise it asks the server, if a network is available. The array is stored in
 * activity.arrayBrojevi, and a runnable posted back to the UI thread turns it into list entries.
 * If neither source applies, or reading or parsing fails, the lists stay empty.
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
 * The house numbers of street maticni: from the loaded region when it is the chosen settlement,
 * else from the server.
 */
class HouseNumbersTask extends AsyncTask<Void, Void, Void> {
    final QuestionnaireActivity activity;
    final long maticni;

    HouseNumbersTask(QuestionnaireActivity activity, long maticni) {
        this.activity = activity;
        this.maticni = maticni;
    }

    @Override
    protected void onPreExecute() {
        // The lists back the picker's adapter, so they are cleared on the UI thread.
        activity.brojeviID.clear();
        activity.brojeviList.clear();
        activity.geometryXArray.clear();
        activity.geometryYArray.clear();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            if (activity.addressOfflineInDB.size() > 0 && activity.addressOfflineInDB.get(0).getBroj_naselja() == activity.broj_naselja
                    && activity.addressOfflineInDB.get(0).getArrayBrojevi() != null) {
                // The saved file holds the numbers as a bare JSON array, while the server wraps
                // them under the brojevi key.
                activity.arrayBrojevi = new JSONArray(FileUtils.readFileToString(new File(activity.addressOfflineInDB.get(0).getArrayBrojevi())));
                activity.runOnUiThread(new HouseNumbersFilterRunnable(this));
            } else if (activity.isNetworkAvailable()) {
                HttpURLConnection connection = (HttpURLConnection) new URL("https://crowdsdi.geosrbija.rs/api/v1/getBrojeve/" + maticni).openConnection();
                activity.arrayBrojevi = new JSONObject(IOUtils.toString(connection.getInputStream())).getJSONArray("brojevi");
                activity.runOnUiThread(new HouseNumbersAddRunnable(this));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
