/*
 * Background thread that prepares the ulice field for the number maticni. It first resets uliceID
 * and ulicaList. When the first cached address row names a street file, it reads that file into
 * activity.arrayUlice. Without such a row it either disables the field offline or downloads the
 * array and hands it to EditReportsActivity$31$3. With one it hands off to $31$1 when a cached
 * street number exists, or else to $31$2 when arrayUlice is non-empty. The normal path and each
 * listed exception end with progress set to 100 and dismissed.
 */
package obsanex.com.and_rgzv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads streets for settlement maticni off the UI thread, either from the cached street file
 * or from the network.
 */
class EditReportsActivity$31 extends Thread {
    final EditReportsActivity activity;
    final int maticni;

    public void run() {
        JSONObject json;
        JSONArray arrayUlice;
        try {
            // Cleared first so the runnables below, which only append, start with empty aligned
            // lists.
            this.activity.uliceID.clear();
            this.activity.ulicaList.clear();
            this.activity.ulice.setEnabled(true);
            String jsonSync;
            // getArrayUlice holds a file path, not JSON; the file's text is what gets parsed.
            if (this.activity.addressOfflineInDB.size() > 0 && this.activity.addressOfflineInDB.get(0).getArrayUlice() != null) {
                String ulicaStringLong = this.activity.addressOfflineInDB.get(0).getBroj_ulice();
                if (ulicaStringLong != null) {
                    // A non-numeric value throws NumberFormatException, which matches none of the
                    // catch clauses below and leaves run with progress still open.
                    this.activity.broj_ulice = Long.parseLong(ulicaStringLong);
                }
                String ulicaIme = this.activity.addressOfflineInDB.get(0).getIme_ulice();
                 jsonSync = this.activity.addressOfflineInDB.get(0).getArrayUlice();
                File file = new File(jsonSync);
                // If the file is missing, arrayUlice keeps whatever it held before.
                if (file.exists()) {
                    StringBuilder text = new StringBuilder();
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(file));
                        // Lines are joined with no separator; JSON needs no newline between
                        // tokens, so parsing is unaffected.
                        while (true) {
                            String line = br.readLine();
                            if (line == null) {
                                break;
                            }
                            text.append(line);
                        }
                        br.close();
                        jsonSync = text.toString();
                        this.activity.arrayUlice = new JSONArray(jsonSync);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // With no cached row or no street file, offline mode disables the field. Online mode
            // fetches the "ulice" array for maticni.
            if (this.activity.addressOfflineInDB.size() <= 0 || this.activity.addressOfflineInDB.get(0).getArrayUlice() == null) {
                // Offline with nothing cached, the hint explains the field cannot be used and the
                // field is disabled on the UI thread.
                if (!EditReportsActivity.isOnline(this.activity)) {
                    this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EditReportsActivity$31.this.activity.ulice.setHint("U offline modu, morate imati učitan region!");
                            EditReportsActivity$31.this.activity.ulice.setEnabled(false);
                        }
                    });
                } else {
                    // The response must be an object whose "ulice" key holds the array; a missing
                    // key throws JSONException, handled below.
                    HttpURLConnection conn = (HttpURLConnection) new URL("https://streets.example/api/v1/getUlice/" + this.maticni).openConnection();
                    conn.setRequestMethod("GET");
                     jsonSync = IOUtils.toString(conn.getInputStream());
                    json = new JSONObject(jsonSync);
                    arrayUlice = json.getJSONArray("ulice");
                    // The downloaded array goes to the runnable instead of activity.arrayUlice, so
                    // the cached array stays untouched.
                    this.activity.runOnUiThread(new EditReportsActivity$31$3(this, arrayUlice));
                }
            } else {
                // The same cached broj_ulice parse as above runs again here, with the same failure
                // behavior.
                String ulicaStringLong = this.activity.addressOfflineInDB.get(0).getBroj_ulice();
                if (ulicaStringLong != null) {
                    this.activity.broj_ulice = Long.parseLong(ulicaStringLong);
                }
                if (ulicaStringLong != null) {
                    String ulicaIme = this.activity.addressOfflineInDB.get(0).getIme_ulice();
                    String uliceFilePath = this.activity.addressOfflineInDB.get(0).getArrayUlice();

                    this.activity.runOnUiThread(new EditReportsActivity$31$1(this, ulicaIme, ulicaStringLong));

                } else if (this.activity.arrayUlice.length() > 0) {
                    this.activity.runOnUiThread(new EditReportsActivity$31$2(this));
                }

            }
            // runOnUiThread from this thread queues the runnable, so the dialog can be dismissed
            // before the queued runnable sets its progress.
            this.activity.progress.setProgress(100);
            this.activity.progress.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
             this.activity.progress.setProgress(100);
             this.activity.progress.dismiss();
        } catch (ProtocolException e) {
            e.printStackTrace();
             this.activity.progress.setProgress(100);
             this.activity.progress.dismiss();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            this.activity.progress.setProgress(100);
            this.activity.progress.dismiss();
        } catch (IOException e) {
            e.printStackTrace();
            this.activity.progress.setProgress(100);
            this.activity.progress.dismiss();
        }
    }

    /**
     * maticni is compared against the cached settlement number and used in the street request.
     */
    EditReportsActivity$31(EditReportsActivity activity, int maticni) {
        super();
        this.activity = activity;
        this.maticni = maticni;
    }

}
