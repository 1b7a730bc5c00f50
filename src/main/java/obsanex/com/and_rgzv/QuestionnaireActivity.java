/*
 * Starts a new report by reusing the offline-report editor it extends, with an empty report in
 * place of a loaded one. onCreate centres the map on the first location fix and then queues the
 * questionnaire load and, if a map was saved, the map setup. Both tasks only post runnables to the
 * UI thread, so their work runs after onCreate returns. The address pickers are routed to tasks
 * and threads that read saved region data or the server.
 */
package obsanex.com.and_rgzv;

import android.os.Bundle;
import android.widget.RelativeLayout;

/**
 * A new report for a questionnaire: the editor of a report kept on the device, started with an
 * empty report. Its questions, address pickers and offline map run through the helper tasks, and
 * saving keeps the report on the device until SearchActivity sends it.
 */
public class QuestionnaireActivity extends EditOfflineReportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty report's map opens as a stored report's does: zoom 19, on the position that
        // its first photo will carry, the own position, as soon as that is known.
        mapView.getController().setZoom(19.0);
        // runOnFirstFix runs its task off the UI thread, so the centring is posted back before the
        // map is moved.
        mLocationOverlay.runOnFirstFix(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mapView.getController().setCenter(mLocationOverlay.getMyLocation());
                    }
                });
            }
        });
        // The id falls back to 0 when the intent carries no id_questionnaire.
        new QuestionnaireLoadTask(this, getIntent().getIntExtra("id_questionnaire", 0), getIntent().getStringExtra("title")).execute();
        if (mapOfflineInDb.size() > 0) {
            new MapInitTask(this, (RelativeLayout) findViewById(R.id.imageMap)).execute();
        }
    }

    /**
     * Builds the form for an empty report: no answers, no photos and no address yet.
     */
    void showQuestionnaire(int id, String title) {
        this.title = title;
        // The questionnaire must already be in Room, since get(0) on an empty result throws.
        address_data = MyAppDatabase.getInstance(getApplicationContext()).myDao().loadQuestionnaireById(id).get(0).address_data;
        reportsInDb = new Report();
        // An empty photo array is what SearchActivity.keptImages reads as device photos, so "[]"
        // later becomes an empty imageUpdate list.
        reportsInDb.setJsonImages("[]");
        reportsInDb.setJsonAddress("[{\"opstina\":0}]");
        // Calling onPostExecute directly means doInBackground never runs; the step renders from
        // the empty report set above.
        new display_Report(id).onPostExecute(null);
    }

    @Override
    public void fillNaselja(int maticni) {
        // Both settlement entry points start the same task.
        new SettlementsTask(this, maticni).execute();
    }

    @Override
    public void getNaselja(int maticni) {
        new SettlementsTask(this, maticni).execute();
    }

    @Override
    public void fillUlice(int maticni) {
        new StreetsTask(this, maticni).execute();
    }

    @Override
    public void getUlice(int maticni) {
        // A first street fetch and a repeat fetch use separate threads rather than an AsyncTask.
        new StreetsFetchThread(this, maticni).start();
    }

    @Override
    public void getUliceAgain(int maticni) {
        new StreetsRefreshThread(this, maticni).start();
    }

    @Override
    public void fillBrojevi(long maticni, String ulica) {
        // ulica is not passed on; the numbers are fetched by maticni alone.
        new HouseNumbersTask(this, maticni).execute();
    }
}
