/*
 * Runs the launcher screen, SearchActivity, under Robolectric against the servers that
 * TestSupport.host starts, and checks what it syncs into Room and lists. setUp resets the database
 * singleton before each test, and launch builds the activity, then pumps the main looper until the
 * report list has an adapter. Rows are found through that adapter: server reports show the type
 * text "db", reports kept on the device show "phone", and each row's tag is the report id. Tests
 * that need a kept report call keep before launch.
 */
package obsanex.com.and_rgzv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.Adapter;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(AppTestRunner.class)
public class SearchActivityTest {

    /**
     * The application context, shared by the DAO lookup and the file paths in keep.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private MyDao dao;

    @Before
    public void setUp() {
        TestSupport.host();
        // host() must run first: it clears MyAppDatabase's static instance, so getInstance here
        // gives this test's database rather than the previous test's.
        dao = MyAppDatabase.getInstance(app).myDao();
    }

    private static SearchActivity launch() {
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The adapter is not necessarily set when setup() returns, so waitFor runs the looper
        // until it is; reading the list earlier could see a null adapter.
        TestSupport.waitFor(() -> search.listReports.getAdapter() != null);
        return search;
    }

    /** A report kept on the device as the device editors keep it, with one photo file. */
    private Report keep(String answer) throws Exception {
        // The file is named after the answer's hashCode, so reports with different answers get
        // separate photos in the app's pictures folder. An 8 by 8 JPEG is enough content.
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), answer.hashCode() + ".jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Report report = new Report();
        report.setIdQuestionnaire(2);
        // Two answers, for questions 21 and 22, with the types tb and dd.
        report.setJsonAnswers("[{\"id_question\":21,\"answer\":\"" + answer + "\",\"type\":\"tb\"},{\"id_question\":22,\"answer\":\"Drveni\",\"type\":\"dd\"}]");
        // The image entry holds the absolute path of the file written above, so
        // deleteRemovesAKeptReport can check that the file itself is gone.
        report.setJsonImages("[{\"image_name\":\"" + photo.getAbsolutePath() + "\",\"longitude\":20.49,\"latitude\":44.80}]");
        report.setJsonAddress("[{\"opstina\":70092,\"opstina_ime\":\"Zvezdara\",\"naselje\":703419,\"naselje_ime\":\"Zvezdara\","
                + "\"ulica\":7034190002,\"ulica_ime\":\"Vojislava Ilića\",\"broj\":\"5\",\"x\":460402.7,\"y\":4960455.1}]");
        report.setTime("2024-05-06 07:08:09");
        report.setDevice("robolectric");
        // addReport assigns the id. The report is read back to learn it, and taking element 0 is
        // only right while this report is the only one, which holds because each test starts with
        // a fresh database and calls keep once at most.
        dao.addReport(report);
        List<Report> all = dao.getAllReports();
        return all.get(0);
    }

    /**
     * Builds every row from the adapter, with no view to reuse, and keeps those whose type text
     * equals type. The result is empty when nothing matches.
     */
    private static List<View> rows(SearchActivity search, String type) {
        Adapter adapter = search.listReports.getAdapter();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, search.listReports);
            if (type.equals(((TextView) row.findViewById(R.id.type)).getText().toString())) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static View row(SearchActivity search, int keptId) {
        for (View row : rows(search, "phone")) {
            // The tag is cast to Integer and unboxed, so a row with no tag would throw here. A
            // null result, meaning no row has the id, is what the sync and delete tests expect.
            if (((Integer) row.getTag()) == keptId) {
                return row;
            }
        }
        return null;
    }

    /** The launch syncs the user, the questionnaires and the user's reports into Room. */
    @Test
    public void launchSyncsTheUsersDataIntoRoom() {
        // With the users removed first, user 7 below can only have come from this launch's sync.
        dao.deleteAllUsers();
        launch();

        assertEquals(7, dao.getUsers().getId());
        assertEquals(7, UserLocalStore.userLocalStore.getId());
        assertEquals(2, dao.getAllQuestionnaire().size());
        assertEquals(7, dao.loadQuestionByQuestionnaireId(1).size());
        assertEquals("Stan", dao.loadSubNamesByQuestionId(12).get(1).getSub_name());
        List<QuestionnaireAnswers> reports = dao.getAllQuestionnaireAnswers();
        // At least two reports are required, so that reports.get(1) further down exists.
        assertTrue(reports.size() >= 2);
        for (QuestionnaireAnswers report : reports) {
            assertFalse(dao.loadAnswersByReportsId(report.getId()).isEmpty());
            assertFalse(dao.loadImagesByReportsId(report.getId()).isEmpty());
            assertFalse(dao.loadAddressByReportsId(report.getId()).isEmpty());
        }
        // a report's answers and images go by its id, and only its own
        int first = reports.get(0).getId();
        // Removing the first report's answers and images and then finding the second report's
        // answers intact shows that the deletes match on the report id alone.
        dao.deleteAllAnswersByReportId(first);
        dao.deleteAllImagesByReportId(first);
        assertTrue(dao.loadAnswersByReportsId(first).isEmpty() && dao.loadImagesByReportsId(first).isEmpty());
        assertFalse(dao.loadAnswersByReportsId(reports.get(1).getId()).isEmpty());
    }

    /** Server reports with address and date, a kept report as a phone row; one questionnaire's own reports. */
    @Test
    public void listsServerAndKeptReportsAndOneQuestionnairesReports() throws Exception {
        Report kept = keep("Stub ne radi");
        SearchActivity search = launch();

        List<View> server = rows(search, "db");
        // One "db" row for every QuestionnaireAnswers in Room, so every synced report is listed.
        assertEquals(dao.getAllQuestionnaireAnswers().size(), server.size());
        for (View row : server) {
            QuestionnaireAnswers report = dao.loadQuestionnaireAnswersById((Integer) row.getTag());
            assertEquals(report.getTime(), ((TextView) row.findViewById(R.id.dateText)).getText().toString());
            Address address = dao.loadAddressByReportsId(report.getId()).get(0);
            // The expected text is built as "naselje_ime, ulica_ime broj", the same way the kept
            // report's address is checked below.
            assertEquals(address.getNaselje_ime() + ", " + address.getUlica_ime() + " " + address.getBroj(),
                    ((TextView) row.findViewById(R.id.addressText)).getText().toString());
        }
        View phone = row(search, kept.getId());
        assertEquals("Zvezdara, Vojislava Ilića 5", ((TextView) phone.findViewById(R.id.addressText)).getText().toString());
        assertEquals("2024-05-06 07:08:09", ((TextView) phone.findViewById(R.id.dateText)).getText().toString());

        // The assertions treat spinner position 1 as questionnaires.get(0). Its id must be 1 for
        // the count check to agree.
        search.spinnerQuestionnaire.setSelection(1);
        // Idling lets the selection listener run and swap the adapter before it is read.
        shadowOf(search.getMainLooper()).idle();
        Adapter adapter = search.listReports.getAdapter();
        assertTrue(adapter instanceof ReportsListAdapter);
        assertEquals(dao.loadQuestionnaireAnswersByQuestionnaireId(1).size(), adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is cast to QuestionnaireAnswers, so after filtering the list holds only
            // server reports and no phone rows.
            assertEquals(search.questionnaires.get(0).id, ((QuestionnaireAnswers) adapter.getItem(i)).questionnaire_id);
        }
    }

    /** A kept report's sync fails while the server is down and it stays; then it is sent and leaves the list. */
    @Test
    public void syncSendsAKeptReport() throws Exception {
        final Report kept = keep("Poslato sa uređaja");
        SearchActivity search = launch();

        // host already started the server, so start() returns that instance and stop() shuts it
        // down. The first send then finds nothing listening. The start() at the second send builds
        // a new server, because stop clears the running one.
        StubServer.start().stop();
        row(search, kept.getId()).findViewById(R.id.btnRight).performClick();
        // The toast appears only once the send has failed in the background, so the test waits for
        // any toast before reading its text.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Neuspešno slanje podataka!", ShadowToast.getTextOfLatestToast());
        // The failed send must leave the kept report in Room.
        assertNotNull(dao.loadReportById(kept.getId()));

        StubServer.start();
        row(search, kept.getId()).findViewById(R.id.btnRight).performClick();
        // Success shows twice: the kept report leaves Room, and the sent answer comes back from
        // the server's sync as an Answer row.
        TestSupport.waitFor(() -> dao.loadReportById(kept.getId()) == null);
        TestSupport.waitFor(() -> {
            for (Answer answer : dao.getAllAnswers()) {
                if ("Poslato sa uređaja".equals(answer.getAnswer())) {
                    return true;
                }
            }
            return false;
        });
        // row() rebuilds the rows from the current adapter, so null means the list was refreshed
        // without the sent report.
        assertNull(row(search, kept.getId()));
    }

    /** Delete removes a kept report and its photo. */
    @Test
    public void deleteRemovesAKeptReport() throws Exception {
        final Report kept = keep("Za brisanje");
        // The photo path is read from the kept report's image JSON before launch, so it can be
        // checked after the delete.
        File photo = new File(new org.json.JSONArray(kept.getJsonImages()).getJSONObject(0).getString("image_name"));
        SearchActivity search = launch();

        // On a phone row btnLeft deletes the report. On a server row it opens the report instead,
        // as ShowAnswersActivityTest uses it.
        row(search, kept.getId()).findViewById(R.id.btnLeft).performClick();
        TestSupport.waitFor(() -> dao.loadReportById(kept.getId()) == null);
        assertFalse(photo.exists());
        assertNull(row(search, kept.getId()));
    }

    /** The toolbar menu opens the region download and the settings. */
    @Test
    public void menuOpensLoadRegionAndSettings() {
        SearchActivity search = launch();
        // The item's title is checked below as the "title" extra of the started intent.
        search.onOptionsItemSelected(new RoboMenuItem(R.id.actionLoadRegion).setTitle("Preuzmi region"));
        // getNextStartedActivity takes the started intents in order, so the second call below gets
        // the settings intent.
        Intent region = shadowOf(search).getNextStartedActivity();
        assertEquals(LoadRegionActivity.class.getName(), region.getComponent().getClassName());
        assertEquals("Preuzmi region", region.getStringExtra("title"));
        search.onOptionsItemSelected(new RoboMenuItem(R.id.actionSettings).setTitle("Podešavanja"));
        assertEquals(SettingsActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    /** With no network the launcher lists what Room holds and does not sync. */
    @Test
    public void offlineLaunchListsRoomWithoutSync() {
        // The first launch fills Room while online. The users are then removed and the network
        // taken away, so the second launch must list the synced reports without syncing, and the
        // user stays null.
        launch();
        dao.deleteAllUsers();
        // With no active network info, the connectivity manager reports no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        SearchActivity search = launch();
        assertEquals(dao.getAllQuestionnaireAnswers().size(), rows(search, "db").size());
        assertNull(dao.getUsers());
    }
}
