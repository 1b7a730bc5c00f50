/*
 * Runs the launcher. On start, and when an intent asks for a refresh, it syncs from the backend if
 * a network exists, and in either case it then fills the questionnaire picker and the report list
 * from Room. Choosing a picker entry rebuilds the list, and a chosen questionnaire plus the
 * new-report button opens QuestionnaireActivity. The sync task empties and refills each table in
 * turn and then hands back to the UI thread, which rereads Room. SyncTask sends a kept report and
 * DeleteSyncTask removes one; both read photos through keptImages, and a successful send deletes
 * the report and refreshes the screen.
 */
package obsanex.com.and_rgzv;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: syncs the user's data from the backend into Room when online, and lists the
 * reports on the server and the ones kept on the device. Every screen returns here.
 */
public class SearchActivity extends AppCompatActivity {

    /**
     * Built once in onCreate and shared by every HTTPS connection and list adapter on this screen.
     */
    SSLSocketFactory sslSocketFactory;
    MyDao myDao;
    ListView listReports;
    Spinner spinnerQuestionnaire;
    /**
     * Holds Room's questionnaires offset by one from the picker: position p shows
     * questionnaires.get(p - 1), because position 0 is the all-reports entry.
     */
    List<Questionnaire> questionnaires = new ArrayList<Questionnaire>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolBarMenu = (Toolbar) findViewById(R.id.toolBarMenu);
        setSupportActionBar(toolBarMenu);
        // The other screens read the store through its static instance.
        new UserLocalStore(getApplicationContext());
        sslSocketFactory = new SSLFactory().createSSLFactory(getApplicationContext());
        myDao = MyAppDatabase.getInstance(getApplicationContext()).myDao();
        listReports = (ListView) findViewById(R.id.listReports);
        spinnerQuestionnaire = (Spinner) findViewById(R.id.spinnerQuestionnaire);
        spinnerQuestionnaire.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showReports();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.btnNewReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = spinnerQuestionnaire.getSelectedItemPosition();
                // Position 0 means all reports rather than a questionnaire, so a toast is shown
                // instead of opening the form.
                if (position > 0) {
                    Intent intent = new Intent(SearchActivity.this, QuestionnaireActivity.class);
                    // Picker position 2 sends the questionnaire at index 1; the id is unboxed to
                    // int for the extra.
                    intent.putExtra("id_questionnaire", (int) questionnaires.get(position - 1).id);
                    intent.putExtra("title", questionnaires.get(position - 1).name);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Izaberite upitnik", Toast.LENGTH_SHORT).show();
                }
            }
        });
        refresh();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent syncs again only when its refresh extra is exactly the text true; any other
        // value keeps the current list.
        if ("true".equals(intent.getStringExtra("refresh"))) {
            refresh();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.actionLoadRegion, Menu.NONE, "Preuzmi region");
        menu.add(Menu.NONE, R.id.actionSettings, Menu.NONE, "Podešavanja");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than load region opens settings, and both screens receive the item's
        // title as their title extra.
        Intent intent = new Intent(this, item.getItemId() == R.id.actionLoadRegion ? LoadRegionActivity.class : SettingsActivity.class);
        intent.putExtra("title", item.getTitle().toString());
        startActivity(intent);
        return true;
    }

    /**
     * Syncs when there is a network, then lists what Room holds.
     */
    void refresh() {
        // A positive status means there is a connection. The sync's onPostExecute calls
        // showQuestionnaires, so both branches end by listing from Room.
        if (NetworkUtil.getConnectivityStatus(getApplicationContext()) > 0) {
            new SyncDataTask().execute();
        } else {
            showQuestionnaires();
        }
    }

    void showQuestionnaires() {
        // Reloaded from Room on every call, so the picker reflects the latest sync.
        questionnaires = myDao.getAllQuestionnaire();
        List<String> names = new ArrayList<String>();
        // This fixed first entry is why picker positions run one ahead of list indexes.
        names.add("Svi izveštaji");
        for (Questionnaire questionnaire : questionnaires) {
            names.add(questionnaire.name);
        }
        // A new adapter puts the selection back on the first entry, so after a refresh the list
        // shows all reports.
        spinnerQuestionnaire.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item_border, names));
        showReports();
    }

    /**
     * The first choice lists every report: each server report with the report kept on the device
     * for it, then each kept report the server does not have. A questionnaire lists its own
     * server reports.
     */
    void showReports() {
        int position = spinnerQuestionnaire.getSelectedItemPosition();
        if (position > 0) {
            // Uses ReportsListAdapter with server reports only, so kept reports do not appear
            // under a chosen questionnaire.
            listReports.setAdapter(new ReportsListAdapter(this,
                    myDao.loadQuestionnaireAnswersByQuestionnaireId(questionnaires.get(position - 1).id), sslSocketFactory));
            return;
        }
        List<ReportAdapterItem> items = new ArrayList<ReportAdapterItem>();
        for (QuestionnaireAnswers questionnaireAnswers : myDao.getAllQuestionnaireAnswers()) {
            // Server reports come first, each paired with the kept report looked up by its id.
            items.add(new ReportAdapterItem(questionnaireAnswers, myDao.loadReportByQuestionnaireAnswerId(questionnaireAnswers.getId())));
        }
        for (Report report : myDao.getAllReports()) {
            // A kept report is listed alone only when no server report has its report_id; a new
            // report with report_id 0 lands here unless the server has a report 0.
            if (myDao.loadQuestionnaireAnswersById(report.getReport_id()) == null) {
                items.add(new ReportAdapterItem(null, report));
            }
        }
        listReports.setAdapter(new ReportsAdapter(this, items, sslSocketFactory));
    }

    /**
     * Reads the user's data from the backend and replaces what Room holds of it. The arrays carry
     * the entities' own field names.
     */
    class SyncDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // One request fetches the whole sync document over the shared socket factory. The
                // response must be a JSON object holding user, rolesName and one array per table,
                // or the read throws and nothing below runs.
                HttpsURLConnection connection = (HttpsURLConnection) new URL(AppState.DEV_URL + AppState.DEV_API + "sync").openConnection();
                connection.setSSLSocketFactory(sslSocketFactory);
                JSONObject sync = new JSONObject(IOUtils.toString(connection.getInputStream()));
                Gson gson = new Gson();
                // getString turns the nested value back into JSON text, which Gson then maps onto
                // User; every array below is read the same way.
                User user = gson.fromJson(sync.getString("user"), User.class);
                // The static store must already exist, which onCreate ensures before the first
                // sync starts.
                UserLocalStore.userLocalStore.storeUserData(user.token, user.id, user.user_name, user.role_id, sync.getJSONArray("rolesName"));
                // Each table is emptied and then refilled from its array, so rows the server no
                // longer sends disappear from the device.
                myDao.deleteAllUsers();
                myDao.addUser(user);
                myDao.deleteAllQuestionnaire();
                for (Questionnaire questionnaire : gson.fromJson(sync.getString("questionnaires"), Questionnaire[].class)) {
                    myDao.addQuestionnaire(questionnaire);
                }
                myDao.deleteAllQuestions();
                for (Question question : gson.fromJson(sync.getString("questions"), Question[].class)) {
                    myDao.addQuestion(question);
                }
                myDao.deleteAllSubNames();
                for (Sub_names sub_names : gson.fromJson(sync.getString("sub_names"), Sub_names[].class)) {
                    myDao.addSubNames(sub_names);
                }
                myDao.deleteAllQuestionnaireAnswers();
                for (QuestionnaireAnswers questionnaireAnswers : gson.fromJson(sync.getString("questionnaireAnswers"), QuestionnaireAnswers[].class)) {
                    myDao.addQuestionnaireAnswer(questionnaireAnswers);
                }
                myDao.deleteAllAnswers();
                for (Answer answer : gson.fromJson(sync.getString("answers"), Answer[].class)) {
                    myDao.addAnswer(answer);
                }
                myDao.deleteAllImages();
                for (ImageDb imageDb : gson.fromJson(sync.getString("images"), ImageDb[].class)) {
                    myDao.addImage(imageDb);
                }
                myDao.deleteAllAddress();
                for (Address address : gson.fromJson(sync.getString("address"), Address[].class)) {
                    myDao.addAddress(address);
                }
            } catch (IOException | JSONException e) {
                // A read or parse failure is only logged; onPostExecute still runs and lists
                // whatever Room holds.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the background step, so the picker and list are rebuilt
            // from the tables as they now stand.
            showQuestionnaires();
        }
    }

    /**
     * The photos of a kept report: a plain array from the device editors, or imageUpdate and
     * imageDelete from EditReportsActivity.
     */
    static JSONObject keptImages(Report report) throws JSONException {
        String jsonImages = report.getJsonImages();
        // A device editor's plain array such as "[]" becomes {"imageUpdate":[]}, so callers read
        // both forms through imageUpdate.
        if (jsonImages.charAt(0) == '[') {
            return new JSONObject().put("imageUpdate", new JSONArray(jsonImages));
        }
        return new JSONObject(jsonImages);
    }

    /**
     * Sends a kept report the way EditReportsActivity sends one. On success it leaves the device.
     */
    class SyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * id selects the kept report; report is loaded in the background and kept so onPostExecute
         * can delete it.
         */
        int id;
        Report report;

        SyncTask(int id) {
            this.id = id;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            report = myDao.loadReportById(id);
            try {
                JSONObject jsonImage = keptImages(report);
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                JSONArray imageUpdate = jsonImage.optJSONArray("imageUpdate");
                // Only photos whose file still exists are attached, each as an images[] part named
                // after its file; a missing file is skipped without error.
                for (int i = 0; imageUpdate != null && i < imageUpdate.length(); i++) {
                    File file = new File(imageUpdate.getJSONObject(i).getString("image_name"));
                    if (file.exists()) {
                        builder.addFormDataPart("images[]", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
                    }
                }
                if (jsonImage.has("imageDelete")) {
                    // imageDelete exists only in the editor's object form and is forwarded as JSON
                    // text.
                    builder.addFormDataPart("images_delete", jsonImage.getJSONArray("imageDelete").toString());
                }
                builder.addFormDataPart("answers", report.getJsonAnswers());
                // The whole photo object, including a wrapped plain array, is sent as
                // imagesLocation as well.
                builder.addFormDataPart("imagesLocation", jsonImage.toString());
                builder.addFormDataPart("time", report.getTime());
                builder.addFormDataPart("report_id", String.valueOf(report.getReport_id()));
                builder.addFormDataPart("questionnaire_id", String.valueOf(report.getIdQuestionnaire()));
                // The user id comes from the user row stored by the last sync.
                builder.addFormDataPart("user_id", String.valueOf(myDao.getUsers().getId()));
                builder.addFormDataPart("longitude", String.valueOf(report.getLongitude()));
                builder.addFormDataPart("latitude", String.valueOf(report.getLatitude()));
                builder.addFormDataPart("address", report.getJsonAddress());
                builder.addFormDataPart("device", report.getDevice());
                Request request = new Request.Builder()
                        .url("https://reports.example/api/v1/editReports")
                        .header("Accept", "application/json")
                        .post(builder.build()).build();
                // Connecting may take up to 10 seconds and writing and reading up to 30 each; a
                // timeout raises IOException, which counts as a failed send.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
                Response response = client.newCall(request).execute();
                // A send succeeds only with HTTP 200 and a JSON body whose success field is the
                // text success; a 200 with any other body, or a body that is not JSON, counts as
                // failure.
                return response.code() == 200 && "success".equals(new JSONObject(response.body().string()).optString("success"));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // On failure the report stays on the device, so it can be sent again later.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            if (sent) {
                // The kept report is deleted only after a confirmed send, and refresh then lists
                // the server's copy in its place.
                myDao.deleteReport(report);
                Toast.makeText(getApplicationContext(), "Uspešno poslat izveštaj", Toast.LENGTH_LONG).show();
                refresh();
            } else {
                Toast.makeText(getApplicationContext(), "Neuspešno slanje podataka!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Removes a kept report and its photo files from the device.
     */
    class DeleteSyncTask extends AsyncTask<Void, Void, Void> {
        int id;

        DeleteSyncTask(int id) {
            this.id = id;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Report report = myDao.loadReportById(id);
            try {
                // Only files listed under imageUpdate are removed; a device editor's plain array
                // is read as imageUpdate through keptImages.
                JSONArray imageUpdate = keptImages(report).optJSONArray("imageUpdate");
                for (int i = 0; imageUpdate != null && i < imageUpdate.length(); i++) {
                    // delete's result is ignored, so a file that is already gone does not stop the
                    // loop.
                    new File(imageUpdate.getJSONObject(i).getString("image_name")).delete();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The row is removed even when the photo list could not be parsed.
            myDao.deleteReport(report);
            return null;
        }
    }
}
