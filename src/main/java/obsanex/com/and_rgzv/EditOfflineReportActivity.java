package obsanex.com.and_rgzv;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.location.LocationListener;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.osgeo.proj4j.BasicCoordinateTransform;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.overlay.GroundOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import uk.co.senab.photoview.PhotoView;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import com.facebook.drawee.backends.pipeline.Fresco;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.osgeo.proj4j.CRSFactory;
import org.osgeo.proj4j.CoordinateReferenceSystem;
import org.osgeo.proj4j.ProjCoordinate;
import org.osmdroid.api.IMapController;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.wms.WMSTileSource;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;
import android.location.Location;
import android.widget.ArrayAdapter;
import android.widget.Button;
import com.facebook.common.util.UriUtil;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import javax.net.ssl.HttpsURLConnection;
import org.apache.commons.io.IOUtils;
import java.io.BufferedReader;
import java.io.FileReader;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import java.net.HttpURLConnection;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.text.Html;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import java.io.FileNotFoundException;

/**
 * Implementing OnDateSetListener lets this activity be passed directly as the callback for a
 * DatePickerDialog.
 *
 * Shows the map for one stored report. Online, it draws WMS tiles requested in UTM zone 34N;
 * offline, it draws pre-saved tiles and per-zoom overlay images, bounded by the first offline map
 * row.
 *
 * Screen for editing a report: photos with matching map markers, and questionnaire answers that
 * are validated before they are posted.
 *
 * Street lookup for a settlement. Streets come from a JSON file whose path is stored on the first
 * offline address when there is one, otherwise from the street service over HTTPS.
 *
 * Activity for editing a stored offline report. It shows the report's answers, photos and address,
 * places photo markers on the map, and draws an offline map image with point labels on top.
 *
 * Screen for editing a report saved offline. It shows the report's server and local photos as a
 * list and as map markers. It also offers an address picker and the questionnaire pre-filled with
 * saved answers, and it submits the changes through postAnswers.
 */
