/*
 * Reloads the streets of one settlement from the server on a background thread. After queueing a
 * UI-thread reset of the street lists, it checks connectivity. Online, it downloads the
 * settlement's streets and passes them to StreetsAddAllRunnable; offline, it queues a runnable
 * that sets a hint and disables the street field. Progress is then completed and the dialog
 * dismissed in either branch.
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

/**
 * Unlike StreetsFetchThread, it ignores the cached arrayUlice and always refetches while
 * isNetworkAvailable() is true.
 */
class StreetsRefreshThread extends Thread {

    final QuestionnaireActivity activity;
    /**
     * The settlement ID is appended to the request path; for example, 70017 gives
     * .../getUlice/70017.
     */
    final int maticni;

    StreetsRefreshThread(QuestionnaireActivity questionnaireActivity, final int maticni){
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
            // The lists and the field belong to the UI thread. The field is enabled first and
            // disabled again in the offline branch, so it ends disabled there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.uliceID.clear();
                    activity.ulicaList.clear();
                    activity.ulice.setEnabled(true);
                }
            });
            activity.progress.setProgress(60);

            // Connectivity is checked once, before the request; a drop afterwards ends in the
            // IOException handler.
            if(activity.isNetworkAvailable()){
                myURL = new URL("https://crowdsdi.geosrbija.rs/api/v1/getUlice/" + maticni);
                connection = (HttpURLConnection) myURL.openConnection();
                connection.setRequestMethod("GET");
                inStream = connection.getInputStream();
                response = IOUtils.toString(inStream);
                JSONObject jsonObj = new JSONObject(response);
                // The response must be a JSON object with an array under "ulice"; otherwise
                // JSONException is thrown.
                arrayUlice = jsonObj.getJSONArray("ulice");
                // List changes are left to the UI thread, after the reset queued earlier.
                activity.runOnUiThread(new StreetsAddAllRunnable(this, arrayUlice));
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.ulice.setHint("U offline modu, morate imati u\u010ditan region!");
                        activity.ulice.setEnabled(false);
                    }
                });
            }
            // This runs right after queueing, so the dialog may close before StreetsAddAllRunnable
            // runs.
            activity.progress.setProgress(100);
            activity.progress.dismiss();

        } catch (MalformedURLException e) {

            // Every failure path ends progress at 100 and dismisses the dialog, with nothing
            // queued to refill the reset lists.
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
