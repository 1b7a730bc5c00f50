/*
 * Robolectric tests of EditOfflineReportActivity on a report kept on the phone. Each test stores a
 * Report with keep, reaches the editor as a user does through SearchActivity's phone row (row,
 * then open), edits fields found by their text or tag, and presses POTVRDI. It then reads the
 * saved Report back from the DAO. Other tests cover the location poll, and the map both online and
 * offline. setUp opens the database through the singleton that AppTestRunner closes after each
 * test.
 */
package obsanex.com.and_rgzv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.wms.WMSTileSource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class EditOfflineReportActivityTest {

    /** The answers of the kept report, as postAnswers writes them. */
    private static final String ANSWERS = "[{\"id_question\":21,\"answer\":\"Ne svetli\",\"type\":\"tb\"},{\"id_question\":22,\"answer\":\"Metalni\",\"type\":\"dd\"},"
            + "{\"id_question\":25,\"answer\":\"2\",\"type\":\"int\"},{\"id_question\":26,\"answer\":\"12.05.2024.\",\"type\":\"date\"},"
            + "{\"id_question\":27,\"answer\":\"Srednja\",\"type\":\"radio\"}]";

    private final Context app = RuntimeEnvironment.getApplication();
    private MyDao dao;

    @Before
    public void setUp() {
        TestSupport.host();
        // Granted up front, so the editor gets location and storage access without a runtime
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dao = MyAppDatabase.getInstance(app).myDao();
    }

    /**
     * A report EditReportsActivity kept when its upload failed, with or without a new photo. Its
     * report_id is one the server does not list, so the launcher shows it as a phone row and not
     * under a server report's row.
     */
    private Report keep(boolean withPhoto) throws Exception {
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "JPEG_geo_kept.jpg");
        // A real 64 by 48 JPEG is written, so the path stored in the images field names a readable
        // image file.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Report report = new Report();
        report.setIdQuestionnaire(2);
        report.setJsonAnswers(ANSWERS);
        // Without a photo, the images field is an empty object; with one, an "imageUpdate" array
        // holds the file path and the same coordinates as the report.
        report.setJsonImages(!withPhoto ? "{}" : "{\"imageUpdate\":[{\"image_name\":\"" + photo.getAbsolutePath() + "\",\"longitude\":20.4901,\"latitude\":44.7972}]}");
        report.setJsonAddress("[{\"opstina\":70092,\"opstina_ime\":\"Zvezdara\",\"naselje\":703419,\"naselje_ime\":\"Zvezdara\","
                + "\"ulica\":7034190002,\"ulica_ime\":\"Vojislava Ilića\",\"broj\":\"5\",\"x\":460402.7,\"y\":4960455.1}]");
        report.setLatitude(44.7972);
        report.setLongitude(20.4901);
        report.setTime("2024-05-12 09:30:00");
        report.setReport_id(100);
        report.setDevice("robolectric");
        dao.addReport(report);
        // The stored row is read back as the first row of getAllReports, so the caller gets the id
        // the database holds.
        return dao.getAllReports().get(0);
    }

    /** The launcher (started by intent) and its phone row of the kept report. */
    private static View row(Intent intent, int keptId) {
        // setup() runs the launcher through create, start and resume; its list adapter appears
        // only after loading, so waitFor polls until it exists.
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> search.listReports.getAdapter() != null);
        Adapter adapter = search.listReports.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, search.listReports);
            // A row matches only when its type label reads "phone" and its tag equals the id;
            // Integer.equals returns false for a null tag instead of unboxing it.
            if ("phone".equals(((TextView) row.findViewById(R.id.type)).getText().toString()) && Integer.valueOf(keptId).equals(row.getTag())) {
                return row;
            }
        }
        // With no matching row this is null, and the caller then fails when it uses the row.
        return null;
    }

    /** The launcher lists the kept report; tapping its phone row's image opens it here. */
    private static EditOfflineReportActivity open(int keptId) {
        return open(keptId, () -> { });
    }

    /** As open, with synced run after the launcher's sync and before the report opens. */
    private static EditOfflineReportActivity open(int keptId, Runnable synced) {
        // row returns only after the launcher's list exists, so synced runs after the launcher has
        // loaded, and whatever it adds to the DAO is there when the editor is built.
        View row = row(null, keptId);
        synced.run();
        row.findViewById(R.id.imageReport).performClick();
        // The click only records the started intent; the test takes it and builds the editor
        // itself with the same extras.
        Intent intent = shadowOf((Activity) row.getContext()).getNextStartedActivity();
        final EditOfflineReportActivity edit = Robolectric.buildActivity(EditOfflineReportActivity.class, intent).setup().get();
        // A view with text "POTVRDI" under relativeID is taken as the sign that the form has been
        // built.
        TestSupport.waitFor(() -> find(edit.findViewById(R.id.relativeID), "POTVRDI") != null);
        return edit;
    }

    /**
     * Depth-first search for the first view whose text equals the given text exactly; buttons and
     * check boxes match too, since they are TextViews.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A question of the kept report's questionnaire, with its options, added after the launcher's sync. */
    private void question(int id, String name, String type, int required, String... options) {
        Question question = new Question();
        question.id = id;
        question.name = name;
        question.questionnaire_id = 2;
        // Example: question 28 gets sort 128, and its choices "Srednja" and "Visoka" get ids 1280
        // and 1281. The ids stay distinct across questions as long as each has at most ten
        // choices.
        question.sort = 100 + id;
        question.type = type;
        question.required = required;
        dao.addQuestion(question);
        for (int i = 0; i < options.length; i++) {
            Sub_names option = new Sub_names();
            option.id = 1000 + 10 * id + i;
            option.sub_name = options[i];
            option.quest_id = id;
            option.sort = i;
            dao.addSubNames(option);
        }
    }

    private static List<View> all(View form, String text) {
        ArrayList<View> found = new ArrayList<>();
        // A TextView matches when its text contains the string, ignoring case, in tree order; so
        // all(form, "Visoka").get(1) is the second such view.
        form.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** Types the start of an item, as a user does, and picks it from the shortened list. */
    private static void pick(AutoCompleteTextView field, String typed, String item) {
        final ArrayAdapter adapter = (ArrayAdapter) field.getAdapter();
        // The count is taken before typing, because typing filters the list asynchronously;
        // waitFor then polls until the filtered list is shorter.
        final int all = adapter.getCount();
        field.setText(typed);
        TestSupport.waitFor(() -> adapter.getCount() < all);
        int position = adapter.getPosition(item);
        // The item-click listener is called directly with the filtered position as both position
        // and id, as a pick from the dropdown would; the parent is null.
        field.getOnItemClickListener().onItemClick(null, field, position, position);
    }

    /** A kept report opens under its questionnaire's title; answers and the address from the loaded region are changed and saved on the device. */
    @Test
    public void editsAKeptReportAndSavesIt() throws Exception {
        final Report kept = keep(true);
        // The region is loaded before the editor opens, so the street and number lists come from
        // it.
        TestSupport.loadRegion(dao);
        final EditOfflineReportActivity edit = open(kept.getId());

        assertEquals("Stanje ulične rasvete", ((TextView) edit.findViewById(R.id.tvToolbar)).getText().toString());
        View form = edit.findViewById(R.id.relativeID);
        find(form, "Ne svetli").setText("Pregorela sijalica");
        // find returns the first view whose text is exactly "2", the integer answer, so no other
        // view on the form may read "2".
        find(form, "2").setText("3");
        find(form, "Visoka").performClick();
        TestSupport.waitFor(() -> edit.ulice.getAdapter() != null);
        pick(edit.ulice, "Bul", "Bulevar kralja Aleksandra");
        // After the street pick, the editor is expected to list four house numbers for it; typing
        // "15" narrows them, and "152" is picked.
        TestSupport.waitFor(() -> edit.brojevi.getAdapter() != null && edit.brojevi.getAdapter().getCount() == 4);
        pick(edit.brojevi, "15", "152");
        find(form, "POTVRDI").performClick();

        // The save ends by starting SearchActivity, and that happens asynchronously, so the test
        // waits for the intent.
        TestSupport.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent back = shadowOf(edit).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), back.getComponent().getClassName());
        Report saved = dao.loadReportById(kept.getId());
        // The three values are replaced in place, so the saved answers must keep the original
        // order, ids and types.
        assertEquals(ANSWERS.replace("Ne svetli", "Pregorela sijalica").replace("\"2\"", "\"3\"").replace("Srednja", "Visoka"), saved.getJsonAnswers());
        JSONArray addresses = new JSONArray(saved.getJsonAddress());
        assertEquals(1, addresses.length());
        JSONObject address = addresses.getJSONObject(0);
        // The street id, number and coordinate come from the region's entry for the picked number;
        // none of them is typed.
        assertEquals(7034190001L, address.getLong("ulica"));
        assertEquals("152", address.getString("broj"));
        assertEquals(460812.4, address.getDouble("x"), 0);
        // The images field is now a JSON array, and its first entry still names the kept photo.
        assertTrue(new JSONArray(saved.getJsonImages()).getJSONObject(0).getString("image_name").endsWith("JPEG_geo_kept.jpg"));
        assertEquals(100, saved.getReport_id());
        // The launcher opened from the returned intent shows the new street and number in the
        // report's row.
        assertEquals("Zvezdara, Bulevar kralja Aleksandra 152", ((TextView) row(back, kept.getId()).findViewById(R.id.addressText)).getText().toString());
    }

    /**
     * The save checks each answer: a decimal needs a comma, an integer only digits; nothing is
     * saved until both hold.
     */
    @Test
    public void savesOnlyWhenTheNumbersAreWellFormed() throws Exception {
        final Report kept = keep(false);
        final EditOfflineReportActivity edit = open(kept.getId());
        View form = edit.findViewById(R.id.relativeID);
        // The decimal field is found by its tag; the integer field is found by its saved answer
        // "2".
        TextView decimal = (TextView) form.findViewWithTag("decimalText_10");
        TextView count = find(form, "2");
        decimal.setText("7.5");
        count.setText("dva");
        find(form, "POTVRDI").performClick();
        // Idling runs the click's handling; the errors must be set without anything being saved.
        shadowOf(edit.getMainLooper()).idle();
        assertEquals("Vrednost mora imati decimale, odvojene jednim [ , ] i može imati najvise 1 decimala!", decimal.getError().toString());
        assertEquals("Polje moža sadržati samo cifre!", count.getError().toString());
        // The unchanged answers prove that a failed check writes nothing.
        assertEquals(kept.getJsonAnswers(), dao.loadReportById(kept.getId()).getJsonAnswers());

        decimal.setText("7,5");
        count.setText("3");
        find(form, "POTVRDI").performClick();
        TestSupport.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        String answers = dao.loadReportById(kept.getId()).getJsonAnswers();
        assertTrue(answers.contains("{\"id_question\":24,\"answer\":\"7,5\",\"type\":\"decimal\"}"));
        assertTrue(answers.contains("{\"id_question\":25,\"answer\":\"3\",\"type\":\"int\"}"));
        // Saved without photos, it is still listed with its address on the launcher it returns to.
        View row = row(shadowOf(edit).getNextStartedActivity(), kept.getId());
        assertEquals("Zvezdara, Vojislava Ilića 5", ((TextView) row.findViewById(R.id.addressText)).getText().toString());
    }

    /**
     * Questions that share an option text, or whose ids share digits, keep their own answers: each
     * saved box is checked, a changed radio answer leaves the other question's one, and a required
     * box question left empty stops the save. A report saved without an address opens too.
     */
    @Test
    public void keepsEachQuestionsOwnAnswers() throws Exception {
        Report kept = keep(false);
        // ANSWERS holds a single "]", so this replace appends three answers: questions 23 and 29
        // both answer "Kabl", and 28 answers "Srednja" as 27 does.
        kept.setJsonAnswers(ANSWERS.replace("]", ",{\"id_question\":23,\"answer\":\"Kabl\",\"type\":\"cb\"},"
                + "{\"id_question\":28,\"answer\":\"Srednja\",\"type\":\"radio\"},{\"id_question\":29,\"answer\":\"Kabl\",\"type\":\"cb\"}]"));
        // An empty address array checks that a report without an address still opens.
        kept.setJsonAddress("[]");
        dao.updateReport(kept);
        final EditOfflineReportActivity edit = open(kept.getId(), () -> {
            // Question 2's id is a prefix of 23, 28 and 29, and it is required with no saved
            // answer.
            question(2, "Uzemljenje", "cb", 1, "Da");
            question(28, "Hitnost zamene", "radio", 0, "Srednja", "Visoka");
            question(29, "Zamenjeno", "cb", 0, "Kabl");
        });
        View form = edit.findViewById(R.id.relativeID);
        for (View box : all(form, "Kabl")) {
            assertTrue(((CheckBox) box).isChecked());
        }
        // The second "Visoka" in tree order is taken to be question 28's, so question 27's choice
        // must stay "Srednja".
        all(form, "Visoka").get(1).performClick();
        find(form, "POTVRDI").performClick();
        shadowOf(edit.getMainLooper()).idle();
        // The save stops because required question 2 has no box checked, and the error is set on
        // its label.
        assertEquals("Polje mora biti popunjeno!", ((TextView) all(form, "Uzemljenje").get(0)).getError().toString());

        find(form, "Da").performClick();
        find(form, "POTVRDI").performClick();
        TestSupport.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        String answers = dao.loadReportById(kept.getId()).getJsonAnswers();
        for (String answer : new String[]{"2,\"answer\":\"Da", "23,\"answer\":\"Kabl", "27,\"answer\":\"Srednja", "28,\"answer\":\"Visoka", "29,\"answer\":\"Kabl"}) {
            // Each expected answer is prefixed with "{\"id_question\":", so the check for question
            // 2 cannot be met by the answer of 23, 28 or 29.
            assertTrue(answer, answers.contains("{\"id_question\":" + answer));
        }
    }

    /**
     * Without a known position, each poll for one replaces the editor's location listener, and
     * the no-location dialog's exit stops the poll.
     */
    @Test
    public void pollsForThePositionWithOneListenerUntilLeft() throws Exception {
        EditOfflineReportActivity edit = open(keep(false).getId());
        // No position is known at this point, so pressing KAMERA starts the poll.
        find(edit.findViewById(R.id.relativeID), "KAMERA").performClick();
        // Advancing the main looper's clock by five seconds runs the poll's delayed callbacks and
        // shows the no-location dialog.
        shadowOf(edit.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // the map's own location provider, and the poll's one listener
        assertEquals(2, shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        edit.alertNoLocation.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(edit.getMainLooper()).idle();
        // The exit must leave no runnableLocation pending on the handler.
        assertFalse(edit.handlerLocation.hasCallbacks(edit.runnableLocation));
    }

    /** With a known own position the map is shown at once, without the no-location dialog. */
    @Test
    public void opensTheMapAtAKnownPosition() throws Exception {
        TestSupport.cameraAt(44.7972, 20.4901);
        EditOfflineReportActivity edit = open(keep(false).getId());
        // The dialog is never created, so the field stays null.
        assertNull(edit.alertNoLocation);
        assertEquals(View.VISIBLE, edit.frameMap.getVisibility());
    }

    private static <T> T overlay(RgzMapView map, Class<T> type) {
        for (Overlay overlay : map.getOverlays()) {
            if (type.isInstance(overlay)) {
                return type.cast(overlay);
            }
        }
        // Returns the first overlay of the given type, or null when the map has none.
        return null;
    }

    /**
     * Online, the WMS base map with the street and city overlays (a report without photos);
     * offline, the saved tiles and overlays of the mapOffline row, and a marker for the photo. The
     * centre button centres on the own position.
     */
    @Test
    public void showsTheMapOnlineAndOfflineAndCentresOnTheOwnPosition() throws Exception {
        final EditOfflineReportActivity online = open(keep(false).getId());
        // Online, the tile source must be WMS, with its URL built on the expected base map and
        // layer.
        assertTrue(((WMSTileSource) online.mapView.getTileProvider().getTileSource()).getTileURLString(MapTileIndex.getTileIndex(19, 0, 0))
                .startsWith("https://basemap.geosrbija.rs/basemap_cache/mapcache.ashx?LAYERS=ss_novi&"));
        // The street and city overlays are added asynchronously, so the test waits until both
        // fields are set.
        TestSupport.waitFor(() -> online.groundOverlayStreet != null && online.groundOverlayCity != null);
        assertTrue(online.mapView.getOverlays().contains(online.groundOverlayStreet) && online.mapView.getOverlays().contains(online.groundOverlayCity));

        Report kept = keep(true);
        MapOffline map = new MapOffline();
        map.setId(1);
        map.setPath("44.7972,20.4901");
        map.setBox("44.80,20.48,44.79,20.50,16,14-18");
        dao.addMapOffline(map);
        File pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The tile column and row at zoom 18 for the photo's position name the one base tile
        // written below, under offline/18 as "18_x_y.png", next to the two overlay images.
        int x = MapView.getTileSystem().getTileXFromLongitude(20.4901, 18), y = MapView.getTileSystem().getTileYFromLatitude(44.7972, 18);
        for (String name : new String[]{"offline/18/18_" + x + "_" + y + ".png", "offlineOverlay/18/overlay1.png", "offlineOverlay/18/overlay2.png"}) {
            new File(pictures, name).getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, name));
        }
        // With no active network, the editor opened next must take the offline map path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final EditOfflineReportActivity offline = open(kept.getId());
        final TilesOverlay tiles = overlay(offline.mapView, TilesOverlay.class);
        final Canvas canvas = new Canvas(Bitmap.createBitmap(offline.mapView.getWidth(), offline.mapView.getHeight(), Bitmap.Config.ARGB_8888));
        // Tiles load as the map is drawn, so the map is redrawn until the one saved tile is up to
        // date.
        TestSupport.waitFor(() -> {
            offline.mapView.draw(canvas);
            return tiles.getTileStates().getUpToDate() == 1;
        });
        assertNotNull(offline.groundOverlayStreet);
        assertNotNull(offline.groundOverlayCity);
        // The marker sits at the coordinates stored with the photo in the images field.
        assertEquals(new GeoPoint(44.7972, 20.4901), overlay(offline.mapView, Marker.class).getPosition());

        Location own = new Location(LocationManager.GPS_PROVIDER);
        own.setLatitude(44.795);
        own.setLongitude(20.49);
        own.setTime(System.currentTimeMillis());
        // The simulated fix lies at a different point from the photo, so centring on it can be
        // told apart from centring on the marker.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(own);
        TestSupport.waitFor(() -> offline.mLocationOverlay.getMyLocation() != null);
        offline.findViewById(R.id.ic_center_map).performClick();
        assertEquals(44.795, offline.mapView.getMapCenter().getLatitude(), 1e-5);
        assertEquals(20.49, offline.mapView.getMapCenter().getLongitude(), 1e-5);
        // Centring also sets zoom 17, whatever the zoom was before.
        assertEquals(17.0, offline.mapView.getZoomLevelDouble(), 0);
    }
}
