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

/**
 * Implementing OnDateSetListener lets this activity be passed directly as the callback for a
 * DatePickerDialog.
 */
public class EditOfflineReportActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    //<editor-fold desc="Variables">
    SSLSocketFactory sslSocketFactory;
    WebView displayMap;
    /**
     * Static, so one database reference is shared by every instance of this activity and outlives
     * any single instance. Whichever instance assigns it last replaces it for all.
     */
    public static MyAppDatabase myAppDatabase;
    private String title;
    List<Question> questionInDB;
    List<AddressOffline> addressOfflineInDB;
    List<ImageDb> imageInDB;
    QuestionnaireAnswers questionnaireAnswersInDb;
    Report reportsInDb;
    List<MapOffline> mapOfflineInDb;
    List<Address> addressInDb;
    /**
     * Boxed Long with no initializer, so it is null until assigned. Unboxing it before then throws
     * NullPointerException.
     */
    Long broj_ulice;
    Long sessionBrojUlice;
    int broj_opstine;
    int broj_naselja;
    String ime_opstine;
    String ime_naselja;
    String ime_ulice;
    String kucni_broj;
    String sessionImeUlice;
    int prev_question;
    String prev_tvField;
    String tvField;

    //storage
    JSONArray storageArray = new JSONArray();
    /**
     * Raw lists with no element type, so every read needs a cast.
     */
    ArrayList patternArray = new ArrayList<>();
    ArrayList patternTag = new ArrayList<>();

    List imageNameArray = new ArrayList<>();
    List oldImageNameArray = new ArrayList<>();

    //images
    int newPic;
    int numPic;
    int picId;
    int imageId;
    String hash;
    List<Image> imageList = new ArrayList<>();

    //map
    RgzMapView mapView;
    /**
     * Primitive doubles start at 0.0, so an unassigned coordinate looks the same as a real zero.
     */
    private double latitude, latitudeFirst;
    private double longitude, longitudeFirst;
    BasicCoordinateTransform transform;
    ArrayList<Marker> markerList = new ArrayList<>();
    Bitmap bitmapOverlay;
    Bitmap bitmap1;
    String pathOfflineMap;
    int zoomNow;
    double latitudeMin; double latitudeMax; double longitudeMin; double longitudeMax;//map bounding box
    BoundingBox boundingBoxAreaLimit;
    GroundOverlay groundOverlayStreet;
    GroundOverlay groundOverlayCity;


    /**
     * Starts as null, unlike running below. Testing it in a condition before it is assigned throws
     * NullPointerException.
     */
    Boolean activateLooper;
    Boolean running = false;

    //</editor-fold>

    AutoCompleteTextView opstine;
    AutoCompleteTextView naseljaAuto;
    AutoCompleteTextView ulice;
    AutoCompleteTextView brojevi;

    //<editor-fold desc="Variables">
    ImageButton panning;
    TextView textViewRez;
    JSONArray reportsArray = new JSONArray();
    //</editor-fold>

    //<editor-fold desc="Variables">
    private String image_name;
    private String encoded_string;
    //</editor-fold>

    //<editor-fold desc="Variables">
    List<AnswerList> answerList = new ArrayList<>();
    JSONArray locationImages = new JSONArray();
    //</editor-fold>

    //<editor-fold desc="Variables">

    private ArrayList radioAnswers = new ArrayList<>();
    private ArrayList radioIds = new ArrayList<>();

    //</editor-fold>

    //<editor-fold desc="Variables">
    AlertDialog alertNoLocation;
    //</editor-fold>
    int address_data;
    //<editor-fold desc="Global Map Objects">
    MyLocationNewOverlay mLocationOverlay;

    /**
     * Boxed Double fields start as null rather than 0.0.
     */
    Double geometryX;
    Double geometryY;
    float x;
    float y;
    float userX;
    float userY;
    //</editor-fold>
    String opstineSync;
    String opstinaIme;
    int report;

    //<editor-fold desc="Global Variables">
    String curDate;
    String mCurrentPhotoPath;
    PhotoView imageMap;
    RelativeLayout layout;
    FrameLayout frameMap;
    int dateViewID;
    ProgressBar loadingBar;
    RelativeLayout imageMapBlock;

    //</editor-fold>

    Bitmap bitmap = null;
    // Variables
    int update;
    int reports_id;
    JSONArray answerAddress = new JSONArray();
    JSONArray pointsArray = new JSONArray();
    ProgressDialog progress;
    ProgressDialog progressOpstine;
    ProgressDialog progressNaselja;
    ProgressDialog progressBrojevi;
    ProgressDialog progresInsert;
    JSONArray arrayOpstine = new JSONArray();
    JSONArray arrayBrojevi = new JSONArray();
    JSONArray arrayNaselja = new JSONArray();
    JSONArray arrayUlice = new JSONArray();
    /**
     * Final fixes only the reference. Refill these lists by clearing them, since they cannot be
     * replaced with new lists.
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
     */
    Boolean isAddressDone;
    Boolean haveChangeOnAddress;

    ArrayList answerIdQuestion = new ArrayList();
    ArrayList answerValue = new ArrayList();

    LocationListener locationListener;

    Runnable runnableOfflineMap;
    Handler handlerOfflineMap;
    Handler handlerLocation;
    Runnable runnableLocation;
    Handler handlerCheckScroll;
    Runnable runnableCheckScrollMap;
    long scrollTime;
    Boolean isScrolling = false;
}
