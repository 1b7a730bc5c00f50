/*
 * Drives the report editing screen end to end under Robolectric against the stub server. Reports
 * are reached from the launcher's list through the answers screen. Answers are typed into, or
 * picked from, views found by their tags, and the results are read back from the Room DAO after
 * the launcher's next sync. The static helpers openForEdit, pick, button, field and markers are
 * also used by QuestionnaireActivityTest, so their readiness waits matter to both files. The
 * offline part stops the server and must restart it in a finally block so that later tests still
 * find it running.
 */
package obsanex.com.and_rgzv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.wms.WMSTileSource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

@RunWith(AppTestRunner.class)
public class EditReportsActivityTest {

    /** From the launcher's list through the answers screen's edit action, as the program joins them. */
    static EditReportsActivity openForEdit(SearchActivity search, int reportId) {
        // The adapter fills asynchronously, so this waits until the list has more than one row.
        // The matching row's left button is then clicked on a row view built fresh by getView. If
        // several rows carry the id, each of them is clicked in turn.
        TestSupport.waitFor(() -> search.listReports.getAdapter() != null && search.listReports.getAdapter().getCount() > 1);
        for (int i = 0; i < search.listReports.getAdapter().getCount(); i++) {
            QuestionnaireAnswers answers = ((ReportAdapterItem) search.listReports.getAdapter().getItem(i)).getQuestionnaireAnswers();
            if (answers != null && answers.getId() == reportId) {
                search.listReports.getAdapter().getView(i, null, search.listReports).findViewById(R.id.btnLeft).performClick();
            }
        }
        // Each screen is built from the intent that the previous one started, so the launcher's
        // click must already have started ShowAnswersActivity. setup() runs create, start and
        // resume.
        ShowAnswersActivity show = Robolectric.buildActivity(ShowAnswersActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        shadowOf(show).clickMenuItem(R.id.actionEdit);
        EditReportsActivity edit = Robolectric.buildActivity(EditReportsActivity.class, shadowOf(show).getNextStartedActivity()).setup().get();
        // The form only appears after a wait, so the confirm button being found is the signal that
        // the tagged question views exist.
        TestSupport.waitFor(() -> button(edit, "POTVRDI") != null);
        return edit;
    }

    /** Types the start of an entry, opens the list as a tap on the field does and picks the entry. */
    static void pick(AutoCompleteTextView field, String typed, String entry) {
        // The first wait makes sure suggestions are loaded before typing. The second wait lets the
        // filter, which runs off the main thread, narrow the list until its first item contains
        // the typed text, compared without case.
        TestSupport.waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
        field.setText(typed);
        TestSupport.waitFor(() -> field.getAdapter().getCount() > 0 && field.getAdapter().getItem(0).toString().toLowerCase().contains(typed.toLowerCase()));
        field.showDropDown();
        // Idling lets the popup be shown and its list filled before an item is selected in it.
        shadowOf(Looper.getMainLooper()).idle();
        // Only an exactly equal entry is selected, and with duplicates the last one wins.
        // performCompletion then writes the selected item into the field and fires the field's
        // item-click listener, as a tap would.
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (field.getAdapter().getItem(i).equals(entry)) {
                field.setListSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        field.performCompletion();
    }

    /**
     * Returns the first view under relativeID whose text contains the given text, matched without
     * regard to case as findViewsWithText does, or null. A longer label containing the text also
     * matches. The null lets callers wait for a button to appear.
     */
    static View button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.findViewById(R.id.relativeID).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Counts only Marker overlays, so tile, location and ground overlays on the same map never
     * change the result.
     */
    static int markers(EditReportsActivity edit) {
        int markers = 0;
        for (Overlay overlay : edit.mapView.getOverlays()) {
            markers += overlay instanceof Marker ? 1 : 0;
        }
        return markers;
    }

    /**
     * Looks up a question's view by its tag, such as editText_2, under the form's root. It returns
     * null if no view has that tag, so a failing cast or null in a caller points at a changed tag.
     */
    static View field(Activity activity, String tag) {
        return activity.findViewById(R.id.relativeQuestionnaireActivity).findViewWithTag(tag);
    }

    /**
     * A server report opened for editing is pre-filled; a text answer, a dropdown, a date, the
     * house number (picked twice, sent once), a removed and a new (rotated) photo are sent, and
     * the launcher shows them after its next sync. A decimal with a dot is marked first and nothing
     * is sent; with the server down the municipalities' loading dialog closes and the edited
     * report is kept on the device.
     */
    @Test
    public void editsAServerReportAndSendsIt() throws Exception {
        // The returned server is kept so that the offline part can stop it later.
        StubServer stub = TestSupport.host();
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before any activity is built, so the screens have them from
        // their first lifecycle step.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        EditReportsActivity edit = openForEdit(search, 101);

        // Report 101 comes from the server and is pre-filled from its stored answers. The three
        // checks cover a text field, a spinner and a date view.
        EditText name = (EditText) field(edit, "editText_2");
        assertEquals("Petar Jovanović", name.getText().toString());
        assertEquals("Stan", ((Spinner) field(edit, "spinner_4")).getSelectedItem());
        assertEquals("Mar 12, 2024", ((TextView) field(edit, "viewDate_15")).getText().toString());

        name.setText("Petar Petrović");
        ((Spinner) field(edit, "spinner_4")).setSelection(3);
        field(edit, "viewDate_15").performClick();
        TestSupport.waitFor(() -> edit.getSupportFragmentManager().findFragmentByTag("date picker") != null);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("date picker")).getDialog();
        // DatePickerDialog counts months from zero, so 4 is the fifth month, which the date view
        // then shows by its English short name.
        picker.updateDate(2024, 4, 20);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The positive button's result reaches the date view only through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("May 20, 2024", ((TextView) field(edit, "viewDate_15")).getText().toString());

        pick(edit.naseljaAuto, "Novi", "Novi Beograd");
        pick(edit.ulice, "Bul", "Bulevar Mihajla Pupina");
        // The house number is picked twice. answerAddress holding one entry shows that the second
        // pick replaced the first rather than being added to it.
        pick(edit.brojevi, "4", "4");
        pick(edit.brojevi, "1", "10a");
        assertEquals(1, edit.answerAddress.length());

        LinearLayout strip = (LinearLayout) edit.findViewById(R.id.linearScroll);
        // Removes the report's first photo through its cancel button in the strip. kept then takes
        // the stored image at index 1 of imagesInDb, which the final check expects to still be
        // among the server's images.
        strip.getChildAt(0).findViewById(R.id.listCancelBtn).performClick();
        ImageDb kept = edit.imagesInDb.get(1);

        // the camera: a 160x80 photo, turned by 90 degrees as the settings say
        UserLocalStore.userLocalStore.setRotation(true);
        UserLocalStore.userLocalStore.setRotationDegree(90);
        // cameraAt sets the simulated position. The three idle seconds let the screen obtain it
        // before it starts the capture intent read below.
        TestSupport.cameraAt(44.8095, 20.4180);
        button(edit, "KAMERA").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent capture = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera's output is played by writing a JPEG into the path the screen chose and then
        // returning RESULT_OK with no data. This means the screen must read the photo from
        // mCurrentPhotoPath.
        Bitmap photo = Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(edit.mCurrentPhotoPath);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> edit.imageList.size() == 1);
        // The new photo is the strip's second child, after the remaining stored one. A 160x80
        // photo turned by 90 degrees is 80 wide and 160 high, and the 10x20 preview keeps that 1:2
        // ratio, which shows the turn was applied.
        Bitmap preview = ((BitmapDrawable) ((ImageView) ((LinearLayout) strip.getChildAt(1)).getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(10, preview.getWidth());
        assertEquals(20, preview.getHeight());

        // With the decimal field as pre-filled, confirming marks that field with an error and the
        // insert progress dialog is not left showing, so nothing was sent.
        button(edit, "POTVRDI").performClick();
        assertNotNull(((EditText) field(edit, "decimalText_11")).getError());
        assertFalse(edit.progresInsert.isShowing());

        ((EditText) field(edit, "decimalText_11")).setText("54,5");
        // With a comma the value is accepted. The screen then returns to the launcher with the
        // refresh extra as the string "true", not a boolean.
        button(edit, "POTVRDI").performClick();
        TestSupport.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent back = shadowOf(edit).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("true", back.getStringExtra("refresh"));

        MyDao dao = MyAppDatabase.getInstance(app).myDao();
        // Building the launcher from the returned intent starts its sync, which refills the DAO
        // from the server.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, back).setup().get();
        // the address comes last in the sync
        TestSupport.waitFor(() -> dao.loadAddressByReportsId(101).size() == 1 && dao.loadAddressByReportsId(101).get(0).getBroj().equals("10a"));
        // Answers are compared as "questionId answer" strings. The ids are question ids, not the
        // numbers in the view tags: the text typed into editText_2 is stored under question 11,
        // and spinner position 3 is stored as "Poslovni prostor" under 12.
        List<String> answers = new ArrayList<String>();
        for (Answer answer : dao.loadAnswersByReportsId(101)) {
            answers.add(answer.getIdQuestion() + " " + answer.getAnswer());
        }
        assertTrue(answers.containsAll(List.of("11 Petar Petrović", "12 Poslovni prostor", "14 54,5", "16 May 20, 2024")));
        List<String> images = new ArrayList<String>();
        for (ImageDb image : dao.loadImagesByReportsId(101)) {
            // The new photo's file name is generated, so everything from JPEG_geo_ onward is
            // replaced by "new". Its latitude of 44.8095 shows that the camera position set
            // earlier was saved with it.
            images.add(image.getFilename().replaceAll("JPEG_geo_.*", "new") + " " + image.getLatitude());
        }
        // Two images remain, the kept one and the new one; the removed photo is gone.
        assertEquals(2, images.size());
        assertTrue(images.containsAll(List.of(kept.getFilename() + " " + kept.getLatitude(), "new 44.8095")));
        // the position of number 10a (number 1 lies at 44.82002)
        assertEquals(44.81905, dao.loadAddressByReportsId(101).get(0).getLatitude(), 1e-5);

        // the server down: the edited report stays on the device
        stub.stop();
        try {
            // Report 102 is opened from the launcher built above. With the server down, the
            // municipalities' load must fail and its progress dialog close, or the wait times out.
            EditReportsActivity offline = openForEdit(again, 102);
            TestSupport.waitFor(() -> !offline.progressOpstine.isShowing());
            ((EditText) field(offline, "decimalText_10")).setText("8,5");
            button(offline, "POTVRDI").performClick();
            TestSupport.waitFor(() -> shadowOf(offline).peekNextStartedActivity() != null);
            // The report could not be sent, so it is found in the local Report table by its
            // questionnaire answer id, with its answers held as JSON. It is deleted afterwards so
            // it does not stay behind.
            Report stored = dao.loadReportByQuestionnaireAnswerId(102);
            assertTrue(stored.getJsonAnswers().contains("\"8,5\""));
            dao.deleteReport(stored);
        } finally {
            // Restarts the server even when an assertion failed, so the tests that follow find it
            // running.
            StubServer.start();
        }
    }

    /**
     * A box whose text another question saved is still ticked; a required answer left empty
     * is marked even when an answered question's id contains its id; the position polling of the
     * no-location dialog keeps one listener and stops at the dialog's exit.
     */
    @Test
    public void checksAnswersAndStopsPollingAtExit() throws Exception {
        TestSupport.host();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        MyDao dao = MyAppDatabase.getInstance(app).myDao();
        // Waiting for eight stored answers of report 101 means the launcher's sync has finished
        // before question 15's stored answer is overwritten. checkBox_6 must still come up ticked
        // after that change.
        TestSupport.waitFor(() -> dao.loadAnswersByReportsId(101).size() == 8);
        Answer count = dao.loadAnswersByReportsId(101).stream().filter(a -> a.getIdQuestion() == 15).findFirst().get();
        count.setAnswer("Struja");
        dao.updateAnswer(count);
        EditReportsActivity edit = openForEdit(search, 101);
        assertTrue(((CheckBox) field(edit, "checkBox_6")).isChecked());

        ((EditText) field(edit, "editText_2")).setText("");
        // The progress dialog is shown by hand, so the assertion below proves that the failed
        // check hides it.
        edit.progresInsert.show();
        // postAnswers is called directly with question 12 answered and question 1 left empty.
        // Since "12" contains "1", a containment check would take question 1 as answered, so the
        // error expected on textView_1 requires the ids to be compared whole.
        edit.postAnswers(List.of(new AnswerList(1, 12, "spinner_4", "dd", 1, "textView_3"), new AnswerList(1, 1, "editText_2", "tb", 1, "textView_1")), 101);
        assertNotNull(((TextView) field(edit, "textView_1")).getError());
        assertFalse(edit.progresInsert.isShowing());

        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // No position is set yet, so the camera click starts the no-location wait. The listener
        // count taken after 1.5 s must be unchanged three seconds later, so poll rounds do not
        // keep registering listeners.
        button(edit, "KAMERA").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        int listeners = locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(listeners, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // After the dialog's negative button, a position arriving and five more seconds must not
        // start any capture. The loop drains every started intent and checks that none is
        // ACTION_IMAGE_CAPTURE.
        edit.alertNoLocation.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.cameraAt(44.8095, 20.4180);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (Intent next = shadowOf(edit).getNextStartedActivity(); next != null; next = shadowOf(edit).getNextStartedActivity()) {
            assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction()));
        }
    }

    /**
     * Online the map takes the WMS base map and the address overlays, with a marker for each
     * photo, and the centre button centres on the own position; with no network and an offline
     * map saved, the saved tiles are shown.
     */
    @Test
    public void mapShowsBaseMapOverlaysMarkersAndSavedTiles() throws Exception {
        TestSupport.host();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        EditReportsActivity edit = openForEdit(Robolectric.setupActivity(SearchActivity.class), 102);

        // Asks the WMS source for the URL of one zoom-19 tile. Only the URL's prefix naming the
        // base map layer is checked, so the tile coordinates chosen do not matter.
        String tile = ((WMSTileSource) edit.mapView.getTileProvider().getTileSource()).getTileURLString(MapTileIndex.getTileIndex(19, 290000, 190000));
        assertTrue(tile.startsWith("https://basemap.geosrbija.rs/basemap_cache/mapcache.ashx?LAYERS=ss_novi&"));
        // There must be exactly one marker per stored photo of report 102.
        assertEquals(edit.imagesInDb.size(), markers(edit));
        // the photos removed while the overlays are still on their way
        LinearLayout strip = (LinearLayout) edit.findViewById(R.id.linearScroll);
        // Each click removes the first child, so the loop ends when the strip is empty. Removing a
        // photo must also remove its marker.
        while (strip.getChildCount() > 0) {
            strip.getChildAt(0).findViewById(R.id.listCancelBtn).performClick();
        }
        assertEquals(0, markers(edit));
        // The street and city ground overlays arrive asynchronously and must still be added to the
        // map after the photos were removed.
        TestSupport.waitFor(() -> edit.groundOverlayStreet != null && edit.groundOverlayCity != null);
        assertTrue(edit.mapView.getOverlays().containsAll(List.of(edit.groundOverlayStreet, edit.groundOverlayCity)));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.7961);
        here.setLongitude(20.4870);
        // A simulated GPS fix reaches the location overlay. Once the overlay has a position, the
        // centre button moves the map centre onto it, checked within 1e-4 degrees.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        TestSupport.waitFor(() -> edit.mLocationOverlay.getMyLocation() != null);
        edit.panning.performClick();
        assertEquals(44.7961, edit.mapView.getMapCenter().getLatitude(), 1e-4);
        assertEquals(20.4870, edit.mapView.getMapCenter().getLongitude(), 1e-4);

        // offline: a saved map of zoom 16 and its tile under the report's address
        Address address = edit.addressInDb.get(0);
        // The tile indices at zoom 16 under the report's first address give the saved file's name,
        // offline/16/16_x_y.png in the pictures folder.
        int x = MapView.getTileSystem().getTileXFromLongitude(address.getLongitude(), 16);
        int y = MapView.getTileSystem().getTileYFromLatitude(address.getLatitude(), 16);
        File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "offline/16/16_" + x + "_" + y + ".png");
        saved.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(saved);
        Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        MapOffline map = new MapOffline();
        map.setPath("44.7961,20.4870");
        // The box's last fields name zoom 16, matching the folder of the saved tile.
        map.setBox("44.81,20.46,44.78,20.51,16,16-16");
        MyAppDatabase.getInstance(app).myDao().addMapOffline(map);
        // A null active network makes the next screen take its offline path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        EditReportsActivity offline = openForEdit(Robolectric.setupActivity(SearchActivity.class), 102);
        // The first overlay must be the tiles overlay of the saved map.
        TilesOverlay tiles = (TilesOverlay) offline.mapView.getOverlays().get(0);
        Canvas screen = new Canvas(Bitmap.createBitmap(offline.mapView.getWidth(), offline.mapView.getHeight(), Bitmap.Config.ARGB_8888));
        // osmdroid requests tiles only while drawing, so the map is drawn again on each poll until
        // at least one tile is up to date.
        TestSupport.waitFor(() -> {
            offline.mapView.draw(screen);
            return tiles.getTileStates().getUpToDate() > 0;
        });
        assertEquals(16, offline.mapView.getZoomLevelDouble(), 0);
        // Drops the saved map row once the checks pass.
        MyAppDatabase.getInstance(app).myDao().deleteMapOffline(map);
    }
}
