package obsanex.com.and_rgzv;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.views.overlay.Marker;

/**
 * Screen for editing a report: photos with matching map markers, and questionnaire answers that
 * are validated before they are posted.
 */
public class EditOfflineReportActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * imageId and picId give ids to each new image view and its remove button. Both only increase.
     */
    int imageId;
    int picId;
    int newPic;
    String mCurrentPhotoPath;
    /**
     * Capture time minus 10 seconds in yyyyMMddHHmmss form. It is the lower bound used when
     * deleting the gallery copy.
     */
    String curDate;
    /**
     * Id of the TextView that onDateSet writes the chosen date into.
     */
    int dateViewID;
    /**
     * Values below 1 in both coordinates are treated as no location fix yet.
     */
    private double latitude;
    private double longitude;
    ProgressDialog progresInsert;
    /**
     * patternTag holds field ids, and patternArray holds the allowed decimal count at the same
     * position.
     */
    ArrayList patternArray = new ArrayList();
    ArrayList patternTag = new ArrayList();
    RelativeLayout layout;

    /**
     * imageList and markerList share positions, so an image and its marker are removed together.
     */
    List<Image> imageList = new ArrayList<Image>();
    ArrayList<Marker> markerList = new ArrayList<Marker>();

    /**
     * radioIds holds question ids, and radioAnswers holds the chosen answer at the same position.
     */
    private ArrayList radioAnswers = new ArrayList();
    private ArrayList radioIds = new ArrayList();

    RgzMapView mapView;
    String tvField;

    Bitmap bitmap = null;

    public void displayReport(){}

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

        // month is zero-based in both DatePicker and Calendar, so it is passed through unchanged.
        // The text follows the default date format of the device locale.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        String currentDateString = DateFormat.getDateInstance().format(c.getTime());

        // dateViewID must hold the id of the target TextView before the dialog is shown.
        TextView tvDatePicker = (TextView) findViewById(dateViewID);
        tvDatePicker.setText(currentDateString);
    }

    //Provera postojanja dostupne internet konekcije
    final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so that case counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home button, goes through the same confirmation.
        onBackPressed();
        return true;
    }

    //Na back klik prikaz potvrdjivanja
    @Override
    public void onBackPressed() {
        //Kreiranje alert dijaloga
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Da li ste sigurni?");
        builder.setPositiveButton("Da", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming moves to SearchActivity without saving anything from this screen.
                Intent intetnt = new Intent(EditOfflineReportActivity.this, SearchActivity.class);
                startActivity(intetnt);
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

    //Click listener klik na slikanje
    public void takePhoto(){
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
                // The authority must match the FileProvider declared for the app, or getUriForFile
                // throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(this, "com.example.android.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 10 is the one onActivityResult checks.
                startActivityForResult(takePictureIntent, 10);
                // The Handler is created on the UI thread, so the delayed retry runs on the main
                // looper.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Ako nijesmo dobili vrijednosti koordinata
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

    //Obrada slike nakon slikanja
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed captures are ignored, and the capture file is not read.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            try {
                //Vreme slikanja (10 sekundi ranije) za brisanje slike iz galerije
                Calendar now = Calendar.getInstance();
                // The 10 second margin lets deleteLastCapturedImage accept a gallery copy taken
                // slightly before the result arrived. curDate must be set before that call, which
                // reads it.
                now.add(Calendar.SECOND, -10);
                curDate = new SimpleDateFormat("yyyyMMddHHmmss").format(now.getTime());
                pozoviLokaciju();

                File file = new File(mCurrentPhotoPath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at 1/8 of each side, which is 1/64 of the pixels. A 4000x3000 photo
                // becomes 500x375, keeping the preview small in memory.
                options.inSampleSize = 8;
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
                // Rotation is applied only when it is enabled in the stored user settings, using
                // the stored degree.
                if (UserLocalStore.userLocalStore.getRotation()) {
                    int rotationDegree = UserLocalStore.userLocalStore.getRotationDegree();
                    bitmap = rotate(bitmap, rotationDegree);
                }

                if (bitmap != null) {
                    //Dodavanje slike u listu slika
                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearScroll);
                    View childView = getLayoutInflater().inflate(R.layout.list_image_item, null);

                    // imageId, picId and newPic only grow. Each added photo therefore gets a new
                    // label, such as "Nova slika 3", even after earlier photos were removed.
                    imageId++;
                    ImageView image = (ImageView) childView.findViewById(R.id.listImageView);
                    image.setId(imageId);
                    image.setImageBitmap(bitmap);
                    image.setAdjustViewBounds(true);

                    picId++;
                    ImageButton cancelBtn = (ImageButton) childView.findViewById(R.id.listCancelBtn);
                    cancelBtn.setId(picId);

                    newPic++;
                    String label = "Nova slika " + newPic;
                    TextView tekstSlike = (TextView) childView.findViewById(R.id.listTextView);
                    tekstSlike.setText(label);
                    linearLayout.addView(childView);

                    File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    String imageFileName = "JPEG_geo_" + timeStamp + "_";
                    // The copy is kept in the app's own pictures folder under a unique temp name.
                    // The remove button below finds the list entry by this exact absolute path, so
                    // the entry stored for it must carry the same path.
                    final File savefile = File.createTempFile(imageFileName, ".jpg", storageDir);

                    new Encode_image(savefile, mCurrentPhotoPath, label).execute();
                    // Removes the copy that the camera app may have left in the public gallery,
                    // since the photo is kept in the app's own folder.
                    deleteLastCapturedImage();

                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removeImage(savefile.getAbsolutePath());
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Prevelika slika za za učitavanje, pokušajte ponovo!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static Bitmap rotate(Bitmap bitmap, int degree) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        // For 90 or 270 degrees the result's width and height are swapped. Filtering smooths the
        // resampled pixels.
        mtx.setRotate(degree);

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    //Brisanje slike koja je nastala pozivom
    public void deleteLastCapturedImage() {
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.MIME_TYPE
        };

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
            // DATE_TAKEN holds milliseconds since the epoch. Reformatting it with the same pattern
            // as curDate makes the two values directly comparable.
            Long dateString = Long.valueOf(formatter.format(new Date(Long.parseLong(timestamp))));
            long mil = Long.valueOf(curDate);
            File imageFile = new File(imageLocation);
            // The timestamps are compared as plain numbers. This works because yyyyMMddHHmmss puts
            // fixed-width fields from most to least significant, so a later moment always gives a
            // larger number. A photo is deleted only if it is under DCIM, still exists on disk and
            // was taken no earlier than curDate.
            if (imageFile.exists() && imageLocation.contains(folder) && mil <= dateString) {   // Ova provjera je ako je poslednja slika nastala  pozivom i smjeti se obrisati iz fotka galerijr
                long id = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media._ID));

                Uri deleteUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                contentResolver.delete(deleteUri, null, null);
            }
        }
    }

    //Brisanje slike sa liste slika
    public void removeImage(String path) {
        int index = 0;
        for (int i = 0; i < imageList.size(); i++) {
            Image list = imageList.get(i);
            String imagePath = list.getImage_name();
            index = i;
            if (imagePath.equals(path)) {
                break;
            }
        }
        // imageList and markerList are kept in the same order. The position found in one is used
        // to remove the matching marker from the other.
        imageList.remove(index);
        File file = new File(path);
        file.delete();
        //sredjivanje markera na mapi
        if (markerList.get(index) != null) { //nije null
            Marker marker = markerList.get(index);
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
     * Reads and validates the answer for every question, marking problems on the views. The
     * answers are posted together with the images for report_id only when no question failed.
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
        ArrayList errors = new ArrayList();
        errors.clear();

        for (int k = 0; k < myList.size(); k++) {
            JSONObject jsObj = new JSONObject();
            try {
                // Progress advances by one per question, starting at 10.
                int count = k + 10;
                progresInsert.setProgress(count);

                // The questionnaire id always comes from the first entry, so all entries are
                // expected to belong to one questionnaire.
                idQuestionnaire = myList.get(0).getIdQuestionnaire();
                //Preuzimamo vrijednosti
                type = myList.get(k).getFieldType();
                fieldId = myList.get(k).getIdField();
                required = myList.get(k).getRequired();
                String tvFieldID = myList.get(k).getTvField();
                questionId = myList.get(k).getIdQuestion();

                //Dobijamo main layout
                RelativeLayout relView = (RelativeLayout) findViewById(R.id.relativeQuestionnaireActivity);
                // Each answer view is found by using its field id as the view tag. The title view
                // that shows errors is found the same way by tvField.
                view = (View) relView.findViewWithTag(fieldId);

                //U zavisnosti od toga koje je pitanje bitno nam je da li to neko odgovorio TJ. da li je pitanje vezano za dati ID,i ako jeste u kom [LinearLayout (u sustini radio btn mogu biti unutra), ili se mora odraditi posebna provera jer su u odvojenim LL ]
                //ako je EditText imamo odgovor u njemu
                if (view instanceof EditText) {
                    try {
                        if (type.equals("decimal")) {
                            //Ako provjeravamo type Decimal
                            EditText myEditText = (EditText) view.findViewWithTag(fieldId);
                            String value = myEditText.getText().toString();
                            if (!value.equals("")) {

                                // patternTag and patternArray are parallel: the position of the
                                // field id in patternTag gives its decimal count in patternArray.
                                // A field id missing from patternTag makes get(-1) throw, and the
                                // outer catch then abandons the whole submission.
                                int indexPat = patternTag.indexOf(fieldId); //Vracamo index za dati field
                                int num_dec = (int) patternArray.get(indexPat); //Vraca broj decimala za traženo pitanje
                                // The value must be digits, one or more commas, then at most
                                // num_dec digits. With num_dec of 2, "3,14" and "3," match, while
                                // "3,141" and "3.14" do not.
                                Pattern pattern = Pattern.compile("^\\d+[\\,]+\\d{0,"+num_dec+"}$");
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
                                    myEditText.setError("Vrednost mora imati decimale, odvojene jednim [ , ] i može imati najvise " + num_dec + " decimala!");
                                    if (!errors.contains(questionId)) {
                                        errors.add(questionId);
                                    }

                                }

                            } else {
                                //Ako je pitanje required ali ovde je prazan
                                if (required == 1) {
                                    View tithelVew = (View) relView.findViewWithTag(tvFieldID);
                                    if (tithelVew instanceof TextView) {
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
                                    View tithelVew = (View) relView.findViewWithTag(tvFieldID);
                                    if (tithelVew instanceof TextView) {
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
                                    View tithelVew = (View) relView.findViewWithTag(tvFieldID);
                                    if (tithelVew instanceof TextView) {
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

                                View tithelVew = (View) relView.findViewWithTag(tvFieldID);
                                if (tithelVew instanceof TextView) {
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
                                    View tithelVew = (View) relView.findViewWithTag(tvFieldID);
                                    if (tithelVew instanceof TextView) {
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
                        if (type.equals("dd")) {
                            Spinner mySpinner = (Spinner) view.findViewWithTag(fieldId);

                            if (mySpinner.getSelectedItem() != null) {

                                // The placeholder entry counts as no answer.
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
                                        // This text only adds the error icon. The message the user
                                        // sees is set with setText below.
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
                            // radioIds and radioAnswers are parallel. An unanswered question gives
                            // index -1, and the resulting IndexOutOfBoundsException is handled
                            // below as a missing answer.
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
                                View tithelVew = (View) relView.findViewWithTag(tvFieldID);
                                if (tithelVew instanceof TextView) {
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
                        if (required == 1) {
                            //Ako je pitanje required ali ovde je prazan
                            View tithelVew = (View) relView.findViewWithTag(tvFieldID);
                            if (tithelVew instanceof TextView) {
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
                // Spinner questions are left out here because their branch above already marks a
                // missing required answer on the spinner itself.
                if (required == 1 && !type.equals("dd")) {
                    //Ako je pitanje required
                    if (requiredArray.toString().contains(String.valueOf(questionId))) {
                        if (type.equals("cb")) {
                            if (requiredArray.toString().contains(String.valueOf(questionId))) {
                                if (errors.contains(questionId)) {
                                    int index = errors.indexOf((Integer) questionId);
                                    errors.remove(index);
                                }
                            }
                        }
                        View tithelVew = (View) relView.findViewWithTag(tvFieldID);
                        if (tithelVew instanceof TextView) {
                            TextView tvError = (TextView) relView.findViewWithTag(tvFieldID);
                            tvError.requestFocus();
                            tvError.setError(null);
                        }

                    } else {
                        //Prikazati greske
                        View tithelVew = (View) relView.findViewWithTag(tvFieldID);
                        if (tithelVew instanceof TextView) {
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
                // An unexpected failure on any one question abandons the whole submission, and
                // nothing is posted.
                e.printStackTrace();
                progresInsert.dismiss();
                return;
            }
        }

                /* U pozadini ishakamo jsArray Tj. odgovore
                   ako nema gresaka! */
        if (errors.size() == 0) {
            new PostImagesAsyncTask(jsArray, idQuestionnaire, report_id).execute();
        } else {
            progresInsert.dismiss();
        }

    }

}
