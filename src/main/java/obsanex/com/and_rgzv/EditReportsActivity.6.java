package obsanex.com.and_rgzv;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;

/*
 * Background tasks of the report editing screen: they encode and store photos,
 * upload an edited report over HTTPS with its answers and images, and load a
 * saved report and its answers from the local database.
 */
public class EditReportsActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    ProgressDialog progresInsert;
    private String image_name;
    private double longitude;
    private double latitude;
    private double longitudeFirst, latitudeFirst;
    List<Answer> answersInDb;
    List<Question> questionInDB;
    User userDataInDb;
    Report reportsInDb;
    Bitmap bitmap = null;
    SSLSocketFactory sslSocketFactory;
    LocationListener locationListener;
    String mCurrentPhotoPath;
    int numPic, reports_id;
    RgzMapView mapView;
    JSONArray answerAddress = new JSONArray();
    List<Image> imageList = new ArrayList<Image>();
    List<ImageDb> imageListDelete = new ArrayList<ImageDb>();
    List<AnswerList> answerList = new ArrayList<AnswerList>();
    /**
     * Parallel to answerValue: entry i of each belongs to the same answer.
     */
    ArrayList answerIdQuestion = new ArrayList();
    ArrayList answerValue = new ArrayList();
    Handler handlerOfflineMap;
    /**
     * Maps each photo's Image to the marker shown for it on mapView.
     */
    HashMap<Image, Marker> markerList = new HashMap<Image, Marker>();

    /**
     * Shrinks a captured photo and rewrites it as a JPEG into f, deleting the original at
     * mCurrentPhotoPath. It records an Image with the activity's current position, then places a
     * map marker for it.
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
                // inSampleSize 2 decodes at half width and half height, a quarter of the pixels.
                // For example, a 4000x3000 photo decodes as 2000x1500.
                options.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
                if (bitmap != null) {
                    image_name = f.getAbsolutePath();

                    // Scale so that the longer side is 1920 px
                    double orgwidth = bitmap.getWidth();
                    double orgheight = bitmap.getHeight();
                    double height = 0, width = 0;
                    // The longer side becomes 1920 and the other keeps the ratio. For example,
                    // 2000x1500 gives 1920x1440, and 1500x2000 gives 1440x1920. A square image
                    // takes the else branch and becomes 1920x1920. Images smaller than 1920 are
                    // scaled up the same way: 1000x800 gives 1920x1536.
                    if (orgwidth > orgheight) {
                        height = orgheight * (1920.0 / orgwidth);
                        width = 1920.0;
                    } else {
                        width = orgwidth * (1920.0 / orgheight);
                        height = 1920.0;
                    }
                    // The casts truncate, so a computed 1439.9 becomes 1439.
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, false);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    // f is overwritten with the quality-60 JPEG, and the source file is deleted
                    // only after that write completes. An exception before this point leaves the
                    // source in place.
                    FileOutputStream fos = new FileOutputStream(f);
                    fos.write(bitmapdata);
                    fos.flush();
                    fos.close();
                    file.delete();
                }
                // The stored coordinates are the activity's longitude and latitude at the moment
                // this background step runs, not read from the photo.
                numPic++;
                long_pic = longitude;
                lat_pic = latitude;
                imgLast = new Image(image_name, long_pic, lat_pic, label);
                imageList.add(imgLast);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread. The bottom-centre anchor puts the pin's tip on the point. The
         * marker is stored under its Image so it can be looked up from that image later.
         */
        @Override
        protected void onPostExecute(Void result) {
            GeoPoint startPoint = new GeoPoint(lat_pic, long_pic);
            Marker marker = new Marker(mapView);
            marker.setPosition(startPoint);
            marker.setTitle(label);
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            mapView.getOverlays().add(marker);
            mapView.invalidate();
            markerList.put(imgLast, marker);
        }
    }

    /**
     * Uploads an edited report as a multipart form: the answers JSON, image positions and
     * deletions, the JPEG files, time, ids, the first image's coordinates, the address and a
     * device string. If offline, or if the upload fails, it keeps the report in the local
     * database, then opens SearchActivity with refresh set.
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
                // removeCallbacksAndMessages(null) drops every pending post and message on this
                // handler, not just one kind.
                if(handlerOfflineMap  != null){
                    handlerOfflineMap.removeCallbacksAndMessages(null);
                }
                JSONObject jsonImage = new JSONObject();
                progresInsert.setProgress(50);
                if (imageList.size() > 0) {
                    JSONArray imageUpdate = new JSONArray();
                    for (int i = 0; i < imageList.size(); i++) {
                        JSONObject imgObj = new JSONObject();
                        String image_name = imageList.get(i).getImage_name();
                        double longitude = imageList.get(i).getLongitude();
                        double latitude = imageList.get(i).getLatitude();
                        // The first image's coordinates become the report's location. With no
                        // images, longitudeFirst and latitudeFirst keep whatever the fields
                        // already held, 0.0 if never set.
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
                // A missing file is only logged and left out of the upload. Its entry is still
                // listed in imageUpdate, so the JSON can name files that were not sent.
                for (int i = 0; i < imageList.size(); i++) {
                    File file = new File(imageList.get(i).getImage_name());
                    if (file.exists()) {
                        builder.addFormDataPart("images[]", file.getName(),
                                RequestBody.create(MediaType.parse("image/jpeg"), file));
                    } else {
                        Log.e("image", "file not exist ");
                    }
                }
                // Deletions go out twice: as the "images_delete" form part and inside the
                // imagesLocation JSON under "imageDelete". Both are built from the same array, so
                // they always match.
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
                // The pattern uses the device's default time zone and a 24-hour clock. The same
                // string goes to the server and into the stored report.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String formattedDate = format.format(calendar.getTime());
                String jsonStringArray = jsonArray.toString();
                String jsonImageString = jsonImage.toString();
                String jsonAddress = answerAddress.toString();

                String device = Build.BRAND + " " + Build.MANUFACTURER + " " + Build.PRODUCT;

                // Location updates stop here, so longitude and latitude no longer change after the
                // report has been assembled.
                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                if (locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                }

                // The report object is filled before the network check so that every later path,
                // online failure or offline, stores the same data.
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

                if (isNetworkAvailable()) {
                    builder.addFormDataPart("answers", jsonStringArray);
                    builder.addFormDataPart("imagesLocation", jsonImageString);
                    builder.addFormDataPart("time", formattedDate);
                    builder.addFormDataPart("report_id", String.valueOf(report_id));
                    builder.addFormDataPart("questionnaire_id", String.valueOf(idQuestionnaire));
                    // userDataInDb must be set before this task runs. A null here throws, which
                    // the NullPointerException handler catches: the dialog is dismissed, but
                    // nothing is saved and the screen does not change.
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
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();

                    Call call = client.newCall(request);
                    // enqueue returns at once and the response arrives later on an OkHttp worker
                    // thread, so doInBackground finishes before the outcome is known. Anything
                    // that touches the UI from the callbacks must go through runOnUiThread.
                    call.enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            EditReportsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Neuspešana izmena",
                                            Toast.LENGTH_LONG).show();

                                    // This is an upsert keyed by report_id: the report is added
                                    // when no local row exists for it, otherwise the existing row
                                    // is updated.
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
                                // The edit counts as accepted only when the status is 200, the
                                // body parses as a JSON object, and its "success" field equals
                                // "success". Every other outcome shows the failure toast and keeps
                                // the report in the local database instead.
                                if (response.code() == 200) {
                                    if (new JSONObject(res) != null) {
                                        JSONObject objectValue = new JSONObject(res);
                                        if (objectValue.has("success")) {
                                            if (objectValue.getString("success").equals("success")) {
                                                progresInsert.setProgress(90);
                                                EditReportsActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Local JPEG files are deleted only after the server
                                                        // confirms success. On any failure they stay on disk
                                                        // for the stored copy.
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
                                            EditReportsActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(), "Neuspešana izmena",
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            });
                                            // In this branch only the toast is posted to the UI
                                            // thread. The database write and startActivity run
                                            // directly on the OkHttp callback thread.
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
     * Loads the saved answers and the report for reports_id from the local database. It fills
     * answerIdQuestion and answerValue and loads the questions of the answers' questionnaire.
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
                int id_question = 0, idQuestoionnaire = 0;

                answersInDb = MyAppDatabase.getInstance(getApplicationContext())
                        .myDao().loadAnswersByReportsId(reports_id);
                reportsInDb = MyAppDatabase.getInstance(getApplicationContext())
                        .myDao().loadReportByQuestionnaireAnswerId(reports_id);
                // The two lists are appended in step, so the same index pairs a question id with
                // its answer. They are never cleared here, so running this again appends
                // duplicates.
                if (answersInDb.size() > 0) {
                    for (Answer answerList : answersInDb) {
                        answer = answerList.getAnswer();
                        id_question = answerList.getIdQuestion();
                        idQuestoionnaire = answerList.getIdQuestionnaire();
                        answerIdQuestion.add(id_question);
                        answerValue.add(answer);
                    }
                    // Questions are loaded for the questionnaire id of the last answer read. With
                    // no answers, questionInDB keeps its previous value.
                    questionInDB = MyAppDatabase.getInstance(getApplicationContext())
                            .myDao().loadQuestionByQuestionnaireId(idQuestoionnaire);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
