package obsanex.com.and_rgzv;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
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
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.GroundOverlay;

public class EditOfflineReportActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {


    JSONArray arrayBrojevi = new JSONArray();
    final ArrayList brojeviID = new ArrayList<>();
    final ArrayList geometryXArray = new ArrayList<>();
    final ArrayList geometryYArray = new ArrayList<>();
    final ArrayList brojeviList = new ArrayList<>();

    AutoCompleteTextView brojevi;

    ProgressDialog progressBrojevi;

    RelativeLayout layout;
    RgzMapView mapView;
    SSLSocketFactory sslSocketFactory;

    long scrollTime;

    Handler handlerCheckScroll;
    Runnable runnableCheckScrollMap;

    Boolean isScrolling = false;
    Boolean running = false;


    /**
     * Loads house numbers for the street whose number is maticni on a background thread. It uses
     * the locally stored JSON when the first offline address matches that street, otherwise the
     * web service when online, and otherwise disables the field.
     */
    public void fillBrojevi(final long maticni, final String ulica){
        progressBrojevi.setProgress(30);
        new Thread() {
            public void run() {

                try {
                    brojeviID.clear();
                    brojeviList.clear();
                    geometryYArray.clear();
                    geometryXArray.clear();

                    progressBrojevi.setProgress(50);
                    brojevi.setEnabled(true);

                    // The cache is used only if the first stored address has a file path and its
                    // getBroj_ulice parses to the same number as maticni; other entries in the
                    // list are not consulted.
                    if(addressOfflineInDB.size() > 0 && addressOfflineInDB.get(0).getArrayBrojevi() != null && Long.parseLong(addressOfflineInDB.get(0).getBroj_ulice()) == maticni){
                        String jsonSync = addressOfflineInDB.get(0).getArrayBrojevi();
                        File file = new File(jsonSync);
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
                                // If the file is missing or unreadable, arrayBrojevi keeps
                                // whatever it already held, and the loop on the UI thread below
                                // reads that.
                                arrayBrojevi = new JSONArray(arrayString);
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The same condition as above is checked again, so a matching cache entry
                    // always takes this branch even if the file was not found.
                    if (addressOfflineInDB.size() > 0 && addressOfflineInDB.get(0).getArrayBrojevi() != null && Long.parseLong(addressOfflineInDB.get(0).getBroj_ulice()) == maticni) {

                        EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressBrojevi.setProgress(60);
                                    // Index 0 of all four lists is a placeholder ("000", "0"), so
                                    // index i refers to the same house number in brojeviList,
                                    // brojeviID, geometryXArray and geometryYArray.
                                    brojeviList.add("000");
                                    brojeviID.add("000");
                                    geometryXArray.add("0");
                                    geometryYArray.add("0");

                                    for (int k = 0; k < arrayBrojevi.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayBrojevi.get(k);
                                        JSONObject objectGeo = (JSONObject) json_obj.get("geometrija");
                                        long maticni_broj_ulice = json_obj.getLong("ulica_maticni_broj");
                                        String kucniBroj = json_obj.getString("kucni_broj_lat");

                                        // Only entries for the requested street are kept, so the
                                        // lists hold one placeholder plus the matching house
                                        // numbers.
                                        if (maticni_broj_ulice == maticni) {
                                            JSONArray coordinates = objectGeo.getJSONArray("coordinates");
                                            // Element 0 of "coordinates" is stored as X and
                                            // element 1 as Y.
                                            Double geoX = coordinates.getDouble(0);
                                            Double geoY = coordinates.getDouble(1);
                                            geometryXArray.add(geoX);
                                            geometryYArray.add(geoY);
                                            brojeviList.add(kucniBroj);
                                            brojeviID.add(maticni_broj_ulice);
                                        }
                                    }

                                    ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, brojeviList);
                                    progressBrojevi.setProgress(90);
                                    brojevi.setAdapter(opstineArrayAdapter);
                                    brojevi.setThreshold(1);
                                    brojevi.setVisibility(View.VISIBLE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    else if(isNetworkAvailable()){

                        URL url = new URL("https://reports.example/api/v1/getBrojeveNew/" + maticni);
                        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setSSLSocketFactory(sslSocketFactory);
                        String str = IOUtils.toString(connection.getInputStream());
                        JSONObject arrayJsonBrojevi = new JSONObject(str);
                        // This local arrayBrojevi hides the field, so a network load does not
                        // replace the cached array.
                        final JSONArray arrayBrojevi = arrayJsonBrojevi.getJSONArray("brojevi");

                        EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressBrojevi.setProgress(60);
                                    brojeviList.add("000");
                                    brojeviID.add("000");
                                    geometryXArray.add("0");
                                    geometryYArray.add("0");

                                    for (int k = 0; k < arrayBrojevi.length(); k++) {
                                        JSONObject json_obj = (JSONObject) arrayBrojevi.get(k);
                                        JSONObject objectGeo = (JSONObject) json_obj.get("geometrija");
                                        long maticni_broj_ulice = json_obj.getLong("ulica_maticni_broj");
                                        String kucniBroj = json_obj.getString("kucni_broj_lat");

                                        if (maticni_broj_ulice == maticni) {
                                            JSONArray coordinates = objectGeo.getJSONArray("coordinates");
                                            Double geoX = coordinates.getDouble(0);
                                            Double geoY = coordinates.getDouble(1);
                                            geometryXArray.add(geoX);
                                            geometryYArray.add(geoY);
                                            brojeviList.add(kucniBroj);
                                            brojeviID.add(maticni_broj_ulice);
                                        }
                                    }

                                    ArrayAdapter<String> opstineArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_border, brojeviList);
                                    progressBrojevi.setProgress(90);
                                    brojevi.setAdapter(opstineArrayAdapter);
                                    brojevi.setThreshold(1);
                                    brojevi.setVisibility(View.VISIBLE);
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    else{
                        EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Offline with no matching cache, the field shows this hint and
                                // accepts no input.
                                brojevi.setHint("U offline modu, morate imati učitan region!");
                                brojevi.setEnabled(false);
                            }
                        });
                    }

                    // This runs as soon as the UI runnable is posted, so the dialog can close
                    // before the list is filled.
                    progressBrojevi.setProgress(100);
                    progressBrojevi.dismiss();


                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBrojevi.setProgress(100);
                    progressBrojevi.dismiss();
                }
                catch (ProtocolException e) {
                    e.printStackTrace();
                    progressBrojevi.setProgress(100);
                    progressBrojevi.dismiss();
                }
                catch (MalformedURLException e) {
                    e.printStackTrace();
                    progressBrojevi.setProgress(100);
                    progressBrojevi.dismiss();
                }
                catch (IOException e) {
                    e.printStackTrace();
                    progressBrojevi.setProgress(100);
                    progressBrojevi.dismiss();
                }


        }}.start();
    }

    public void checkScroll(){
        // The Handler is bound to the Looper of the thread that calls checkScroll, so the runnable
        // runs on that thread.
        handlerCheckScroll= new Handler();
        runnableCheckScrollMap = new Runnable() {
            public void run() {
                running = true;
                long currentTime = System.currentTimeMillis();
                long timePassed = currentTime - scrollTime;
                // Waits until more than 500 ms have passed since scrollTime, polling every 500 ms,
                // then requests overlays once and clears running.
                if(timePassed > 500) {

                    getTileOverlay();
                    running = false;
                }
                else {
                    handlerCheckScroll.postDelayed(runnableCheckScrollMap, 500);
                }
            }
        };
        handlerCheckScroll.postDelayed(runnableCheckScrollMap, 500);
    }


    // Extends the box by its own height to the north and south and by its own width to the east and west
    public static BoundingBox getExtendBoundingBox(BoundingBox boundingBox) {
        GeoPoint firstPoint = new GeoPoint(boundingBox.getLatNorth(), boundingBox.getLonEast());
        GeoPoint thirdPoint = new GeoPoint(boundingBox.getLatSouth(), boundingBox.getLonWest());

        // yOffset is the box height in metres, measured down the east edge; xOffset is the width
        // in metres, measured along the south edge.
        double yOffset = firstPoint.distanceToAsDouble(new GeoPoint(boundingBox.getLatSouth(), boundingBox.getLonEast()));
        double xOffset = thirdPoint.distanceToAsDouble(new GeoPoint(boundingBox.getLatSouth(), boundingBox.getLonEast()));

        // Bearings are in degrees clockwise from north: the north-east corner moves north by the
        // height and east by the width. The south-west corner moves west by the width and south by
        // the height.
        GeoPoint Point1 = firstPoint.destinationPoint(yOffset, 0).destinationPoint(xOffset, 90);
        GeoPoint Point2 = thirdPoint.destinationPoint(xOffset, 270).destinationPoint(yOffset, 180);

        // BoundingBox.set takes north, east, south, west. A 1 km wide, 2 km tall box becomes 3 km
        // wide and 6 km tall.
        BoundingBox newBoundingBox = new BoundingBox();
        newBoundingBox.set(Point1.getLatitude(), Point1.getLongitude(), Point2.getLatitude(), Point2.getLongitude());
        return newBoundingBox;
    }

    // WGS84 latitude to Web Mercator (EPSG:3857) y
    public static double lat2y(double aLat) {
        // 6378137 m is the WGS84 equatorial radius. Latitude 0 gives 0; the value grows without
        // bound towards ±90, so only latitudes inside the Web Mercator range give usable results.
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(aLat) / 2)) * 6378137.0;
    }


    // WGS84 longitude to Web Mercator (EPSG:3857) x
    public static double lon2x(double aLong) {
        // Longitude 180 gives about 20037508.34 m, the edge of the Web Mercator plane.
        return Math.toRadians(aLong) * 6378137.0;
    }


    public void getTileOverlay(){

        BoundingBox boundingBox = mapView.getBoundingBox();
        // Above zoom 13 the request covers three times the visible width and height, so short pans
        // stay covered. Between 13 and 14 the box is extended, but no layer is requested.
        if(mapView.getZoomLevelDouble() > 13){
            boundingBox = getExtendBoundingBox(mapView.getBoundingBox());
        }

        double SouthDegree84 = boundingBox.getLatSouth();
        double WestDegree84 = boundingBox.getLonWest();
        double NorthDegree84 = boundingBox.getLatNorth();
        double EastDegree84 = boundingBox.getLonEast();

        double South = lat2y(boundingBox.getLatSouth());
        double West = lon2x(boundingBox.getLonWest());
        double North = lat2y(boundingBox.getLatNorth());
        double East = lon2x(boundingBox.getLonEast());

        // For EPSG:3857 in WMS 1.3.0 the BBOX is minX,minY,maxX,maxY, which here is
        // west,south,east,north in metres.
        final String newBBox3857 = West + "," + South + "," + East + "," + North;

        // The image size is the view's pixel size even when the box is extended, so an extended
        // image has three times fewer pixels per metre.
        final int width = mapView.getWidth();
        final int height = mapView.getHeight();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String layersStreet = "";
                    String layersCity = "";

                    String dpi = "";
                    double currentMapZoomLevel = mapView.getZoomLevelDouble();

                    String str_url;
                    String username = "";
                    String password = "";

                    // Layers by zoom: 14 gives Opstina; 16 adds Naselje; 17 adds Ulica; 18 adds
                    // Kucni_broj and DPI=100. At zoom 16.5 only the city request is sent, with
                    // "Opstina,Naselje".
                    if(currentMapZoomLevel >= 14){

                        layersCity = layersCity + "Opstina";

                        if(currentMapZoomLevel >= 16){
                            layersCity = layersCity + ",Naselje";
                        }

                        if(currentMapZoomLevel >= 17){
                            layersStreet = layersStreet + "Ulica";
                            if(currentMapZoomLevel >= 18){
                                layersStreet = layersStreet + ",Kucni_broj";
                                dpi = "&DPI=100";
                            }
                        }
                    }
                    else{
                        // Below zoom 14 no request is made, so the scrolling flag is cleared here.
                        isScrolling = false;
                    }

                    if(!layersStreet.isEmpty()) {
                        username = "WMS_USERNAME";
                        password = "WMS_PASSWORD";
                        str_url = "https://wms.example/ar/wms?&SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&CRS=EPSG:3857&WIDTH=" + width + "&HEIGHT=" + height+ "&LAYERS=" + layersStreet + "&STYLES=&FORMAT=image/png" + "&tiled=true&QUERYABLE=false" + dpi + "&TRANSITIONEFFECT=resize" + "&tile=true&TRANSPARENT=TRUE&BBOX=" + newBBox3857;

                        // The overlay corners are the north-west and south-east of the same box
                        // sent as BBOX, so the image lines up with what was requested.
                        SetUpdatedGroundOverlay setUpdatedGroundOverlay = new SetUpdatedGroundOverlay(str_url, username, password, new GeoPoint(NorthDegree84, WestDegree84), new GeoPoint(SouthDegree84, EastDegree84), 0, 2);
                        setUpdatedGroundOverlay.execute();
                    }
                    if(!layersCity.isEmpty()){
                        username= "WMS_USERNAME";
                        password = "WMS_PASSWORD";
                        str_url = "https://wms.example/rpj/wms?&SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&CRS=EPSG:3857&WIDTH=" + width + "&HEIGHT=" + height + "&LAYERS=" + layersCity + "&STYLES=&FORMAT=image/png" + "&tiled=true" + dpi + "&QUERYABLE=false&TRANSITIONEFFECT=resize" + "&tile=true&TRANSPARENT=TRUE&BBOX=" + newBBox3857;
                        SetUpdatedGroundOverlay setUpdatedGroundOverlay = new SetUpdatedGroundOverlay(str_url, username, password, new GeoPoint(NorthDegree84, WestDegree84), new GeoPoint(SouthDegree84, EastDegree84), 0, 1);

                        setUpdatedGroundOverlay.execute();

                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                    isScrolling = false;
                }
            }
        }).start();
    }

    GroundOverlay groundOverlayStreet;
    GroundOverlay groundOverlayCity;

    /**
     * Fetches one image over HTTPS with the activity's socket factory and shows it in bmImage.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        Bitmap mIcon = null;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            URL url;
            try {
                url = new URL(urldisplay);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setUseCaches(true);
                connection.setSSLSocketFactory(sslSocketFactory);
                int responseCode = connection.getResponseCode();

                if (responseCode == 200) {
                    InputStream input = connection.getInputStream();
                    mIcon = BitmapFactory.decodeStream(input);
                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            // Returns null on a non-200 response or any exception; the ImageView then keeps its
            // current image.
            return mIcon;
        }

        protected void onPostExecute(Bitmap result) {
            if(result != null) {
                bmImage.setImageBitmap(result);
            }
        }
    }

    /**
     * Fetches one WMS image and places it as a ground overlay. failed counts earlier attempts and
     * groundOverlay picks which overlay field receives the image.
     */
    public class SetUpdatedGroundOverlay extends AsyncTask<Void, Void, Boolean> {
        String str_url;
        String username;
        String password;
        GeoPoint firstPoint;
        GeoPoint secondPoint;
        String layer;
        CheckBox checkBox;
        Bitmap bitmapOverlay;
        int failed;
        Boolean isDkp;
        int groundOverlay;

        SetUpdatedGroundOverlay(String str_url, String username, String password, GeoPoint firstPoint, GeoPoint secondPoint, int failed, int groundOverlay){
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
            URL url;
            try {
                url = new URL(str_url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                // Basic authentication is added only for HTTPS connections and only when both
                // username and password are non-empty.
                if(connection instanceof HttpsURLConnection && !this.username.equals("") && !this.password.equals("")) {
                    String userPassword = this.username + ":" + this.password;
                    String encoding = Base64.encodeToString(userPassword.getBytes(), Base64.DEFAULT);
                    connection.setRequestProperty("Authorization", "Basic " + encoding);
                }

                connection.connect();
                // getInputStream throws IOException for an error status, so such responses return
                // false through the catch and are retried.
                InputStream input = connection.getInputStream();
                int responseCode = connection.getResponseCode();

                if(responseCode == 200) {
                    bitmapOverlay = BitmapFactory.decodeStream(input);
                    return true;
                }
            }
            catch (IOException e) {
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean) {
                if(bitmapOverlay != null) {
                    // A value of 1 selects the groundOverlayStreet field; any other value selects
                    // groundOverlayCity. Each field is created once and afterwards only gets a new
                    // image and position.
                    if(groundOverlay == 1) {
                        if(groundOverlayStreet != null) {
                            groundOverlayStreet.setImage(bitmapOverlay);
                            groundOverlayStreet.setPosition(firstPoint, secondPoint);
                        }
                        else{
                            groundOverlayStreet = new GroundOverlay();
                            groundOverlayStreet.setImage(bitmapOverlay);
                            groundOverlayStreet.setPosition(firstPoint, secondPoint);
                            // The new overlay goes below the last two overlays so they keep
                            // drawing on top. At least two overlays must already be present, or
                            // the index is negative.
                            mapView.getOverlayManager().add(mapView.getOverlays().size() - 2, groundOverlayStreet);
                        }
                    }
                    else{

                        if(groundOverlayCity != null) {
                            groundOverlayCity.setImage(bitmapOverlay);
                            groundOverlayCity.setPosition(firstPoint, secondPoint);
                        }
                        else{
                            groundOverlayCity = new GroundOverlay();
                            groundOverlayCity.setImage(bitmapOverlay);
                            groundOverlayCity.setPosition(firstPoint, secondPoint);
                            mapView.getOverlayManager().add(mapView.getOverlays().size() - 2, groundOverlayCity);
                        }
                    }
                    EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mapView.invalidate();
                        }
                    });
                    isScrolling = false;
                }
                else{
                    // A response of 200 whose image cannot be decoded is retried the same way as a
                    // failed request.
                    if(failed < 4) {
                        SetUpdatedGroundOverlay setUpdatedGroundOverlay = new SetUpdatedGroundOverlay(str_url, username, password, firstPoint, secondPoint, failed + 1, groundOverlay);
                        setUpdatedGroundOverlay.execute();
                    }
                }

            }
            else {
                // failed starts at 0 and a retry is made only while it is below 4, so one request
                // is tried at most five times in all.
                if(failed < 4) {
                    SetUpdatedGroundOverlay setUpdatedGroundOverlay = new SetUpdatedGroundOverlay(str_url, username, password, firstPoint, secondPoint, failed + 1, groundOverlay);
                    setUpdatedGroundOverlay.execute();
                }
            }

            // The scrolling flag is cleared after every attempt, including failed ones that
            // schedule a retry.
            isScrolling = false;
            mapView.invalidate();

        }
    }

    List<AddressOffline> addressOfflineInDB;

}
