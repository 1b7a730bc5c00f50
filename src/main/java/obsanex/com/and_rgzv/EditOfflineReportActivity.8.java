package obsanex.com.and_rgzv;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osgeo.proj4j.BasicCoordinateTransform;
import org.osgeo.proj4j.CRSFactory;
import org.osgeo.proj4j.CoordinateReferenceSystem;
import org.osgeo.proj4j.ProjCoordinate;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;

import uk.co.senab.photoview.PhotoView;

/**
 * Activity for editing a stored offline report. It shows the report's answers, photos and address,
 * places photo markers on the map, and draws an offline map image with point labels on top.
 */
public class EditOfflineReportActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener{

    List imageNameArray = new ArrayList();
    List<Image> imageList = new ArrayList<Image>();
    ProgressDialog progresInsert,progress;
    ArrayList<Marker> markerList = new ArrayList<Marker>();

    PhotoView imageMap;
    RgzMapView mapView;
    Bitmap bitmap = null;
    Bitmap bitmap1;

    BasicCoordinateTransform transform;
    private double latitude, longitude;
    private double latitudeFirst, longitudeFirst;
    double latitudeMin,longitudeMin,latitudeMax,longitudeMax;

    float userX,userY,x;
    String mCurrentPhotoPath,pathOfflineMap;
    private String image_name;
    int numPic;

    Handler handlerOfflineMap;
    Boolean activateLooper;
    LocationListener locationListener;

    int reports_id;
    int update;

    JSONArray answerAddress = new JSONArray();
    JSONArray pointsArray = new JSONArray();
    ArrayList answerIdQuestion = new ArrayList();
    ArrayList answerValue  = new ArrayList();

    Report reportsInDb;
    QuestionnaireAnswers questionnaireAnswersInDb;
    List <Question> questionInDB;
    List <Address> addressInDb;
    List<ImageDb> imageInDB;
    List<AddressOffline> addressOfflineInDB;
    List<MapOffline> mapOfflineInDb;
    Boolean haveChangeOnAddress;

