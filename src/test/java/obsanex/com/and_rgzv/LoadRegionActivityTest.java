/*
 * Tests the region loading screen. It fills a municipality picker and then a settlement picker
 * from the server, and it saves the chosen settlement's streets and house numbers as files. It
 * also centres its map and downloads a smaller offline map. Each case starts the stub host, grants
 * storage permissions and takes the DAO in start(), builds the screen through open(), and picks
 * names through choose(). Results are checked in saved files, addressOffline and mapOffline rows,
 * toasts and the latest dialog.
 */
package obsanex.com.and_rgzv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.TilesOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

@RunWith(AppTestRunner.class)
public class LoadRegionActivityTest {

    /**
     * Room DAO of the app database, taken fresh in start() before each case.
     */
    MyDao dao;

    @Before
    public void start() {
        TestSupport.host();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dao = MyAppDatabase.getInstance(RuntimeEnvironment.getApplication()).myDao();
    }

    /** The municipalities load into their picker; picking one loads its settlements; picking one shows the choice. */
    @Test
    public void pickersLoadMunicipalitiesThenTheirSettlements() throws Exception {
        // The municipalities are checked both in the picker's data and in opstineArray.txt in the
        // documents folder. The first addressOffline row must hold that file's absolute path.
        LoadRegionActivity activity = open();
        TestSupport.waitFor(() -> activity.opstine.getAdapter() != null);
        assertTrue(activity.opstineList.contains("Zvezdara"));
        File opstineFile = documents(activity, "opstineArray.txt");
        assertTrue(FileUtils.readFileToString(opstineFile, "UTF-8").contains("Zvezdara"));
        assertEquals(opstineFile.getAbsolutePath(), dao.getAllAddressOffline().get(0).getArrayOpstine());

        choose(activity.opstine, "Zvezdara");
        // Picking a municipality starts the settlement load. The settlement picker must be enabled
        // once its adapter has been set.
        TestSupport.waitFor(() -> activity.naselja.getAdapter() != null);
        assertTrue(activity.naselja.isEnabled());
        choose(activity.naselja, "Mali Mokri Lug");
        assertEquals("Izabrana opština: Zvezdara\nIzabrano naselje: Mali Mokri Lug",
                ((TextView) activity.findViewById(R.id.textOdabrano)).getText().toString());
    }

    /** J10: "Load region" saves the settlement's streets and house numbers and the addressOffline row, then opens the launcher. */
    @Test
    public void loadRegionSavesTheSettlementAndOpensSearch() throws Exception {
        // An offline map is saved before the screen opens. The case expects it to be gone after a
        // region is loaded without a map download in this visit.
        MapOffline saved = new MapOffline();
        saved.setId(1);
        saved.setPath("44.8,20.4");
        saved.setBox("44.81,20.43,44.79,20.45,17.0,17-18-19");
        dao.addMapOffline(saved);
        LoadRegionActivity activity = open();
        TestSupport.waitFor(() -> activity.opstine.getAdapter() != null);

        activity.findViewById(R.id.btnLoadRegion).performClick();
        // Without a chosen settlement, the click only shows the toast.
        assertEquals("Proverite da li ste uneli adresu(Opština i naselje)!", ShadowToast.getTextOfLatestToast());
        // no question asked, no download: the last dialog is still the loading one
        assertEquals(activity.progress, ShadowAlertDialog.getLatestAlertDialog());

        chooseSettlement(activity);
        activity.findViewById(R.id.btnLoadRegion).performClick();
        // no map downloaded in this visit: "Da" loads the region without one and drops the saved map
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The first addressOffline row now describes the chosen settlement and keeps the
        // municipality file's path. The streets and house-number files it points to are checked by
        // their content.
        AddressOffline region = dao.getAllAddressOffline().get(0);
        assertEquals(703427, region.getBroj_naselja());
        assertEquals("Mali Mokri Lug", region.getIme_naselja());
        assertEquals(documents(activity, "opstineArray.txt").getAbsolutePath(), region.getArrayOpstine());
        assertTrue(FileUtils.readFileToString(new File(region.getArrayUlice()), "UTF-8").contains("Kumodraška"));
        assertTrue(FileUtils.readFileToString(new File(region.getArrayBrojevi()), "UTF-8").contains("kucni_broj"));
        assertTrue(dao.getAllMapOffline().isEmpty());
    }