public class EditOfflineReportActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    //<editor-fold desc="Variables">
    SSLSocketFactory sslSocketFactory;
    /**
     * Web view that showMap and showMapFromAddress load with a drawgeom URL. Both turn on
     * JavaScript and built-in zoom while hiding the on-screen zoom buttons.
     */
    WebView displayMap;
    public static MyAppDatabase myAppDatabase;
    /**
     * Questionnaire name read by display_Report in the background. The setText in onCreate runs
     * before that read finishes, so onPostExecute sets the toolbar text again. The photo click
     * handlers pass this value to FullImageActivity.
     */
    String title;
    /**
     * Questions of the questionnaire, loaded by display_Report only when the report row exists.
     * onPostExecute walks them in order and builds one input group per row; consecutive rows that
     * share a question id share one title.
     */
    List<Question> questionInDB;
    /**
     * Every stored offline address row. The opstine, naselja, ulice and brojevi loaders only read
     * element 0, which carries the codes, names and JSON file paths of a downloaded region.
     */
    List<AddressOffline> addressOfflineInDB;
    /**
     * Server image rows for the report id held in update, loaded only when update is above 0. Both
     * display_Report and refreshImages iterate them to build list entries with remote thumbnails.
     */
    List<ImageDb> imageInDB;
    /**
     * Answer header row for update. Its hash names the remote photo folder; when getHash returns
     * the literal text "null", the folder name is update itself.
     */
    QuestionnaireAnswers questionnaireAnswersInDb;
    /**
     * The report row, read synchronously in onCreate by reports_id. refreshImages, Encode_image
     * and PostImagesAsyncTask all set fields on this same object and write it back, so each write
     * starts from the values the previous one left on it.
     */
    Report reportsInDb;
    /**
     * Offline map rows; only the first is read. Its box text is split on commas into north
     * latitude, west longitude, south latitude and east longitude, then an optional zoom at index
     * 4 and an optional dash-separated zoom range at index 5.
     */
    List<MapOffline> mapOfflineInDb;
    /**
     * Address rows for update. When the report's saved JSON address has no opstina code,
     * display_Report copies every row in turn into the selection fields, so the last row's values
     * remain.
     */
    List<Address> addressInDb;
    /**
     * Code of the chosen ulica. It comes from the saved JSON address, is parsed from the offline
     * row's text, or is taken from uliceID when the user picks a name; fillBrojevi filters house
     * numbers by it.
     */
    Long broj_ulice;
    /**
     * Copy of the offline row's street code, taken in fillUlice just before fillBrojevi runs for
     * that street.
     */
    Long sessionBrojUlice;
    /**
     * Codes of the selected opstina and naselja. fillNaselja, getNaselja and getUlice compare
     * against them to decide whether to restore the saved name or show a generic hint.
     */
    int broj_opstine;
    int broj_naselja;
    /**
     * Names of the current address parts. They start from the saved address, serve as hints in the
     * four pickers, and are copied into every address object built by the brojevi pick handler.
     */
    String ime_opstine;
    String ime_naselja;
    String ime_ulice;
    String kucni_broj;
    String sessionImeUlice;
    /**
     * Id of the question built just before the current one in display_Report. A row with the same
     * id adds its input under the existing title instead of writing a new one.
     */
    int prev_question;
    /**
     * Title tag of the previous question, reused as tvField when the id repeats. As a result,
     * every AnswerList entry of one question points postAnswers at the same title for its error
     * marks.
     */
    String prev_tvField;
    String tvField;

    //storage
    JSONArray storageArray = new JSONArray();
    /**
     * Raw lists with no element type, so every read needs a cast.
     * patternTag holds field ids, and patternArray holds the allowed decimal count at the same
     * position.
     */
    ArrayList patternArray = new ArrayList<>();
    ArrayList patternTag = new ArrayList<>();

    /**
     * Absolute paths of the photos saved by Encode_image, appended in the order their encoding
     * finishes.
     */
    List imageNameArray = new ArrayList<>();
    List oldImageNameArray = new ArrayList<>();

    //images
    int newPic;
    /**
     * Count of photos shown. display_Report counts server and offline photos and Encode_image adds
     * one per saved photo. The camera button refuses once the count reaches 5.
     */
    int numPic;
    /**
     * Running id for the image views and cancel buttons. refreshImages keeps increasing it instead
     * of resetting it, so ids given on a rebuild differ from earlier ones.
     */
    int picId;
    /**
     * Running id given to each new camera thumbnail in onActivityResult.
     */
    int imageId;
    String hash;
    /**
     * imageList and markerList share positions, so an image and its marker are removed together.
     * Holds the offline photos of the report with their coordinates and labels.
     */
    List<Image> imageList = new ArrayList<>();

    //map
    RgzMapView mapView;
    /**
     * Primitive doubles start at 0.0, so an unassigned coordinate looks the same as a real zero.
     * Values below 1 in both coordinates are treated as no location fix yet.
     */
    double latitude, latitudeFirst;
    /**
     * Device position, written by pozoviLokaciju and makeUseOfNewLocation. Each new photo and the
     * map readouts take its value at the moment they run. The First pair holds the first photo's
     * position, which PostImagesAsyncTask uses as the coordinates of a new report.
     */
    private double longitude, longitudeFirst;
    /**
     * Converts WGS84 longitude/latitude to UTM zone 34N metres. It is built once in onCreate and
     * reused for every online tile URL.
     */
    BasicCoordinateTransform transform;
    /**
     * Markers for the offline and new photos only. display_Report puts the server photo markers on
     * the map without adding them here.
     */
    ArrayList<Marker> markerList = new ArrayList<>();
    /**
     * Last decoded overlay image. One field serves both overlay files and every zoom change, so
     * after a load it holds whichever file was decoded last.
     */
    Bitmap bitmapOverlay;
    /**
     * Offline map image scaled to a width-by-width square. reloadMap decodes the file only while
     * this is null and reuses the bitmap afterwards.
     */
    Bitmap offlineMapBitmap;
    String pathOfflineMap;
    /**
     * Whole zoom level whose offline overlays are loaded. The offline onZoom handler compares the
     * truncated new level with it and reloads the PNGs only when the whole number changes.
     */
    int zoomNow;
    double latitudeMin; double latitudeMax; double longitudeMin; double longitudeMax;//map bounding box
    /**
     * Scroll limit of the offline map, built from the first offline row in onCreate. Each offline
     * overlay image is stretched between its north-west and south-east corners, so the overlay
     * code needs it set first.
     */
    BoundingBox boundingBoxAreaLimit;
    /**
     * Single overlay objects created on first use. Later loads only swap their image and position,
     * so the map holds at most one of each.
     */
    GroundOverlay groundOverlayStreet;
    GroundOverlay groundOverlayCity;


    /**
     * Starts as null, unlike running below. Testing it in a condition before it is assigned throws
     * NullPointerException.
     * Null until locationUserOnMap finds stored offline maps.
     */
    Boolean activateLooper;
    /**
     * True while a checkScroll poll is running its check; reset to false once the overlay fetch
     * has been started.
     */
    Boolean running = false;

    //</editor-fold>

    //Adresa
    AutoCompleteTextView opstine;
    /**
     * Pickers created in display_Report when the report has an address. Each is filled by its
     * loader, and its item click starts the loader for the next level down.
     */
    AutoCompleteTextView naseljaAuto;
    AutoCompleteTextView ulice;
    AutoCompleteTextView brojevi;

    //<editor-fold desc="Variables">
    ImageButton panning;
    /**
     * Coordinate readout inside the no-location dialogs. It shows "0.0" in red until a looper
     * finds a fix, then the coordinates in green.
     */
    TextView textViewRez;
    JSONArray reportsArray = new JSONArray();
    //</editor-fold>

    //<editor-fold desc="Variables">
    private String image_name;
    private String encoded_string;
    //</editor-fold>

    //<editor-fold desc="Variables">
    List<AnswerList> answerList = new ArrayList<>();
    /**
     * Longitude and latitude objects of the server photos, one per imageInDB row in the same
     * order. showMap draws them as purple points numbered as photos from the base.
     */
    JSONArray locationImages = new JSONArray();
    //</editor-fold>

    //<editor-fold desc="Variables">

    private ArrayList radioAnswers = new ArrayList<>();
    /**
     * Question ids parallel to radioAnswers: the id at index i says which question the answer text
     * at index i belongs to. postAnswers reads the answer at the first index of a question's id.
     */
    private ArrayList radioIds = new ArrayList<>();

    //</editor-fold>

    //<editor-fold desc="Variables">
    AlertDialog alertNoLocation;
    //</editor-fold>
    int address_data;
    //<editor-fold desc="Global Map Objects">
    MyLocationNewOverlay mLocationOverlay;

    /**
     * Coordinates of the picked house number, taken from the geometry lists at the picked position
     * and stored as x and y in the address object.
     */
    Double geometryX;
    Double geometryY;
    float x;
    float y;
    /**
     * Pixel position where reloadMap draws the current-location dot and its label on the offline
     * map image.
     */
    float userX;
    float userY;
    //</editor-fold>
    String opstineSync;
    String opstinaIme;
    int report;

    //<editor-fold desc="Global Variables">
    String curDate;
    /**
     * Path of the camera output file. createImageFile sets it before the capture starts, and
     * onActivityResult and Encode_image decode that file afterwards, so a capture has to come
     * through takePhoto.
     */
    String mCurrentPhotoPath;
    PhotoView imageMap;
    RelativeLayout layout;
    FrameLayout frameMap;
    /**
     * Id of the date view whose picker is open. Each date view's click listener stores its id here
     * before showing the picker, and onDateSet writes the chosen date into that view.
     */
    int dateViewID;
    ProgressBar loadingBar;
    RelativeLayout imageMapBlock;

    //</editor-fold>

    Bitmap bitmap = null;
    // Variables
    /**
     * A value above 0 means an existing report. It is also the fallback folder name for its
     * images.
     * A positive value means server photos are loaded, and it names their folder when no hash is
     * set.
     */
    int update;
    int reports_id;
    /**
     * Address objects for the submit. Each brojevi pick appends one, and the submit button appends
     * a placeholder when the address is unchanged. PostImagesAsyncTask stores the array only when
     * haveChangeOnAddress is true.
     */
    JSONArray answerAddress = new JSONArray();
    /**
     * Objects with pixel x and y values that reloadMap draws as numbered red points on the offline
     * map image.
     */
    JSONArray pointsArray = new JSONArray();
    /**
     * Dialog shared by fillNaselja, fillUlice, getUlice and getUliceAgain. Each of them shows,
     * updates or dismisses it, so their messages and progress values overwrite one another.
     */
    ProgressDialog progress;
    ProgressDialog progressOpstine;
    ProgressDialog progressNaselja;
    ProgressDialog progressBrojevi;
    /**
     * Submit dialog, created at the end of display_Report's onPostExecute. postAnswers and
     * PostImagesAsyncTask dismiss it on their exit paths.
     */
    ProgressDialog progresInsert;
    //Varijable za padajuce liste - autocomplete
    JSONArray arrayOpstine = new JSONArray();
    JSONArray arrayBrojevi = new JSONArray();
    JSONArray arrayNaselja = new JSONArray();
    JSONArray arrayUlice = new JSONArray();
    /**
     * Final fixes only the reference. Refill these lists by clearing them, since they cannot be
     * replaced with new lists.
     * Code and name lists for the address fields. Each code list runs in parallel with its name
     * list or with its adapter order.
     */
    final ArrayList opstineID = new ArrayList();
    final ArrayList naseljaID = new ArrayList();
    final ArrayList uliceID = new ArrayList();
    final ArrayList brojeviID = new ArrayList();
    final ArrayList geometryXArray = new ArrayList();
    final ArrayList geometryYArray = new ArrayList();
    final ArrayList opstineList = new ArrayList();
    final ArrayList naseljaList = new ArrayList();
    final ArrayList ulicaList = new ArrayList();
    final ArrayList brojeviList = new ArrayList();

    /**
     * Both flags start as null. Unboxing either one before its first assignment throws
     * NullPointerException.
     * isAddressDone marks a complete address. haveChangeOnAddress marks that the user picked a new
     * one.
     */
    Boolean isAddressDone;
    Boolean haveChangeOnAddress;

    /**
     * Saved answers split out of the report's answer JSON, with the question id and answer text at
     * the same index. A checkbox question with several checked boxes repeats its id, one entry per
     * box.
     */
    ArrayList answerIdQuestion = new ArrayList();
    ArrayList answerValue = new ArrayList();

    /**
     * The one listener registered for location updates. pozoviLokaciju removes the old listener
     * before making a new one, and onDestroy and PostImagesAsyncTask remove it.
     */
    LocationListener locationListener;
    /**
     * Set once the fine-location permission has been requested, so pozoviLokaciju does not ask
     * again on the same screen.
     */
    boolean locationPermissionAsked;

    /**
     * Repeating poll that refreshes the location every 2 seconds while offline. locationUserOnMap
     * starts it and PostImagesAsyncTask clears it.
     */
    Runnable runnableOfflineMap;
    Handler handlerOfflineMap;
    /**
     * Poll used by the no-location dialogs. Both loopers replace these two fields with a new
     * handler and runnable each time they start.
     */
    Handler handlerLocation;
    Runnable runnableLocation;
    /**
     * Scroll-settle poll from checkScroll. scrollTime is the time of the latest scroll or zoom
     * event, and isScrolling tells the map listener that a poll is already pending.
     */
    Handler handlerCheckScroll;
    Runnable runnableCheckScrollMap;
    long scrollTime;
    Boolean isScrolling = false;
    // Set by the street loader EditOfflineReportActivity$42.
    boolean secondTime;
    int ulica_naselja;
    int naselje_args;

    /**
     * Builds the screen in a fixed order: window setup, permission requests, intent extras,
     * synchronous reads of the report and offline map rows, the background display_Report load,
     * the map setup and the click handlers. display_Report's onPostExecute cannot run until this
     * method returns, so its photo markers are added after every overlay set up here.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the questionnaire layout. Views such as linearScroll, relativeID,
        // relativeQuestionnaireActivity, mapView, frameMap and tvToolbar are looked up by id from
        // it.
        setContentView(R.layout.activity_questionnaire);

        // With portrait fixed, turning the device does not recreate the activity, which would
        // otherwise restart the loaders and location polls.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolBarMenu = (Toolbar) findViewById(R.id.toolBarMenu);
        setSupportActionBar(toolBarMenu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Gives the flag a value before reloadMap tests it with !activateLooper.
        activateLooper = false;

        // Socket factory built by SSLFactory from the application context. It is set on the HTTPS
        // connections of the address loaders and of DownloadImageTask.
        sslSocketFactory = new SSLFactory().createSSLFactory(getApplicationContext());

        // Fresco has to be initialised before the SimpleDraweeView in the no-location dialogs
        // loads its animated image.
        Fresco.initialize(this);

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        // Header date: abbreviated weekday, then day.month.year separated by dots, in the default
        // locale.
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd.MM.yyyy");
        String formattedDate = df.format(c.getTime());
        TextView tvDate = (TextView) findViewById(R.id.tvDate);
        tvDate.setText(formattedDate);

        // Fine location is requested only when neither fine nor coarse is granted, and then
        // pozoviLokaciju does not ask again. Both requests share request code 1, and onCreate
        // carries on without waiting for the answers.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            locationPermissionAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

        // Storage permission is requested separately with the same request code 1, and
        // onRequestPermissionsResult does not tell the two answers apart.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        Intent intent = getIntent();
        // Both extras default to 0. reports_id selects the report row. A positive update marks an
        // existing report and is also the id used for its server images, answer header and address
        // rows.
        reports_id = intent.getIntExtra("id", 0);
        update = intent.getIntExtra("update", 0);

        // Selects the questionnaire whose questions and name display_Report loads.
        int id_questionnaire = intent.getIntExtra("id_questionnaire", 0);

        TextView tvToolbar = (TextView) findViewById(R.id.tvToolbar);
        tvToolbar.setText(title);

        // Read on the main thread. The map centring below and display_Report check the result for
        // null before using it.
        reportsInDb = MyAppDatabase.getInstance(getApplicationContext()).myDao().loadReportById(reports_id);

        mapOfflineInDb = MyAppDatabase.getInstance(getApplicationContext()).myDao().getAllMapOffline();

        frameMap = (FrameLayout) findViewById(R.id.frameMap);

        // Runs in the background and builds the form afterwards; everything below continues
        // without waiting for it.
        new display_Report(id_questionnaire).execute();

        // Here the map frame is made visible only when the network is up, GPS is on and a last fix
        // exists. Otherwise a dialog explains the problem, or the no-location dialog polls for a
        // fix and shows the frame later.
        if (isNetworkAvailable()) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                buildAlertMessageNoGps();
            } else {
                // The last known location is read first. Values below 1, including the unset
                // default 0 when none is known, count as having no location for the map.
                pozoviLokaciju();
                if (latitude >= 1) {
                    if (isNetworkAvailable()) {
                        frameMap.setVisibility(View.VISIBLE);
                    }
                } else {
                    buildAlertMessageNoLocationDataForMap();
                }
            }
        }

        panning = (ImageButton) findViewById(R.id.ic_center_map);

        mapView = (RgzMapView) findViewById(R.id.mapView);

        mapView.setBuiltInZoomControls(false);
        // Pinch zoom takes the place of the hidden built-in zoom buttons.
        mapView.setMultiTouchControls(true);

        CRSFactory factory = new CRSFactory();
        CoordinateReferenceSystem srcCrs = factory.createFromName("EPSG:4326");
        CoordinateReferenceSystem dstCrs = factory.createFromName("EPSG:32634");
        // Source is WGS84 longitude/latitude and target is UTM zone 34N in metres; the tile URL
        // builder below uses this transform for every request.
        transform = new BasicCoordinateTransform(srcCrs, dstCrs);

        if (isNetworkAvailable()) {

            // Online tiles come from a WMS whose base URL ends with BBOX=. getTileURLString
            // computes each tile's box in UTM and appends it, so osmdroid's slippy-map tiles are
            // served by a service that works in UTM.
            ITileSource tileSource = new WMSTileSource("FietsRegionaal", new String[]{"https://basemap.geosrbija.rs/basemap_cache/mapcache.ashx?LAYERS=ss_novi&VERSION=1.1.1&SERVICE=WMS&REQUEST=GetMap&SRS=EPSG:32634&WIDTH=256&HEIGHT=256&BBOX="}, "ss_novi", "1.1.1", "EPSG:32634", null ,256) {
                @Override
                public String getTileURLString(long pMapTileIndex) {
                    getBoundingBox(MapTileIndex.getX(pMapTileIndex), MapTileIndex.getY(pMapTileIndex), MapTileIndex.getZoom(pMapTileIndex));

                    // tile2lon gives a tile's west edge, and x + 1 gives its east edge. At zoom 1,
                    // tile x 1 spans longitude 0 (1/2 × 360 − 180) to 180.
                    double lonMin = tile2lon(MapTileIndex.getX(pMapTileIndex), MapTileIndex.getZoom(pMapTileIndex));
                    // Tile rows count downward from the north, so row y's north edge is
                    // tile2lat(y) and its south edge is tile2lat(y + 1).
                    double latMin = tile2lat(MapTileIndex.getY(pMapTileIndex) + 1, MapTileIndex.getZoom(pMapTileIndex));
                    double latMax = tile2lat(MapTileIndex.getY(pMapTileIndex), MapTileIndex.getZoom(pMapTileIndex));
                    double lonMax = tile2lon(MapTileIndex.getX(pMapTileIndex) + 1, MapTileIndex.getZoom(pMapTileIndex));

                    ProjCoordinate srcCoordMIN = new ProjCoordinate(lonMin, latMin);
                    ProjCoordinate dstCoorMin = new ProjCoordinate();
                    // After the transform, x is the easting and y the northing in metres. The
                    // variables named latitude...Map below hold eastings, and the longitude...Map
                    // ones hold northings.
                    transform.transform(srcCoordMIN, dstCoorMin);

                    ProjCoordinate srcCoordMax = new ProjCoordinate(lonMax, latMax);
                    ProjCoordinate dstCoorMax = new ProjCoordinate();
                    transform.transform(srcCoordMax, dstCoorMax);

                    // Each value is rounded up at the second decimal, e.g. an easting of
                    // 500000.121 becomes 500000.13. Neighbouring tiles compute their shared edge
                    // from the same number, so they round it the same way.
                    BigDecimal latitudeMinMap = new BigDecimal(dstCoorMin.x).setScale(2, RoundingMode.CEILING);
                    BigDecimal longitudeMinMap = new BigDecimal(dstCoorMin.y).setScale(2, RoundingMode.CEILING);
                    BigDecimal latitudeMaxMap = new BigDecimal(dstCoorMax.x).setScale(2, RoundingMode.CEILING);
                    BigDecimal longitudeMaxMap = new BigDecimal(dstCoorMax.y).setScale(2, RoundingMode.CEILING);

                    // Order is min easting, min northing, max easting, max northing: the
                    // south-west corner first, then the north-east one.
                    String newBBox = new StringBuilder().append(latitudeMinMap).append(",").append(longitudeMinMap).append(",").append(latitudeMaxMap).append(",").append(longitudeMaxMap).toString();

                    return new StringBuilder().append(getBaseUrl()).append(newBBox).toString();
                }
            };

            mapView.setTileSource(tileSource);

            // A DelayedMapListener with a 0 ms delay passes events straight through. The first
            // scroll or zoom starts one checkScroll poll; later events only move scrollTime
            // forward, so that poll keeps waiting until movement stops.
            mapView.setMapListener(new DelayedMapListener(new MapListener() {
                @Override
                public boolean onScroll(ScrollEvent event) {
                    scrollTime = System.currentTimeMillis();
                    if (!isScrolling) {
                        isScrolling = true;
                        checkScroll();
                    }
                    return false;
                }

                @Override
                public boolean onZoom(ZoomEvent event) {
                    scrollTime = System.currentTimeMillis();
                    if (!isScrolling) {
                        isScrolling = true;
                        checkScroll();
                    }
                    return false;
                }
            }, 0L));
        } else {
            // Offline: tiles and overlay images come only from app files under the Pictures
            // directory.
            mapView.setVisibility(View.VISIBLE);
            File storage = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File folderOffline = new File(storage + File.separator + "offline" + File.separator);
            // MAPNIK is set only as the map's own source. With the data connection off it
            // downloads nothing, and the file-based TilesOverlay below draws the saved tiles.
            mapView.setTileSource(TileSourceFactory.MAPNIK);
            mapView.setUseDataConnection(false);

            // Zoom range used when there is no offline row or its box has no range at index 5.
            int zoomMin = 12;
            int zoomMax = 20;

            if (mapOfflineInDb.size() > 0) {
                String[] cord = mapOfflineInDb.get(0).getBox().split(",");
                // Index 5 holds the range with dashes, and its first and last parts are the
                // limits. For a sixth value of 14-15-16, the map is limited to zooms 14 through
                // 16.
                if(cord.length > 5) {
                    String[] zooms = cord[5].split("-");
                    if(zooms.length > 0) {
                        zoomMin = Integer.parseInt(zooms[0]);
                        zoomMax = Integer.parseInt(zooms[zooms.length - 1]);
                        mapView.setMaxZoomLevel((double) zoomMax);
                        mapView.setMinZoomLevel((double) zoomMin);
                    }
                }
                // The first four values become the scroll limit in the order north, west, south,
                // east. This field is also where every offline overlay image is positioned.
                boundingBoxAreaLimit = new BoundingBox();
                boundingBoxAreaLimit.setLatNorth(Double.valueOf(cord[0]));
                boundingBoxAreaLimit.setLonWest(Double.valueOf(cord[1]));
                boundingBoxAreaLimit.setLatSouth(Double.valueOf(cord[2]));
                boundingBoxAreaLimit.setLonEast(Double.valueOf(cord[3]));
                mapView.setScrollableAreaLimitDouble(boundingBoxAreaLimit);
            }

            // Records the starting whole zoom, so onZoom reloads overlays only after a change.
            zoomNow = (int) mapView.getZoomLevelDouble();

            // Arguments: the folder of saved tiles, the zoom range, 256-pixel tiles and the .png
            // extension.
            CustomBitmapTileSourceBase customBitmapTileSourceBase = new CustomBitmapTileSourceBase(folderOffline.getPath(), zoomMin, zoomMax, 256, ".png");
            MapTileModuleProviderBase moduleProvider = new MapTileFileAssetsProvider(customBitmapTileSourceBase);

            SimpleRegisterReceiver simpleReceiver = new SimpleRegisterReceiver(getApplicationContext());

            // Provider with the single file module. It is drawn by a TilesOverlay added to the
            // overlay list, above the map's own MAPNIK layer, which does not download.
            MapTileProviderArray tileProviderArray = new MapTileProviderArray(customBitmapTileSourceBase, simpleReceiver, new MapTileModuleProviderBase[]{moduleProvider});

            TilesOverlay tilesOverlay = new TilesOverlay(tileProviderArray, getApplicationContext());
            mapView.getOverlays().add(tilesOverlay);

            // Offline listener. Scrolling does nothing. Each change of whole zoom loads
            // overlay1.png into groundOverlayStreet and overlay2.png into groundOverlayCity from
            // offlineOverlay/<zoom>/, when those files exist.
            mapView.setMapListener(new DelayedMapListener(new MapListener() {
                @Override
                public boolean onScroll(ScrollEvent event) {
                    return false;
                }

                @Override
                public boolean onZoom(ZoomEvent event) {
                    // The cast truncates, so 15.9 and 15.1 are both zoom 15.
                    int zoomEvent = (int) event.getZoomLevel();
                    if (zoomEvent != zoomNow) {
                        File storage = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        File fileOfflineOverlay = new File(storage + File.separator + "offlineOverlay" + File.separator + zoomEvent + File.separatorChar + "overlay1.png");
                        if (fileOfflineOverlay.exists()) {
                            bitmapOverlay = BitmapFactory.decodeFile(fileOfflineOverlay.getPath());
                            // A file that does not decode leaves the overlay showing the image of
                            // the previous zoom.
                            if (bitmapOverlay != null) {
                                // Reusing the overlay keeps a single street image on the map; a
                                // new overlay is created only the first time.
                                if (groundOverlayStreet != null) {
                                    groundOverlayStreet.setImage(bitmapOverlay);
                                    groundOverlayStreet.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                } else {
                                    groundOverlayStreet = new GroundOverlay();
                                    groundOverlayStreet.setImage(bitmapOverlay);
                                    groundOverlayStreet.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                    // A new overlay here goes to the end of the list and draws
                                    // above the earlier overlays, unlike the insert at size − 2
                                    // used further down.
                                    mapView.getOverlayManager().add(groundOverlayStreet);
                                }
                                mapView.invalidate();
                                isScrolling = false;
                            }
                        }

                        File fileOfflineOverlay2 = new File(storage + File.separator + "offlineOverlay" + File.separator + zoomEvent + File.separatorChar + "overlay2.png");
                        if (fileOfflineOverlay2.exists()) {
                            bitmapOverlay = BitmapFactory.decodeFile(fileOfflineOverlay2.getPath());
                            if (bitmapOverlay != null) {
                                if (groundOverlayCity != null) {
                                    groundOverlayCity.setImage(bitmapOverlay);
                                    groundOverlayCity.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                } else {
                                    groundOverlayCity = new GroundOverlay();
                                    groundOverlayCity.setImage(bitmapOverlay);
                                    groundOverlayCity.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                    mapView.getOverlayManager().add(groundOverlayCity);
                                }
                                mapView.invalidate();
                                isScrolling = false;
                            }
                        }
                        // Updated even when no file existed, so the same zoom is not tried again.
                        zoomNow = zoomEvent;
                    }
                    return false;
                }
            }, 0L));
        }

        // Location overlay fed by GPS and by the network provider.
        GpsMyLocationProvider prov = new GpsMyLocationProvider(this);
        prov.addLocationSource(LocationManager.NETWORK_PROVIDER);
        mLocationOverlay = new MyLocationNewOverlay(prov, mapView);
        mLocationOverlay.enableMyLocation();

        mapView.setFlingEnabled(true);

        // Added after the tile overlay, so the location dot draws above the tiles.
        mapView.getOverlays().add(mLocationOverlay);


        // An existing report opens at zoom 19, centred on its stored coordinates.
        if (reportsInDb != null) {
            IMapController mapController = mapView.getController();
            mapController.setZoom(19.0);

                // Both values are unboxed when the GeoPoint is built, so the report row must carry
                // coordinates.
                Double lat = reportsInDb.getLatitude();
                Double lon = reportsInDb.getLongitude();

                GeoPoint startPoint = new GeoPoint(lat, lon);

                mapController.setCenter(startPoint);

            if (mapOfflineInDb.size() > 0) {
                // Offline with a stored map: the overlays for the starting zoom are loaded now,
                // because onZoom fires only on a later change.
                if (!isNetworkAvailable()) {
                    // Read again after setZoom(19.0), so it names the level the map actually
                    // shows.
                    zoomNow = (int) mapView.getZoomLevelDouble();
                    File storage = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    File fileOfflineOverlay = new File(storage + File.separator + "offlineOverlay" + File.separator + zoomNow + File.separatorChar + "overlay1.png");
                    if (fileOfflineOverlay.exists()) {
                        bitmapOverlay = BitmapFactory.decodeFile(fileOfflineOverlay.getPath());
                        if (bitmapOverlay != null) {
                            if (groundOverlayStreet != null) {
                                groundOverlayStreet.setImage(bitmapOverlay);
                                groundOverlayStreet.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                            } else {
                                groundOverlayStreet = new GroundOverlay();
                                groundOverlayStreet.setImage(bitmapOverlay);
                                groundOverlayStreet.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                // Inserted at size − 2, below the last two overlays. When the file
                                // tile overlay and the location overlay are the only entries, size
                                // − 2 is 0, so the image goes first and both of them draw over it.
                                mapView.getOverlayManager().add(mapView.getOverlays().size() - 2, groundOverlayStreet);
                            }
                            mapView.invalidate();
                            isScrolling = false;
                        }
                    }

                    File fileOfflineOverlay2 = new File(storage + File.separator + "offlineOverlay" + File.separator + zoomNow + File.separatorChar + "overlay2.png");
                    if (fileOfflineOverlay2.exists()) {
                        bitmapOverlay = BitmapFactory.decodeFile(fileOfflineOverlay2.getPath());
                        if (bitmapOverlay != null) {
                            if (groundOverlayCity != null) {
                                groundOverlayCity.setImage(bitmapOverlay);
                                groundOverlayCity.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                            } else {
                                groundOverlayCity = new GroundOverlay();
                                groundOverlayCity.setImage(bitmapOverlay);
                                groundOverlayCity.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                mapView.getOverlayManager().add(mapView.getOverlays().size() - 2, groundOverlayCity);
                            }
                            mapView.invalidate();
                            isScrolling = false;
                        }
                    }
                }
            }
        } else {
            // No report row: the offline map is centred from the first offline row. The thread
            // only posts to the UI thread, so all of this runs there.
            if (mapOfflineInDb.size() > 0) {
                if (!isNetworkAvailable()) {
                    new Thread() {
                        public void run() {
                            EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // In this path the first row's path text is split on
                                        // commas as the latitude and longitude of the map centre.
                                        // With fewer than two parts, nothing is changed.
                                        String center = mapOfflineInDb.get(0).getPath();
                                        String[] cordCenter = center.split(",");
                                        if (cordCenter.length > 1) {
                                            // These locals shadow the location fields, which keep
                                            // the device position.
                                            double latitude = Double.valueOf(cordCenter[0]);
                                            double longitude = Double.valueOf(cordCenter[1]);

                                            String coordinate = mapOfflineInDb.get(0).getBox();
                                            String[] cord = coordinate.split(",");
                                            // Index 4 sets both the starting zoom and the lowest
                                            // zoom allowed.
                                            if(cord.length > 4) {
                                                double zoom = Double.valueOf(cord[4]);
                                                mapView.setMinZoomLevel(zoom);
                                                mapView.getController().setZoom(zoom);
                                            }

                                            GeoPoint startPoint = new GeoPoint(latitude, longitude);
                                            mapView.getController().setCenter(startPoint);

                                            // A local box with the same name shadows the field.
                                            // Both are built from the same four values, so the
                                            // overlays placed here and those placed in onZoom line
                                            // up.
                                            BoundingBox boundingBoxAreaLimit = new BoundingBox();
                                            boundingBoxAreaLimit.setLatNorth(Double.valueOf(cord[0]));
                                            boundingBoxAreaLimit.setLonWest(Double.valueOf(cord[1]));
                                            boundingBoxAreaLimit.setLatSouth(Double.valueOf(cord[2]));
                                            boundingBoxAreaLimit.setLonEast(Double.valueOf(cord[3]));
                                            mapView.setScrollableAreaLimitDouble(boundingBoxAreaLimit);

                                            if (cord.length > 5) {
                                                String[] zooms = cord[5].split("-");
                                                if (zooms.length > 0) {
                                                    mapView.setMaxZoomLevel(Double.parseDouble(zooms[zooms.length - 1]));
                                                }
                                            }

                                            // The same two-overlay load as for a report, at the
                                            // zoom just set.
                                            zoomNow = (int) mapView.getZoomLevelDouble();
                                            File storage = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                                            File fileOfflineOverlay = new File(storage + File.separator + "offlineOverlay" + File.separator + zoomNow + File.separatorChar + "overlay1.png");
                                            if (fileOfflineOverlay.exists()) {
                                                bitmapOverlay = BitmapFactory.decodeFile(fileOfflineOverlay.getPath());
                                                if (bitmapOverlay != null) {
                                                    if (groundOverlayStreet != null) {
                                                        groundOverlayStreet.setImage(bitmapOverlay);
                                                        groundOverlayStreet.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                                    } else {
                                                        groundOverlayStreet = new GroundOverlay();
                                                        groundOverlayStreet.setImage(bitmapOverlay);
                                                        groundOverlayStreet.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                                        mapView.getOverlayManager().add(mapView.getOverlays().size() - 2, groundOverlayStreet);
                                                    }
                                                    mapView.invalidate();
                                                    isScrolling = false;
                                                }
                                            }

                                            File fileOfflineOverlay2 = new File(storage + File.separator + "offlineOverlay" + File.separator + zoomNow + File.separatorChar + "overlay2.png");
                                            if (fileOfflineOverlay2.exists()) {
                                                bitmapOverlay = BitmapFactory.decodeFile(fileOfflineOverlay2.getPath());
                                                if (bitmapOverlay != null) {
                                                    if (groundOverlayCity != null) {
                                                        groundOverlayCity.setImage(bitmapOverlay);
                                                        groundOverlayCity.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                                    } else {
                                                        groundOverlayCity = new GroundOverlay();
                                                        groundOverlayCity.setImage(bitmapOverlay);
                                                        groundOverlayCity.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                                        mapView.getOverlayManager().add(mapView.getOverlays().size() - 2, groundOverlayCity);
                                                    }
                                                    mapView.invalidate();
                                                    isScrolling = false;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A failure while parsing the row's text only skips the
                                        // centring and the overlays.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }.start();
                }
            }
        }

        // Centres on the location overlay's fix at zoom 17; a null fix or one at 0,0 is ignored.
        // Online, isScrolling is cleared and a new checkScroll poll is started directly, so WMS
        // overlays are fetched for the new view.
        panning.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mLocationOverlay != null) {
                    if(mLocationOverlay.getMyLocation() != null) {
                        if(!mLocationOverlay.getMyLocation().equals(new GeoPoint(0.0, 0.0))) {
                            mapView.getController().setCenter(mLocationOverlay.getMyLocation());
                            mapView.getController().setZoom(17.0);
                            isScrolling = false;
                            if (isNetworkAvailable()) {
                                checkScroll();
                            }
                        }
                    }
                }
            }
        });

        TextView linkGeosrbija = (TextView) findViewById(R.id.linkGeosrbija);
        // Opens the linked site in a browser through ACTION_VIEW.
        linkGeosrbija.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://geosrbija.rs/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        TextView linkExe = (TextView) findViewById(R.id.linkExe);
        // Opens the linked site in a browser through ACTION_VIEW.
        linkExe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://vendor.example/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    public void displayReport(){}

    /**
     * OnDateSetListener callback. The month arrives zero-based, as Calendar.MONTH expects. The
     * date is formatted in the default locale's medium date format, the same format the date
     * fields start with, and written into the view whose id is in dateViewID.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        String currentDateString = DateFormat.getDateInstance().format(c.getTime());

        TextView tvDatePicker = (TextView) findViewById(dateViewID);
        tvDatePicker.setText(currentDateString);
    }

    //Provera postojanja dostupne internet konekcije
    final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Every toolbar item, the up arrow included, goes to the back confirmation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    //Na back klik prikaz potvrdjivanja
    @Override
    public void onBackPressed() {
        //Kreiranje alert dijaloga
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The confirm button opens SearchActivity, and cancel only closes the dialog, so the back
        // key on its own never leaves the screen.
        builder.setMessage("Da li ste sigurni?");
        builder.setPositiveButton("Da", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(EditOfflineReportActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        builder.setNegativeButton("Otkaži", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Nothing restarts the location updates on resume, so they are released only here.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationListener != null) ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    //Click listener klik na slikanje
    public void takePhoto(){
        // Starts the camera only if some app handles ACTION_IMAGE_CAPTURE. createImageFile
        // reserves the output file and records its path. The FileProvider authority must match the
        // one declared for the app, and request code 10 is what onActivityResult checks.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera writes into this content URI, so after RESULT_OK the file at
                // mCurrentPhotoPath holds the full photo.
                Uri photoURI = FileProvider.getUriForFile(this, "com.example.android.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 10);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Ako nijesmo dobili vrijednosti koordinata
                        if (longitude < 1 && latitude < 1) {
                            // With no fix yet (both coordinates below 1), the location is
                            // refreshed again 2 seconds later, while the camera is still open, so
                            // Encode_image can pick up a newer position.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pozoviLokaciju();
                                }
                            }, 2000);
                        }
                    }
                });
            }
        }
    }

    //Obrada slike nakon slikanja
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed capture made with request code 10 is processed.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            try {
                //Vreme slikanja (10 sekundi ranije) za brisanje slike iz galerije
                Calendar now = Calendar.getInstance();
                // The cutoff is 10 seconds before now, as a 14-digit yyyyMMddHHmmss number.
                // deleteLastCapturedImage removes the newest gallery photo only if that photo's
                // taken time is not earlier than this.
                now.add(Calendar.SECOND, -10);
                curDate = new SimpleDateFormat("yyyyMMddHHmmss").format(now.getTime());
                // Refreshes the position before Encode_image copies latitude and longitude into
                // the new Image.
                pozoviLokaciju();

                File file = new File(mCurrentPhotoPath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Thumbnail decode at 1/8 of each side: a 4000×3000 photo becomes 500×375.
                options.inSampleSize = 8;
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
                // Rotation is applied only when the decode succeeded and it is enabled in the
                // stored user settings, using the stored degree.
                if (bitmap != null && UserLocalStore.userLocalStore.getRotation()) {
                    int rotationDegree = UserLocalStore.userLocalStore.getRotationDegree();
                    bitmap = rotate(bitmap, rotationDegree);
                }

                if (bitmap != null) {
                    //Dodavanje slike u listu slika
                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearScroll);
                    // Each photo gets its own inflated row in linearScroll. The row's image view
                    // and cancel button take their ids from separate counters.
                    View childView = getLayoutInflater().inflate(R.layout.list_image_item, null);

                    imageId++;
                    ImageView image = (ImageView) childView.findViewById(R.id.listImageView);
                    image.setId(imageId);
                    image.setImageBitmap(bitmap);
                    image.setAdjustViewBounds(true);

                    picId++;
                    ImageButton cancelBtn = (ImageButton) childView.findViewById(R.id.listCancelBtn);
                    cancelBtn.setId(picId);

                    // The label starts with "Nova slika". refreshImages checks for it with
                    // contains("Nova") to number new photos apart from stored ones.
                    newPic++;
                    String label = "Nova slika " + newPic;
                    TextView tekstSlike = (TextView) childView.findViewById(R.id.listTextView);
                    tekstSlike.setText(label);
                    linearLayout.addView(childView);

                    File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    // Second file, for the resized copy, named with a JPEG_geo_ prefix.
                    // createTempFile adds a unique part, so photos taken in the same second do not
                    // collide.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    String imageFileName = "JPEG_geo_" + timeStamp + "_";
                    final File savefile = File.createTempFile(imageFileName, ".jpg", storageDir);

                    // Encode_image resizes into savefile in the background and deletes the camera
                    // file. Only then does it add the photo to imageList and put a marker on the
                    // map.
                    new Encode_image(savefile, mCurrentPhotoPath, label).execute();
                    // Runs at once, while Encode_image may still be working. It touches only the
                    // gallery's newest entry, not the app's own files.
                    deleteLastCapturedImage();

                    // The cancel button removes by savefile's path. That path is the image_name
                    // Encode_image stores, so removeImage can find the entry.
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removeImage(savefile.getAbsolutePath());
                        }
                    });
                }
            } catch (IOException e) {
                // Raised by createTempFile or by opening the camera file; the photo is dropped and
                // a toast asks the user to retry.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Prevelika slika za za učitavanje, pokušajte ponovo!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rotates about the origin, and createBitmap fits the result, so 90 degrees turns a 500×375
     * bitmap into 375×500. Filtering is on for smoother edges.
     */
    public static Bitmap rotate(Bitmap bitmap, int degree) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.setRotate(degree);

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    //Brisanje slike koja je nastala pozivom
    public void deleteLastCapturedImage() {
        // The projection order fixes the column indexes read below: 1 is DATA, the file path, and
        // 3 is DATE_TAKEN.
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.MIME_TYPE
        };

        // Newest photo first by DATE_TAKEN; only that first row is examined.
        final Cursor cursor = getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");
        ContentResolver contentResolver = getApplicationContext().getContentResolver();

        String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/";
        //Pronalazenje poslednje slike
        if (cursor.moveToFirst()) {
            String imageLocation = cursor.getString(1);
            String timestamp = cursor.getString(3);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            // DATE_TAKEN is in milliseconds. Formatting it as yyyyMMddHHmmss gives a 14-digit
            // number that compares with curDate in time order, because the fields run from the
            // year down to the second.
            Long takenDate = Long.valueOf(formatter.format(new Date(Long.parseLong(timestamp))));
            long earliestDate = Long.valueOf(curDate);
            File imageFile = new File(imageLocation);
            // Deletes only when the file exists, lies under the public DCIM folder and was taken
            // at or after the cutoff; older gallery photos are left alone.
            if (imageFile.exists() && imageLocation.contains(folder) && earliestDate <= takenDate) {   // Ova provjera je ako je poslednja slika nastala  pozivom i smjeti se obrisati iz fotka galerijr
                long id = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media._ID));

                Uri deleteUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                // Deletes the image by its MediaStore id through the content resolver.
                contentResolver.delete(deleteUri, null, null);
            }
        }
        cursor.close();
    }

    //Brisanje slike sa liste slika
    public void removeImage(String path) {
        // Finds the photo by its stored path, then removes the entry, its file and the marker at
        // the same index, since imageList and markerList share positions. refreshImages then
        // rebuilds the list and stores the new image JSON in the report.
        int index = 0;
        for (int i = 0; i < imageList.size(); i++) {
            Image image = imageList.get(i);
            String imagePath = image.getImage_name();
            index = i;
            if (imagePath.equals(path)) {
                break;
            }
        }
        imageList.remove(index);
        File file = new File(path);
        file.delete();
        //sredjivanje markera na mapi
        if (markerList.get(index) != null) { //nije null
            Marker marker = markerList.get(index);
            // An open info window is closed first, so it does not stay on screen after its marker
            // is gone.
            if (marker.isInfoWindowShown()) { //provera da li su prikazane informacije o markeru
                marker.closeInfoWindow();
            }
            mapView.getOverlayManager().remove(marker);
            //refresh mape
            mapView.invalidate();
            //brisemo iz liste i marker
            markerList.remove(index);
        }

        refreshImages();
        Toast.makeText(getApplicationContext(), "Uspesno ste uklonili sliku!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Validates every answer view and passes the collected answers to PostImagesAsyncTask only
     * when no question has an error. Each AnswerList entry names a view tag, a type, a required
     * flag and a title tag. The view is found by tag and its value checked for its type, and each
     * valid value becomes {id_question, answer, type} in jsArray. requiredArray records questions
     * that have a value, and errors holds the ids of questions to fix. The caller shows
     * progresInsert, and this method dismisses it when it stops.
     */
    public void postAnswers(List<AnswerList> myList, int report_id) {
        //Array u koji setujemo odgovore
        JSONArray jsArray = new JSONArray();
        String type = null;
        String fieldId = null;
        int required = -1;
        int questionId = -1;
        View view;
        int idQuestionnaire = 0;
        ArrayList requiredArray = new ArrayList();
        // A raw list of question ids; contains and indexOf compare the boxed Integers by value.
        ArrayList errors = new ArrayList();
        errors.clear();

        for (int k = 0; k < myList.size(); k++) {
            JSONObject jsObj = new JSONObject();
            try {
                progresInsert.setProgress(k + 10);

                // Every entry carries the questionnaire id, and the first one's is used.
                idQuestionnaire = myList.get(0).getIdQuestionnaire();
                //Preuzimamo vrijednosti
                type = myList.get(k).getFieldType();
                fieldId = myList.get(k).getIdField();
                required = myList.get(k).getRequired();
                String tvFieldID = myList.get(k).getTvField();
                questionId = myList.get(k).getIdQuestion();

                //Dobijamo main layout
                RelativeLayout relView = (RelativeLayout) findViewById(R.id.relativeQuestionnaireActivity);
                // The order of the instanceof tests matters. EditText and CheckBox are both
                // TextView subclasses, so they are tested before the TextView branch that handles
                // date fields. A tag with no view gives null and matches no branch, so only the
                // radio and required checks below apply to it.
                view = relView.findViewWithTag(fieldId);

                //U zavisnosti od toga koje je pitanje bitno nam je da li to neko odgovorio TJ. da li je pitanje vezano za dati ID,i ako jeste u kom [LinearLayout (u sustini radio btn mogu biti unutra), ili se mora odraditi posebna provera jer su u odvojenim LL ]
                //ako je EditText imamo odgovor u njemu
                if (view instanceof EditText) {
                    try {
                        if (type.equals("decimal")) {
                            //Ako provjeravamo type Decimal
                            EditText myEditText = (EditText) view.findViewWithTag(fieldId);
                            String value = myEditText.getText().toString();
                            if (!value.equals("")) {

                                // patternTag and patternArray were filled together, so this tag's
                                // index gives the decimal count for the field.
                                int indexPat = patternTag.indexOf(fieldId); //Vracamo index za dati field
                                int num_dec = (int) patternArray.get(indexPat); //Vraca broj decimala za traženo pitanje
                                // Digits, then one or more commas, then up to num_dec digits. With
                                // num_dec 2, "12,5" and "12," pass, "12,345" fails on its third
                                // decimal, and "12" fails for lack of a comma.
                                Pattern pattern = Pattern.compile("^\\d+[\\,]+\\d{0,"+num_dec+"}$");
                                Matcher matcher = pattern.matcher(value);

                                if (matcher.matches()) {
                                    requiredArray.add(questionId);
                                    jsObj.put("id_question", questionId);
                                    jsObj.put("answer", value);
                                    jsObj.put("type", type);

                                    // Focus plus a cleared error on success removes a mark left by
                                    // an earlier failed submit.
                                    myEditText.requestFocus();
                                    myEditText.setError(null);
                                    jsArray.put(jsObj);
                                } else {
                                    myEditText.requestFocus();
                                    myEditText.setError("Vrednost mora imati decimale, odvojene jednim [ , ] i može imati najvise " + num_dec + " decimala!");
                                    if (!errors.contains(questionId)) {
                                        errors.add(questionId);
                                    }

                                }

                            } else {
                                //Ako je pitanje required ali ovde je prazan
                                if (required == 1) {
                                    // An empty required field marks its title view, found by the
                                    // title tag, and records the question in errors.
                                    View titleView = relView.findViewWithTag(tvFieldID);
                                    if (titleView instanceof TextView) {
                                        TextView tvError = (TextView) relView.findViewWithTag(tvFieldID);
                                        tvError.setError("Polje mora biti popunjeno!");
                                        if (!errors.contains(questionId)) {
                                            errors.add(questionId);
                                        }

                                        tvError.requestFocus();

                                    }
                                }
                            }

                        } else if (type.equals("int")) {
                            //Ako provjeravamo type INT
                            EditText myEditText = (EditText) view.findViewWithTag(fieldId);
                            String value = myEditText.getText().toString();
                            if (!value.equals("")) {

                                //regex provera da li su unete cifre
                                Pattern pattern = Pattern.compile("^\\d+$");
                                Matcher matcher = pattern.matcher(value);

                                if (matcher.matches()) {
                                    requiredArray.add(questionId);
                                    jsObj.put("id_question", questionId);
                                    jsObj.put("answer", value);
                                    jsObj.put("type", type);

                                    myEditText.requestFocus();
                                    myEditText.setError(null);

                                    jsArray.put(jsObj);
                                } else {
                                    myEditText.requestFocus();
                                    myEditText.setError("Polje moža sadržati samo cifre!");
                                    if (!errors.contains(questionId)) {
                                        errors.add(questionId);
                                    }

                                }

                            } else {
                                //Ako je pitanje required ali ovde je prazan
                                if (required == 1) {
                                    View titleView = relView.findViewWithTag(tvFieldID);
                                    if (titleView instanceof TextView) {
                                        TextView tvError = (TextView) relView.findViewWithTag(tvFieldID);
                                        tvError.setError("Polje mora biti popunjeno!");
                                        if (!errors.contains(questionId)) {
                                            errors.add(questionId);
                                        }
                                        tvError.requestFocus();
                                    }
                                }

                            }

                        } else if (type.equals("tb")) {

                            // Free text: any non-empty value is kept as typed, with no pattern
                            // check.
                            EditText myEditText = (EditText) view.findViewWithTag(fieldId);
                            String value = myEditText.getText().toString();

                            if (!value.equals("")) {
                                jsObj.put("id_question", questionId);
                                jsObj.put("answer", value);
                                jsObj.put("type", type);
                                requiredArray.add(questionId);
                                jsArray.put(jsObj);
                            } else {
                                //Ako je pitanje required ali ovde je prazan
                                if (required == 1) {
                                    View titleView = relView.findViewWithTag(tvFieldID);
                                    if (titleView instanceof TextView) {
                                        TextView tvError = (TextView) relView.findViewWithTag(tvFieldID);
                                        tvError.setError("Polje mora biti popunjeno!");
                                        if (!errors.contains(questionId)) {
                                            errors.add(questionId);
                                        }

                                        tvError.requestFocus();

                                    }
                                }
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Izvinite, došlo je do neke greske u sistemu. Pokušajte ponovo.", Toast.LENGTH_LONG).show();
                        progresInsert.dismiss();
                    }
                } else if (view instanceof CheckBox) {
                    //Jesu li u pitanju cb
                    if (view instanceof CheckBox && type.equals("cb")) {
                        try {
                            CheckBox myCheckBox = (CheckBox) view.findViewWithTag(fieldId);
                            if (myCheckBox.isChecked()) {
                                jsObj.put("id_question", questionId);
                                requiredArray.add(questionId);
                                String valueCB = myCheckBox.getText().toString();
                                jsObj.put("answer", valueCB);
                                jsObj.put("type", type);

                                View titleView = relView.findViewWithTag(tvFieldID);
                                if (titleView instanceof TextView) {
                                    TextView tvError = (TextView) relView.findViewWithTag(tvFieldID);
                                    tvError.setError(null);
                                }

                                jsArray.put(jsObj);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(this, "Izvinite, došlo je do neke greske u sistemu. Pokušajte ponovo.", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (view instanceof TextView) {
                    //U pitanju je datum
                    try {

                        // Date fields are plain TextViews, filled with a date when built and again
                        // by onDateSet; empty text counts as unanswered.
                        if (type.equals("date")) {
                            TextView date = (TextView) view.findViewWithTag(fieldId);
                            String value = date.getText().toString();
                            if (!value.equals("")) {
                                requiredArray.add(questionId);
                                jsObj.put("id_question", questionId);
                                jsObj.put("answer", value);
                                jsObj.put("type", type);

                                jsArray.put(jsObj);
                            } else {
                                if (required == 1) {
                                    //Ako je pitanje required ali ovde je prazan
                                    View titleView = relView.findViewWithTag(tvFieldID);
                                    if (titleView instanceof TextView) {
                                        TextView tvError = (TextView) relView.findViewWithTag(tvFieldID);
                                        tvError.setError("Polje mora biti popunjeno!");
                                        if (!errors.contains(questionId)) {
                                            errors.add(questionId);
                                        }
                                        tvError.requestFocus();
                                    }
                                }

                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Izvinite, došlo je do neke greske u sistemu. Pokušajte ponovo.", Toast.LENGTH_LONG).show();
                        progresInsert.dismiss();
                    }
                } else if (view instanceof Spinner) {
                    //Ako je u pitanju Spinner za type dd
                    try {
                        // The first spinner item is either the placeholder or the saved answer.
                        // Only the placeholder text counts as no choice.
                        if (type.equals("dd")) {
                            Spinner mySpinner = (Spinner) view.findViewWithTag(fieldId);

                            if (mySpinner.getSelectedItem() != null) {

                                if (!mySpinner.getSelectedItem().toString().equals("Izaberi...")) {
                                    jsObj.put("id_question", questionId);
                                    requiredArray.add(questionId);
                                    String valueDD = mySpinner.getSelectedItem().toString();
                                    jsObj.put("answer", valueDD);
                                    jsObj.put("type", type);
                                    jsArray.put(jsObj);

                                } else {
                                    if (required == 1) {
                                        //Ako je pitanje required ali ovde je prazan
                                        TextView errorText = (TextView)mySpinner.getSelectedView();
                                        errorText.setError("anything here, just to add the icon");
                                        errorText.setTextColor(Color.RED);//just to highlight that this is an error
                                        errorText.setText("Polje je obavezno, i mora biti popunjeno!");
                                        if (!errors.contains(questionId)) {
                                            errors.add(questionId);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Izvinite, došlo je do neke greske u sistemu. Pokušajte ponovo.", Toast.LENGTH_LONG).show();
                        progresInsert.dismiss();
                    }
                }

                //Radio btn odvojeno
                if (type.equals("radio")) {
                    //U pitanje je RB
                    if (radioAnswers.size() != 0) {

                        try {
                            // A RadioGroup matches none of the view branches above, so the answer
                            // comes from the radio lists. indexOf gives -1 when the question has
                            // no stored answer; get(-1) then throws IndexOutOfBoundsException,
                            // which the catch below treats as unanswered.
                            int index = radioIds.indexOf(questionId);
                            String value = (String) radioAnswers.get(index);
                            requiredArray.add(questionId);
                            jsObj.put("id_question", questionId);
                            jsObj.put("answer", value);
                            jsObj.put("type", type);
                            jsArray.put(jsObj);

                        } catch (JSONException | IndexOutOfBoundsException e) {
                            //Netačan odgovor, tj. id od pitanja
                            if (required == 1) {
                                //Ako je pitanje required ali ovde je prazan
                                View titleView = relView.findViewWithTag(tvFieldID);
                                if (titleView instanceof TextView) {
                                    TextView tvError = (TextView) relView.findViewWithTag(tvFieldID);
                                    tvError.setError("Polje mora biti popunjeno!");
                                    if (!errors.contains(questionId)) {
                                        errors.add(questionId);
                                    }
                                    tvError.requestFocus();

                                }
                            }
                        }

                    } else {
                        // No radio answer is stored at all, so every required radio question is an
                        // error.
                        if (required == 1) {
                            //Ako je pitanje required ali ovde je prazan
                            View titleView = relView.findViewWithTag(tvFieldID);
                            if (titleView instanceof TextView) {
                                TextView tvError = (TextView) relView.findViewWithTag(tvFieldID);
                                tvError.setError("Polje mora biti popunjeno!");
                                if (!errors.contains(questionId)) {
                                    errors.add(questionId);
                                }
                                tvError.requestFocus();

                            }
                        }

                    }
                }
                // Final required check for every type except dd. Take a required checkbox question
                // with box A unchecked and box B checked: entry A finds no answer yet and adds an
                // error, then entry B finds the id in requiredArray and removes it. One checked
                // box anywhere in the group is therefore enough.
                if (required == 1 && !type.equals("dd")) {
                    //Ako je pitanje required
                    if (requiredArray.contains(questionId)) {
                        if (type.equals("cb")) {
                            if (requiredArray.contains(questionId)) {
                                if (errors.contains(questionId)) {
                                    int index = errors.indexOf((Integer) questionId);
                                    errors.remove(index);
                                }
                            }
                        }
                        // A required question that has an answer gets its title error cleared,
                        // which also undoes a mark left by an earlier submit.
                        View titleView = relView.findViewWithTag(tvFieldID);
                        if (titleView instanceof TextView) {
                            TextView tvError = (TextView) relView.findViewWithTag(tvFieldID);
                            tvError.requestFocus();
                            tvError.setError(null);
                        }

                    } else {
                        //Prikazati greske
                        View titleView = relView.findViewWithTag(tvFieldID);
                        if (titleView instanceof TextView) {
                            TextView tvError = (TextView) relView.findViewWithTag(tvFieldID);
                            tvError.setError("Polje mora biti popunjeno!");
                            tvError.requestFocus();
                            if (!errors.contains(questionId)) {
                                errors.add(questionId);
                            }
                        }

                    }
                }
            } catch (Exception e) {
                // Any other failure, such as a missing view or pattern entry, stops the whole
                // submit after closing the dialog.
                e.printStackTrace();
                progresInsert.dismiss();
                return;
            }
        }

                /* U pozadini ishakamo jsArray Tj. odgovore
                   ako nema gresaka! */
        if (errors.size() == 0) {
            // Only a submit with no error ids reaches the save. Otherwise the dialog closes and
            // the marked fields stay for the user to fix.
            new PostImagesAsyncTask(jsArray, idQuestionnaire, report_id).execute();
        } else {
            progresInsert.dismiss();
        }

    }

    /**
     * Rebuilds the photo list from scratch and stores the offline photos' JSON in the report.
     * Server photos from imageInDB come first, each loaded from its remote URL with its cancel
     * button hidden. Every imageList entry follows, and the marker at the same index gets the
     * entry's new label.
     */
    public void refreshImages() {
        numPic = 0;
        newPic = 0;
        // This local shadows the field. New photos are counted with it, and stored ones with
        // this.newPic, which was reset on the line above.
        int newPic = 0;
        // 1.get reference to the LinearLayout
        LinearLayout linearLayout = findViewById(R.id.linearScroll);
        // 2.remove all views (so that it is refreshed)
        linearLayout.removeAllViews();

        if (update > 0) {

            if (imageInDB.size() > 0) {
                int imgBase = 0;
                try {
                    for (ImageDb object : imageInDB) {

                        View childView = getLayoutInflater().inflate(R.layout.list_image_item, null);
                        String filename = object.getFilename();
                        Double longitude = Double.valueOf(object.getLongitude());
                        Double latitude = Double.valueOf(object.getLatitude());
                        imgBase++;

                        final ImageView image = childView.findViewById(R.id.listImageView);
                        image.setId(imgBase);

                        final String imgUrl;

                        // The remote folder is the hash when getHash is not the literal text
                        // "null", and update otherwise.
                        if(!questionnaireAnswersInDb.getHash().equals("null")) {
                            imgUrl = "https://uploads.example/assets/img/uploads/Questionnaire/" + questionnaireAnswersInDb.getHash() + "/" + filename + "";
                        }else{
                            imgUrl = "https://uploads.example/assets/img/uploads/Questionnaire/" + update + "/" + filename + "";
                        }
                        final ImageButton imageButton = childView.findViewById(R.id.listCancelBtn);

                        // runOnUiThread runs the block at once here, because refreshImages is
                        // called on the UI thread. Picasso loads into the view asynchronously, and
                        // a tap opens the remote image full screen with the questionnaire title.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Picasso.with(getApplicationContext()).load(imgUrl).into(image);

                                image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(EditOfflineReportActivity.this, FullImageActivity.class);
                                        intent.putExtra("imageUrl", imgUrl);
                                        intent.putExtra("title",title);
                                        startActivity(intent);
                                    }
                                });

                                // Server photos cannot be removed from this screen, so their
                                // cancel button is hidden.
                                imageButton.setVisibility(View.INVISIBLE);
                            }
                        });

                        numPic++;
                        String label = "Slika " + numPic;
                        // 3.2 set the child text
                        TextView tekstSlike = childView.findViewById(R.id.listTextView);
                        tekstSlike.setText(label);

                        // 4. add the child to the LinearLayout
                        linearLayout.addView(childView);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (imageList.size() > 0) {
            for (int i = 0; i < imageList.size(); i++) {
                View childView = getLayoutInflater().inflate(R.layout.list_image_item, null);

                final String imagepath = imageList.get(i).getImage_name();


                picId++;
                final ImageView image = childView.findViewById(R.id.listImageView);
                image.setId(picId);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        image.setImageDrawable(Drawable.createFromPath(imagepath));
                        image.setAdjustViewBounds(true);
                    }
                });
                ImageButton cancelBtn = childView.findViewById(R.id.listCancelBtn);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeImage(imagepath);
                    }
                });
                numPic++;

                // new images and already stored images are numbered separately
                if (imageList.get(i).getLabel().contains("Nova")) {
                    newPic++;
                } else {
                    this.newPic++;
                }
                // Labels trace like this: with a stored "Slika 1" and new "Nova slika 1" and "Nova
                // slika 2", the rebuilt list reads "Slika 1", "Nova slika 1", "Nova slika 2".
                // After a removal the numbers close up without gaps.
                String label = "Slika " + this.newPic;
                if (imageList.get(i).getLabel().contains("Nova")) {
                    label = "Nova slika " + newPic;
                }
                TextView tekstSlike = childView.findViewById(R.id.listTextView);
                tekstSlike.setText(label);
                // The marker at the same index is retitled so the map matches the list; this
                // relies on markerList having an entry for each imageList entry.
                if (markerList.get(i) != null) {
                    Marker marker = markerList.get(i);
                    marker.setTitle(label);
                }
                linearLayout.addView(childView);


                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        removeImage(imagepath);

                    }
                });
            }
        }

        // The thread only posts to the UI thread, so the JSON build and the database update both
        // run there.
        Thread thread = new Thread() {//thread
            public void run() {
                runOnUiThread(new Runnable() {//run on ui thread to change elements in UI
                    public void run() {
                        try {

                            JSONArray jsonImage = new JSONArray();

                            if (imageList.size() > 0) {
                                for (int i = 0; i < imageList.size(); i++) {
                                    JSONObject imgObj = new JSONObject();

                                    String image_name = imageList.get(i).getImage_name();
                                    double longitude = imageList.get(i).getLongitude();
                                    double latitude = imageList.get(i).getLatitude();
                                    // Set on each pass from element 0, so they end up holding the
                                    // first photo's position.
                                    longitudeFirst = imageList.get(0).getLongitude();
                                    latitudeFirst = imageList.get(0).getLatitude();
                                    imgObj.put("image_name", image_name);
                                    imgObj.put("longitude", longitude);
                                    imgObj.put("latitude", latitude);
                                    jsonImage.put(imgObj);
                                }
                            }
                            String jsonImageString = jsonImage.toString();

                            // reportObj is reportsInDb itself, so copying its own getters back
                            // changes nothing. Only the id and the image JSON can change before
                            // the write.
                            Report reportObj = reportsInDb;
                            reportObj.setId(reports_id);
                            reportObj.setIdQuestionnaire(reportsInDb.getIdQuestionnaire());
                            reportObj.setJsonAddress(reportsInDb.getJsonAddress());
                            reportObj.setJsonAnswers(reportsInDb.getJsonAnswers());
                            reportObj.setJsonImages(jsonImageString);
                            reportObj.setLatitude(reportsInDb.getLatitude());
                            reportObj.setLongitude(reportsInDb.getLongitude());
                            reportObj.setTime(reportsInDb.getTime());
                            reportObj.setDevice(reportsInDb.getDevice());
                            reportObj.setReport_id(reportsInDb.getReport_id());

                            MyAppDatabase.getInstance(getApplicationContext()).myDao().updateReport(reportObj);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        thread.start();

    }

    /**
     * Reserves an empty file in the app's Pictures directory for the camera to fill.
     * createTempFile adds a unique part between prefix and suffix, and the absolute path goes into
     * mCurrentPhotoPath for onActivityResult and Encode_image.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Looks only at the first result, whichever request it answers, since both requests use code
     * 1. A grant refreshes the location; anything else shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pozoviLokaciju();
        } else {
            Toast.makeText(getApplicationContext(), "Onemogućili ste upotrebu lokcaije na vašem uredjaju!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Non-cancelable prompt while GPS is off. Its first button opens the system location settings.
     * Nothing checks again when the user returns, so the check repeats only on the next camera tap
     * or screen start.
     */
    void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Morate upaliti lokaciju na vašem uređaju da bi ste nastavili sa radom?")
                .setCancelable(false)
                .setPositiveButton("Upali", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Ne", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Dialog shown when the camera is tapped without a fix: explanatory text, an animated image
     * and a red coordinate readout. It cannot be cancelled. locationLooper then polls for a fix,
     * and the exit button stops that poll and opens SearchActivity.
     */
    private void buildAlertMessageNoLocationData() {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        int curId = 0;
        int prevId = 0;
        curId++;
        TextView textViewText = new TextView(this);
        textViewText.setId(curId);
        textViewText.setText("Trenutno nemate lokaciju za uređaj. \nMolim Vas pomerajte uređaj u obliku 8.(prikazano na slici). \n Ukoliko želite precizniju lokaciju u podešavanjima izabrati opciju Visoku preciznost\\High accuracy");
        textViewText.setTextSize(16);
        textViewText.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // prevId++ passes the old value, so the three rules get 0, 1 and 2 while the views have
        // ids 1, 2 and 3. Each view therefore sits below the one before, and the text has no
        // anchor.
        paramsText.addRule(RelativeLayout.BELOW, prevId++);


        //slika
        curId++;

        SimpleDraweeView mSimpleDraweeView = new SimpleDraweeView(this);
        mSimpleDraweeView.setId(curId);

        RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600);
        paramsImage.addRule(RelativeLayout.BELOW, prevId++);

        //getting image uri from resources
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.imagelocation))
                .build();

        //get controller and set uri to it
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();

        mSimpleDraweeView.setController(controller);



        curId++;
        textViewRez = new TextView(this);
        textViewRez.setId(curId);
        textViewRez.setText("0.0");
        textViewRez.setTextColor(Color.RED);
        textViewRez.setTextSize(16);
        textViewRez.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams paramsTextRez = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsTextRez.addRule(RelativeLayout.BELOW, prevId++);

        relativeLayout.addView(textViewText, paramsText);
        relativeLayout.addView(mSimpleDraweeView, paramsImage);
        relativeLayout.addView(textViewRez, paramsTextRez);

        final AlertDialog.Builder builderNoLocation = new AlertDialog.Builder(this);
        builderNoLocation.setCancelable(false).setView(relativeLayout)
                .setNegativeButton("Izađi", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Stops the pending poll before leaving for SearchActivity.
                        handlerLocation.removeCallbacks(runnableLocation);
                        Intent intent = new Intent(EditOfflineReportActivity.this, SearchActivity.class);
                        startActivity(intent);
                    }
                })
                .setNeutralButton("Podešavanje", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });

        alertNoLocation = builderNoLocation.create();
        alertNoLocation.show();
        // Dialog buttons exist only after show(), so their gravity is set afterwards.
        alertNoLocation.getButton(AlertDialog.BUTTON_NEGATIVE).setGravity(Gravity.LEFT);
        alertNoLocation.getButton(AlertDialog.BUTTON_NEUTRAL).setGravity(Gravity.CENTER_HORIZONTAL);

        locationLooper();

    }

    /**
     * Polls once a second, starting after 1 second. When longitude reaches 1 or more, the readout
     * turns green with the coordinates; 1.5 seconds later the dialog closes, pending polls are
     * cleared and takePhoto opens the camera. Only longitude is tested here.
     */
    private void locationLooper() {
        handlerLocation = new Handler();
        runnableLocation = new Runnable() {
            public void run() {

                pozoviLokaciju();
                if (longitude >= 1.0) {
                    textViewRez.setText(latitude + ", " + longitude);
                    textViewRez.setTextColor(Color.GREEN);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            alertNoLocation.cancel();
                            handlerLocation.removeCallbacksAndMessages(null);

                            takePhoto();
                        }
                    }, 1500);
                } else {
                    // Re-posts itself; nothing else limits the number of tries.
                    handlerLocation.postDelayed(this, 1000);
                }
            }
        };
        handlerLocation.postDelayed(runnableLocation, 1000);
    }

    /**
     * Loads an embedded web map with a drawgeom list of points. The current position comes first
     * in red, then the server photo positions in purple, numbered, then the offline and new photos
     * with their own labels. Each point is written as WKT POINT(longitude latitude), with the
     * space encoded as %20, in SRID 4326.
     */
    public void showMap() {
        RelativeLayout realmap = findViewById(R.id.imageMap);
        realmap.setVisibility(View.GONE);
        frameMap.setVisibility(View.VISIBLE);
        displayMap.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams paramsimageMap = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageMapBlock.setLayoutParams(paramsimageMap);

        displayMap.getSettings().setJavaScriptEnabled(true);

        // the current location goes first, followed by the stored and the new image points
        String urlMap = "https://maps.example/embedded/MAP_ID_PLACEHOLDER?drawgeom=[";

            // This entry ends with a comma, so the entry after it must not start with one.
            urlMap += "{\"wkt\": \"POINT(" + longitude + "%20" + latitude + ")\",\"srid\":4326,\"label\":\"Trenutna lokacija\",\"color\":\"red\"},";


        if (locationImages.length() > 0) {
        try {
            if (locationImages.length() > 0) {

                for (int y = 0; y < locationImages.length(); y++) {
                    // Commas go between entries: with two server points and one new photo the list
                    // reads [current, s1, s2, n1].
                    if (y > 0) {
                        urlMap += ",";
                    }
                    int broj_slike = y + 1;
                    String image_name_fromServer = "Slika " + broj_slike + " iz baze";
                    JSONObject object = (JSONObject) locationImages.get(y);
                    double longitudeFromServer = object.getDouble("longitude");
                    double latitudeFromServer = object.getDouble("latitude");
                    urlMap += "{\"wkt\": \"POINT(" + longitudeFromServer + "%20" + latitudeFromServer + ")\",\"srid\":4326,\"label\":\"" + image_name_fromServer + "\",\"color\":\"purple\"}";

                }

            }

            if (imageList.size() > 0) {

                for (int i = 0; i < imageList.size(); i++) {

                    if (i > 0) {
                        urlMap += ",";
                    } else {
                        // The first new photo needs a leading comma only when server points came
                        // before it.
                        if (locationImages.length() > 0) {
                            urlMap += ",";
                        }
                    }
                    int j = i + 1;
                    String image_name = imageList.get(i).getLabel();
                    double longitude = imageList.get(i).getLongitude();
                    double latitude = imageList.get(i).getLatitude();
                    urlMap += "{\"wkt\": \"POINT(" + longitude + "%20" + latitude + ")\",\"srid\":4326,\"label\":\"" + image_name + "\",\"color\":\"purple\"}";

                }
            }
            urlMap += "]";
            displayMap.loadUrl(urlMap);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        }else {
            // With no server points, the new photos follow the current point directly. They are
            // labelled by position rather than by their stored label.
            if (imageList.size() > 0) {

                for (int i = 0; i < imageList.size(); i++) {

                    if (i > 0) {
                        urlMap += ",";
                    }
                    int j = i + 1;
                    String image_name = "Slika " + j;
                    double longitude = imageList.get(i).getLongitude();
                    double latitude = imageList.get(i).getLatitude();
                    urlMap += "{\"wkt\": \"POINT(" + longitude + "%20" + latitude + ")\",\"srid\":4326,\"label\":\"" + image_name + "\",\"color\":\"purple\"}";

                }

                urlMap += "]";
                displayMap.loadUrl(urlMap);
            }else{
                // With no photos at all, a single object is sent without list brackets.
                displayMap.loadUrl("https://maps.example/embedded/MAP_ID_PLACEHOLDER?drawgeom={%22wkt%22:%20%22POINT(" + longitude + "%20" + latitude + ")%22,%22srid%22:4326,%22label%22:%22Trenutna%22,%22color%22:%22red%22}");

            }
        }
        displayMap.getSettings().setBuiltInZoomControls(true);
        displayMap.getSettings().setDisplayZoomControls(false);



    }

    /**
     * When offline maps exist, starts a location poll every 2 seconds and records it in
     * activateLooper, so reloadMap does not start a second one. The poll stops re-posting once a
     * network is available, and PostImagesAsyncTask clears it on save.
     */
    private void locationUserOnMap() {

        if (mapOfflineInDb.size() > 0) {

            activateLooper = true;
            handlerOfflineMap = new Handler();
            runnableOfflineMap = new Runnable() {
                public void run() {

                    pozoviLokaciju();
                    if (!isNetworkAvailable()) {
                        handlerOfflineMap.postDelayed(this, 2000);

                    }
                }
            };
            handlerOfflineMap.postDelayed(runnableOfflineMap, 2000);
        }

    }


    /**
     * Shows one red point labelled with label. The SRID is 32634, so the two arguments are read as
     * UTM zone 34N easting and northing, not degrees. The label is inserted into the URL as given.
     */
    public void showMapFromAddress(Double longitude, Double latitude, String label) {
        displayMap.getSettings().setJavaScriptEnabled(true);
        displayMap.loadUrl("https://maps.example/embedded/MAP_ID_PLACEHOLDER?drawgeom={%22wkt%22:%20%22POINT(" + longitude + "%20" + latitude + ")%22,%22srid%22:32634,%22label%22:%22" + label + "%22,%22color%22:%22red%22}");
        displayMap.getSettings().setBuiltInZoomControls(true);
        displayMap.getSettings().setDisplayZoomControls(false);
    }

    /**
     * Same dialog as buildAlertMessageNoLocationData, used when the map is opened without a fix.
     * locationLooperForMap then shows the map once a fix arrives.
     */
    void buildAlertMessageNoLocationDataForMap() {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        int curId = 0;
        int prevId = 0;

        //---------------------------------------------------------------------------------------
        curId++;
        TextView textViewText = new TextView(this);
        textViewText.setId(curId);
        textViewText.setText("Trenutno nemate lokaciju za uređaj. \nMolim Vas pomerajte uređaj u obliku 8.(prikazano na slici). \n Ukoliko želite precizniju lokaciju u podešavanjima izabrati opciju \"Visoku preciznost\\High accuracy");
        textViewText.setTextSize(16);
        textViewText.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Incremented before use, so prevId − 1 gives 0, 1 and 2 for the three views, the same
        // anchors as in the other dialog.
        prevId++;
        if (prevId != 0) {
            paramsText.addRule(RelativeLayout.BELOW, prevId - 1);
        }

        //---------------------------------------------------------------------------------------
        curId++;

        SimpleDraweeView mSimpleDraweeView;
        mSimpleDraweeView = new SimpleDraweeView(this);
        mSimpleDraweeView.setId(curId);

        RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 600);
        prevId++;
        if (prevId != 0) {
            paramsImage.addRule(RelativeLayout.BELOW, prevId - 1);
        }
        Uri uri = new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                .path(String.valueOf(R.drawable.imagelocation))
                .build();

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        mSimpleDraweeView.setController(controller);
        //---------------------------------------------------------------------------------------------
        curId++;
        textViewRez = new TextView(this);
        textViewRez.setId(curId);
        textViewRez.setText("0.0");
        textViewRez.setTextColor(Color.RED);
        textViewRez.setTextSize(16);
        textViewRez.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams paramsTextRez = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        prevId++;
        if (prevId != 0) {
            paramsTextRez.addRule(RelativeLayout.BELOW, prevId - 1);
        }

        relativeLayout.addView(textViewText, paramsText);

        relativeLayout.addView(mSimpleDraweeView, paramsImage);
        relativeLayout.addView(textViewRez, paramsTextRez);

        final AlertDialog.Builder builderNoLocation = new AlertDialog.Builder(this);
        builderNoLocation
                .setCancelable(false)
                .setView(relativeLayout)
                .setNegativeButton("Izađi", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        handlerLocation.removeCallbacks(runnableLocation);
                        Intent intent = new Intent(EditOfflineReportActivity.this, SearchActivity.class);
                        startActivity(intent);
                    }
                }).setNeutralButton("Podešavanje", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });

        alertNoLocation = builderNoLocation.create();

        alertNoLocation.show();
        Button negativeButton = alertNoLocation.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button neutralButton = alertNoLocation.getButton(AlertDialog.BUTTON_NEUTRAL);
        negativeButton.setGravity(Gravity.LEFT);
        neutralButton.setGravity(Gravity.CENTER_HORIZONTAL);
        locationLooperForMap();

    }

    /**
     * Polls every second until longitude is 1 or more. The readout then turns green, and 10
     * seconds later the dialog closes and, when online, the map frame is shown. After a fix the
     * runnable stops re-posting itself, so the poll ends either way; the removals only clear
     * anything still queued.
     */
    private void locationLooperForMap() {
        handlerLocation = new Handler();

        runnableLocation = new Runnable() {
            @Override
            public void run() {
                pozoviLokaciju();
                if (longitude >= 1) {
                    textViewRez.setText(latitude + ", " + longitude);
                    textViewRez.setTextColor(Color.GREEN);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            alertNoLocation.cancel();
                            if (isNetworkAvailable()) {
                                frameMap.setVisibility(View.VISIBLE);
                                handlerLocation.removeCallbacksAndMessages(null);
                            } else {
                                if (mapOfflineInDb.size() > 0) {
                                    handlerLocation.removeCallbacksAndMessages(null);

                                }
                            }
                        }
                    }, 10000);

                } else {
                    handlerLocation.postDelayed(this, 1000);
                }
            }
        };
        handlerLocation.postDelayed(runnableLocation, 1000);
    }

    /**
     * Replaces the previous listener with a new one on both providers on every call and copies the
     * last known location into latitude and longitude. The network provider's last fix wins over
     * GPS. When neither provider has a last fix, the previous values are kept.
     */
    public void pozoviLokaciju() {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Each call creates a fresh listener, so the old one is removed first; otherwise every
            // call would leave one more listener registered.
            if (locationListener != null) locationManager.removeUpdates(locationListener);

            // Define a listener that responds to location updates
            locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    // Called when a new location is found.
                    makeUseOfNewLocation(location);
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onProviderDisabled(String provider) {
                }
            };

            // Register the listener with the Location Manager to receive location updates
            if (!locationPermissionAsked && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The permission is asked for only once per screen. The request is asynchronous
                // and does not block the registration below. Without a grant,
                // requestLocationUpdates throws a SecurityException. The catch below absorbs it
                // and leaves the coordinates unchanged.
                locationPermissionAsked = true;
                String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions(this, permissions, 1);

            }
            // Zero minimum time and distance, so every fix from either provider reaches
            // makeUseOfNewLocation.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // A network fix is preferred over a GPS fix when both exist.
            if (networkLocation != null) {
                longitude = networkLocation.getLongitude();
                latitude = networkLocation.getLatitude();
            } else if (gpsLocation != null) {
                longitude = gpsLocation.getLongitude();
                latitude = gpsLocation.getLatitude();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the shared position on each update, so photos saved afterwards take these values.
     */
    protected void makeUseOfNewLocation(Location location) {
        longitude = location.getLongitude();
        latitude = location.getLatitude();
    }

    /**
     * Fills the naselja picker for the opstina code maticni. It first clears both naselja lists on
     * the UI thread. If the first offline row has a naselja code, the saved naselja is restored or
     * the list is loaded through getNaselja, depending on whether maticni is that row's opstina.
     * Without such a row, offline mode only shows a hint, and online mode fetches the list over
     * HTTPS on this worker thread and posts the adapter.
     */
    public void fillNaselja(final int maticni){
        progress.show();
        progress.setMessage("Učitavanje naselja...");
        progress.setProgress(20);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Clearing here, on the UI thread ahead of the tasks posted below, is what
                    // lets getNaseljaNew append without producing duplicates.
                    EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            naseljaID.clear();
                            naseljaList.clear();
                        }
                    });

                    // Uses only the first offline row, and only when its naselja code is not 0.
                    if (addressOfflineInDB.size()>0 && addressOfflineInDB.get(0).getBroj_naselja()!=0){

                        EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int naseljeLoad = addressOfflineInDB.get(0).getBroj_naselja();
                                    addressOfflineInDB.get(0).getIme_naselja();
                                    progress.setProgress(50);
                                    int maticni_opstine = addressOfflineInDB.get(0).getBroj_opstine();
                                    if (maticni_opstine == maticni) {
                                        // Same naselja as the current selection: its streets load
                                        // at once. Offline, the name is just written into the
                                        // field; online, getNaseljaNew fills the list and selects
                                        // the matching name.
                                        if (naseljeLoad == broj_naselja) {
                                            fillUlice(broj_naselja);
                                            if (!isNetworkAvailable()) {
                                                naseljaAuto.setText(ime_naselja);
                                            } else {
                                                getNaseljaNew(maticni,naseljeLoad);
                                            }
                                        } else {
                                            if (!isNetworkAvailable()) {
                                                naseljaAuto.setHint("U offline modu, morate imati učitan region!");
                                            } else {
                                                naseljaAuto.setHint("Izaberi naselje...");
                                                naseljaAuto.setText("");
                                                getNaselja(maticni);
                                            }
                                        }
                                        naseljaAuto.setThreshold(1);
                                        naseljaAuto.setVisibility(View.VISIBLE);
                                    } else {
                                        // Another opstina than the stored region's, so its naselja
                                        // can only be listed online.
                                        if (isNetworkAvailable()) {
                                            getNaselja(maticni);
                                        }
                                    }
                                    progress.dismiss();
                                    progressNaselja.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    progress.dismiss();
                                    progressNaselja.dismiss();
                                }
                            }
                        });
                        // Dismissed right after posting, before the posted work has run; the
                        // posted block dismisses it again.
                        progressNaselja.dismiss();

                    } else if (!isNetworkAvailable()) {
                        // The hint has to be set on the UI thread
                        EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                naseljaAuto.setHint("U offline modu, morate imati učitan region!");
                            }
                        });
                    } else if (isNetworkAvailable()) {
                        final URL myURL;
                        // The response is an object whose naselja array holds objects with
                        // naselje_maticni_broj and naselje_imel.
                        myURL = new URL("https://reports.example/api/v1/getNaseljaNew/"+maticni);
                        HttpsURLConnection connection = (HttpsURLConnection) myURL.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setSSLSocketFactory(sslSocketFactory);
                        InputStream inStream = connection.getInputStream();
                        String str = IOUtils.toString(inStream);
                        JSONObject jsonNaselja = new JSONObject(str);
                        final JSONArray arrayNaselja = jsonNaselja.getJSONArray("naselja");
                        if (arrayNaselja.length() > 0) {
                            EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        for (int k = 0; k < arrayNaselja.length(); k++) {
                                            JSONObject json_obj = (JSONObject) arrayNaselja.get(k);
                                            int maticni_broj = json_obj.getInt("naselje_maticni_broj");
                                            String ime_naselja = json_obj.getString("naselje_imel");
                                            // Names and codes are added at the same index. The
                                            // item click maps a picked name back to its code with
                                            // naseljaList.indexOf.
                                            naseljaList.add(ime_naselja);
                                            naseljaID.add(maticni_broj);
                                        }

                                        ArrayAdapter<String> naseljaArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, naseljaList);
                                        naseljaAuto.setAdapter(naseljaArrayAdapter);
                                        naseljaAuto.setThreshold(1);
                                        naseljaAuto.setVisibility(View.VISIBLE);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        progress.dismiss();
                                        progressNaselja.dismiss();
                                    }
                                }
                            });

                        }
                    }
                    progress.dismiss();
                    progressNaselja.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                    progressNaselja.dismiss();

                } catch (ProtocolException e) {
                    e.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                    progressNaselja.dismiss();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                    progressNaselja.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                    progressNaselja.dismiss();
                }
            }
        };
        thread.start();
    }

    /**
     * Fetches the naselja of maticni and appends them to the naselja lists without clearing them.
     * The entry whose code equals maticniNaselje has its name written into the field, which
     * restores the saved choice.
     */
    public void getNaseljaNew(final int maticni, final int maticniNaselje){
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    final URL myURL;
                    myURL = new URL("https://reports.example/api/v1/getNaseljaNew/" + maticni);
                    HttpsURLConnection connection = (HttpsURLConnection) myURL.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setSSLSocketFactory(sslSocketFactory);
                    InputStream inStream = connection.getInputStream();
                    String str = IOUtils.toString(inStream);
                    JSONObject jsonNaselja = new JSONObject(str);
                    final JSONArray arrayNaselja = jsonNaselja.getJSONArray("naselja");
                    if (arrayNaselja.length() > 0) {
                        EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    for (int k = 0; k < arrayNaselja.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayNaselja.get(k);
                                        int maticni_broj = json_obj.getInt("naselje_maticni_broj");
                                        String ime_naselja = json_obj.getString("naselje_imel");
                                        naseljaList.add(ime_naselja);
                                        naseljaID.add(maticni_broj);
                                        if (maticni_broj == maticniNaselje) {
                                            naseljaAuto.setText(ime_naselja);
                                        }
                                    }

                                    ArrayAdapter<String> naseljaArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, naseljaList);
                                    naseljaAuto.setAdapter(naseljaArrayAdapter);
                                    naseljaAuto.setThreshold(1);
                                    naseljaAuto.setVisibility(View.VISIBLE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }

                    progressNaselja.dismiss();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    progressNaselja.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    progressNaselja.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressNaselja.dismiss();
                }
            }
        };
        thread.start();
    }

    /**
     * Clears the naselja lists on this worker thread, fetches the list and posts the adapter. The
     * hint shows the saved naselja name when maticni is the selected opstina and a name is known;
     * otherwise it shows a generic prompt.
     */
    public void getNaselja(final int maticni) {
        Thread thread = new Thread() {

            @Override
            public void run() {
                try {
                    naseljaID.clear();
                    naseljaList.clear();
                    progressNaselja.setProgress(60);
                    URL myURL;
                    myURL = new URL("https://reports.example/api/v1/getNaseljaNew/" + maticni);
                    HttpsURLConnection connection = (HttpsURLConnection) myURL.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setSSLSocketFactory(sslSocketFactory);
                    InputStream inStream = connection.getInputStream();
                    String str = IOUtils.toString(inStream);
                    JSONObject jsonNaselja = new JSONObject(str);
                    final JSONArray arrayNaselja = jsonNaselja.getJSONArray("naselja");
                    if (arrayNaselja.length() > 0) {
                        EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    for (int k = 0; k < arrayNaselja.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayNaselja.get(k);
                                        int maticni_broj = json_obj.getInt("naselje_maticni_broj");
                                        String ime_naselja = json_obj.getString("naselje_imel");
                                        naseljaList.add(ime_naselja);
                                        naseljaID.add(maticni_broj);
                                    }

                                    ArrayAdapter<String> naseljaArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, naseljaList);
                                    naseljaAuto.setAdapter(naseljaArrayAdapter);
                                    naseljaAuto.setThreshold(1);
                                    if (broj_opstine == maticni) {
                                        if (!ime_naselja.equals("")) {
                                            naseljaAuto.setHint(ime_naselja);
                                        } else {
                                            naseljaAuto.setHint("Izaberi ulicu...");
                                        }
                                    } else {
                                        naseljaAuto.setHint("Izaberi naselje...");
                                    }
                                    naseljaAuto.setVisibility(View.VISIBLE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                    progressNaselja.setProgress(100);
                    progressNaselja.dismiss();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    progressNaselja.setProgress(100);
                    progressNaselja.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    progressNaselja.setProgress(100);
                    progressNaselja.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressNaselja.setProgress(100);
                    progressNaselja.dismiss();
                }
            }
        };
        thread.start();
    }

    /**
     * Loads the streets of the given settlement, from the stored offline file
     * when there is one, otherwise from the server.
     */
    public void fillUlice(int maticni) {
        progress.show();
        progress.setMessage("Učitavanje ulica...");
        progress.setProgress(30);
        new Thread() {
            public void run() {

                try {

                    // Cleared on the worker thread before any posted fill runs, so a reload
                    // replaces the lists rather than extending them.
                    uliceID.clear();
                    ulicaList.clear();
                    EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ulice.setEnabled(true);
                        }
                    });
                    // When the first offline row names a streets file, the whole file is read into
                    // arrayUlice for getUlice to filter.
                    if (addressOfflineInDB.size() > 0) {
                        if (addressOfflineInDB.get(0).getArrayUlice() != null) {
                            String ulicaStringLong = addressOfflineInDB.get(0).getBroj_ulice();
                            if (ulicaStringLong != null) {
                                broj_ulice = Long.parseLong(ulicaStringLong);

                            }
                            addressOfflineInDB.get(0).getIme_ulice();
                            String jsonSync = addressOfflineInDB.get(0).getArrayUlice();
                            File file = new File(jsonSync);
                            if (file.exists()) {
                                StringBuilder text = new StringBuilder();
                                try {
                                    // Lines are joined without separators, which the JSON parser
                                    // accepts.
                                    BufferedReader br = new BufferedReader(new FileReader(file));
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        text.append(line);

                                    }
                                    br.close();
                                    String arrayString = text.toString();
                                    arrayUlice = new JSONArray(arrayString);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }


                        }
                    }

                    // Region stored: with a stored street code the saved street is restored;
                    // without one, every street in the file is listed.
                    if (addressOfflineInDB.size() > 0 && addressOfflineInDB.get(0).getArrayUlice() != null) {
                        String ulicaStringLong = addressOfflineInDB.get(0).getBroj_ulice();
                        if (ulicaStringLong != null) {
                            broj_ulice = Long.parseLong(ulicaStringLong);
                        }
                        if (ulicaStringLong != null) {
                            final String ulicaIme = addressOfflineInDB.get(0).getIme_ulice();
                            addressOfflineInDB.get(0).getArrayUlice();

                            runOnUiThread(new Runnable() {
                                public void run() {


                                    try {

                                        progress.setProgress(50);
                                        ime_ulice = ulicaIme;
                                        int maticni_naselje = addressOfflineInDB.get(0).getBroj_naselja();

                                        Long.parseLong(ulicaStringLong);
                                        String ime_ulice = ulicaIme;

                                        sessionBrojUlice = broj_ulice;
                                        sessionImeUlice = ime_ulice;

                                        // Same naselja as the stored row: house numbers for the
                                        // saved street load at once, and getUlice lists this
                                        // naselja's streets.
                                        if (maticni_naselje == maticni) {
                                            fillBrojevi(broj_ulice, ime_ulice);
                                            getUlice(maticni);
                                            ulice.setThreshold(1);
                                            ulice.setVisibility(View.VISIBLE);
                                        } else {
                                            ulice.setHint("Izaberi ulicu...");
                                            ulice.setText("");
                                            getUlice(maticni);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        progress.dismiss();
                                    }

                                }


                            });
                        } else {
                            // Without a stored street code, all file entries are listed, without
                            // the naselja filter that getUlice applies.
                            if (arrayUlice.length() > 0) {
                                runOnUiThread(new Runnable() {
                                    public void run() {

                                        try {
                                            for (int k = 0; k < arrayUlice.length(); k++) {
                                                JSONObject json_obj = (JSONObject) arrayUlice.get(k);
                                                Long maticni_ulice = json_obj.getLong("ulica_maticni_broj");
                                                String ime_ulice = json_obj.getString("ulica_ime_lat");

                                                ulicaList.add(ime_ulice);
                                                uliceID.add(maticni_ulice);
                                            }
                                            ArrayAdapter<String> uliceArrayAdapter = new ArrayAdapter<>
                                                    (getApplicationContext(), R.layout.spinner_item_border, ulicaList);
                                            ulice.setAdapter(uliceArrayAdapter);
                                            ulice.setThreshold(1);
                                            progress.setProgress(80);
                                            ulice.setVisibility(View.VISIBLE);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            progress.dismiss();
                                        }

                                    }
                                });
                            }
                        }
                    } else if (!isNetworkAvailable()) {
                        // Offline with no stored region, so the field is disabled with a hint.
                        EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ulice.setHint("U offline modu, morate imati učitan region!");
                                ulice.setEnabled(false);
                            }
                        });
                    } else {
                        URL myURL = null;

                        myURL = new URL("https://streets.example/api/v1/getUliceNew/" + maticni);
                        HttpsURLConnection conn = (HttpsURLConnection) myURL.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setSSLSocketFactory(sslSocketFactory);
                        InputStream inStream = null;

                        inStream = conn.getInputStream();

                        String data = null;

                        data = IOUtils.toString(inStream);
                        JSONObject objData = new JSONObject(data);
                        // The server list goes into a local that shadows the field, so arrayUlice
                        // keeps only file data. It is not filtered here, because the request
                        // already names maticni.
                        final JSONArray arrayUlice = objData.getJSONArray("ulice");
                        runOnUiThread(new Runnable() {
                            public void run() {

                                progress.setProgress(50);


                                try {
                                    for (int k = 0; k < arrayUlice.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayUlice.get(k);
                                        Long maticni_broj = json_obj.getLong("ulica_maticni_broj");
                                        String ime_ulice = json_obj.getString("ulica_ime_lat");

                                        ulicaList.add(ime_ulice);
                                        uliceID.add(maticni_broj);
                                    }
                                    ArrayAdapter<String> uliceArrayAdapter = new ArrayAdapter<>
                                            (getApplicationContext(), R.layout.spinner_item_border, ulicaList);
                                    ulice.setAdapter(uliceArrayAdapter);
                                    ulice.setThreshold(1);
                                    ulice.setVisibility(View.VISIBLE);
                                    progress.setProgress(80);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }


                    // Dismissed as soon as the work is posted; the posted fills may run after the
                    // dialog is gone.
                    progress.setProgress(100);
                    progress.dismiss();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                } catch (ProtocolException e1) {
                    e1.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                }
            }

        }.start();
    }

    /**
     * Fills the street list for the given settlement from the loaded streets,
     * or from the server when none are loaded.
     */
    public void getUlice(final int maticni) {
        // Clears the lists on the worker thread, then posts a filter over arrayUlice that lists
        // only entries whose naselje_maticni_broj equals maticni. If none match and the network is
        // up, getUliceAgain asks the server, and its adapter replaces the empty one set here.
        new Thread() {
            public void run() {

                try {

                    uliceID.clear();
                    ulicaList.clear();
                    progress.setProgress(60);
                    EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ulice.setEnabled(true);
                        }
                    });
                    // arrayUlice is assigned only from the stored streets file, so this branch is
                    // the stored-region path.
                    if (arrayUlice.length() > 0) {

                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {


                                    for (int k = 0; k < arrayUlice.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayUlice.get(k);
                                        Long maticni_ulice = json_obj.getLong("ulica_maticni_broj");
                                        String ime_ulice = json_obj.getString("ulica_ime_lat");
                                        int maticni_naselja = json_obj.getInt("naselje_maticni_broj");

                                        if (maticni == maticni_naselja) {
                                            ulicaList.add(ime_ulice);
                                            uliceID.add(maticni_ulice);
                                        }
                                    }
                                    if (ulicaList.size() == 0) {
                                        if (isNetworkAvailable()) {
                                            getUliceAgain(maticni);
                                        }
                                    }
                                    ArrayAdapter<String> uliceArrayAdapter = new ArrayAdapter<>
                                            (getApplicationContext(), R.layout.spinner_item_border, ulicaList);
                                    ulice.setAdapter(uliceArrayAdapter);
                                    ulice.setThreshold(1);
                                    // The saved street name is used as the hint only for the
                                    // selected naselja; elsewhere a generic prompt is shown.
                                    if (broj_naselja == maticni) {
                                        if (!ime_ulice.equals("")) {
                                            ulice.setHint(ime_ulice);

                                        } else {
                                            ulice.setHint("Izaberi ulicu...");
                                        }
                                    } else {
                                        ulice.setHint("Izaberi ulicu...");
                                    }
                                    progress.setProgress(80);
                                    ulice.setVisibility(View.VISIBLE);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progress.dismiss();
                                }
                            }
                        });
                    } else if (isNetworkAvailable()) {
                        URL myURL = null;

                        myURL = new URL("https://streets.example/api/v1/getUliceNew/" + maticni);
                        HttpsURLConnection conn = (HttpsURLConnection) myURL.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setSSLSocketFactory(sslSocketFactory);
                        String data = null;
                        InputStream inStream = conn.getInputStream();

                        data = IOUtils.toString(inStream);
                        JSONObject objData = new JSONObject(data);
                        final JSONArray arrayUlice = objData.getJSONArray("ulice");


                        runOnUiThread(new Runnable() {
                            public void run() {

                                progress.setProgress(50);

                                try {

                                    for (int k = 0; k < arrayUlice.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayUlice.get(k);
                                        long maticni_broj = json_obj.getLong("ulica_maticni_broj");
                                        String ime_ulice = json_obj.getString("ulica_ime_lat");

                                        ulicaList.add(ime_ulice);
                                        uliceID.add(maticni_broj);
                                    }
                                    ArrayAdapter<String> uliceArrayAdapter = new ArrayAdapter<>
                                            (getApplicationContext(), R.layout.spinner_item_border, ulicaList);
                                    ulice.setAdapter(uliceArrayAdapter);
                                    ulice.setThreshold(1);
                                    ulice.setVisibility(View.VISIBLE);
                                    progress.setProgress(80);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progress.dismiss();
                                }
                            }
                        });
                    } else {
                        EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ulice.setHint("U offline modu, morate imati učitan region!");
                                ulice.setEnabled(false);
                            }
                        });
                    }


                    progress.setProgress(100);
                    progress.dismiss();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                }
            }
        }.start();

    }

    /**
     * Loads the streets of the given settlement from the server.
     */
    public void getUliceAgain(final int maticni) {
        // Server-only street load for maticni, used when the stored file has no streets for it.
        // Offline, it disables the field with a hint.
        new Thread() {
            public void run() {

                try {

                    uliceID.clear();
                    ulicaList.clear();
                    progress.setProgress(60);
                    EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ulice.setEnabled(true);
                        }
                    });

                    if (isNetworkAvailable()) {
                        URL myURL = null;

                        myURL = new URL("https://streets.example/api/v1/getUliceNew/" + maticni);
                        HttpsURLConnection conn = (HttpsURLConnection) myURL.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setSSLSocketFactory(sslSocketFactory);
                        String data = null;
                        InputStream inStream = conn.getInputStream();

                        data = IOUtils.toString(inStream);
                        JSONObject objData = new JSONObject(data);
                        final JSONArray arrayUlice = objData.getJSONArray("ulice");


                        runOnUiThread(new Runnable() {
                            public void run() {

                                progress.setProgress(50);
                                try {
                                    for (int k = 0; k < arrayUlice.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayUlice.get(k);
                                        long maticni_broj = json_obj.getLong("ulica_maticni_broj");
                                        String ime_ulice = json_obj.getString("ulica_ime_lat");

                                        ulicaList.add(ime_ulice);
                                        uliceID.add(maticni_broj);
                                    }
                                    ArrayAdapter<String> uliceArrayAdapter = new ArrayAdapter<>
                                            (getApplicationContext(), R.layout.spinner_item_border, ulicaList);
                                    ulice.setAdapter(uliceArrayAdapter);
                                    ulice.setThreshold(1);
                                    ulice.setVisibility(View.VISIBLE);
                                    progress.setProgress(80);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progress.dismiss();
                                }
                            }
                        });
                    } else {
                        EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ulice.setHint("U offline modu, morate imati učitan region!");
                                ulice.setEnabled(false);
                            }
                        });
                    }


                    progress.setProgress(100);
                    progress.dismiss();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                }
            }
        }.start();

    }

    /**
     * Fills the house-number picker for the street code maticni. The four parallel lists are first
     * cleared on the UI thread. The data come from the first offline row's file when the cache
     * condition holds, and from the server otherwise; offline without a file, the field is
     * disabled.
     */
    public void fillBrojevi(final long maticni, final String ulica){
        progressBrojevi.setProgress(30);
        new Thread() {
            public void run() {

                try {
                    EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            brojeviID.clear();
                            brojeviList.clear();
                            geometryYArray.clear();
                            geometryXArray.clear();

                            progressBrojevi.setProgress(50);
                            brojevi.setEnabled(true);
                        }
                    });

                    // The cache is used only if the first stored address has a file path and its
                    // getBroj_ulice is unset (a loaded region) or parses to the same number as
                    // maticni; other entries in the list are not consulted.
                    if(addressOfflineInDB.size() > 0 && addressOfflineInDB.get(0).getArrayBrojevi() != null && (addressOfflineInDB.get(0).getBroj_ulice() == null || Long.parseLong(addressOfflineInDB.get(0).getBroj_ulice()) == maticni)){
                        String jsonSync = addressOfflineInDB.get(0).getArrayBrojevi();
                        File file = new File(jsonSync);
                        if (file.exists()) {

                            StringBuilder text = new StringBuilder();

                            try {
                                BufferedReader br = new BufferedReader(new FileReader(file));
                                String line;

                                while ((line = br.readLine()) != null) {
                                    text.append(line);
                                }
                                br.close();
                                String arrayString = text.toString();
                                arrayBrojevi = new JSONArray(arrayString);
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (addressOfflineInDB.size() > 0 && addressOfflineInDB.get(0).getArrayBrojevi() != null && (addressOfflineInDB.get(0).getBroj_ulice() == null || Long.parseLong(addressOfflineInDB.get(0).getBroj_ulice()) == maticni)) {

                        EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressBrojevi.setProgress(60);
                                    // Index 0 of all four lists is a placeholder entry, so in
                                    // every list the real numbers start at position 1.
                                    brojeviList.add("000");
                                    brojeviID.add("000");
                                    geometryXArray.add("0");
                                    geometryYArray.add("0");

                                    // Only numbers on this street are kept. Coordinates come from
                                    // geometrija.coordinates, with index 0 as x and index 1 as y.
                                    for (int k = 0; k < arrayBrojevi.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayBrojevi.get(k);
                                        JSONObject objectGeo = (JSONObject) json_obj.get("geometrija");
                                        long maticni_broj_ulice = json_obj.getLong("ulica_maticni_broj");
                                        String kucniBroj = json_obj.getString("kucni_broj_lat");

                                        if (maticni_broj_ulice == maticni) {
                                            JSONArray coordinates = objectGeo.getJSONArray("coordinates");
                                            Double geoX = coordinates.getDouble(0);
                                            Double geoY = coordinates.getDouble(1);
                                            geometryXArray.add(geoX);
                                            geometryYArray.add(geoY);
                                            brojeviList.add(kucniBroj);
                                            brojeviID.add(maticni_broj_ulice);
                                        }
                                    }

                                    ArrayAdapter<String> brojeviArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, brojeviList);
                                    progressBrojevi.setProgress(90);
                                    brojevi.setAdapter(brojeviArrayAdapter);
                                    brojevi.setThreshold(1);
                                    brojevi.setVisibility(View.VISIBLE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    else if(isNetworkAvailable()){

                        // The server response is an object whose brojevi array has the same fields
                        // as the file.
                        URL url = new URL("https://reports.example/api/v1/getBrojeveNew/" + maticni);
                        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setSSLSocketFactory(sslSocketFactory);
                        String str = IOUtils.toString(connection.getInputStream());
                        JSONObject arrayJsonBrojevi = new JSONObject(str);
                        final JSONArray arrayBrojevi = arrayJsonBrojevi.getJSONArray("brojevi");

                        EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressBrojevi.setProgress(60);
                                    brojeviList.add("000");
                                    brojeviID.add("000");
                                    geometryXArray.add("0");
                                    geometryYArray.add("0");

                                    for (int k = 0; k < arrayBrojevi.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayBrojevi.get(k);
                                        JSONObject objectGeo = (JSONObject) json_obj.get("geometrija");
                                        long maticni_broj_ulice = json_obj.getLong("ulica_maticni_broj");
                                        String kucniBroj = json_obj.getString("kucni_broj_lat");

                                        if (maticni_broj_ulice == maticni) {
                                            JSONArray coordinates = objectGeo.getJSONArray("coordinates");
                                            Double geoX = coordinates.getDouble(0);
                                            Double geoY = coordinates.getDouble(1);
                                            geometryXArray.add(geoX);
                                            geometryYArray.add(geoY);
                                            brojeviList.add(kucniBroj);
                                            brojeviID.add(maticni_broj_ulice);
                                        }
                                    }

                                    ArrayAdapter<String> brojeviArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, brojeviList);
                                    progressBrojevi.setProgress(90);
                                    brojevi.setAdapter(brojeviArrayAdapter);
                                    brojevi.setThreshold(1);
                                    brojevi.setVisibility(View.VISIBLE);
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    else{
                        EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                brojevi.setHint("U offline modu, morate imati učitan region!");
                                brojevi.setEnabled(false);
                            }
                        });
                    }

                    progressBrojevi.setProgress(100);
                    progressBrojevi.dismiss();


                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBrojevi.setProgress(100);
                    progressBrojevi.dismiss();
                }
                catch (ProtocolException e) {
                    e.printStackTrace();
                    progressBrojevi.setProgress(100);
                    progressBrojevi.dismiss();
                }
                catch (MalformedURLException e) {
                    e.printStackTrace();
                    progressBrojevi.setProgress(100);
                    progressBrojevi.dismiss();
                }
                catch (IOException e) {
                    e.printStackTrace();
                    progressBrojevi.setProgress(100);
                    progressBrojevi.dismiss();
                }


        }}.start();
    }

    /**
     * Waits for the map to stop moving before fetching WMS overlays. Every 500 ms it compares the
     * current time with scrollTime: if the last event was 300 ms ago it checks again, and once
     * more than 500 ms have passed it calls getTileOverlay. Each call makes a new handler and
     * runnable.
     */
    public void checkScroll(){
        handlerCheckScroll= new Handler();
        runnableCheckScrollMap = new Runnable() {
            public void run() {
                running = true;
                long currentTime = System.currentTimeMillis();
                long timePassed = currentTime - scrollTime;
                if(timePassed > 500) {

                    getTileOverlay();
                    running = false;
                }
                else {
                    handlerCheckScroll.postDelayed(runnableCheckScrollMap, 500);
                }
            }
        };
        handlerCheckScroll.postDelayed(runnableCheckScrollMap, 500);
    }


    // Extends the box by its own height to the north and south and by its own width to the east and west
    public static BoundingBox getExtendBoundingBox(BoundingBox boundingBox) {
        GeoPoint northEast = new GeoPoint(boundingBox.getLatNorth(), boundingBox.getLonEast());
        GeoPoint southWest = new GeoPoint(boundingBox.getLatSouth(), boundingBox.getLonWest());

        // yOffset is the box height, measured down the east edge, and xOffset is its width,
        // measured along the south edge, both in metres.
        double yOffset = northEast.distanceToAsDouble(new GeoPoint(boundingBox.getLatSouth(), boundingBox.getLonEast()));
        double xOffset = southWest.distanceToAsDouble(new GeoPoint(boundingBox.getLatSouth(), boundingBox.getLonEast()));

        // Bearings 0, 90, 270 and 180 are north, east, west and south. Moving each corner out by
        // one height and one width gives a box three times as tall and wide around the same
        // centre, so a 1 km square becomes a 3 km square.
        GeoPoint northEastExtended = northEast.destinationPoint(yOffset, 0).destinationPoint(xOffset, 90);
        GeoPoint southWestExtended = southWest.destinationPoint(xOffset, 270).destinationPoint(yOffset, 180);

        BoundingBox newBoundingBox = new BoundingBox();
        newBoundingBox.set(northEastExtended.getLatitude(), northEastExtended.getLongitude(), southWestExtended.getLatitude(), southWestExtended.getLongitude());
        return newBoundingBox;
    }

    // WGS84 latitude to Web Mercator (EPSG:3857) y
    public static double lat2y(double aLat) {
        // Spherical Mercator: y = R × ln(tan(π/4 + φ/2)) with R = 6378137 m. Latitude 0 gives
        // ln(tan(π/4)) = 0.
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(aLat) / 2)) * 6378137.0;
    }


    // WGS84 longitude to Web Mercator (EPSG:3857) x
    public static double lon2x(double aLong) {
        // x = R × λ in radians; longitude 180 gives π × 6378137 ≈ 20037508.34 m.
        return Math.toRadians(aLong) * 6378137.0;
    }


    /**
     * Requests two transparent WMS images covering the view, or three times the view above zoom
     * 13, and hands each to SetUpdatedGroundOverlay. The box is sent in EPSG:3857 metres as west,
     * south, east, north, while the overlay is placed by the same box's WGS84 corners. Each image
     * is as many pixels as the map view, so an extended box is drawn at a third of the view's
     * resolution.
     */
    public void getTileOverlay(){

        BoundingBox boundingBox = mapView.getBoundingBox();
        if(mapView.getZoomLevelDouble() > 13){
            boundingBox = getExtendBoundingBox(mapView.getBoundingBox());
        }

        double SouthDegree84 = boundingBox.getLatSouth();
        double WestDegree84 = boundingBox.getLonWest();
        double NorthDegree84 = boundingBox.getLatNorth();
        double EastDegree84 = boundingBox.getLonEast();

        double South = lat2y(boundingBox.getLatSouth());
        double West = lon2x(boundingBox.getLonWest());
        double North = lat2y(boundingBox.getLatNorth());
        double East = lon2x(boundingBox.getLonEast());

        final String newBBox3857 = West + "," + South + "," + East + "," + North;

        final int width = mapView.getWidth();
        final int height = mapView.getHeight();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String layersStreet = "";
                    String layersCity = "";

                    String dpi = "";
                    double currentMapZoomLevel = mapView.getZoomLevelDouble();

                    String str_url;
                    String username = "";
                    String password = "";

                    // Layers grow with zoom. At 17.5, layersCity is Opstina,Naselje and
                    // layersStreet is Ulica. At 18 or more, Kucni_broj joins and DPI=100 goes into
                    // both requests. Below 14 nothing is requested, and isScrolling is released
                    // here.
                    if(currentMapZoomLevel >= 14){

                        layersCity = layersCity + "Opstina";

                        if(currentMapZoomLevel >= 16){
                            layersCity = layersCity + ",Naselje";
                        }

                        if(currentMapZoomLevel >= 17){
                            layersStreet = layersStreet + "Ulica";
                            if(currentMapZoomLevel >= 18){
                                layersStreet = layersStreet + ",Kucni_broj";
                                dpi = "&DPI=100";
                            }
                        }
                    }
                    else{
                        isScrolling = false;
                    }

                    if(!layersStreet.isEmpty()) {
                        // Both services take the username and password set here, and
                        // SetUpdatedGroundOverlay sends them as Basic authentication.
                        username = "WMS_USERNAME";
                        password = "WMS_PASSWORD";
                        str_url = "https://wms.example/ar/wms?&SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&CRS=EPSG:3857&WIDTH=" + width + "&HEIGHT=" + height+ "&LAYERS=" + layersStreet + "&STYLES=&FORMAT=image/png" + "&tiled=true&QUERYABLE=false" + dpi + "&TRANSITIONEFFECT=resize" + "&tile=true&TRANSPARENT=TRUE&BBOX=" + newBBox3857;

                        // The street layers pass 2, which SetUpdatedGroundOverlay draws into
                        // groundOverlayCity. The city request below passes 1 and lands in
                        // groundOverlayStreet.
                        new SetUpdatedGroundOverlay(str_url, username, password, new GeoPoint(NorthDegree84, WestDegree84), new GeoPoint(SouthDegree84, EastDegree84), 0, 2).execute();
                    }
                    if(!layersCity.isEmpty()){
                        username= "WMS_USERNAME";
                        password = "WMS_PASSWORD";
                        str_url = "https://wms.example/rpj/wms?&SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&CRS=EPSG:3857&WIDTH=" + width + "&HEIGHT=" + height + "&LAYERS=" + layersCity + "&STYLES=&FORMAT=image/png" + "&tiled=true" + dpi + "&QUERYABLE=false&TRANSITIONEFFECT=resize" + "&tile=true&TRANSPARENT=TRUE&BBOX=" + newBBox3857;
                        new SetUpdatedGroundOverlay(str_url, username, password, new GeoPoint(NorthDegree84, WestDegree84), new GeoPoint(SouthDegree84, EastDegree84), 0, 1).execute();

                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                    // Releases the flag so the next scroll can start a new poll.
                    isScrolling = false;
                }
            }
        }).start();
    }

    /**
     * Downloads one image over HTTPS with the shared socket factory and puts it into the given
     * view. A non-200 answer or an exception leaves mIcon null, and onPostExecute then leaves the
     * view unchanged.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        Bitmap mIcon = null;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            URL url;
            try {
                url = new URL(urldisplay);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setUseCaches(true);
                connection.setSSLSocketFactory(sslSocketFactory);
                int responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream input = connection.getInputStream();
                    mIcon = BitmapFactory.decodeStream(input);
                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon;
        }

        protected void onPostExecute(Bitmap result) {
            if(result != null) {
                bmImage.setImageBitmap(result);
            }
        }
    }

    /**
     * Fetches one WMS image and places it between firstPoint (north-west) and secondPoint
     * (south-east). groundOverlay 1 targets groundOverlayStreet, and any other value targets
     * groundOverlayCity. A failed fetch or an undecodable image starts a new task with failed + 1
     * while failed is below 4, so one request is tried at most 5 times.
     */
    public class SetUpdatedGroundOverlay extends AsyncTask<Void, Void, Boolean> {
        String str_url;
        String username;
        String password;
        GeoPoint firstPoint;
        GeoPoint secondPoint;
        String layer;
        CheckBox checkBox;
        Bitmap bitmapOverlay;
        int failed;
        Boolean isDkp;
        int groundOverlay;

        SetUpdatedGroundOverlay(String str_url, String username, String password, GeoPoint firstPoint, GeoPoint secondPoint, int failed, int groundOverlay){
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

        @Override
        protected Boolean doInBackground(Void... params) {
            URL url;
            try {
                url = new URL(str_url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                // Basic authentication is added only for HTTPS with a non-empty username and
                // password, as "user:pass" Base64-encoded without line breaks.
                if(connection instanceof HttpsURLConnection && !this.username.equals("") && !this.password.equals("")) {
                    String userPassword = this.username + ":" + this.password;
                    String encoding = Base64.encodeToString(userPassword.getBytes(), Base64.NO_WRAP);
                    connection.setRequestProperty("Authorization", "Basic " + encoding);
                }

                connection.connect();
                // getInputStream is called before the status check. An HTTP error status makes it
                // throw IOException, so such failures take the false path and are retried.
                InputStream input = connection.getInputStream();
                int responseCode = connection.getResponseCode();

                if(responseCode == HttpURLConnection.HTTP_OK) {
                    // decodeStream returns null when the body is not an image, and onPostExecute
                    // treats that as a failure.
                    bitmapOverlay = BitmapFactory.decodeStream(input);
                    return true;
                }
            }
            catch (IOException e) {
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean) {
                if(bitmapOverlay != null) {
                    if(groundOverlay == 1) {
                        if(groundOverlayStreet != null) {
                            groundOverlayStreet.setImage(bitmapOverlay);
                            groundOverlayStreet.setPosition(firstPoint, secondPoint);
                        }
                        else{
                            groundOverlayStreet = new GroundOverlay();
                            groundOverlayStreet.setImage(bitmapOverlay);
                            groundOverlayStreet.setPosition(firstPoint, secondPoint);
                            // The new overlay goes below the last two overlays so they keep
                            // drawing on top; with fewer overlays (no photo markers) it goes first.
                            mapView.getOverlayManager().add(Math.max(mapView.getOverlays().size() - 2, 0), groundOverlayStreet);
                        }
                    }
                    else{

                        if(groundOverlayCity != null) {
                            groundOverlayCity.setImage(bitmapOverlay);
                            groundOverlayCity.setPosition(firstPoint, secondPoint);
                        }
                        else{
                            groundOverlayCity = new GroundOverlay();
                            groundOverlayCity.setImage(bitmapOverlay);
                            groundOverlayCity.setPosition(firstPoint, secondPoint);
                            mapView.getOverlayManager().add(Math.max(mapView.getOverlays().size() - 2, 0), groundOverlayCity);
                        }
                    }
                    // onPostExecute already runs on the UI thread, so runOnUiThread runs the
                    // invalidate at once.
                    EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mapView.invalidate();
                        }
                    });
                    isScrolling = false;
                }
                else{
                    if(failed < 4) {
                        new SetUpdatedGroundOverlay(str_url, username, password, firstPoint, secondPoint, failed + 1, groundOverlay).execute();
                    }
                }

            }
            else {
                if(failed < 4) {
                    new SetUpdatedGroundOverlay(str_url, username, password, firstPoint, secondPoint, failed + 1, groundOverlay).execute();
                }
            }

            // Cleared on every outcome, so a later scroll can start a new poll even while retries
            // are pending.
            isScrolling = false;
            mapView.invalidate();

        }
    }

    /**
     * Draws the offline map image, with photo points and the current location, into imageMap.
     * doInBackground only tries the projection of the current position; the result is not kept,
     * and a failure closes progress. The drawing happens in onPostExecute, and only when an
     * offline map row exists.
     */
    class reloadMap extends AsyncTask<Void, Void, Boolean> {

        public reloadMap(){
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                CRSFactory factory = new CRSFactory();
                //SOURCE CRS4326
                CoordinateReferenceSystem srcCrs = factory.createFromName("EPSG:4326");
                //DESTINATION CRS 32634
                CoordinateReferenceSystem dstCrs = factory.createFromName("EPSG:32634");
                //TO CREATE A PROJ4 "Coordinate Transformation"
                BasicCoordinateTransform transform = new BasicCoordinateTransform(srcCrs, dstCrs);
                ProjCoordinate srcCoord,dstCoord;
                srcCoord = new ProjCoordinate(longitude,latitude);
                dstCoord = new ProjCoordinate();
                transform.transform(srcCoord, dstCoord);
            } catch (Exception e) {
                e.printStackTrace();
                progress.dismiss();
                return null;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (mapOfflineInDb.size() > 0) {
                    RelativeLayout realmap = (RelativeLayout) findViewById(R.id.imageMap);
                    realmap.setVisibility(View.VISIBLE);
                    imageMap.setVisibility(View.VISIBLE);
                    //create bitmap
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    // Only the screen width is used: the map image and both layers are width ×
                    // width squares.
                    int width = size.x;


                    // The map file is decoded and scaled only once. Later reloads reuse
                    // offlineMapBitmap and redraw only the overlay.
                    if(offlineMapBitmap==null) {
                        // In this path the first row's path is the map image file, and its first
                        // four box values fill the min and max fields.
                        pathOfflineMap = mapOfflineInDb.get(0).getPath();
                        String[] cord = mapOfflineInDb.get(0).getBox().split(",");
                        latitudeMin = Double.valueOf(cord[0]);
                        longitudeMin = Double.valueOf(cord[1]);
                        latitudeMax = Double.valueOf(cord[2]);
                        longitudeMax = Double.valueOf(cord[3]);

                        File f = new File(pathOfflineMap);
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = false;
                        opts.inDither = true;
                        // Half-size decode, then a stretch to a width × width square whatever the
                        // image's proportions.
                        opts.inSampleSize = 2;

                        Bitmap bitmap= BitmapFactory.decodeStream(new FileInputStream(f), null, opts);
                        offlineMapBitmap = Bitmap.createScaledBitmap(bitmap, width, width, false);
                    }

                    Bitmap pointsBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
                    // Initialize a new Canvas instance
                    Canvas pointsCanvas = new Canvas(pointsBitmap);


                    //points style
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    pointsCanvas.drawPaint(paint);
                    paint.setColor(Color.RED);
                    // Title text style
                    Paint paintText = new Paint();
                    paintText.setTextAlign(Paint.Align.CENTER);
                    paintText.setTextSize(15.0f);

                    pointsCanvas.drawPaint(paintText);
                    paintText.setColor(Color.RED);

                    // curent location text style
                    Paint paintTextUser = new Paint();
                    paintTextUser.setTextAlign(Paint.Align.LEFT);
                    paintTextUser.setTextSize(15.0f);
                    pointsCanvas.drawPaint(paintTextUser);
                    paintTextUser.setColor(Color.GREEN);

                    //curent location point style
                    Paint paintUser = new Paint();
                    pointsCanvas.drawPaint(paintUser);
                    paintUser.setStyle(Paint.Style.FILL);
                    paintUser.setColor(Color.GREEN);

                    // Initialize a new Paint instance to clear the canvas to transparent
                    Paint transparentPaint = new Paint();
                    transparentPaint.setColor(getResources().getColor(android.R.color.transparent));
                    transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    // The drawPaint calls above fill the layer with each paint's default opaque
                    // black. This CLEAR rectangle makes the whole layer transparent again before
                    // the points are drawn.
                    pointsCanvas.drawRect(0, 0, width, width, transparentPaint);

                    //print images point
                    try {
                        if (pointsArray.length() > 0) {
                            for (int i = 0; i < pointsArray.length(); i++) {

                                int num = (i + 1);
                                JSONObject obj = (JSONObject) pointsArray.get(i);
                                // Stored x and y are pixel positions on the width × width image.
                                float xImg = obj.getInt("x");
                                float yImg = obj.getInt("y");

                                pointsCanvas.drawCircle(xImg, yImg, 5, paint);
                                // Labels are centred a little above each point, numbered Slika 1,
                                // Slika 2 and so on in array order.
                                pointsCanvas.drawText("Slika " + num, xImg - 5, yImg - 10, paintText);
                            }
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //print curent location
                    pointsCanvas.drawText("Trenutna lokacija", userX - 40, userY + 20, paintTextUser);
                    pointsCanvas.drawCircle(userX, userY, 5, paintUser);

                    Bitmap finalBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
                    Canvas finalCanvas = new Canvas(finalBitmap);
                    Paint p = new Paint();
                    p.setAlpha(127);
                    Rect rectangle = new Rect(0,0,width,width);
                    // Map first, points second, both stretched to the full square, so the points
                    // draw on top.
                    finalCanvas.drawBitmap(offlineMapBitmap,null,rectangle,null);
                    finalCanvas.drawBitmap(pointsBitmap,null,rectangle,null);

                    imageMap.setImageBitmap(finalBitmap);
                    imageMap.setFocusableInTouchMode(true);

                    // Offline, starts the 2-second location poll unless one is already running.
                    if (!isNetworkAvailable()) {
                        if(!activateLooper) {
                            locationUserOnMap();
                        }
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Saves the edited report to the local database in the background. It stops the offline
     * location poll and builds the image JSON from imageList. It then stamps the time as
     * yyyy-MM-dd HH:mm:ss and the device as brand, manufacturer and product, and adds a new row
     * for report id 0 or updates the existing one. Afterwards it removes location updates and
     * opens SearchActivity with a toast.
     */
    public class PostImagesAsyncTask extends AsyncTask<String, Void, Void> {
        Boolean haveImage = false;
        JSONArray jsonArray;
        int idQuestionnaire, report_id;

        public PostImagesAsyncTask(JSONArray jsonArray, int idQuestionnaire, int report_id) {
            this.jsonArray = jsonArray;
            this.idQuestionnaire = idQuestionnaire;
            this.report_id = report_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {

            try {
                // Stops the 2-second offline location poll so it does not keep running after the
                // save.
                if(handlerOfflineMap!=null) {
                    handlerOfflineMap.removeCallbacksAndMessages(null);
                }

                JSONArray jsonImage = new JSONArray();
                progresInsert.setProgress(50);

                if (imageList.size() > 0) {
                    for (int i = 0; i < imageList.size(); i++) {
                        JSONObject imgObj = new JSONObject();
                        String image_name = imageList.get(i).getImage_name();
                        double longitude = imageList.get(i).getLongitude();
                        double latitude = imageList.get(i).getLatitude();

                        longitudeFirst = imageList.get(0).getLongitude();
                        latitudeFirst = imageList.get(0).getLatitude();

                        imgObj.put("image_name", image_name);
                        imgObj.put("longitude", longitude);
                        imgObj.put("latitude", latitude);

                        jsonImage.put(imgObj);
                        haveImage = true;
                    }


                }

                progresInsert.setProgress(70);
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String formattedDate = format.format(calendar.getTime());
                String jsonStringArray = jsonArray.toString();
                String jsonImageString = jsonImage.toString();
                String jsonAddress = answerAddress.toString();
                // Device text: brand, manufacturer and product separated by spaces.
                String device = Build.BRAND + " " +
                        Build.MANUFACTURER + " " +
                        Build.PRODUCT;


                // The same object as reportsInDb, so every value set here also changes the loaded
                // row.
                Report reportObj = reportsInDb;
                reportObj.setId(report_id);
                reportObj.setIdQuestionnaire(idQuestionnaire);
                // An unchanged address keeps the stored JSON, so the placeholder appended by the
                // submit button is not saved. A change stores every address object that was
                // picked.
                if(!haveChangeOnAddress){
                    reportObj.setJsonAddress(reportsInDb.getJsonAddress());
                }
                else {
                    reportObj.setJsonAddress(jsonAddress);
                }
                reportObj.setJsonAnswers(jsonStringArray);
                reportObj.setJsonImages(jsonImageString);
                // A new report (id 0) takes its first photo's position; a kept one keeps its own.
                reportObj.setLatitude(report_id == 0 ? latitudeFirst : reportsInDb.getLatitude());
                reportObj.setLongitude(report_id == 0 ? longitudeFirst : reportsInDb.getLongitude());
                reportObj.setTime(formattedDate);
                reportObj.setDevice(device);
                reportObj.setReport_id(reportsInDb.getReport_id());

                progresInsert.setProgress(90);
                // The dialog closes before the database write. A failure in the write lands in
                // the catch blocks below. A new report (id 0) is added, a kept one updated.
                progresInsert.dismiss();
                if (report_id == 0) {
                    MyAppDatabase.getInstance(getApplicationContext()).myDao().addReport(reportObj);
                } else {
                    MyAppDatabase.getInstance(getApplicationContext()).myDao().updateReport(reportObj);
                }

                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Stops the updates registered by pozoviLokaciju now that the report is saved.
                if (locationListener != null) locationManager.removeUpdates(locationListener);

                EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),"Uspešno izmenjen izveštaj", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(EditOfflineReportActivity.this, SearchActivity.class);
                        startActivity(intent);
                    }
                });

            } catch (NullPointerException e){
                e.printStackTrace();
                progresInsert.dismiss();
            } catch (Exception e){
                e.printStackTrace();
                progresInsert.dismiss();
            }
            return null;
        }
    }
    /**
     * Turns the camera file into the stored copy and records it. doInBackground decodes at half
     * size, scales the long side to 1920 pixels, writes a quality-60 JPEG into f, deletes the
     * camera file and appends an Image with the current position. onPostExecute stores the image
     * JSON in the report and adds a marker, which keeps markerList aligned with imageList.
     */
    private class Encode_image extends AsyncTask<Void, Void, Void>

    {
        String mCurrentPhotoPath,label, image_name;
        double lat_pic;
        double long_pic;
        File f;
        public Encode_image(File f, String mCurrentPhotoPath,String label)
        {
            this.mCurrentPhotoPath = mCurrentPhotoPath;
            this.label = label;
            this.f = f;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                File file = new File(mCurrentPhotoPath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize=2;
                Bitmap bitmap= BitmapFactory.decodeStream(new FileInputStream(file), null, options);
                if (bitmap != null) {
                        image_name = f.getAbsolutePath();

                        double orgwidth = bitmap.getWidth();
                        double orgheight = bitmap.getHeight();

                        double width, height;
                        // The long side becomes 1920 and the short side follows in proportion: a
                        // 2000×1500 decode becomes 1920×1440, and a portrait 1500×2000 becomes
                        // 1440×1920. Smaller images are scaled up to the same size.
                        if(orgwidth>orgheight) {
                            height = orgheight * (1920/orgwidth);
                            width = 1920;
                        }
                        else {
                            width = orgwidth * (1920/orgheight);
                            height = 1920;
                        }
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, false);

                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bytes);

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                        byte[] bitmapdata = bos.toByteArray();

                        FileOutputStream fos = new FileOutputStream(f);
                        fos.write(bitmapdata);
                        fos.flush();
                        fos.close();

                        // The camera original is deleted only after the copy is written. If
                        // anything throws before this point, the original stays and no Image is
                        // recorded.
                        file.delete();

                        // Counts toward the five-photo limit of the camera button.
                        numPic++;
                        // The position is read now, when encoding finishes, not when the photo was
                        // taken.
                        long_pic = longitude;
                        lat_pic = latitude;
                        imageList.add(new Image(image_name, long_pic, lat_pic, label));
                        imageNameArray.add(image_name);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(final Void result)

        {
            // A photo that did not decode has no entry, so it gets no marker either.
            if (image_name == null) {
                return;
            }
            try {
                JSONArray jsonImage = new JSONArray();

                if (imageList.size() > 0) {
                    for (int i = 0; i < imageList.size(); i++) {
                        JSONObject imgObj = new JSONObject();
                        String image_name = imageList.get(i).getImage_name();
                        double longitude = imageList.get(i).getLongitude();
                        double latitude = imageList.get(i).getLatitude();
                        longitudeFirst = imageList.get(0).getLongitude();
                        latitudeFirst = imageList.get(0).getLatitude();

                        imgObj.put("image_name", image_name);
                        imgObj.put("longitude", longitude);
                        imgObj.put("latitude", latitude);

                        jsonImage.put(imgObj);

                    }
                }
                String jsonImageString = jsonImage.toString();
                // Same write as in refreshImages: only the id and the image JSON can change on the
                // shared report object.
                Report reportObj = reportsInDb;
                reportObj.setId(reports_id);
                reportObj.setIdQuestionnaire(reportsInDb.getIdQuestionnaire());
                reportObj.setJsonAddress(reportsInDb.getJsonAddress());
                reportObj.setJsonAnswers(reportsInDb.getJsonAnswers());
                reportObj.setJsonImages(jsonImageString);
                reportObj.setLatitude(reportsInDb.getLatitude());
                reportObj.setLongitude(reportsInDb.getLongitude());
                reportObj.setTime(reportsInDb.getTime());
                reportObj.setDevice(reportsInDb.getDevice());
                reportObj.setReport_id(reportsInDb.getReport_id());

                MyAppDatabase.getInstance(getApplicationContext()).myDao().updateReport(reportObj);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // One marker per recorded photo, added after its Image, so both lists grow together.
            GeoPoint startPoint = new GeoPoint(lat_pic, long_pic);
            Marker marker = new Marker(mapView);
            marker.setPosition(startPoint);
            marker.setTitle(label);
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);

            mapView.getOverlays().add(marker);
            mapView.invalidate();
            markerList.add(marker);
        }
    }

    /**
     * Loads the data needed to show the report for editing: offline addresses, related rows and
     * the parsed answers.
     * The whole form is then built in onPostExecute on the UI thread, so database lookups for sub
     * names also run there.
     */
    class display_Report extends AsyncTask<Void, Void, Void> {
        int id_questionnaire;

        public display_Report(int idQuestionnaire) {
            id_questionnaire = idQuestionnaire;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The database reads run off the UI thread. Any failure is printed, and the form is
            // still built from whatever was loaded.
            try {

                addressOfflineInDB = MyAppDatabase.getInstance(getApplicationContext()).myDao().getAllAddressOffline();

                 // Server-side rows exist only for an existing report; otherwise imageInDB and
                 // questionnaireAnswersInDb stay null, and onPostExecute reads them only when
                 // update is above 0.
                 if(update>0) {
                     imageInDB = MyAppDatabase.getInstance(getApplicationContext()).myDao().loadImagesByReportsId(update);
                     questionnaireAnswersInDb = MyAppDatabase.getInstance(getApplicationContext()).myDao().loadQuestionnaireAnswersById(update);
                     addressInDb = MyAppDatabase.getInstance(getApplicationContext()).myDao().loadAddressByReportsId(update);
                 }

                //take answer from report with selected id
                    if(reportsInDb!=null){
                    // Each saved answer is split into the two parallel lists; a checkbox question
                    // with several checked boxes contributes one entry per box.
                    if (reportsInDb.getJsonAnswers().length() > 0) {
                        JSONArray jsonAnswers = new JSONArray(reportsInDb.getJsonAnswers());
                        String answer;
                        int id;
                        //separate id_question and answer
                        for (int i = 0; i < jsonAnswers.length(); i++) {
                            JSONObject object = jsonAnswers.getJSONObject(i);
                            id = object.getInt("id_question");
                            answer = object.getString("answer");
                            answerIdQuestion.add(id);
                            answerValue.add(answer);
                        }
                    }

                        questionInDB = MyAppDatabase.getInstance(getApplicationContext()).myDao().loadQuestionByQuestionnaireId(id_questionnaire);
                        // First questionnaire row for the id. Its address_data decides later
                        // whether the address block must be filled in before saving.
                        Questionnaire questionnaire = MyAppDatabase.getInstance(getApplicationContext()).myDao().loadQuestionnaireById(id_questionnaire).get(0);
                        title = questionnaire.name;
                        address_data = questionnaire.address_data;

                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {


            // Both containers are cleared first, so the form and the photo list are rebuilt from
            // scratch.
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativeID);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearScroll);
            layout.removeAllViews();
            linearLayout.removeAllViews();

            final ArrayList checkboxIds = new ArrayList();
            final ArrayList checkboxList = new ArrayList();

            numPic = 0;
            int imgBase = 0;
            final TextView tvToolbar = (TextView) findViewById(R.id.tvToolbar);
            tvToolbar.setText(title);

            if(update > 0){
                if(imageInDB.size() > 0){

                    try{
                        for (ImageDb object : imageInDB){

                            final View childView = getLayoutInflater().inflate(R.layout.list_image_item, null);
                            final String filename = object.getFilename();
                            final Double longitude = object.getLongitude();
                            final Double latitude = object.getLatitude();

                            // Server photo positions are collected for showMap, one object per
                            // row, in the same order.
                            JSONObject objLocation = new JSONObject();
                            objLocation.put("longitude", longitude);
                            objLocation.put("latitude", latitude);
                            locationImages.put(objLocation);

                            imgBase = imgBase + 1;
                            final ImageView image = (ImageView) childView.findViewById(R.id.listImageView);
                            image.setId(imgBase);
                            String imgUrl;
                            if(!questionnaireAnswersInDb.getHash().equals("null")){
                                 imgUrl = "https://reports.example/assets/img/uploads/Questionnaire/"+questionnaireAnswersInDb.getHash()+"/"+filename;
                            } else{
                                 imgUrl = "https://reports.example/assets/img/uploads/Questionnaire/"+update+"/"+filename;
                            }
                            final String s = imgUrl;
                            final ImageButton imageButton = (ImageButton) childView.findViewById(R.id.listCancelBtn);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Picasso.with(getApplicationContext()).load(s).into(image);
                                    image.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(EditOfflineReportActivity.this, FullImageActivity.class);
                                            intent.putExtra("imageUrl", s);
                                            intent.putExtra("title",title);
                                            startActivity(intent);
                                        }
                                    });
                                    imageButton.setVisibility(View.INVISIBLE);
                                }
                            });

                            numPic = numPic + 1;
                            String label = "Slika " + imgBase;

                            TextView tekstSlike = (TextView) childView.findViewById(R.id.listTextView);
                            tekstSlike.setText(label);

                            GeoPoint startPoint = new GeoPoint(latitude, longitude);
                            final Marker marker = new Marker(mapView);
                            marker.setPosition(startPoint);
                            marker.setTitle(label);
                            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                            // Server photo markers go on the map but not into markerList, which
                            // tracks only the removable photos.
                            mapView.getOverlays().add(marker);

                            linearLayout.addView(childView);

                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

            if(reportsInDb != null){

                try {

                    reportsInDb.getId();
                    String images = reportsInDb.getJsonImages();
                    reportsInDb.getTime();
                    reportsInDb.getIdQuestionnaire();

                    // Offline photos are numbered from 1 again while imgBase keeps counting the
                    // view ids. With two server photos and one offline photo, the ids run 1, 2, 3
                    // and the labels Slika 1, Slika 2, Slika 1.
                    int imgFromOffline = 0;

                    // The stored text must be a JSON array of objects with image_name (a file
                    // path), longitude and latitude, or EditReportsActivity's object holding that
                    // array under imageUpdate. Malformed text raises JSONException, and no
                    // offline image is shown.
                    JSONArray jsonImages = new JSONArray(SearchActivity.keptImages(reportsInDb).optString("imageUpdate", "[]"));

                    if(jsonImages.length() > 0){

                        for(int i = 0; i < jsonImages.length();i++){

                            JSONObject jsonImagesObject = jsonImages.getJSONObject(i);
                            final String imagename = jsonImagesObject.getString("image_name");

                            final double longitudeImg = jsonImagesObject.getDouble("longitude");
                            final double latitudeImg = jsonImagesObject.getDouble("latitude");

                            final File file = new File(imagename);

                            BitmapFactory.Options options = new BitmapFactory.Options();

                            // Decodes at 1/8 of each side for the thumbnail.
                            options.inSampleSize = 8;
                            // A missing file throws FileNotFoundException, which is caught after
                            // the loop, so the entries after it are not shown either.
                            final Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);

                            final View childView = getLayoutInflater().inflate(R.layout.list_image_item, null);
                            imgBase = imgBase + 1;
                            final ImageView image = (ImageView) childView.findViewById(R.id.listImageView);
                            image.setId(imgBase);

                            numPic = numPic + 1;
                            imgFromOffline = imgFromOffline + 1;
                            final String label = "Slika " + imgFromOffline;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    image.setAdjustViewBounds(true);
                                    image.setImageBitmap(bitmap);
                                    // runOnUiThread runs this at once, because onPostExecute is
                                    // already on the UI thread. The Image and the marker below are
                                    // added in the same order, so the two lists keep matching
                                    // positions.
                                    imageList.add(new Image(imagename,longitudeImg,latitudeImg,label));

                                }
                            });
                            ImageButton cancelBtn = (ImageButton) childView.findViewById(R.id.listCancelBtn);
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        removeImage(file.getAbsolutePath());
                                }
                            });


                            TextView tekstSlike = (TextView) childView.findViewById(R.id.listTextView);
                            tekstSlike.setText(label);

                            GeoPoint startPoint = new GeoPoint(latitudeImg, longitudeImg);
                            final Marker marker = new Marker(mapView);
                            marker.setPosition(startPoint);
                            marker.setTitle(label);
                            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                            mapView.getOverlays().add(marker);
                            markerList.add(marker);
                            linearLayout.addView(childView);

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            } else{
                Log.e("Error: ", "Nema podataka za pitanja");
            }
            // No address change yet; only a pick in the pickers sets this flag.
            haveChangeOnAddress = false;
            int prevTextViewId = 0;
            int curTextViewId = 0;

            if(reportsInDb != null){

                try {

                    // Outer views chain downward: curTextViewId gives each view its id, and
                    // prevTextViewId is the view above it, one lower than the new id.
                    final Button btnKamera = new Button(EditOfflineReportActivity.this);
                    btnKamera.setId(curTextViewId +=1);
                    btnKamera.setText("KAMERA");
                    btnKamera.setBackgroundColor(Color.parseColor("#7698a4"));
                    btnKamera.setTextColor(Color.parseColor("#ffffff"));
                    RelativeLayout.LayoutParams paramsbtnKamera = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramsbtnKamera.addRule(RelativeLayout.BELOW,prevTextViewId);
                    paramsbtnKamera.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    paramsbtnKamera.setMargins(15,0,15,10);
                    btnKamera.setLayoutParams(paramsbtnKamera);
                    prevTextViewId = prevTextViewId +1;
                    layout.addView(btnKamera, paramsbtnKamera);

                    btnKamera.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // At most five photos in all; at 5 the camera is refused with a toast.
                            // GPS must be on and a fix with latitude 1 or more must be known;
                            // otherwise the matching dialog opens.
                            if(numPic < 5){

                                LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
                                if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                                    buildAlertMessageNoGps();

                                } else if(latitude >= 1){

                                    takePhoto();

                                } else {
                                    buildAlertMessageNoLocationData();
                                }

                            } else{
                                Toast.makeText(getApplicationContext(), "Dostigli ste maksimalan broj slika!", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                    reportsInDb.getId();
                    String addressOffline = reportsInDb.getJsonAddress();
                    reportsInDb.getTime();
                    reportsInDb.getIdQuestionnaire();

                    // The address text must be a JSON array. Malformed text throws JSONException,
                    // and the catch at the end skips the rest of this block, the questions and the
                    // submit button included.
                    JSONArray jsonAddress = new JSONArray(addressOffline);

                    if (jsonAddress.length() > 0) {

                        JSONObject jsonAddressObject = jsonAddress.getJSONObject(0);

                        // A first object with an opstina code above 0 supplies the saved address
                        // from the report itself.
                        if (jsonAddressObject.getInt("opstina") > 0) {

                            ime_opstine = jsonAddressObject.getString("opstina_ime");
                            ime_naselja = jsonAddressObject.getString("naselje_ime");
                            ime_ulice = jsonAddressObject.getString("ulica_ime");
                            kucni_broj = jsonAddressObject.getString("broj");
                            broj_opstine = jsonAddressObject.getInt("opstina");
                            broj_naselja = jsonAddressObject.getInt("naselje");
                            broj_ulice = jsonAddressObject.getLong("ulica");

                        } else {
                            // No code in the report's own address, so the rows loaded for update
                            // supply it, with the last row winning.
                            if(addressInDb != null){
                                if(addressInDb.size() > 0){
                                    for (Address address : addressInDb) {
                                        ime_opstine = address.getOpstina_ime();
                                        ime_naselja = address.getNaselje_ime();
                                        ime_ulice = address.getUlica_ime();
                                        kucni_broj = address.getBroj();
                                        broj_opstine = address.getOpstina();
                                        broj_naselja = address.getNaselje();
                                        broj_ulice = address.getUlica();
                                    }
                                }
                            }
                        }
                        // The saved address counts as complete until a picker changes it.
                        isAddressDone = true;
                        haveChangeOnAddress = false;


                        TextView addressTextView = new TextView(EditOfflineReportActivity.this);
                        addressTextView.setText("Osnovne informacije");
                        addressTextView.setTextSize(16);
                        addressTextView.setId(curTextViewId +=1);
                        addressTextView.setTypeface(null, Typeface.NORMAL);
                        RelativeLayout.LayoutParams paramsTextview = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        paramsTextview.addRule(RelativeLayout.BELOW,prevTextViewId);
                        paramsTextview.setMargins(10,0,10,0);
                        addressTextView.setLayoutParams(paramsTextview);
                        prevTextViewId = prevTextViewId +1;
                        layout.addView(addressTextView,paramsTextview);


                        RelativeLayout relativeInfo = new RelativeLayout(EditOfflineReportActivity.this);
                        relativeInfo.setId(curTextViewId += 1);
                        relativeInfo.setPadding(10,10,10,10);
                        relativeInfo.setBackgroundColor(Color.parseColor("#c2d7eb"));
                        RelativeLayout.LayoutParams paramsRelativeInfo = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        paramsRelativeInfo.addRule(RelativeLayout.BELOW,prevTextViewId);
                        paramsRelativeInfo.setMargins(10,0,10,10);
                        prevTextViewId = prevTextViewId +1;
                        ShapeDrawable rectShapeDrawable = new ShapeDrawable();
                        Paint paint = rectShapeDrawable.getPaint();
                        paint.setColor(Color.GRAY);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(5);
                        relativeInfo.setBackground(rectShapeDrawable);

                        layout.addView(relativeInfo,paramsRelativeInfo);

                        /////////////////////////////////////////
                        ////// AutoCompleteTextViews ////////////
                        ////////////////////////////////////////

                        // ids inside relativeInfo are counted separately from the outer layout
                        int curInfoId = 0;
                        int prevInfoId = 0;

                        // Four pickers are stacked in relativeInfo: opstine, naselja, ulice and
                        // brojevi. Each hint shows the saved value.
                        opstine = new AutoCompleteTextView(EditOfflineReportActivity.this);
                        opstine.setId(curInfoId += 1);
                        opstine.setHint(ime_opstine);
                        RelativeLayout.LayoutParams paramsDropDown = new RelativeLayout.LayoutParams(
                                650,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        paramsDropDown.addRule(RelativeLayout.BELOW,prevInfoId);
                        paramsDropDown.setMargins(15,0,15,10);
                        prevInfoId = prevInfoId +1;
                        opstine.setLayoutParams(paramsDropDown);
                        relativeInfo.addView(opstine,paramsDropDown);

                        // Shown now; the opstine loader thread below dismisses it when it ends.
                        progressOpstine = new ProgressDialog(EditOfflineReportActivity.this);
                        progressOpstine.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressOpstine.setMessage("Učitavanje opština...");
                        progressOpstine.setProgress(1);
                        progressOpstine.setCancelable(false);
                        progressOpstine.show();


                        naseljaAuto = new AutoCompleteTextView(EditOfflineReportActivity.this);
                        naseljaAuto.setId(curInfoId +=1);
                        RelativeLayout.LayoutParams paramsNaselja = new RelativeLayout.LayoutParams(
                                650,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        paramsNaselja.addRule(RelativeLayout.BELOW,prevInfoId);
                        paramsNaselja.setMargins(15,0,15,10);
                        prevInfoId = prevInfoId +1;
                        naseljaAuto.setLayoutParams(paramsNaselja);
                        naseljaAuto.setHint(ime_naselja);
                        relativeInfo.addView(naseljaAuto,paramsNaselja);

                        progressNaselja = new ProgressDialog(EditOfflineReportActivity.this);
                        progressNaselja.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressNaselja.setMessage("Učitavanje naselja...");
                        progressNaselja.setProgress(1);
                        progressNaselja.setCancelable(false);


                        ulice = new AutoCompleteTextView(EditOfflineReportActivity.this);
                        ulice.setId(curInfoId +=1);
                        RelativeLayout.LayoutParams paramsUlice = new RelativeLayout.LayoutParams(
                                650,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        paramsUlice.addRule(RelativeLayout.BELOW,prevInfoId);
                        paramsUlice.setMargins(15,0,15,10);
                        prevInfoId = prevInfoId +1;
                        ulice.setHint(ime_ulice);
                        ulice.setLayoutParams(paramsUlice);
                        relativeInfo.addView(ulice,paramsUlice);

                        progress = new ProgressDialog(EditOfflineReportActivity.this);
                        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progress.setMessage("Učitavanje ulica...");
                        progress.setCancelable(false);
                        progress.setProgress(10);



                        brojevi = new AutoCompleteTextView(EditOfflineReportActivity.this);
                        brojevi.setId(curInfoId +=1);
                        RelativeLayout.LayoutParams paramsbrojevi = new RelativeLayout.LayoutParams(
                                650,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        paramsbrojevi.addRule(RelativeLayout.BELOW,prevInfoId);
                        paramsbrojevi.setMargins(15,0,15,10);
                        brojevi.setHint(kucni_broj);
                        brojevi.setLayoutParams(paramsbrojevi);
                        relativeInfo.addView(brojevi,paramsbrojevi);

                        progressBrojevi = new ProgressDialog(EditOfflineReportActivity.this);
                        progressBrojevi.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressBrojevi.setMessage("Učitavanje brojeva...");
                        progressBrojevi.setCancelable(false);
                        progressBrojevi.setProgress(10);


                        // Returning false lets the touch continue to the view, so focus and the
                        // cursor still work after the dropdown opens.
                        opstine.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {


                                opstine.showDropDown();
                                return false;
                            }
                        });

                        opstine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // The adapter's position counts the filtered list, so the picked
                                // name is looked up in opstineList to get the index into
                                // opstineID. With duplicate names, the first one wins.
                                ime_opstine = opstine.getAdapter().getItem(position).toString();
                                int broj = opstineList.indexOf(ime_opstine);
                                broj_opstine = (Integer) opstineID.get(broj);

                                // A new opstina invalidates everything below it: the naselja field
                                // is cleared, streets and numbers are hidden, and the address is
                                // marked as changed and incomplete until a number is picked.
                                isAddressDone = false;
                                naseljaAuto.setText("");
                                naseljaAuto.setHint("Izaberi naselje...");
                                ulice.setVisibility(View.GONE);
                                brojevi.setVisibility(View.GONE);
                                haveChangeOnAddress = true;
                                fillNaselja(broj_opstine);

                                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                in.hideSoftInputFromWindow(
                                        view.getApplicationWindowToken(), 0);
                            }
                        });



                        naseljaAuto.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                naseljaAuto.showDropDown();
                                return false;
                            }
                        });

                        naseljaAuto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                ime_naselja = naseljaAuto.getAdapter().getItem(position).toString();

                                int broj = naseljaList.indexOf(ime_naselja);
                                // Maps the picked name to its code the same way, then loads that
                                // naselja's streets.
                                broj_naselja = (Integer) naseljaID.get(broj);
                                isAddressDone = false;

                                fillUlice(broj_naselja);

                                brojevi.setVisibility(View.GONE);
                                haveChangeOnAddress = true;

                                ulice.setText("");
                                ulice.setHint("Izaberi ulicu...");

                                brojevi.setVisibility(View.GONE);


                                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                in.hideSoftInputFromWindow(
                                        view.getApplicationWindowToken(), 0);

                            }
                        });

                        // Loads the opstine list on a worker thread. It reads the first offline
                        // row's file when the row has one, fetches from the server when there is
                        // no stored region and the network is up, and otherwise disables the field
                        // with a hint. With a stored region it then loads naselja for the saved
                        // opstina.
                        new Thread() {
                            public void run() {

                                try {

                                    progressOpstine.setProgress(30);

                                    if (addressOfflineInDB.size() > 0
                                            && addressOfflineInDB.get(0).getArrayOpstine() != null) {

                                        // opstinaIme is set only from a row that has an opstine
                                        // file; otherwise it stays null, which selects the server
                                        // or disabled branch below.
                                        opstinaIme = addressOfflineInDB.get(0).getIme_opstine();
                                        opstineSync = addressOfflineInDB.get(0).getArrayOpstine();
                                        String arrayString;

                                        File file = new File(opstineSync);
                                        if (file.exists()) {
                                            StringBuilder text = new StringBuilder();
                                            try {

                                                BufferedReader br = new BufferedReader(new FileReader(file));
                                                String line;

                                                while ((line = br.readLine()) != null) {
                                                    text.append(line);
                                                }
                                                br.close();

                                                arrayString = text.toString();

                                                arrayOpstine = new JSONArray(arrayString);


                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                    if (opstinaIme != null) {
                                        if (!opstinaIme.equals("") && !opstineSync.equals("")) {

                                            addressOfflineInDB.get(0).getBroj_opstine();

                                            progressOpstine.setProgress(50);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {

                                                        progressOpstine.setProgress(80);

                                                        for (int k = 0; k < arrayOpstine.length(); k++) {

                                                            final JSONObject json_obj = (JSONObject) arrayOpstine.get(k);
                                                            int maticni_broj_opstine = json_obj.getInt("opstina_maticni_broj");
                                                            String ime_opstine = json_obj.getString("opstina_imel");

                                                            opstineList.add(ime_opstine);
                                                            opstineID.add(maticni_broj_opstine);


                                                        }

                                                        ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item_border, opstineList);
                                                        opstine.setThreshold(1);
                                                        progressOpstine.setProgress(90);
                                                        opstine.setAdapter(opstineArrayAdapter);

                                                        progressOpstine.dismiss();

                                                        // The naselja dialog is shown here and closed by
                                                        // fillNaselja's work.
                                                        progressNaselja.show();

                                                        fillNaselja(broj_opstine);


                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        progressOpstine.dismiss();
                                                    }

                                                }
                                            });
                                        }

                                    } else if (arrayOpstine.length() > 0) {
                                        progressOpstine.setProgress(60);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {

                                                    progressOpstine.setProgress(80);

                                                    for (int k = 0; k < arrayOpstine.length(); k++) {

                                                        final JSONObject json_obj = (JSONObject) arrayOpstine.get(k);
                                                        int maticni_broj_opstine = json_obj.getInt("opstina_maticni_broj");
                                                        String ime_opstine = json_obj.getString("opstina_imel");

                                                        opstineList.add(ime_opstine);
                                                        opstineID.add(maticni_broj_opstine);


                                                    }

                                                    ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item_border, opstineList);
                                                    opstine.setThreshold(1);
                                                    progressOpstine.setProgress(90);
                                                    opstine.setAdapter(opstineArrayAdapter);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    progressOpstine.dismiss();
                                                }

                                            }

                                        });
                                    } else if (opstinaIme == null && isNetworkAvailable()) {

                                        progressOpstine.setProgress(60);

                                        URL myURL = new URL("https://reports.example/api/v1/getOpstineNew");
                                        HttpsURLConnection connection = (HttpsURLConnection) myURL.openConnection();
                                        connection.setRequestMethod("GET");
                                        connection.setSSLSocketFactory(sslSocketFactory);
                                        InputStream inStream = connection.getInputStream();
                                        String str = IOUtils.toString(inStream);
                                        final JSONObject json = new JSONObject(str);
                                        // Stored in the field, so the adapter code on the UI
                                        // thread reads the same array.
                                        arrayOpstine = json.getJSONArray("opstine");

                                        if (arrayOpstine.length() > 0) {

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    try {

                                                        opstineID.clear();
                                                        for (int k = 0; k < arrayOpstine.length(); k++) {

                                                            progressOpstine.setProgress(80);

                                                            final JSONObject json_obj = (JSONObject) arrayOpstine.get(k);
                                                            int maticni_broj_opstine = json_obj.getInt("opstina_maticni_broj");
                                                            String ime_opstine = json_obj.getString("opstina_imel");

                                                            opstineList.add(ime_opstine);
                                                            opstineID.add(maticni_broj_opstine);
                                                        }

                                                        ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item_border, opstineList);

                                                        // Loads naselja for the saved opstina code without
                                                        // waiting for a pick.
                                                        fillNaselja(broj_opstine);
                                                        opstine.setAdapter(opstineArrayAdapter);
                                                        opstine.setThreshold(1);

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        progressOpstine.dismiss();
                                                    }

                                                }

                                            });
                                        }

                                    } else if (opstinaIme == null && !isNetworkAvailable()) {
                                        EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                opstine.setHint("U offline modu, morate imati učitan region!");
                                                opstine.setEnabled(false);
                                            }
                                        });
                                    }

                                    progressOpstine.setProgress(100);
                                    progressOpstine.dismiss();


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (ProtocolException e) {
                                    e.printStackTrace();
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                        }.start();

                        ////////////////////////////
                        ///Punjenje ulica///////////
                        ////////////////////////////

                        ulice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                ime_ulice = ulice.getAdapter().getItem(position).toString();
                                int broj = ulicaList.indexOf(ime_ulice);
                                // uliceID holds Long values, so this cast matches, and the code
                                // drives fillBrojevi.
                                broj_ulice = (Long) uliceID.get(broj);
                                isAddressDone = false;

                                // Shown here; fillBrojevi's thread dismisses it.
                                progressBrojevi.show();

                                fillBrojevi(broj_ulice, ime_ulice);

                                brojevi.setText("");
                                brojevi.setHint("Izaberi broj...");
                                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                in.hideSoftInputFromWindow(
                                        view.getApplicationWindowToken(), 0);

                            }
                        });

                        ulice.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                ulice.showDropDown();

                                return false;
                            }
                        });

                        ///////////////////////////

                        brojevi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                JSONObject objectAddress = new JSONObject();
                                try {

                                    // position indexes the adapter's current, possibly filtered,
                                    // list, so it is mapped back by name onto the parallel id and
                                    // geometry arrays, as the other pickers do.
                                    position = brojeviList.indexOf(brojevi.getAdapter().getItem(position).toString());
                                    Long brojId = (Long) brojeviID.get(position);
                                    geometryX = (Double) geometryXArray.get(position);
                                    geometryY = (Double) geometryYArray.get(position);

                                    kucni_broj = (String) brojeviList.get(position);
                                    haveChangeOnAddress = true;

                                    // The keys match those display_Report reads back from a saved
                                    // address (opstina, opstina_ime, naselje, naselje_ime, ulica,
                                    // ulica_ime and broj), plus x and y.
                                    objectAddress.put("opstina", broj_opstine);
                                    objectAddress.put("opstina_ime", ime_opstine);
                                    objectAddress.put("naselje", broj_naselja);
                                    objectAddress.put("naselje_ime", ime_naselja);
                                    objectAddress.put("ulica", broj_ulice);
                                    objectAddress.put("ulica_ime", ime_ulice);
                                    objectAddress.put("broj", kucni_broj);
                                    objectAddress.put("x", geometryX);
                                    objectAddress.put("y", geometryY);

                                    // Only a number pick completes the address. The submit button
                                    // checks this flag and that answerAddress is not empty.
                                    isAddressDone = true;

                                    // Each pick appends, so earlier picks stay in the array and
                                    // are saved along with it.
                                    answerAddress.put(objectAddress);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                in.hideSoftInputFromWindow(
                                        view.getApplicationWindowToken(), 0);

                            }
                        });

                        brojevi.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {


                                // The field takes focus before its list opens.
                                brojevi.requestFocus(View.FOCUS_DOWN);
                                brojevi.showDropDown();
                                return false;
                            }
                        });

                    }

                    try {

                        // Header of the question section, chained below the address block with the
                        // same id counters.
                        TextView questionTextView = new TextView(EditOfflineReportActivity.this);
                        questionTextView.setText("Informacije o lokaciji");
                        questionTextView.setTextSize(16);
                        questionTextView.setId(curTextViewId +=1);
                        questionTextView.setTypeface(null, Typeface.NORMAL);
                        RelativeLayout.LayoutParams paramsTextviewQuestion = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        paramsTextviewQuestion.addRule(RelativeLayout.BELOW,prevTextViewId);
                        paramsTextviewQuestion.setMargins(10,0,10,0);
                        questionTextView.setLayoutParams(paramsTextviewQuestion);
                        prevTextViewId = prevTextViewId +1;
                        layout.addView(questionTextView,paramsTextviewQuestion);

                        RelativeLayout relativeQuestion = new RelativeLayout(EditOfflineReportActivity.this);
                        relativeQuestion.setId(curTextViewId += 1);
                        relativeQuestion.setPadding(10,10,10,10);
                        relativeQuestion.setBackgroundColor(Color.parseColor("#c2d7eb"));
                        RelativeLayout.LayoutParams paramsRelativeQuestion = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        paramsRelativeQuestion.addRule(RelativeLayout.BELOW,prevTextViewId);
                        paramsRelativeQuestion.setMargins(10,0,10,10);
                        prevTextViewId = prevTextViewId +1;
                        ShapeDrawable rectShapeDrawableQuestion = new ShapeDrawable();
                        Paint paintQuestion = rectShapeDrawableQuestion.getPaint();
                        paintQuestion.setColor(Color.GRAY);
                        paintQuestion.setStyle(Paint.Style.STROKE);
                        paintQuestion.setStrokeWidth(5);
                        relativeQuestion.setBackground(rectShapeDrawableQuestion);

                        layout.addView(relativeQuestion,paramsRelativeQuestion);

                        // ids inside relativeQuestion are counted separately from the outer layout
                        int curQuestionId = 0;
                        int prevQuestionId = 0;

                        // Cleared so that the two lists hold only this build's decimal fields, at
                        // matching positions.
                        patternTag.clear();
                        patternArray.clear();

                        if (questionInDB.size() > 0) {


                            for (Question question : questionInDB) {

                                int idQuestionnaire = question.getQuestionnaire_id();
                                int question_id = question.getId();
                                String name = question.getName();
                                String type = question.getType();
                                int required = question.getRequired();

                                //TextView

                                if (prev_question != question_id) {

                                    curQuestionId = curQuestionId + 1;
                                    TextView textView = new TextView(EditOfflineReportActivity.this);

                                    String text;
                                    if (required == 1) {

                                        // Html.fromHtml turns the font tag into a red star on
                                        // required questions.
                                        text = name + " " + "<font color='red'>*</font>";
                                    } else {
                                        text = name;
                                    }


                                    textView.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
                                    textView.setTextSize(20);
                                    // The title tag and the view id share one counter, so every
                                    // view in the section gets a distinct id and a distinct tag;
                                    // postAnswers finds titles by this tag.
                                    final String tagTextView = "textView_" + curQuestionId;
                                    textView.setTag(tagTextView);
                                    textView.setId(curQuestionId);
                                    tvField = tagTextView;
                                    textView.setTypeface(null, Typeface.BOLD);
                                    RelativeLayout.LayoutParams paramsTextview = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    paramsTextview.addRule(RelativeLayout.BELOW,prevQuestionId);
                                    paramsTextview.setMargins(15,0,15,10);
                                    prevQuestionId = prevQuestionId +1;
                                    textView.setLayoutParams(paramsTextview);
                                    relativeQuestion.addView(textView,paramsTextview);

                                } else {
                                    tvField = prev_tvField;
                                }

                                prev_tvField = tvField;


                                /////////////////////////////////////////////////////
                                ///////////////////  EditText  //////////////////////
                                ////////////////////////////////////////////////////

                                if (type.equals("tb")) {

                                    curQuestionId = curQuestionId + 1;
                                    EditText editText = new EditText(EditOfflineReportActivity.this);
                                    editText.setTextSize(14);
                                    String tagTbText = "editText_" + curQuestionId;
                                    editText.setTag(tagTbText);
                                    editText.setId(curQuestionId);


                                    // The AnswerList entry links the question to its view tag,
                                    // type and title, so postAnswers can find and check it later.
                                    answerList.add(new AnswerList(idQuestionnaire, question_id, tagTbText, "tb", required, tvField));

                                    if(answerValue.size() > 0){
                                        // The first saved answer for the question prefills the
                                        // field; without one, a hint is shown.
                                        int position = answerIdQuestion.indexOf(question_id);

                                        if(position >= 0){
                                            final String answer = (String) answerValue.get(position);
                                            editText.setText(answer);
                                        }else{
                                            editText.setHint("Unesite odgovor...");
                                        }
                                    } else{
                                        editText.setHint("Unesite odgovor...");
                                    }

                                    RelativeLayout.LayoutParams paramsEditText = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    paramsEditText.addRule(RelativeLayout.BELOW,prevQuestionId);
                                    paramsEditText.setMargins(15,0,15,10);
                                    prevQuestionId = prevQuestionId +1;
                                    editText.setLayoutParams(paramsEditText);
                                    relativeQuestion.addView(editText,paramsEditText);

                                }

                                /////////////////////////////////////////////
                                ////////////// Padajuca lista ///////////////
                                ////////////////////////////////////////////

                                else if (type.equals("dd")) {


                                    // Read on the UI thread. A question without options gets no
                                    // spinner and no AnswerList entry, so it is not checked on
                                    // submit.
                                    final List<Sub_names> subNamesDD = MyAppDatabase.getInstance(getApplicationContext()).myDao().loadSubNamesByQuestionId(question_id);
                                    if (subNamesDD.size() > 0) {

                                        ArrayList spinnerList = new ArrayList();

                                        if(answerValue.size() > 0){
                                            int position = answerIdQuestion.indexOf(question_id);

                                            if(position >= 0){
                                                final String answer = (String) answerValue.get(position);
                                                // The saved answer takes the first slot in place of
                                                // the placeholder, so an untouched spinner submits
                                                // it again.
                                                spinnerList.add(answer);
                                            } else{
                                                spinnerList.add("Izaberi...");
                                            }
                                        } else{
                                            spinnerList.add("Izaberi...");
                                        }

                                        for (Sub_names sub_names : subNamesDD) {
                                            String sub_name = sub_names.getSub_name();
                                            spinnerList.add(sub_name);
                                        }


                                        curQuestionId = curQuestionId + 1;
                                        Spinner spinner = new Spinner(EditOfflineReportActivity.this);
                                        String tag = "spinner_" + curQuestionId;
                                        spinner.setTag(tag);
                                        spinner.setId(curQuestionId);


                                        answerList.add(new AnswerList(idQuestionnaire, question_id, tag, "dd", required, tvField));


                                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(EditOfflineReportActivity.this, android.R.layout.simple_spinner_dropdown_item, spinnerList);
                                        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item_border);
                                        spinner.setAdapter(spinnerArrayAdapter);


                                        RelativeLayout.LayoutParams paramsSpinner = new RelativeLayout.LayoutParams(
                                                500,
                                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                                        paramsSpinner.addRule(RelativeLayout.BELOW,prevQuestionId);
                                        paramsSpinner.setMargins(15,0,15,10);
                                        prevQuestionId = prevQuestionId +1;
                                        spinner.setLayoutParams(paramsSpinner);
                                        relativeQuestion.addView(spinner,paramsSpinner);

                                    }
                                }
                                //////////////////////////////////////////////////////////////////
                                /////////////////////////// CheckBox /////////////////////////////
                                //////////////////////////////////////////////////////////////////

                                else if (type.equals("cb")) {

                                    checkboxIds.clear();
                                    checkboxList.clear();

                                    final List<Sub_names> subNamesCB = MyAppDatabase.getInstance(getApplicationContext()).myDao().loadSubNamesByQuestionId(question_id);

                                    if (subNamesCB.size() > 0) {

                                        for (Sub_names sub_names : subNamesCB) {

                                            curQuestionId = curQuestionId + 1;
                                            String sub_name = sub_names.getSub_name();

                                            CheckBox checkBox = new CheckBox(EditOfflineReportActivity.this);
                                            String tagCHECKBOX = "checkBox_" + curQuestionId;
                                            checkBox.setTag(tagCHECKBOX);
                                            checkBox.setId(curQuestionId);

                                            // One entry per box, all with the same question id and
                                            // title.
                                            answerList.add(new AnswerList(idQuestionnaire, question_id, tagCHECKBOX, "cb", required, tvField));

                                            checkBox.setTextSize(14);

                                            checkBox.setText(sub_name);

                                            if(answerValue.size() > 0){
                                                // The box is checked when a saved answer has its
                                                // text and, at that same index, this question's
                                                // id.
                                                for (int position = 0; position < answerValue.size(); position++) {
                                                    String answer = (String) answerValue.get(position);
                                                    int questionFromArray = (int) answerIdQuestion.get(position);
                                                    if(answer.equals(sub_name) && questionFromArray == question_id){
                                                        checkBox.setChecked(true);
                                                    }
                                                }
                                            }

                                            checkboxIds.add(tagCHECKBOX);
                                            checkboxList.add(sub_name);

                                            RelativeLayout.LayoutParams paramsCheckBox = new RelativeLayout.LayoutParams(
                                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                                            paramsCheckBox.addRule(RelativeLayout.BELOW,prevQuestionId);
                                            paramsCheckBox.setMargins(15,0,15,10);
                                            prevQuestionId = prevQuestionId +1;
                                            checkBox.setLayoutParams(paramsCheckBox);
                                            relativeQuestion.addView(checkBox,paramsCheckBox);

                                        }

                                    }

                                }
                                //////////////////////////////////////////////////////////////
                                /////////////////////////// Decimal //////////////////////////
                                //////////////////////////////////////////////////////////////

                                else if (type.equals("decimal")) {

                                    curQuestionId = curQuestionId + 1;
                                    EditText decimalText = new EditText(EditOfflineReportActivity.this);
                                    decimalText.setId(curQuestionId);
                                    final String tagDecimal = "decimalText_" + curQuestionId;
                                    decimalText.setTag(tagDecimal);

                                    answerList.add(new AnswerList(idQuestionnaire, question_id, tagDecimal, "decimal", required, tvField));

                                    decimalText.setTextSize(14);

                                    if(answerValue.size() > 0){
                                        int position = answerIdQuestion.indexOf(question_id);

                                        if(position >= 0){
                                            final String answer = (String) answerValue.get(position);
                                            decimalText.setText(answer);
                                        }else{
                                            decimalText.setHint("Unesi decimalni broj...");
                                        }
                                    } else{
                                        decimalText.setHint("Unesi decimalni broj...");
                                    }

                                    // Decimal count for the regex in postAnswers, added at the
                                    // same position as the tag.
                                    int num_dec = question.getDecimal();

                                    patternTag.add(tagDecimal);
                                    patternArray.add(num_dec);

                                    RelativeLayout.LayoutParams paramsEditText = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    paramsEditText.addRule(RelativeLayout.BELOW,prevQuestionId);
                                    paramsEditText.setMargins(15,0,15,10);
                                    prevQuestionId = prevQuestionId +1;
                                    decimalText.setLayoutParams(paramsEditText);
                                    relativeQuestion.addView(decimalText,paramsEditText);

                                }


                                //////////////////////////////////////////////////////////////////////////
                                //////////////////// Ceo broj //////////////////////////
                                ////////////////////////////////////////////////////////////////////////

                                else if (type.equals("int")) {

                                    curQuestionId = curQuestionId + 1;
                                    EditText intText = new EditText(EditOfflineReportActivity.this);
                                    intText.setId(curQuestionId);
                                    // The tag's prefix plays no part in validation. postAnswers
                                    // takes the check from the type stored in AnswerList, and the
                                    // number keeps the tag unique.
                                    final String tagInt = "checkBox_" + curQuestionId;
                                    intText.setTag(tagInt);

                                    answerList.add(new AnswerList(idQuestionnaire, question_id, tagInt, "int", required, tvField));

                                    intText.setTextSize(14);

                                    if(answerValue.size() > 0){
                                        int position = answerIdQuestion.indexOf(question_id);

                                        if(position >= 0){
                                            final String answer = (String) answerValue.get(position);
                                            intText.setText(answer);
                                        }else{
                                            intText.setHint("Unesi broj...");
                                        }
                                    }else{

                                        intText.setHint("Unesi broj...");
                                    }

                                    RelativeLayout.LayoutParams paramsintText = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    paramsintText.addRule(RelativeLayout.BELOW,prevQuestionId);
                                    paramsintText.setMargins(15,0,15,10);
                                    prevQuestionId = prevQuestionId +1;
                                    intText.setLayoutParams(paramsintText);
                                    relativeQuestion.addView(intText,paramsintText);
                                }


                                ///////////////////////////////////////////////////////////////////////////
                                /////////////////////////////// DATE //////////////////////////////////////
                                ///////////////////////////////////////////////////////////////////////////

                                else if (type.equals("date")) {

                                    curQuestionId = curQuestionId + 1;
                                    TextView viewDate = new TextView(EditOfflineReportActivity.this);
                                    final String viewDateTag = "viewDate_" + curQuestionId;
                                    viewDate.setTag(viewDateTag);
                                    viewDate.setId(curQuestionId);

                                    answerList.add(new AnswerList(idQuestionnaire, question_id, viewDateTag, "date", required, tvField));

                                    // Captured for the click listener, which stores it in
                                    // dateViewID before the picker opens.
                                    final int dateId = curQuestionId;
                                    viewDate.setTextSize(16);
                                    viewDate.setTypeface(null, Typeface.BOLD);
                                    viewDate.setTextColor(Color.parseColor("#7698a4"));

                                    Calendar c = Calendar.getInstance();
                                    // Default-locale medium date, the same format onDateSet
                                    // writes.
                                    DateFormat df = DateFormat.getDateInstance();

                                    String currentDateString = df.format(c.getTime());

                                    if(answerValue.size() > 0){
                                        int position = answerIdQuestion.indexOf(question_id);

                                        if(position >= 0){
                                            final String answer = (String) answerValue.get(position);
                                            viewDate.setText(answer);
                                        } else{
                                            viewDate.setText(currentDateString);
                                        }
                                    } else{
                                        viewDate.setText(currentDateString);
                                    }


                                    RelativeLayout.LayoutParams paramsDateView = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    paramsDateView.addRule(RelativeLayout.BELOW,prevQuestionId);
                                    paramsDateView.setMargins(15,0,15,10);
                                    prevQuestionId = prevQuestionId +1;
                                    viewDate.setLayoutParams(paramsDateView);
                                    relativeQuestion.addView(viewDate,paramsDateView);

                                    viewDate.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            dateViewID = dateId;
                                            DataPickerFragment datePicker = new DataPickerFragment();
                                            datePicker.show(getSupportFragmentManager(), "date picker");

                                        }
                                    });

                                }
                                //////////////////////////////////////////////////////////////////////////
                                ////////////////////////// RadioButton /////////////////////////
                                /////////////////////////////////////////////////////////////////////////

                                else if (type.equals("radio")) {

                                    curQuestionId = curQuestionId + 1;
                                    final RadioGroup rg = new RadioGroup(getApplicationContext());
                                    rg.setOrientation(RadioGroup.VERTICAL);
                                    rg.setId(curQuestionId);
                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    lp.addRule(RelativeLayout.BELOW,prevQuestionId);
                                    lp.setMargins(15,0,15,10);
                                    prevQuestionId = prevQuestionId +1;
                                    rg.setLayoutParams(lp);

                                    // Button ids are the group id times 100 plus a running count,
                                    // so group 7 gets 701, 702 and so on. The listener finds the
                                    // checked button by this id.
                                    int idRadioBtn = curQuestionId * 100;

                                    final String tag = "radio_" + curQuestionId;
                                    rg.setTag(tag);

                                    answerList.add(new AnswerList(idQuestionnaire, question_id, tag, "radio", required, tvField));

                                    int radio_id_questions = question_id;

                                    final List<Sub_names> subNamesCB = MyAppDatabase.getInstance(getApplicationContext()).myDao().loadSubNamesByQuestionId(question_id);

                                    if (subNamesCB.size() > 0) {

                                        for (Sub_names sub_names : subNamesCB) {

                                            idRadioBtn = idRadioBtn + 1;
                                            String sub_name = sub_names.getSub_name();
                                            RadioButton radioButton = new RadioButton(EditOfflineReportActivity.this);
                                            radioButton.setText(sub_name);
                                            radioButton.setId(idRadioBtn);

                                            RelativeLayout.LayoutParams paramsRadioBtn = new RelativeLayout.LayoutParams(
                                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                                            paramsRadioBtn.setMargins(15,0,15,10);

                                            radioButton.setLayoutParams(paramsRadioBtn);

                                            // A button whose text equals the saved answer is
                                            // checked and recorded in the radio lists, so an
                                            // untouched group still submits its answer.
                                            if(answerValue.size() > 0){
                                                int position = answerIdQuestion.indexOf(question_id);

                                                if(position >= 0){
                                                    final String answer = (String) answerValue.get(position);
                                                    if(answer.equals(sub_name)){
                                                        radioIds.add(radio_id_questions);
                                                        radioAnswers.add(sub_name);
                                                        radioButton.setChecked(true);
                                                    }

                                                }
                                            }

                                            radioButton.setLayoutParams(paramsRadioBtn);
                                            rg.addView(radioButton);
                                        }

                                        final int finalRadio_id_questions = radio_id_questions;

                                        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                RadioButton rb = (RadioButton) findViewById(checkedId);


                                                // The lists radioIds and radioAnswers run in
                                                // parallel. An entry removed from one must be
                                                // removed at the same index from the other. Every
                                                // answer text of this group's question is removed
                                                // first, so the group keeps at most one stored
                                                // answer after a change.
                                                int count = rg.getChildCount();

                                                for (int i = 0; i < count; i++) {
                                                    final View child = rg.getChildAt(i);
                                                    if (child instanceof RadioButton) {
                                                        RadioButton rb2 = (RadioButton) child;
                                                        rb2.setChecked(false);

                                                        String answerRb2 = (String) rb2.getText();

                                                        // The entry must carry this text and this
                                                        // question's id, since another question can
                                                        // offer the same text.
                                                        int position = -1;
                                                        for (int j = 0; j < radioAnswers.size(); j++) {
                                                            if (answerRb2.equals(radioAnswers.get(j)) && radioIds.get(j).equals(finalRadio_id_questions)) {
                                                                position = j;
                                                                break;
                                                            }
                                                        }
                                                        if (position >= 0) {
                                                            radioIds.remove(position);
                                                            radioAnswers.remove(position);
                                                        }
                                                    }
                                                }

                                                // The loop above unchecked every button, the chosen
                                                // one included, so it is checked again before its
                                                // text is stored.
                                                rb.setChecked(true);

                                                String answerRb = (String) rb.getText();

                                                // Stored as the group's only answer, since the loop
                                                // removed the group's earlier entry.
                                                radioIds.add(finalRadio_id_questions);
                                                radioAnswers.add(answerRb);

                                            }
                                        });

                                        relativeQuestion.addView(rg, lp);
                                    }
                                }

                                // Remembered so the next row with the same id reuses this title.
                                prev_question = question_id;
                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Created here, at the end of the build. postAnswers and PostImagesAsyncTask
                    // use it, so the submit works only after this point.
                    progresInsert = new ProgressDialog(EditOfflineReportActivity.this);
                    progresInsert.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progresInsert.setMessage("Izmena offline izveštaja...");
                    progresInsert.setIndeterminate(true);
                    progresInsert.setCancelable(false);

                    final Button btnSubmit = new Button(EditOfflineReportActivity.this);
                    btnSubmit.setId(curTextViewId += 1);
                    btnSubmit.setText("POTVRDI");

                    // A questionnaire whose address_data is not 1 needs no address, so the address
                    // counts as complete and unchanged.
                    if (address_data != 1) {
                        isAddressDone = true;
                        haveChangeOnAddress = false;
                    }


                    btnSubmit.setBackgroundColor(Color.parseColor("#7698a4"));
                    btnSubmit.setTextColor(Color.parseColor("#ffffff"));
                    RelativeLayout.LayoutParams paramsbtn = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramsbtn.addRule(RelativeLayout.BELOW,prevTextViewId);
                    paramsbtn.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    paramsbtn.setMargins(15,10,15,10);
                    btnSubmit.setLayoutParams(paramsbtn);
                    layout.addView(btnSubmit,paramsbtn);

                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {

                                // With address_data 1, an unchanged address appends a placeholder
                                // and saves, and the stored address is kept because
                                // haveChangeOnAddress is false; a changed address must be
                                // complete, with at least one picked object, before saving. With
                                // address_data 0, a placeholder is appended and the answers are
                                // posted. Any other value does nothing on tap.
                                if (address_data == 1) {

                                    if (!haveChangeOnAddress) {

                                        progresInsert.show();
                                        JSONObject objectAddress = new JSONObject();
                                        // Placeholder address: zero codes, null names, broj set to
                                        // "nema" and 0.0 coordinates.
                                        objectAddress.put("opstina", 0);
                                        objectAddress.put("opstina_ime", null);
                                        objectAddress.put("naselje", 0);
                                        objectAddress.put("naselje_ime", null);
                                        objectAddress.put("ulica", null);
                                        objectAddress.put("ulica_ime", null);
                                        objectAddress.put("broj", "nema");
                                        objectAddress.put("x", 0.0);
                                        objectAddress.put("y", 0.0);
                                        answerAddress.put(objectAddress);

                                        postAnswers(answerList, reports_id);

                                    } else {

                                        if (isAddressDone && answerAddress.length() > 0) {

                                            progresInsert.show();

                                            postAnswers(answerList, reports_id);

                                        } else {
                                            Toast.makeText(getApplicationContext(), "Proverite da li ste uneli adresu(Opština, naselje, ulicu i broj)!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else if (address_data == 0) {

                                    progresInsert.show();
                                    JSONObject objectAddress = new JSONObject();
                                    objectAddress.put("opstina", 0);
                                    objectAddress.put("opstina_ime", null);
                                    objectAddress.put("naselje", 0);
                                    objectAddress.put("naselje_ime", null);
                                    objectAddress.put("ulica", null);
                                    objectAddress.put("ulica_ime", null);
                                    objectAddress.put("broj", "nema");
                                    objectAddress.put("x", 0.0);
                                    objectAddress.put("y", 0.0);
                                    answerAddress.put(objectAddress);

                                    postAnswers(answerList, reports_id);
                                }

                            } catch (JSONException e) {
                                // A JSON failure while building the placeholder closes the dialog
                                // and shows a toast.
                                e.printStackTrace();
                                progresInsert.dismiss();
                                Toast.makeText(getApplicationContext(), "Problem sa editovanjem izveštaja!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else{
                Log.e("Error: ", "Nema podataka za pitanja");
            }

        }
    }

    /**
     * Gives package code access to the title, which stays null until display_Report's background
     * read sets it.
     */
    static String getReportTitle(EditOfflineReportActivity activity) {
        return activity.title;
    }

    // Report photo on the server; FullImageClickListener opens it full screen.
    static class ImageLoadListener {
        EditOfflineReportActivity activity;
        String imgUrl;
    }
}
