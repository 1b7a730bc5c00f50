package obsanex.com.and_rgzv;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
 * Screen for editing a report saved offline. It shows the report's server and local photos as a
 * list and as map markers. It also offers an address picker and the questionnaire pre-filled with
 * saved answers, and it submits the changes through postAnswers.
 */
public class EditOfflineReportActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    private double latitude;
    private double longitude;

    SSLSocketFactory sslSocketFactory;
    int numPic;
    private String title;
    RgzMapView mapView;
    RelativeLayout layout;
    int prev_question;
    String prev_tvField;
    String tvField;
    /**
     * Holds the offline photos of the report with their coordinates and labels.
     */
    List<Image> imageList = new ArrayList<Image>();
    ArrayList<Marker> markerList = new ArrayList<Marker>();

    /**
     * One entry for each answer view in the questionnaire, holding its tag, type, required flag
     * and title tag.
     */
    List<AnswerList> answerList = new ArrayList<AnswerList>();


    /**
     * Allowed decimal counts, parallel to patternTag.
     */
    ArrayList patternArray = new ArrayList();
    ArrayList patternTag = new ArrayList();

    /**
     * Currently chosen radio answers, parallel to radioIds, which holds their question ids.
     */
    private ArrayList radioAnswers = new ArrayList();
    private ArrayList radioIds = new ArrayList();

    //date
    int dateViewID;

    Report reportsInDb;
    List<ImageDb> imageInDB;
    QuestionnaireAnswers questionnaireAnswersInDb;
    List<Question> questionInDB;
    List<AddressOffline> addressOfflineInDB;
    List<Address> addressInDb;
    JSONArray locationImages  = new JSONArray();

    String opstinaIme;
    String opstineSync;

    /**
     * A positive value means server photos are loaded, and it names their folder when no hash is
     * set.
     */
    int update;
    ProgressDialog progress, progressOpstine, progressNaselja, progressBrojevi, progresInsert;
    /**
     * A value of 1 means the address section must be completed or left untouched. A value of 0
     * means a placeholder address is always sent.
     */
    int address_data;
    int reports_id;

    //Adresa
    AutoCompleteTextView opstine, naseljaAuto, ulice, brojevi;
    String ime_opstine, ime_naselja, ime_ulice, kucni_broj;
    int broj_opstine, broj_naselja;
    Long broj_ulice;
    /**
     * isAddressDone marks a complete address. haveChangeOnAddress marks that the user picked a new
     * one.
     */
    Boolean isAddressDone, haveChangeOnAddress;
    Double geometryX, geometryY;


    Bitmap bitmap = null;

    JSONArray answerAddress = new JSONArray();

    //Varijable za padajuce liste - autocomplete
    JSONArray arrayOpstine = new JSONArray();
    /**
     * Code and name lists for the address fields. Each code list runs in parallel with its name
     * list or with its adapter order.
     */
    final ArrayList opstineID = new ArrayList();
    final ArrayList naseljaID = new ArrayList();
    final ArrayList uliceID = new ArrayList();
    final ArrayList brojeviID = new ArrayList();
    final ArrayList geometryXArray = new ArrayList();
    final ArrayList geometryYArray = new ArrayList();
    //list adrese
    final ArrayList opstineList = new ArrayList();
    final ArrayList naseljaList = new ArrayList();
    final ArrayList ulicaList = new ArrayList();

    /**
     * Saved answers as two parallel lists: the question id and the value at the same index. A
     * question may appear several times, for example once per checked box.
     */
    ArrayList answerIdQuestion = new ArrayList();
    ArrayList answerValue = new ArrayList();
     float y;

    /**
     * The background step is empty. The whole form is built in onPostExecute on the UI thread, so
     * database lookups for sub names also run there.
     */
    private class display_Report extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {


            // These are locals that shadow the activity's layout field.
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativeID);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearScroll);
            // The form is rebuilt from scratch. Clearing both containers keeps a repeated run from
            // stacking a second copy of every view.
            layout.removeAllViews();
            linearLayout.removeAllViews();

            final ArrayList checkboxIds = new ArrayList();
            final ArrayList checkboxList = new ArrayList();

            // Reset because both image loops below recount every photo shown. The camera limit
            // depends on this count.
            numPic = 0;
            int imgBase = 0;
            final TextView tvToolbar = (TextView) findViewById(R.id.tvToolbar);
            tvToolbar.setText(title);

            // A positive update value means the report already has photos on the server. Those are
            // loaded by URL and shown without a delete button.
            if(update > 0){
                if(imageInDB.size() > 0){

                    try{
                        for (ImageDb object : imageInDB){

                            final View childView = getLayoutInflater().inflate(R.layout.list_image_item, null);
                            final String filename = object.getFilename();
                            final Double longitude = object.getLongitude();
                            final Double latitude = object.getLatitude();

                            JSONObject objLocation = new JSONObject();
                            objLocation.put("longitude", longitude);
                            objLocation.put("latitude", latitude);
                            locationImages.put(objLocation);

                            // imgBase numbers ImageView ids across both loops. Server images use
                            // it for their labels, but offline images count their labels from 1
                            // again. For example, 2 server images and 1 offline image give labels
                            // "Slika 1", "Slika 2", then "Slika 1" with id 3.
                            imgBase = imgBase + 1;
                            final ImageView image = (ImageView) childView.findViewById(R.id.listImageView);
                            image.setId(imgBase);
                            String imgUrl;
                            // A hash saved as the text "null" means none is set. The server folder
                            // is then named by the update value instead.
                            if(!questionnaireAnswersInDb.getHash().equals("null")){
                                 imgUrl = "https://reports.example/assets/img/uploads/Questionnaire/"+questionnaireAnswersInDb.getHash()+"/"+filename;
                            } else{
                                 imgUrl = "https://reports.example/assets/img/uploads/Questionnaire/"+update+"/"+filename;
                            }
                            final String s = imgUrl;
                            final ImageButton imageButton = (ImageButton) childView.findViewById(R.id.listCancelBtn);

                            // onPostExecute already runs on the UI thread, so runOnUiThread runs
                            // this block immediately and in loop order.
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
                                    // INVISIBLE keeps the button's space in the row, unlike GONE.
                                    // Server images can't be removed from here.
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
                            // Markers for server images go only onto the map. Only offline image
                            // markers are also kept in markerList.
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

                    int imgFromOffline = 0;

                    // The stored text must be a JSON array of objects with image_name (a file
                    // path), longitude and latitude. Malformed text raises JSONException, and no
                    // offline image is shown.
                    JSONArray jsonImages = new JSONArray(images);

                    if(jsonImages.length() > 0){

                        for(int i = 0; i < jsonImages.length();i++){

                            JSONObject jsonImagesObject = jsonImages.getJSONObject(i);
                            final String imagename = jsonImagesObject.getString("image_name");

                            final double longitudeImg = jsonImagesObject.getDouble("longitude");
                            final double latitudeImg = jsonImagesObject.getDouble("latitude");

                            final File file = new File(imagename);

                            BitmapFactory.Options o2 = new BitmapFactory.Options();

                            // Decodes at 1/8 of the width and height, which is 1/64 of the pixels.
                            // For example, a 4000×3000 photo becomes 500×375. This keeps several
                            // thumbnails in memory at once.
                            o2.inSampleSize = 8;
                            // A missing file throws FileNotFoundException and ends the whole loop.
                            // Images listed after it are not shown.
                            final Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, o2);

                            final View childView = getLayoutInflater().inflate(R.layout.list_image_item, null);
                            imgBase = imgBase + 1;
                            final ImageView image = (ImageView) childView.findViewById(R.id.listImageView);
                            image.setId(imgBase);

                            numPic = numPic + 1;
                            imgFromOffline = imgFromOffline + 1;
                            final String label = "Slika " + imgFromOffline;

                            // This runs immediately for the same reason. imageList therefore
                            // receives offline images in the order they appear in the JSON.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    image.setAdjustViewBounds(true);
                                    image.setImageBitmap(bitmap);
                                    imageList.add(new Image(imagename,longitudeImg,latitudeImg,label));

                                }
                            });
                            ImageButton cancelBtn = (ImageButton) childView.findViewById(R.id.listCancelBtn);
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        // The absolute path identifies which offline image to
                                        // remove.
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
                            // markerList holds only offline image markers, in the same order as
                            // the image rows added here.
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
            // The address starts unchanged. Any pick in the address fields sets this to true.
            haveChangeOnAddress = false;
            // The outer views are stacked the same way: each gets the next curTextViewId and sits
            // below prevTextViewId. For example, the camera button is 1 below 0 (no anchor, so
            // top). Then the heading is 2 below 1, the address box 3 below 2, the question heading
            // 4 below 3, the question box 5 below 4, and submit 6 below 5.
            int prevTextViewId = 0;
            int curTextViewId = 0;

            if(reportsInDb != null){

                try {

                    final Button btnKamera = new Button(EditOfflineReportActivity.this);
                    // The first view is placed below id 0. No child has that id, so the button
                    // sits at the top of the layout.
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


                            // At most 5 photos in total, counting server and offline ones. Taking
                            // a photo also needs GPS enabled and a stored latitude of at least 1.
                            // Otherwise an alert explains what is missing.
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

                    JSONArray jsonAddress = new JSONArray(addressOffline);

                    if (addressOffline.length() > 0) {

                        JSONObject jsonAddressObject = jsonAddress.getJSONObject(0);

                        // A municipality code above 0 means the report carries its own address.
                        // Otherwise the address table is used, and with several rows the values of
                        // the last row remain.
                        if (jsonAddressObject.getInt("opstina") > 0) {

                            ime_opstine = jsonAddressObject.getString("opstina_ime");
                            ime_naselja = jsonAddressObject.getString("naselje_ime");
                            ime_ulice = jsonAddressObject.getString("ulica_ime");
                            kucni_broj = jsonAddressObject.getString("broj");
                            broj_opstine = jsonAddressObject.getInt("opstina");
                            broj_naselja = jsonAddressObject.getInt("naselje");
                            broj_ulice = jsonAddressObject.getLong("ulica");

                        } else {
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
                        // A pre-filled address counts as complete until the user changes a level.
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
                        // The counter advances even though this box has no BELOW source of its own
                        // beyond prevTextViewId. The next outer view then sits below this box.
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

                        opstine = new AutoCompleteTextView(EditOfflineReportActivity.this);
                        opstine.setId(curInfoId += 1);
                        opstine.setHint(ime_opstine);
                        // The fixed width is in pixels, so it varies in size across screen
                        // densities.
                        RelativeLayout.LayoutParams paramsDropDown = new RelativeLayout.LayoutParams(
                                650,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        paramsDropDown.addRule(RelativeLayout.BELOW,prevInfoId);
                        paramsDropDown.setMargins(15,0,15,10);
                        prevInfoId = prevInfoId +1;
                        opstine.setLayoutParams(paramsDropDown);
                        relativeInfo.addView(opstine,paramsDropDown);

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


                        opstine.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {


                                // Opening the list on touch shows all entries without typing.
                                opstine.showDropDown();
                                // Returning false leaves the touch unconsumed, so the field still
                                // gets focus and keyboard input.
                                return false;
                            }
                        });

                        opstine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {

                                ime_opstine = opstine.getAdapter().getItem(position).toString();
                                // Name and code lists run in parallel: the index of a name in
                                // opstineList gives its code in opstineID. With duplicate names,
                                // indexOf picks the first one.
                                int broj = opstineList.indexOf(ime_opstine);
                                broj_opstine = (Integer) opstineID.get(broj);

                                // Changing the municipality invalidates everything below it. The
                                // settlement field is cleared, streets and numbers are hidden, and
                                // the address must be completed again.
                                isAddressDone = false;
                                naseljaAuto.setText("");
                                naseljaAuto.setHint("Izaberi naselje...");
                                ulice.setVisibility(View.GONE);
                                brojevi.setVisibility(View.GONE);
                                haveChangeOnAddress = true;
                                // This loads settlements for the chosen municipality code.
                                fillNaselja(broj_opstine);

                                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                in.hideSoftInputFromWindow(
                                        arg1.getApplicationWindowToken(), 0);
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

                                // Same parallel lookup as for municipalities, through naseljaList
                                // and naseljaID.
                                int broj = naseljaList.indexOf(ime_naselja);
                                broj_naselja = (Integer) naseljaID.get(broj);
                                // A new settlement means street and number must be picked again
                                // before submitting.
                                isAddressDone = false;

                                fillUlice(broj_naselja);

                                brojevi.setVisibility(View.GONE);
                                haveChangeOnAddress = true;

                                ulice.setText("");
                                ulice.setHint("Izaberi ulicu...");

                                brojevi.setVisibility(View.GONE);


                                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                in.hideSoftInputFromWindow(
                                        arg1.getApplicationWindowToken(), 0);

                            }
                        });

                        // File and network reads happen off the UI thread. Filling lists and
                        // adapters is posted back with runOnUiThread.
                        new Thread() {
                            public void run() {

                                try {

                                    progressOpstine.setProgress(30);

                                    // The first cached region row names a file holding the
                                    // municipality list as JSON text.
                                    if (addressOfflineInDB.size() > 0
                                            && addressOfflineInDB.get(0).getArrayOpstine() != null) {

                                        opstinaIme = addressOfflineInDB.get(0).getIme_opstine();
                                        opstineSync = addressOfflineInDB.get(0).getArrayOpstine();
                                        String arrayString;

                                        File file = new File(opstineSync);
                                        if (file.exists()) {
                                            StringBuilder text = new StringBuilder();
                                            try {

                                                BufferedReader br = new BufferedReader(new FileReader(file));
                                                String line;

                                                // Lines are joined without separators. That is
                                                // enough for the JSON parser.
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
                                    // A cached region name is used only when both the name and the
                                    // file path are non-empty. A non-null but empty name loads
                                    // nothing.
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
                                                        // Suggestions start after one typed character.
                                                        opstine.setThreshold(1);
                                                        progressOpstine.setProgress(90);
                                                        opstine.setAdapter(opstineArrayAdapter);

                                                        progressOpstine.dismiss();

                                                        // Only this path shows the settlement dialog before
                                                        // loading settlements for the saved municipality
                                                        // code.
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
                                        // The connection uses the activity's own SSL socket
                                        // factory instead of the default one.
                                        connection.setSSLSocketFactory(sslSocketFactory);
                                        InputStream inStream = connection.getInputStream();
                                        String str = IOUtils.toString(inStream);
                                        final JSONObject json = new JSONObject(str);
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
                                        opstine.setHint("U offline modu, morate imati učitan region!");
                                        opstine.setEnabled(false);
                                    }

                                    // This runs after whichever branch was taken, including when
                                    // nothing was loaded.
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
                            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {

                                ime_ulice = ulice.getAdapter().getItem(position).toString();
                                int broj = ulicaList.indexOf(ime_ulice);
                                // uliceID must hold Long values. Any other numeric type throws
                                // ClassCastException here.
                                broj_ulice = (Long) uliceID.get(broj);
                                isAddressDone = false;

                                // The numbers dialog is shown before the load starts.
                                progressBrojevi.show();

                                fillBrojevi(broj_ulice, ime_ulice);

                                brojevi.setText("");
                                brojevi.setHint("Izaberi broj...");
                                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                in.hideSoftInputFromWindow(
                                        arg1.getApplicationWindowToken(), 0);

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

                            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {

                                JSONObject objectAddress = new JSONObject();
                                try {

                                    // The position indexes brojeviID, geometryXArray and
                                    // geometryYArray directly. These lists must be filled in the
                                    // same order as the adapter items.
                                    Long brojId = (Long) brojeviID.get(position);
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

                                    // Only choosing a house number marks the address complete
                                    // again.
                                    isAddressDone = true;

                                    // Each number pick appends a full address object. Earlier
                                    // picks stay in answerAddress.
                                    answerAddress.put(objectAddress);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                in.hideSoftInputFromWindow(
                                        arg1.getApplicationWindowToken(), 0);

                            }
                        });

                        brojevi.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {


                                // 130 is View.FOCUS_DOWN. The field takes focus before its list
                                // opens.
                                brojevi.requestFocus(130);
                                brojevi.showDropDown();
                                return false;
                            }
                        });

                    }

                    try {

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

                        // The decimal rules are rebuilt with the form. Clearing them keeps a
                        // rebuild from adding duplicate tags.
                        patternTag.clear();
                        patternArray.clear();

                        if (questionInDB.size() > 0) {


                            for (Question questionList : questionInDB) {

                                int idQuestionnaire = questionList.getQuestionnaire_id();
                                int question_id = questionList.getId();
                                String name = questionList.getName();
                                String type = questionList.getType();
                                int required = questionList.getRequired();

                                //TextView

                                if (prev_question != question_id) {

                                    curQuestionId = curQuestionId + 1;
                                    TextView textView = new TextView(EditOfflineReportActivity.this);

                                    String text;
                                    if (required == 1) {

                                        // Required questions get a red asterisk through HTML. The
                                        // name is inserted as is, so markup in a question name is
                                        // rendered.
                                        text = name + " " + "<font color='red'>*</font>";
                                    } else {
                                        text = name;
                                    }


                                    textView.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
                                    textView.setTextSize(20);
                                    final String tagTextView = "textView_" + curQuestionId;
                                    textView.setTag(tagTextView);
                                    textView.setId(curQuestionId);
                                    // The tag of the question title is stored with every answer
                                    // view built for this question. Answers can then be traced
                                    // back to their title.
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

                                // The title tag of the current question is carried forward. The
                                // next row can then reuse it when it belongs to the same question.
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


                                    answerList.add(new AnswerList(idQuestionnaire, question_id, tagTbText, "tb", required, tvField));

                                    // Saved answers are found by question id: the index in
                                    // answerIdQuestion gives the value in answerValue. Without a
                                    // saved answer, the field shows a hint.
                                    if(answerValue.size() > 0){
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


                                    // Loads the options of this dropdown question synchronously
                                    // from the local database.
                                    final List<Sub_names> subNamesDD = MyAppDatabase.getInstance(getApplicationContext()).myDao().loadSubNamesByQuestionId(question_id);
                                    // A dropdown question without sub names adds no view and does
                                    // not advance the id counters.
                                    if (subNamesDD.size() > 0) {

                                        ArrayList spinnerList = new ArrayList();

                                        // The first spinner entry is the saved answer or a
                                        // placeholder. The sub names start at index 1.
                                        if(answerValue.size() > 0){
                                            int position = answerIdQuestion.indexOf(question_id);

                                            if(position >= 0){
                                                final String answer = (String) answerValue.get(position);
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


                                        // The dropdown rows use the bordered item layout, while
                                        // the closed spinner uses the platform layout.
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

                                    // These lists hold only the boxes of the checkbox question
                                    // being built.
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

                                            // Every checkbox gets its own answer entry under the
                                            // same question id.
                                            answerList.add(new AnswerList(idQuestionnaire, question_id, tagCHECKBOX, "cb", required, tvField));

                                            checkBox.setTextSize(14);

                                            checkBox.setText(sub_name);

                                            if(answerValue.size() > 0){
                                                // The saved answer is looked up by its text first.
                                                // The question id at that same index must also
                                                // match. indexOf returns the first match, so only
                                                // the first saved answer with this text is checked.
                                                int position = answerValue.indexOf(sub_name);

                                                if(position >= 0){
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

                                    int num_dec = questionList.getDecimal();

                                    // patternTag and patternArray run in parallel. A decimal
                                    // field's tag and its allowed number of decimals share the
                                    // same index.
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

                                    // The id is copied into a final local so the click listener
                                    // can capture it.
                                    final int dateId = curQuestionId;
                                    viewDate.setTextSize(16);
                                    viewDate.setTypeface(null, Typeface.BOLD);
                                    viewDate.setTextColor(Color.parseColor("#7698a4"));

                                    Calendar c = Calendar.getInstance();
                                    // Unanswered date questions default to today, formatted for
                                    // the device locale.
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

                                            // The id of the tapped date view is stored before the
                                            // picker opens. The chosen date can then be matched to
                                            // this view.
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
                                    // Buttons are stacked by the group's vertical orientation, not
                                    // by BELOW rules.
                                    rg.setOrientation(RadioGroup.VERTICAL);
                                    rg.setId(curQuestionId);
                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    lp.addRule(RelativeLayout.BELOW,prevQuestionId);
                                    lp.setMargins(15,0,15,10);
                                    prevQuestionId = prevQuestionId +1;
                                    rg.setLayoutParams(lp);

                                    // Radio buttons get ids of the form group id × 100 plus their
                                    // position. For example, group 7 gets buttons 701, 702 and so
                                    // on. This keeps them apart from the small sequential ids used
                                    // for the other question views, as long as those ids stay low.
                                    int idRadioBtn = curQuestionId * 100;

                                    final String tag = "radio_" + curQuestionId;
                                    rg.setTag(tag);

                                    answerList.add(new AnswerList(idQuestionnaire, question_id, tag, "radio", required, tvField));

                                    int radio_id_questions = question_id;

                                    // Loads the options of this radio question. An empty result
                                    // adds no group to the form.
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

                                            if(answerValue.size() > 0){
                                                int position = answerIdQuestion.indexOf(question_id);

                                                if(position >= 0){
                                                    final String answer = (String) answerValue.get(position);
                                                    if(answer.equals(sub_name)){
                                                        // A saved answer that matches this button is added
                                                        // to the radio lists right away. That way an answer
                                                        // the user never touches is still present in
                                                        // radioIds and radioAnswers.
                                                        radioIds.add(radio_id_questions);
                                                        radioAnswers.add(sub_name);
                                                        radioButton.setChecked(true);
                                                    }

                                                }
                                            }

                                            radioButton.setLayoutParams(paramsRadioBtn);
                                            rg.addView(radioButton);
                                        }

                                        // The id is copied into a final local so the change
                                        // listener can capture it.
                                        final int finalRadio_id_questions = radio_id_questions;

                                        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                RadioButton rb = (RadioButton) findViewById(checkedId);


                                                // The lists radioIds and radioAnswers run in
                                                // parallel. An entry removed from one must be
                                                // removed at the same index from the other. Every
                                                // answer text in this group is removed first, so the
                                                // group keeps at most one stored answer after a
                                                // change.
                                                int count = rg.getChildCount();

                                                for (int i = 0; i < count; i++) {
                                                    final View o = rg.getChildAt(i);
                                                    if (o instanceof RadioButton) {
                                                        RadioButton rb2 = (RadioButton) o;
                                                        rb2.setChecked(false);

                                                        String answerRb2 = (String) rb2.getText();

                                                        int position = radioAnswers.indexOf(answerRb2);
                                                        if (position >= 0) {
                                                            // The same position is removed from both lists so
                                                            // they stay in step. Removing from only one would
                                                            // pair the remaining answers with the wrong question
                                                            // ids.
                                                            radioIds.remove(position);
                                                            radioAnswers.remove(position);
                                                        }
                                                    }
                                                }

                                                rb.setChecked(true);

                                                String answerRb = (String) rb.getText();

                                                // This records the newly checked answer with this
                                                // question's id. Combined with the removal loop
                                                // above, the group has exactly one entry after each
                                                // change.
                                                radioIds.add(finalRadio_id_questions);
                                                radioAnswers.add(answerRb);

                                            }
                                        });

                                        // The group is added only when it has options, after all
                                        // buttons are in place.
                                        relativeQuestion.addView(rg, lp);
                                    }
                                }

                                // This remembers the question id so the next row can tell whether
                                // it belongs to the same question.
                                prev_question = question_id;
                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The dialog is shown only once submission starts.
                    progresInsert = new ProgressDialog(EditOfflineReportActivity.this);
                    progresInsert.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progresInsert.setMessage("Izmena offline izveštaja...");
                    progresInsert.setIndeterminate(true);
                    progresInsert.setCancelable(false);

                    final Button btnSubmit = new Button(EditOfflineReportActivity.this);
                    // The submit button continues the outer id sequence and sits below the last
                    // outer view.
                    int idSubmitBtn = curTextViewId += 1;
                    btnSubmit.setId(idSubmitBtn);
                    btnSubmit.setText("POTVRDI");

                    // When the address is not collected as 1, the address is treated as complete
                    // and unchanged from the start.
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

                                if (address_data == 1) {

                                    if (!haveChangeOnAddress) {

                                        // The address is required but was left untouched. A
                                        // placeholder address with zero codes and "nema" as the
                                        // number is appended before posting.
                                        progresInsert.show();
                                        JSONObject objectAddress = new JSONObject();
                                        objectAddress.put("opstina", 0);
                                        // On Android, JSONObject.put with a null value removes the
                                        // key. So this placeholder holds only opstina, naselje,
                                        // broj, x and y.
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

                                        // Posting a changed address requires that the user went
                                        // all the way to a house number. Choosing that number sets
                                        // isAddressDone and appends to answerAddress.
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


}
