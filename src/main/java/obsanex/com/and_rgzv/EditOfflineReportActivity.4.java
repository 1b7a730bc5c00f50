package obsanex.com.and_rgzv;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.views.overlay.Marker;

public class EditOfflineReportActivity extends AppCompatActivity implements
        DatePickerDialog.OnDateSetListener {

    Handler handlerOfflineMap;
    Runnable runnableOfflineMap;

    Handler handlerLocation;
    Runnable runnableLocation;

    AlertDialog alertNoLocation;
    TextView textViewRez;

    List<MapOffline> mapOfflineInDb;

    Report reportsInDb;
    List<ImageDb> imageInDB;
    QuestionnaireAnswers questionnaireAnswersInDb;

    /**
     * Null until locationUserOnMap finds stored offline maps.
     */
    Boolean activateLooper;

    String mCurrentPhotoPath;

    int picId;
    int numPic;
    int newPic;

    List<Image> imageList = new ArrayList<Image>();
    ArrayList<Marker> markerList = new ArrayList<Marker>();

    WebView displayMap;
    RelativeLayout imageMapBlock;
    FrameLayout frameMap;
    RelativeLayout layout;

    float y;

    /**
     * Each entry is a JSONObject with "longitude" and "latitude". showMap reads them as the stored
     * points.
     */
    JSONArray locationImages = new JSONArray();

    private String image_name;
    private String title;
    private double longitude, latitude;
    private double longitudeFirst, latitudeFirst;

    /**
     * A value above 0 means an existing report. It is also the fallback folder name for its
     * images.
     */
    int update;
    int reports_id;

    public void refreshImages() {
        numPic = 0;
        newPic = 0;
        // This local shadows the field newPic. Below, a bare newPic counts images labelled "Nova"
        // and this.newPic counts the others, so the two groups are numbered separately.
        int newPic = 0;
        // 1.get reference to the LinearLayout
        LinearLayout linearLayout = findViewById(R.id.linearScroll);
        // 2.remove all views (so that it is refreshed)
        linearLayout.removeAllViews();

        // update > 0 marks an already stored report whose images are loaded remotely. The remote
        // block runs only then.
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

                        final String s;

                        // A hash stored as the text "null" counts as absent. The image folder then
                        // falls back to the update id.
                        if(!questionnaireAnswersInDb.getHash().equals("null")) {
                            s = "https://uploads.example/assets/img/uploads/Questionnaire/" + questionnaireAnswersInDb.getHash() + "/" + filename + "";
                        }else{
                            s = "https://uploads.example/assets/img/uploads/Questionnaire/" + update + "/" + filename + "";
                        }
                        final ImageButton imageButton = childView.findViewById(R.id.listCancelBtn);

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


                // picId is never reset here, so new image view ids keep growing across refreshes.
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
                String label = "Slika " + this.newPic;
                if (imageList.get(i).getLabel().contains("Nova")) {
                    label = "Nova slika " + newPic;
                }
                TextView tekstSlike = childView.findViewById(R.id.listTextView);
                tekstSlike.setText(label);
                // markerList must have an entry at every index of imageList. get throws for a
                // missing index, so the null check covers only stored nulls.
                if (markerList.get(i) != null) {
                    Marker marker = markerList.get(i);
                    marker.setTitle(label);
                }
                linearLayout.addView(childView);


                final String tmpImg = imagepath;
                // This replaces the listener set above. Both remove the same path.
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        removeImage(tmpImg);

                    }
                });
            }
        }

        // The thread only posts back to the UI thread, so the JSON building and the database
        // update run on the main thread.
        Thread t1 = new Thread() {//thread
            public void run() {
                runOnUiThread(new Runnable() {//run on ui thread to change elements in UI
                    public void run() {
                        try {

                            JSONArray jsonImage = new JSONArray();

                            // Only imageList is written to jsonImages, and the stored images
                            // listed above are not part of it. An empty imageList stores "[]".
                            if (imageList.size() > 0) {
                                for (int i = 0; i < imageList.size(); i++) {
                                    JSONObject imgObj = new JSONObject();

                                    String image_name = imageList.get(i).getImage_name();
                                    double longitude = imageList.get(i).getLongitude();
                                    double latitude = imageList.get(i).getLatitude();
                                    // These are re-read on every pass but always hold image 0, so
                                    // they stay set only when at least one image exists.
                                    longitudeFirst = imageList.get(0).getLongitude();
                                    latitudeFirst = imageList.get(0).getLatitude();
                                    imgObj.put("image_name", image_name);
                                    imgObj.put("longitude", longitude);
                                    imgObj.put("latitude", latitude);
                                    jsonImage.put(imgObj);
                                }
                            }
                            String jsonImageString = jsonImage.toString();

                            // reportObj is the same object as reportsInDb, so the setters that
                            // copy its own fields change nothing. Only the id and jsonImages
                            // actually change.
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
        t1.start();

    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds a unique part between prefix and suffix, so two photos in the same
        // second still get distinct files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Kept so the photo can be found after the camera returns.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first permission result is checked, and requestCode is ignored.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pozoviLokaciju();
        } else {
            Toast.makeText(getApplicationContext(), "Onemogućili ste upotrebu lokcaije na vašem uredjaju!", Toast.LENGTH_SHORT).show();
        }
    }

    private void buildAlertMessageNoGps() {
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
        // prevId++ passes the value before the increment. The text goes below id 0, which matches
        // no view, so it sits at the top. The image goes below 1 (the text) and the result line
        // below 2 (the image).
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
                        Intent intetnt = new Intent(EditOfflineReportActivity.this, SearchActivity.class);
                        startActivity(intetnt);
                    }
                })
                .setNeutralButton("Podešavanje", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });

        alertNoLocation = builderNoLocation.create();
        alertNoLocation.show();
        // getButton returns the buttons only after show(), so these calls must stay after it.
        alertNoLocation.getButton(AlertDialog.BUTTON_NEGATIVE).setGravity(Gravity.LEFT);
        alertNoLocation.getButton(AlertDialog.BUTTON_NEUTRAL).setGravity(Gravity.CENTER_HORIZONTAL);

        // The looper writes into textViewRez, so it starts only after the dialog has built that
        // view.
        locationLooper();

    }

    private void locationLooper() {
        handlerLocation = new Handler();
        runnableLocation = new Runnable() {
            public void run() {

                pozoviLokaciju();
                // A fix counts only when longitude is at least 1.0. A value of 0.0, or any
                // longitude below 1.0, keeps the loop polling every second.
                if (longitude >= 1.0) {
                    textViewRez.setText(latitude + ", " + longitude);
                    textViewRez.setTextColor(Color.GREEN);
                    // The green coordinates stay visible for 1.5 s before the dialog closes and
                    // the photo is taken.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            alertNoLocation.cancel();
                            // This clears every pending callback on handlerLocation, so no further
                            // polls run after the photo starts.
                            handlerLocation.removeCallbacksAndMessages(null);

                            takePhoto();
                        }
                    }, 1500);
                } else {
                    // This reschedules the same runnable. Polling continues until the longitude
                    // condition holds or the callbacks are removed.
                    handlerLocation.postDelayed(this, 1000);
                }
            }
        };
        handlerLocation.postDelayed(runnableLocation, 1000);
    }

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

            // The current location is always first and always ends with a comma. Every later
            // branch must append at least one more item, or close the list itself.
            urlMap += "{\"wkt\": \"POINT(" + longitude + "%20" + latitude + ")\",\"srid\":4326,\"label\":\"Trenutna lokacija\",\"color\":\"red\"},";


        // Three shapes: stored plus new points, only new points, or, with neither, a single red
        // point built as a separate URL.
        if (locationImages.length() > 0) {
        try {
            if (locationImages.length() > 0) {

                // This y shadows the float field y.
                for (int y = 0; y < locationImages.length(); y++) {
                    if (y > 0) {
                        urlMap += ",";
                    }
                    int broj_slike = y + 1;
                    // Stored points are labelled "Slika 1 iz baze", "Slika 2 iz baze" and so on.
                    // New points use the image's own label in this branch and "Slika n" in the
                    // branch without stored points.
                    String image_name_fromServer = "Slika " + broj_slike + " iz baze";
                    JSONObject object = (JSONObject) locationImages.get(y);
                    double longitudeFromServer = object.getDouble("longitude");
                    double latitudeFromServer = object.getDouble("latitude");
                    // In WKT the point is "longitude latitude", and %20 is the encoded space
                    // between them. SRID 4326 reads them as degrees.
                    urlMap += "{\"wkt\": \"POINT(" + longitudeFromServer + "%20" + latitudeFromServer + ")\",\"srid\":4326,\"label\":\"" + image_name_fromServer + "\",\"color\":\"purple\"}";

                }

            }

            if (imageList.size() > 0) {

                for (int i = 0; i < imageList.size(); i++) {

                    if (i > 0) {
                        urlMap += ",";
                    } else {
                        // A comma goes before the first new image only when stored points precede
                        // it.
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
            // On a JSON error the return also skips the zoom settings below, and no URL is loaded.
            return;
        }
        }else {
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
                // Here the quotes are already percent-encoded as %22, unlike the list form above.
                displayMap.loadUrl("https://maps.example/embedded/MAP_ID_PLACEHOLDER?drawgeom={%22wkt%22:%20%22POINT(" + longitude + "%20" + latitude + ")%22,%22srid%22:4326,%22label%22:%22Trenutna%22,%22color%22:%22red%22}");

            }
        }
        displayMap.getSettings().setBuiltInZoomControls(true);
        displayMap.getSettings().setDisplayZoomControls(false);



    }

    private void locationUserOnMap() {

        // Without stored offline maps no polling starts, and activateLooper keeps its previous
        // value.
        if (mapOfflineInDb.size() > 0) {

            activateLooper = true;
            handlerOfflineMap = new Handler();
            runnableOfflineMap = new Runnable() {
                public void run() {

                    pozoviLokaciju();
                    // The poll repeats every 2 s only while the network is unavailable. The first
                    // check that finds a network stops it.
                    if (!isNetworkAvailable()) {
                        handlerOfflineMap.postDelayed(this, 2000);

                    }
                }
            };
            handlerOfflineMap.postDelayed(runnableOfflineMap, 2000);
        }

    }


    public void showMapFromAddress(Double longitude, Double latitude, String label) {
        displayMap.getSettings().setJavaScriptEnabled(true);
        // This uses SRID 32634 instead of the 4326 used in showMap, so the coordinates are read in
        // that reference system. The label goes into the URL exactly as given.
        displayMap.loadUrl("https://maps.example/embedded/MAP_ID_PLACEHOLDER?drawgeom={%22wkt%22:%20%22POINT(" + longitude + "%20" + latitude + ")%22,%22srid%22:32634,%22label%22:%22" + label + "%22,%22color%22:%22red%22}");
        displayMap.getSettings().setBuiltInZoomControls(true);
        displayMap.getSettings().setDisplayZoomControls(false);
    }


}
