package obsanex.com.and_rgzv;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This file is one section of a larger activity class. It covers the offline-report
 * location lookup, the no-location dialog, and the loading of settlement lists from
 * the remote service. Members declared in other sections that this section relies on:
 *   final boolean isNetworkAvailable()
 *   public void fillUlice(int maticni)
 */
public class EditOfflineReportActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    TextView textViewRez;
    SSLSocketFactory sslSocketFactory;

    /**
     * Parallel to naseljaList: the settlement number at index i belongs to the name at index i.
     * The adapter is built from naseljaList, so both lists must be added to together and cleared
     * together.
     */
    final ArrayList naseljaID = new ArrayList();
    final ArrayList naseljaList = new ArrayList();
    AlertDialog alertNoLocation;

    Handler handlerLocation;
    Runnable runnableLocation;
    private double latitude;
    private double longitude;
    LocationListener locationListener;

    List<AddressOffline> addressOfflineInDB;
    JSONArray arrayNaselja = new JSONArray();

    ProgressDialog progress;
    ProgressDialog progressNaselja;

    AutoCompleteTextView naseljaAuto;
    List<MapOffline> mapOfflineInDb;

    FrameLayout frameMap;
    RelativeLayout layout;
    int broj_naselja;
    String ime_naselja;
    int broj_opstine;

    /**
     * Builds and shows a dialog that cannot be cancelled, with the text, the animated image and
     * the live coordinates stacked vertically, then starts polling for a fix. The dialog closes
     * only through its buttons or through the poll in locationLooperForMap.
     */
    private void buildAlertMessageNoLocationDataForMap() {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        int curId = 0;
        int prevId = 0;

        //---------------------------------------------------------------------------------------
        curId++;
        TextView textViewText = new TextView(this);
        // Ids run 1, 2, 3 in the order the views are stacked. Each view is placed BELOW the id
        // prevId - 1, so the image (id 2) sits under the text (id 1) and textViewRez (id 3) under
        // the image. The ids must be set before the rules refer to them.
        textViewText.setId(curId);
        textViewText.setText("Trenutno nemate lokaciju za uređaj. \nMolim Vas pomerajte uređaj u obliku 8.(prikazano na slici). \n Ukoliko želite precizniju lokaciju u podešavanjima izabrati opciju \"Visoku preciznost\\High accuracy");
        textViewText.setTextSize(16);
        textViewText.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        prevId++;
        if (prevId != 0) {
            paramsText.addRule(RelativeLayout.BELOW, prevId - 1);
        }

        //---------------------------------------------------------------------------------------
        curId++;

        SimpleDraweeView mSimpleDraweeView;
        mSimpleDraweeView = new SimpleDraweeView(this);
        mSimpleDraweeView.setId(curId);

        RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 600);
        prevId++;
        if (prevId != 0) {
            paramsImage.addRule(RelativeLayout.BELOW, prevId - 1);
        }
        Uri uri = new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                .path(String.valueOf(R.drawable.imagelocation))
                .build();

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        mSimpleDraweeView.setController(controller);
        //---------------------------------------------------------------------------------------------
        curId++;
        textViewRez = new TextView(this);
        textViewRez.setId(curId);
        // Stays red with "0.0" until the poll sees a usable longitude, then it turns green with
        // the coordinates.
        textViewRez.setText("0.0");
        textViewRez.setTextColor(Color.RED);
        textViewRez.setTextSize(16);
        textViewRez.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams paramsTextRez = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        prevId++;
        if (prevId != 0) {
            paramsTextRez.addRule(RelativeLayout.BELOW, prevId - 1);
        }

        relativeLayout.addView(textViewText, paramsText);

        relativeLayout.addView(mSimpleDraweeView, paramsImage);
        relativeLayout.addView(textViewRez, paramsTextRez);

        final AlertDialog.Builder builderNoLocation = new AlertDialog.Builder(this);
        builderNoLocation
                .setCancelable(false)
                .setView(relativeLayout)
                .setNegativeButton("Izađi", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent intent = new Intent(EditOfflineReportActivity.this, SearchActivity.class);
                        startActivity(intent);
                    }
                }).setNeutralButton("Podešavanje", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });

        alertNoLocation = builderNoLocation.create();

        // show() must come before getButton(), because the dialog's buttons do not exist until it
        // has been shown, and getButton() would return null.
        alertNoLocation.show();
        Button negativeButton = alertNoLocation.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button neutralButton = alertNoLocation.getButton(AlertDialog.BUTTON_NEUTRAL);
        negativeButton.setGravity(Gravity.LEFT);
        neutralButton.setGravity(Gravity.CENTER_HORIZONTAL);
        locationLooperForMap();

    }

    /**
     * Polls once a second on the main thread. Each tick asks for the location again and reposts
     * itself until a fix arrives. After a fix it stops reposting and closes the dialog 10 seconds
     * later.
     */
    private void locationLooperForMap() {
        handlerLocation = new Handler();

        runnableLocation = new Runnable() {
            @Override
            public void run() {
                pozoviLokaciju();
                // Any longitude below 1 counts as no fix, including the 0.0 the fields start with
                // and every negative longitude. For example, 0.5 keeps the poll running, and 20.4
                // ends it.
                if (longitude >= 1) {
                    textViewRez.setText(latitude + ", " + longitude);
                    textViewRez.setTextColor(Color.GREEN);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            alertNoLocation.cancel();
                            if (isNetworkAvailable()) {
                                frameMap.setVisibility(View.VISIBLE);
                                // With a network the map is shown and polling stops. Without a
                                // network, polling is only cleared when offline maps are stored,
                                // so mapOfflineInDb must not be null here.
                                handlerLocation.removeCallbacksAndMessages(null);
                            } else {
                                if (mapOfflineInDb.size() > 0) {
                                    handlerLocation.removeCallbacksAndMessages(null);

                                }
                            }
                        }
                    }, 10000);

                } else {
                    handlerLocation.postDelayed(this, 1000);
                }
            }
        };
        handlerLocation.postDelayed(runnableLocation, 1000);
    }

    /**
     * Registers a new listener on both providers on every call and copies the last known location
     * into latitude and longitude. The network provider's last fix wins over GPS. When neither
     * provider has a last fix, the previous values are kept.
     */
    public void pozoviLokaciju() {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // Define a listener that responds to location updates
            locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    // Called when a new location is found.
                    makeUseOfNewLocation(location);
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onProviderDisabled(String provider) {
                }
            };

            // Register the listener with the Location Manager to receive location updates
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The permission request is asynchronous and does not block the registration
                // below. Without a grant, requestLocationUpdates throws a SecurityException. The
                // catch below absorbs it and leaves the coordinates unchanged.
                String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions(this, permissions, 1);

            }
            // A minimum time and distance of 0 deliver every update. The listener runs on this
            // thread's looper, which is the main thread when the call comes from the poll.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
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

    /**
     * Overwrites both coordinates, which the poll reads on its next tick.
     */
    protected void makeUseOfNewLocation(Location location) {
        longitude = location.getLongitude();
        latitude = location.getLatitude();
    }

    /**
     * Loads the settlements of municipality maticni. The first cached AddressOffline decides the
     * path when its settlement number is non-zero. With no usable cache, the list is fetched only
     * when a network is available; offline, only a hint is shown.
     */
    public void fillNaselja(final int maticni){
        progress.show();
        progress.setMessage("Učitavanje naselja...");
        progress.setProgress(20);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Clearing here is what lets getNaseljaNew append without producing
                    // duplicates.
                    naseljaID.clear();
                    naseljaList.clear();

                    if (addressOfflineInDB.size()>0 && addressOfflineInDB.get(0).getBroj_naselja()!=0){

                        EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int naseljeLoad = addressOfflineInDB.get(0).getBroj_naselja();
                                    addressOfflineInDB.get(0).getIme_naselja();
                                    progress.setProgress(50);
                                    int maticni_opstine = addressOfflineInDB.get(0).getBroj_opstine();
                                    // Same municipality and same settlement: the streets are
                                    // filled, and the settlement name comes from the field offline
                                    // or from the fresh list online. Same municipality but another
                                    // settlement: the list is reloaded online, and offline a
                                    // region must already be loaded. Another municipality: the
                                    // list is reloaded only when online.
                                    if (maticni_opstine == maticni) {
                                        if (naseljeLoad == broj_naselja) {
                                            fillUlice(broj_naselja);
                                            if (!isNetworkAvailable()) {
                                                naseljaAuto.setText(ime_naselja);
                                            } else {
                                                getNaseljaNew(maticni,naseljeLoad);
                                            }
                                        } else {
                                            if (!isNetworkAvailable()) {
                                                naseljaAuto.setHint("U offline modu, morate imati učitan region!");
                                            } else {
                                                naseljaAuto.setHint("Izaberi naselje...");
                                                naseljaAuto.setText("");
                                                getNaselja(maticni);
                                            }
                                        }
                                        // Suggestions appear after one typed character.
                                        naseljaAuto.setThreshold(1);
                                        naseljaAuto.setVisibility(View.VISIBLE);
                                    } else {
                                        if (isNetworkAvailable()) {
                                            getNaselja(maticni);
                                        }
                                    }
                                    progress.dismiss();
                                    progressNaselja.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    progress.dismiss();
                                    progressNaselja.dismiss();
                                }
                            }
                        });
                        // This runs right after the UI task is posted, usually before it executes.
                        // The UI task dismisses the dialogs again, and a second dismiss has no
                        // effect.
                        progressNaselja.dismiss();

                    } else if (!isNetworkAvailable()) {
                        // The hint has to be set on the UI thread
                        EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                naseljaAuto.setHint("U offline modu, morate imati učitan region!");
                            }
                        });
                    } else if (isNetworkAvailable()) {
                        final URL myURL;
                        myURL = new URL("https://reports.example/api/v1/getNaseljaNew/"+maticni);
                        HttpsURLConnection connection = (HttpsURLConnection) myURL.openConnection();
                        connection.setRequestMethod("GET");
                        // The socket factory must be set before getInputStream(), which opens the
                        // connection.
                        connection.setSSLSocketFactory(sslSocketFactory);
                        InputStream inStream = connection.getInputStream();
                        String str = IOUtils.toString(inStream);
                        // Expected shape:
                        // {"naselja":[{"naselje_maticni_broj":int,"naselje_imel":string}, ...]}. A
                        // missing key throws a JSONException, which the catch below handles by
                        // dismissing the dialogs.
                        JSONObject arrayNaselja = new JSONObject(str);
                        final JSONArray arrayNaselja1 = arrayNaselja.getJSONArray("naselja");
                        // An empty array leaves the adapter and the view as they were and only
                        // dismisses the progress dialogs.
                        if (arrayNaselja1.length() > 0) {
                            EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Runs on the UI thread, so it fills the same lists the
                                        // adapter is built from without racing the view.
                                        for (int k = 0; k < arrayNaselja1.length(); k++) {
                                            JSONObject json_obj = (JSONObject) arrayNaselja1.get(k);
                                            int maticni_broj = json_obj.getInt("naselje_maticni_broj");
                                            String ime_naselja = json_obj.getString("naselje_imel");
                                            naseljaList.add(ime_naselja);
                                            naseljaID.add(maticni_broj);
                                        }

                                        ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, naseljaList);
                                        naseljaAuto.setAdapter(opstineArrayAdapter);
                                        naseljaAuto.setThreshold(1);
                                        naseljaAuto.setVisibility(View.VISIBLE);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        progress.dismiss();
                                        progressNaselja.dismiss();
                                    }
                                }
                            });

                        }
                    }
                    progress.dismiss();
                    progressNaselja.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Every failure path pushes progress to 100 and dismisses both dialogs, so
                    // none of them is left showing.
                    progress.setProgress(100);
                    progress.dismiss();
                    progressNaselja.dismiss();

                } catch (ProtocolException e) {
                    e.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                    progressNaselja.dismiss();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                    progressNaselja.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    progress.setProgress(100);
                    progress.dismiss();
                    progressNaselja.dismiss();
                }
            }
        };
        thread.start();
    }

    /**
     * Fetches the settlements of maticni and puts the name whose number equals maticniNaselje into
     * the text field. The lists are not cleared here: callers clear them first, as fillNaselja
     * does. Otherwise the entries are appended twice.
     */
    public void getNaseljaNew(final int maticni, final int maticniNaselje){
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    final URL myURL;
                    myURL = new URL("https://reports.example/api/v1/getNaseljaNew/" + maticni);
                    HttpsURLConnection connection = (HttpsURLConnection) myURL.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setSSLSocketFactory(sslSocketFactory);
                    InputStream inStream = connection.getInputStream();
                    String str = IOUtils.toString(inStream);
                    JSONObject arrayNaselja = new JSONObject(str);
                    final JSONArray arrayNaselja1 = arrayNaselja.getJSONArray("naselja");
                    if (arrayNaselja1.length() > 0) {
                        EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    for (int k = 0; k < arrayNaselja1.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayNaselja1.get(k);
                                        int maticni_broj = json_obj.getInt("naselje_maticni_broj");
                                        String ime_naselja = json_obj.getString("naselje_imel");
                                        naseljaList.add(ime_naselja);
                                        naseljaID.add(maticni_broj);
                                        // Settlement numbers are expected to be unique. With
                                        // duplicates, the last match wins the text field.
                                        if (maticni_broj == maticniNaselje) {
                                            naseljaAuto.setText(ime_naselja);
                                        }
                                    }

                                    ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, naseljaList);
                                    naseljaAuto.setAdapter(opstineArrayAdapter);
                                    naseljaAuto.setThreshold(1);
                                    naseljaAuto.setVisibility(View.VISIBLE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }

                    // Only progressNaselja is dismissed here. The caller's progress dialog is
                    // dismissed by the caller.
                    progressNaselja.dismiss();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    progressNaselja.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    progressNaselja.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressNaselja.dismiss();
                }
            }
        };
        thread.start();
    }

    /**
     * Clears the lists and reloads the settlements of maticni. The hint depends on whether maticni
     * is the municipality held in broj_opstine.
     */
    public void getNaselja(final int maticni) {
        Thread thread = new Thread() {

            @Override
            public void run() {
                try {
                    naseljaID.clear();
                    naseljaList.clear();
                    // Progress goes to 60 before the request and to 100 on every exit path.
                    progressNaselja.setProgress(60);
                    URL myURL;
                    myURL = new URL("https://reports.example/api/v1/getNaseljaNew/" + maticni);
                    HttpsURLConnection connection = (HttpsURLConnection) myURL.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setSSLSocketFactory(sslSocketFactory);
                    InputStream inStream = connection.getInputStream();
                    String str = IOUtils.toString(inStream);
                    JSONObject arrayNaselja = new JSONObject(str);
                    final JSONArray arrayNaselja1 = arrayNaselja.getJSONArray("naselja");
                    if (arrayNaselja1.length() > 0) {
                        EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    for (int k = 0; k < arrayNaselja1.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayNaselja1.get(k);
                                        int maticni_broj = json_obj.getInt("naselje_maticni_broj");
                                        String ime_naselja = json_obj.getString("naselje_imel");
                                        naseljaList.add(ime_naselja);
                                        naseljaID.add(maticni_broj);
                                    }

                                    ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, naseljaList);
                                    naseljaAuto.setAdapter(opstineArrayAdapter);
                                    naseljaAuto.setThreshold(1);
                                    if (broj_opstine == maticni) {
                                        // ime_naselja here is the field, because the loop's local
                                        // of the same name is out of scope. For the current
                                        // municipality, a stored name becomes the hint, and an
                                        // empty one falls back to the street prompt.
                                        if (!ime_naselja.equals("")) {
                                            naseljaAuto.setHint(ime_naselja);
                                        } else {
                                            naseljaAuto.setHint("Izaberi ulicu...");
                                        }
                                    } else {
                                        naseljaAuto.setHint("Izaberi naselje...");
                                    }
                                    naseljaAuto.setVisibility(View.VISIBLE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                    progressNaselja.setProgress(100);
                    progressNaselja.dismiss();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    progressNaselja.setProgress(100);
                    progressNaselja.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    progressNaselja.setProgress(100);
                    progressNaselja.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressNaselja.setProgress(100);
                    progressNaselja.dismiss();
                }
            }
        };
        thread.start();
    }
}
