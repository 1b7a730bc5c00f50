package obsanex.com.and_rgzv;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.squareup.picasso.Picasso;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;

/**
 * Edits an existing report. It shows saved and new images with map markers, checks the
 * questionnaire answers and posts them, and loads settlement suggestions for a municipality.
 */
public class EditReportsActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    String mCurrentPhotoPath;
    private double longitude, latitude;
    int newPic;
    int numPic;
    RelativeLayout layout;
    int picId;
    /**
     * patternTag and patternArray are parallel. The field tag at index n in patternTag has its
     * allowed number of decimals at index n in patternArray.
     */
    ArrayList patternArray = new ArrayList();
    ArrayList patternTag = new ArrayList();
    List<Image> imageList = new ArrayList<>();
    List<ImageDb> imagesInDb;
    List<ImageDb> imageListDelete = new ArrayList<>();
    JSONArray locationImages = new JSONArray();
    /**
     * radioIds and radioAnswers are parallel. The chosen answer for the question id at index n is
     * at index n.
     */
    private ArrayList radioAnswers = new ArrayList();
    private ArrayList radioIds = new ArrayList();
    private String title;
    ProgressDialog progresInsert;
    RgzMapView mapView;
    int reports_id;
    String hash;
    String tvField;
    List<AddressOffline> addressOfflineInDB;

    /**
     * New images (Image) and saved images (ImageDb) keep their markers in separate maps, each
     * keyed by its own object.
     */
    HashMap<Image, Marker> markerList = new HashMap<>();
    HashMap<ImageDb, Marker> markerImageDbList = new HashMap<>();

    /**
     * Rebuilds the image strip from scratch, with saved images not marked for deletion first and
     * then new ones. The counters restart so labels stay consecutive after a removal.
     */
    public void refreshImages() {
        this.numPic = 0;
        this.newPic = 0;
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearScroll);
        linearLayout.removeAllViews();
        if (this.imagesInDb.size() > 0){
            try {
                int imgBase = 0;
                for (final ImageDb imageDb : this.imagesInDb) {
                    // Images queued in imageListDelete stay hidden even though they are still in
                    // imagesInDb.
                    if (!this.imageListDelete.contains(imageDb)) {
                        View childView = getLayoutInflater().inflate(R.layout.list_image_item, null);
                        String filename = imageDb.getFilename();
                        Double longitude = imageDb.getLongitude();
                        Double latitude = imageDb.getLatitude();
                        final JSONObject objLocation = new JSONObject();
                        objLocation.put("longitude", longitude);
                        objLocation.put("latitude", latitude);
                        this.locationImages.put(objLocation);
                        imgBase++;
                        final ImageView image = childView.findViewById(R.id.listImageView);
                        // Saved image views get ids 1, 2, 3 in display order, skipping queued
                        // deletions.
                        image.setId(imgBase);
                        String imgUrl;
                        // The hash is compared with the text "null", not with a null reference.
                        // When it equals that text, the server folder is named by the report id
                        // instead.
                        if (hash.equals("null")){
                            imgUrl = "https://reports.example/assets/img/uploads/Questionnaire/" + reports_id + "/" + filename;
                        }else{
                            imgUrl = "https://reports.example/assets/img/uploads/Questionnaire/" + hash + "/" + filename;
                        }
                        ImageButton cancelBtn = (ImageButton) childView.findViewById(R.id.listCancelBtn);
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Saved images are removed by their database entry and new ones,
                                // below, by file path. removeImage gets the other argument as
                                // null.
                                removeImage(null, imageDb);
                            }
                        });

                        final String imageUrl = imgUrl;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Picasso.with(EditReportsActivity.this.getApplicationContext()).load(imageUrl).into(image);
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
                        // Three saved images with the second queued for deletion are labelled
                        // "Slika 1" and "Slika 2", and their markers get the same titles.
                        final String label = "Slika " + this.numPic;
                        TextView tekstSlike = (TextView) childView.findViewById(R.id.listTextView);
                        tekstSlike.setText(label);

                        //Postavljanje markera slika na mapu
                        GeoPoint startPoint = new GeoPoint(latitude.doubleValue(), longitude.doubleValue());
                        Marker marker = new Marker(mapView);
                        marker.setPosition(startPoint);
                        marker.setTitle(label);
                        // Anchor (0.5, 1) puts the bottom centre of the icon on the point, so the
                        // pin tip marks the photo location.
                        marker.setAnchor(0.5f, 1);
                        this.mapView.getOverlays().add(marker);
                        // Only the first marker made for a saved image is kept in the map.
                        if (!this.markerImageDbList.containsKey(imageDb)) {
                            this.markerImageDbList.put(imageDb, marker);
                        }
                        linearLayout.addView(childView);
                    }
                }
            } catch (JSONException e12) {
                e12.printStackTrace();
            }
        }else{
            Log.e("Error: ", "Nema podataka za pitanja");
        }
        for (int i = 0; i < this.imageList.size(); i++) {
            final View childView = getLayoutInflater().inflate(R.layout.list_image_item, null);
            final String imagepath = this.imageList.get(i).getImage_name();
            this.picId++;
            final ImageView image = childView.findViewById(R.id.listImageView);
            image.setId(picId);
            // runOnUiThread runs the block at once when already on the UI thread and otherwise
            // posts it there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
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

            // New images are numbered apart from saved ones. Two saved and two new give "Slika 1",
            // "Slika 2", "Nova slika 1" and "Nova slika 2".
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

    /**
     * The file is named JPEG_yyyyMMdd_HHmmss_ followed by a random part from createTempFile, so
     * two photos taken in the same second still get distinct files. The path is kept in
     * mCurrentPhotoPath for reading the picture back.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        this.mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Asks for confirmation before leaving. "Otkaži" only closes the dialog and keeps the user on
     * the screen.
     */
    public void back(){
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

    /**
     * Checks every answer in list and builds one JSON object per given answer. Posting starts only
     * when no question ended with an error. Otherwise the progress dialog closes and the field
     * errors stay visible for correction.
     */
    public void postAnswers(List<AnswerList> list, int report_id){
        JSONArray jsonArray = new JSONArray();
        ArrayList requiredArray = new ArrayList();
        ArrayList errors = new ArrayList();
        int i = 0;
        errors.clear();
        // Taken from the first entry, so all entries are treated as one questionnaire. An empty
        // list leaves it at 0 and, with no errors, posts an empty answer array.
        int idQuestionnaire = 0;
        while (i < list.size()) {
            JSONObject answer = new JSONObject();
            try{
                int i2 = i + 10;
                // The third entry (i = 2) sets the progress to 12.
                progresInsert.setProgress(i2);
                idQuestionnaire = list.get(0).getIdQuestionnaire();
                String type = list.get(i).getFieldType();
                String idField = list.get(i).getIdField();
                final int required = list.get(i).getRequired();
                final String tvField = list.get(i).getTvField();
                final int idQuestion = list.get(i).getIdQuestion();
                RelativeLayout relView = (RelativeLayout) findViewById(R.id.relativeQuestionnaireActivity);
                // Each input is found by its idField tag. Its label, which carries the error icon,
                // is found by the tvField tag.
                View view = relView.findViewWithTag(idField);
                int indexPat;
                int num_dec;
                String value = null;
                // EditText and CheckBox both extend TextView, so they must be tested before the
                // plain TextView branch below. If they came after it, text inputs and checkboxes
                // would fall into the date handling and be skipped.
                if (view instanceof EditText){
                    try{
                        if (type.equals("decimal")) {
                            EditText decimalText = view.findViewWithTag(idField);
                            value = decimalText.getText().toString();
                            if (!value.equals("")) {
                                // indexOf returns -1 for a tag missing from patternTag, and get
                                // then throws. The outer catch closes the progress dialog and
                                // returns without posting.
                                indexPat = this.patternTag.indexOf(idField);
                                num_dec = ((Integer) this.patternArray.get(indexPat)).intValue();
                                // Accepts digits, a comma separator and at most num_dec decimal
                                // digits. A dot is not accepted. With num_dec = 2, "12,5" and
                                // "12," pass, while "12" and "12,345" fail.
                                Pattern pattern = Pattern.compile("^\\d+[\\,]+\\d{0,"+num_dec+"}$");
                                Matcher matcher = pattern.matcher(value);
                                if (matcher.matches()) {
                                    requiredArray.add(idQuestion);
                                    answer.put("id_question", idQuestion);
                                    answer.put("answer", value);
                                    answer.put("type", type);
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
                                // Digits only, so "-5", "1,0" and " 7" are rejected.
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
                            // Free text: any non-empty value is accepted as it is.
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
                    catch (JSONException e2) {
                        e2.printStackTrace();
                        // 1 is Toast.LENGTH_LONG.
                        Toast.makeText(this, "Izvinite, došlo je do neke greske u sistemu. Pokušajte ponovo.", 1).show();
                        progresInsert.dismiss();
                    }
                }else if (view instanceof CheckBox){
                    if (view instanceof CheckBox && type.equals("cb")) {
                        try {
                            CheckBox myCheckBox = view.findViewWithTag(idField);
                            // Only a checked box records an answer, using the box's own text. An
                            // unchecked box adds nothing and is left to the required check below.
                            if (myCheckBox.isChecked()) {
                                answer.put("id_question", idQuestion);
                                requiredArray.add(idQuestion);
                                String valueCB = myCheckBox.getText().toString();
                                answer.put("answer", valueCB);
                                answer.put("type", type);
                                View tv = relView.findViewWithTag(tvField);
                                if (tv instanceof TextView){
                                    TextView tvError = (TextView) relView.findViewWithTag(tvField);
                                    tvError.setError(null);
                                }
                                jsonArray.put(answer);
                            }
                        } catch (Exception e5) {
                            e5.printStackTrace();
                            Toast.makeText(this, "Izvinite, došlo je do neke greske u sistemu. Pokušajte ponovo.", 1).show();
                        }
                    }
                }else if (view instanceof TextView){
                    try {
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
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        Toast.makeText(this, "Izvinite, došlo je do neke greske u sistemu. Pokušajte ponovo.", 1).show();
                        progresInsert.dismiss();
                    }
                }else if (view instanceof Spinner){
                    try {
                        if (type.equals("dd")){
                            Spinner mySpinner = view.findViewWithTag(idField);
                            if (mySpinner.getSelectedItem() != null) {
                                // "Izaberi..." is the placeholder entry and counts as no answer.
                                if (!mySpinner.getSelectedItem().toString().equals("Izaberi...")) {
                                    answer.put("id_question", idQuestion);
                                    requiredArray.add(idQuestion);
                                    String valueDD = mySpinner.getSelectedItem().toString();
                                    answer.put("answer", valueDD);
                                    answer.put("type", type);
                                    jsonArray.put(answer);
                                } else if (required == 1) {
                                    // A Spinner has no error slot, so the shown item view is
                                    // marked instead. The selection itself stays on the
                                    // placeholder.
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
                    }catch (JSONException e2) {
                        e2.printStackTrace();
                        Toast.makeText(this, "Izvinite, došlo je do neke greske u sistemu. Pokušajte ponovo.", 1).show();
                        progresInsert.dismiss();
                    }
                }
                // Radio answers come from radioIds and radioAnswers, not from a view. If a
                // question id is missing from radioIds, indexOf gives -1 and the exception reaches
                // the outer catch, which stops the whole submission.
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
                        } catch (JSONException e3) {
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
                // Dropdowns are left out because their branch already reports a missing choice on
                // the spinner. Any other required question with no recorded answer gets the error
                // on its label. A recorded one has its error cleared.
                if (required == 1 && !type.equals("dd")) {
                    if (!requiredArray.toString().contains(String.valueOf(idQuestion))) {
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
                        // Several checkbox entries can share an idQuestion. An unchecked one
                        // earlier in the list may have logged an error before a later checked one
                        // recorded the answer, so that error is withdrawn here and the submission
                        // can go ahead.
                        if (type.equals("cb") && requiredArray.toString().contains(String.valueOf(idQuestion)) && errors.contains(idQuestion)){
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
                // Advances only after an entry is handled. Any failure that reaches the catch
                // below closes the progress dialog and returns without posting.
                i++;
            }catch (Exception e6){
                e6.printStackTrace();
                progresInsert.dismiss();
                return;
            }
        }
        if (errors.size() == 0){
            new PostImagesAsyncTask(jsonArray, idQuestionnaire, report_id).execute(new String[0]);
        }else{
            progresInsert.dismiss();
        }
    }

    final ArrayList naseljaID = new ArrayList();
    final ArrayList naseljaList = new ArrayList();
    AutoCompleteTextView naseljaAuto;
    int broj_naselja;
    String ime_naselja;

    ProgressDialog progressNaselja;

    /**
     * If the first cached offline address belongs to municipality maticni, its settlement is
     * reused. Streets load for it, the cached name is shown when offline, and getNaseljaNew gets
     * the cached settlement number when online. Otherwise the full list is loaded online, while
     * offline only a hint is shown.
     */
    public void fillNaselja(int maticni) {
        boolean completeNaselja;
        progressNaselja.show();
        try{
            naseljaID.clear();
            naseljaList.clear();
            completeNaselja = false;

            // Only the first cached row is consulted.
            if (addressOfflineInDB.size() > 0) {
                int maticni_opstine = addressOfflineInDB.get(0).getBroj_opstine();
                int naseljeLoad = addressOfflineInDB.get(0).getBroj_naselja();
                String naseljeIme = addressOfflineInDB.get(0).getIme_naselja();
                broj_naselja = naseljeLoad;
                ime_naselja = naseljeIme;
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
                    // Threshold 1 shows suggestions after the first typed character.
                    naseljaAuto.setThreshold(1);
                    naseljaAuto.setVisibility(View.VISIBLE);
                }
            }

            if (!completeNaselja) {
                if (!isNetworkAvailable()) {
                    naseljaAuto.setHint("U offline modu, morate imati učitan region!");
                }else{
                    getNaselja(maticni);
                }
            }
            // Closes the progress dialog on every path that reaches here, including when nothing
            // was loaded.
            progressNaselja.dismiss();
        }catch(Exception e){
            e.printStackTrace();
            progressNaselja.dismiss();
        }
    }
}
