/*
 * Lets the user pick a municipality and a settlement, downloads that settlement's street and
 * house-number lists for offline search, and saves the visible map area as offline tiles. onCreate
 * wires it all together. It restores cached choices from the local database, fills the
 * municipality list through fillOpstine and calls fillNaselja when a municipality is chosen. It
 * then builds either an online map or, without a network, an offline map read from saved tile and
 * overlay files; the online map uses a WMS base layer in UTM zone 34N plus overlays refreshed by
 * checkScroll and getTileOverlay. Background threads and AsyncTasks return their results through
 * runOnUiThread and share the selection fields, one progress dialog and two ground overlays.
 * Address and map records are always written with id 1.
 */
package obsanex.com.and_rgzv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osgeo.proj4j.BasicCoordinateTransform;
import org.osgeo.proj4j.CRSFactory;
import org.osgeo.proj4j.CoordinateReferenceSystem;
import org.osgeo.proj4j.ProjCoordinate;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.overlay.GroundOverlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import org.osmdroid.wms.WMSTileSource;

import uk.co.senab.photoview.PhotoView;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class LoadRegionActivity extends AppCompatActivity {
    ImageButton btnZoomOut, panning;
    JSONArray arrayOpstine, arrayNaselja, arrayUlice, arrayBrojevi;
    AutoCompleteTextView naselja, opstine, ulica;
    Button btnLoad,loadMap, loadSmallMap;
    TextView naseljaText,opstineText,ucitano, ulicaText;
    Bitmap baseMapBitmap, layer, finalBitmap;
    Bitmap bitmapOverlay;
    /**
     * Corners of the square map area used by Zoom_out and Zoom_map. These values go into a WMS
     * BBOX with SRS EPSG:32634, so they are projected metres, not degrees.
     */
    double latitudeMin,latitudeMax;
    /**
     * newBBox is overwritten by loadSmallMap and by both zoom tasks with the last requested box;
     * coordinate holds the raw box string read by Encode_image.
     */
    String coordinate,newBBox;
    /**
     * Offline-only extent parsed from the saved box string. It limits scrolling and positions both
     * offline ground overlays, so the offline zoom listener depends on it having been set first.
     */
    BoundingBox boundingBoxAreaLimit;
    double longitudeMin,longitudeMax;
    /**
     * transform maps WGS84 longitude/latitude (EPSG:4326) to UTM zone 34N (EPSG:32634), and
     * transformToLatLong does the reverse. Both are built near the end of onCreate and must exist
     * before any tile URL, saved area or Encode_image result is computed.
     */
    BasicCoordinateTransform transform,transformToLatLong;
    /**
     * One dialog shared by every loader. loadSmallMap swaps in a horizontal one and DownloadTile
     * swaps a spinner back, so handlers that reuse it set the style again after show().
     */
    ProgressDialog progress;
    /**
     * Registry codes of the chosen municipality and settlement. They start at 0 in every new
     * activity and are set only by the drop-down click listeners. The load buttons therefore
     * refuse to act until a settlement is picked again, even when a cached one is shown as a hint.
     */
    int maticni_broj_naselja,maticni_opstine;
    Long maticni_broj_ulice;
    String ime_opstine,ime_naselja,ime_ulice,layerMap,zoomlayerMap;
    /**
     * Parallel lists: opstineList.get(i) is the name and opstineID.get(i) the code from the same
     * JSON entry, and the naselja lists pair the same way. Lookups go from name to index to code.
     */
    final ArrayList opstineID = new ArrayList();
    final ArrayList naseljaID = new ArrayList();
    final ArrayList ulicaID = new ArrayList();
    final ArrayList opstineList = new ArrayList();
    final ArrayList naseljaList = new ArrayList();
    final ArrayList ulicaList = new ArrayList();
    PhotoView imageMap;
    /**
     * Cached address rows from the database. Only element 0 is read; it carries the file paths of
     * the saved JSON arrays plus the last chosen names and codes.
     */
    List<AddressOffline> address;
    /**
     * Saved offline map rows. In element 0, the path value holds the centre as "lat,lon" and the
     * box value holds the string built in loadSmallMap.
     */
    List<MapOffline> mapOfflineInDb;
    User userDataInDb;
    public static MyAppDatabase myAppDatabase;
    JSONArray jsonArray;
    /**
     * smallMapActivity and mapDone are set by the map tasks. mapIsLoaded becomes true only after
     * DownloadTile succeeds, and it decides whether btnLoad first asks about saving a map.
     */
    Boolean smallMapActivity,mapDone,createdofflineMap,mapIsLoaded;
    private RgzMapView mapView = null;
    /**
     * Polling runnable and its handler, both replaced by each call to checkScroll.
     */
    Runnable runnableCheckScrollMap;
    Handler handlerCheckScroll;
    /**
     * isScrolling is true while a poll or overlay request is pending, so repeated map events do
     * not start extra polls. running is set true each time the poll runs and back to false only
     * after it has called getTileOverlay.
     */
    Boolean isScrolling = false, running = false;
    /**
     * Integer zoom last handled by the offline zoom listener; overlay files are reloaded only when
     * the truncated zoom changes.
     */
    int zoomNow;
    /**
     * Time in milliseconds of the last scroll or zoom event; checkScroll waits until more than 500
     * ms have passed since it.
     */
    long scrollTime;
    /**
     * File written by fillNaselja with the settlement array. getData stores its path, so a
     * settlement list must have been saved during this activity's lifetime before getData can save
     * the address row.
     */
    File fNaselja;
    MyLocationNewOverlay mLocationOverlay;
    /**
     * Two overlays, one per overlay WMS service. They are updated in place rather than recreated,
     * so the overlay list does not grow on each refresh.
     */
    GroundOverlay groundOverlayStreet,groundOverlayCity;
    /**
     * Built once in onCreate and set on every HttpsURLConnection that calls the REST endpoints.
     */
    SSLSocketFactory sslSocketFactory;
    private Toolbar supportActionBar;
    private ActionBarDrawerToggle mToggle;
    private String title;
    private DrawerLayout mDrawerLayout;
    /**
     * Metoda koja se koristi za inicijalizaciju aktivnosti.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_region);
        // Locks portrait, so rotating the device does not recreate the activity and restart the
        // loaders.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolBarMenu = (Toolbar) findViewById(R.id.toolBarMenu);
        // Dozvoljavamo mrežne pozive na glavnoj niti
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Context ctx = getApplicationContext();
        // Loads osmdroid's global configuration from the default shared preferences before any
        // tile source is set below.
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));

        // Podesavamo toolbar meni
        setSupportActionBar(toolBarMenu);
        // The home/up arrow goes to onOptionsItemSelected, which treats every menu item as back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Postavljamo vrednosti
        smallMapActivity = false;
        mapDone = false;
        createdofflineMap = false;
        mapIsLoaded = false;
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // The drawer stays closed and cannot be swiped open on this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
         Calendar c = Calendar.getInstance();


        mapView = (RgzMapView) findViewById(R.id.mapView);
        mapView.setBuiltInZoomControls(false);
        mapView.setMultiTouchControls(true);
        sslSocketFactory = new SSLFactory().createSSLFactory(getApplicationContext());
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd.MM.yyyy");
        // Today's date as short day name followed by dd.MM.yyyy, shown in the toolbar.
        String formattedDate = df.format(c.getTime());
        TextView tvDate = (TextView) findViewById(R.id.tvDate);
        tvDate.setText(formattedDate);


        // Storage permissions are requested one after the other, both with request code 1, when
        // not yet granted; onCreate continues without waiting for the answer.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{WRITE_EXTERNAL_STORAGE},
                    1);
        }
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{READ_EXTERNAL_STORAGE},
                    1);
        }
        // These database reads run synchronously here and fill the cached address, saved map and
        // user state used below. Each list may be empty on first run.
        address = MyAppDatabase.getInstance(getApplicationContext()).myDao().getAllAddressOffline();
        mapOfflineInDb = MyAppDatabase.getInstance(getApplicationContext()).myDao().getAllMapOffline();
        userDataInDb = MyAppDatabase.getInstance(getApplicationContext()).myDao().getUsers();


        Intent intent = getIntent();
        intent.getIntExtra("reports_id" , 0);
        title = intent.getStringExtra("title");
        TextView tvToolbar = (TextView) findViewById(R.id.tvToolbar);
        tvToolbar.setText(title);
        // Names start empty and are replaced further down from the cached address row when one
        // exists.
        ime_opstine = "";
        ime_naselja = "";
        opstine = (AutoCompleteTextView) findViewById(R.id.spinnerOpstine);
        // A threshold of 1 makes suggestions appear after a single typed character.
        opstine.setThreshold(1);
        naselja = (AutoCompleteTextView) findViewById(R.id.spinnerNaselje);
        naselja.setThreshold(1);
        opstineText = (TextView)findViewById(R.id.textOpstina);
        naseljaText = (TextView)findViewById(R.id.textNaselje);
        ucitano = (TextView)findViewById(R.id.textOdabrano);
        panning = (ImageButton) findViewById(R.id.ic_center_map);
        btnLoad = (Button) findViewById(R.id.btnLoadRegion);
        loadMap = (Button) findViewById(R.id.btnLoadRegionMap);
        loadSmallMap = (Button) findViewById(R.id.btnLoadRegionSmallerMap);
        // Shared progress dialog. fillOpstine shows it at once, and each background loader
        // dismisses it when it finishes or fails.
        progress = new ProgressDialog(LoadRegionActivity.this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage("Učitavanje opština...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.setIndeterminate(true);
        // Settlements stay disabled until a municipality is chosen or a cached one is restored,
        // because the settlement list is fetched by municipality code.
        naselja.setEnabled(false);
        // Everything that needs the servers is wired only if a network is active when the activity
        // starts. The check is not repeated for these listeners.
        if (isNetworkAvailable()) {
            // Pozivamo metode za popunjavanje opštine i naselja
            fillOpstine();
            // With a cached row that already has a municipality file, the saved municipality
            // becomes the hint and its settlements are fetched at once. A stored municipality code
            // of 0 means none was chosen, so only the prompt is shown.
            if(address.size() > 0 && address.get(0).getArrayOpstine() != null ){
                if(address.get(0).getBroj_opstine() > 0){
                    opstine.setHint(address.get(0).getIme_opstine());
                    fillNaselja(address.get(0).getBroj_opstine());
                    naselja.setEnabled(true);
                    if(address.get(0).getBroj_naselja() > 0){
                        naselja.setHint(address.get(0).getIme_naselja());
                    }
                    else{
                        naselja.setHint("Izaberi naselje...");
                    }

                }
                else{
                    opstine.setHint("Izaberi opštinu...");
                }
            }
            // Action listener za dodir na polje opštine
            opstine.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Prikaz padajuceg menija
                    opstine.showDropDown();
                    // Returning false lets the field still handle the touch as usual after the
                    // drop-down is opened.
                    return false;
                }
            });
            // Action listener za izabranu opštinu
            opstine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                        long id) {
                    // Vracamo vrednost izabrane opštine
                    ime_opstine = opstine.getAdapter().getItem(position).toString();
                    // The chosen name is mapped back to its code through the parallel lists. If
                    // two names are equal, indexOf returns the first, so the first entry's code is
                    // used.
                    int broj =  opstineList.indexOf(ime_opstine);
                    maticni_opstine = (Integer) opstineID.get(broj);
                    // fillNaselja reuses the shared dialog, so its message is changed before
                    // fillNaselja shows it.
                    progress.setMessage("Učitavanje naselja...");
                    // Pozivamo metodu za popunavanje naselja sa šifrom izabrane opštine
                    fillNaselja(maticni_opstine);
                    // Definisemo naselja kao uključeno dugme i postavljamo Hint
                    naselja.setEnabled(true);
                    // Prikazujemo izabranu opštinu
                    ucitano.setText("Izabrana opština: " + ime_opstine);
                    // Clears the previous settlement text; maticni_broj_naselja keeps its old
                    // value until a new settlement is picked.
                    naselja.setText("");
                    naselja.setHint("Izaberi naselje...");
                    // Uklanjamo tastaturu
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(arg1.getApplicationWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                }
            });
            // Action listener za izabrano naselje
            naselja.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                        long id) {
                    // Pozivamo metodi da vrati vrednost izabranog naselja
                    ime_naselja = naselja.getAdapter().getItem(position).toString();
                    // Uzimamo izabrano naselje
                    int broj = naseljaList.indexOf(ime_naselja);
                    // uzimamo šifru za naselje
                    maticni_broj_naselja = (Integer) naseljaID.get(broj);

                    // Prikazujemo izabranu opštinu i naselje
                    ucitano.setText("Izabrana opština: " + ime_opstine + "\n" + "Izabrano naselje: " + ime_naselja);
                    // Uklanjamo tastaturu
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(arg1.getApplicationWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                }
            });
            naselja.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Prikazujemo padajuci meni
                    naselja.showDropDown();
                    return false;
                }
            });
            // action listener za učitavanje mape
            loadMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a positive code means a settlement was picked in this session.
                    // Encode_image then centres the map on that settlement.
                    if(maticni_broj_naselja > 0) {
                        // Pozivamo metodu za učitavanje koordinata naselja
                        new Encode_image().execute();
                        // The dialog is shown right after the task is queued. Encode_image
                        // dismisses it on success and on failure.
                        progress.show();
                        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
                        progress.setIndeterminate(true);
                        progress.setMessage("Učitavanje podataka...");
                    }
                    else{
                        Toast.makeText(getApplicationContext(), "Proverite da li ste uneli adresu(Opština i naselje)!", Toast.LENGTH_SHORT).show();
                    }
                }});
            loadSmallMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saves the visible area for offline use. It reads the view's corners,
                    // projects them, lists every slippy-map tile for the current zoom and the next
                    // two, starts DownloadTile and records the area in the database.
                    BoundingBox boundingBox = mapView.getBoundingBox();
                    double lonWest = boundingBox.getLonWest();
                    double lonEast = boundingBox.getLonEast();
                    double latNorth = boundingBox.getLatNorth();
                    double latSouth = boundingBox.getLatSouth();
                    IGeoPoint centerMap = mapView.getMapCenter();
                    String center = centerMap.getLatitude() + "," + centerMap.getLongitude();
                    // bBox reads latNorth,lonWest,latSouth,lonEast,zoom, and the loop below
                    // appends a dash-joined level list. The offline branch of onCreate parses
                    // exactly these positions, e.g. "45.1,20.3,45.0,20.5,16.3,16-17-18".
                    String bBox = (latNorth + "," + lonWest + "," + latSouth + "," + lonEast + "," + mapView.getZoomLevelDouble());
                    ProjCoordinate srcCoordMIN = new ProjCoordinate(lonWest, latSouth);
                    ProjCoordinate dstCoorMin = new ProjCoordinate();
                    // Corners are projected to UTM zone 34N and kept in newBBox; the download
                    // itself uses the spherical-Mercator box built just below.
                    transform.transform(srcCoordMIN,dstCoorMin);
                    ProjCoordinate srcCoordMax = new ProjCoordinate(lonEast, latNorth);
                    ProjCoordinate dstCoorMax = new ProjCoordinate();
                    transform.transform(srcCoordMax,dstCoorMax);
                    newBBox = (dstCoorMin.x + "," + dstCoorMin.y + "," + dstCoorMax.x + "," + dstCoorMax.y);
                    // Convert
                    double latitudeMin3857 = lat2y(boundingBox.getLatSouth());
                    double longitudeMin3857 = lon2x(boundingBox.getLonWest());
                    double latitudeMax3857 = lat2y(boundingBox.getLatNorth());
                    double longitudeMax3857 = lon2x(boundingBox.getLonEast());
                    // Box in EPSG:3857 metres, ordered minx,miny,maxx,maxy. It is the BBOX of the
                    // overlay WMS requests, so each saved overlay image covers exactly this view.
                    String newBBox3857 = (longitudeMin3857 + "," + latitudeMin3857 + "," + longitudeMax3857 + "," + latitudeMax3857);
                    // Array for file names for tiles
                    ArrayList zoomArray = new ArrayList();
                    // Uses the truncated current zoom plus up to two deeper levels, capped at 20.
                    // Zoom 16.3 gives levels 16, 17 and 18; zoom 19.5 gives only 19 and 20.
                    int zoomLevel = (int) mapView.getZoomLevelDouble();
                    int maxZoom = zoomLevel + 2;
                    if (maxZoom > 20) {
                        maxZoom = 20;
                    }
                    // index counts tiles across all levels and becomes the divisor for the
                    // progress percentage.
                    int index= 0;
                    bBox = bBox + ",";
                    for (int iZoom = zoomLevel; iZoom <= maxZoom; iZoom++) {

                        // The first level is appended plainly and later ones with a leading dash,
                        // so the sixth field reads "16-17-18".
                        if(iZoom > zoomLevel){
                            bBox = bBox +"-"+ iZoom;
                        }else{
                            bBox = bBox + iZoom;
                        }
                        ArrayList tileArray = new ArrayList();
                        // The north-west corner gives the smallest tile x and y and the south-east
                        // corner the largest, because tile y grows southward. Both loops are
                        // inclusive, so a window 3 tiles wide and 4 tall adds 12 entries.
                        String[] startPosition = getTileNumber(latNorth,lonWest,iZoom).split("/");
                        String[] endPosition = getTileNumber(latSouth,lonEast,iZoom).split("/");
                        int xStart = Integer.parseInt(startPosition[1]);
                        int yStart = Integer.parseInt(startPosition[2]);
                        int xEnd = Integer.parseInt(endPosition[1]);
                        int yEnd = Integer.parseInt(endPosition[2]);
                        for (int xTile = xStart; xTile <= xEnd; xTile++) {
                            for (int yTile = yStart; yTile <= yEnd; yTile++) {
                                index += 1;
                                String tileData = iZoom + "/" + xTile + "/" + yTile;
                                tileArray.add(tileData);
                            }
                        }
                        // zoomArray holds one list of "z/x/y" strings per zoom level, in rising
                        // zoom order.
                        zoomArray.add(tileArray);
                    }
                    // A fresh horizontal dialog replaces the shared spinner so DownloadTile can
                    // report a 0 to 100 percentage. DownloadTile's onPostExecute swaps a spinner
                    // back.
                    if(zoomArray.size() > 0) {
                        progress = new ProgressDialog(LoadRegionActivity.this);
                        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progress.setIndeterminate(false);
                        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
                        progress.setProgress(0);
                        progress.setMessage("Učitavanje mape...");
                        progress.show();
                        // The map view's pixel size becomes WIDTH and HEIGHT of the overlay
                        // requests, so each saved overlay image matches the screen it was taken
                        // from.
                        int width = mapView.getWidth();
                        int height = mapView.getHeight();
                        new DownloadTile(zoomArray, index,width,height,newBBox3857).execute();

                        // The record is written as soon as the download starts, not when it
                        // finishes. Row 1 is updated if a saved map exists, otherwise inserted,
                        // and the list is reread so later checks see it.
                        MapOffline mapOffline = new MapOffline();
                        mapOffline.setId(1);
                        mapOffline.setPath(center);
                        mapOffline.setBox(bBox);
                        if(mapOfflineInDb.size() > 0){
                            MyAppDatabase.getInstance(getApplicationContext()).myDao().updateMapOffline(mapOffline);
                        }else{
                            MyAppDatabase.getInstance(getApplicationContext()).myDao().addMapOffline(mapOffline);
                        }
                        mapOfflineInDb = MyAppDatabase.getInstance(getApplicationContext()).myDao().getAllMapOffline();


                    }
                }});

            // Postavljamo OnClick listener za dugme za dugme za učitavanje podataka
            btnLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Loading address data also needs a settlement chosen in this session.
                    if(maticni_broj_naselja > 0) {
                        // Until a map has been saved in this activity, the user chooses between
                        // fetching data without a map and opening the settlement on the map first.
                        if(mapIsLoaded == false) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoadRegionActivity.this);
                            builder.setMessage("Želite li da učitate region bez mape?").setCancelable(false).setPositiveButton("Da", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Choosing data without a map drops saved map row 1 and
                                    // deletes a file at its stored path value if one exists. On
                                    // the next offline start, onCreate then finds no saved area.
                                    if(mapOfflineInDb.size() > 0){
                                        File file = new File( mapOfflineInDb.get(0).getPath());
                                        if(file.exists()){
                                            file.delete();
                                        }
                                        MapOffline mapOffline = new MapOffline();
                                        mapOffline.setId(1);
                                        MyAppDatabase.getInstance(getApplicationContext()).myDao().deleteMapOffline(mapOffline);
                                    }
                                    // getData downloads streets and house numbers and, on success,
                                    // opens SearchActivity.
                                    getData(maticni_broj_naselja);
                                    progress.show();
                                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
                                    progress.setIndeterminate(true);
                                    progress.setMessage("Učitavanje podataka...");
                                    dialog.cancel();
                                }
                            }).setNegativeButton("Učitaj mapu", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // This choice only centres the map on the settlement; saving
                                    // tiles still needs loadSmallMap.
                                    new Encode_image().execute();
                                    progress.show();
                                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
                                    progress.setIndeterminate(true);
                                    progress.setMessage("Učitavanje mape...");
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    else{
                        // Pozivamo metodu koja povlači podatke na osnovu šifre naselja
                        getData(maticni_broj_naselja);
                        progress.show();
                        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
                        progress.setIndeterminate(true);
                        progress.setMessage("Učitavanje podataka...");
                    }
                }
                    else{
                        Toast.makeText(getApplicationContext(), "Proverite da li ste uneli adresu(Opština i naselje)!", Toast.LENGTH_SHORT).show();
                    }
            }});
        }else {
            // Without a network nothing can be chosen or saved, so all selection and load controls
            // are hidden and the municipality label becomes a no-internet message.
            btnLoad.setVisibility(View.GONE);
            opstine.setVisibility(View.GONE);
            naselja.setVisibility(View.GONE);
            naseljaText.setVisibility(View.GONE);
            loadSmallMap.setVisibility(View.GONE);
            loadMap.setVisibility(View.GONE);
            opstineText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, R.drawable.nointernet );
            opstineText.setText("Za učitavanje regiona potreban vam je internet! \n Molimo Vas upalite internet.");
            opstineText.setGravity(Gravity.CENTER);

        }
        try {
            // Restores the cached municipality name. runOnUiThread runs the runnable at once here
            // because onCreate is already on the UI thread.
            if (address.size() > 0) {
                runOnUiThread(new Runnable() {
                    public void run()
                        {
                            try {
                                // Postavljamo ime izabrane opštine
                                ime_opstine = address.get(0).getIme_opstine();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }});
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            if (address.size() > 0) {
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        try {
                            ime_opstine = address.get(0).getIme_opstine();
                            opstine.setHint(ime_opstine);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }});
                // A cached settlement name also becomes the hint and the status text, so the
                // screen shows what was loaded last time.
                if(address.get(0).getIme_naselja() != null){
                    runOnUiThread(new Runnable() {
                        public void run()
                        {
                            try {
                                // Postavljamo hint vrednost kao ime izabranog naselja
                                ime_naselja = address.get(0).getIme_naselja();
                                naselja.setHint(ime_naselja);
                                // Postavljamo tekst za učitane podatke
                                ucitano.setText("Učitana opština: " + ime_opstine + ", naselje " + ime_naselja);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }});
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // Transformacije
        CRSFactory factory = new CRSFactory();
        // EPSG:4326 is WGS84 longitude/latitude and EPSG:32634 is UTM zone 34N. On the source side
        // ProjCoordinate takes x = longitude and y = latitude.
        CoordinateReferenceSystem srcCrs = factory.createFromName( "EPSG:4326" );
        CoordinateReferenceSystem dstCrs = factory.createFromName( "EPSG:32634" );
        transform = new BasicCoordinateTransform(srcCrs,dstCrs);
        transformToLatLong = new BasicCoordinateTransform(dstCrs,srcCrs);

        // Ako postoji internet konekcija
        if (isNetworkAvailable()) {
            // The source uses layer ss_novi, version 1.1.1, EPSG:32634 and 256-pixel tiles. The
            // base URL already carries every parameter up to BBOX=, so getTileURLString only
            // appends the box.
            ITileSource tileSource = new WMSTileSource("FietsRegionaal",
                    new String[] {
                            "https://basemap.mapportal.example/basemap_cache/mapcache.ashx?LAYERS=ss_novi&VERSION=1.1.1&SERVICE=WMS&REQUEST=GetMap&SRS=EPSG:32634&WIDTH=256&HEIGHT=256&BBOX="
                    }, "ss_novi", "1.1.1", "EPSG:32634",null,256){
                @Override
                public String getTileURLString(final long pMapTileIndex) {
                    getBoundingBox(MapTileIndex.getX(pMapTileIndex),MapTileIndex.getY(pMapTileIndex),MapTileIndex.getZoom(pMapTileIndex));
                    // tile2lat(y + 1) is the tile's southern edge and tile2lat(y) its northern
                    // edge, since tile rows grow southward; x and x + 1 give the west and east
                    // edges.
                    double lonMin = tile2lon(MapTileIndex.getX(pMapTileIndex),MapTileIndex.getZoom(pMapTileIndex));
                    double latMin = tile2lat(MapTileIndex.getY(pMapTileIndex)+1,MapTileIndex.getZoom(pMapTileIndex));
                    double latMax = tile2lat(MapTileIndex.getY(pMapTileIndex),MapTileIndex.getZoom(pMapTileIndex));
                    double lonMax = tile2lon(MapTileIndex.getX(pMapTileIndex)+1,MapTileIndex.getZoom(pMapTileIndex));
                    org.osgeo.proj4j.ProjCoordinate srcCoordMIN = new org.osgeo.proj4j.ProjCoordinate(lonMin, latMin);
                    org.osgeo.proj4j.ProjCoordinate dstCoorMin = new org.osgeo.proj4j.ProjCoordinate();
                    transform.transform(srcCoordMIN,dstCoorMin);
                    org.osgeo.proj4j.ProjCoordinate srcCoordMax = new org.osgeo.proj4j.ProjCoordinate(lonMax, latMax);
                    org.osgeo.proj4j.ProjCoordinate dstCoorMax = new org.osgeo.proj4j.ProjCoordinate();
                    transform.transform(srcCoordMax,dstCoorMax);
                    // Values are rounded up to two decimals (centimetres), e.g. 456789.123 becomes
                    // 456789.13. The box is easting,northing of the south-west corner, then of the
                    // north-east corner, whatever the variable names say.
                    BigDecimal latitudeMinMap = new BigDecimal(dstCoorMin.x).setScale(2, RoundingMode.CEILING);
                    BigDecimal longitudeMinMap = new BigDecimal(dstCoorMin.y).setScale(2, RoundingMode.CEILING);
                    BigDecimal latitudeMaxMap = new BigDecimal(dstCoorMax.x).setScale(2, RoundingMode.CEILING);
                    BigDecimal longitudeMaxMap = new BigDecimal(dstCoorMax.y).setScale(2, RoundingMode.CEILING);
                    String newBBox = (latitudeMinMap + "," + longitudeMinMap + "," + latitudeMaxMap + "," + longitudeMaxMap);
                    return getBaseUrl() + newBBox;

                }

            };
            // From here on, osmdroid builds each tile request through the overridden
            // getTileURLString.
            mapView.setTileSource(tileSource);
            // Location comes from GPS and, added here, from the network provider; the overlay
            // draws the user position.
            GpsMyLocationProvider prov=new GpsMyLocationProvider(this);
            prov.addLocationSource("network");
            mLocationOverlay=new MyLocationNewOverlay(prov,mapView);

            // Create and add compass
            CompassOverlay mCompassOverlay = new CompassOverlay(this, new InternalCompassOrientationProvider(this), mapView);
            // The compass overlay is added after the location overlay. SetUpdatedGroundOverlay
            // later inserts its overlays before these last two entries.
            RotationGestureOverlay mRotationGestureOverlay = new RotationGestureOverlay(mapView);
            mRotationGestureOverlay.setEnabled(true);
            mapView.setFlingEnabled(true);
            mapView.getOverlays().add(mLocationOverlay);
            mapView.getOverlays().add(mCompassOverlay);
            // Starts location updates for the overlay, so getMyLocation may still be null right
            // after this call.
            mLocationOverlay.enableMyLocation();
            mapView.resetScrollableAreaLimitLatitude();
            mapView.resetScrollableAreaLimitLongitude();
            mapView.setMinZoomLevel(12.0);
            // The upper zoom bound matches the cap of 20 used by loadSmallMap.
            mapView.setMaxZoomLevel(20.0);

            // A fix at exactly (0,0) is treated as no fix.
            if ((mLocationOverlay.getMyLocation() != null) && (!mLocationOverlay.getMyLocation().equals(new GeoPoint(0.0,0.0)))){

                mapView.getController().setCenter(mLocationOverlay.getMyLocation());
                mapView.getController().setZoom(17.0);
            }
            else {
                // Fallback start position for when no location is known. It is replaced by the
                // last GPS fix or, failing that, by the last network fix.
                double latitudeUser = 44.802596;
                double longitudeUser = 20.441099;
                LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
                if(locationManager != null){
                    if( locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER) != null ){
                        latitudeUser = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER).getLatitude();
                        longitudeUser = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER).getLongitude();
                    }
                    else if(locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER) != null ){
                        latitudeUser = locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER).getLatitude();
                        longitudeUser = locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER).getLongitude();
                    }
                }
                IMapController mapController = mapView.getController();
                mapController.setZoom(17.0);
                GeoPoint startPoint = new GeoPoint(latitudeUser, longitudeUser);
                mapController.setCenter(startPoint);
            }
            // Every scroll or zoom records its time and, if no poll is active, starts one. The
            // delay of 0 passes events straight through; checkScroll does the actual waiting.
            mapView.setMapListener(new DelayedMapListener(new MapListener() {
                public boolean onZoom(ZoomEvent e)
                {
                    scrollTime = System.currentTimeMillis();
                    if(isScrolling == false) {
                        isScrolling = true;
                        checkScroll();
                    }
                    return false;
                }

                public boolean onScroll(ScrollEvent e)
                {
                    scrollTime = System.currentTimeMillis();

                    if(isScrolling == false) {
                        isScrolling = true;
                        checkScroll();
                    }
                    return false;
                }
            }, 0));

        }
        else {

            // Offline map, possible only when an area was saved. Tiles come from files under
            // offline in the app's external Pictures folder, and the map view's own downloading is
            // switched off.
            if(mapOfflineInDb.size() > 0){
                File storage = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File folderOffline = new File(storage+File.separator+"offline"+File.separator);
                mapView.setTileSource(TileSourceFactory.MAPNIK);
                mapView.setUseDataConnection(false);
                int zoomMin = 12;
                int zoomMax = 20;
                if(mapOfflineInDb.size() >0 ){
                    // The saved string splits into latNorth, lonWest, latSouth, lonEast, zoom and
                    // the dash-joined level list. With "…,16.3,16-17-18" the zoom range becomes 16
                    // to 18; with fewer than six fields it stays 12 to 20.
                    String coordinate = mapOfflineInDb.get(0).getBox();
                    String[] cord = coordinate.split(",");
                    if(cord.length > 5){
                        String[] zooms = cord[5].split("-");
                        if(zooms.length > 0){
                            zoomMin =Integer.parseInt(zooms[0]);
                            zoomMax =Integer.parseInt(zooms[zooms.length-1]);
                            mapView.setMaxZoomLevel((double) zoomMax);
                            mapView.setMinZoomLevel((double) zoomMin);
                        }
                    }
                    // The scroll limit keeps the view inside the saved area, since no tiles exist
                    // outside it.
                    boundingBoxAreaLimit = new BoundingBox();
                    boundingBoxAreaLimit.setLatNorth(Double.valueOf(cord[0]));
                    boundingBoxAreaLimit.setLonWest(Double.valueOf(cord[1]));
                    boundingBoxAreaLimit.setLatSouth(Double.valueOf(cord[2]));
                    boundingBoxAreaLimit.setLonEast(Double.valueOf(cord[3]));
                    mapView.setScrollableAreaLimitDouble(boundingBoxAreaLimit);
                }
                // Starting integer zoom for the offline zoom listener, read before the saved zoom
                // is applied below.
                zoomNow = (int) mapView.getZoomLevelDouble();
                // Tile source over the offline folder with the saved zoom range, 256-pixel tiles
                // and .png files. It is read through MapTileFileAssetsProvider and drawn as an
                // extra tiles overlay.
                CustomBitmapTileSourceBase customBitmapTileSourceBase = new CustomBitmapTileSourceBase(folderOffline.getPath(), zoomMin, zoomMax, 256, ".png");
                MapTileModuleProviderBase moduleProvider = new MapTileFileAssetsProvider(customBitmapTileSourceBase);
                SimpleRegisterReceiver simpleReceiver = new SimpleRegisterReceiver(getApplicationContext());
                MapTileProviderArray tileProviderArray = new MapTileProviderArray(customBitmapTileSourceBase, simpleReceiver, new MapTileModuleProviderBase[]{moduleProvider});
                TilesOverlay tilesOverlay = new TilesOverlay(tileProviderArray, getApplicationContext());
                mapView.getOverlays().add(tilesOverlay);
                if(mapOfflineInDb.size() > 0){
                    // The thread only posts back to the UI thread, so the centre, zoom and limits
                    // are applied in a later UI message, after this onCreate has returned.
                    new Thread() {
                        public void run() {
                            LoadRegionActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        // The saved path value holds the centre as "lat,lon",
                                        // written by loadSmallMap.
                                        String[] cordCenter = mapOfflineInDb.get(0).getPath().split(",");

                                        if(cordCenter.length > 1) {
                                            double latitude = Double.valueOf(cordCenter[0]);
                                            double longitude = Double.valueOf(cordCenter[1]);
                                            String[] cord = mapOfflineInDb.get(0).getBox().split(",");
                                            if(cord.length > 4){
                                                // The saved fractional zoom, e.g. 16.3, becomes both
                                                // the minimum and the current zoom, so the user
                                                // cannot zoom out past it. The maximum comes from
                                                // the last saved level.
                                                double zoom = Double.valueOf(cord[4]);
                                                mapView.setMinZoomLevel(zoom);
                                                mapView.getController().setZoom(zoom);
                                            }
                                            GeoPoint startPoint = new GeoPoint(latitude, longitude);
                                            mapView.getController().setCenter(startPoint);
                                            boundingBoxAreaLimit = new BoundingBox();
                                            boundingBoxAreaLimit.setLatNorth(Double.valueOf(cord[0]));
                                            boundingBoxAreaLimit.setLonWest(Double.valueOf(cord[1]));
                                            boundingBoxAreaLimit.setLatSouth(Double.valueOf(cord[2]));
                                            boundingBoxAreaLimit.setLonEast(Double.valueOf(cord[3]));
                                            mapView.setScrollableAreaLimitDouble(boundingBoxAreaLimit);
                                            if(cord.length > 5){
                                                String[] zooms = cord[5].split("-");
                                                if(zooms.length > 0){
                                                    mapView.setMaxZoomLevel(Double.parseDouble(zooms[zooms.length-1]));
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    }.start();
                }
                // When the integer zoom changes, overlay1.png and overlay2.png for that level are
                // loaded from offlineOverlay/<zoom> and stretched over the saved area. Levels
                // without files keep the previous images. Scrolls are ignored because the images
                // cover the whole saved area.
                mapView.setMapListener(new DelayedMapListener(new MapListener() {
                    public boolean onZoom(ZoomEvent e)
                    {
                        int zoomEvent = (int)e.getZoomLevel();
                        if(zoomEvent != zoomNow){
                            File storage = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                            File fileOfflineOverlay = new File(storage+File.separator+"offlineOverlay"+File.separator+zoomEvent+File.separatorChar+"overlay1.png");
                            if(fileOfflineOverlay.exists()){
                                // bitmapOverlay is reused for both files; each decoded image is
                                // handed to its overlay before the next decode.
                                bitmapOverlay = BitmapFactory.decodeFile(fileOfflineOverlay.getPath());
                                if(bitmapOverlay != null){

                                    if(groundOverlayStreet != null) {
                                        groundOverlayStreet.setImage(bitmapOverlay);
                                        // Both corners come from boundingBoxAreaLimit, which
                                        // matches the box the overlay was requested for when the
                                        // area was saved.
                                        groundOverlayStreet.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                    }
                                    else{
                                        groundOverlayStreet = new GroundOverlay();
                                        groundOverlayStreet.setImage(bitmapOverlay);
                                        groundOverlayStreet.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                        mapView.getOverlayManager().add(groundOverlayStreet);
                                    }
                                    mapView.invalidate();
                                    isScrolling = false;
                                }
                            }
                            File fileOfflineOverlay2 = new File(storage+File.separator+"offlineOverlay"+File.separator+zoomEvent+File.separatorChar+"overlay2.png");
                            if(fileOfflineOverlay2.exists()){
                                bitmapOverlay = BitmapFactory.decodeFile(fileOfflineOverlay2.getPath());
                                if(bitmapOverlay != null){

                                    if(groundOverlayCity != null) {
                                        groundOverlayCity.setImage(bitmapOverlay);
                                        groundOverlayCity.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                    }
                                    else{
                                        groundOverlayCity = new GroundOverlay();
                                        groundOverlayCity.setImage(bitmapOverlay);
                                        groundOverlayCity.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                        mapView.getOverlayManager().add(groundOverlayCity);
                                    }
                                    mapView.invalidate();
                                    isScrolling = false;
                                }
                            }
                            // Recorded even when no file exists, so the same level is not checked
                            // again until the zoom changes.
                            zoomNow = zoomEvent;
                        }
                        return false;
                    }
                    public boolean onScroll(ScrollEvent e){
                        return false;
                    }
                }, 0));
            }

        }
        panning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing without a non-zero fix. Otherwise it centres on the fix at zoom 17,
                // clears isScrolling so later map events can start their own poll and, when
                // online, starts a poll that refreshes overlays.
                if ((mLocationOverlay != null )&&( mLocationOverlay.getMyLocation() != null) &&(!mLocationOverlay.getMyLocation().equals(new GeoPoint(0.0,0.0))))  {
                    mapView.getController().setCenter(mLocationOverlay.getMyLocation());
                    mapView.getController().setZoom(17.0);
                    isScrolling = false;
                    if(isNetworkAvailable()){checkScroll();}}
            }});



    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, including the home arrow, acts as the back button.
        super.onBackPressed();
        return true;
    }
    /**
     * Fills the municipality drop-down. With a cached row whose file exists, it parses the saved
     * array. If the file is gone, it downloads the list. With no row at all, it downloads the
     * list, saves it to opstineArray.txt and inserts row 1 holding that path. File reads and
     * network calls run on a new thread; the JSON loops, the file write and the adapter setup are
     * posted to the UI thread.
     */
    public void fillOpstine(){
        progress.show();
        // Names and codes are cleared together so they stay index-aligned.
        opstineList.clear();
        opstineID.clear();
        new Thread() {
            public void run() {
                try {
                    if(address.size() > 0) {
                        String pathOpstine = address.get(0).getArrayOpstine();
                        File file = new File(pathOpstine);
                        if(file.exists()){
                            StringBuilder text = new StringBuilder();
                            try {
                                // Lines are joined without separators, which JSON does not need.
                                BufferedReader br = new BufferedReader(new FileReader(file));
                                String line;

                                while ((line = br.readLine()) != null) {
                                    text.append(line);
                                }
                                br.close();

                                // The cached file holds the bare array, as written by the no-row
                                // branch below.
                                arrayOpstine = new JSONArray(text.toString());
                                LoadRegionActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        try{
                                            for (int k = 0; k < arrayOpstine.length(); k++){
                                                JSONObject json_obj = (JSONObject) arrayOpstine
                                                        .get(k);
                                                // Each entry needs opstina_maticni_broj and
                                                // opstina_imel. One bad entry throws JSONException,
                                                // which skips the adapter setup.
                                                int maticni_broj_opstine = json_obj.getInt("opstina_maticni_broj");
                                                String ime_opstine = json_obj.getString("opstina_imel");
                                                opstineList.add(ime_opstine);
                                                opstineID.add(maticni_broj_opstine);
                                            }
                                            ArrayAdapter<String> opstineArrayAdapter =  new ArrayAdapter<> (getApplicationContext(), R.layout.spinner_item_border, opstineList);
                                            opstine.setAdapter(opstineArrayAdapter);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            progress.dismiss();
                                        }
                                    }});
                            }catch (IOException e){
                                e.printStackTrace();
                            }
                        }else{
                            // The cached row exists but its file is gone, so the list is
                            // downloaded again. This branch rewrites neither the file nor the row.
                            URL myURL = new URL("https://api.mapportal.example/api/v1/getOpstineNew");
                            HttpsURLConnection connection = (HttpsURLConnection) myURL.openConnection();
                            connection.setRequestMethod("GET");
                            connection.setSSLSocketFactory(sslSocketFactory);
                            // Dobijamo inputStream
                            InputStream inStream = connection.getInputStream();
                            // Konvertujemo inputStream u string
                            String str = IOUtils.toString(inStream);
                            // The response is an object whose opstine key holds the array; an
                            // empty array leaves the drop-down without an adapter.
                            JSONObject json = new JSONObject(str);
                            arrayOpstine =
                                    json.getJSONArray("opstine");
                            if(arrayOpstine.length() > 0) {
                                LoadRegionActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        try{
                                            opstineID.clear();
                                            for (int k = 0; k < arrayOpstine.length(); k++){
                                                JSONObject json_obj = (JSONObject) arrayOpstine
                                                        .get(k);
                                                int maticni_broj = json_obj.getInt("opstina_maticni_broj");
                                                String ime_opstine = json_obj.getString("opstina_imel");
                                                opstineList.add(ime_opstine);
                                                opstineID.add(maticni_broj);
                                            }
                                            ArrayAdapter<String> opstineArrayAdapter =  new ArrayAdapter<> (getApplicationContext(), R.layout.spinner_item_border, opstineList);
                                            opstine.setAdapter(opstineArrayAdapter);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }});
                            }
                        }
                    }else{
                        URL myURL = new URL("https://api.mapportal.example/api/v1/getOpstineNew");
                        HttpsURLConnection connection = (HttpsURLConnection) myURL.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setSSLSocketFactory(sslSocketFactory);
                        // Dobijamo inputStream
                        InputStream inStream = connection.getInputStream();
                        // Konvertujemo inputStream u string
                        String str = IOUtils.toString(inStream);
                        JSONObject json = new JSONObject(str);
                        arrayOpstine =
                                json.getJSONArray("opstine");
                        if(arrayOpstine.length() > 0) {
                            LoadRegionActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    try{
                                        opstineID.clear();
                                        for (int k = 0; k < arrayOpstine.length(); k++){
                                            JSONObject json_obj = (JSONObject) arrayOpstine
                                                    .get(k);
                                            int maticni_broj = json_obj.getInt("opstina_maticni_broj");
                                            String ime_opstine = json_obj.getString("opstina_imel");
                                            opstineList.add(ime_opstine);
                                            opstineID.add(maticni_broj);
                                        }
                                        File file = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS+"/opstineArray.txt");

                                        if(file.exists()){
                                            runOnUiThread(new Runnable() {
                                                public void run()
                                                {
                                                    file.delete();
                                                }});
                                        }
                                        File storage = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                                        File f = new File(storage+"/opstineArray.txt");

                                        FileWriter writer=new FileWriter(f);
                                        writer.append(arrayOpstine.toString());
                                        writer.flush();
                                        writer.close();
                                        // The new row 1 stores only the municipality file path,
                                        // and getData fills in the rest later. address is reread
                                        // so later code sees the row.
                                        AddressOffline addressOffline = new AddressOffline();
                                        addressOffline.setId(1);
                                        addressOffline.setArrayOpstine(f.getAbsolutePath());
                                        MyAppDatabase.getInstance(getApplicationContext()).myDao().addAddressOffline(addressOffline);
                                        ArrayAdapter<String> opstineArrayAdapter =  new ArrayAdapter<> (getApplicationContext(), R.layout.spinner_item_border, opstineList);
                                        opstine.setAdapter(opstineArrayAdapter);
                                        address = MyAppDatabase.getInstance(getApplicationContext()).myDao().getAllAddressOffline();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }});
                        }
                    }
                    // Runs once the UI work has been posted, not after it finishes, so the dialog
                    // may close before the list appears.
                    progress.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.dismiss();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    progress.dismiss();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    progress.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    progress.dismiss();
                }
            }}.start();
    }
    /**
     * Downloads the settlements of municipality maticni and writes them to naseljaArray.txt. It
     * keeps that file in fNaselja for getData and fills the settlement drop-down on the UI thread.
     * An empty result leaves both lists cleared and fNaselja unchanged.
     */
    public void fillNaselja(int maticni){
        // array list za naselja
        naseljaList.clear();
        naseljaID.clear();
        progress.show();
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.setIndeterminate(true);
        new Thread() {
            public void run() {
                try {
                    URL myURL = new URL("https://api.mapportal.example/api/v1/getNaseljaNew/" + maticni);
                    HttpsURLConnection connection = (HttpsURLConnection) myURL.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setSSLSocketFactory(sslSocketFactory);
                    // Dobijamo inputStream
                    InputStream inStream = connection.getInputStream();
                    // Konvertujemo inputStream u string
                    String str = IOUtils.toString(inStream);
                    JSONObject json = new JSONObject(str);
                     arrayNaselja =
                            json.getJSONArray("naselja");

                    if(arrayNaselja.length() > 0) {
                        File file = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS+"/naseljaArray.txt");

                        if(file.exists()){
                            file.delete();
                        }

                        File storage = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                        fNaselja = new File(storage+"/naseljaArray.txt");

                        FileWriter writer=new FileWriter(fNaselja);
                        writer.append(arrayNaselja.toString());
                        writer.flush();
                        writer.close();
                        LoadRegionActivity.this.runOnUiThread(new Runnable() {

                            public void run() {
                                try{
                                    for (int k = 0; k < arrayNaselja.length(); k++){
                                        JSONObject json_obj = (JSONObject) arrayNaselja
                                                .get(k);
                                        // The keys naselje_maticni_broj and naselje_imel fill the
                                        // parallel lists in the same order.
                                        int maticni_broj = json_obj.getInt("naselje_maticni_broj");
                                        String ime_naselja = json_obj.getString("naselje_imel");
                                        naseljaList.add(ime_naselja);
                                        naseljaID.add(maticni_broj);
                                    }
                                    ArrayAdapter<String> naseljaArrayAdapter =  new ArrayAdapter<> (getApplicationContext(), R.layout.spinner_item_border, naseljaList);
                                    naselja.setAdapter(naseljaArrayAdapter);
                                }  catch (JSONException e) {
                                    e.printStackTrace();
                                    progress.dismiss();
                                }
                            }});
                    }
                    progress.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.dismiss();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    progress.dismiss();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    progress.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    progress.dismiss();
                }
            }}.start();
    }
    /**
     * Downloads streets (ulice) and house numbers (brojevi) for one settlement and saves both
     * arrays to files. It then writes address row 1 with all paths, names and codes and opens
     * SearchActivity. Nothing reaches the database unless both arrays are non-empty. Empty
     * streets, bad JSON or a protocol error show a toast; a plain IOException only closes the
     * dialog.
     */
    public void getData(int maticni_broj_naselja) {
        new Thread() {
            public void run() {
                try {
                    URL myURL = new URL("https://api.mapportal.example/api/v1/getDataNew/" + maticni_broj_naselja);
                    HttpsURLConnection connection = (HttpsURLConnection) myURL.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setSSLSocketFactory(sslSocketFactory);
                    // Dobijamo inputStream
                    InputStream inStream = connection.getInputStream();
                    // Konvertujemo inputStream u string
                    String str = IOUtils.toString(inStream);
                    JSONObject json = new JSONObject(str);
                    arrayUlice =
                            json.getJSONArray("ulice");
                    // getJSONArray throws if either key is missing, which leads to the
                    // JSONException handler and its toast.
                    arrayBrojevi =
                            json.getJSONArray("brojevi");

                    if(arrayUlice.length() > 0) {

                        // File writes and the database update run on the UI thread inside this
                        // runnable.
                        LoadRegionActivity.this.runOnUiThread(new Runnable() {

                            public void run() {
                                try{
                                    File fileUlice = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS+"/uliceArray.txt");

                                    if(fileUlice.exists()){
                                        fileUlice.delete();
                                    }

                                    File storageUlice = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                                    File fulice = new File(storageUlice+"/uliceArray.txt");

                                    FileWriter writerUlice=new FileWriter(fulice);
                                    writerUlice.append(arrayUlice.toString());
                                    writerUlice.flush();
                                    writerUlice.close();
                                    // The street file is already written when the number list
                                    // turns out empty. In that case only a toast is shown and the
                                    // database row is left as it was.
                                    if(arrayBrojevi.length() > 0){
                                        File file = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS+"/brojeviArray.txt");

                                        if(file.exists()){
                                            file.delete();
                                        }

                                        File storage = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                                        File fBrojevi = new File(storage+"/brojeviArray.txt");

                                        FileWriter writerBrojevi=new FileWriter(fBrojevi);
                                        writerBrojevi.append(arrayBrojevi.toString());
                                        writerBrojevi.flush();
                                        writerBrojevi.close();
                                        AddressOffline addressOffline = new AddressOffline();
                                        addressOffline.setId(1);
                                        addressOffline.setArrayBrojevi(fBrojevi.getAbsolutePath());
                                        // fNaselja must have been set by fillNaselja in this
                                        // activity. The municipality file path is copied over from
                                        // the existing row, so the update keeps it.
                                        addressOffline.setArrayNaselja(fNaselja.getAbsolutePath());
                                        addressOffline.setArrayUlice(fulice.getAbsolutePath());
                                        addressOffline.setIme_opstine(ime_opstine);
                                        addressOffline.setIme_naselja(ime_naselja);
                                        addressOffline.setBroj_opstine(maticni_opstine);
                                        addressOffline.setBroj_naselja(maticni_broj_naselja);

                                        // Row 1 is updated when a cached row exists and inserted
                                        // otherwise.
                                        if(address.size() > 0){
                                            addressOffline.setArrayOpstine(address.get(0).getArrayOpstine());
                                            MyAppDatabase.getInstance(getApplicationContext()).myDao().updateAddressOffline(addressOffline);
                                        }
                                        else{
                                            MyAppDatabase.getInstance(getApplicationContext()).myDao().addAddressOffline(addressOffline);
                                        }
                                        // SearchActivity opens only after both files and the row
                                        // are saved.
                                        Intent intent = new Intent(LoadRegionActivity.this, SearchActivity.class);
                                        startActivity(intent);

                                    }  else{
                                        LoadRegionActivity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "Došlo je do greške prilikom povlačenja podataka!\nBrojevi nisu povučeni!", Toast.LENGTH_SHORT).show();
                                            }});
                                        progress.dismiss();
                                    }

                                }  catch (IOException e) {
                                    LoadRegionActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "Došlo je do greške prilikom povlačenja podataka!", Toast.LENGTH_SHORT).show();
                                        }});
                                    e.printStackTrace();
                                }
                            }});
                    }else{

                        progress.dismiss();
                        LoadRegionActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Došlo je do greške prilikom povlačenja podataka!", Toast.LENGTH_SHORT).show();
                            }});
                    }
                } catch (JSONException e) {
                    LoadRegionActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Došlo je do greške prilikom povlačenja podataka!", Toast.LENGTH_SHORT).show();
                        }});
                    e.printStackTrace();
                    progress.dismiss();
                } catch (ProtocolException e) {
                    LoadRegionActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Došlo je do greške prilikom povlačenja podataka!", Toast.LENGTH_SHORT).show();
                        }});
                    e.printStackTrace();
                    progress.dismiss();
                } catch (MalformedURLException e) {
                    LoadRegionActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Došlo je do greške prilikom povlačenja podataka!", Toast.LENGTH_SHORT).show();
                        }});
                    e.printStackTrace();
                    progress.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    progress.dismiss();
                }
                // Runs right after the UI runnable is posted, so the dialog closes whether or not
                // saving has finished.
                progress.dismiss();
            }}.start();
    }

    /**
     * Downloads one overlay image and saves it as a PNG named filename in path. A non-200 reply,
     * an undecodable body or any exception triggers a retry while failed is below 4, so there are
     * at most five attempts. Basic credentials go only over HTTPS and only when both are
     * non-empty. It runs synchronously; DownloadTile calls it from its background thread.
     */
    public void downloadOverlayTile(String str_url, String username,String password,String path ,int failed,  String filename) {
        try{

            URL url = new URL(str_url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if(connection instanceof HttpsURLConnection && !username.equals("") && !password.equals("")){
                String userPassword = username + ":" + password;
                String encoding = Base64.encodeToString(userPassword.getBytes(), Base64.NO_WRAP);
                connection.setRequestProperty("Authorization", "Basic " + encoding);
            }
            connection.connect();
            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                Bitmap bitmapOverlay = BitmapFactory.decodeStream
                        (connection.getInputStream());

                if(bitmapOverlay != null){
                    File file = new File(path+File.separator+filename);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // The decoded bitmap is re-encoded as PNG before writing, so the file is PNG
                    // whatever format the server sent.
                    bitmapOverlay.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(bitmapdata);
                    fos.flush();
                    fos.close();
                }else{
                    if(failed < 4){
                        downloadOverlayTile(str_url, username,password, path ,failed + 1,  filename);
                    }
                }
            }else{
                if(failed < 4){
                    downloadOverlayTile(str_url, username,password, path ,failed + 1,  filename);
                }
            }
        } catch(Exception e) {
            if(failed < 4){
                downloadOverlayTile(str_url, username,password, path ,failed + 1,  filename);
            }
        }
    }
    /**
     * Deletes children depth-first because File.delete removes only empty directories.
     * DownloadTile uses it to wipe the previous offline folders.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();

    }
    /**
     * Reads a content URI line by line and joins the lines without separators. On an IOException
     * it returns whatever was read so far, possibly an empty string.
     */
    private String readTextFile(Uri uri){
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try{
            reader = new BufferedReader(new InputStreamReader(getContentResolver().openInputStream(uri)));
            String line = "";
            while((line = reader.readLine()) != null){
                builder.append(line);
            }
        }catch(IOException e){
            e.printStackTrace();
        }finally {
            if (reader != null){
                try{
                    reader.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }
    Boolean createOfflineMap() {
        createdofflineMap = true;
        return createdofflineMap;
    }
    /**
     * True only when an active network exists and reports itself connected; whether the servers
     * answer is not tested.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Zooms the static map image out one step. It widens the square box side subX around the
     * current centre, fetches a 2500-pixel base map and an address layer for it, scales both to
     * the screen width and draws them into imageMap.
     */
    private class Zoom_out extends AsyncTask<Void, Void, JSONArray> {
        /**
         * Side length of the requested square, in projected metres. A new instance starts at 0, so
         * its first run takes the reset branch.
         */
        double subX;
        public Zoom_out()
        {
        }
        @Override
        protected JSONArray doInBackground(Void... voids) {
            try {
                // Find center of the screen
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int centerX = width / 2;
                // pixelX is half the box width: a box from 0 to 1000 on a 1080-pixel screen gives
                // (1000/1080)·540 = 500, so latitude lands on the box centre. longitude is found
                // the same way, counted down from the maximum.
                double pixelX = ((latitudeMax - latitudeMin) / width) * centerX;
                double latitude = latitudeMin + pixelX;
                double pixelY = ((longitudeMax - longitudeMin) / width) * centerX;
                double longitude = longitudeMax - pixelY;


                // Zoom MAP
                if (subX > 0.0 && subX < 16000.0) {
                    if (subX <= 2000.0) {
                        if (subX <= 1000.0) {
                            if (subX > 200.0) {
                                subX = subX + 400.0;
                                if (subX <= 600.0) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "Mapa je spremna za cuvanje!", Toast.LENGTH_SHORT).show();
                                        }});
                                    mapDone = true;
                                } else if (subX  <= 200.0) {
                                    //Zumiranje vise nije moguce
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "Zumiranje vise nije moguce!", Toast.LENGTH_SHORT).show();
                                        }});
                                    return jsonArray;
                                }
                            } else {
                                //Odzumiranje nije moguce
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Odzumiranje nije moguce!", Toast.LENGTH_SHORT).show();
                                    }});
                                return jsonArray;

                            }
                        } else {
                            subX = subX + 1000.0;
                        }
                    } else {
                        if (subX == 6000.0) {
                            subX = subX + 4000.0;
                        } else {
                            subX = subX + 10000.0;
                        }
                    }
                }else{
                    // Outside 0 to 16000 the side resets to the current box width plus 400, so a
                    // box 1800 wide becomes 2200.
                    subX = longitudeMax - longitudeMin;
                    subX = subX + 400.0;
                }

                // Set new value for rectangle
                latitudeMin = latitude - (subX/2);
                longitudeMin = longitude - (subX/2);
                latitudeMax = latitude + (subX/2);
                longitudeMax = longitude + (subX/2);
                // The new box is square and centred on the old centre, written as
                // minX,minY,maxX,maxY for the EPSG:32634 requests below.
                newBBox = (latitudeMin + "," + longitudeMin + "," + latitudeMax + "," + longitudeMax);

                // get map
                String urlMap = "https://basemap.mapportal.example/basemap_cache/mapcache.ashx?LAYERS=ss_novi&VERSION=1.1.1&SERVICE=WMS&REQUEST=GetMap&SRS=EPSG:32634&BBOX=" + newBBox+"&WIDTH=2500&HEIGHT=2500";
                URL newurl = new URL(urlMap);
                Bitmap bitmap = BitmapFactory.decodeStream(newurl.openConnection() .getInputStream());

                String layerUrl;

                // Sides above 2000 request layers 0,1,3 from the address-register WMS; smaller
                // ones request 0,1,2.
                if (subX > 2000.0) {
                    layerUrl = "http://203.0.113.10:8080/arcgis/services/ar/AdresniRegistar/MapServer/WmsServer?SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&BBOX="+newBBox+"&CRS=EPSG:32634&WIDTH=2500&HEIGHT=2500&LAYERS=0,1,3&STYLES=&FORMAT=image/png&DPI=300&MAP_RESOLUTION=300&FORMAT_OPTIONS=dpi:300&TRANSPARENT=TRUE";
                }else{
                    layerUrl = "http://203.0.113.10:8080/arcgis/services/ar/AdresniRegistar/MapServer/WmsServer?SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&BBOX="+newBBox+"&CRS=EPSG:32634&WIDTH=2500&HEIGHT=2500&LAYERS=0,1,2&STYLES=&FORMAT=image/png&DPI=300&MAP_RESOLUTION=300&FORMAT_OPTIONS=dpi:300&TRANSPARENT=TRUE";
                }
                String userPassword = "LAYER_USERNAME:LAYER_PASSWORD";
                String encoding = Base64.encodeToString(userPassword.getBytes(), Base64.DEFAULT);

                URL urlLayer = new URL(layerUrl);
                URLConnection uc = urlLayer.openConnection();
                uc.setRequestProperty("Authorization", "Basic " + encoding);
                uc.connect();

                // Both images are scaled to a square as wide as the screen, so the 2500-pixel
                // downloads are shrunk.
                baseMapBitmap = Bitmap.createScaledBitmap(bitmap, width, width, false);
                // Get layer over basemap
                Bitmap layerBitmap = BitmapFactory.decodeStream(uc.getInputStream());
                // Set layer
                layer = Bitmap.createScaledBitmap(layerBitmap, width, width, false);

            } catch (Exception e){
                e.printStackTrace();
                progress.dismiss();
                return null;
            }

            return jsonArray;

        }
        @Override
        protected void onPostExecute(JSONArray result) {
            // Only a positive side redraws. The layer is drawn over the base map into a bitmap the
            // size of imageMap, which then replaces the shown image.
            if (subX > 0) {
                // If we got map show it
                if (baseMapBitmap != null) {
                    // Set bitmap slice to image map
                    imageMap.setImageBitmap(baseMapBitmap);
                    imageMap.setScaleType(ImageView.ScaleType.CENTER);
                    finalBitmap = Bitmap.createBitmap(imageMap.getWidth(),
                            imageMap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas finalCanvas = new Canvas(finalBitmap);
                    Paint paint = new Paint();
                    paint.setAlpha(127);
                    Rect rectangle = new Rect(0, 0, imageMap.getWidth(), imageMap.getHeight());
                    // Draw on canvas
                    finalCanvas.drawBitmap(baseMapBitmap, null, rectangle, null);
                    finalCanvas.drawBitmap(layer, null, rectangle, null);
                    imageMap.setImageBitmap(finalBitmap);
                    imageMap.setScaleType(ImageView.ScaleType.CENTER);
                    imageMap.setFocusableInTouchMode(true);
                    progress.dismiss();
                    smallMapActivity = true;
                }
            }
        }
    }
    /**
     * Zooms the static map image in one step around a given centre, mirroring Zoom_out but
     * subtracting the step sizes instead of adding them.
     */
    private class Zoom_map extends AsyncTask<Void, Void, JSONArray> {
        double subX,latitude,longitude;
        public Zoom_map(double latitude,double longitude,double subX)
        {
            this.longitude = longitude;
            this.latitude = latitude;
            this.subX = subX;
        }
        @Override
        protected JSONArray doInBackground(Void... voids) {
            try {
                // Zoom MAP
                if(subX <= 2000.0){
                    if(subX <= 1000.0){
                        if(subX > 200.0){
                            subX = subX - 400.0;
                            if(subX <= 600.0){
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Mapa je spremna za čuvanje!(možete jos zumirati)", Toast.LENGTH_SHORT).show();
                                    }});
                                mapDone = true;
                            }else if(subX <= 200.0){
                                //Zumiranje vise nije moguce
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Zumiranje više nije moguće!", Toast.LENGTH_SHORT).show();
                                    }});
                                return jsonArray;
                            }
                        }else{
                            //Zumiranje vise nije moguce
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Zumiranje više nije moguće!", Toast.LENGTH_SHORT).show();
                                }});
                            return jsonArray;
                        }
                    }else{
                        subX =  subX - 1000.0;
                    }
                }else{
                    if(subX == 6000.0){
                        subX = subX -  4000.0;
                    }else{
                        subX = subX - 10000.0;
                    }
                }

                // Set new value for rectangle
                latitudeMin = latitude - (subX/2);
                longitudeMin = longitude - (subX/2);
                latitudeMax = latitude + (subX/2);
                longitudeMax = longitude + (subX/2);
                newBBox = (latitudeMin + "," + longitudeMin + "," + latitudeMax + "," + longitudeMax);

                // get map
                String urlMap = "https://basemap.mapportal.example/basemap_cache/mapcache.ashx?LAYERS=ss_novi&VERSION=1.1.1&SERVICE=WMS&REQUEST=GetMap&SRS=EPSG:32634&BBOX=" + newBBox+"&WIDTH=2500&HEIGHT=2500";
                URL newurl = new URL(urlMap);
                Bitmap bitmap = BitmapFactory.decodeStream(newurl.openConnection() .getInputStream());

                String layerUrl;
                if(subX > 2000.0){
                    layerUrl = "http://203.0.113.10:8080/arcgis/services/ar/AdresniRegistar/MapServer/WmsServer?SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&BBOX="+newBBox+"&CRS=EPSG:32634&WIDTH=2500&HEIGHT=2500&LAYERS=0,1,3&STYLES=&FORMAT=image/png&DPI=300&MAP_RESOLUTION=300&FORMAT_OPTIONS=dpi:300&TRANSPARENT=TRUE";
                }else{
                    layerUrl = "http://203.0.113.10:8080/arcgis/services/ar/AdresniRegistar/MapServer/WmsServer?SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&BBOX="+newBBox+"&CRS=EPSG:32634&WIDTH=2500&HEIGHT=2500&LAYERS=0,1,2&STYLES=&FORMAT=image/png&DPI=300&MAP_RESOLUTION=300&FORMAT_OPTIONS=dpi:300&TRANSPARENT=TRUE";
                }
                String userPassword = "LAYER_USERNAME:LAYER_PASSWORD";
                String encoding = Base64.encodeToString(userPassword.getBytes(), Base64.DEFAULT);
                URL urlLayer = new URL(layerUrl);
                URLConnection uc = urlLayer.openConnection();
                uc.setRequestProperty("Authorization", "Basic " + encoding);
                uc.connect();
                // The scale size comes from the display width, read after both connections have
                // been opened.
                Display screenDisplay = getWindowManager().getDefaultDisplay();
                Point displaySize = new Point();
                screenDisplay.getSize(displaySize);
                int newWidth = displaySize.x;

                baseMapBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newWidth, false);
                Bitmap layerBitmap = BitmapFactory.decodeStream(uc.getInputStream());
                layer = Bitmap.createScaledBitmap(layerBitmap, newWidth, newWidth, false);
            } catch (Exception e) {
                e.printStackTrace();
                progress.dismiss();
                return null;
            }
            return jsonArray;

        }
        @Override
        protected void onPostExecute(JSONArray result) {
            // Composes base map and layer into a bitmap the size of imageMap, the same way as
            // Zoom_out.
            if (baseMapBitmap != null) {
                imageMap.setImageBitmap(baseMapBitmap);
                imageMap.setScaleType(ImageView.ScaleType.CENTER);
                finalBitmap = Bitmap.createBitmap(imageMap.getWidth(),
                        imageMap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas finalCanvas = new Canvas(finalBitmap);
                Paint paint = new Paint();
                paint.setAlpha(127);
                Rect rectangle = new Rect(0, 0, imageMap.getWidth(), imageMap.getHeight());

                finalCanvas.drawBitmap(baseMapBitmap, null, rectangle, null);
                finalCanvas.drawBitmap(layer, null, rectangle, null);

                imageMap.setImageBitmap(finalBitmap);
                imageMap.setScaleType(ImageView.ScaleType.CENTER);
                 imageMap.setFocusableInTouchMode(true);


                progress.dismiss();
                smallMapActivity = true;

            }
        }
    }
    /**
     * Polls every 500 ms until more than 500 ms have passed since scrollTime, then calls
     * getTileOverlay once. The overlay request therefore fires roughly 0.5 to 1 s after the last
     * move. The Handler is bound to the looper of the thread that calls checkScroll.
     */
    public void checkScroll(){
        handlerCheckScroll = new Handler();
        runnableCheckScrollMap = new Runnable() {
            public void run() {

                running = true;
                long timeMillis = System.currentTimeMillis();
                long diff = timeMillis - scrollTime;
                if (diff > 500) {

                    getTileOverlay();
                    running =false;
                }
                else{handlerCheckScroll.postDelayed(runnableCheckScrollMap, 500);}

            }};
        handlerCheckScroll.postDelayed(runnableCheckScrollMap, 500);
    }
    /**
     * Returns a box three times as tall and three times as wide with the same centre. The
     * north-east corner moves north by the box height and east by its width; the south-west corner
     * moves south and west by the same amounts. A view 1 km tall and 2 km wide becomes 3 km by 6
     * km.
     */
    public static BoundingBox getExtendBoundingBox(BoundingBox boundingBox) {
        GeoPoint northEast = new GeoPoint(boundingBox.getLatNorth(),boundingBox.getLonEast());
        GeoPoint southWest = new GeoPoint(boundingBox.getLatSouth(),boundingBox.getLonWest());
        // distanceLatitude is the east-edge length (height) and distanceLongitude the south-edge
        // length (width), both in metres.
        double distanceLatitude = northEast.distanceToAsDouble(new GeoPoint(boundingBox.getLatSouth(),boundingBox.getLonEast()));
        double distanceLongitude = southWest.distanceToAsDouble(new GeoPoint(boundingBox.getLatSouth(),boundingBox.getLonEast()));
        GeoPoint northEastExtended = northEast.destinationPoint(distanceLatitude,0).destinationPoint(distanceLongitude,90);
        GeoPoint southWestExtended = southWest.destinationPoint(distanceLongitude,270).destinationPoint(distanceLatitude,180);
        BoundingBox extendedBoundingBox = new BoundingBox();
        // BoundingBox.set takes north, east, south, west in that order.
        extendedBoundingBox.set(northEastExtended.getLatitude(),northEastExtended.getLongitude(),southWestExtended.getLatitude(),southWestExtended.getLongitude());
        return extendedBoundingBox;
    }
    /**
     * Spherical Mercator (EPSG:3857) northing in metres, using the WGS84 equatorial radius
     * 6378137. Latitude 0 gives 0, and about 85.05° gives about 20037508.
     */
    public static double lat2y(double aLat) {
        return Math.log(Math.tan((Math.PI / 4) + (Math.toRadians(aLat) / 2))) * 6378137;
    }

    /**
     * Spherical Mercator easting: longitude in radians times the same radius, so 180° gives about
     * 20037508 m.
     */
    public static double lon2x(double aLong) {
        return Math.toRadians(aLong) * 6378137;
    }

    /**
     * Standard slippy-map tile index returned as "zoom/x/y"; x grows eastward and y southward.
     * Latitude 0, longitude 0 at zoom 1 gives "1/1/1".
     */
    public static String getTileNumber(final double lat, final double lon, final int zoom) {
        int xtile = (int)Math.floor( (lon + 180) / 360 * (1<<zoom) );
        int ytile = (int)Math.floor( (1 - Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat))) / Math.PI) / 2 * (1<<zoom) );
        // Clamping keeps points on or beyond the world edges, such as longitude 180 or latitudes
        // past the Mercator limit, inside 0 to 2^zoom − 1.
        if (xtile < 0)
            xtile=0;
        if (xtile >= (1<<zoom))
            xtile=((1<<zoom)-1);
        if (ytile < 0)
            ytile=0;
        if (ytile >= (1<<zoom))
            ytile=((1<<zoom)-1);
        return(""+zoom+"/"+xtile+"/" + ytile);
    }
    /**
     * Requests fresh overlay images for the current view from two WMS services in EPSG:3857 and
     * passes each to SetUpdatedGroundOverlay. Above zoom 13 the requested box is tripled around
     * the centre, so the overlay also covers the area around the view.
     */
    public void getTileOverlay(){
        BoundingBox extendBoundingBox = mapView.getBoundingBox();
        if(mapView.getZoomLevelDouble() > 13){
            extendBoundingBox = getExtendBoundingBox(mapView.getBoundingBox());
        }
        final double latitudeMin = extendBoundingBox.getLatSouth();
        final double longitudeMin = extendBoundingBox.getLonWest();
        final double latitudeMax = extendBoundingBox.getLatNorth();
        final double longitudeMax = extendBoundingBox.getLonEast();
        final double latitudeMin3857 = lat2y(extendBoundingBox.getLatSouth());
        final double longitudeMin3857 = lon2x(extendBoundingBox.getLonWest());
        final double latitudeMax3857 = lat2y(extendBoundingBox.getLatNorth());
        final double longitudeMax3857 = lon2x(extendBoundingBox.getLonEast());
        final String newBBox3857 = (longitudeMin3857 + "," + latitudeMin3857 + "," + longitudeMax3857 + "," + latitudeMax3857);
        // Read on the UI thread before the worker starts. The image is requested at the view's
        // pixel size even when the box has been extended.
        final int width = mapView.getWidth();
        final int height = mapView.getHeight();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String layersStreet = "";
                    String layersCity = "";
                    String dpi = "";
                    double zoom = mapView.getZoomLevelDouble();
                    // Layers by zoom: 14–15 municipality only; 16 adds settlements; 17 adds the
                    // street request; 18 and above add house numbers and DPI=100 to both requests.
                    // At 15.7 only Opstina is requested; at 18.2 the city request asks for
                    // Opstina,Naselje and the street request for Ulica,Kucni_broj.
                    if(zoom >= 14){
                        layersCity = layersCity+"Opstina";
                        if(zoom >= 16){
                            layersCity = layersCity+",Naselje";
                        }
                        if(zoom >= 17){
                            layersStreet = layersStreet+"Ulica";
                            if(zoom >= 18){
                                layersStreet = layersStreet+",Kucni_broj";
                                dpi = "&DPI=100";
                            }
                        }
                    }else{
                        // Below 14 nothing is requested, so the pending flag is cleared here and
                        // the next map event can start a new poll.
                        isScrolling = false;
                    }
                    if(!layersStreet.isEmpty()){
                        String str_url = "http://ogc.mapportal.example/ar/wms?&SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&CRS=EPSG:3857&WIDTH="+width+"&HEIGHT="+height+"&LAYERS="+layersStreet+"&STYLES=&FORMAT=image/png&tiled=true&QUERYABLE=false"+dpi+"&TRANSITIONEFFECT=resize&tile=true&TRANSPARENT=TRUE&BBOX="+newBBox3857;
                        String username = "OVERLAY_USERNAME";
                        String password = "OVERLAY_PASSWORD";
                        // The street request is tagged 2 and the city request 1. Corners are
                        // passed north-west first, then south-east.
                        new SetUpdatedGroundOverlay(str_url, username,password, new GeoPoint(latitudeMax, longitudeMin), new GeoPoint(latitudeMin, longitudeMax),0,2).execute();
                    }
                    if(!layersCity.isEmpty()){
                        String str_url = "http://ogc.mapportal.example/rpj/wms?&SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&CRS=EPSG:3857&WIDTH="+width+"&HEIGHT="+height+"&LAYERS="+layersCity+"&STYLES=&FORMAT=image/png&tiled=true"+dpi+"&QUERYABLE=false&TRANSITIONEFFECT=resize&tile=true&TRANSPARENT=TRUE&BBOX="+newBBox3857;
                        String username = "OVERLAY_USERNAME";
                        String password = "OVERLAY_PASSWORD";
                        new SetUpdatedGroundOverlay(str_url, username,password, new GeoPoint(latitudeMax, longitudeMin), new GeoPoint(latitudeMin, longitudeMax),0,1).execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isScrolling = false;
                }
            }
        }).start();
    }
    /**
     * Fetches one overlay image and places it as a ground overlay between firstPoint and
     * secondPoint. It reuses the held overlay object, so each of the two fields puts at most one
     * overlay on the map. A failed or undecodable reply starts a new task with failed + 1 while
     * failed is below 4.
     */
    public class SetUpdatedGroundOverlay extends AsyncTask<Void, Void, Boolean> {
        SetUpdatedGroundOverlay(String str_url, String username,String password, GeoPoint firstPoint, GeoPoint secondPoint,int failed ,int groundOverlay ) {
            this.str_url = str_url;
            this.username = username;
            this.password = password;
            this.firstPoint = firstPoint;
            this.secondPoint = secondPoint;
            this.layer = layer;
            this.checkBox = checkBox;
            this.failed = failed;
            this.isDkp = isDkp;
            this.groundOverlay = groundOverlay;
        }

        String str_url,username,password,layer;
        CheckBox checkBox;
        Bitmap bitmapOverlay;
        Boolean isDkp;
        GeoPoint firstPoint,secondPoint;
        int failed,groundOverlay;

        @Override
        protected Boolean doInBackground(Void... voids) {
            InputStream input = null;
            try{

                URL url = new URL(str_url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Credentials are sent only on HTTPS connections with a non-empty name and
                // password.
                if(connection instanceof HttpsURLConnection && !username.equals("") && !password.equals("")){
                    String userPassword = username + ":" + password;
                    String encoding = Base64.encodeToString(userPassword.getBytes(), Base64.NO_WRAP);
                    connection.setRequestProperty("Authorization", "Basic " + encoding);
                }
                connection.connect();
                input = connection.getInputStream();
                if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    bitmapOverlay = BitmapFactory.decodeStream(input);
                    return true;
                }
            } catch(IOException e) {
                return false;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean) {
                if (bitmapOverlay != null) {
                    // Tag 1 updates groundOverlayStreet and any other tag updates
                    // groundOverlayCity. A new overlay is inserted at size − 2, so the last two
                    // overlays stay drawn above it; in the online setup those are the location and
                    // compass overlays.
                    if (groundOverlay == 1) {
                        if (groundOverlayStreet != null) {
                            groundOverlayStreet.setImage(bitmapOverlay);
                            groundOverlayStreet.setPosition(firstPoint, secondPoint);
                        }
                        else{
                            groundOverlayStreet = new GroundOverlay();
                            groundOverlayStreet.setImage(bitmapOverlay);
                            groundOverlayStreet.setPosition(firstPoint, secondPoint);
                            mapView.getOverlayManager().add((mapView.getOverlays().size()-2), groundOverlayStreet);
                        }
                    } else{
                        if (groundOverlayCity != null) {
                            groundOverlayCity.setImage(bitmapOverlay);
                            groundOverlayCity.setPosition(firstPoint, secondPoint);
                        }
                        else{
                            groundOverlayCity = new GroundOverlay();
                            groundOverlayCity.setImage(bitmapOverlay);
                            groundOverlayCity.setPosition(firstPoint, secondPoint);
                            mapView.getOverlayManager().add((mapView.getOverlays().size()-2), groundOverlayCity);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        public void run()
                        {
                            mapView.invalidate();
                        }});
                    isScrolling = false;
                }else{
                    // A null bitmap after HTTP 200 also counts as a failure. With failed starting
                    // at 0 there are at most five attempts.
                    if(failed < 4){
                        new SetUpdatedGroundOverlay(str_url,username,password,firstPoint,secondPoint, failed + 1,  groundOverlay).execute();
                    }
                }
            }
            else{
                if(failed < 4){
                    new SetUpdatedGroundOverlay(str_url,username,password,firstPoint,secondPoint, failed + 1,  groundOverlay).execute();
                }
            }
            // Cleared on every outcome, so the next scroll or zoom can start a new poll even while
            // retries are still running.
            isScrolling = false;
            mapView.invalidate();
        }
    }
    /**
     * Fetches the settlement position from getLatLongNew. The newBBox string starts with an
     * easting,northing pair in UTM zone 34N, which is converted to WGS84, and the online map is
     * centred there at zoom 15.
     */
    class Encode_image extends AsyncTask<Void, Void, JSONArray> {
        double longitudeDst,latitudeDst;
        public Encode_image(){
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            try {

                String urlString = "https://api.mapportal.example/api/v1/getLatLongNew/" + maticni_broj_naselja;
                URL url = new URL(urlString);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setSSLSocketFactory(sslSocketFactory);
                // Dobijamo inputStream
                InputStream inStream = connection.getInputStream();

                // Konvertujemo inputStream u string
                String str = IOUtils.toString(inStream);
                JSONObject json = new JSONObject(str);
                coordinate = json.getString("newBBox");

                // Only the first two values are used; transformToLatLong returns x = longitude and
                // y = latitude.
                String[] cordinateSplit = coordinate.split(",");
               double longitude = Double.valueOf(cordinateSplit[0]);
                double latitude= Double.valueOf(cordinateSplit[1]);
                ProjCoordinate srcCoordMin = new ProjCoordinate(longitude, latitude);
                ProjCoordinate dstCoorMin = new ProjCoordinate();
                transformToLatLong.transform(srcCoordMin,dstCoorMin);
                longitudeDst = dstCoorMin.x;
                latitudeDst = dstCoorMin.y;
            } catch (Exception e){
                e.printStackTrace();
                progress.dismiss();
                return null;
            }

            return jsonArray;

        }
        @Override
        protected void onPostExecute(JSONArray result) {

            // Also runs after a failure; then both coordinates keep their initial 0 and the map is
            // centred on them.
            mapView.getController().setZoom(15.0);
            mapView.setVisibility(View.VISIBLE);
            GeoPoint startPoint = new GeoPoint(latitudeDst, longitudeDst);
            mapView.getController().setCenter(startPoint);

            progress.dismiss();
            smallMapActivity = true;
        }

    }
    /**
     * Downloads everything the offline map needs for the saved area. For each zoom level it
     * fetches the two overlay images for the whole view, then every base tile as a 256-pixel PNG,
     * reprojected like the online tile source. Previous offline files are deleted first, so only
     * one saved area exists on disk.
     */
    private class DownloadTile extends AsyncTask<Void, Void, JSONArray> {
        ArrayList arrayTileData;
        /**
         * size is the total tile count from loadSmallMap and is used only for the progress
         * percentage; width and height are the map view size for the overlay requests.
         */
        int size,width,height;
        String newBBox3857;
        public DownloadTile(ArrayList arrayTileData, int size,int width, int height, String newBBox3857)
        {
            this.arrayTileData = arrayTileData;
            this.size = size;
            this.width = width;
            this.height = height;
            this.newBBox3857 = newBBox3857;
        }
        @Override
        protected JSONArray doInBackground(Void... voids) {
            try {
                File storage = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File folderOffline = new File(storage+File.separator+"offline");
                // Both old folders are wiped before anything new is written, so a failure part-way
                // leaves only part of the new area and none of the old one.
                if(folderOffline.exists()){
                    deleteRecursive(folderOffline);
                }
                File folderOfflineOverlay = new File(storage+File.separator+"offlineOverlay");
                if(folderOfflineOverlay.exists()){
                    deleteRecursive(folderOfflineOverlay);
                }
                    // Each tile adds 100/size percent: 40 tiles give 2.5 each, which is 25 after
                    // the tenth tile.
                    double arrayPercent = 100.0 / size;
                    int indexCount = 0;
                    for(int i = 0; i < arrayTileData.size(); i++){
                        ArrayList arrayTile = (ArrayList) arrayTileData.get(i);
                        boolean success2 = true;
                        // The offline folder was deleted above, so it is recreated on demand here
                        // and again before each tile.
                        if (!folderOffline.exists()) {
                            success2 = folderOffline.mkdirs();
                        }
                        if(success2 && arrayTile.size() > 0) {
                            String tileString = arrayTile.get(0).toString();
                            // All entries in one list share a zoom, so the first entry gives the
                            // level; overlays go to offlineOverlay/<zoom>.
                            int zoom = Integer.parseInt(tileString.split("/")[0]);
                            File folderZoom = new File(storage+File.separator+"offlineOverlay" + File.separator + zoom);
                            boolean successZoomFolder = true;
                            if (!folderZoom.exists()) {
                                successZoomFolder = folderZoom.mkdirs();
                            }

                            if(successZoomFolder) {
                                String layersStreet = "";
                                String layersCity = "";
                                String dpi = "";
                                // Same zoom-to-layer rule as getTileOverlay. Levels below 14 save
                                // no overlay, so at those levels the offline zoom listener keeps
                                // its previous images.
                                if (zoom >= 14) {
                                    layersCity = layersCity + "Opstina";
                                    if (zoom >= 16) {
                                        layersCity = layersCity + ",Naselje";
                                    }
                                    if (zoom >= 17) {
                                        layersStreet = layersStreet + "Ulica";
                                        if (zoom >= 18) {
                                            layersStreet = layersStreet + ",Kucni_broj";
                                            dpi = "&DPI=100";
                                        }
                                    }
                                }else{
                                    isScrolling = false;
                                }
                                if (!layersStreet.isEmpty()) {
                                    String str_url = "http://ogc.mapportal.example/ar/wms?&SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&CRS=EPSG:3857&WIDTH=" + width + "&HEIGHT=" + height + "&LAYERS=" + layersStreet + "&STYLES=&FORMAT=image/png&tiled=true&QUERYABLE=false" + dpi + "&TRANSITIONEFFECT=resize&tile=true&TRANSPARENT=TRUE&BBOX=" + newBBox3857;
                                    String username = "OVERLAY_USERNAME";
                                    String password = "OVERLAY_PASSWORD";
                                    String path = folderZoom.getPath();
                                    // overlay1.png comes from the street service and overlay2.png
                                    // from the city service; the offline zoom listener loads them
                                    // into groundOverlayStreet and groundOverlayCity respectively.
                                    downloadOverlayTile(str_url, username,password,path, 0,"overlay1.png");
                                }
                                if (!layersCity.isEmpty()) {
                                    String str_url = "http://ogc.mapportal.example/rpj/wms?&SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&CRS=EPSG:3857&WIDTH=" + width + "&HEIGHT=" + height + "&LAYERS=" + layersCity + "&STYLES=&FORMAT=image/png&tiled=true" + dpi + "&QUERYABLE=false&TRANSITIONEFFECT=resize&tile=true&TRANSPARENT=TRUE&BBOX=" + newBBox3857;
                                    String username = "OVERLAY_USERNAME";
                                    String password = "OVERLAY_PASSWORD";
                                    String path = folderZoom.getPath();
                                    downloadOverlayTile(str_url, username,password,path, 0,"overlay2.png");
                                }
                            }
                        }
                        // Each "z/x/y" entry becomes a WGS84 tile box, projected to UTM zone 34N
                        // and rounded up to centimetres exactly as in the online tile source's
                        // URL.
                        for(int tileIndex =0; tileIndex < arrayTile.size(); tileIndex++){
                            String tileString = arrayTile.get(tileIndex).toString();
                            String[] tileData = tileString.split("/");
                            int zTile = Integer.parseInt(tileData[0]);
                            int xTile = Integer.parseInt(tileData[1]);
                            int yTile = Integer.parseInt(tileData[2]);
                            double lonMin = WMSTileSource.tile2lon(xTile,zTile);
                            double latMin = WMSTileSource.tile2lat(yTile+1,zTile);
                            double latMax = WMSTileSource.tile2lat(yTile,zTile);
                            double lonMax = WMSTileSource.tile2lon(xTile+1,zTile);
                            org.osgeo.proj4j.ProjCoordinate srcCoordMIN = new org.osgeo.proj4j.ProjCoordinate(lonMin, latMin);
                            org.osgeo.proj4j.ProjCoordinate dstCoorMin = new org.osgeo.proj4j.ProjCoordinate();
                            transform.transform(srcCoordMIN,dstCoorMin);
                            org.osgeo.proj4j.ProjCoordinate srcCoordMax = new org.osgeo.proj4j.ProjCoordinate(lonMax, latMax);
                            org.osgeo.proj4j.ProjCoordinate dstCoorMax = new org.osgeo.proj4j.ProjCoordinate();
                            transform.transform(srcCoordMax,dstCoorMax);
                            BigDecimal latitudeMinMap = new BigDecimal(dstCoorMin.x).setScale(2, RoundingMode.CEILING);
                            BigDecimal longitudeMinMap = new BigDecimal(dstCoorMin.y).setScale(2, RoundingMode.CEILING);
                            BigDecimal latitudeMaxMap = new BigDecimal(dstCoorMax.x).setScale(2, RoundingMode.CEILING);
                            BigDecimal longitudeMaxMap = new BigDecimal(dstCoorMax.y).setScale(2, RoundingMode.CEILING);
                            String newBBox = (latitudeMinMap + "," + longitudeMinMap + "," + latitudeMaxMap + "," + longitudeMaxMap);
                            String urlMap = "https://basemap.mapportal.example/basemap_cache/mapcache.ashx?LAYERS=ss_novi&VERSION=1.1.1&SERVICE=WMS&REQUEST=GetMap&SRS=EPSG:32634&BBOX=" + newBBox+"&WIDTH="+256+"&HEIGHT="+256;
                            URL newurl = new URL(urlMap);
                            // An undecodable reply leaves bitmap null, so compress throws below
                            // and the catch ends the whole task with a failure result.
                            Bitmap bitmap = BitmapFactory.decodeStream(newurl.openConnection() .getInputStream());
                            boolean success = true;
                            if (!folderOffline.exists()) {
                                success = folderOffline.mkdirs();
                            }
                            if(success){
                                File folderZoom = new File(storage+File.separator+"offline" + File.separator + zTile);
                                boolean successZoomFolder = true;
                                if (!folderZoom.exists()) {
                                    successZoomFolder = folderZoom.mkdirs();
                                }

                                if(successZoomFolder){
                                    // Files are named offline/<z>/<z>_<x>_<y>.png.
                                    File file = new File(folderZoom.getPath()+ File.separator + zTile+"_"+xTile+"_"+ yTile + ".png");
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                    byte[] bitmapdata = bos.toByteArray();
                                    FileOutputStream fos = new FileOutputStream(file);
                                    fos.write(bitmapdata);
                                    fos.flush();
                                    fos.close();
                                }
                            }
                            indexCount++;
                            double percent = arrayPercent  * indexCount;
                            // The percentage is truncated to an int, so 2.5 % steps show as 2, 5,
                            // 7 and so on.
                            progress.setProgress((int) percent);
                        }
                }
            } catch (Exception e){
                e.printStackTrace();
                return null;
            }
            // An empty array tells onPostExecute that every step succeeded; null from the catch
            // means failure.
            return new JSONArray();
        }
        @Override
        protected void onPostExecute(JSONArray result) {
            // mapIsLoaded is set only on success, which stops btnLoad from asking about the map
            // again.
            if(result != null){
                mapIsLoaded = true;
                Toast.makeText(getApplicationContext(), "Uspešno učitana mapa!", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(), "Greska prilikom kreiranja mape, pokusajte kasnije!", Toast.LENGTH_SHORT).show();
            }
            if(progress != null){
                progress.dismiss();
                // The horizontal dialog from loadSmallMap is replaced with a spinner, the style
                // the other loaders expect when they reuse progress.
                progress = new ProgressDialog(LoadRegionActivity.this);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
                progress.setIndeterminate(true);
            }

        }
    }
}
