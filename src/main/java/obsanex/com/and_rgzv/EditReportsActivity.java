/*
 * Runs the screen that edits one saved questionnaire report. display_Map loads the user, the
 * report's saved images and address, and any offline map and offline address records from
 * MyAppDatabase, sets up the osmdroid map, and then starts display_Report, which rebuilds the form
 * with the saved answers filled in. The address block runs from municipality to settlement, street
 * and house number, and each list comes from files named in the offline address record or from
 * HTTPS endpoints. Camera photos are shrunk, tagged with the activity's latest coordinates, and
 * shown both as list items and as map markers. On submit, postAnswers checks every input view, and
 * PostImagesAsyncTask either uploads a multipart request or keeps the edited report in the local
 * database. Many fields are shared by the UI thread, plain threads and AsyncTasks, and
 * display_Report relies on display_Map having loaded the database lists first.
 */
package obsanex.com.and_rgzv;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import javax.net.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.osgeo.proj4j.BasicCoordinateTransform;
import org.osgeo.proj4j.CRSFactory;
import org.osgeo.proj4j.CoordinateReferenceSystem;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.overlay.GroundOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import uk.co.senab.photoview.PhotoView;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import com.squareup.picasso.Picasso;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import android.widget.ArrayAdapter;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import javax.net.ssl.HttpsURLConnection;
import org.apache.commons.io.IOUtils;
import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.DatePicker;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import java.net.ProtocolException;
import java.text.DateFormat;
import android.os.AsyncTask;
import android.util.Base64;
import java.net.HttpURLConnection;
import org.osgeo.proj4j.ProjCoordinate;
import android.os.Build;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.text.Html;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import java.math.BigDecimal;
import java.math.RoundingMode;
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
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.wms.WMSTileSource;

/**
 * The activity implements DatePickerDialog.OnDateSetListener, so a picked date comes back through
 * onDateSet. onDateSet writes the date into whichever date field dateViewID named when the user
 * tapped it.
 */
