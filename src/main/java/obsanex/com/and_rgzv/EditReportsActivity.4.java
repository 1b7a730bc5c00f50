package obsanex.com.and_rgzv;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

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
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditReportsActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    final ArrayList brojeviID = new ArrayList();
    final ArrayList geometryXArray = new ArrayList();
    final ArrayList geometryYArray = new ArrayList();
    final ArrayList brojeviList = new ArrayList();
    private double latitude, longitude;
    private String image_name;
    WebView displayMap;
    AutoCompleteTextView brojevi;
    JSONArray arrayBrojevi = new JSONArray();
    TextView textViewRez;
    float y;
    String ime_opstine;
    RelativeLayout imageMapBlock;
    FrameLayout frameMap;
    AlertDialog alertNoLocation;
    RelativeLayout layout;
    int dateViewID, reports_id, address_data;
    ProgressDialog progressBrojevi;
    private String title;
    Handler handlerLocation, handlerOfflineMap;
    Runnable runnableLocation, runnableOfflineMap;
    LocationListener locationListener;
    Boolean activateLooper;
    List<Image> imageList = new ArrayList<>();
    JSONArray locationImages = new JSONArray();
    List<MapOffline> mapOfflineInDb;
    List<AddressOffline> addressOfflineInDB;
    SSLSocketFactory sslSocketFactory;


    public void fillBrojevi(final long maticni, final String ulica, final int broj_naselja) {

        // Runs on a worker thread because it reads a file and makes an HTTPS request. Adapter and
        // view changes are posted back with runOnUiThread.
        Thread tr = new Thread() {
            public void run() {
                try {

                    // Clearing here drops results from any earlier call. Only the last call's data
                    // ends up in the adapter.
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

                                if (!arrayString.isEmpty()) {
                                    arrayBrojevi = new JSONArray(arrayString);
                                    brojeviComplete = true;
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (!brojeviComplete && isNetworkAvailable()) {
                        // A malformed offline file throws JSONException, which skips this request
                        // and goes to the outer handler, so the network is not tried in that case.
                        URL myURL = new URL("https://crowdsdi.geosrbija.rs/api/v1/getBrojeveNew/" + maticni);
                        HttpsURLConnection connection = (HttpsURLConnection) myURL.openConnection();
                        connection.setRequestMethod("GET");

                        // Every request goes through the shared sslSocketFactory field instead of
                        // the platform default.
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


                                        // Index 0 of all four lists is a placeholder entry, so
                                        // each index in brojeviList points to the same address in
                                        // brojeviID, geometryXArray and geometryYArray. Anything
                                        // that adds to or removes from one list must do the same
                                        // to the other three.
                                        brojeviList.add("000");

                                        brojeviID.add("000");

                                        geometryXArray.add("0");

                                        geometryYArray.add("0");

                                        for (int k = 0; k < arrayBrojevi.length(); k++) {
                                            JSONObject json_obj = (JSONObject) arrayBrojevi.get(k);
                                            JSONObject objectGeo = (JSONObject) json_obj.get("geometrija");
                                            long maticni_broj_ulice = json_obj.getLong("ulica_maticni_broj");
                                            String ime_opstine = json_obj.getString("kucni_broj_lat");

                                            // The response can contain numbers from other streets.
                                            // Only entries whose street number equals maticni are
                                            // kept.
                                            if (maticni_broj_ulice == maticni) {
                                                JSONArray coordinates = objectGeo.getJSONArray("coordinates");
                                                //(x, y)
                                                Double geoX = coordinates.getDouble(0);
                                                Double geoY = coordinates.getDouble(1);
                                                geometryXArray.add(geoX);
                                                geometryYArray.add(geoY);
                                                brojeviList.add(ime_opstine);
                                                brojeviID.add(maticni_broj_ulice);
                                            }
                                        }

                                        ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, brojeviList);
                                        brojevi.setEnabled(true);
                                        brojevi.setAdapter(opstineArrayAdapter);
                                        brojevi.setThreshold(1);
                                        brojevi.setVisibility(View.VISIBLE);
                                        progressBrojevi.dismiss();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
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
                    // The progress dialog is dismissed on every path, including each exception
                    // handler below.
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
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, and that counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The month from DatePicker is 0-based, which is the same as Calendar.MONTH, so it is
        // passed on unchanged. The text is formatted in the device's default locale and written
        // into the view whose id is dateViewID.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        String currentDateString = DateFormat.getDateInstance().format(c.getTime());
        TextView tvDatePicker = (TextView) findViewById(dateViewID);
        tvDatePicker.setText(currentDateString);
    }

    private void locationUserOnMap() {
        // Polling starts only when at least one offline map is stored. The first poll runs after 2
        // s, then again every 5 s while offline. It stops once a network is available.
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
            // Each call creates a new listener and registers it with both providers.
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
            // Permission is requested only when both fine and coarse location are denied. The
            // updates below are still registered. If they throw SecurityException, the catch below
            // handles it, and onRequestPermissionsResult calls this method again.
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            // The network provider's last fix takes priority over GPS. If both are null, latitude
            // and longitude keep their previous values, which is 0.0 before the first fix.
            Location test1 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location test2 = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (test1 != null) {
                longitude = test1.getLongitude();
                latitude = test1.getLatitude();

            } else if (test2 != null) {
                longitude = test2.getLongitude();
                latitude = test2.getLatitude();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first result is checked, and requestCode is not used.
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
        // View ids 1, 2 and 3 stack the text, the image and the result text from top to bottom.
        // The first rule anchors to id 0, which leaves the text at the top.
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
        // The image height is a fixed 600 pixels.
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
        textViewRez.setTextColor(0xffff0000);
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
        // The dialog cannot be dismissed by tapping outside it. It closes through a button or
        // through locationLooper once a fix is found.
        builderNoLocation.setCancelable(false)
                .setView(relativeLayout)
                .setNegativeButton("Izađi", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The report id, title and address_data are saved to "AnswersId"
                                // before ShowAnswersActivity starts. commit writes them
                                // synchronously, so they are stored when the next screen opens.
                                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("AnswersId", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putInt("id", reports_id);
                                editor.putString("title", title);
                                editor.putInt("address_data", address_data);
                                editor.commit();
                                Intent intetnt = new Intent(EditReportsActivity.this, ShowAnswersActivity.class);
                                startActivity(intetnt);
                            }
                        }
                )
                .setNeutralButton("Podešavanje", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
        alertNoLocation = builderNoLocation.create();
        alertNoLocation.show();
        // getButton returns the buttons only after show(), so these calls must come after it.
        alertNoLocation.getButton(AlertDialog.BUTTON_NEGATIVE).setGravity(Gravity.LEFT);
        alertNoLocation.getButton(AlertDialog.BUTTON_NEUTRAL).setGravity(Gravity.CENTER_HORIZONTAL);
        locationLooper();

    }

    // Polls for a location every second; once one is found, closes the dialog and takes the photo
    private void locationLooper() {
        handlerLocation = new Handler();
        runnableLocation = new Runnable() {
            @Override
            public void run() {
                pozoviLokaciju();

                // Any longitude below 1.0 counts as no fix, which covers the initial 0.0. In that
                // case it retries every 1000 ms.
                if (longitude < 1.0) {
                    handlerLocation.postDelayed(this, 1000);
                } else {
                    textViewRez.setText(latitude + ", " + longitude);
                    textViewRez.setTextColor(0xff00ff00);
                    // The coordinates stay visible in green for 1.5 s. After that, polling stops,
                    // the dialog closes and the photo is taken.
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

        RelativeLayout realmap = (RelativeLayout) findViewById(R.id.imageMap);
        realmap.setVisibility(View.GONE);
        frameMap.setVisibility(View.VISIBLE);
        displayMap.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams paramsimageMap = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageMapBlock.setLayoutParams(paramsimageMap);
        displayMap.getSettings().setJavaScriptEnabled(true);
        // drawgeom is a JSON array of WKT points. The current location is first and drawn in red,
        // and this string already ends with a comma. Points are written as longitude then
        // latitude, %20 is the space between them, and srid 4326 means degrees. For example, with
        // one server image: [{"wkt": "POINT(20.45%2044.8)",...,"color":"red"},{"wkt":
        // "POINT(...)",...,"label":"Slika 1","color":"purple"}].
        String urlMap = "https://a3.geosrbija.rs/embedded/EMBEDDED_MAP_ID?drawgeom=[{\"wkt\": \"POINT(" + longitude + "%20" + latitude + ")\",\"srid\":4326,\"label\":\"Trenutna lokacija\",\"color\":\"red\"},";
        if (locationImages.length() > 0) {
            try {
                for (int m = 0; m < locationImages.length(); m++) {
                    if (m > 0) {
                        urlMap += ",";
                    }
                    // Server images get 1-based labels: "Slika 1", "Slika 2", and so on.
                    int r = m + 1;
                    String image_name_fromServer = "Slika " + r;
                    JSONObject object = (JSONObject) locationImages.get(m);
                    double longitudeFromServer = object.getDouble("longitude");
                    double latitudeFromServer = object.getDouble("latitude");
                    urlMap += "{\"wkt\": \"POINT(" + longitudeFromServer + "%20" + latitudeFromServer + ")\",\"srid\":4326,\"label\":\"" + image_name_fromServer + "\",\"color\":\"purple\"}";
                }

                if (imageList.size() > 0) {
                    for (int w = 0; w < imageList.size(); w++) {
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
                int count = w + 1;
                String image_name = "Nova slika " + count;
                // These locals shadow the latitude and longitude fields, so each point uses the
                // image's own coordinates.
                double longitude = imageList.get(w).getLongitude();
                double latitude = imageList.get(w).getLatitude();
                urlMap += "{\"wkt\": \"POINT(" + longitude + "%20" + latitude + ")\",\"srid\":4326,\"label\":\"" + image_name + "\",\"color\":\"purple\"}";

            }
            urlMap += "]";

            displayMap.loadUrl(urlMap);
        } else {
            // With no images, drawgeom is a single percent-encoded object instead of an array.
            displayMap.loadUrl("https://a3.geosrbija.rs/embedded/EMBEDDED_MAP_ID?drawgeom={%22wkt%22:%20%22POINT(" + longitude + "%20" + latitude + ")%22,%22srid%22:4326,%22label%22:%22Trenutna%22,%22color%22:%22red%22}");
        }
        displayMap.getSettings().setBuiltInZoomControls(true);
        displayMap.getSettings().setDisplayZoomControls(false);

    }

    public void showMapFromAddress(Double longitude, Double latitude, String label) {
        displayMap.getSettings().setJavaScriptEnabled(true);
        // srid 32634 is WGS 84 / UTM zone 34N. The arguments here must be projected easting and
        // northing, not degrees as in showMap.
        displayMap.loadUrl("https://a3.geosrbija.rs/embedded/EMBEDDED_MAP_ID?drawgeom={%22wkt%22:%20%22POINT(" + longitude + "%20" + latitude + ")%22,%22srid%22:32634,%22label%22:%22" + label + "%22,%22color%22:%22red%22}");
        displayMap.getSettings().setBuiltInZoomControls(true);
        displayMap.getSettings().setDisplayZoomControls(false);
    }


}
