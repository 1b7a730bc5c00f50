/*
 * Tests filling in a new report on the questionnaire form, reached through the launcher's
 * new-report button. It runs once online with the stub host and once offline with a loaded region.
 * Both cases reuse the EditReportsActivityTest helpers to find views by tag or label and to pick
 * from the address pickers, in order: municipality, settlement, street, house number. The saved
 * report is then read from the DAO as JSON strings for answers, address and images.
 */
package obsanex.com.and_rgzv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class QuestionnaireActivityTest {

    /**
     * A new report for a questionnaire chosen on the launcher, with answers of three types, an
     * address picked through the helper tasks (online) and a photo, is kept on the device and
     * listed to be sent. An empty required field is marked first and nothing is saved.
     */
    @Test
    public void fillsInANewReportAndKeepsItToSend() throws Exception {
        TestSupport.host();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyDao dao = MyAppDatabase.getInstance(app).myDao();
        // The report count before the case, so the save shows up as exactly one new row.
        int kept = dao.getAllReports().size();
        final SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        // Once two questionnaires are loaded, spinner position 2 opens the one the saved report
        // later shows with id 2.
        TestSupport.waitFor(() -> search.questionnaires.size() == 2);
        search.spinnerQuestionnaire.setSelection(2);
        search.findViewById(R.id.btnNewReport).performClick();
        final QuestionnaireActivity form = Robolectric.buildActivity(QuestionnaireActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> EditReportsActivityTest.button(form, "POTVRDI") != null);
        // The questionnaire's name goes on the toolbar's own text view, while the action bar's
        // title stays empty.
        assertEquals("Stanje ulične rasvete", ((TextView) form.findViewById(R.id.tvToolbar)).getText().toString());
        assertEquals("", form.getSupportActionBar().getTitle().toString());

        ((EditText) EditReportsActivityTest.field(form, "editText_2")).setText("Ne radi od juče");
        ((Spinner) EditReportsActivityTest.field(form, "spinner_4")).setSelection(2);
        // The answer Visoka is chosen by clicking the view that carries that label.
        EditReportsActivityTest.button(form, "Visoka").performClick();
        EditReportsActivityTest.pick(form.opstine, "Zve", "Zvezdara");
        EditReportsActivityTest.pick(form.naseljaAuto, "Mal", "Mali Mokri Lug");
        EditReportsActivityTest.pick(form.ulice, "Kum", "Kumodraška");
        EditReportsActivityTest.pick(form.brojevi, "1", "19");

        // Picking the house number zooms the map to 19. A camera position then moves the centre
        // onto it, and the centre button keeps that point while setting zoom 17.
        assertEquals(19.0, form.mapView.getZoomLevelDouble(), 0);
        TestSupport.cameraAt(44.7725, 20.5112);
        TestSupport.waitFor(() -> Math.abs(form.mapView.getMapCenter().getLatitude() - 44.7725) < 1e-5);
        assertEquals(20.5112, form.mapView.getMapCenter().getLongitude(), 1e-5);
        form.findViewById(R.id.ic_center_map).performClick();
        assertEquals(44.7725, form.mapView.getMapCenter().getLatitude(), 1e-5);
        assertEquals(20.5112, form.mapView.getMapCenter().getLongitude(), 1e-5);
        assertEquals(17.0, form.mapView.getZoomLevelDouble(), 0);
        // As in the edit test, the capture is played by writing a JPEG to mCurrentPhotoPath and
        // returning RESULT_OK.
        EditReportsActivityTest.button(form, "KAMERA").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent capture = shadowOf(form).getNextStartedActivity();
        FileOutputStream out = new FileOutputStream(form.mCurrentPhotoPath);
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> form.imageList.size() == 1);

        // The required question under textView_11 is still empty, so it is marked and no report is
        // saved.
        EditReportsActivityTest.button(form, "POTVRDI").performClick();
        assertNotNull(((TextView) EditReportsActivityTest.field(form, "textView_11")).getError());
        assertEquals(kept, dao.getAllReports().size());

        ((EditText) EditReportsActivityTest.field(form, "checkBox_12")).setText("2");
        EditReportsActivityTest.button(form, "POTVRDI").performClick();
        TestSupport.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent back = shadowOf(form).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), back.getComponent().getClassName());
        // The new report comes first in getAllReports. It has report_id 0, the camera position as
        // its latitude and longitude, and its answers, address and images kept as JSON strings.
        Report report = dao.getAllReports().get(0);
        assertEquals(kept + 1, dao.getAllReports().size());
        assertEquals(0, report.getReport_id());
        assertEquals(2, report.getIdQuestionnaire());
        assertEquals(44.7725, report.getLatitude(), 1e-6);
        assertEquals(20.5112, report.getLongitude(), 1e-6);
        JSONArray answers = new JSONArray(report.getJsonAnswers());
        assertTrue(answers.toString().contains("\"Ne radi od juče\""));
        assertTrue(answers.toString().contains("\"Visoka\""));
        assertTrue(answers.toString().contains("\"2\""));
        JSONObject address = new JSONArray(report.getJsonAddress()).getJSONObject(0);
        assertEquals(7034270001L, address.getLong("ulica"));
        assertEquals("19", address.getString("broj"));
        assertEquals(44.7725, new JSONArray(report.getJsonImages()).getJSONObject(0).getDouble("latitude"), 1e-6);

        final SearchActivity again = Robolectric.buildActivity(SearchActivity.class, back).setup().get();
        TestSupport.waitFor(() -> again.listReports.getAdapter() != null);
        Adapter list = again.listReports.getAdapter();
        boolean listed = false;
        // A row counts only if its tag is the report's local id and its type reads "phone".
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getView(i, null, again.listReports);
            listed |= Integer.valueOf(report.getId()).equals(row.getTag())
                    && "phone".equals(((TextView) row.findViewById(R.id.type)).getText().toString());
        }
        assertTrue(listed);
    }

    /** Offline, the address pickers take the settlements, streets and house numbers from the loaded region. */
    @Test
    public void picksTheAddressFromTheLoadedRegionOffline() throws Exception {
        TestSupport.host();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyDao dao = MyAppDatabase.getInstance(app).myDao();
        // A region is saved to the DAO before the launcher opens. The network is cut only after
        // the questionnaires have loaded, so the form opens offline.
        TestSupport.loadRegion(dao);
        final SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        TestSupport.waitFor(() -> search.questionnaires.size() == 2);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search.spinnerQuestionnaire.setSelection(2);
        search.findViewById(R.id.btnNewReport).performClick();
        final QuestionnaireActivity form = Robolectric.buildActivity(QuestionnaireActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> EditReportsActivityTest.button(form, "POTVRDI") != null);

        EditReportsActivityTest.pick(form.opstine, "Zve", "Zvezdara");
        EditReportsActivityTest.pick(form.naseljaAuto, "Zve", "Zvezdara");
        EditReportsActivityTest.pick(form.ulice, "Voj", "Vojislava Ilića");
        EditReportsActivityTest.pick(form.brojevi, "4", "48");
        assertEquals(3, form.brojeviList.size());
        ((Spinner) EditReportsActivityTest.field(form, "spinner_4")).setSelection(1);
        ((EditText) EditReportsActivityTest.field(form, "checkBox_12")).setText("1");
        EditReportsActivityTest.button(form, "Niska").performClick();
        EditReportsActivityTest.button(form, "POTVRDI").performClick();

        TestSupport.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        // The saved address carries the picked street and house number and the x value taken from
        // the region's data.
        JSONObject address = new JSONArray(dao.getAllReports().get(0).getJsonAddress()).getJSONObject(0);
        assertEquals(7034190002L, address.getLong("ulica"));
        assertEquals("48", address.getString("broj"));
        assertEquals(460690.3, address.getDouble("x"), 0);
    }
}
