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

public class EditReportsActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    int numPic;
    int imageId;
    int picId;
    int newPic;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mToggle;
    private Toolbar supportActionBar;
    AlertDialog alertNoLocation;
    private double latitude, longitude, latitudeFirst, longitudeFirst;
    private String title;
    String hash;
    private String image_name;
    private String encoded_string;
    int prev_question;
    String prev_tvField;
    int reports_id;
    int address_data;
    LocationListener locationListener;
    public static MyAppDatabase myAppDatabase;
    List<Question> questionInDB;
    List<Answer> answersInDb;
    List<Address> addressInDb;
    List<ImageDb> imagesInDb;
    List<AddressOffline> addressOfflineInDB;
    List<MapOffline> mapOfflineInDb;
    User userDataInDb;
    Report reportsInDb;
    int broj_opstine, broj_naselja;
    Long broj_ulice;
    String kucni_broj;
    int zoomNow;
    long scrollTime;
    BasicCoordinateTransform transform;
    GroundOverlay groundOverlayCity;
    GroundOverlay groundOverlayStreet;
    SSLSocketFactory sslSocketFactory;
    JSONArray storageArray = new JSONArray();
    Boolean isAddressDone, haveChangeOnAddress;
    String opstineSync, opstinaIme, ime_opstine, ime_naselja, ime_ulice;
    Long sessionBrojUlice;
    String sessionImeUlice;
    ArrayList patternArray = new ArrayList();
    ArrayList patternTag = new ArrayList();
    List<Image> imageList = new ArrayList<Image>();
    List<ImageDb> imageListDelete = new ArrayList<ImageDb>();
    List<AnswerList> answerList = new ArrayList<AnswerList>();
    JSONArray reportsArray = new JSONArray();
    JSONArray locationImages = new JSONArray();
    Question[] localQuestionArray;
    Address[] localAddressArray;
    Sub_names[] localSubNamesArray;
    Questionnaire[] localQuestionnaireArray;
    ProgressDialog progress, progressOpstine, progressNaselja, progressBrojevi, progresInsert;
    private ArrayList radioAnswers = new ArrayList<>();
    private ArrayList radioIds = new ArrayList<>();
    float x, y, userX, userY;
    Boolean activateLooper;
    Runnable runnableLocation;
    Handler handlerLocation;
    Runnable runnableCheckScrollMap;
    Handler handlerCheckScroll;
    Runnable runnableOfflineMap;
    Handler handlerOfflineMap;
    RgzMapView mapView;
    ImageButton panning;
    PhotoView imageMap;
    RelativeLayout imageMapBlock, layout;
    String pathOfflineMap;
    BoundingBox boundingBoxAreaLimit;
    String tvField;
    TextView textViewRez;
    Bitmap bitmap1, bitmapOverlay;
    MyLocationNewOverlay mLocationOverlay;
    FrameLayout frameMap;
    WebView displayMap;
    Bitmap bitmap = null;
    String mCurrentPhotoPath, curDate;
    JSONArray answerAddress = new JSONArray();
    JSONArray pointsArray = new JSONArray();
    AutoCompleteTextView opstine, naseljaAuto, ulice, brojevi;
    JSONArray arrayOpstine = new JSONArray();
    JSONArray arrayBrojevi = new JSONArray();
    JSONArray arrayNaselja = new JSONArray();
    JSONArray arrayUlice = new JSONArray();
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
    int dateViewID;
    ProgressBar loadingBar;
    Double geometryX, geometryY;
    ArrayList answerIdQuestion = new ArrayList();
    ArrayList answerValue = new ArrayList();
    HashMap<Image, Marker> markerList = new HashMap<Image, Marker>();
    HashMap<ImageDb, Marker> markerImageDbList = new HashMap<ImageDb, Marker>();
    double longitudeMin, longitudeMax, latitudeMin, latitudeMax;
    Boolean isScrolling = false;
    Boolean running = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire);
        // The orientation is locked to portrait, so the activity is not recreated on rotation
        // while a photo or location request is pending.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolBarMenu = (Toolbar) findViewById(R.id.toolBarMenu);
        setSupportActionBar(toolBarMenu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activateLooper = false;
        Fresco.initialize(this);
        // The socket factory is built once per activity instance and kept in a field.
        sslSocketFactory = new SSLFactory().createSSLFactory(getApplicationContext());
        Calendar c = Calendar.getInstance();
        // The pattern has no explicit locale, so the day name follows the device language.
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd.MM.yyyy");
        String formattedDate = df.format(c.getTime());
        TextView tvDate = (TextView) findViewById(R.id.tvDate);
        tvDate.setText(formattedDate);
        // Location permission is requested only when neither fine nor coarse access has been
        // granted. Both permission requests share request code 1.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        Intent intent = getIntent();
        // A missing extra falls back to 0 for the ids and to null for title and hash.
        reports_id = intent.getIntExtra("reports_id", 0);
        address_data = intent.getIntExtra("address_data", 0);
        title = intent.getStringExtra("title");
        hash = intent.getStringExtra("hash");

        TextView tvToolbar = (TextView) findViewById(R.id.tvToolbar);
        tvToolbar.setText(title);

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

        new display_Map().execute();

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
        // This runs for every menu item, including the Up arrow, and always consumes it by
        // returning true.
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("AnswersId", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("id", reports_id);
        editor.putString("title", title);
        editor.putInt("address_data", address_data);
        // commit() writes synchronously, so the values are stored before ShowAnswersActivity
        // starts and reads them.
        editor.commit();
        Intent intetnt = new Intent(EditReportsActivity.this, ShowAnswersActivity.class);
        startActivity(intetnt);
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back alone never closes this screen. The user has to confirm in
        // the dialog first.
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
                editor.commit();
                Intent intetnt = new Intent(EditReportsActivity.this, ShowAnswersActivity.class);
                startActivity(intetnt);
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
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no camera app can handle the intent, the method does nothing and gives no feedback.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                // This authority must match the FileProvider declared for the app. If it does not,
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this, "com.example.android.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 10 is the only code onActivityResult handles.
                startActivityForResult(takePictureIntent, 10);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // no location known yet: ask for it again shortly
                        if (longitude < 1 && latitude < 1) {
                            // The Handler is created inside runOnUiThread, so the delayed location
                            // request runs on the main thread after 2000 ms.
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
        if (requestCode == 10 && resultCode == RESULT_OK) {
            try {
                Calendar now = Calendar.getInstance();
                // Back-date the reference time by ten seconds so that a camera app stamping
                // DATE_TAKEN slightly before this callback still counts as "taken after curDate"
                // in deleteLastCapturedImage.
                now.add(Calendar.SECOND, -10);
                // The fixed-width yyyyMMddHHmmss layout puts fields from most to least
                // significant, so the string parsed as a long orders the same way as the time it
                // encodes. deleteLastCapturedImage depends on that when it compares with <=.
                curDate = new SimpleDateFormat("yyyyMMddHHmmss").format(now.getTime());
                pozoviLokaciju();
                File file = new File(mCurrentPhotoPath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decode at 1/8 of the width and height, which is 1/64 of the pixels. For example,
                // a 4000x3000 photo becomes a 500x375 preview bitmap.
                options.inSampleSize = 8;
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
                // Rotation comes from the user's stored setting, not from the photo's own
                // metadata. It is applied only when the decode succeeded.
                if (bitmap != null && UserLocalStore.userLocalStore.getRotation()) {
                    int rotationDegree = UserLocalStore.userLocalStore.getRotationDegree();
                    bitmap = rotate(bitmap, rotationDegree);
                }
                // A null bitmap means the file could not be decoded, so no list entry is added.
                if (bitmap != null) {
                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearScroll);
                    View childView = (View) getLayoutInflater().inflate(R.layout.list_image_item, null);
                    // imageId and picId start at 0 and go up once per photo. They become the view
                    // ids of the preview and its cancel button, so the first photo gets id 1.
                    imageId += 1;
                    ImageView image = (ImageView) childView.findViewById(R.id.listImageView);
                    image.setId(imageId);
                    image.setImageBitmap(bitmap);
                    image.setAdjustViewBounds(true);
                    picId += 1;
                    final ImageButton cancelBtn = (ImageButton) childView.findViewById(R.id.listCancelBtn);
                    cancelBtn.setId(picId);
                    newPic += 1;
                    // newPic numbers only the photos taken in this session, starting at 1.
                    final String label = "Nova slika " + newPic;
                    TextView tekst_slike = (TextView) childView.findViewById(R.id.listTextView);
                    tekst_slike.setText(label);
                    linearLayout.addView(childView);
                    File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    String imageFileName = "JPEG_geo_" + timeStamp + "_";
                    // A new temp file is created in the app's own pictures folder for each
                    // capture. Encode_image is given this file together with the camera's original
                    // path.
                    final File f = File.createTempFile(imageFileName, ".jpg", storageDir);
                    new Encode_image(f, mCurrentPhotoPath, label).execute();
                    // This must run after curDate has been set above, because the time filter in
                    // deleteLastCapturedImage compares against it.
                    deleteLastCapturedImage();
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removal is keyed on this file's absolute path. The matching Image in
                            // imageList must therefore carry the same string as its image name.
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
     * Rotating by 90 or 270 degrees swaps width and height in the result. The true flag turns on
     * filtering for the transformed pixels.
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
        String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/";
        // If the media store has no images at all, nothing is deleted.
        if (cursor.moveToFirst()) {
            String imageLocation = cursor.getString(1);
            String timestamp = cursor.getString(3);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            // DATE_TAKEN holds milliseconds since the epoch. Reformatting it with the same pattern
            // as curDate brings both values to one comparable scale.
            Long dateString = Long.valueOf(formatter.format(new Date(Long.parseLong(timestamp))));
            long mil = Long.valueOf(curDate);
            File imageFile = new File(imageLocation);
            if (imageFile.exists()) {
                if (imageLocation.contains(folder)) {
                    // The gallery row is deleted only when it is the newest image, still exists on
                    // disk, lies under the public DCIM folder, and was taken no earlier than
                    // curDate. Photos older than the capture window are left alone.
                    if (mil <= dateString) {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                        Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        contentResolver.delete(deleteUri, null, null);
                    }
                }
            }
        }
    }

    public void removeImage(String path, ImageDb imageDb) {
        if (imageDb == null) {
            for (int i = 0; i < imageList.size(); i++) {
                Image list = imageList.get(i);
                String imagePath = list.getImage_name();
                // The loop breaks right after removing the entry. Without the break, continuing to
                // iterate would skip the element that moved into index i.
                if (imagePath.equals(path)) {
                    imageList.remove(list);
                    File file = new File(path);
                    file.delete();
                    // Only images that were given a map marker have one to remove. The info window
                    // is closed first so it does not stay on screen after the marker is gone.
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
            // Images already saved in the database are only queued in imageListDelete here. Their
            // files and records are not touched in this method.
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
        // The image list is refreshed and the toast is shown even when no entry matched the path.
        refreshImages();
        Toast.makeText(getApplicationContext(), "Uspesno ste uklonili sliku!", Toast.LENGTH_SHORT).show();
    }

}