    /**
     * Draws the offline map image, when one is stored, with the photo points and the current
     * location overlaid.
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
                    int width = size.x;


                    // The map file is decoded and scaled only once. Later reloads reuse bitmap1
                    // and redraw only the overlay.
                    if(bitmap1==null) {
                        pathOfflineMap = mapOfflineInDb.get(0).getPath();
                        // The box string must hold at least four comma-separated numbers in the
                        // order latMin, lonMin, latMax, lonMax.
                        String[] cord = mapOfflineInDb.get(0).getBox().split(",");
                        latitudeMin = Double.valueOf(cord[0]);
                        longitudeMin = Double.valueOf(cord[1]);
                        latitudeMax = Double.valueOf(cord[2]);
                        longitudeMax = Double.valueOf(cord[3]);

                        File f = new File(pathOfflineMap);
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = false;
                        opts.inDither = true;
                        // Sampling by 2 halves each dimension before scaling, which cuts decode
                        // memory to about a quarter.
                        opts.inSampleSize = 2;

                        Bitmap bitmap= BitmapFactory.decodeStream(new FileInputStream(f), null, opts);
                        // The map is forced to a width x width square whatever its aspect ratio.
                        // The x/y values in pointsArray are pixel positions in this square, so
                        // changing the size here moves every drawn point.
                        bitmap1 = Bitmap.createScaledBitmap(bitmap, width, width, false);
                    }

                    Bitmap loadedBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
                    // Initialize a new Canvas instance
                    Canvas point = new Canvas(loadedBitmap);


                    //points style
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    point.drawPaint(paint);
                    paint.setColor(Color.RED);
                    // Title text style
                    Paint paintText = new Paint();
                    paintText.setTextAlign(Paint.Align.CENTER);
                    paintText.setTextSize(15.0f);

                    point.drawPaint(paintText);
                    paintText.setColor(Color.RED);

                    // curent location text style
                    Paint paintTextUser = new Paint();
                    paintTextUser.setTextAlign(Paint.Align.LEFT);
                    paintTextUser.setTextSize(15.0f);
                    point.drawPaint(paintTextUser);
                    paintTextUser.setColor(Color.GREEN);

                    //curent location point style
                    Paint paintUser = new Paint();
                    point.drawPaint(paintUser);
                    paintUser.setStyle(Paint.Style.FILL);
                    paintUser.setColor(Color.GREEN);

                    // Initialize a new Paint instance to clear the canvas to transparent
                    Paint transparentPaint = new Paint();
                    transparentPaint.setColor(getResources().getColor(android.R.color.transparent));
                    transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    // The CLEAR mode wipes the overlay to fully transparent pixels. Only the
                    // circles and labels then cover the map when it is composited.
                    point.drawRect(0, 0, width, width, transparentPaint);

                    //print images point
                    try {
                        if (pointsArray.length() > 0) {
                            for (int i = 0; i < pointsArray.length(); i++) {

                                int num = (i + 1);
                                JSONObject obj = (JSONObject) pointsArray.get(i);
                                float xImg = obj.getInt("x");
                                float yImg = obj.getInt("y");

                                point.drawCircle(xImg, yImg, 5, paint);
                                point.drawText("Slika " + num, xImg - 5, yImg - 10, paintText);
                            }
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //print curent location
                    point.drawText("Trenutna lokacija", userX - 40, userY + 20, paintTextUser);
                    point.drawCircle(userX, userY, 5, paintUser);

                    Bitmap finalBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
                    Canvas finalCanvas = new Canvas(finalBitmap);
                    Paint p = new Paint();
                    p.setAlpha(127);
                    Rect rectangle = new Rect(0,0,width,width);
                    // Order matters: the map goes down first and the overlay is drawn over it, so
                    // the points stay visible.
                    finalCanvas.drawBitmap(bitmap1,null,rectangle,null);
                    finalCanvas.drawBitmap(loadedBitmap,null,rectangle,null);

                    imageMap.setImageBitmap(finalBitmap);
                    imageMap.setFocusableInTouchMode(true);

                    // Location tracking starts only when offline and not already active.
                    // activateLooper must be set before this runs, because unboxing a null Boolean
                    // throws.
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
     * Writes the edited answers, images and address back to the stored report, then returns to the
     * search screen.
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
                // Pending offline-map callbacks are dropped so they do not fire while or after the
                // report is saved.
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

                        // The first image's position is recorded whenever at least one image
                        // exists.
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
                String device = Build.BRAND + " " +
                        Build.MANUFACTURER + " " +
                        Build.PRODUCT;


                // reportObj is the same object as reportsInDb, not a copy, so every setter below
                // also changes reportsInDb. Later reads such as getLatitude and getReport_id
                // return the stored values because nothing here overwrites them first.
                Report reportObj = reportsInDb;
                reportObj.setId(report_id);
                reportObj.setIdQuestionnaire(idQuestionnaire);
                // The stored address is kept unless it was edited. haveChangeOnAddress must be
                // non-null here.
                if(!haveChangeOnAddress){
                    reportObj.setJsonAddress(reportsInDb.getJsonAddress());
                }
                else {
                    reportObj.setJsonAddress(jsonAddress);
                }
                reportObj.setJsonAnswers(jsonStringArray);
                reportObj.setJsonImages(jsonImageString);
                reportObj.setLatitude(reportsInDb.getLatitude());
                reportObj.setLongitude(reportsInDb.getLongitude());
                reportObj.setTime(formattedDate);
                reportObj.setDevice(device);
                reportObj.setReport_id(reportsInDb.getReport_id());

                progresInsert.setProgress(90);
                // The dialog closes before the database write. A failure in updateReport lands in
                // the catch blocks below.
                progresInsert.dismiss();
                MyAppDatabase.getInstance(getApplicationContext()).myDao().updateReport(reportObj);

                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (locationListener != null) locationManager.removeUpdates(locationListener);

                // The toast and the navigation touch the UI, so they run on the main thread
                // instead of this background thread.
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
     * Downscales a captured photo, writes it to f, records it in imageList and adds a map marker
     * for it.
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
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize=2;
                Bitmap bitmap= BitmapFactory.decodeStream(new FileInputStream(file), null, o2);
                if (bitmap != null) {
                        image_name = f.getAbsolutePath();

                        double orgwidth = bitmap.getWidth();
                        double orgheight = bitmap.getHeight();

                        double width, height;
                        // The longer side is scaled to 1920 and the aspect ratio is kept. For
                        // example, a 4000x3000 photo decodes at 2000x1500 and becomes 1920x1440.
                        // Smaller images are scaled up, and square images take the else branch.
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

                        // The resized JPEG at quality 60 goes to f. The original capture file is
                        // deleted only after this write succeeds.
                        FileOutputStream fos = new FileOutputStream(f);
                        fos.write(bitmapdata);
                        fos.flush();
                        fos.close();

                        file.delete();
                    }

                    numPic++;
                    // The photo is tagged with the activity's current position when encoding runs,
                    // not with any position taken from the image file.
                    long_pic = longitude;
                    lat_pic = latitude;
                    imageList.add(new Image(image_name, long_pic, lat_pic, label));
                    imageNameArray.add(image_name);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(final Void result)

        {
            try {
                // The full image list is re-serialised and written to the report right away, so
                // every added photo is persisted even if the edit is never submitted.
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
                // Same object as reportsInDb, so the setters that pass its own getters back leave
                // those fields unchanged. Only the id and jsonImages actually change here.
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

            GeoPoint startPoint = new GeoPoint(lat_pic, long_pic);
            Marker marker = new Marker(mapView);
            marker.setPosition(startPoint);
            marker.setTitle(label);
            // Anchoring at bottom-centre puts the pin tip on the photo's position.
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);

            mapView.getOverlays().add(marker);
            mapView.invalidate();
            markerList.add(marker);
        }
    }

    /**
     * Loads the data needed to show the report for editing: offline addresses, related rows and
     * the parsed answers.
     */
    private class display_Report extends AsyncTask<Void, Void, Void> {
        int id_questionnaire;

