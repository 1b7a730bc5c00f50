/*
 * Loads the streets of one settlement on a background thread. It first queues a UI-thread reset of
 * the street lists. It then either filters the activity's cached arrayUlice through
 * StreetsFilterRunnable or, when that cache is empty, downloads the settlement's streets and hands
 * them to StreetsAddRunnable. UI changes are queued with runOnUiThread, in order, after the reset.
 */
package obsanex.com.and_rgzv;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StreetsFetchThread extends Thread {

    final QuestionnaireActivity activity;
    /**
     * The settlement ID is both the filter key for cached streets and the last path segment of the
     * request.
     */
    final int maticni;

    StreetsFetchThread(QuestionnaireActivity questionnaireActivity, int maticni){
        this.activity = questionnaireActivity;
        this.maticni = maticni;
    }

    public void run() {

        URL myURL;
        HttpURLConnection connection;

        InputStream inStream;
        JSONArray arrayUlice;
        String response;

        try {

            // The lists are cleared on the UI thread, which reads them, before the runnables
            // queued below run, because both runnables only append.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.uliceID.clear();
                    activity.ulicaList.clear();
                    activity.ulice.setEnabled(true);
                }
            });
            activity.progress.setProgress(60);

            // A non-empty cache means no network request is made.
            if(activity.arrayUlice.length() > 0){
                activity.runOnUiThread(new StreetsFilterRunnable(this));
            } else {
                // Example: maticni 70017 requests .../api/v1/getUlice/70017.
                myURL = new URL("https://crowdsdi.geosrbija.rs/api/v1/getUlice/" + maticni);
                connection = (HttpURLConnection) myURL.openConnection();
                connection.setRequestMethod("GET");
                inStream = connection.getInputStream();
                response = IOUtils.toString(inStream);
                JSONObject jsonObj = new JSONObject(response);
                // The body must be a JSON object with an array under "ulice".
                arrayUlice = jsonObj.getJSONArray("ulice");

                activity.runOnUiThread(new StreetsAddRunnable(this, arrayUlice));
            }
            // Dismissal happens as soon as the runnable is queued, possibly before it runs.
            activity.progress.setProgress(100);
            activity.progress.dismiss();

        } catch (MalformedURLException e) {

            // Each failure also ends progress at 100; nothing is queued to refill the reset lists.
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