    /** J10: "Centre map" centres the map on the chosen settlement. */
    @Test
    public void centreMapGoesToTheSettlement() {
        LoadRegionActivity activity = open();
        TestSupport.waitFor(() -> activity.opstine.getAdapter() != null);
        chooseSettlement(activity);
        activity.findViewById(R.id.btnLoadRegionMap).performClick();
        RgzMapView map = activity.findViewById(R.id.mapView);
        // The zoom reaches 15 asynchronously, so the case waits for it before reading the centre,
        // which is compared within 1e-3 degrees.
        TestSupport.waitFor(() -> map.getZoomLevelDouble() == 15.0);
        // the first corner of the settlement's box, 462500,4960000 in EPSG:32634
        assertEquals(44.7924, map.getMapCenter().getLatitude(), 1e-3);
        assertEquals(20.5259, map.getMapCenter().getLongitude(), 1e-3);
    }

    /** J10: "Smaller map" saves the visible area's tiles and overlays and the mapOffline row; offline, the screen shows that map. A failed download is not shown as loaded. */
    @Test
    public void smallerMapIsSavedAndShownOffline() {
        LoadRegionActivity activity = open();
        // start() returns a server that is stopped at once. The first download therefore fails
        // with the error toast, and mapIsLoaded stays false.
        StubServer.start().stop();
        activity.findViewById(R.id.btnLoadRegionSmallerMap).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Greska prilikom kreiranja mape, pokusajte kasnije!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.mapIsLoaded);
        StubServer.start();
        // After the restart, two downloads run. Toast counts 2 and 3 mark their ends, and the last
        // toast must report success.
        activity.findViewById(R.id.btnLoadRegionSmallerMap).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
        // a second download in the same visit replaces the saved map
        activity.findViewById(R.id.btnLoadRegionSmallerMap).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("Uspešno učitana mapa!", ShadowToast.getTextOfLatestToast());
        File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Each zoom from 17 to 19 must have tile files and both overlay images.
        for (int zoom = 17; zoom <= 19; zoom++) {
            assertTrue(new File(pictures, "offline/" + zoom).list().length > 0);
            assertTrue(new File(pictures, "offlineOverlay/" + zoom + "/overlay1.png").exists());
            assertTrue(new File(pictures, "offlineOverlay/" + zoom + "/overlay2.png").exists());
        }
        List<MapOffline> maps = dao.getAllMapOffline();
        // Only one mapOffline row remains after the two downloads, and its box ends with the
        // download's zoom fields.
        assertEquals(1, maps.size());
        assertTrue(maps.get(0).getBox().endsWith(",17.0,17-18-19"));

        // With no active network, a fresh screen hides the load button and shows the saved map.
        // The map must be at zoom 17, with its centre checked within 1e-4 degrees.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoadRegionActivity offline = open();
        shadowOf(Looper.getMainLooper()).idle();
        RgzMapView map = offline.findViewById(R.id.mapView);
        assertEquals(View.GONE, offline.findViewById(R.id.btnLoadRegion).getVisibility());
        assertTrue(map.getOverlays().get(0) instanceof TilesOverlay);
        assertEquals(17.0, map.getZoomLevelDouble(), 0);
        assertEquals(44.802596, map.getMapCenter().getLatitude(), 1e-4);
        assertEquals(20.441099, map.getMapCenter().getLongitude(), 1e-4);
    }

    LoadRegionActivity open() {
        // The screen is started with a title extra, as every case here opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadRegionActivity.class).putExtra("title", "Učitavanje regiona");
        return Robolectric.buildActivity(LoadRegionActivity.class, intent).setup().get();
    }

    void chooseSettlement(LoadRegionActivity activity) {
        choose(activity.opstine, "Zvezdara");
        TestSupport.waitFor(() -> activity.naselja.getAdapter() != null);
        choose(activity.naselja, "Mali Mokri Lug");
    }

    /** Touches the picker and clicks the name in its drop-down list. */
    static void choose(AutoCompleteTextView picker, String name) {
        long now = SystemClock.uptimeMillis();
        // A touch down and up at (1,1) opens the drop-down the way a finger does.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling lets the popup be shown before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // AutoCompleteTextView keeps its popup in the private field mPopup, which is read by
        // reflection to reach the list view. If the name is not in the adapter, nothing is
        // clicked.
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(picker, "mPopup")).getListView();
        for (int i = 0; i < picker.getAdapter().getCount(); i++) {
            if (name.equals(picker.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
    }

    static File documents(Context context, String name) {
        // Files under the app's external documents folder, where the screen saves
        // opstineArray.txt.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), name);
    }
}