        /**
         * The value passed in is used as the questionnaire id when questions are loaded below.
         */
        public display_Report(int report_id) {
            id_questionnaire = report_id;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                addressOfflineInDB = MyAppDatabase.getInstance(getApplicationContext()).myDao().getAllAddressOffline();

                 // Images, questionnaire answers and addresses are loaded only when update is
                 // positive.
                 if(update>0) {
                     imageInDB = MyAppDatabase.getInstance(getApplicationContext()).myDao().loadImagesByReportsId(update);
                     questionnaireAnswersInDb = MyAppDatabase.getInstance(getApplicationContext()).myDao().loadQuestionnaireAnswersById(update);
                     addressInDb = MyAppDatabase.getInstance(getApplicationContext()).myDao().loadAddressByReportsId(update);
                 }

                //take answer from report with selected id
                    if(reportsInDb!=null){
                    // An empty answers string skips parsing, but questions are still loaded.
                    if (reportsInDb.getJsonAnswers().length() > 0) {
                        JSONArray jsonAnswers = new JSONArray(reportsInDb.getJsonAnswers());
                        String answer;
                        int id;
                        //separate id_question and answer
                        for (int i = 0; i < jsonAnswers.length(); i++) {
                            JSONObject object = jsonAnswers.getJSONObject(i);
                            // Each answer object needs an int "id_question" and an "answer"
                            // string. A missing key throws, which skips the remaining answers and
                            // the question loading.
                            id = object.getInt("id_question");
                            answer = object.getString("answer");
                            // answerIdQuestion and answerValue are parallel lists: index i in one
                            // matches index i in the other. Entries are appended, not replaced, so
                            // each run adds to what is already there.
                            answerIdQuestion.add(id);
                            answerValue.add(answer);
                        }
                    }

                        questionInDB = MyAppDatabase.getInstance(getApplicationContext()).myDao().loadQuestionByQuestionnaireId(id_questionnaire);

                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }
}