public class EditReportsActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Counts the images that apply to the five-photo limit of the camera button. display_Report
     * and refreshImages reset it and count the saved images they show, and Encode_image adds one
     * for each new photo it records. After a refreshImages call it therefore holds only the saved
     * images until the next capture.
     */
    int numPic;
    /**
     * Running id for the ImageView of each freshly captured photo in onActivityResult. It only
     * grows and is never reset, so views made in one session keep distinct ids.
     */
    int imageId;
    /**
     * Running id for the cancel button of a fresh capture and for the ImageViews of new photos
     * that refreshImages rebuilds. It is never reset, so every rebuild keeps counting upward from
     * where the last one stopped.
     */
    int picId;
    /**
     * The number n in the "Nova slika n" labels. onActivityResult and display_Report increase it
     * per new photo. refreshImages resets it to 0 and then renumbers the remaining new photos from
     * 1, so the labels close any gap left by a removal.
     */
    int newPic;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mToggle;
    private Toolbar supportActionBar;
    AlertDialog alertNoLocation;
    /**
     * The latest device coordinates in degrees, written by pozoviLokaciju and
     * makeUseOfNewLocation. They start at 0, and the code reads any value below 1 as "no location
     * yet". latitudeFirst and longitudeFirst hold the first new photo's coordinates, which
     * PostImagesAsyncTask sends as the report position. Without new photos they keep their earlier
     * values, which start at 0.
     */
    private double latitude, longitude, latitudeFirst, longitudeFirst;
    private String title;
    String hash;
    private String image_name;
    private String encoded_string;
    /**
     * Question id of the previous row handled while the form is built. Consecutive rows with the
     * same id share one label, so only the first row gets a TextView. Because this is a field, its
     * value carries over into the next display_Report run.
     */
    int prev_question;
    /**
     * The label tag of that previous question. It is reused as tvField for following rows of the
     * same question, so their errors appear on the shared label.
     */
    String prev_tvField;
    /**
     * Report id from the launching intent, or 0 if the extra is missing. It selects the database
     * rows to load. When hash is the literal text "null", it also names the server folder of saved
     * images.
     */
    int reports_id;
    /**
     * Address mode from the intent. With 1, submit needs a complete address once the user has
     * changed any picker. With 0, submit always sends a placeholder address. For any other value
     * the submit button does nothing.
     */
    int address_data;
    /**
     * The listener currently registered with LocationManager. pozoviLokaciju replaces it on every
     * call, and PostImagesAsyncTask and onDestroy unregister it.
     */
    LocationListener locationListener;
    /**
     * Set once a location permission request has been made, so that pozoviLokaciju does not ask a
     * second time after onCreate has asked.
     */
    boolean locationPermissionAsked;
    public static MyAppDatabase myAppDatabase;
    /**
     * Database rows loaded by display_Map (user, images, address, offline maps, offline addresses)
     * and by display_Report (answers, questions, report record). They stay null until those tasks
     * have run, so any code that reads their sizes must run after display_Map's background step.
     */
    List<Question> questionInDB;
    List<Answer> answersInDb;
    List<Address> addressInDb;
    List<ImageDb> imagesInDb;
    List<AddressOffline> addressOfflineInDB;
    List<MapOffline> mapOfflineInDb;
    User userDataInDb;
    Report reportsInDb;
    /**
     * Codes of the chosen municipality and settlement. They start from the saved address and are
     * overwritten by picker clicks. broj_naselja is also overwritten in fillNaselja from the
     * offline address record.
     */
    int broj_opstine, broj_naselja;
    /**
     * Code of the chosen street. It is a Long because street codes are read with getLong or parsed
     * with Long.parseLong.
     */
    Long broj_ulice;
    /**
     * The chosen house number text, taken from the numbers list when a number is picked and sent
     * as "broj" in the address object.
     */
    String kucni_broj;
    /**
     * The whole-number zoom level that selects the offline overlay folder offlineOverlay/<zoom>/.
     * The cast drops the fraction, so zoom 16.7 uses folder 16.
     */
    int zoomNow;
    /**
     * Time in milliseconds of the last scroll or zoom event. checkScroll compares it with the
     * clock and waits until 500 ms pass with no movement.
     */
    long scrollTime;
    /**
     * Transform from WGS84 to UTM zone 34N, built in onCreate before display_Map runs. The online
     * tile source uses it to express each tile's corners in metres.
     */
    BasicCoordinateTransform transform;
    /**
     * Ground overlays that show the WMS layer images and the offline overlay pictures. Each one is
     * created once, on its first image. After that it only gets a new bitmap and new corners, so
     * it keeps its place in the overlay stack.
     */
    GroundOverlay groundOverlayCity;
    GroundOverlay groundOverlayStreet;
    /**
     * Socket factory from SSLFactory. It is set on every HttpsURLConnection that fetches address
     * lists.
     */
    SSLSocketFactory sslSocketFactory;
    JSONArray storageArray = new JSONArray();
    /**
     * isAddressDone becomes true when a house number is picked, when the saved address row is
     * loaded, and when address_data is not 1. Picking a municipality, settlement or street sets it
     * to false. haveChangeOnAddress becomes true when a municipality, settlement or house number
     * is picked. The submit handler combines the two flags.
     */
    Boolean isAddressDone, haveChangeOnAddress;
    /**
     * opstineSync is the path of the offline municipality file and opstinaIme is the offline
     * record's municipality name. Together they decide which branch of the municipality loader
     * fills the list.
     */
    String opstineSync, opstinaIme, ime_opstine, ime_naselja, ime_ulice;
    Long sessionBrojUlice;
    String sessionImeUlice;
    /**
     * Parallel lists. patternTag holds the tag of each decimal field, and patternArray holds, at
     * the same index, how many decimals that field may have. postAnswers uses these to build its
     * regex.
     */
    ArrayList patternArray = new ArrayList();
    ArrayList patternTag = new ArrayList();
    /**
     * New photos not yet uploaded, each with its compressed file path, coordinates and label.
     * Encode_image fills it, and so does display_Report when it restores new photos from the
     * locally stored report. A photo leaves the list only through removeImage.
     */
    List<Image> imageList = new ArrayList<Image>();
    /**
     * Saved server images the user removed. They are hidden from the list, their markers are
     * dropped, and their ids are sent for deletion on submit.
     */
    List<ImageDb> imageListDelete = new ArrayList<ImageDb>();
    /**
     * One AnswerList entry per input view built by display_Report, so a check-box question has one
     * entry per box. postAnswers walks the list in order to check and collect the answers.
     */
    List<AnswerList> answerList = new ArrayList<AnswerList>();
    JSONArray reportsArray = new JSONArray();
    /**
     * Coordinates of the saved images shown, added by display_Report and refreshImages. showMap
     * turns each entry into a map point labelled "Slika n" by its position in this array.
     */
    JSONArray locationImages = new JSONArray();
    Question[] localQuestionArray;
    Address[] localAddressArray;
    Sub_names[] localSubNamesArray;
    Questionnaire[] localQuestionnaireArray;
    /**
     * Spinner dialogs for loading streets (progress), municipalities, settlements and house
     * numbers, and for sending the report. display_Report creates them before any loader or the
     * submit button can use them.
     */
    ProgressDialog progress, progressOpstine, progressNaselja, progressBrojevi, progresInsert;
    /**
     * Parallel lists of the current radio choices: radioAnswers at index i is the chosen text for
     * question id radioIds at index i. The group listeners keep them up to date, and postAnswers
     * reads them.
     */
    private ArrayList radioAnswers = new ArrayList<>();
    private ArrayList radioIds = new ArrayList<>();
    float x, y, userX, userY;
    Boolean activateLooper;
    /**
     * runnableLocation on handlerLocation polls for a position while a no-location dialog is open.
     * The scroll pair runs the checkScroll debounce. The offline-map handler is cleared before
     * upload so that no location poll runs during the submit.
     */
    Runnable runnableLocation;
    Handler handlerLocation;
    Runnable runnableCheckScrollMap;
    Handler handlerCheckScroll;
    Runnable runnableOfflineMap;
    Handler handlerOfflineMap;
    /**
     * Custom osmdroid map view. It shows the base tiles, the WMS or offline overlays, the user's
     * own position, and one marker for each shown image.
     */
    RgzMapView mapView;
    ImageButton panning;
    PhotoView imageMap;
    RelativeLayout imageMapBlock, layout;
    String pathOfflineMap;
    /**
     * Scroll limit of the offline map, parsed from the offline record's box string. It is also the
     * area the offline overlay pictures are stretched over.
     */
    BoundingBox boundingBoxAreaLimit;
    /**
     * Tag of the current question's label TextView while the form is built. Each AnswerList entry
     * stores it, so postAnswers can put required-field errors on the label.
     */
    String tvField;
    /**
     * The red "0.0" line in the no-location dialogs. It turns green and shows "lat, lon" once a
     * position is found.
     */
    TextView textViewRez;
    Bitmap offlineMapBitmap, bitmapOverlay;
    MyLocationNewOverlay mLocationOverlay;
    FrameLayout frameMap;
    WebView displayMap;
    Bitmap bitmap = null;
    /**
     * mCurrentPhotoPath is the full-size file the camera writes into. curDate is a yyyyMMddHHmmss
     * stamp set 10 seconds before the capture result arrives, and it is used to spot the camera
     * app's own gallery copy.
     */
    String mCurrentPhotoPath, curDate;
    /**
     * Holds at most one object, at index 0: the address sent on submit. Each house-number pick
     * replaces it, and so does the placeholder address built by the submit button.
     */
    JSONArray answerAddress = new JSONArray();
    JSONArray pointsArray = new JSONArray();
    /**
     * Four chained pickers: municipality, settlement, street and house number. Choosing an item in
     * one clears and reloads the levels below it.
     */
    AutoCompleteTextView opstine, naseljaAuto, ulice, brojevi;
    /**
     * Raw JSON lists behind the pickers. They are filled from the offline files named in the
     * offline address record or from server replies.
     */
    JSONArray arrayOpstine = new JSONArray();
    JSONArray arrayBrojevi = new JSONArray();
    JSONArray arrayNaselja = new JSONArray();
    JSONArray arrayUlice = new JSONArray();
    /**
     * Each id list runs parallel to the name list of the same level. The code finds a picked name
     * with indexOf in the name list and reads the code at that index, so if two names are equal
     * the first one wins.
     */
    final ArrayList opstineID = new ArrayList();
    final ArrayList naseljaID = new ArrayList();
    final ArrayList uliceID = new ArrayList();
    final ArrayList brojeviID = new ArrayList();
    /**
     * UTM x and y of each house number, parallel to brojeviList and brojeviID. Index 0 holds the
     * "0" placeholder that goes with the "000" entry.
     */
    final ArrayList geometryXArray = new ArrayList();
    final ArrayList geometryYArray = new ArrayList();
    final ArrayList opstineList = new ArrayList();
    final ArrayList naseljaList = new ArrayList();
    final ArrayList ulicaList = new ArrayList();
    final ArrayList brojeviList = new ArrayList();
    /**
     * Id of the date TextView tapped last. onDateSet writes the picked date into the view with
     * this id.
     */
    int dateViewID;
    ProgressBar loadingBar;
    /**
     * UTM coordinates of the chosen house number, sent as "x" and "y" in the address object.
     */
    Double geometryX, geometryY;
    /**
     * Parallel lists of saved answers: answerValue at index i is the answer text for question id
     * answerIdQuestion at index i. A check-box question can appear several times, once for each
     * checked box.
     */
    ArrayList answerIdQuestion = new ArrayList();
    ArrayList answerValue = new ArrayList();
    /**
     * Map markers keyed by image, so removing an image can take its marker off the map and
     * refreshImages can retitle it. Lookups go through the keys' equals and hashCode.
     */
    HashMap<Image, Marker> markerList = new HashMap<Image, Marker>();
    HashMap<ImageDb, Marker> markerImageDbList = new HashMap<ImageDb, Marker>();
    double longitudeMin, longitudeMax, latitudeMin, latitudeMax;
    /**
     * True while a WMS overlay refresh is pending. Scroll and zoom events start checkScroll only
     * while it is false. It goes back to false when an overlay request ends or when the zoom is
     * below 14.
     */
    Boolean isScrolling = false;
    Boolean running = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire);
        // Locking the screen to portrait means a rotation does not recreate the activity, which
        // would rebuild the form and restart every loader.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolBarMenu = (Toolbar) findViewById(R.id.toolBarMenu);
        setSupportActionBar(toolBarMenu);
        // Shows the toolbar's up arrow. onOptionsItemSelected handles it the same way as any other
        // menu item, by going to the answers screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activateLooper = false;
        // Fresco must be set up before the SimpleDraweeView in the no-location dialogs is created.
        Fresco.initialize(this);
        sslSocketFactory = new SSLFactory().createSSLFactory(getApplicationContext());
        // Shows today in the date line as a weekday abbreviation, then day, month and four-digit
        // year separated by dots.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd.MM.yyyy");
        String formattedDate = df.format(c.getTime());
        TextView tvDate = (TextView) findViewById(R.id.tvDate);
        tvDate.setText(formattedDate);
        // Location permission is requested only when neither fine nor coarse access has been
        // granted, and then pozoviLokaciju does not ask again. Both permission requests share
        // request code 1.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            locationPermissionAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        // Storage permission is requested on its own, also with code 1. onRequestPermissionsResult
        // reads only the first result, so granting storage also starts a location request.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        // The intent identifies the report. hash may be the literal text "null", and in that case
        // image URLs use reports_id as their folder.
        Intent intent = getIntent();
        reports_id = intent.getIntExtra("reports_id", 0);
        address_data = intent.getIntExtra("address_data", 0);
        title = intent.getStringExtra("title");
        hash = intent.getStringExtra("hash");

        TextView tvToolbar = (TextView) findViewById(R.id.tvToolbar);
        tvToolbar.setText(title);

        // The built-in zoom buttons are hidden, and users zoom with pinch gestures instead.
        mapView = (RgzMapView) findViewById(R.id.mapView);
        mapView.setBuiltInZoomControls(false);
        mapView.setMultiTouchControls(true);

        panning = (ImageButton) findViewById(R.id.ic_center_map);
        frameMap = (FrameLayout) findViewById(R.id.frameMap);

        // WGS84 -> UTM zone 34N
        CRSFactory factory = new CRSFactory();
        CoordinateReferenceSystem srcCrs = factory.createFromName("EPSG:4326");
        CoordinateReferenceSystem dstCrs = factory.createFromName("EPSG:32634");
        transform = new BasicCoordinateTransform(srcCrs, dstCrs);

        // Loads the database rows in the background. Its onPostExecute sets up the map and then
        // starts display_Report, so the form is built only after the data and the map both exist.
        new display_Map().execute();

        // Both footer links open the browser with an ACTION_VIEW intent for a fixed address.
        TextView linkGeosrbija = (TextView) findViewById(R.id.linkGeosrbija);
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
        linkExe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://developer.example/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, stores the report's id, title, address mode and
        // hash in the "AnswersId" preferences, then opens ShowAnswersActivity. commit writes
        // synchronously, so the values are saved before the next screen starts.
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("AnswersId", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("id", reports_id);
        editor.putString("title", title);
        editor.putInt("address_data", address_data);
        editor.putString("hash", hash);
        editor.commit();
        Intent intent = new Intent(EditReportsActivity.this, ShowAnswersActivity.class);
        startActivity(intent);
        // Returns true for any item, so no item is passed on to other handlers.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation. "Da" stores the same preferences as the menu handler and
        // opens ShowAnswersActivity, and "Otkaži" only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(EditReportsActivity.this);
        builder.setMessage("Da li ste sigurni?");
        builder.setPositiveButton("Da", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("AnswersId", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("id", reports_id);
                editor.putString("title", title);
                editor.putInt("address_data", address_data);
                editor.putString("hash", hash);
                editor.commit();
                Intent intent = new Intent(EditReportsActivity.this, ShowAnswersActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("Otkaži", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void takePhoto() {
        // The capture intent is used only when some camera app can handle it. Otherwise the method
        // does nothing.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // createImageFile also stores the file's path in mCurrentPhotoPath, which
                // onActivityResult reads later. If it throws, photoFile stays null and no camera
                // is started.
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                // The camera receives a content URI from the FileProvider with this authority and
                // writes the full-size photo into that file. The authority must match the provider
                // declared for the app.
                Uri photoURI = FileProvider.getUriForFile(this, "com.example.android.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 10 is the code onActivityResult checks before it handles the photo.
                startActivityForResult(takePictureIntent, 10);

                // takePhoto is called on the UI thread, so this runnable runs right away. With
                // coordinates still below 1, one extra location request follows 2 seconds later.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // no location known yet: ask for it again shortly
                        if (longitude < 1 && latitude < 1) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 10 is handled. Any other result leaves the
        // list and imageList unchanged.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            try {
                // curDate is set 10 seconds before now, in yyyyMMddHHmmss form. For example, a
                // result at 12:00:30 gives the stamp for 12:00:20, so deleteLastCapturedImage
                // removes a gallery image taken at 12:00:20 or later.
                Calendar now = Calendar.getInstance();
                now.add(Calendar.SECOND, -10);
                curDate = new SimpleDateFormat("yyyyMMddHHmmss").format(now.getTime());
                // Refreshes the coordinates before Encode_image reads them in the background.
                pozoviLokaciju();
                File file = new File(mCurrentPhotoPath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes a preview at 1/8 of each side, so a 4000×3000 photo becomes 500×375.
                // This keeps the list thumbnail small in memory.
                options.inSampleSize = 8;
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
                // The rotation switch and angle come from UserLocalStore and apply to this preview
                // only. Encode_image decodes the original again without rotating it.
                if (bitmap != null && UserLocalStore.userLocalStore.getRotation()) {
                    int rotationDegree = UserLocalStore.userLocalStore.getRotationDegree();
                    bitmap = rotate(bitmap, rotationDegree);
                }
                if (bitmap != null) {
                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearScroll);
                    View childView = getLayoutInflater().inflate(R.layout.list_image_item, null);
                    // imageId, picId and newPic each grow by one per capture. They give the new
                    // views distinct ids and supply the number in the "Nova slika n" label.
                    imageId += 1;
                    ImageView image = (ImageView) childView.findViewById(R.id.listImageView);
                    image.setId(imageId);
                    image.setImageBitmap(bitmap);
                    image.setAdjustViewBounds(true);
                    picId += 1;
                    final ImageButton cancelBtn = (ImageButton) childView.findViewById(R.id.listCancelBtn);
                    cancelBtn.setId(picId);
                    newPic += 1;
                    final String label = "Nova slika " + newPic;
                    TextView tekst_slike = (TextView) childView.findViewById(R.id.listTextView);
                    tekst_slike.setText(label);
                    linearLayout.addView(childView);
                    // A second temp file, prefixed JPEG_geo_, receives the compressed copy from
                    // Encode_image. Its absolute path becomes the image's name in imageList and is
                    // the key the cancel button removes by.
                    File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    String imageFileName = "JPEG_geo_" + timeStamp + "_";
                    final File f = File.createTempFile(imageFileName, ".jpg", storageDir);
                    // Encode_image runs in the background. It writes the compressed copy into f
                    // and then deletes the full-size file at mCurrentPhotoPath.
                    new Encode_image(f, mCurrentPhotoPath, label).execute();
                    // Deletes the camera app's own gallery copy, but only if it is the newest
                    // image, lies under DCIM, and was taken at or after curDate.
                    deleteLastCapturedImage();
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The photo is removed by matching the compressed file's path.
                            removeImage(f.getAbsolutePath(), null);
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Prevelika slika za za učitavanje, pokušajte ponovo!", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Returns a new bitmap rotated by degree with filtering. For 90 or 270 degrees the width and
     * height swap, so 500×375 becomes 375×500.
     */
    public static Bitmap rotate(Bitmap bitmap, int degree) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.setRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    // Deletes the newest gallery image in DCIM if it was taken after curDate,
    // i.e. the copy the camera app saved on its own.
    public void deleteLastCapturedImage() {
        // Reads the id, path and date taken of gallery images, sorted newest first, so only the
        // first row needs checking.
        String[] projection = new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.MIME_TYPE
        };
        final Cursor cursor = getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        // Only files whose path contains the public DCIM folder are considered, so images in other
        // folders are left alone.
        String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/";
        if (cursor.moveToFirst()) {
            String imageLocation = cursor.getString(1);
            String timestamp = cursor.getString(3);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            // DATE_TAKEN is in milliseconds since the epoch. Formatting it as yyyyMMddHHmmss in
            // local time and reading that as a number makes it comparable with curDate, because
            // the fields have fixed width and run from year down to second.
            Long dateString = Long.valueOf(formatter.format(new Date(Long.parseLong(timestamp))));
            long mil = Long.valueOf(curDate);
            File imageFile = new File(imageLocation);
            if (imageFile.exists()) {
                if (imageLocation.contains(folder)) {
                    // A stamp at or after curDate means the image appeared during this capture.
                    if (mil <= dateString) {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                        Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        // Deletion goes through the content resolver, using the row's content URI
                        // built from its _ID.
                        contentResolver.delete(deleteUri, null, null);
                    }
                }
            }
        }
        cursor.close();
    }

    public void removeImage(String path, ImageDb imageDb) {
        // A null imageDb means a new photo, identified by its compressed file path. That photo is
        // taken out of imageList, its file is deleted and its marker is removed from the map. The
        // loop stops after the first entry with that path.
        if (imageDb == null) {
            for (int i = 0; i < imageList.size(); i++) {
                Image list = imageList.get(i);
                String imagePath = list.getImage_name();
                if (imagePath.equals(path)) {
                    imageList.remove(list);
                    File file = new File(path);
                    file.delete();
                    if (markerList.containsKey(list)) {
                        Marker marker = markerList.get(list);
                        if (marker.isInfoWindowShown()) {
                            marker.closeInfoWindow();
                        }
                        mapView.getOverlayManager().remove(marker);
                        mapView.invalidate();
                        markerList.remove(list);
                    }
                    break;
                }
            }
        } else {
            // A saved image is not deleted on the server here. It is queued in imageListDelete,
            // which hides it from the list, and its id is sent for deletion on submit.
            imageListDelete.add(imageDb);
            if (markerImageDbList.containsKey(imageDb)) {
                Marker marker = markerImageDbList.get(imageDb);
                if (marker.isInfoWindowShown()) {
                    marker.closeInfoWindow();
                }
                mapView.getOverlayManager().remove(marker);
                mapView.invalidate();
                markerImageDbList.remove(imageDb);
            }
        }
        // The strip is rebuilt so the labels close the gap. For example, after the first of two
        // saved images is removed, the remaining one becomes "Slika 1".
        refreshImages();
        Toast.makeText(getApplicationContext(), "Uspesno ste uklonili sliku!", Toast.LENGTH_SHORT).show();
    }

    public void refreshImages() {
        // Both counters restart so the labels begin at 1 again. picId is left alone and keeps
        // growing.
        this.numPic = 0;
        this.newPic = 0;
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearScroll);
        // Every list item is built again from imagesInDb and imageList.
        linearLayout.removeAllViews();
        if (this.imagesInDb.size() > 0){
            try {
                int imgBase = 0;
                for (final ImageDb imageDb : this.imagesInDb) {
                    // Saved images queued for deletion are skipped here, so they disappear from
                    // the list until submit.
                    if (!this.imageListDelete.contains(imageDb)) {
                        View childView = getLayoutInflater().inflate(R.layout.list_image_item, null);
                        String filename = imageDb.getFilename();
                        Double longitude = imageDb.getLongitude();
                        Double latitude = imageDb.getLatitude();
                        final JSONObject objLocation = new JSONObject();
                        objLocation.put("longitude", longitude);
                        objLocation.put("latitude", latitude);
                        // The saved image's coordinates are added to locationImages for showMap.
                        this.locationImages.put(objLocation);
                        imgBase++;
                        final ImageView image = childView.findViewById(R.id.listImageView);
                        image.setId(imgBase);
                        String imgUrl;
                        // The folder in the image URL is the report hash, or reports_id when hash
                        // is the literal text "null".
                        if (hash.equals("null")){
                            imgUrl = "https://reports.example/assets/img/uploads/Questionnaire/" + reports_id + "/" + filename;
                        }else{
                            imgUrl = "https://reports.example/assets/img/uploads/Questionnaire/" + hash + "/" + filename;
                        }
                        ImageButton cancelBtn = (ImageButton) childView.findViewById(R.id.listCancelBtn);
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeImage(null, imageDb);
                            }
                        });

                        final String imageUrl = imgUrl;
                        // When called from a click this already runs on the UI thread, so the
                        // runnable runs right away. Picasso then loads the image from the server
                        // asynchronously.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Picasso.with(EditReportsActivity.this.getApplicationContext()).load(imageUrl).into(image);
                                // Tapping the thumbnail opens FullImageActivity with the same URL,
                                // the report id and the title.
                                image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(EditReportsActivity.this, FullImageActivity.class);
                                        intent.putExtra("imageUrl", imageUrl);
                                        intent.putExtra("id", reports_id);
                                        intent.putExtra("title", title);
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
                        this.numPic++;
                        final String label = "Slika " + this.numPic;
                        TextView tekstSlike = (TextView) childView.findViewById(R.id.listTextView);
                        tekstSlike.setText(label);

                        //Postavljanje markera slika na mapu
                        GeoPoint startPoint = new GeoPoint(latitude.doubleValue(), longitude.doubleValue());
                        Marker marker = new Marker(mapView);
                        marker.setPosition(startPoint);
                        marker.setTitle(label);
                        // Anchor 0.5, 1 puts the marker's bottom centre on the point, so the pin's
                        // tip marks where the photo was taken.
                        marker.setAnchor(0.5f, 1);
                        // A saved image that has its marker already gets no second one.
                        if (!this.markerImageDbList.containsKey(imageDb)) {
                            this.mapView.getOverlays().add(marker);
                            this.markerImageDbList.put(imageDb, marker);
                        }
                        linearLayout.addView(childView);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            // This only logs. The loop over new photos below still runs.
            Log.e("Error: ", "Nema podataka za pitanja");
        }
        // New photos come next and are loaded from their local files. They are labelled "Nova
        // slika 1" upward, after the saved images.
        for (int i = 0; i < this.imageList.size(); i++) {
            final View childView = getLayoutInflater().inflate(R.layout.list_image_item, null);
            final String imagepath = this.imageList.get(i).getImage_name();
            this.picId++;
            final ImageView image = childView.findViewById(R.id.listImageView);
            image.setId(picId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Drawable.createFromPath decodes the compressed copy. It returns null when
                    // the file cannot be read, which leaves the view empty.
                    image.setImageDrawable(
                            Drawable.createFromPath(imagepath));
                    image.setAdjustViewBounds(true);
                }
            });

            ImageButton cancelBtn = (ImageButton) childView.findViewById(R.id.listCancelBtn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeImage(imagepath, null);
                }
            });

            this.newPic++;
            String label = "Nova slika " + this.newPic;
            TextView tekstSlike = (TextView) childView.findViewById(R.id.listTextView);
            tekstSlike.setText(label);

            //Ispisivanje naziva (oznake) markera novih slika
            if (markerList.containsKey(imageList.get(i))){
                Marker marker = markerList.get(imageList.get(i));
                marker.setTitle(label);
            }
            linearLayout.addView(childView);
        }
    }

    private File createImageFile() throws IOException {
        // The name is JPEG_ followed by a yyyyMMdd_HHmmss stamp. createTempFile adds a unique
        // suffix, so two captures in the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // Each call replaces mCurrentPhotoPath, so only the latest capture is tracked.
        this.mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    public void back(){
        // Asks for confirmation and then calls onBackPressed, which shows its own confirmation
        // dialog before leaving.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Da li ste sigurni?");
        builder.setPositiveButton("Da", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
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

    public void postAnswers(List<AnswerList> list, int report_id){
        // jsonArray collects answer objects with id_question, answer and type. requiredArray
        // records the question ids that got an answer, and errors records the question ids that
        // failed a check.
        JSONArray jsonArray = new JSONArray();
        ArrayList requiredArray = new ArrayList();
        ArrayList errors = new ArrayList();
        int i = 0;
        errors.clear();
        int idQuestionnaire = 0;
        // Walks answerList in order, one entry per input view, so a check-box question is visited
        // once for each box.
        while (i < list.size()) {
            JSONObject answer = new JSONObject();
            try{
                progresInsert.setProgress(i + 10);
                // The questionnaire id comes from the first entry. With an empty list it stays 0,
                // and because no errors are recorded the upload still starts.
                idQuestionnaire = list.get(0).getIdQuestionnaire();
                String type = list.get(i).getFieldType();
                String idField = list.get(i).getIdField();
                final int required = list.get(i).getRequired();
                final String tvField = list.get(i).getTvField();
                final int idQuestion = list.get(i).getIdQuestion();
                // Views are found by the tag stored in the entry, under the screen's root layout,
                // so tags must be unique across the whole form.
                RelativeLayout relView = (RelativeLayout) findViewById(R.id.relativeQuestionnaireActivity);
                View view = relView.findViewWithTag(idField);
                int indexPat;
                int num_dec;
                String value = null;
                // The branch is chosen first by the view's class and then by the entry's type. An
                // int field tagged "checkBox_" therefore still lands here, as an EditText.
                if (view instanceof EditText){
                    try{
                        if (type.equals("decimal")) {
                            EditText decimalText = view.findViewWithTag(idField);
                            value = decimalText.getText().toString();
                            if (!value.equals("")) {
                                indexPat = this.patternTag.indexOf(idField);
                                num_dec = ((Integer) this.patternArray.get(indexPat)).intValue();
                                // The pattern needs digits, at least one comma, and at most
                                // num_dec digits after it. With num_dec 2, "12,5" and "12," pass,
                                // while "12.5", "12" and "12,345" fail.
                                Pattern pattern = Pattern.compile("^\\d+[\\,]+\\d{0,"+num_dec+"}$");
                                Matcher matcher = pattern.matcher(value);
                                if (matcher.matches()) {
                                    requiredArray.add(idQuestion);
                                    answer.put("id_question", idQuestion);
                                    answer.put("answer", value);
                                    answer.put("type", type);
                                    // When the value is valid its error is cleared, and focus also
                                    // moves to this field.
                                    decimalText.requestFocus();
                                    decimalText.setError(null);
                                    jsonArray.put(answer);
                                } else {
                                    decimalText.requestFocus();
                                    decimalText.setError("Vrednost mora imati decimale, odvojene jednim [ , ] i može imati najvise "+num_dec+" decimala!");
                                    if (!errors.contains(idQuestion)) {
                                        errors.add(idQuestion);
                                    }

                                }
                            } else if (required == 1) {
                                View tv = relView.findViewWithTag(tvField);
                                if (tv instanceof TextView){
                                    TextView tvError = (TextView) relView.findViewWithTag(tvField);
                                    tvError.setError("Polje mora biti popunjeno!");
                                    if (!errors.contains(idQuestion)) {
                                        errors.add(idQuestion);
                                    }
                                    tvError.requestFocus();
                                }
                            }
                        }else if (type.equals("int")) {
                            EditText intText = view.findViewWithTag(idField);
                            value = intText.getText().toString();
                            if (!value.equals("")) {
                                // Only plain digits pass: "42" is kept, while "-3" and "4.2" are
                                // rejected.
                                Pattern pattern = Pattern.compile("^\\d+$");
                                Matcher matcher = pattern.matcher(value);
                                if (matcher.matches()) {
                                    requiredArray.add(idQuestion);
                                    answer.put("id_question", idQuestion);
                                    answer.put("answer", value);
                                    answer.put("type", type);
                                    intText.requestFocus();
                                    intText.setError(null);
                                    jsonArray.put(answer);
                                } else {
                                    intText.requestFocus();
                                    intText.setError("Polje moža sadržati samo cifre!");
                                    if (!errors.contains(idQuestion)) {
                                        errors.add(idQuestion);
                                    }

                                }
                            } else if (required == 1) {
                                View tv = relView.findViewWithTag(tvField);
                                if (tv instanceof TextView){
                                    TextView tvError = (TextView) relView.findViewWithTag(tvField);
                                    tvError.setError("Polje mora biti popunjeno!");
                                    if (!errors.contains(idQuestion)) {
                                        errors.add(idQuestion);
                                    }
                                    tvError.requestFocus();
                                }
                            }
                        }else if (type.equals("tb")){
                            EditText tb = view.findViewWithTag(idField);
                            value = tb.getText().toString();
                            // Any non-empty text counts as an answer, since tb fields have no
                            // format check.
                            if (!value.equals("")){
                                answer.put("id_question", idQuestion);
                                answer.put("answer", value);
                                answer.put("type", type);
                                requiredArray.add(idQuestion);
                                jsonArray.put(answer);
                            } else if (required == 1) {
                                View tv = relView.findViewWithTag(tvField);
                                if (tv instanceof TextView){
                                    TextView tvError = (TextView) relView.findViewWithTag(tvField);
                                    tvError.setError("Polje mora biti popunjeno!");
                                    if (!errors.contains(idQuestion)) {
                                        errors.add(idQuestion);
                                    }
                                    tvError.requestFocus();
                                }
                            }
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Izvinite, došlo je do neke greske u sistemu. Pokušajte ponovo.", Toast.LENGTH_LONG).show();
                        progresInsert.dismiss();
                    }
                }else if (view instanceof CheckBox){
                    // Only a checked box adds an answer, and that answer is the box's own text. An
                    // unchecked box adds nothing, and the required check at the end decides for
                    // the whole question.
                    if (view instanceof CheckBox && type.equals("cb")) {
                        try {
                            CheckBox myCheckBox = view.findViewWithTag(idField);
                            if (myCheckBox.isChecked()) {
                                answer.put("id_question", idQuestion);
                                requiredArray.add(idQuestion);
                                answer.put("answer", myCheckBox.getText().toString());
                                answer.put("type", type);
                                View tv = relView.findViewWithTag(tvField);
                                if (tv instanceof TextView){
                                    TextView tvError = (TextView) relView.findViewWithTag(tvField);
                                    tvError.setError(null);
                                }
                                jsonArray.put(answer);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(this, "Izvinite, došlo je do neke greske u sistemu. Pokušajte ponovo.", Toast.LENGTH_LONG).show();
                        }
                    }
                }else if (view instanceof TextView){
                    try {
                        // The date is sent exactly as shown, in the device's default date style.
                        if (type.equals("date")) {
                            TextView date = view.findViewWithTag(idField);
                            value = date.getText().toString();
                            if (!value.equals("")) {
                                requiredArray.add(idQuestion);
                                answer.put("id_question", idQuestion);
                                answer.put("answer", value);
                                answer.put("type", type);
                                jsonArray.put(answer);
                            }else if (required == 1) {
                                View tv = relView.findViewWithTag(tvField);
                                if (tv instanceof TextView){
                                    TextView tvError = (TextView) relView.findViewWithTag(tvField);
                                    tvError.setError("Polje mora biti popunjeno!");
                                    if (!errors.contains(idQuestion)) {
                                        errors.add(idQuestion);
                                    }
                                    tvError.requestFocus();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Izvinite, došlo je do neke greske u sistemu. Pokušajte ponovo.", Toast.LENGTH_LONG).show();
                        progresInsert.dismiss();
                    }
                }else if (view instanceof Spinner){
                    try {
                        if (type.equals("dd")){
                            Spinner mySpinner = view.findViewWithTag(idField);
                            if (mySpinner.getSelectedItem() != null) {
                                // "Izaberi..." is the placeholder first item used when there was
                                // no saved answer, so leaving it selected counts as no choice.
                                if (!mySpinner.getSelectedItem().toString().equals("Izaberi...")) {
                                    answer.put("id_question", idQuestion);
                                    requiredArray.add(idQuestion);
                                    answer.put("answer", mySpinner.getSelectedItem().toString());
                                    answer.put("type", type);
                                    jsonArray.put(answer);
                                } else if (required == 1) {
                                    TextView errorText = (TextView) mySpinner.getSelectedView();
                                    errorText.setError("anything here, just to add the icon");
                                    errorText.setTextColor(Color.RED);//just to highlight that this is an error
                                    errorText.setText("Polje je obavezno, i mora biti popunjeno!");
                                    if (!errors.contains(idQuestion)) {
                                        errors.add(idQuestion);
                                    }
                                }
                            }
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Izvinite, došlo je do neke greske u sistemu. Pokušajte ponovo.", Toast.LENGTH_LONG).show();
                        progresInsert.dismiss();
                    }
                }
                // Radio answers come from the parallel radioIds and radioAnswers lists that the
                // group listeners keep, not from the view. The answer used is the first entry with
                // this question's id.
                if (type.equals("radio")) {
                    if (this.radioAnswers.size() != 0) {
                        try {
                            int index = this.radioIds.indexOf(idQuestion);
                            value = (String) this.radioAnswers.get(index);
                            requiredArray.add(idQuestion);
                            answer.put("id_question", idQuestion);
                            answer.put("answer", value);
                            answer.put("type", type);
                            jsonArray.put(answer);
                        } catch (JSONException e) {
                            if (required == 1){
                                View tv = relView.findViewWithTag(tvField);
                                if (tv instanceof TextView) {
                                    TextView tvError = (TextView) relView.findViewWithTag(tvField);
                                    tvError.setError("Polje mora biti popunjeno!");
                                    if (!errors.contains(idQuestion)) {
                                        errors.add(idQuestion);
                                    }
                                    tvError.requestFocus();
                                }
                            }
                        }
                    }else if (required == 1) {
                        View tv = relView.findViewWithTag(tvField);
                        if (tv instanceof TextView) {
                            TextView tvError = (TextView) relView.findViewWithTag(tvField);
                            tvError.setError("Polje mora biti popunjeno!");
                            if (!errors.contains(idQuestion)) {
                                errors.add(idQuestion);
                            }
                            tvError.requestFocus();
                        }
                    }
                }
                // Final required check for every type except dd. A required question whose id is
                // missing from requiredArray marks its label, and one that was answered has its
                // label error cleared.
                if (required == 1 && !type.equals("dd")) {
                    if (!requiredArray.contains(idQuestion)) {
                        View tv = relView.findViewWithTag(tvField);
                        if (tv instanceof TextView) {
                            TextView tvError = (TextView) relView.findViewWithTag(tvField);
                            tvError.setError("Polje mora biti popunjeno!");
                            tvError.requestFocus();
                            if (!errors.contains(idQuestion)) {
                                errors.add(idQuestion);
                            }
                        }
                    }else{
                        // For check boxes, an earlier unchecked box of the same question may have
                        // added an error, and a later checked box removes it. For example, with
                        // boxes A (unchecked) then B (checked) of question 7, A adds 7 to errors,
                        // then B adds 7 to requiredArray and takes it out of errors.
                        if (type.equals("cb") && requiredArray.contains(idQuestion) && errors.contains(idQuestion)){
                            int index = errors.indexOf(idQuestion);
                            errors.remove(index);
                        }
                        View tv = relView.findViewWithTag(tvField);
                        if (tv instanceof TextView) {
                            TextView tvError = (TextView) relView.findViewWithTag(tvField);
                            tvError.requestFocus();
                            tvError.setError(null);
                        }
                    }
                }
                // i moves on only after the whole entry is handled. Any exception dismisses the
                // dialog and stops the submit, without uploading.
                i++;
            }catch (Exception e){
                e.printStackTrace();
                progresInsert.dismiss();
                return;
            }
        }
        // The upload starts only when no entry failed. Otherwise the dialog closes and the marked
        // fields stay visible for the user to fix.
        if (errors.size() == 0){
            new PostImagesAsyncTask(jsonArray, idQuestionnaire, report_id).execute(new String[0]);
        }else{
            progresInsert.dismiss();
        }
    }

    public void fillNaselja(int maticni) {
        boolean completeNaselja;
        // maticni is the municipality code. The method shows the settlement dialog, empties both
        // settlement lists, and chooses where the new list comes from.
        progressNaselja.show();
        try{
            naseljaID.clear();
            naseljaList.clear();
            completeNaselja = false;

            // broj_naselja and ime_naselja are overwritten from the offline address record before
            // its municipality is compared with maticni.
            if (addressOfflineInDB.size() > 0) {
                int maticni_opstine = addressOfflineInDB.get(0).getBroj_opstine();
                int naseljeLoad = addressOfflineInDB.get(0).getBroj_naselja();
                String naseljeIme = addressOfflineInDB.get(0).getIme_naselja();
                broj_naselja = naseljeLoad;
                ime_naselja = naseljeIme;
                // When the municipality matches the offline record, streets for its settlement
                // load at once. Online, the full settlement list is then fetched with that
                // settlement's name filled in. Offline, only its name is shown.
                if (maticni_opstine == maticni) {
                    //prehvatiti naselje iz prethodne prijave
                    fillUlice(broj_naselja);
                    if (!isNetworkAvailable()) {
                        progressNaselja.dismiss();
                        naseljaAuto.setText(ime_naselja);
                    }else{
                        getNaseljaNew(maticni, naseljeLoad);
                    }
                    completeNaselja = true;
                    naseljaAuto.setThreshold(1);
                    naseljaAuto.setVisibility(View.VISIBLE);
                }
            }

            // With no offline match, offline mode only shows a hint, and online mode fetches the
            // list for this municipality.
            if (!completeNaselja) {
                if (!isNetworkAvailable()) {
                    naseljaAuto.setHint("U offline modu, morate imati učitan region!");
                }else{
                    getNaselja(maticni);
                }
            }
            // Dismissed as soon as the loaders have started. The fetch threads dismiss it again
            // when they finish.
            progressNaselja.dismiss();
        }catch(Exception e){
            e.printStackTrace();
            progressNaselja.dismiss();
        }
    }
    
    public void getNaseljaNew(final int maticni, final int maticniNaselje ) {
        // The request runs on a plain thread because network calls are not allowed on the UI
        // thread. Changes to the lists go back through runOnUiThread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    URL myURL = new URL("https://crowdsdi.geosrbija.rs/api/v1/getNaseljaNew/"+maticni);
                    HttpsURLConnection conn = (HttpsURLConnection) myURL.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setSSLSocketFactory(sslSocketFactory);
                    InputStream inStream = conn.getInputStream();
                    String str = IOUtils.toString(inStream);
                    // The reply is an object whose "naselja" array holds entries with
                    // "naselje_maticni_broj" and "naselje_imel".
                    JSONObject jobj = new JSONObject(str);
                    final JSONArray arrayNaselja = jobj.getJSONArray("naselja");
                    if (arrayNaselja.length() > 0) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Adds to the lists that fillNaselja cleared. The settlement
                                    // whose code equals maticniNaselje has its name put into the
                                    // field.
                                    for (int k = 0; k < arrayNaselja.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayNaselja.get(k);
                                        int maticni_broj = json_obj.getInt("naselje_maticni_broj");
                                        String ime_naselja = json_obj.getString("naselje_imel");
                                        naseljaList.add(ime_naselja);
                                        naseljaID.add(maticni_broj);
                                        if(maticni_broj == maticniNaselje){
                                            naseljaAuto.setText(ime_naselja);
                                        }
                                    }
                                    ArrayAdapter<String> naseljaArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, naseljaList);
                                    naseljaAuto.setAdapter(naseljaArrayAdapter);
                                    naseljaAuto.setThreshold(1);
                                    naseljaAuto.setVisibility(View.VISIBLE);

                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }}
                        });
                    }
                    // Dismissed on the fetch thread, which can happen before the list runnable has
                    // run.
                    progressNaselja.dismiss();
                }
                catch (MalformedURLException e){
                    e.printStackTrace();
                    progressNaselja.dismiss();
                }
                catch (IOException e) {
                    e.printStackTrace();
                    progressNaselja.dismiss();

                }
                catch (JSONException e) {
                    e.printStackTrace();
                    progressNaselja.dismiss();
                }
}};  thread.start();
    }

    public void getNaselja(final int maticni ) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Clears and fills the same lists as getNaseljaNew but does not preselect a
                    // settlement. An empty reply leaves the lists empty.
                    naseljaID.clear();
                    naseljaList.clear();
                    naseljaAuto.setEnabled(true);
                    URL myURL = new URL("https://crowdsdi.geosrbija.rs/api/v1/getNaseljaNew/"+maticni);
                    HttpsURLConnection conn = (HttpsURLConnection) myURL.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setSSLSocketFactory(sslSocketFactory);
                    InputStream inStream = conn.getInputStream();
                    String str = IOUtils.toString(inStream);
                    JSONObject jobj = new JSONObject(str);
                    final JSONArray arrayNaselja = jobj.getJSONArray("naselja");

                    if (arrayNaselja.length() > 0) {

                        runOnUiThread(new Runnable() {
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
                                    naseljaAuto.setVisibility(View.VISIBLE);
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                    }
                    progressNaselja.dismiss();
                }
                catch (MalformedURLException e){
                    e.printStackTrace();
                    progressNaselja.dismiss();
                }
                catch (IOException e) {
                    e.printStackTrace();
                    progressNaselja.dismiss();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    progressNaselja.dismiss();
                }
}};  thread.start();
    }

    public void fillUlice(final int maticni ){
        // maticni is the settlement code. The method reads the offline street list first, then
        // decides whether to preselect the offline record's street, and always ends up calling
        // getUlice.
        progress.show();
        try {
            uliceID.clear();
            ulicaList.clear();
            ulice.setEnabled(true);
            Boolean hasUlice = false;
            // Load the locally stored street list, if the offline address has one
            if (addressOfflineInDB.size() > 0 && addressOfflineInDB.get(0).getArrayUlice() != null) {
                String ulicaStringLong = addressOfflineInDB.get(0).getBroj_ulice();
                if(ulicaStringLong != null) {
                    broj_ulice = Long.parseLong(ulicaStringLong);
                }
                final String ulicaIme = addressOfflineInDB.get(0).getIme_ulice();
                String jsonSync = addressOfflineInDB.get(0).getArrayUlice();
                // The file holds one JSON array. Its lines are joined without line breaks before
                // parsing.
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
                        // arrayUlice keeps this list for getUlice, which filters it by settlement.
                        // A read error leaves the previous array in place.
                        arrayUlice = new JSONArray(arrayString);
                        hasUlice = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }

                if (addressOfflineInDB.size() > 0 && addressOfflineInDB.get(0).getArrayUlice() != null) {
                    if(addressOfflineInDB.get(0).getBroj_ulice() != null){
                    broj_ulice = Long.parseLong(addressOfflineInDB.get(0).getBroj_ulice());
                    }
                    final String ulicaIme = addressOfflineInDB.get(0).getIme_ulice();
                    String jsonSync = addressOfflineInDB.get(0).getArrayUlice();

                    // With a stored street code, the offline street is preselected when its
                    // settlement equals maticni, and otherwise the field is cleared. Either way
                    // getUlice fills the list.
                    if (addressOfflineInDB.get(0).getBroj_ulice() != null) {
                        // fillUlice runs on the UI thread, so this runnable runs right away.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                ime_ulice = ulicaIme;


                                int maticni_naselje = addressOfflineInDB.get(0).getBroj_naselja();
                                // sessionBrojUlice and sessionImeUlice keep the offline street for
                                // this session.
                                sessionBrojUlice = broj_ulice;
                                sessionImeUlice = ime_ulice;
                                if (maticni_naselje == maticni){
                                    // Shown before fillBrojevi because that loader's thread
                                    // dismisses progressBrojevi when it finishes.
                                    progressBrojevi.show();
                                    ulice.setText(ime_ulice);
                                    fillBrojevi(broj_ulice, ime_ulice, maticni );

                                    getUlice(maticni);
                                    ulice.setThreshold(1);
                                    ulice.setVisibility(View.VISIBLE);
                                }else {
                                    ulice.setVisibility(View.VISIBLE);
                                    ulice.setHint("Izaberi ulicu...");
                                    ulice.setText("");
                                    getUlice(maticni);
                                }
                            }catch (Exception e) {
                                    e.printStackTrace();
                                    progress.dismiss();
                                }
                                }

                        });
                    } else {
                        getUlice(maticni);
                        }

                }else {
                    getUlice(maticni);
                    }

            progress.dismiss();
        }
        catch (Exception e) {
            e.printStackTrace();
            progress.dismiss();
        }
    }

    public void getUlice(final int maticni ) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    uliceID.clear();
                    ulicaList.clear();
                    ulice.setEnabled(true);
                    Boolean hasUlice = false;

                    // arrayUlice is filled only from the offline file in fillUlice and starts
                    // empty. When it has entries, they are filtered to streets whose
                    // "naselje_maticni_broj" equals maticni.
                    if(arrayUlice.length() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    for (int k = 0; k < arrayUlice.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayUlice.get(k);
                                        Long maticni_ulice = json_obj.getLong("ulica_maticni_broj");
                                        String ulicaIme = json_obj.getString("ulica_ime_lat");
                                        int maticni_naselja = json_obj.getInt("naselje_maticni_broj");
                                        if(maticni == maticni_naselja) {
                                            ulicaList.add(ulicaIme);
                                            uliceID.add(maticni_ulice);
                                        }
                                    }

                                    // No streets of this settlement in the local list: fetch them from the server
                                    if(ulicaList.size() == 0 && isNetworkAvailable()){
                                        getUliceAgain(maticni);
                                    }

                                    ArrayAdapter<String> uliceArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, ulicaList);
                                    ulice.setAdapter(uliceArrayAdapter);
                                    ulice.setThreshold(1);
                                    ulice.setVisibility(View.VISIBLE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progress.dismiss();
                                }
                            }

                        });
                    } else if(isNetworkAvailable()){
                        // With no local list, the server's "ulice" array for this settlement is
                        // used as it is, without filtering. It is held in a local variable, so the
                        // next call fetches it again.
                        URL myURL = new URL("https://crowdsdi.geosrbija.rs/api/v1/getUliceNew/" + maticni);
                        HttpsURLConnection conn = (HttpsURLConnection) myURL.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setSSLSocketFactory(sslSocketFactory);
                        InputStream inStream = conn.getInputStream();
                        String str = IOUtils.toString(inStream);
                        JSONObject jobj = new JSONObject(str);
                        final JSONArray arrayUlice = jobj.getJSONArray("ulice");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    for (int k = 0; k < arrayUlice.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayUlice.get(k);
                                        long maticni_broj = json_obj.getLong("ulica_maticni_broj");
                                        String ulicaIme = json_obj.getString("ulica_ime_lat");
                                        ulicaList.add(ulicaIme);
                                        uliceID.add(maticni_broj);
                                    }

                                    ArrayAdapter<String> uliceArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, ulicaList);
                                    ulice.setAdapter(uliceArrayAdapter);
                                    ulice.setThreshold(1);
                                    ulice.setVisibility(View.VISIBLE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progress.dismiss();
                                }
                            }

                        });
                    }else {
                        // Offline with no local list, the street field is disabled and shows a
                        // hint.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ulice.setHint("U offline modu, morate imati u\u010ditan region!");
                                ulice.setEnabled(false);

                            }

                        });
                    }
                    progress.dismiss();
                }
                catch (MalformedURLException e){
                    e.printStackTrace();
                    progress.dismiss();
                }
                catch (IOException e) {
                    e.printStackTrace();
                    progress.dismiss();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    progress.dismiss();
                }
            }};  thread.start();
    }

    public void getUliceAgain(final int maticni ) {
        // Fetches the settlement's streets from the server. getUlice calls it when the local list
        // holds none for this settlement, and its result replaces what the lists held.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    uliceID.clear();
                    ulicaList.clear();
                    ulice.setEnabled(true);
                    if(isNetworkAvailable()) {
                        URL myURL = new URL("https://crowdsdi.geosrbija.rs/api/v1/getUliceNew/" + maticni);
                        HttpsURLConnection conn = (HttpsURLConnection) myURL.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setSSLSocketFactory(sslSocketFactory);
                        InputStream inStream = conn.getInputStream();
                        String str = IOUtils.toString(inStream);
                        JSONObject jobj = new JSONObject(str);
                        final JSONArray arrayUlice = jobj.getJSONArray("ulice");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    for (int k = 0; k < arrayUlice.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayUlice.get(k);
                                        long maticni_broj = json_obj.getLong("ulica_maticni_broj");
                                        String ulicaIme = json_obj.getString("ulica_ime_lat");
                                        ulicaList.add(ulicaIme);
                                        uliceID.add(maticni_broj);
                                    }

                                    ArrayAdapter<String> uliceArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, ulicaList);
                                    ulice.setAdapter(uliceArrayAdapter);
                                    ulice.setThreshold(1);
                                    ulice.setVisibility(View.VISIBLE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progress.dismiss();

                                }
                            }

                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ulice.setHint("U offline modu, morate imati u\u010ditan region!");
                                ulice.setEnabled(false);
                            }
                        });
                    }
                    progress.dismiss();
                }
                catch (MalformedURLException e){
                    e.printStackTrace();
                    progress.dismiss();
                }
                catch (IOException e) {
                    e.printStackTrace();
                    progress.dismiss();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    progress.dismiss();
                }
            }};  thread.start();
    }


    /**
     * maticni here is the street code and broj_naselja is the settlement code. The work runs on
     * its own thread, which fills the house-number picker and always dismisses progressBrojevi.
     */
    public void fillBrojevi(final long maticni, final String ulica, final int broj_naselja) {

        Thread tr = new Thread() {
            public void run() {
                try {

                    brojeviID.clear();
                    brojeviList.clear();
                    geometryYArray.clear();
                    geometryXArray.clear();
                    Boolean brojeviComplete = false;

                    // Prefer the house numbers stored offline for the same settlement
                    if (addressOfflineInDB.size() > 0 && addressOfflineInDB.get(0).getArrayBrojevi() != null && addressOfflineInDB.get(0).getBroj_naselja() == broj_naselja) {

                        String jsonSync = addressOfflineInDB.get(0).getArrayBrojevi();
                        File file = new File(jsonSync);
                        if (file.exists()) {
                            StringBuilder text = new StringBuilder();
                            BufferedReader br;
                            try {
                                br = new BufferedReader(new FileReader(file));
                                String line;
                                while ((line = br.readLine()) != null) {
                                    text.append(line);
                                }
                                br.close();
                                String arrayString = text.toString();

                                // An empty file counts as no offline data, so the server is asked
                                // instead when a network is available.
                                if (!arrayString.isEmpty()) {
                                    arrayBrojevi = new JSONArray(arrayString);
                                    brojeviComplete = true;
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The server is asked only when no offline list was read. A reply without
                    // "brojevi" leaves the picker disabled with the offline hint.
                    if (!brojeviComplete && isNetworkAvailable()) {
                        URL myURL = new URL("https://crowdsdi.geosrbija.rs/api/v1/getBrojeveNew/" + maticni);
                        HttpsURLConnection connection = (HttpsURLConnection) myURL.openConnection();
                        connection.setRequestMethod("GET");

                        connection.setSSLSocketFactory(sslSocketFactory);

                        InputStream inStream = connection.getInputStream();
                        String str = IOUtils.toString(inStream);
                        JSONObject json = new JSONObject(str);

                        if (json.has("brojevi")) {
                            arrayBrojevi = json.getJSONArray("brojevi");
                            brojeviComplete = true;
                        }
                    }
                    if (brojeviComplete && arrayBrojevi != null) {
                        if (arrayBrojevi.length() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {


                                        // Index 0 holds a placeholder ("000", "000", "0", "0") so
                                        // that the four parallel lists stay aligned. Real numbers
                                        // start at index 1.
                                        brojeviList.add("000");

                                        brojeviID.add("000");

                                        geometryXArray.add("0");

                                        geometryYArray.add("0");

                                        for (int k = 0; k < arrayBrojevi.length(); k++) {
                                            JSONObject json_obj = (JSONObject) arrayBrojevi.get(k);
                                            JSONObject objectGeo = (JSONObject) json_obj.get("geometrija");
                                            long maticni_broj_ulice = json_obj.getLong("ulica_maticni_broj");
                                            String kucniBroj = json_obj.getString("kucni_broj_lat");

                                            // Only numbers of the chosen street are kept. Each
                                            // entry's geometry "coordinates" array gives x first,
                                            // then y.
                                            if (maticni_broj_ulice == maticni) {
                                                JSONArray coordinates = objectGeo.getJSONArray("coordinates");
                                                //(x, y)
                                                Double geoX = coordinates.getDouble(0);
                                                Double geoY = coordinates.getDouble(1);
                                                geometryXArray.add(geoX);
                                                geometryYArray.add(geoY);
                                                brojeviList.add(kucniBroj);
                                                // brojeviID stores the street code for each number,
                                                // not a separate id.
                                                brojeviID.add(maticni_broj_ulice);
                                            }
                                        }

                                        ArrayAdapter<String> brojeviArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, brojeviList);
                                        brojevi.setEnabled(true);
                                        brojevi.setAdapter(brojeviArrayAdapter);
                                        brojevi.setThreshold(1);
                                        brojevi.setVisibility(View.VISIBLE);
                                        progressBrojevi.dismiss();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // An empty list disables the picker with the offline hint, the same as
                            // a missing list.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    brojevi.setHint("U offline modu, morate imati učitan region!");
                                    brojevi.setEnabled(false);
                                }
                            });

                        }

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                brojevi.setHint("U offline modu, morate imati učitan region!");
                                brojevi.setEnabled(false);
                            }
                        });
                    }
                    progressBrojevi.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBrojevi.dismiss();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    progressBrojevi.dismiss();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    progressBrojevi.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    progressBrojevi.dismiss();
                }

            }
        };
        tr.start();
    }

    private boolean isNetworkAvailable() {
        // True only when there is an active network that reports itself connected. It does not
        // tell whether the servers answer.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Static wrappers that let code holding a reference to the activity check connectivity or open
     * the online map.
     */
    static boolean isOnline(EditReportsActivity activity) {
        return activity.isNetworkAvailable();
    }

    static void showOnlineMap(EditReportsActivity activity) {
        activity.showMap();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Builds the chosen day from the picker's values, where the month is 0-based as Calendar
        // expects. It is formatted in the device's default date style, the same style
        // display_Report uses for the initial value.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        String currentDateString = DateFormat.getDateInstance().format(c.getTime());
        // The target is the date view remembered in dateViewID when it was tapped.
        TextView tvDatePicker = (TextView) findViewById(dateViewID);
        tvDatePicker.setText(currentDateString);
    }

    private void locationUserOnMap() {
        if (mapOfflineInDb.size() > 0) {
            activateLooper = true;

            handlerOfflineMap = new Handler();
            runnableOfflineMap = new Runnable() {
                @Override
                public void run() {
                    pozoviLokaciju();
                    if (!isNetworkAvailable()) {
                        handlerOfflineMap.postDelayed(this, 5000);

                    }
                }
            };
            handlerOfflineMap.postDelayed(runnableOfflineMap, 2000);
        }

    }

    public void pozoviLokaciju() {
        try {
            final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Each call removes the previous call's listener, then creates a new one and registers
            // it with both providers.
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    makeUseOfNewLocation(location);
                }

                public void onStatusChanged(String s, int i, Bundle bundle) {
                }

                public void onProviderEnabled(String s) {
                }

                public void onProviderDisabled(String s) {
                }
            };
            // Permission is requested here only when onCreate has not asked, and only when both
            // fine and coarse location are denied. The updates below are still registered. If
            // they throw SecurityException, the catch below handles it, and
            // onRequestPermissionsResult calls this method again.
            if (!locationPermissionAsked && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                locationPermissionAsked = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
            // Both providers report every fix, with no minimum time or distance between updates.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            // The last known network fix is preferred over GPS. If both are null, the coordinates
            // keep their old values.
            Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The last listener is released with the screen; nothing registers it again.
        if (locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first result is read, whatever the request code. A grant starts location
        // updates, and a denial only shows a toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pozoviLokaciju();
        } else {
            Toast.makeText(getApplicationContext(), "Onemogućili ste upotrebu lokcaije na vašem uredjaju!", Toast.LENGTH_SHORT).show();
        }
    }

    private void buildAlertMessageNoGps() {
        // Cannot be dismissed by tapping outside. "Upali" opens the system location settings, and
        // "Ne" closes the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Morate upaliti lokaciju na vašem uređaju da bi ste nastavili sa radom?")
                .setCancelable(false)
                .setPositiveButton("Upali", new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Ne", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void buildAlertMessageNoLocationData() {
        // Builds a three-row layout: instructions, an animated hint picture, and the live
        // coordinate line. The views get ids 1, 2 and 3, and each is placed BELOW the previous id.
        // BELOW 0 on the first view sets no anchor, so it sits at the top.
        int prevId = 0;
        int curId = 0;
        RelativeLayout relativeLayout = new RelativeLayout(this);
        //TEXTVIEW
        curId++;
        TextView textViewText = new TextView(this);
        textViewText.setId(curId);
        textViewText.setText("Trenutno nemate lokaciju za uređaj. \nMolim Vas pomerajte uređaj u obliku 8.(prikazano na slici). \n Ukoliko želite precizniju lokaciju u podešavanjima izabrati opciju Visoku preciznost\\High accuracy");
        textViewText.setTextSize(16f);
        textViewText.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsText.addRule(RelativeLayout.BELOW, prevId);
        //IMAGE
        prevId++;
        curId++;
        SimpleDraweeView mSimpleDraweeView = new SimpleDraweeView(this);
        mSimpleDraweeView.setId(curId);
        RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                600
        );
        paramsImage.addRule(RelativeLayout.BELOW, prevId);

        Uri uri = new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                .path(String.valueOf(R.drawable.imagelocation))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        mSimpleDraweeView.setController(controller);
        //TEXTVIEWREZ
        prevId++;
        curId++;
        textViewRez = new TextView(this);
        textViewRez.setId(curId);
        textViewRez.setText("0.0");
        textViewRez.setTextColor(Color.RED);
        textViewRez.setTextSize(16f);
        textViewRez.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams paramsTextRez = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsTextRez.addRule(RelativeLayout.BELOW, prevId);
        relativeLayout.addView(textViewText, paramsText);
        relativeLayout.addView(mSimpleDraweeView, paramsImage);
        relativeLayout.addView(textViewRez, paramsTextRez);

        AlertDialog.Builder builderNoLocation = new AlertDialog.Builder(this);
        builderNoLocation.setCancelable(false)
                .setView(relativeLayout)
                .setNegativeButton("Izađi", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The location polling stops with the dialog.
                                handlerLocation.removeCallbacks(runnableLocation);
                                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("AnswersId", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putInt("id", reports_id);
                                editor.putString("title", title);
                                editor.putInt("address_data", address_data);
                                editor.putString("hash", hash);
                                editor.commit();
                                Intent intent = new Intent(EditReportsActivity.this, ShowAnswersActivity.class);
                                startActivity(intent);
                            }
                        }
                )
                .setNeutralButton("Podešavanje", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
        // Button gravity can be set only after show, when the dialog's buttons exist.
        alertNoLocation = builderNoLocation.create();
        alertNoLocation.show();
        alertNoLocation.getButton(AlertDialog.BUTTON_NEGATIVE).setGravity(Gravity.LEFT);
        alertNoLocation.getButton(AlertDialog.BUTTON_NEUTRAL).setGravity(Gravity.CENTER_HORIZONTAL);
        // Polling starts once the dialog is visible.
        locationLooper();

    }

    // Polls for a location every second; once one is found, closes the dialog and takes the photo
    private void locationLooper() {
        handlerLocation = new Handler();
        runnableLocation = new Runnable() {
            @Override
            public void run() {
                pozoviLokaciju();

                // A longitude below 1 counts as no position yet, so the poll repeats every second.
                if (longitude < 1.0) {
                    handlerLocation.postDelayed(this, 1000);
                } else {
                    textViewRez.setText(latitude + ", " + longitude);
                    textViewRez.setTextColor(Color.GREEN);
                    // The coordinates stay on screen for 1.5 seconds. Then anything still queued
                    // on handlerLocation is removed, the dialog closes, and the camera opens.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handlerLocation.removeCallbacksAndMessages(null);
                            alertNoLocation.cancel();
                            takePhoto();

                        }
                    }, 1500);
                }
            }
        };
        handlerLocation.postDelayed(runnableLocation, 1000);
    }

    public void showMap() {

        // Hides the image map and shows the web map. The drawgeom parameter lists points to draw,
        // each as WKT in EPSG:4326 with a label and a colour.
        RelativeLayout realmap = (RelativeLayout) findViewById(R.id.imageMap);
        realmap.setVisibility(View.GONE);
        frameMap.setVisibility(View.VISIBLE);
        displayMap.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams paramsimageMap = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageMapBlock.setLayoutParams(paramsimageMap);
        displayMap.getSettings().setJavaScriptEnabled(true);
        // Opens an array with the current location in red followed by a comma, and the image
        // points come after it. For example, one saved and one new image give [{current},{Slika
        // 1},{new label}].
        String urlMap = "https://a3.geosrbija.rs/embedded/EMBEDDED_MAP_ID?drawgeom=[{\"wkt\": \"POINT(" + longitude + "%20" + latitude + ")\",\"srid\":4326,\"label\":\"Trenutna lokacija\",\"color\":\"red\"},";
        if (locationImages.length() > 0) {
            try {
                for (int m = 0; m < locationImages.length(); m++) {
                    if (m > 0) {
                        urlMap += ",";
                    }
                    String image_name_fromServer = "Slika " + (m + 1);
                    JSONObject object = (JSONObject) locationImages.get(m);
                    double longitudeFromServer = object.getDouble("longitude");
                    double latitudeFromServer = object.getDouble("latitude");
                    urlMap += "{\"wkt\": \"POINT(" + longitudeFromServer + "%20" + latitudeFromServer + ")\",\"srid\":4326,\"label\":\"" + image_name_fromServer + "\",\"color\":\"purple\"}";
                }

                if (imageList.size() > 0) {
                    for (int w = 0; w < imageList.size(); w++) {
                        // A comma goes before each new image after the first, and before the first
                        // one only when saved images come before it.
                        if (w > 0) {
                            urlMap += ",";
                        } else if (locationImages.length() > 0) {
                            urlMap += ",";
                        }
                        String label = imageList.get(w).getLabel();
                        double longitude = imageList.get(w).getLongitude();
                        double latitude = imageList.get(w).getLatitude();
                        urlMap += "{\"wkt\": \"POINT(" + longitude + "%20" + latitude + ")\",\"srid\":4326,\"label\":\"" + label + "\",\"color\":\"purple\"}";

                    }
                }
                urlMap += "]";

                displayMap.loadUrl(urlMap);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

        } else if (imageList.size() > 0) {
            for (int w = 0; w < imageList.size(); w++) {
                if (w > 0) {
                    urlMap += ",";
                }
                String image_name = "Nova slika " + (w + 1);
                double longitude = imageList.get(w).getLongitude();
                double latitude = imageList.get(w).getLatitude();
                urlMap += "{\"wkt\": \"POINT(" + longitude + "%20" + latitude + ")\",\"srid\":4326,\"label\":\"" + image_name + "\",\"color\":\"purple\"}";

            }
            urlMap += "]";

            displayMap.loadUrl(urlMap);
        } else {
            // With no images at all, a single object with URL-encoded quotes is sent instead of an
            // array.
            displayMap.loadUrl("https://a3.geosrbija.rs/embedded/EMBEDDED_MAP_ID?drawgeom={%22wkt%22:%20%22POINT(" + longitude + "%20" + latitude + ")%22,%22srid%22:4326,%22label%22:%22Trenutna%22,%22color%22:%22red%22}");
        }
        displayMap.getSettings().setBuiltInZoomControls(true);
        displayMap.getSettings().setDisplayZoomControls(false);

    }

    public void showMapFromAddress(Double longitude, Double latitude, String label) {
        // Draws one point given in EPSG:32634 metres, the system the house-number geometries use.
        // The label is inserted as it is.
        displayMap.getSettings().setJavaScriptEnabled(true);
        displayMap.loadUrl("https://a3.geosrbija.rs/embedded/EMBEDDED_MAP_ID?drawgeom={%22wkt%22:%20%22POINT(" + longitude + "%20" + latitude + ")%22,%22srid%22:32634,%22label%22:%22" + label + "%22,%22color%22:%22red%22}");
        displayMap.getSettings().setBuiltInZoomControls(true);
        displayMap.getSettings().setDisplayZoomControls(false);
    }

    private void buildAlertMessageNoLocationDataForMap() {


        // Same three-row dialog as buildAlertMessageNoLocationData, with ids 1 to 3. Each row is
        // placed BELOW lastId - 1, which gives 0, 1 and 2.
        RelativeLayout layout = new RelativeLayout(this);

        int id = 0;
        int lastId = 0;

        id++;
        TextView text = new TextView(this);
        text.setId(id);
        text.setText("Trenutno nemate lokaciju za uređaj. \nMolim Vas pomerajte uređaj u obliku 8.(prikazano na slici). \n Ukoliko želite precizniju lokaciju u podešavanjima izabrati opciju \"Visoku preciznost\\High accuracy");
        text.setTextSize(16);

        text.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        lastId = lastId + 1;
        params.addRule(RelativeLayout.BELOW, lastId - 1);

        id++;
        SimpleDraweeView mSimpleDraweeView = new SimpleDraweeView(this);
        mSimpleDraweeView.setId(id);
        RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 600);

        lastId = lastId + 1;
        paramsImage.addRule(RelativeLayout.BELOW, lastId - 1);


        Uri uri = new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                .path(String.valueOf(R.drawable.imagelocation))
                .build();

        // Create a PipelineDraweeController to set the controller to the view.
        // If the drawable is animated, to start the animation
        // we must set an animatable controller (setAutoPlayAnimations(true)):
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        mSimpleDraweeView.setController(controller);


        id++;
        textViewRez = new TextView(this);
        textViewRez.setId(id);
        textViewRez.setText("0.0");
        textViewRez.setTextColor(Color.RED);
        textViewRez.setTextSize(16);

        textViewRez.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams paramsTextRez = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        lastId = lastId + 1;
        paramsTextRez.addRule(RelativeLayout.BELOW, lastId - 1);


        layout.addView(text, params);
        layout.addView(mSimpleDraweeView, paramsImage);
        layout.addView(textViewRez, paramsTextRez);

        AlertDialog.Builder builderNoLocation = new AlertDialog.Builder(this);
        builderNoLocation.setCancelable(false).setView(layout)
                .setNegativeButton("Izađi", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // The location polling stops with the dialog.
                        handlerLocation.removeCallbacks(runnableLocation);
                        // Exit stops the polling and opens SearchActivity.
                        Intent myIntent = new Intent(EditReportsActivity.this, SearchActivity.class);
                        EditReportsActivity.this.startActivity(myIntent);
                    }
                }).setNeutralButton("Podešavanje", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });

        alertNoLocation = builderNoLocation.create();
        alertNoLocation.show();
        alertNoLocation.getButton(AlertDialog.BUTTON_NEGATIVE).setGravity(Gravity.LEFT);
        alertNoLocation.getButton(AlertDialog.BUTTON_NEUTRAL).setGravity(Gravity.CENTER_HORIZONTAL);
        // Uses the map poll, which only closes the dialog and does not open the camera.
        locationLooperForMap();
    }

    private void locationLooperForMap() {
        handlerLocation = new Handler();
        runnableLocation = new Runnable() {
            @Override
            public void run() {

                pozoviLokaciju();
                // Once a position exists the poll is not posted again. The result stays visible
                // for 10 seconds before the dialog closes.
                if (longitude >= 1) {
                    textViewRez.setText(latitude + ", " + longitude);
                    textViewRez.setTextColor(Color.GREEN);
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            alertNoLocation.cancel();
                            // Online, the map frame is shown. The callback removal clears anything
                            // still queued on handlerLocation.
                            if(isNetworkAvailable())
                            {
                                frameMap.setVisibility(View.VISIBLE);
                                handlerLocation.removeCallbacksAndMessages(null);
                            }else {
                                if(mapOfflineInDb.size()>0) {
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

    // Obrada izmenjena lokacija
    protected void makeUseOfNewLocation(Location location) {

        this.longitude = location.getLongitude();
        this.latitude = location.getLatitude();

    }

    public void checkScroll() {
        // Debounces map movement: every 500 ms it checks whether more than 500 ms have passed
        // since scrollTime. For example, a last scroll at 800 ms checked at 1000 ms gives 200, so
        // it checks again at 1500 ms, finds 700 and fetches the overlays.
        handlerCheckScroll = new Handler();
        runnableCheckScrollMap = new Runnable() {
            @Override
            public void run() {
                running=true;
                long lastsaving = System.currentTimeMillis();
                long diff = lastsaving - scrollTime;
                if (diff > 500L) { // no scroll for more than 500 ms

                    // Fetches overlays for the current view. The fetch resets isScrolling, which
                    // lets the next scroll start a new check.
                    getTileOverlay();
                    running=false;
                }else
                    handlerCheckScroll.postDelayed(runnableCheckScrollMap, 500);
            }
        };
        handlerCheckScroll.postDelayed(runnableCheckScrollMap, 500);

    }



    // Metoda koja racuna bouding box na osnovu vrednosti koje su prosledjene
    public static BoundingBox getExtendBoundingBox(BoundingBox bb) {
        GeoPoint gpNE = new GeoPoint(bb.getLatNorth(), bb.getLonEast());
        GeoPoint gpSW = new GeoPoint(bb.getLatSouth(), bb.getLonWest());

        // distNS is the north–south extent, measured down the east edge. distWE is the west–east
        // extent, measured along the south edge.
        double distNS = gpNE.distanceToAsDouble(new GeoPoint(bb.getLatSouth(), bb.getLonEast()));
        double distWE = gpSW.distanceToAsDouble(new GeoPoint(bb.getLatSouth(), bb.getLonEast()));

        // Moves the north-east corner one height north and one width east, and the south-west
        // corner one width west and one height south. The box becomes three times as wide and
        // three times as tall around the same centre, so a 1 km × 1 km view gives 3 km × 3 km.
        GeoPoint gpNE2 = gpNE.destinationPoint(distNS, 0).destinationPoint(distWE, 90);
        GeoPoint gpSW2 = gpSW.destinationPoint(distWE, 270).destinationPoint(distNS, 180);

        BoundingBox newBb = new BoundingBox();
        newBb.set(gpNE2.getLatitude(), gpNE2.getLongitude(), gpSW2.getLatitude(), gpSW2.getLongitude());

        return newBb;
    }

    /**
     * Spherical Web Mercator (EPSG:3857) northing in metres on a sphere of radius 6378137: y =
     * R·ln(tan(π/4 + φ/2)). For example, 0° gives 0 and 45° gives about 5 621 521.
     */
    public static double lat2y(double aLat) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(aLat) / 2)) * 6378137;
    }

    /**
     * Web Mercator easting: the longitude in radians times 6378137. For example, 180° gives about
     * 20 037 508 metres.
     */
    public static double lon2x(double aLong) {
        return Math.toRadians(aLong) * 6378137;
    }

    public void getTileOverlay() {

        // Above zoom 13 the request covers the enlarged box, so a short pan still shows overlay
        // around the view.
        BoundingBox myBoundingBox = mapView.getBoundingBox();
        if (mapView.getZoomLevelDouble() > 13) {
            myBoundingBox = getExtendBoundingBox(mapView.getBoundingBox());
        }


        double latS = myBoundingBox.getLatSouth();
        double lonW = myBoundingBox.getLonWest();
        double latN = myBoundingBox.getLatNorth();
        double lonE = myBoundingBox.getLonEast();


        // The corners are converted to EPSG:3857 and joined as minX,minY,maxX,maxY for the WMS
        // BBOX parameter.
        double latSp = lat2y(myBoundingBox.getLatSouth());
        double lonWp = lon2x(myBoundingBox.getLonWest());
        double latNp = lat2y(myBoundingBox.getLatNorth());
        double lonEp = lon2x(myBoundingBox.getLonEast());

        String newBBox3857 = lonWp + "," + latSp + "," + lonEp + "," + latNp;
        // The image is requested at the view's pixel size. With the enlarged box, each pixel
        // therefore covers three times as much ground in each direction.
        int width = mapView.getWidth();
        int height = mapView.getHeight();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    String username = "YOUR_WMS_USERNAME", password = "YOUR_WMS_PASSWORD";

                    // layers to request, chosen by zoom level
                    String layerStreet = "";
                    String layerCity = "";
                    String dpiStr = "";

                    // The zoom is read again inside the thread. Layers by zoom: 14–15
                    // municipalities; 16 adds settlements; 17 adds streets; 18 and up adds house
                    // numbers and DPI 100 on both requests. For example, zoom 16.5 requests only
                    // "Opstina,Naselje".
                    double zoom = mapView.getZoomLevelDouble();
                    if (zoom >= 14) {
                        layerCity += "Opstina";

                        if (zoom >= 16) {
                            layerCity += ",Naselje";
                        }
                        if (zoom >= 17) {
                            layerStreet += "Ulica";
                            if (zoom >= 18) {
                                layerStreet += ",Kucni_broj";
                                dpiStr = "&DPI=100";
                            }
                        }
                    } else {
                        // Below zoom 14 nothing is requested, so the pending flag is cleared here.
                        isScrolling = false;
                    }


                    // street layers
                    if (!layerStreet.isEmpty()) {
                        String str_url = "https://ogc4u.geosrbija.rs/ar/wms?" + "&SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&CRS=EPSG:3857&WIDTH=" + width + "&HEIGHT=" + height + "&LAYERS=" + layerStreet + "&STYLES=&FORMAT=image/png&tiled=true&QUERYABLE=false" + dpiStr + "&TRANSITIONEFFECT=resize&tile=true&TRANSPARENT=TRUE&BBOX=" + newBBox3857;
                        // The last argument picks which of the two overlay fields receives the
                        // image. The image is stretched from the north-west corner to the
                        // south-east corner of the requested box.
                        new SetUpdatedGroundOverlay(str_url, username, password, new GeoPoint(latN, lonW), new GeoPoint(latS, lonE), 0, 2).execute();
                    }

                    // city layers
                    if (!layerCity.isEmpty()) {
                        String str_url = "https://ogc4u.geosrbija.rs/rpj/wms?" + "&SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&CRS=EPSG:3857&WIDTH=" + width + "&HEIGHT=" + height + "&LAYERS=" + layerCity + "&STYLES=&FORMAT=image/png&tiled=true" + dpiStr + "&QUERYABLE=false&TRANSITIONEFFECT=resize&tile=true&TRANSPARENT=TRUE&BBOX=" + newBBox3857;
                        new SetUpdatedGroundOverlay(str_url, username, password, new GeoPoint(latN, lonW), new GeoPoint(latS, lonE), 0, 1).execute();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    isScrolling = false;
                }

            }
        });

        thread.start();

    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        Bitmap mIcon = null;
        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];

            try {
                URL url = new URL(urldisplay);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setUseCaches(true);
                connection.setSSLSocketFactory(sslSocketFactory);
                if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    mIcon = BitmapFactory.decodeStream(in);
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
     * Downloads one WMS image and places it as a ground overlay. failed counts the attempts
     * already made, and groundOverlay selects the field: 1 uses groundOverlayStreet, and any other
     * value uses groundOverlayCity.
     */
    public class SetUpdatedGroundOverlay extends AsyncTask<Void, Void, Boolean> {
        String str_url, username, password, layer;
        GeoPoint firstPoint, secondPoint;
        CheckBox checkBox;
        int failed, groundOverlay;
        Bitmap bitmapOverlay;
        Boolean isDkp;

        SetUpdatedGroundOverlay(String str_url, String username, String password, GeoPoint firstPoint, GeoPoint secondPoint, int failed, int groundOverlay) {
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
            try {
                URL url = new URL(str_url);
                HttpURLConnection uc = (HttpURLConnection) url.openConnection();
                String userpass;
                String basicAuth;
                // Basic authentication is added only when both username and password are
                // non-empty.
                if (!username.equals("") && !password.equals("")) {


                    userpass = username + ":" + password;

                    basicAuth = "Basic " + Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP);
                    uc.setRequestProperty("Authorization", basicAuth);



                }
                uc.connect();


                // An error status of 400 or higher makes getInputStream throw an IOException,
                // which returns false like any other network error.
                InputStream in = uc.getInputStream();
                int responseCode=uc.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    bitmapOverlay = BitmapFactory.decodeStream(in);
                    return true;
                } else {
                    return false;
                }
            }catch (IOException ex){
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean){
                if(bitmapOverlay!=null){
                    // An existing overlay only gets the new bitmap and corners. The first time, a
                    // new overlay is created and inserted into the overlay list.
                    if(groundOverlay==1){
                        if(groundOverlayStreet!=null){
                            groundOverlayStreet.setImage(bitmapOverlay);
                            groundOverlayStreet.setPosition(firstPoint, secondPoint);
                        }else{
                            groundOverlayStreet=new GroundOverlay();
                            groundOverlayStreet.setImage(bitmapOverlay);
                            groundOverlayStreet.setPosition(firstPoint, secondPoint);
                            // Inserting at size()-2 keeps the last two overlays drawn above this
                            // one; with fewer overlays (no photo markers) it goes first.
                            mapView.getOverlayManager().add(Math.max(mapView.getOverlays().size()-2, 0),groundOverlayStreet);

                        }
                    }else{
                        if(groundOverlayCity!=null){
                            groundOverlayCity.setImage(bitmapOverlay);
                            groundOverlayCity.setPosition(firstPoint, secondPoint);
                        }else{
                            groundOverlayCity=new GroundOverlay();
                            groundOverlayCity.setImage(bitmapOverlay);
                            groundOverlayCity.setPosition(firstPoint, secondPoint);
                            mapView.getOverlayManager().add(Math.max(mapView.getOverlays().size()-2, 0),groundOverlayCity);

                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           mapView.invalidate();
                        }
                    });
                    isScrolling = false;
                }else {
                    // A reply that decoded to no bitmap is retried like a failed request. failed
                    // runs from 0 to 4, so one image is requested at most five times.
                    if (failed < 4) {
                        new SetUpdatedGroundOverlay(str_url, username, password, firstPoint, secondPoint, failed + 1, groundOverlay).execute();
                    }
                }
            }else{
                if(failed<4){
                    new SetUpdatedGroundOverlay(str_url, username, password, firstPoint, secondPoint, failed + 1, groundOverlay).execute();
                }
            }
            // Cleared whatever the outcome, so the next scroll or zoom can start another refresh.
            isScrolling = false;
            mapView.invalidate();
        }
    }

    class reloadMap extends AsyncTask<Void, Void, Boolean> {
        public reloadMap() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                CRSFactory factory = new CRSFactory();
                CoordinateReferenceSystem srcCrs = factory.createFromName("EPSG:4326");
                CoordinateReferenceSystem dstCrs = factory.createFromName("EPSG:32634");

                BasicCoordinateTransform transform =
                        new BasicCoordinateTransform(srcCrs, dstCrs);

                ProjCoordinate p = new ProjCoordinate();
                ProjCoordinate p2 = new ProjCoordinate(longitude, latitude);
                transform.transform(p2, p);
                double x = p.x - latitudeMin;
                double y = longitudeMax - p.y;
                double percentHY = x / ((latitudeMax - latitudeMin) * 1);
                double percentHX = y / ((longitudeMax - longitudeMin) * 1);
            }catch(Exception e){
                e.printStackTrace();
                progress.dismiss();
                return null;
            }


            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    /**
     * Shrinks one capture into its final file and records it with the current coordinates. It is
     * built in onActivityResult with the target file f, the full-size path, and the list label.
     */
    private class Encode_image extends AsyncTask<Void, Void, Void> {
        File f;
        String label, mCurrentPhotoPath, image_name;
        double long_pic, lat_pic;
        Image imgLast;

        public Encode_image(File f, String mCurrentPhotoPath, String label) {
            this.mCurrentPhotoPath = mCurrentPhotoPath;
            this.label = label;
            this.f = f;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                File file = new File(mCurrentPhotoPath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoded at half size on each side before scaling, so 4000×3000 becomes
                // 2000×1500.
                options.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
                if (bitmap != null) {
                    image_name = f.getAbsolutePath();

                    // Scale so that the longer side is 1920 px
                    double orgwidth = bitmap.getWidth();
                    double orgheight = bitmap.getHeight();
                    double height = 0, width = 0;
                    // The aspect ratio is kept: 2000×1500 becomes 1920×1440, and a portrait
                    // 1500×2000 becomes 1440×1920. Smaller photos are scaled up, so 1280×960 also
                    // becomes 1920×1440.
                    if (orgwidth > orgheight) {
                        height = orgheight * (1920.0 / orgwidth);
                        width = 1920.0;
                    } else {
                        width = orgwidth * (1920.0 / orgheight);
                        height = 1920.0;
                    }
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, false);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // The JPEG, at quality 60, is written into f, replacing the empty temp file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    FileOutputStream fos = new FileOutputStream(f);
                    fos.write(bitmapdata);
                    fos.flush();
                    fos.close();
                    // The full-size original is deleted once the copy has been written.
                    file.delete();
                    // The stored coordinates are the activity's longitude and latitude at the
                    // moment this background step runs, not read from the photo. A photo that
                    // could not be decoded is not recorded.
                    numPic++;
                    long_pic = longitude;
                    lat_pic = latitude;
                    imgLast = new Image(image_name, long_pic, lat_pic, label);
                    imageList.add(imgLast);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // No marker is made when the photo could not be decoded or saving failed, because
            // imgLast stays null.
            if (imgLast == null) {
                return;
            }
            GeoPoint startPoint = new GeoPoint(lat_pic, long_pic);
            Marker marker = new Marker(mapView);
            marker.setPosition(startPoint);
            marker.setTitle(label);
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            mapView.getOverlays().add(marker);
            mapView.invalidate();
            // Keyed by the Image so that removeImage and refreshImages can find the marker later.
            markerList.put(imgLast, marker);
        }
    }

    /**
     * Uploads the checked answers together with the new photos and the removal ids, or stores the
     * report locally when offline or when the upload fails. Each path ends on SearchActivity with
     * "refresh" set, unless an exception stops it first.
     */
    public class PostImagesAsyncTask extends AsyncTask<String, Void, Void> {
        Boolean haveImage = false;
        JSONArray jsonArray;
        int report_id;
        int idQuestionnaire;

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
                // Stops the offline location polling before the upload starts.
                if(handlerOfflineMap  != null){
                    handlerOfflineMap.removeCallbacksAndMessages(null);
                }
                JSONObject jsonImage = new JSONObject();
                progresInsert.setProgress(50);
                // imageUpdate lists each new photo's file path and coordinates. display_Report
                // reads it back from a stored report to restore the new photos.
                if (imageList.size() > 0) {
                    JSONArray imageUpdate = new JSONArray();
                    for (int i = 0; i < imageList.size(); i++) {
                        JSONObject imgObj = new JSONObject();
                        String image_name = imageList.get(i).getImage_name();
                        double longitude = imageList.get(i).getLongitude();
                        double latitude = imageList.get(i).getLatitude();
                        // The first new photo's coordinates become the report position. Without
                        // new photos, the previous values stay.
                        longitudeFirst = imageList.get(0).getLongitude();
                        latitudeFirst = imageList.get(0).getLatitude();
                        imgObj.put("image_name", image_name);
                        imgObj.put("longitude", longitude);
                        imgObj.put("latitude", latitude);
                        imageUpdate.put(imgObj);
                        haveImage = true;
                    }
                    jsonImage.put("imageUpdate", imageUpdate);
                }
                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);
                // Each new photo file that still exists becomes an images[] part named after the
                // file. Missing files are only logged.
                for (int i = 0; i < imageList.size(); i++) {
                    File file = new File(imageList.get(i).getImage_name());
                    if (file.exists()) {
                        builder.addFormDataPart("images[]", file.getName(),
                                RequestBody.create(MediaType.parse("image/jpeg"), file));
                    } else {
                        Log.e("image", "file not exist ");
                    }
                }
                // Removed saved images go both into an images_delete part and into the stored
                // imageDelete list.
                if (imageListDelete.size() > 0) {
                    JSONArray imageDelete = new JSONArray();
                    for(int i = 0; i < imageListDelete.size(); i++){
                        JSONObject imgObj = new JSONObject();
                        imgObj.put("id", imageListDelete.get(i).getId());
                        imageDelete.put(imgObj);
                    }
                    builder.addFormDataPart("images_delete", imageDelete.toString());
                    jsonImage.put("imageDelete", imageDelete);
                }
                progresInsert.setProgress(70);
                Calendar calendar = Calendar.getInstance();
                // The timestamp is in local time, in the form yyyy-MM-dd HH:mm:ss.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String formattedDate = format.format(calendar.getTime());
                String jsonStringArray = jsonArray.toString();
                String jsonImageString = jsonImage.toString();
                String jsonAddress = answerAddress.toString();

                String device = Build.BRAND + " " + Build.MANUFACTURER + " " + Build.PRODUCT;

                // Location updates stop here, so the coordinates are final for this submit.
                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                if (locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                }

                // A report loaded from the database is refilled in place, and otherwise a new one
                // is created. Either way the local copy reflects this edit if it has to be stored.
                if (reportsInDb == null) {
                    reportsInDb = new Report();
                }
                reportsInDb.setIdQuestionnaire(idQuestionnaire);
                reportsInDb.setJsonAddress(jsonAddress);
                reportsInDb.setJsonAnswers(jsonStringArray);
                reportsInDb.setJsonImages(jsonImageString);
                reportsInDb.setLatitude(latitudeFirst);
                reportsInDb.setLongitude(longitudeFirst);
                reportsInDb.setTime(formattedDate);
                reportsInDb.setDevice(device);
                reportsInDb.setReport_id(report_id);

                // Online, every field goes into the multipart form. Offline, the report is only
                // stored.
                if (isNetworkAvailable()) {
                    builder.addFormDataPart("answers", jsonStringArray);
                    builder.addFormDataPart("imagesLocation", jsonImageString);
                    builder.addFormDataPart("time", formattedDate);
                    builder.addFormDataPart("report_id", String.valueOf(report_id));
                    builder.addFormDataPart("questionnaire_id", String.valueOf(idQuestionnaire));
                    builder.addFormDataPart("user_id", String.valueOf(userDataInDb.getId()));
                    builder.addFormDataPart("longitude", String.valueOf(longitudeFirst));
                    builder.addFormDataPart("latitude", String.valueOf(latitudeFirst));
                    builder.addFormDataPart("address", jsonAddress);
                    builder.addFormDataPart("device", device);

                    RequestBody requestBody = builder.build();
                    Request request = new Request.Builder()
                            .url("https://reports.example/api/v1/editReports")
                            .header("Accept", "application/json").header("Content-Type", "multipart/form-data")
                            .post(requestBody).build();
                    // The connect timeout is 10 seconds, and the write and read timeouts are 30
                    // seconds each.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();

                    Call call = client.newCall(request);
                    // enqueue runs the call on OkHttp's own threads. The callbacks switch to the
                    // UI thread for toasts and navigation.
                    call.enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            // On a network failure the report is added to or updated in the local
                            // database, matched by report id, and SearchActivity opens.
                            EditReportsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Neuspešana izmena",
                                            Toast.LENGTH_LONG).show();

                                    if (MyAppDatabase.getInstance(getApplicationContext())
                                            .myDao().loadReportByQuestionnaireAnswerId(report_id) == null) {
                                        MyAppDatabase.getInstance(getApplicationContext())
                                                .myDao().addReport(reportsInDb);
                                    } else {
                                        MyAppDatabase.getInstance(getApplicationContext())
                                                .myDao().updateReport(reportsInDb);
                                    }
                                    Intent intent = new Intent(EditReportsActivity.this, SearchActivity.class);
                                    intent.putExtra("refresh", "true");
                                    startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                String res = response.body().string();
                                // Success needs HTTP 200 and a JSON body whose "success" value is
                                // the text "success". Every other outcome stores the report
                                // locally.
                                if (response.code() == HttpURLConnection.HTTP_OK) {
                                    if (new JSONObject(res) != null) {
                                        JSONObject objectValue = new JSONObject(res);
                                        if (objectValue.has("success")) {
                                            if (objectValue.getString("success").equals("success")) {
                                                progresInsert.setProgress(90);
                                                EditReportsActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // After success, the local copies of the uploaded
                                                        // photos are deleted.
                                                        for (int i = 0; i < imageList.size(); i++) {
                                                            File file = new File(imageList.get(i).getImage_name());
                                                            if (file.exists()) {
                                                                file.delete();
                                                            }
                                                        }
                                                        Toast.makeText(getApplicationContext(), "Uspešno izmenjen izveštaj",
                                                                Toast.LENGTH_LONG).show();
                                                        Intent intent = new Intent(EditReportsActivity.this, SearchActivity.class);
                                                        intent.putExtra("refresh", "true");
                                                        startActivity(intent);
                                                    }
                                                });
                                            } else {
                                                EditReportsActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(getApplicationContext(), "Neuspešana izmena",
                                                                Toast.LENGTH_LONG).show();
                                                        if (MyAppDatabase.getInstance(getApplicationContext())
                                                                .myDao().loadReportByQuestionnaireAnswerId(report_id) == null) {
                                                            MyAppDatabase.getInstance(getApplicationContext())
                                                                    .myDao().addReport(reportsInDb);
                                                        } else {
                                                            MyAppDatabase.getInstance(getApplicationContext())
                                                                    .myDao().updateReport(reportsInDb);
                                                        }

                                                        Intent intent = new Intent(EditReportsActivity.this, SearchActivity.class);
                                                        intent.putExtra("refresh", "true");
                                                        startActivity(intent);
                                                    }
                                                });
                                            }
                                        } else {
                                            // In this branch only the toast runs on the UI thread.
                                            // The database write and the navigation run on the
                                            // callback thread.
                                            EditReportsActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(), "Neuspešana izmena",
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            });
                                            if (MyAppDatabase.getInstance(getApplicationContext())
                                                    .myDao().loadReportByQuestionnaireAnswerId(report_id) == null) {
                                                MyAppDatabase.getInstance(getApplicationContext())
                                                        .myDao().addReport(reportsInDb);
                                            } else {
                                                MyAppDatabase.getInstance(getApplicationContext())
                                                        .myDao().updateReport(reportsInDb);
                                            }

                                            Intent intent = new Intent(EditReportsActivity.this, SearchActivity.class);
                                            intent.putExtra("refresh", "true");
                                            startActivity(intent);
                                        }
                                    } else {
                                        EditReportsActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "Neuspešana izmena",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        if (MyAppDatabase.getInstance(getApplicationContext())
                                                .myDao().loadReportByQuestionnaireAnswerId(report_id) == null) {
                                            MyAppDatabase.getInstance(getApplicationContext())
                                                    .myDao().addReport(reportsInDb);
                                        } else {
                                            MyAppDatabase.getInstance(getApplicationContext())
                                                    .myDao().updateReport(reportsInDb);
                                        }

                                        Intent intent = new Intent(EditReportsActivity.this, SearchActivity.class);
                                        intent.putExtra("refresh", "true");
                                        startActivity(intent);
                                    }
                                } else {
                                    EditReportsActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "Neuspešana izmena",
                                                    Toast.LENGTH_LONG).show();
                                            if (MyAppDatabase.getInstance(getApplicationContext())
                                                    .myDao().loadReportByQuestionnaireAnswerId(report_id) == null) {
                                                MyAppDatabase.getInstance(getApplicationContext())
                                                        .myDao().addReport(reportsInDb);
                                            } else {
                                                MyAppDatabase.getInstance(getApplicationContext())
                                                        .myDao().updateReport(reportsInDb);
                                            }

                                            Intent intent = new Intent(EditReportsActivity.this, SearchActivity.class);
                                            intent.putExtra("refresh", "true");
                                            startActivity(intent);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON ends up here and is handled as a failed
                                // edit, so the report is stored locally.
                                e.printStackTrace();
                                EditReportsActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Neuspešana izmena",
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                                if (MyAppDatabase.getInstance(getApplicationContext())
                                        .myDao().loadReportByQuestionnaireAnswerId(report_id) == null) {
                                    MyAppDatabase.getInstance(getApplicationContext())
                                            .myDao().addReport(reportsInDb);
                                } else {
                                    MyAppDatabase.getInstance(getApplicationContext())
                                            .myDao().updateReport(reportsInDb);
                                }

                                Intent intent = new Intent(EditReportsActivity.this, SearchActivity.class);
                                intent.putExtra("refresh", "true");
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    // No connection: keep the edited report in the local database
                    progresInsert.setProgress(90);
                    progresInsert.dismiss();
                    if (MyAppDatabase.getInstance(getApplicationContext())
                            .myDao().loadReportByQuestionnaireAnswerId(report_id) == null) {
                        MyAppDatabase.getInstance(getApplicationContext())
                                .myDao().addReport(reportsInDb);
                    } else {
                        MyAppDatabase.getInstance(getApplicationContext())
                                .myDao().updateReport(reportsInDb);
                    }
                    Intent intent = new Intent(EditReportsActivity.this, SearchActivity.class);
                    intent.putExtra("refresh", "true");
                    startActivity(intent);
                }
            } catch (NullPointerException e) {
                // Any exception closes the dialog and stays on this screen without storing the
                // report.
                e.printStackTrace();
                progresInsert.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                progresInsert.dismiss();
            }
            return null;
        }
    }

    /**
     * Loads the saved answers and the report record in the background. It then rebuilds the image
     * list, the address block and the question form on the UI thread.
     */
    private class display_Report extends AsyncTask<Void, Void, Void> {
        int report_id;

        public display_Report(int report_id) {
            this.report_id = report_id;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String answer = "";
                int id_question = 0, idQuestionnaire = 0;

                // The queries use the reports_id field, while the report_id argument feeds the
                // image URLs and the submit. display_Map passes reports_id, so both hold the same
                // value.
                answersInDb = MyAppDatabase.getInstance(getApplicationContext())
                        .myDao().loadAnswersByReportsId(reports_id);
                reportsInDb = MyAppDatabase.getInstance(getApplicationContext())
                        .myDao().loadReportByQuestionnaireAnswerId(reports_id);
                if (answersInDb.size() > 0) {
                    // Fills the parallel answerIdQuestion and answerValue lists. The questionnaire
                    // id of the last answer selects which questions to load.
                    for (Answer answerList : answersInDb) {
                        answer = answerList.getAnswer();
                        id_question = answerList.getIdQuestion();
                        idQuestionnaire = answerList.getIdQuestionnaire();
                        answerIdQuestion.add(id_question);
                        answerValue.add(answer);
                    }
                    questionInDB = MyAppDatabase.getInstance(getApplicationContext())
                            .myDao().loadQuestionByQuestionnaireId(idQuestionnaire);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            final RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativeID);
            final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearScroll);
            // Both layouts are cleared first, so the screen is rebuilt from scratch.
            layout.removeAllViews();
            linearLayout.removeAllViews();
            final ArrayList checkboxIds = new ArrayList();
            final ArrayList checkboxList = new ArrayList();
            numPic = 0;
            int imgBase = 0;
            TextView tvToolbar = (TextView) findViewById(R.id.tvToolbar);
            tvToolbar.setText(title);
            try {
                if (imagesInDb.size() > 0) {
                    for (ImageDb object : imagesInDb) {

                        Boolean continueImg = true;
                        // A stored report in object form may list saved images the user removed in
                        // an earlier edit. Those ids are skipped so the images stay hidden.
                        if (reportsInDb != null) {
                            String jsonImageString = reportsInDb.getJsonImages();
                            // The object form starts with '{' and carries imageUpdate and
                            // imageDelete. A string starting with '[' is a plain list of new
                            // photos.
                            if (jsonImageString.charAt(0) != '[') {
                                final JSONObject jsonObject = new JSONObject(jsonImageString);
                                if (jsonObject.has("imageDelete")) {
                                    final JSONArray jsonImagesDel = jsonObject.getJSONArray("imageDelete");
                                    for (int y = 0; y < jsonImagesDel.length(); y++) {
                                        JSONObject objDel = jsonImagesDel.getJSONObject(y);
                                        if (objDel.getInt("id") == object.getId()) {
                                            continueImg = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (continueImg == true) {
                            View childView = getLayoutInflater().inflate(R.layout.list_image_item, null);
                            String filename = object.getFilename();
                            Double longitude = object.getLongitude();
                            Double latitude = object.getLatitude();

                            JSONObject objLocation = new JSONObject();
                            objLocation.put("longitude", longitude);
                            objLocation.put("latitude", latitude);
                            locationImages.put(objLocation);

                            imgBase = imgBase + 1;
                            final ImageView image = (ImageView) childView.findViewById(R.id.listImageView);
                            image.setId(imgBase);
                            String imgUrl;
                            // Same rule as refreshImages: the folder is the hash, or report_id
                            // when hash is the text "null".
                            if (hash.equals("null"))
                                imgUrl = "https://survey-portal.example/assets/img/uploads/Questionnaire/" + report_id + "/" + filename;
                            else
                                imgUrl = "https://survey-portal.example/assets/img/uploads/Questionnaire/" + hash + "/" + filename;
                            ImageButton cancelBtn = (ImageButton) childView.findViewById(R.id.listCancelBtn);
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    removeImage(null, object);
                                }
                            });
                            String imageUrl = imgUrl;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Picasso.with(getApplicationContext()).load(imageUrl).into(image);
                                    image.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(EditReportsActivity.this, FullImageActivity.class);
                                            intent.putExtra("imageUrl", imageUrl);
                                            intent.putExtra("id", report_id);
                                            intent.putExtra("title", title);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            });

                            numPic = numPic + 1;

                            String label = "Slika " + numPic;
                            TextView tekstSlike = (TextView) childView.findViewById(R.id.listTextView);
                            tekstSlike.setText(label);

                            GeoPoint startPoint = new GeoPoint(latitude, longitude);
                            Marker marker = new Marker(mapView);
                            marker.setPosition(startPoint);
                            marker.setTitle(label);
                            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                            mapView.getOverlays().add(marker);
                            // Only the first marker for each saved image is kept in the map used
                            // for removal.
                            if (!markerImageDbList.containsKey(object)) {
                                markerImageDbList.put(object, marker);
                            }
                            linearLayout.addView(childView);
                        }
                    }
                } else {
                    Log.e("Error: ", "Nema podataka za pitanja");
                }

                // New photos from the stored report go back into imageList from their local file
                // paths, with "Nova Slika n" labels and their own markers.
                if (reportsInDb != null) {
                    JSONArray jsonImages = new JSONArray();
                    String jsonImageString = reportsInDb.getJsonImages();

                    if (jsonImageString.charAt(0) == '[') {
                        jsonImages = new JSONArray(jsonImageString);
                    } else {
                        final JSONObject jsonObject = new JSONObject(jsonImageString);
                        if (jsonObject.has("imageUpdate")) {
                            jsonImages = jsonObject.getJSONArray("imageUpdate");
                        }
                    }
                    if (jsonImages.length() > 0) {
                        for (int i = 0; i < jsonImages.length(); i++) {
                            final JSONObject object = jsonImages.getJSONObject(i);
                            final JSONObject jsonImagesObject = jsonImages.getJSONObject(i);
                            final String imagename = jsonImagesObject.getString("image_name");
                            final View childView = getLayoutInflater().inflate(R.layout.list_image_item, null);
                            Double longitude = object.getDouble("longitude");
                            Double latitude = object.getDouble("latitude");
                            imgBase = imgBase + 1;
                            final ImageView image = (ImageView) childView.findViewById(R.id.listImageView);
                            image.setId(imgBase);
                            // The drawable is decoded from the local file, and a missing file
                            // leaves the view empty.
                            image.setImageDrawable(Drawable.createFromPath(imagename));
                            image.setAdjustViewBounds(true);
                            ImageButton cancelBtn = (ImageButton) childView.findViewById(R.id.listCancelBtn);
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    removeImage(imagename, null);
                                }
                            });

                            newPic = newPic + 1;
                            String label = "Nova Slika " + newPic;
                            TextView tekstSlike = (TextView) childView.findViewById(R.id.listTextView);
                            tekstSlike.setText(label);
                            final Image imgLast = new Image(imagename, longitude, latitude, label);
                            imageList.add(imgLast);

                            GeoPoint startPoint = new GeoPoint(latitude, longitude);
                            Marker marker = new Marker(mapView);
                            marker.setPosition(startPoint);
                            marker.setTitle(label);
                            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                            mapView.getOverlays().add(marker);
                            if (!markerList.containsKey(imgLast)) {
                                markerList.put(imgLast, marker);
                            }
                            linearLayout.addView(childView);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The address starts out as unchanged. Picks in the address block set it to changed.
            haveChangeOnAddress = false;
            int prevTextViewId = 0;
            int curTextViewId = 0;
            RelativeLayout.LayoutParams paramsTextview;
            // The form is built only when saved answers exist. Otherwise only an error is logged
            // and there is no submit button.
            if (answersInDb.size() > 0) {
                Button btnKamera = new Button(EditReportsActivity.this);
                // Views directly in the layout get ids 1, 2, 3 and so on from curTextViewId, and
                // each is chained BELOW the previous id.
                int btnKameraID = ++curTextViewId;
                btnKamera.setId(btnKameraID);
                btnKamera.setText("KAMERA");
                btnKamera.setBackgroundColor(Color.parseColor("#7698a4"));
                btnKamera.setTextColor(Color.parseColor("#ffffff"));
                RelativeLayout.LayoutParams paramsbtnKamera = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsbtnKamera.addRule(RelativeLayout.BELOW, prevTextViewId);
                paramsbtnKamera.addRule(RelativeLayout.CENTER_HORIZONTAL);
                paramsbtnKamera.setMargins(15, 0, 15, 10);
                btnKamera.setLayoutParams(paramsbtnKamera);
                prevTextViewId = btnKameraID;
                layout.addView(btnKamera, paramsbtnKamera);

                btnKamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Allows at most five counted images. A photo also needs the GPS provider
                        // switched on and a latitude of at least 1; otherwise a dialog waits for a
                        // position and then opens the camera.
                        if (numPic < 5) {
                            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                buildAlertMessageNoGps();
                            } else if (latitude >= 1) {
                                takePhoto();
                            } else {
                                buildAlertMessageNoLocationData();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Dostigli ste maksimalan broj slika!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // One address section is built for each saved address row. Its codes and names are
                // the starting values and appear as hints.
                if (addressInDb.size() > 0) {
                    for (Address address : addressInDb) {
                        ime_opstine = address.getOpstina_ime();
                        ime_naselja = address.getNaselje_ime();
                        ime_ulice = address.getUlica_ime();
                        kucni_broj = address.getBroj();
                        broj_opstine = address.getOpstina();
                        broj_naselja = address.getNaselje();
                        broj_ulice = address.getUlica();

                        // The loaded address counts as complete and unchanged until the user picks
                        // a new one.
                        isAddressDone = true;
                        haveChangeOnAddress = false;

                        int textViewId = ++curTextViewId;
                        TextView textView = new TextView(EditReportsActivity.this);
                        textView.setText("Osnovne informacije");
                        textView.setTextSize(16);
                        textView.setId(textViewId);
                        textView.setTypeface(null, Typeface.NORMAL);
                        paramsTextview = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        paramsTextview.addRule(RelativeLayout.BELOW, prevTextViewId);
                        paramsTextview.setMargins(10, 0, 10, 0);
                        textView.setLayoutParams(paramsTextview);
                        prevTextViewId = textViewId;
                        layout.addView(textView, paramsTextview);

                        int relativeInfoID = ++curTextViewId;
                        RelativeLayout relativeInfo = new RelativeLayout(EditReportsActivity.this);
                        relativeInfo.setId(relativeInfoID);
                        relativeInfo.setPadding(10, 10, 10, 10);
                        relativeInfo.setBackgroundColor(Color.parseColor("#c2d7eb"));
                        RelativeLayout.LayoutParams paramsRelativeInfo = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        paramsRelativeInfo.addRule(RelativeLayout.BELOW, prevTextViewId);
                        paramsRelativeInfo.setMargins(10, 0, 10, 10);
                        ShapeDrawable rectShapeDrawable = new ShapeDrawable(); // border around the section
                        Paint paint = rectShapeDrawable.getPaint();
                        paint.setColor(Color.GRAY);// border color
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(5);
                        relativeInfo.setBackground(rectShapeDrawable);
                        prevTextViewId = relativeInfoID;
                        layout.addView(relativeInfo, paramsRelativeInfo);

                        int prev_info_field = 0;
                        int cur_info_field = 0;

                        // Fields inside the address box get ids 1 to 4 and are chained BELOW each
                        // other, separately from the outer ids.
                        int opstineAutoID = ++cur_info_field;
                        opstine = new AutoCompleteTextView(EditReportsActivity.this);
                        opstine.setId(opstineAutoID);
                        opstine.setHint(ime_opstine);
                        RelativeLayout.LayoutParams paramsDropDown = new RelativeLayout.LayoutParams(650, ViewGroup.LayoutParams.WRAP_CONTENT);
                        paramsDropDown.addRule(RelativeLayout.BELOW, prev_info_field);
                        paramsDropDown.setMargins(15, 0, 15, 10);
                        prev_info_field = opstineAutoID;
                        opstine.setLayoutParams(paramsDropDown);
                        relativeInfo.addView(opstine, paramsDropDown);// dodajemo AutoCompleteTextView

                        // The municipality dialog is shown now and closed by the loader thread
                        // below.
                        progressOpstine = new ProgressDialog(EditReportsActivity.this);
                        progressOpstine.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressOpstine.setMessage("Učitavanje opština...");
                        progressOpstine.setProgress(1);
                        progressOpstine.setCancelable(false);
                        progressOpstine.show();

                        int naseljaAutoID = ++cur_info_field;
                        naseljaAuto = new AutoCompleteTextView(EditReportsActivity.this);
                        naseljaAuto.setId(naseljaAutoID);
                        RelativeLayout.LayoutParams paramsNaselja = new RelativeLayout.LayoutParams(650, ViewGroup.LayoutParams.WRAP_CONTENT);
                        paramsNaselja.addRule(RelativeLayout.BELOW, prev_info_field);
                        paramsNaselja.setMargins(15, 0, 15, 10);
                        prev_info_field = naseljaAutoID;
                        naseljaAuto.setLayoutParams(paramsNaselja);
                        naseljaAuto.setHint(ime_naselja);
                        relativeInfo.addView(naseljaAuto, paramsNaselja);// dodajemo AutoCompleteTextView
                        progressNaselja = new ProgressDialog(EditReportsActivity.this);
                        progressNaselja.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressNaselja.setMessage("Učitavanje naselja...");
                        progressNaselja.setProgress(1);
                        progressNaselja.setCancelable(false);


                        int uliceAutoID = ++cur_info_field;
                        ulice = new AutoCompleteTextView(EditReportsActivity.this);
                        ulice.setId(uliceAutoID);
                        RelativeLayout.LayoutParams paramsUlice = new RelativeLayout.LayoutParams(650, ViewGroup.LayoutParams.WRAP_CONTENT);
                        paramsUlice.addRule(RelativeLayout.BELOW, prev_info_field);
                        paramsUlice.setMargins(15, 0, 15, 10);
                        prev_info_field = uliceAutoID;
                        ulice.setHint(ime_ulice);
                        ulice.setLayoutParams(paramsUlice);
                        relativeInfo.addView(ulice, paramsUlice);// dodajemo AutoCompleteTextView

                        progress = new ProgressDialog(EditReportsActivity.this);
                        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progress.setMessage("Učitavanje ulica...");
                        progress.setCancelable(false);
                        progress.setProgress(10);

                        int brojeviAutoID = ++cur_info_field;
                        brojevi = new AutoCompleteTextView(EditReportsActivity.this);
                        brojevi.setId(brojeviAutoID);
                        RelativeLayout.LayoutParams paramsbrojevi = new RelativeLayout.LayoutParams(650, ViewGroup.LayoutParams.WRAP_CONTENT);
                        paramsbrojevi.addRule(RelativeLayout.BELOW, prev_info_field);
                        paramsbrojevi.setMargins(15, 0, 15, 10);
                        brojevi.setHint(kucni_broj);
                        brojevi.setLayoutParams(paramsbrojevi);
                        relativeInfo.addView(brojevi, paramsbrojevi);// dodajemo AutoCompleteTextView

                        progressBrojevi = new ProgressDialog(EditReportsActivity.this);
                        progressBrojevi.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressBrojevi.setMessage("Učitavanje brojeva...");
                        progressBrojevi.setCancelable(false);
                        progressBrojevi.setProgress(10);

                        // Touching a picker opens its full list without any typing.
                        opstine.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                opstine.showDropDown();
                                return false;
                            }
                        });
                        opstine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                                // The picked name is looked up in opstineList to find its code.
                                // Picking a municipality clears the settlement, hides the street
                                // and number, and marks the address as changed and incomplete.
                                ime_opstine = opstine.getAdapter().getItem(position).toString();
                                int broj = opstineList.indexOf(ime_opstine);
                                if (opstineID.get(broj) != null) { //Validacija za opštinu
                                    broj_opstine = (int) opstineID.get(broj);

                                    isAddressDone = false;
                                    naseljaAuto.setText("");
                                    naseljaAuto.setHint("Izaberi naselje...");
                                    ulice.setVisibility(View.GONE);
                                    brojevi.setVisibility(View.GONE);
                                    haveChangeOnAddress = true;

                                    fillNaselja(broj_opstine);

                                }
                                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                in.hideSoftInputFromWindow(arg1.getApplicationWindowToken(), 0);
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
                            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                                // Picking a settlement clears the street, hides the numbers, and
                                // loads the streets for that settlement's code.
                                ime_naselja = naseljaAuto.getAdapter().getItem(position).toString();
                                int broj = naseljaList.indexOf(ime_naselja);
                                if (naseljaID.get(broj) != null) {//Validacija za naselje
                                    broj_naselja = (int) naseljaID.get(broj);
                                    isAddressDone = false;
                                    brojevi.setVisibility(View.GONE);
                                    haveChangeOnAddress = true;
                                    //Vraćamo edit tekst na prethodne
                                    ulice.setText("");
                                    ulice.setHint("Izaberi ulicu...");

                                    fillUlice(broj_naselja);
                                    brojevi.setVisibility(View.GONE);
                                }

                                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                in.hideSoftInputFromWindow(arg1.getApplicationWindowToken(), 0);
                            }
                        });

                        // Loads the municipalities off the UI thread. It uses the offline file
                        // when the record has one, otherwise the server, and otherwise it disables
                        // the field.
                        new Thread() {
                            public void run() {
                                try {
                                    progressOpstine.setProgress(30);
                                    if (addressOfflineInDB.size() > 0) {
                                        if (addressOfflineInDB.get(0).getArrayOpstine() != null) {
                                            opstinaIme = addressOfflineInDB.get(0).getIme_opstine();
                                            opstineSync = addressOfflineInDB.get(0).getArrayOpstine();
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
                                                    String arrayString = text.toString();
                                                    arrayOpstine = new JSONArray(arrayString);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                    // An offline record with a municipality name and a file path
                                    // fills the list from arrayOpstine. Settlements for the saved
                                    // municipality then load when online.
                                    if (opstinaIme != null) {
                                        if (!opstinaIme.equals("") && !opstineSync.equals("")) {
                                            addressOfflineInDB.get(0).getBroj_opstine();
                                            progressOpstine.setProgress(50);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        progressOpstine.setProgress(80);
                                                        for (int i = 0; i < arrayOpstine.length(); i++) {
                                                            JSONObject json_obj = (JSONObject) arrayOpstine.get(i);
                                                            int maticni_broj_opstine = json_obj.getInt("opstina_maticni_broj");
                                                            String ime_opstine = json_obj.getString("opstina_imel");
                                                            opstineList.add(ime_opstine);
                                                            opstineID.add(maticni_broj_opstine);
                                                        }
                                                        ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, opstineList);
                                                        opstine.setThreshold(1);
                                                        progressOpstine.setProgress(90);
                                                        opstine.setAdapter(opstineArrayAdapter);
                                                        progressOpstine.dismiss();

                                                        progressNaselja.show();
                                                        if (!isNetworkAvailable()) {
                                                            naseljaAuto.setHint(ime_naselja);
                                                            progressNaselja.dismiss();
                                                        } else {
                                                            fillNaselja(broj_opstine);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        progressOpstine.dismiss();

                                                    }
                                                }
                                            });
                                        }
                                    } else if (arrayOpstine.length() > 0) {
                                        // An offline file read without a municipality name still
                                        // fills the list, but no settlement load starts.
                                        progressOpstine.setProgress(60);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    progressOpstine.setProgress(80);
                                                    for (int i = 0; i < arrayOpstine.length(); i++) {
                                                        JSONObject json_obj = (JSONObject) arrayOpstine.get(i);
                                                        int maticni_broj_opstine = json_obj.getInt("opstina_maticni_broj");
                                                        String ime_opstine = json_obj.getString("opstina_imel");
                                                        opstineList.add(ime_opstine);
                                                        opstineID.add(maticni_broj_opstine);
                                                    }
                                                    ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, opstineList);
                                                    opstine.setThreshold(1);
                                                    progressOpstine.setProgress(90);
                                                    opstine.setAdapter(opstineArrayAdapter);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    progressOpstine.dismiss();
                                                }
                                            }
                                        });

                                    } else if (opstinaIme == null &&
                                            isNetworkAvailable()) {
                                        // With no offline name and a network available, the list
                                        // comes from the server's "opstine" array.
                                        progressOpstine.setProgress(60);
                                        URL myURL = new URL("https://survey-portal.example/api/v1/getOpstineNew");
                                        HttpsURLConnection connection = (HttpsURLConnection) myURL.openConnection();
                                        connection.setRequestMethod("GET");
                                        connection.setSSLSocketFactory(sslSocketFactory);

                                        InputStream inStream = connection.getInputStream();
                                        String str = IOUtils.toString(inStream);
                                        JSONObject json = new JSONObject(str);
                                        arrayOpstine = json.getJSONArray("opstine");

                                        if (arrayOpstine.length() > 0) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        opstineID.clear();
                                                        for (int i = 0; i < arrayOpstine.length(); i++) {
                                                            progressOpstine.setProgress(80);
                                                            JSONObject json_obj = (JSONObject) arrayOpstine.get(i);
                                                            int maticni_broj_opstine;
                                                            String ime_opstine;
                                                            // Entries are accepted with their fields at the top
                                                            // level or wrapped in one or two "nameValuePairs"
                                                            // objects.
                                                            if (json_obj.has("nameValuePairs")) {
                                                                JSONObject pairs = (JSONObject) json_obj.get("nameValuePairs");
                                                                if (pairs.has("nameValuePairs")) {
                                                                    JSONObject innerPairs = (JSONObject) pairs.get("nameValuePairs");
                                                                    maticni_broj_opstine = innerPairs.getInt("opstina_maticni_broj");
                                                                    ime_opstine = innerPairs.getString("opstina_imel");
                                                                } else {
                                                                    maticni_broj_opstine = pairs.getInt("opstina_maticni_broj");
                                                                    ime_opstine = pairs.getString("opstina_imel");
                                                                }
                                                            } else {
                                                                maticni_broj_opstine = json_obj.getInt("opstina_maticni_broj");
                                                                ime_opstine = json_obj.getString("opstina_imel");
                                                            }
                                                            opstineList.add(ime_opstine);
                                                            opstineID.add(maticni_broj_opstine);
                                                        }

                                                        ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, opstineList);
                                                        // Settlements for the saved municipality load as
                                                        // soon as the list is in place.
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
                                    } else if (opstinaIme == null &&
                                            !isNetworkAvailable()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                opstine.setHint("U offline modu, morate imati učitan region!");
                                                opstine.setEnabled(false);
                                            }
                                        });
                                    }
                                    // Closing here can happen before the UI runnables above have
                                    // run, because they only update the picker.
                                    progressOpstine.setProgress(100);
                                    progressOpstine.dismiss();
                                } catch (final JSONException e) {
                                    e.printStackTrace();
                                    progressOpstine.dismiss();
                                } catch (ProtocolException e) {
                                    e.printStackTrace();
                                    progressOpstine.dismiss();
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    progressOpstine.dismiss();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    progressOpstine.dismiss();
                                }
                            }
                        }.start();

                        ulice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                                ime_ulice = ulice.getAdapter().getItem(position).toString();
                                int broj = ulicaList.indexOf(ime_ulice);
                                // The street code is found by name. Picking a street marks the
                                // address incomplete until a number is chosen.
                                broj_ulice = (Long) uliceID.get(broj);
                                isAddressDone = false;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Shown before fillBrojevi, whose thread dismisses it.
                                        progressBrojevi.show();
                                    }
                                });
                                // Numbers come from the offline file only when its settlement
                                // equals broj_naselja.
                                fillBrojevi(broj_ulice, ime_ulice, broj_naselja);
                                brojevi.setText("");
                                brojevi.setHint("Izaberi broj...");

                                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                in.hideSoftInputFromWindow(arg1.getApplicationWindowToken(), 0);
                            }
                        });

                        ulice.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                ulice.showDropDown();
                                return false;
                            }
                        });

                        brojevi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                                JSONObject objectAddress = new JSONObject();
                                try {
                                    // position indexes the adapter's current, possibly filtered,
                                    // list, so it is mapped back by name onto the parallel id and
                                    // geometry arrays, as the other pickers do.
                                    position = brojeviList.indexOf(brojevi.getAdapter().getItem(position).toString());
                                    Long b = (Long) brojeviID.get(position);
                                    geometryX = (Double) geometryXArray.get(position);
                                    geometryY = (Double) geometryYArray.get(position);

                                    kucni_broj = (String) brojeviList.get(position);
                                    haveChangeOnAddress = true;

                                    objectAddress.put("opstina", broj_opstine);
                                    objectAddress.put("opstina_ime", ime_opstine);
                                    objectAddress.put("naselje", broj_naselja);
                                    objectAddress.put("naselje_ime", ime_naselja);
                                    objectAddress.put("ulica", broj_ulice);
                                    objectAddress.put("ulica_ime", ime_ulice);
                                    objectAddress.put("broj", kucni_broj);
                                    objectAddress.put("x", geometryX);
                                    objectAddress.put("y", geometryY);

                                    // The address becomes complete only here, after all four
                                    // levels have been chosen. The object replaces the one address
                                    // kept in answerAddress for submit.
                                    isAddressDone = true;
                                    answerAddress.put(0, objectAddress);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                in.hideSoftInputFromWindow(arg1.getApplicationWindowToken(), 0);
                            }
                        });

                        brojevi.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Focus comes first, so the list opens for the number field.
                                brojevi.requestFocus(View.FOCUS_DOWN);
                                brojevi.showDropDown();
                                return false;
                            }
                        });
                    }
                }
                // The question section follows the address block, or the camera button when there
                // is no address.
                int textViewFormID = ++curTextViewId;
                try {
                    TextView textViewForm = new TextView(EditReportsActivity.this);
                    textViewForm.setText("Informacije o lokaciji");
                    textViewForm.setTextSize(16);
                    textViewForm.setId(textViewFormID);
                    textViewForm.setTypeface(null, Typeface.NORMAL);
                    paramsTextview = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    paramsTextview.addRule(RelativeLayout.BELOW, prevTextViewId);
                    paramsTextview.setMargins(10, 0, 10, 0);
                    textViewForm.setLayoutParams(paramsTextview);
                    prevTextViewId = textViewFormID;
                    layout.addView(textViewForm, paramsTextview);

                    int relativeQuestionID = ++curTextViewId;
                    RelativeLayout relativeQuestion = new RelativeLayout(EditReportsActivity.this); // Kreiranje relativeLayout i menjanje parametara
                    relativeQuestion.setId(relativeQuestionID);
                    relativeQuestion.setPadding(10, 10, 10, 10);
                    relativeQuestion.setBackgroundColor(Color.parseColor("#c2d7eb"));
                    RelativeLayout.LayoutParams paramsRelativeQuestion = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    paramsRelativeQuestion.addRule(RelativeLayout.BELOW, prevTextViewId);
                    paramsRelativeQuestion.setMargins(10, 0, 10, 10);
                    ShapeDrawable rectShapeDrawable2 = new ShapeDrawable(); // border around the section
                    Paint paint2 = rectShapeDrawable2.getPaint();
                    paint2.setColor(Color.GRAY);// border color
                    paint2.setStyle(Paint.Style.STROKE);
                    paint2.setStrokeWidth(5);
                    relativeQuestion.setBackground(rectShapeDrawable2);
                    prevTextViewId = relativeQuestionID;
                    layout.addView(relativeQuestion, paramsRelativeQuestion);
                    RelativeLayout.LayoutParams paramsTextview2, paramsEditText, paramsSpinner, paramsCheckBox, paramsRadioBtn, paramsintText;
                    int prev_field = 0;
                    int cur_field = 0;
                    // The decimal rules are rebuilt for this form.
                    patternTag.clear();
                    patternArray.clear();
                    if (questionInDB.size() > 0) {
                        for (Question questionList : questionInDB) {
                            int idQuestionnaire = questionList.getQuestionnaire_id();
                            final int question_id = questionList.getId();
                            String name = questionList.getName();
                            String type = questionList.getType();
                            int required = questionList.getRequired();

                            //TextView koji predstavlja naziv pitanja se uvek uradi prvi, tako da se odmah u tag od TextView-a stavi textView_id koji ce da se koristi u AnswerList-u
                            if (prev_question != question_id) {
                                int id = ++cur_field;
                                TextView textView = new TextView(EditReportsActivity.this);
                                // Required questions get a red asterisk, rendered through
                                // Html.fromHtml.
                                if (required == 1) {
                                    name = name + " <font color='red'>*</font>";
                                }
                                textView.setText(Html.fromHtml(name), TextView.BufferType.SPANNABLE);
                                textView.setTextSize(20);
                                String tag = "textView_" + id;
                                textView.setTag(tag);
                                textView.setId(id);
                                tvField = tag; //nam treba za spinner, checkbox i editText koji ce da se koriste posle u Answer-Listi
                                textView.setTypeface(null, Typeface.BOLD);
                                paramsTextview2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                paramsTextview2.addRule(RelativeLayout.BELOW, prev_field);
                                paramsTextview2.setMargins(15, 0, 15, 10);
                                prev_field = id;
                                textView.setLayoutParams(paramsTextview2);
                                relativeQuestion.addView(textView, paramsTextview2);
                            } else {
                                tvField = prev_tvField;
                            }
                            prev_tvField = tvField;

                            // Each type creates its view with a unique tag made of a prefix and
                            // the field id, and adds one AnswerList entry. The view is filled with
                            // the saved answer, the first match by question id, or else with a
                            // hint.
                            if (type.equals("tb")) {
                                int editTextID = ++cur_field;
                                EditText editText = new EditText(EditReportsActivity.this);
                                editText.setTextSize(14);
                                String tag = "editText_" + editTextID;
                                editText.setTag(tag); //isto kao i za textView
                                editText.setId(editTextID);
                                answerList.add(new AnswerList(idQuestionnaire, question_id, tag, type, required, tvField));
                                if (answerValue.size() > 0) {
                                    int position = answerIdQuestion.indexOf(question_id);
                                    if (position >= 0) {
                                        String answer = (String) answerValue.get(position);
                                        editText.setText(answer);
                                    } else {
                                        editText.setHint("Unesite odgovor...");
                                    }
                                } else {
                                    editText.setHint("Unesite odgovor...");
                                }
                                paramsEditText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                paramsEditText.addRule(RelativeLayout.BELOW, prev_field);
                                paramsEditText.setMargins(15, 0, 15, 10);
                                prev_field = editTextID;
                                editText.setLayoutParams(paramsEditText);
                                relativeQuestion.addView(editText, paramsEditText);

                            } else if (type.equals("dd")) {

                                // Dropdown options come from the database. With no options,
                                // neither a spinner nor an AnswerList entry is made.
                                List<Sub_names> subNamesDD = MyAppDatabase.getInstance(getApplicationContext()).myDao().loadSubNamesByQuestionId(question_id);
                                if (subNamesDD.size() > 0) {
                                    ArrayList spinnerList = new ArrayList();
                                    // The first item is the saved answer or the "Izaberi..."
                                    // placeholder, and the options follow. A saved answer
                                    // therefore appears a second time, at its own place in the
                                    // list.
                                    if (answerValue.size() > 0) {
                                        int position = answerIdQuestion.indexOf(question_id);
                                        if (position >= 0) {
                                            String answer = (String) answerValue.get(position);
                                            spinnerList.add(answer);
                                        } else {
                                            spinnerList.add("Izaberi...");
                                        }
                                    } else {
                                        spinnerList.add("Izaberi...");
                                    }
                                    for (Sub_names sub_names : subNamesDD) {
                                        final String sub_name = sub_names.getSub_name();
                                        spinnerList.add(sub_name);
                                    }

                                    int spinnerID = ++cur_field;
                                    Spinner spinner = new Spinner(EditReportsActivity.this);
                                    String tag = "spinner_" + spinnerID;
                                    spinner.setTag(tag);
                                    spinner.setId(spinnerID);
                                    answerList.add(new AnswerList(idQuestionnaire, question_id, tag, type, required, tvField));
                                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(EditReportsActivity.this, android.R.layout.simple_spinner_dropdown_item, spinnerList);
                                    spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item_border);
                                    spinner.setAdapter(spinnerArrayAdapter);
                                    paramsSpinner = new RelativeLayout.LayoutParams(500, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    paramsSpinner.addRule(RelativeLayout.BELOW, prev_field);
                                    paramsSpinner.setMargins(15, 0, 15, 10);
                                    prev_field = spinnerID;
                                    spinner.setLayoutParams(paramsSpinner);
                                    relativeQuestion.addView(spinner, paramsSpinner);
                                }

                            } else if (type.equals("cb")) {
                                List<Sub_names> subNamesCB = null;

                                // One box is made per option, each with its own AnswerList entry
                                // under the same question.
                                checkboxIds.clear();
                                checkboxList.clear();
                                subNamesCB = MyAppDatabase.getInstance(getApplicationContext()).myDao().loadSubNamesByQuestionId(question_id);
                                if (subNamesCB.size() > 0) {
                                    for (Sub_names sub_names : subNamesCB) {
                                        int checkBoxID = ++cur_field;
                                        String sub_name = sub_names.getSub_name();
                                        CheckBox checkBox = new CheckBox(EditReportsActivity.this);
                                        final String tag = "checkBox_" + checkBoxID;
                                        checkBox.setTag(tag);
                                        checkBox.setId(checkBoxID);
                                        answerList.add(new AnswerList(idQuestionnaire, question_id, tag, type, required, tvField));
                                        checkBox.setTextSize(14);
                                        checkBox.setText(sub_name);
                                        if (answerValue.size() > 0) {
                                            // Every saved answer is checked for this exact text
                                            // and this question id, so the same text saved for
                                            // another question does not hide it.
                                            for (int position = 0; position < answerValue.size(); position++) {
                                                String answer = (String) answerValue.get(position);
                                                int questionFromArray = (int) answerIdQuestion.get(position);
                                                if (sub_name.equals(answer) && questionFromArray == question_id) {
                                                    checkBox.setChecked(true);
                                                }
                                            }
                                        }
                                        checkboxIds.add(tag);
                                        checkboxList.add(sub_name);
                                        paramsCheckBox = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        paramsCheckBox.addRule(RelativeLayout.BELOW, prev_field);
                                        paramsCheckBox.setMargins(15, 0, 15, 10);
                                        prev_field = checkBoxID;
                                        checkBox.setLayoutParams(paramsCheckBox);
                                        relativeQuestion.addView(checkBox, paramsCheckBox);

                                    }
                                }
                            } else if (type.equals("decimal")) {
                                int decimalTextID = ++cur_field;

                                EditText decimalText = new EditText(EditReportsActivity.this);
                                decimalText.setId(decimalTextID);
                                String tag = "decimalText_" + decimalTextID;
                                decimalText.setTag(tag);
                                answerList.add(new AnswerList(idQuestionnaire, question_id, tag, type, required, tvField));
                                decimalText.setTextSize(14);
                                if (answerValue.size() > 0) {
                                    int position = answerIdQuestion.indexOf(question_id);
                                    if (position >= 0) {
                                        String answer = (String) answerValue.get(position);
                                        decimalText.setText(answer);
                                    } else {
                                        decimalText.setHint("Unesi decimalni broj...");
                                    }
                                } else {
                                    decimalText.setHint("Unesi decimalni broj...");
                                }

                                // The allowed number of decimals is stored against the tag for
                                // postAnswers.
                                int num_dec = questionList.getDecimal();
                                patternTag.add(tag);
                                patternArray.add(num_dec);

                                paramsEditText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                paramsEditText.addRule(RelativeLayout.BELOW, prev_field);
                                paramsEditText.setMargins(15, 0, 15, 10);
                                prev_field = decimalTextID;
                                decimalText.setLayoutParams(paramsEditText);
                                relativeQuestion.addView(decimalText, paramsEditText);

                            } else if (type.equals("int")) {
                                int intTextID = ++cur_field;
                                EditText intText = new EditText(EditReportsActivity.this);
                                intText.setId(intTextID);
                                // The "checkBox_" prefix only makes the tag unique. postAnswers
                                // tells this field apart by its view class and type.
                                String tag = "checkBox_" + intTextID;
                                intText.setTag(tag);
                                answerList.add(new AnswerList(idQuestionnaire, question_id, tag, type, required, tvField));
                                intText.setTextSize(14);
                                if (answerValue.size() > 0) {
                                    int position = answerIdQuestion.indexOf(question_id);
                                    if (position >= 0) {
                                        String answer = (String) answerValue.get(position);
                                        intText.setText(answer);
                                    } else {
                                        intText.setHint("Unesi broj...");
                                    }
                                } else {
                                    intText.setHint("Unesi broj...");
                                }
                                paramsintText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                paramsintText.addRule(RelativeLayout.BELOW, prev_field);
                                paramsintText.setMargins(15, 0, 15, 10);
                                prev_field = intTextID;
                                intText.setLayoutParams(paramsintText);
                                relativeQuestion.addView(intText, paramsintText);

                            } else if (type.equals("date")) {
                                int viewDateID = ++cur_field;
                                final TextView viewDate = new TextView(EditReportsActivity.this);
                                String tag = "viewDate_" + viewDateID;
                                viewDate.setTag(tag);
                                viewDate.setId(viewDateID);
                                answerList.add(new AnswerList(idQuestionnaire, question_id, tag, type, required, tvField));
                                final int id = viewDateID;
                                viewDate.setTextSize(16);
                                viewDate.setTypeface(null, Typeface.BOLD);
                                viewDate.setTextColor(Color.parseColor("#7698a4"));
                                // Without a saved answer, the field shows today's date in the
                                // default date style.
                                final Calendar c = Calendar.getInstance();
                                final String currentDateString = DateFormat.getDateInstance().format(c.getTime());

                                if (answerValue.size() > 0) {
                                    int position = answerIdQuestion.indexOf(question_id);
                                    if (position >= 0) {
                                        String answer = (String) answerValue.get(position);
                                        viewDate.setText(answer);
                                    } else {
                                        viewDate.setText(currentDateString);
                                    }
                                } else {
                                    viewDate.setText(currentDateString);
                                }

                                RelativeLayout.LayoutParams paramsDateView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                paramsDateView.addRule(RelativeLayout.BELOW, prev_field);
                                paramsDateView.setMargins(15, 0, 15, 10);
                                viewDate.setLayoutParams(paramsDateView);
                                prev_field = viewDateID;
                                relativeQuestion.addView(viewDate, paramsDateView);

                                // Tapping stores this view's id and opens DataPickerFragment.
                                viewDate.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dateViewID = id;
                                        DataPickerFragment datePicker = new DataPickerFragment();
                                        datePicker.show(getSupportFragmentManager(), "date picker");
                                    }
                                });
                            } else if (type.equals("radio")) {
                                int radioGroupID = ++cur_field;
                                RadioGroup rg = new RadioGroup(getApplicationContext()); //create the RadioGroup
                                rg.setOrientation(RadioGroup.VERTICAL);
                                rg.setId(radioGroupID);
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                lp.addRule(RelativeLayout.BELOW, prev_field);
                                lp.setMargins(15, 0, 15, 10);
                                rg.setLayoutParams(lp);
                                prev_field = radioGroupID;

                                // Radio buttons get ids radioGroupID * 100 + 1, + 2, and so on, so
                                // group id 7 gives 701 and 702.
                                int idRadioBtn = (radioGroupID * 100);
                                String tag = "radio_" + radioGroupID;
                                rg.setTag(tag);
                                answerList.add(new AnswerList(idQuestionnaire, question_id, tag, type, required, tvField));

                                List<Sub_names> subNamesCB = MyAppDatabase.getInstance(getApplicationContext()).myDao().loadSubNamesByQuestionId(question_id);
                                if (subNamesCB.size() > 0) {
                                    for (Sub_names sub_names : subNamesCB) {
                                        final int radioButtonID = ++idRadioBtn;
                                        String sub_name = sub_names.getSub_name();
                                        RadioButton radioButton = new RadioButton(EditReportsActivity.this);
                                        radioButton.setText(sub_name);
                                        radioButton.setId(radioButtonID);
                                        paramsRadioBtn = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        paramsRadioBtn.setMargins(15, 0, 15, 10);
                                        radioButton.setLayoutParams(paramsRadioBtn);

                                        // A saved answer that matches this option checks it and
                                        // records it in radioIds and radioAnswers. This happens
                                        // before the listener is attached, so no second entry is
                                        // added.
                                        if (answerValue.size() > 0) {
                                            int position = answerIdQuestion.indexOf(question_id);
                                            if (position >= 0) {
                                                String answer = (String) answerValue.get(position);
                                                if (answer.equals(sub_name)) {
                                                    radioIds.add(question_id);
                                                    radioAnswers.add(sub_name);
                                                    radioButton.setChecked(true);
                                                }
                                            }
                                        }
                                        radioButton.setLayoutParams(paramsRadioBtn);
                                        rg.addView(radioButton);
                                    }

                                    // keep only the newly checked answer of this group in radioIds/radioAnswers
                                    rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(RadioGroup group, int checkedId) {

                                            RadioButton rb = (RadioButton) findViewById(checkedId);
                                            int count = rg.getChildCount();
                                            for (int i = 0; i < count; i++) {
                                                View o = rg.getChildAt(i);
                                                if (o instanceof RadioButton) {
                                                    rb = ((RadioButton) o);
                                                    rb.setChecked(false);
                                                    String answer = (String) rb.getText();
                                                    // Entries are removed by answer text and question
                                                    // id for every button in this group, so the same
                                                    // text recorded for another radio question stays.
                                                    // After this step, the newly checked answer is
                                                    // the only one kept for this group.
                                                    for (int position = radioAnswers.size() - 1; position >= 0; position--) {
                                                        if (answer.equals(radioAnswers.get(position)) && radioIds.get(position).equals(question_id)) {
                                                            radioIds.remove(position);
                                                            radioAnswers.remove(position);
                                                        }
                                                    }
                                                }
                                            }
                                            // The clicked button is checked again, and its text is
                                            // recorded as this question's answer.
                                            rb = (RadioButton) findViewById(checkedId);
                                            rb.setChecked(true);
                                            String answerRb = (String) rb.getText();
                                            radioIds.add(question_id);
                                            radioAnswers.add(answerRb);
                                        }
                                    });
                                    // A group with no options is not added to the layout, but its
                                    // AnswerList entry stays in the list.
                                    relativeQuestion.addView(rg, lp);
                                }
                            }
                            // Remembered so that the next row of the same question reuses this
                            // label.
                            prev_question = question_id;

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Created here, before the submit button can be pressed, because postAnswers and
                // the upload task both use it.
                progresInsert = new ProgressDialog(EditReportsActivity.this);
                progresInsert.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progresInsert.setMessage("Slanje izveštaja...");
                progresInsert.setIndeterminate(true);
                progresInsert.setCancelable(false);

                Button btnSubmit = new Button(EditReportsActivity.this);
                int btnID = ++curTextViewId;
                btnSubmit.setId(btnID);
                btnSubmit.setText("POTVRDI");
                // When the address is not required, it counts as complete and unchanged from the
                // start.
                if (address_data != 1) {
                    isAddressDone = true;
                    haveChangeOnAddress = false;
                }
                btnSubmit.setBackgroundColor(Color.parseColor("#7698a4"));
                btnSubmit.setTextColor(Color.parseColor("#ffffff"));
                RelativeLayout.LayoutParams paramsbtn = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsbtn.addRule(RelativeLayout.BELOW, prevTextViewId);
                paramsbtn.addRule(RelativeLayout.CENTER_HORIZONTAL);
                paramsbtn.setMargins(15, 10, 15, 10);
                prevTextViewId = btnID;
                btnSubmit.setLayoutParams(paramsbtn);
                layout.addView(btnSubmit, paramsbtn);

                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // With address_data 1, an unchanged address is replaced by a
                            // placeholder before submit: codes 0, names null, number "nema", x and
                            // y 0. A changed address must be complete before submit.
                            if (address_data == 1) {
                                if (!haveChangeOnAddress) {
                                    progresInsert.show();
                                    JSONObject objectAddress = new JSONObject();
                                    objectAddress.put("opstina", 0);
                                    objectAddress.put("opstina_ime", null);
                                    objectAddress.put("naselje", 0);
                                    objectAddress.put("naselje_ime", null);
                                    objectAddress.put("ulica", null);
                                    objectAddress.put("ulica_ime", null);
                                    objectAddress.put("broj", "nema");
                                    objectAddress.put("x", 0.00);
                                    objectAddress.put("y", 0.00);
                                    answerAddress.put(0, objectAddress);

                                    postAnswers(answerList, report_id);
                                } else if (isAddressDone && answerAddress.length() > 0) {
                                    progresInsert.show();
                                    postAnswers(answerList, report_id);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Proverite da li ste uneli adresu(Opštinu, naselje, ulicu i broj)!", Toast.LENGTH_SHORT).show();
                                }
                            } else if (address_data == 0) {
                                // With address_data 0, the placeholder address is always
                                // submitted.
                                progresInsert.show();
                                JSONObject objectAddress = new JSONObject();
                                objectAddress.put("opstina", 0);
                                objectAddress.put("opstina_ime", null);
                                objectAddress.put("naselje", 0);
                                objectAddress.put("naselje_ime", null);
                                objectAddress.put("ulica", null);
                                objectAddress.put("ulica_ime", null);
                                objectAddress.put("broj", "nema");
                                objectAddress.put("x", 0.00);
                                objectAddress.put("y", 0.00);
                                answerAddress.put(0, objectAddress);
                                postAnswers(answerList, report_id);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progresInsert.dismiss();
                            Toast.makeText(getApplicationContext(), "Problem sa editovanjem izveštaja!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                Log.e("Error: ", "Nema podataka za pitanja");
            }
        }
    }

    /**
     * Loads the user, images, address, offline map and offline address rows off the UI thread. It
     * then sets up the map and starts display_Report.
     */
    private class display_Map extends AsyncTask<Void, Void, Void> {

        public display_Map() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                userDataInDb = MyAppDatabase.getInstance(getApplicationContext()).myDao().getUsers();
                imagesInDb = MyAppDatabase.getInstance(getApplicationContext()).myDao().loadImagesByReportsId(reports_id);
                addressInDb = MyAppDatabase.getInstance(getApplicationContext()).myDao().loadAddressByReportsId(reports_id);
                mapOfflineInDb = MyAppDatabase.getInstance(getApplicationContext()).myDao().getAllMapOffline();
                addressOfflineInDB = MyAppDatabase.getInstance(getApplicationContext()).myDao().getAllAddressOffline();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        // Sets up the map (online WMS tiles or offline tiles with overlays), then loads the report
        @Override
        protected void onPostExecute(Void aVoid) {
            ITileSource tileSource;
            // Online, base tiles come from a WMS in EPSG:32634 with 256-pixel tiles.
            if (isNetworkAvailable()) {
                tileSource = new WMSTileSource("FietsRegionaal"/*name*/,
                        new String[]{"https://basemap.geosrbija.rs/basemap_cache/mapcache.ashx?LAYERS=ss_novi&VERSION=1.1.1&SERVICE=WMS&REQUEST=GetMap&SRS=EPSG:32634&WIDTH=256&HEIGHT=256&BBOX="}, "ss_novi", "1.1.1", "EPSG:32634", null, 256) {
                    @Override
                    public String getTileURLString(long pMapTileIndex) {
                        // Tile corners come from the tile's x, y and zoom in degrees; the south
                        // edge uses y + 1 and the east edge uses x + 1. They are converted to UTM
                        // 34N and rounded up to two decimals, giving a BBOX of minX,minY,maxX,maxY
                        // in metres.
                        getBoundingBox(MapTileIndex.getX(pMapTileIndex), MapTileIndex.getY(pMapTileIndex), MapTileIndex.getZoom(pMapTileIndex));
                        double lonMIN = tile2lon(MapTileIndex.getX(pMapTileIndex), MapTileIndex.getZoom(pMapTileIndex));
                        double latMIN = tile2lat(MapTileIndex.getY(pMapTileIndex) + 1, MapTileIndex.getZoom(pMapTileIndex));
                        double latMax = tile2lat(MapTileIndex.getY(pMapTileIndex), MapTileIndex.getZoom(pMapTileIndex));
                        double lonMax = tile2lon(MapTileIndex.getX(pMapTileIndex) + 1, MapTileIndex.getZoom(pMapTileIndex));
                        ProjCoordinate srcCoordMIN = new ProjCoordinate(lonMIN, latMIN);
                        ProjCoordinate dstCoorMin = new ProjCoordinate();
                        transform.transform(srcCoordMIN, dstCoorMin);
                        ProjCoordinate srcCoordMax = new ProjCoordinate(lonMax, latMax);
                        ProjCoordinate dstCoorMax = new ProjCoordinate();
                        transform.transform(srcCoordMax, dstCoorMax);
                        BigDecimal latitudeMinMap = new BigDecimal(dstCoorMin.x).setScale(2, RoundingMode.CEILING);
                        BigDecimal longitudeMinMap = new BigDecimal(dstCoorMin.y).setScale(2, RoundingMode.CEILING);
                        BigDecimal latitudeMaxMap = new BigDecimal(dstCoorMax.x).setScale(2, RoundingMode.CEILING);
                        BigDecimal longitudeMaxMap = new BigDecimal(dstCoorMax.y).setScale(2, RoundingMode.CEILING);
                        String newBBox = latitudeMinMap + "," + longitudeMinMap + "," + latitudeMaxMap + "," + longitudeMaxMap;
                        return getBaseUrl() + newBBox;
                    }
                };

                mapView.setTileSource(tileSource);

                // A scroll or zoom records the time and starts the debounce only when no refresh
                // is pending. DelayedMapListener is given a delay of 0.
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
                }, 0));
            } else {
                // Show the map frame and the map
                frameMap.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.VISIBLE);

                // Offline, tiles come from PNG files under the app's Pictures/offline folder, and
                // no network is used.
                File storage = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File folderOffline = new File(storage + File.separator + "offline" + File.separator);
                mapView.setTileSource(TileSourceFactory.MAPNIK);

                mapView.setUseDataConnection(false); //keeps the mapView from loading online tiles using network connection.

                // The default zoom range is 12–20 unless the offline record gives its own.
                int zoomMin = 12;
                int zoomMax = 20;
                if (mapOfflineInDb.size() > 0) {

                    // The record's box is comma-separated: north, west, south, east, then a zoom
                    // and a min-to-max zoom range. For example, a sixth element "12-18" gives
                    // zoomMin 12 and zoomMax 18.
                    String cord[] = mapOfflineInDb.get(0).getBox().split(",");
                    if (cord.length > 5) {
                        String[] zooms = cord[5].split("-");
                        if (zooms.length > 0) {
                            zoomMin = Integer.parseInt(zooms[0]);
                            zoomMax = Integer.parseInt(zooms[zooms.length - 1]);
                            mapView.setMaxZoomLevel((double) zoomMax);
                            mapView.setMinZoomLevel((double) zoomMin);
                        }
                    }
                    boundingBoxAreaLimit = new BoundingBox();
                    boundingBoxAreaLimit.setLatNorth(Double.valueOf(cord[0]));
                    boundingBoxAreaLimit.setLonWest(Double.valueOf(cord[1]));
                    boundingBoxAreaLimit.setLatSouth(Double.valueOf(cord[2]));
                    boundingBoxAreaLimit.setLonEast(Double.valueOf(cord[3]));
                    mapView.setScrollableAreaLimitDouble(boundingBoxAreaLimit);
                }
                zoomNow = (int) mapView.getZoomLevelDouble();
                // setting the folder for the offline map tile source
                CustomBitmapTileSourceBase customBitmapTileSourceBase = new CustomBitmapTileSourceBase(folderOffline.getPath(), zoomMin, zoomMax, 256, ".png"/*your custom extension of tile files*/);
                MapTileModuleProviderBase moduleProvider = new MapTileFileAssetsProvider(customBitmapTileSourceBase);
                SimpleRegisterReceiver simpleReceiver = new SimpleRegisterReceiver(getApplicationContext());
                final MapTileProviderArray tileProviderArray = new MapTileProviderArray(
                        customBitmapTileSourceBase, simpleReceiver,
                        new MapTileModuleProviderBase[]{moduleProvider});
                final TilesOverlay tilesOverlay = new TilesOverlay(tileProviderArray, getApplicationContext());
                // The offline tiles are drawn as an overlay on top of the base source.
                mapView.getOverlays().add(tilesOverlay);
            }

            // The own-position overlay uses both GPS and network fixes.
            GpsMyLocationProvider prov = new GpsMyLocationProvider(EditReportsActivity.this);
            prov.addLocationSource(LocationManager.NETWORK_PROVIDER);
            mLocationOverlay = new MyLocationNewOverlay(prov, mapView);

            mapView.setFlingEnabled(true);

            mapView.getOverlays().add(mLocationOverlay);
            mLocationOverlay.enableMyLocation();
            // With a saved address, the map opens at zoom 19 on the address if its coordinates are
            // positive. Otherwise it opens on the first saved image if that image's coordinates
            // are positive.
            if (addressInDb.size() > 0) {
                IMapController mapController = mapView.getController();
                mapController.setZoom(19.0);
                if (addressInDb.get(0).getLatitude() > 0 && addressInDb.get(0).getLongitude() > 0) {
                    Double lat = addressInDb.get(0).getLatitude();
                    Double lon = addressInDb.get(0).getLongitude();
                    GeoPoint startPoint = new GeoPoint(lat, lon);
                    mapController.setCenter(startPoint);
                } else {

                    if (imagesInDb.size() > 0) {
                        ImageDb imageLoc = imagesInDb.get(0);

                        if (imageLoc.getLongitude() > 0 && imageLoc.getLatitude() > 0) {
                            Double lat = imageLoc.getLatitude();
                            Double lon = imageLoc.getLongitude();
                            GeoPoint startPoint = new GeoPoint(lat, lon);
                            mapController.setCenter(startPoint);
                        }

                    }
                }

                // Offline, overlay1.png and overlay2.png for the current whole zoom level are
                // stretched over the offline area. Missing files are skipped.
                if (mapOfflineInDb.size() > 0 && !isNetworkAvailable()) {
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
            } else {
                // Without an address, an offline map is centred on the record's path value, read
                // as "lat,lon", and limited to its box.
                if (mapOfflineInDb.size() > 0 && !isNetworkAvailable()) {
                    Thread thread = new Thread() {
                        @Override
                        public void run() {

                            // The thread only posts the work back to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String center = mapOfflineInDb.get(0).getPath();
                                        String cordCenter[] = center.split(",");
                                        if (cordCenter.length > 1) {
                                            double latitude = Double.valueOf(cordCenter[0]);
                                            double longitude = Double.valueOf(cordCenter[1]);
                                            String coordinate = mapOfflineInDb.get(0).getBox();
                                            String cord[] = coordinate.split(",");
                                            if (cord.length > 4) {
                                                // Element 4 is used both as the minimum zoom and as
                                                // the starting zoom.
                                                double zoom = Double.valueOf(cord[4]);
                                                mapView.setMinZoomLevel(zoom);
                                                mapView.getController().setZoom(zoom);
                                            }
                                            GeoPoint startPoint = new GeoPoint(latitude, longitude);
                                            mapView.getController().setCenter(startPoint);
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
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    };
                    thread.start();
                }
            }

            panning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Centres on the user's own position at zoom 17 if it is known and not 0,0.
                    // When online, it then refreshes the overlays.
                    if (mLocationOverlay != null && mLocationOverlay.getMyLocation() != null && !mLocationOverlay.getMyLocation().equals(new GeoPoint(0.0, 0.0))) {
                        mapView.getController().setCenter(mLocationOverlay.getMyLocation());
                        mapView.getController().setZoom(17.0);
                        isScrolling = false;
                        if (isNetworkAvailable()) {
                            checkScroll();
                        }
                    }
                }
            });

            // Started last, so the form and markers use the loaded rows and the ready map.
            new display_Report(reports_id).execute();
        }
    }
}
