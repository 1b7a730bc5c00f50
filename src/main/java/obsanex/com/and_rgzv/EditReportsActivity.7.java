package obsanex.com.and_rgzv;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;

/**
 * Screen for editing a saved report. It rebuilds the image list, map markers, address pickers and
 * question form from stored data. It handles date picks for the form's date fields.
 */
public class EditReportsActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    SSLSocketFactory sslSocketFactory;
    AutoCompleteTextView opstine, naseljaAuto, ulice, brojevi;
    /**
     * Parallel to patternTag: the allowed decimal count for the field at the same index.
     */
    ArrayList patternArray = new ArrayList();
    ArrayList patternTag = new ArrayList();
    private String title;
    private double latitude;
    private double longitude;
    String ime_opstine, ime_naselja, ime_ulice, kucni_broj, opstineSync, opstinaIme, hash;
    Boolean isAddressDone, haveChangeOnAddress;
    int broj_opstine, broj_naselja, address_data, reports_id;
    Long broj_ulice;
    int prev_question;
    String prev_tvField, tvField;
    /**
     * numPic counts shown server images and drives the camera limit; newPic numbers new local
     * images in their labels.
     */
    int numPic = 0, newPic = 0;
    Double geometryX, geometryY;
    Report reportsInDb;
    float y;
    RgzMapView mapView;
    RelativeLayout layout;
    ProgressDialog progress, progressOpstine, progressNaselja, progressBrojevi, progresInsert;
    User userDataInDb;
    List<ImageDb> imagesInDb;
    List<Question> questionInDB;
    List<AnswerList> answerList = new ArrayList<AnswerList>();
    List<AddressOffline> addressOfflineInDB;
    List<MapOffline> mapOfflineInDb;
    List<Image> imageList = new ArrayList<Image>();
    JSONArray locationImages = new JSONArray();
    /**
     * radioAnswers and radioIds are parallel: the currently chosen text and its question id for
     * each answered radio question.
     */
    private ArrayList radioAnswers = new ArrayList();
    private ArrayList radioIds = new ArrayList();
    JSONArray arrayOpstine = new JSONArray(), answerAddress = new JSONArray();
    /**
     * opstineList/opstineID, naseljaList/naseljaID and ulicaList/uliceID are name-to-id pairs kept
     * at matching indexes. brojeviID and the two geometry lists are indexed together by dropdown
     * position.
     */
    final ArrayList opstineList = new ArrayList();
    final ArrayList naseljaList = new ArrayList();
    final ArrayList ulicaList = new ArrayList();
    final ArrayList opstineID = new ArrayList();
    final ArrayList naseljaID = new ArrayList();
    final ArrayList uliceID = new ArrayList();
    final ArrayList brojeviID = new ArrayList();
    final ArrayList geometryXArray = new ArrayList();
    final ArrayList geometryYArray = new ArrayList();
    /**
     * Parallel saved answers: the question id and answer text at the same index. A question may
     * appear more than once, for example one entry per checked box.
     */
    ArrayList answerIdQuestion = new ArrayList();
    ArrayList answerValue = new ArrayList();
    List<Address> addressInDb;
    List<Answer> answersInDb;
    /**
     * Markers for new local images and for server images, kept so an image's pin can be found from
     * its record.
     */
    HashMap<Image, Marker> markerList = new HashMap<Image, Marker>();
    HashMap<ImageDb, Marker> markerImageDbList = new HashMap<ImageDb, Marker>();
    /**
     * Id of the date view whose picker is open. It is set just before the picker is shown.
     */
    int dateViewID;

    /**
     * Builds the editing form on the UI thread from data already loaded into the activity's
     * fields. The image, answer, address, question and offline-address lists must be non-null
     * here.
     */
    private class display_Report extends AsyncTask<Void, Void, Void> {

        int report_id;

        @Override
        protected void onPostExecute(Void result) {
            final RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativeID);
            final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearScroll);
            // Both containers are emptied so a repeated run rebuilds the form instead of stacking
            // a second copy.
            layout.removeAllViews();
            linearLayout.removeAllViews();
            final ArrayList checkboxIds = new ArrayList();
            final ArrayList checkboxList = new ArrayList();
            // numPic is recounted from the shown server images on every build. newPic is not
            // reset, so "Nova Slika" labels keep counting across builds.
            numPic = 0;
            // imgBase numbers the image views 1, 2, ... in the order they are added, server images
            // first and then new local ones.
            int imgBase = 0;
            TextView tvToolbar = (TextView) findViewById(R.id.tvToolbar);
            tvToolbar.setText(title);
            try {
                if (imagesInDb.size() > 0) {
                    for (ImageDb object : imagesInDb) {

                        Boolean continueImg = true;
                        if (reportsInDb != null) {
                            String jsonImageString = reportsInDb.getJsonImages();
                            // The stored image JSON comes in two shapes: a plain array of new
                            // local images, or an object that may hold "imageDelete" and
                            // "imageUpdate" arrays. The first character picks the shape, so the
                            // string must not be empty.
                            if (jsonImageString.charAt(0) != '[') {
                                final JSONObject jsonObject = new JSONObject(jsonImageString);
                                if (jsonObject.has("imageDelete")) {
                                    final JSONArray jsonImagesDel = jsonObject.getJSONArray("imageDelete");
                                    for (int y = 0; y < jsonImagesDel.length(); y++) {
                                        JSONObject objDel = jsonImagesDel.getJSONObject(y);
                                        // A server image whose id appears in imageDelete is
                                        // skipped entirely: no view, no marker, and it does not
                                        // count toward numPic.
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
                            // The literal text "null" in hash makes the image folder fall back to
                            // the report id; any other value is used as the folder name.
                            if (hash.equals("null"))
                                imgUrl = "https://survey-portal.example/assets/img/uploads/Questionnaire/" + report_id + "/" + filename;
                            else
                                imgUrl = "https://survey-portal.example/assets/img/uploads/Questionnaire/" + hash + "/" + filename;
                            ImageButton cancelBtn = (ImageButton) childView.findViewById(R.id.listCancelBtn);
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Server images are removed by their ImageDb record (second
                                    // argument); new local images are removed by file path (first
                                    // argument).
                                    removeImage(null, object);
                                }
                            });
                            String s = imgUrl;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Picasso.with(getApplicationContext()).load(s).into(image);
                                    image.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(EditReportsActivity.this, FullImageActivity.class);
                                            intent.putExtra("imageUrl", s);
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
                            // Only the first marker made for a given ImageDb is kept in the map,
                            // although every marker is added to the map overlays.
                            if (!markerImageDbList.containsKey(object)) {
                                markerImageDbList.put(object, marker);
                            }
                            linearLayout.addView(childView);
                        }
                    }
                } else {
                    Log.e("Error: ", "Nema podataka za pitanja");
                }

                if (reportsInDb != null) {
                    JSONArray jsonImages = new JSONArray();
                    String jsonImageString = reportsInDb.getJsonImages();

                    // In the array shape every entry is a new image. In the object shape only
                    // "imageUpdate" holds new images, and a missing key leaves the list empty.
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
                            // New images are loaded from the local file path in image_name, not
                            // from the server.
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
                            // Each new image is tracked in imageList and mapped to its marker, so
                            // removing it can also remove its pin.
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
            // This flag becomes true only when the user picks a new municipality, settlement or
            // house number.
            haveChangeOnAddress = false;
            int prevTextViewId = 0;
            int curTextViewId = 0;
            RelativeLayout.LayoutParams paramsTextview;
            // The whole form, including the camera and submit buttons, is built only when saved
            // answers exist. Otherwise only the error is logged.
            if (answersInDb.size() > 0) {
                Button btnKamera = new Button(EditReportsActivity.this);
                int btnKameraID = ++curTextViewId;
                btnKamera.setId(btnKameraID);
                btnKamera.setText("KAMERA");
                btnKamera.setBackgroundColor(Color.parseColor("#7698a4"));
                btnKamera.setTextColor(Color.parseColor("#ffffff"));
                RelativeLayout.LayoutParams paramsbtnKamera = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each view is placed BELOW the previous one through the prevTextViewId chain. The
                // first uses anchor 0, which RelativeLayout treats as no anchor, so it sits at the
                // top.
                paramsbtnKamera.addRule(RelativeLayout.BELOW, prevTextViewId);
                paramsbtnKamera.addRule(RelativeLayout.CENTER_HORIZONTAL);
                paramsbtnKamera.setMargins(15, 0, 15, 10);
                btnKamera.setLayoutParams(paramsbtnKamera);
                prevTextViewId = btnKameraID;
                layout.addView(btnKamera, paramsbtnKamera);

                btnKamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The limit of 5 is checked against numPic, which counts only server
                        // images left after deletions.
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

                if (addressInDb.size() > 0) {
                    for (Address address : addressInDb) {
                        ime_opstine = address.getOpstina_ime();
                        ime_naselja = address.getNaselje_ime();
                        ime_ulice = address.getUlica_ime();
                        kucni_broj = address.getBroj();
                        broj_opstine = address.getOpstina();
                        broj_naselja = address.getNaselje();
                        broj_ulice = address.getUlica();

                        // A stored address counts as complete and unchanged until the user alters
                        // one of its levels. With several stored rows, the last one's values and
                        // widgets win.
                        isAddressDone = true;
                        haveChangeOnAddress = false;

                        int textViewId = ++curTextViewId;
                        TextView textView = new TextView(EditReportsActivity.this);
                        String firstfield = "Osnovne informacije";
                        textView.setText(firstfield);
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

                        int opstineAutoID = ++cur_info_field;
                        opstine = new AutoCompleteTextView(EditReportsActivity.this);
                        opstine.setId(opstineAutoID);
                        // Saved values are shown only as hints with empty text, so the user sees
                        // the old address but must pick again to change it.
                        opstine.setHint(ime_opstine);
                        RelativeLayout.LayoutParams paramsDropDown = new RelativeLayout.LayoutParams(650, ViewGroup.LayoutParams.WRAP_CONTENT);
                        paramsDropDown.addRule(RelativeLayout.BELOW, prev_info_field);
                        paramsDropDown.setMargins(15, 0, 15, 10);
                        prev_info_field = opstineAutoID;
                        opstine.setLayoutParams(paramsDropDown);
                        relativeInfo.addView(opstine, paramsDropDown);// dodajemo AutoCompleteTextView

                        // This dialog is shown at once and is closed by the loading thread below.
                        // The other dialogs are only prepared here.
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

                        // Returning false lets normal touch handling continue (focus, cursor)
                        // after the full dropdown is opened without typed text.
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
                                ime_opstine = opstine.getAdapter().getItem(position).toString();
                                // The chosen name is mapped back to its id through the parallel
                                // lists. Duplicate names resolve to the first id. A name not in
                                // opstineList gives -1, and get(-1) throws
                                // IndexOutOfBoundsException.
                                int broj = opstineList.indexOf(ime_opstine);
                                if (opstineID.get(broj) != null) { //Validacija za opštinu
                                    broj_opstine = (int) opstineID.get(broj);

                                    // Choosing a municipality invalidates everything below it.
                                    // Naselje is cleared, street and number are hidden, and the
                                    // address counts as incomplete until a house number is picked
                                    // again.
                                    isAddressDone = false;
                                    naseljaAuto.setText("");
                                    naseljaAuto.setHint("Izaberi naselje...");
                                    ulice.setVisibility(View.GONE);
                                    brojevi.setVisibility(View.GONE);
                                    haveChangeOnAddress = true;

                                    fillNaselja(broj_opstine);

                                }
                                // The keyboard is hidden after a pick so the next field's dropdown
                                // is not covered.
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
                                ime_naselja = naseljaAuto.getAdapter().getItem(position).toString();
                                int broj = naseljaList.indexOf(ime_naselja);
                                if (naseljaID.get(broj) != null) {//Validacija za naselje
                                    broj_naselja = (int) naseljaID.get(broj);
                                    // Choosing a settlement invalidates street and number. The
                                    // address stays incomplete until a house number is picked.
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

                        // Municipalities are loaded off the UI thread because of the file read and
                        // network call. List and adapter changes are posted back with
                        // runOnUiThread.
                        new Thread() {
                            public void run() {
                                try {
                                    progressOpstine.setProgress(30);
                                    // Reads the whole stored municipality file. Lines are joined
                                    // without separators, which keeps the JSON valid. A missing
                                    // file leaves arrayOpstine as it was.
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
                                    // The sources are tried in order: the offline file named by
                                    // the first offline-address row, then an arrayOpstine already
                                    // filled, then the network, then offline with nothing loaded.
                                    // A non-null but empty name or path matches the first test and
                                    // skips every other source, leaving the list empty.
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
                                                        // Threshold 1 shows suggestions after the first
                                                        // typed character.
                                                        opstine.setThreshold(1);
                                                        progressOpstine.setProgress(90);
                                                        opstine.setAdapter(opstineArrayAdapter);
                                                        progressOpstine.dismiss();

                                                        // After the offline list loads, naselja are fetched
                                                        // only when online. Offline, the saved naselje name
                                                        // stays as the hint.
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
                                        progressOpstine.setProgress(60);
                                        // GET over HTTPS with the activity's socket factory. The
                                        // response must be an object with an "opstine" array, or a
                                        // JSONException ends the load.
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
                                                        // Only opstineID is cleared before refilling;
                                                        // opstineList keeps whatever it already held.
                                                        opstineID.clear();
                                                        for (int i = 0; i < arrayOpstine.length(); i++) {
                                                            progressOpstine.setProgress(80);
                                                            JSONObject json_obj = (JSONObject) arrayOpstine.get(i);
                                                            int maticni_broj_opstine;
                                                            String ime_opstine;
                                                            // Entries are accepted flat or wrapped in one or two
                                                            // nested "nameValuePairs" objects. All three shapes
                                                            // yield the same "opstina_maticni_broj" and
                                                            // "opstina_imel" fields.
                                                            if (json_obj.has("nameValuePairs")) {
                                                                JSONObject array = (JSONObject) json_obj.get("nameValuePairs");
                                                                if (array.has("nameValuePairs")) {
                                                                    JSONObject object = (JSONObject) array.get("nameValuePairs");
                                                                    maticni_broj_opstine = object.getInt("opstina_maticni_broj");
                                                                    ime_opstine = object.getString("opstina_imel");
                                                                } else {
                                                                    maticni_broj_opstine = array.getInt("opstina_maticni_broj");
                                                                    ime_opstine = array.getString("opstina_imel");
                                                                }
                                                            } else {
                                                                maticni_broj_opstine = json_obj.getInt("opstina_maticni_broj");
                                                                ime_opstine = json_obj.getString("opstina_imel");
                                                            }
                                                            opstineList.add(ime_opstine);
                                                            opstineID.add(maticni_broj_opstine);
                                                        }

                                                        ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, opstineList);
                                                        // Naselja for the saved municipality are requested
                                                        // before the adapter is attached, while broj_opstine
                                                        // still holds the saved value.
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
                                        opstine.setHint("U offline modu, morate imati učitan region!");
                                        opstine.setEnabled(false);
                                    }
                                    // This runs right after the UI runnable is posted, so the
                                    // dialog can close before the posted list fill has finished.
                                    progressOpstine.setProgress(100);
                                    progressOpstine.dismiss();
                                } catch (final JSONException e) {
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

                        ulice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                                ime_ulice = ulice.getAdapter().getItem(position).toString();
                                // The street id comes from the parallel uliceID list as a Long. A
                                // name missing from ulicaList gives -1 and throws.
                                int broj = ulicaList.indexOf(ime_ulice);
                                broj_ulice = (Long) uliceID.get(broj);
                                isAddressDone = false;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBrojevi.show();
                                    }
                                });
                                fillBrojevi(broj_ulice, ime_ulice, broj_naselja);
                                // The number field is cleared so the previous house number cannot
                                // be submitted with the new street.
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
                                    // position indexes the adapter's current list and is used
                                    // directly on the parallel id and geometry arrays. They line
                                    // up only while that list has the same order and length as the
                                    // arrays.
                                    Long b = (Long) brojeviID.get(position);
                                    geometryX = (Double) geometryXArray.get(position);
                                    geometryY = (Double) geometryYArray.get(position);

                                    kucni_broj = brojevi.getAdapter().getItem(position).toString();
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
                                    // levels have been chosen. The object is appended to
                                    // answerAddress for submit.
                                    isAddressDone = true;
                                    answerAddress.put(objectAddress);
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
                                brojevi.requestFocus(View.FOCUS_DOWN);
                                brojevi.showDropDown();
                                return false;
                            }
                        });
                    }
                }
                int textViewFormID = ++curTextViewId;
                try {
                    TextView textViewForm = new TextView(EditReportsActivity.this);
                    String secondfield = "Informacije o lokaciji";
                    textViewForm.setText(secondfield);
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
                    // patternTag and patternArray are parallel lists of decimal-field tags and
                    // their allowed decimal counts. They are cleared so a rebuild does not keep
                    // stale pairs.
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

                            if (type.equals("tb")) {
                                int editTextID = ++cur_field;
                                EditText editText = new EditText(EditReportsActivity.this);
                                editText.setTextSize(14);
                                String tag = "editText_" + editTextID;
                                editText.setTag(tag); //isto kao i za textView
                                editText.setId(editTextID);
                                // Each answer widget is recorded with its tag, type, required flag
                                // and the tag of its heading, so answers can later be found by tag
                                // rather than by view reference.
                                answerList.add(new AnswerList(idQuestionnaire, question_id, tag, type, required, tvField));
                                if (answerValue.size() > 0) {
                                    // answerIdQuestion and answerValue are parallel lists. indexOf
                                    // returns the first saved answer for this question, and -1
                                    // falls back to the hint.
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

                                List<Sub_names> subNamesDD = MyAppDatabase.getInstance(getApplicationContext()).myDao().loadSubNamesByQuestionId(question_id);
                                // With no options the spinner is not created and no AnswerList
                                // entry is added, so the question has no answer slot.
                                if (subNamesDD.size() > 0) {
                                    ArrayList spinnerList = new ArrayList();
                                    // The first spinner entry is the saved answer, or the
                                    // "Izaberi..." placeholder. A saved answer that is also an
                                    // option appears twice. For example, saved "B" with options A
                                    // and B gives [B, A, B].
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
                                            // Only the first saved answer with this exact text is
                                            // checked against the question id. If the same text
                                            // was saved earlier for another question, the box
                                            // stays unchecked.
                                            int position = answerValue.indexOf(sub_name);
                                            if (position >= 0) {
                                                String answer = (String) answerValue.get(position);
                                                int questionFromArray = (int) answerIdQuestion.get(position);
                                                if (answer.equals(sub_name) && questionFromArray == question_id) {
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
                                int editTextID2 = ++cur_field;

                                EditText decimalText = new EditText(EditReportsActivity.this);
                                decimalText.setId(editTextID2);
                                String tag = "decimalText_" + editTextID2;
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

                                int num_dec = questionList.getDecimal();
                                // The tag and decimal count are stored at the same index, so the
                                // tag can later be matched to its count.
                                patternTag.add(tag);
                                patternArray.add(num_dec);

                                paramsEditText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                paramsEditText.addRule(RelativeLayout.BELOW, prev_field);
                                paramsEditText.setMargins(15, 0, 15, 10);
                                prev_field = editTextID2;
                                decimalText.setLayoutParams(paramsEditText);
                                relativeQuestion.addView(decimalText, paramsEditText);

                            } else if (type.equals("int")) {
                                int editTextID3 = ++cur_field;
                                EditText intText = new EditText(EditReportsActivity.this);
                                intText.setId(editTextID3);
                                // Integer fields share the "checkBox_" tag prefix, so only the
                                // type stored in AnswerList tells them apart from real checkboxes.
                                String tag = "checkBox_" + editTextID3;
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
                                prev_field = editTextID3;
                                intText.setLayoutParams(paramsintText);
                                relativeQuestion.addView(intText, paramsintText);

                            } else if (type.equals("date")) {
                                int viewDateID = ++cur_field;
                                final TextView viewDate = new TextView(EditReportsActivity.this);
                                String tag = "viewDate_" + viewDateID;
                                viewDate.setTag(tag);
                                viewDate.setId(viewDateID);
                                answerList.add(new AnswerList(idQuestionnaire, question_id, tag, type, required, tvField));
                                // The view id is captured so the click can record which date view
                                // the picker was opened for.
                                final int id = viewDateID;
                                viewDate.setTextSize(16);
                                viewDate.setTypeface(null, Typeface.BOLD);
                                viewDate.setTextColor(Color.parseColor("#7698a4"));
                                final Calendar c = Calendar.getInstance();
                                // Unanswered date fields default to today's date in the device's
                                // default date format.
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

                                viewDate.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // dateViewID tells the activity's date callback which view
                                        // to update, because one listener serves every date field.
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

                                // Radio button ids are the group id times 100 plus a running
                                // count. For example, group id 7 gives buttons 701, 702 and so on.
                                // These stay apart from the sequential field ids only while fewer
                                // than 700 fields exist.
                                int idRadioBtn = (radioGroupID * 100);
                                String tag = "radio_" + radioGroupID;
                                rg.setTag(tag);
                                // The AnswerList entry is added even when the question has no
                                // options, in which case no RadioGroup is ever added to the
                                // layout.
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

                                        if (answerValue.size() > 0) {
                                            int position = answerIdQuestion.indexOf(question_id);
                                            if (position >= 0) {
                                                String answer = (String) answerValue.get(position);
                                                if (answer.equals(sub_name)) {
                                                    // A pre-selected saved answer is recorded in the
                                                    // same parallel lists the change listener edits, so
                                                    // it is replaced rather than duplicated when the
                                                    // user picks another option.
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
                                            // All buttons in the group are unchecked and their
                                            // texts dropped from the radio lists, then the newly
                                            // checked one is checked and recorded.
                                            int count = rg.getChildCount();
                                            for (int i = 0; i < count; i++) {
                                                View o = rg.getChildAt(i);
                                                if (o instanceof RadioButton) {
                                                    rb = ((RadioButton) o);
                                                    rb.setChecked(false);
                                                    String answer = (String) rb.getText();
                                                    // Entries are removed by answer text for every
                                                    // button in this group, so the same text recorded
                                                    // for another radio question is removed too. After
                                                    // this step, the newly checked answer is the only
                                                    // one kept for this group.
                                                    int position = radioAnswers.indexOf(answer);
                                                    if (position >= 0) {
                                                        radioIds.remove(position);
                                                        radioAnswers.remove(position);
                                                    }
                                                }
                                            }
                                            rb = (RadioButton) findViewById(checkedId);
                                            rb.setChecked(true);
                                            String answerRb = (String) rb.getText();
                                            radioIds.add(question_id);
                                            radioAnswers.add(answerRb);
                                        }
                                    });
                                    relativeQuestion.addView(rg, lp);
                                }
                            }
                            prev_question = question_id;

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This dialog is not cancelable. It is shown only when a submit passes the address
                // checks.
                progresInsert = new ProgressDialog(EditReportsActivity.this);
                progresInsert.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progresInsert.setMessage("Slanje izveštaja...");
                progresInsert.setIndeterminate(true);
                progresInsert.setCancelable(false);

                Button btnSubmit = new Button(EditReportsActivity.this);
                int btnID = ++curTextViewId;
                btnSubmit.setId(btnID);
                btnSubmit.setText("POTVRDI");
                // When the report has no address part, the address counts as complete and
                // unchanged, so submit never asks for one.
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
                            // With address_data 1, an untouched saved address is replaced by the
                            // placeholder object. A changed address is sent only once a house
                            // number has been picked. A partial change is rejected with a toast.
                            // Values of address_data other than 0 and 1 make the button do
                            // nothing.
                            if (address_data == 1) {
                                if (!haveChangeOnAddress) {
                                    progresInsert.show();
                                    JSONObject objectAddress = new JSONObject();
                                    objectAddress.put("opstina", 0);
                                    // JSONObject.put with a null value removes the key instead of
                                    // storing JSON null, so this placeholder carries only opstina,
                                    // naselje, broj, x and y.
                                    objectAddress.put("opstina_ime", null);
                                    objectAddress.put("naselje", 0);
                                    objectAddress.put("naselje_ime", null);
                                    objectAddress.put("ulica", null);
                                    objectAddress.put("ulica_ime", null);
                                    objectAddress.put("broj", "nema");
                                    objectAddress.put("x", 0.00);
                                    objectAddress.put("y", 0.00);
                                    answerAddress.put(objectAddress);

                                    postAnswers(answerList, report_id);
                                } else if (isAddressDone && answerAddress.length() > 0) {
                                    progresInsert.show();
                                    postAnswers(answerList, report_id);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Proverite da li ste uneli adresu(Opštinu, naselje, ulicu i broj)!", Toast.LENGTH_SHORT).show();
                                }
                            } else if (address_data == 0) {
                                progresInsert.show();
                                JSONObject objectAddress = new JSONObject();
                                // As in the unchanged-address branch, the null puts drop those
                                // keys, so only opstina, naselje, broj, x and y are sent.
                                objectAddress.put("opstina", 0);
                                objectAddress.put("opstina_ime", null);
                                objectAddress.put("naselje", 0);
                                objectAddress.put("naselje_ime", null);
                                objectAddress.put("ulica", null);
                                objectAddress.put("ulica_ime", null);
                                objectAddress.put("broj", "nema");
                                objectAddress.put("x", 0.00);
                                objectAddress.put("y", 0.00);
                                answerAddress.put(objectAddress);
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
     * Loads the user, this report's images and address, and the offline map and address rows off
     * the UI thread. An exception stops at the failing query and leaves the rest of these fields
     * unassigned.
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
    }

}
