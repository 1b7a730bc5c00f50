/*
 * Loads the streets of settlement maticni into the activity's arrayUlice and posts a runnable to
 * the UI thread that depends on where the streets came from. onPreExecute first empties uliceID
 * and ulicaList. Streets read from the file of the first addressOfflineInDB row, when that row's
 * settlement matches, go to StreetsListRunnable. Streets taken from the server's "ulice" array go
 * to StreetsProgressRunnable. With neither source, nothing is posted and the lists stay empty.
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
 * The streets of settlement maticni: every street of the loaded region when it is that
 * settlement, else the settlement's streets from the server.
 */
class StreetsTask extends AsyncTask<Void, Void, Void> {
    final QuestionnaireActivity activity;
    final int maticni;

    StreetsTask(QuestionnaireActivity activity, int maticni) {
        this.activity = activity;
        this.maticni = maticni;
    }

    @Override
    protected void onPreExecute() {
        // The lists back the picker's adapter, so they are cleared on the UI thread.
        activity.uliceID.clear();
        activity.ulicaList.clear();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Same guard as in SettlementsTask, here on getBroj_naselja and getArrayUlice; size()
            // > 0 keeps get(0) off an empty list.
            if (activity.addressOfflineInDB.size() > 0 && activity.addressOfflineInDB.get(0).getBroj_naselja() == maticni
                    && activity.addressOfflineInDB.get(0).getArrayUlice() != null) {
                activity.arrayUlice = new JSONArray(FileUtils.readFileToString(new File(activity.addressOfflineInDB.get(0).getArrayUlice())));
                activity.runOnUiThread(new StreetsListRunnable(this));
            } else if (activity.isNetworkAvailable()) {
                HttpURLConnection connection = (HttpURLConnection) new URL("https://crowdsdi.geosrbija.rs/api/v1/getUlice/" + maticni).openConnection();
                activity.arrayUlice = new JSONObject(IOUtils.toString(connection.getInputStream())).getJSONArray("ulice");
                activity.runOnUiThread(new StreetsProgressRunnable(this));
            }
        } catch (IOException | JSONException e) {
            // A read or parse failure is only printed; no runnable is posted.
            e.printStackTrace();
        }
        return null;
    }
}
