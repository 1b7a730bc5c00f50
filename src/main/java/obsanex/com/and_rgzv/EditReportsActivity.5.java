package obsanex.com.and_rgzv;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import org.osgeo.proj4j.BasicCoordinateTransform;
import org.osgeo.proj4j.CRSFactory;
import org.osgeo.proj4j.CoordinateReferenceSystem;
import org.osgeo.proj4j.ProjCoordinate;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.GroundOverlay;

public class EditReportsActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    AlertDialog alertNoLocation;
    FrameLayout frameMap;
    Handler handlerCheckScroll;
    Runnable runnableCheckScrollMap;

    float x, y;
    long scrollTime;

    GroundOverlay groundOverlayCity, groundOverlayStreet;

    private double latitude;
    private double longitude;

    double longitudeMin, longitudeMax, latitudeMin, latitudeMax;


    BasicCoordinateTransform transform;

    TextView textViewRez;

    Boolean isScrolling = false;

    SSLSocketFactory sslSocketFactory;

    ProgressDialog progress;
    RgzMapView mapView;

    List<MapOffline> mapOfflineInDb;

    private void buildAlertMessageNoLocationDataForMap() {


        RelativeLayout layout = new RelativeLayout(this);

        int id = 0;
        int lastId = 0;

        id++;
        TextView text = new TextView(this);
        text.setId(id);
        text.setText("Trenutno nemate lokaciju za uređaj. \nMolim Vas pomerajte uređaj u obliku 8.(prikazano na slici). \n Ukoliko želite precizniju lokaciju u podešavanjima izabrati opciju \"Visoku preciznost\\High accuracy");
        text.setTextSize(16);

        text.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        lastId = lastId + 1;
        // lastId - 1 is 0 for the first view, and RelativeLayout treats 0 as no anchor, so the
        // text sits at the top. Later views are placed below ids 1 and 2.
        params.addRule(RelativeLayout.BELOW, lastId - 1);

        id++;
        SimpleDraweeView mSimpleDraweeView = new SimpleDraweeView(this);
        mSimpleDraweeView.setId(id);
        RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 600);

        lastId = lastId + 1;
        paramsImage.addRule(RelativeLayout.BELOW, lastId - 1);


        Uri uri = new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                .path(String.valueOf(R.drawable.imagelocation))
                .build();

        // Create a PipelineDraweeController to set the controller to the view.
        // If the drawable is animated, to start the animation
        // we must set an animatable controller (setAutoPlayAnimations(true)):
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        mSimpleDraweeView.setController(controller);


        id++;
        textViewRez = new TextView(this);
        textViewRez.setId(id);
        // This is a placeholder until the location loop writes the coordinates here.
        textViewRez.setText("0.0");
        textViewRez.setTextColor(Color.RED);
        textViewRez.setTextSize(16);

        textViewRez.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams paramsTextRez = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        lastId = lastId + 1;
        paramsTextRez.addRule(RelativeLayout.BELOW, lastId - 1);


        layout.addView(text, params);
        layout.addView(mSimpleDraweeView, paramsImage);
        layout.addView(textViewRez, paramsTextRez);

        AlertDialog.Builder builderNoLocation = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed with Back or by touching outside it. Only its buttons or
        // the location loop close it.
        builderNoLocation.setCancelable(false).setView(layout)
                .setNegativeButton("Izađi", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent myIntent = new Intent(EditReportsActivity.this, SearchActivity.class);
                        EditReportsActivity.this.startActivity(myIntent);
                    }
                }).setNeutralButton("Podešavanje", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });

        alertNoLocation = builderNoLocation.create();
        alertNoLocation.show();
        // getButton returns the buttons only after show(), so these calls must stay after it.
        alertNoLocation.getButton(AlertDialog.BUTTON_NEGATIVE).setGravity(Gravity.LEFT);
        alertNoLocation.getButton(AlertDialog.BUTTON_NEUTRAL).setGravity(Gravity.CENTER_HORIZONTAL);
        locationLooperForMap();
    }

    Handler handlerLocation;
    Runnable runnableLocation;

    private void locationLooperForMap() {
        handlerLocation = new Handler();
        runnableLocation = new Runnable() {
            @Override
            public void run() {

                pozoviLokaciju();
                // A longitude below 1, including the initial 0.0, is treated as having no fix yet.
                // Without a fix, this polls again every second.
                if (longitude >= 1) {
                    textViewRez.setText(latitude + ", " + longitude);
                    textViewRez.setTextColor(Color.GREEN);
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            alertNoLocation.cancel();
                            if(isNetworkAvailable())
                            {
                                frameMap.setVisibility(View.VISIBLE);
                                handlerLocation.removeCallbacksAndMessages(null);
                            }else {
                                // Offline, mapOfflineInDb must be non-null here.
                                if(mapOfflineInDb.size()>0) {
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
    // Obrada izmenjena lokacija
    protected void makeUseOfNewLocation(Location location) {

        this.longitude = location.getLongitude();
        this.latitude = location.getLatitude();

    }
    Boolean running=false;
    public void checkScroll() {
        handlerCheckScroll = new Handler();
        runnableCheckScrollMap = new Runnable() {
            @Override
            public void run() {
                running=true;
                long lastsaving = System.currentTimeMillis();
                long diff = lastsaving - scrollTime;
                // This only waits while scrollTime keeps being refreshed by scroll events. A
                // scrollTime more than 500 ms old triggers the load on the first poll. running
                // stays true while polling.
                if (diff > 500L) { // no scroll for more than 500 ms

                    getTileOverlay();
                    running=false;
                }else
                    handlerCheckScroll.postDelayed(runnableCheckScrollMap, 500);
            }
        };
        handlerCheckScroll.postDelayed(runnableCheckScrollMap, 500);

    }



    // Metoda koja racuna bouding box na osnovu vrednosti koje su prosledjene
    public static BoundingBox getExtendBoundingBox(BoundingBox bb) {
        GeoPoint gpNE = new GeoPoint(bb.getLatNorth(), bb.getLonEast());
        GeoPoint gpSW = new GeoPoint(bb.getLatSouth(), bb.getLonWest());

        // distSN2 is the north–south extent, measured down the east edge. distSN1 is the west–east
        // extent, measured along the south edge.
        double distSN2 = gpNE.distanceToAsDouble(new GeoPoint(bb.getLatSouth(), bb.getLonEast()));
        double distSN1 = gpSW.distanceToAsDouble(new GeoPoint(bb.getLatSouth(), bb.getLonEast()));

        // The box grows by one full height and width on every side, keeping its centre: NE moves
        // north by the height and then east by the width, and SW moves west and then south. A 1 km
        // × 2 km view becomes about 3 km × 6 km. Bearings are in degrees, with 0 as north and 90
        // as east.
        GeoPoint gpNE2 = gpNE.destinationPoint(distSN2, 0).destinationPoint(distSN1, 90);
        GeoPoint gpSW2 = gpSW.destinationPoint(distSN1, 270).destinationPoint(distSN2, 180);

        BoundingBox newBb = new BoundingBox();
        newBb.set(gpNE2.getLatitude(), gpNE2.getLongitude(), gpSW2.getLatitude(), gpSW2.getLongitude());

        return newBb;
    }

    public static double lat2y(double aLat) {
        // This is the spherical Mercator northing for EPSG:3857, using radius 6378137 m. lat2y(0)
        // = 0 and lat2y(45) ≈ 5621521. The value grows without bound towards ±90.
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(aLat) / 2)) * 6378137;
    }

    public static double lon2x(double aLong) {
        // lon2x(180) = π × 6378137 ≈ 20037508.34, which is the east edge of the EPSG:3857 world.
        return Math.toRadians(aLong) * 6378137;
    }

    public void getTileOverlay() {

        BoundingBox myBoundingBox = mapView.getBoundingBox();
        if (mapView.getZoomLevelDouble() > 13) {
            myBoundingBox = getExtendBoundingBox(mapView.getBoundingBox());
        }


        double latS = myBoundingBox.getLatSouth();
        double lonW = myBoundingBox.getLonWest();
        double latN = myBoundingBox.getLatNorth();
        double lonE = myBoundingBox.getLonEast();


        double latSp = lat2y(myBoundingBox.getLatSouth());
        double lonWp = lon2x(myBoundingBox.getLonWest());
        double latNp = lat2y(myBoundingBox.getLatNorth());
        double lonEp = lon2x(myBoundingBox.getLonEast());

        // The BBOX is given as minx,miny,maxx,maxy, which is west,south,east,north, in EPSG:3857
        // metres. This matches CRS=EPSG:3857 in both requests.
        String newBBox3857 = lonWp + "," + latSp + "," + lonEp + "," + latNp;
        int width = mapView.getWidth();
        int height = mapView.getHeight();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    String username = "YOUR_WMS_USERNAME", password = "YOUR_WMS_PASSWORD";

                    // layers to request, chosen by zoom level
                    String layerStreet = "";
                    String layerCity = "";
                    String dpiStr = "";

                    double zoom = mapView.getZoomLevelDouble();
                    // Below zoom 14 both layer strings stay empty, so no request is made. Zoom 14
                    // to 15 asks for Opstina, 16 adds Naselje, 17 adds Ulica, and 18 or more adds
                    // Kucni_broj and DPI=100.
                    if (zoom >= 14) {
                        layerCity += "Opstina";

                        if (zoom >= 16) {
                            layerCity += ",Naselje";
                        }
                        if (zoom >= 17) {
                            layerStreet += "Ulica";
                            if (zoom >= 18) {
                                layerStreet += ",Kucni_broj";
                                dpiStr = "&DPI=100";
                            }
                        }
                    } else {
                        // Nothing is fetched at this zoom, so the flag is cleared right away.
                        isScrolling = false;
                    }


                    // street layers
                    if (!layerStreet.isEmpty()) {
                        String str_url = "https://ogc4u.geosrbija.rs/ar/wms?" + "&SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&CRS=EPSG:3857&WIDTH=" + width + "&HEIGHT=" + height + "&LAYERS=" + layerStreet + "&STYLES=&FORMAT=image/png&tiled=true&QUERYABLE=false" + dpiStr + "&TRANSITIONEFFECT=resize&tile=true&TRANSPARENT=TRUE&BBOX=" + newBBox3857;
                        // The image is pinned by its NW and SE corners. This is the same box that
                        // was sent as BBOX, so the overlay lines up with what the server drew.
                        new SetUpdatedGroundOverlay(str_url, username, password, new GeoPoint(latN, lonW), new GeoPoint(latS, lonE), 0, 2).execute();
                    }

                    // city layers
                    if (!layerCity.isEmpty()) {
                        String str_url = "https://ogc4u.geosrbija.rs/rpj/wms?" + "&SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&CRS=EPSG:3857&WIDTH=" + width + "&HEIGHT=" + height + "&LAYERS=" + layerCity + "&STYLES=&FORMAT=image/png&tiled=true" + dpiStr + "&QUERYABLE=false&TRANSITIONEFFECT=resize&tile=true&TRANSPARENT=TRUE&BBOX=" + newBBox3857;
                        new SetUpdatedGroundOverlay(str_url, username, password, new GeoPoint(latN, lonW), new GeoPoint(latS, lonE), 0, 1).execute();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    isScrolling = false;
                }

            }
        });

        thread.start();

    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        Bitmap mIcon = null;
        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];

            try {
                URL url = new URL(urldisplay);
                // The cast accepts only https URLs. A plain http URL fails here and is caught,
                // leaving the image unchanged.
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setUseCaches(true);
                connection.setSSLSocketFactory(sslSocketFactory);
                // On any status other than 200, or on any exception, mIcon stays null and
                // onPostExecute leaves the ImageView as it was.
                if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    mIcon = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            return mIcon;
        }

        protected void onPostExecute(Bitmap result) {
            if(result != null) {
                bmImage.setImageBitmap(result);
            }
        }
    }
    public class SetUpdatedGroundOverlay extends AsyncTask<Void, Void, Boolean> {
        String str_url, username, password, layer;
        GeoPoint firstPoint, secondPoint;
        CheckBox checkBox;
        int failed, groundOverlay;
        Bitmap bitmapOverlay;
        Boolean isDkp;

        SetUpdatedGroundOverlay(String str_url, String username, String password, GeoPoint firstPoint, GeoPoint secondPoint, int failed, int groundOverlay) {
            this.str_url = str_url;
            this.username = username;
            this.password = password;
            this.firstPoint = firstPoint;
            this.secondPoint = secondPoint;
            this.layer = layer;
            this.checkBox = checkBox;
            this.failed = failed;
            this.isDkp = isDkp;
            this.groundOverlay = groundOverlay;

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                URL url = new URL(str_url);
                HttpURLConnection uc = (HttpURLConnection) url.openConnection();
                String userpass;
                String basicAuth;
                // The Authorization header is sent only when both username and password are
                // non-empty.
                if (!username.equals("") && !password.equals("")) {


                    userpass = username + ":" + password;

                    basicAuth = "Basic " + Base64.encodeToString(userpass.getBytes(), Base64.DEFAULT);
                    uc.setRequestProperty("Authorization", basicAuth);



                }
                uc.connect();


                InputStream in = uc.getInputStream();
                int responseCode=uc.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    bitmapOverlay = BitmapFactory.decodeStream(in);
                    return true;
                } else {
                    return false;
                }
            }catch (IOException ex){
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean){
                if(bitmapOverlay!=null){
                    // Index 1 fills groundOverlayStreet and any other value fills
                    // groundOverlayCity. Each overlay is created once and then only has its image
                    // and position replaced.
                    if(groundOverlay==1){
                        if(groundOverlayStreet!=null){
                            groundOverlayStreet.setImage(bitmapOverlay);
                            groundOverlayStreet.setPosition(firstPoint, secondPoint);
                        }else{
                            groundOverlayStreet=new GroundOverlay();
                            groundOverlayStreet.setImage(bitmapOverlay);
                            groundOverlayStreet.setPosition(firstPoint, secondPoint);
                            // Inserting at size()-2 keeps the last two overlays drawn above this
                            // one. At least two overlays must already be present, or the index is
                            // negative.
                            mapView.getOverlayManager().add(mapView.getOverlays().size()-2,groundOverlayStreet);

                        }
                    }else{
                        if(groundOverlayCity!=null){
                            groundOverlayCity.setImage(bitmapOverlay);
                            groundOverlayCity.setPosition(firstPoint, secondPoint);
                        }else{
                            groundOverlayCity=new GroundOverlay();
                            groundOverlayCity.setImage(bitmapOverlay);
                            groundOverlayCity.setPosition(firstPoint, secondPoint);
                            mapView.getOverlayManager().add(mapView.getOverlays().size()-2,groundOverlayCity);

                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           mapView.invalidate();
                        }
                    });
                    isScrolling = false;
                }else {
                    // failed starts at 0 and is retried while it is below 4. That gives at most
                    // five requests per URL before the overlay is left unchanged.
                    if (failed < 4) {
                        new SetUpdatedGroundOverlay(str_url, username, password, firstPoint, secondPoint, failed + 1, groundOverlay).execute();
                    }
                }
            }else{
                if(failed<4){
                    new SetUpdatedGroundOverlay(str_url, username, password, firstPoint, secondPoint, failed + 1, groundOverlay).execute();
                }
            }
            // This is cleared after every outcome, including retries and failures, so scrolling
            // state never waits on a result that may not arrive.
            isScrolling = false;
            mapView.invalidate();
        }
    }

    class reloadMap extends AsyncTask<Void, Void, Boolean> {
        public reloadMap() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                CRSFactory factory = new CRSFactory();
                // This converts from WGS 84 longitude/latitude to UTM zone 34N metres.
                CoordinateReferenceSystem srcCrs = factory.createFromName("EPSG:4326");
                CoordinateReferenceSystem dstCrs = factory.createFromName("EPSG:32634");

                BasicCoordinateTransform transform =
                        new BasicCoordinateTransform(srcCrs, dstCrs);

                ProjCoordinate p = new ProjCoordinate();
                // ProjCoordinate takes x before y, so longitude comes first.
                ProjCoordinate p2 = new ProjCoordinate(longitude, latitude);
                transform.transform(p2, p);
                double x = p.x - latitudeMin;
                double y = longitudeMax - p.y;
                double percentHY = x / ((latitudeMax - latitudeMin) * 1);
                double percentHX = y / ((longitudeMax - longitudeMin) * 1);
            }catch(Exception e){
                e.printStackTrace();
                progress.dismiss();
                // On failure the progress dialog is closed here and null is returned instead of
                // true.
                return null;
            }


            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }



}
