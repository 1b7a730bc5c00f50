package obsanex.com.and_rgzv;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import javax.net.ssl.SSLSocketFactory;
import org.osgeo.proj4j.BasicCoordinateTransform;
import org.osgeo.proj4j.CRSFactory;
import org.osgeo.proj4j.CoordinateReferenceSystem;
import org.osgeo.proj4j.ProjCoordinate;
import org.osmdroid.api.IMapController;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.overlay.GroundOverlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import org.osmdroid.wms.WMSTileSource;

/**
 * Shows the map for one stored report. Online, it draws WMS tiles requested in UTM zone 34N;
 * offline, it draws pre-saved tiles and per-zoom overlay images, bounded by the first offline map
 * row.
 */
public class EditOfflineReportActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    private double latitude;
    private double longitude;
    private String title;

    SSLSocketFactory sslSocketFactory;

    Boolean activateLooper;
    Report reportsInDb;
    int reports_id;
    GroundOverlay groundOverlayStreet;
    GroundOverlay groundOverlayCity;
    Bitmap bitmapOverlay;
    Boolean isScrolling = false;
    RelativeLayout layout;

    FrameLayout frameMap;
    RgzMapView mapView;

    float x;
    float y;
    int update;

    MyLocationNewOverlay mLocationOverlay;
    ImageButton panning;

    List<MapOffline> mapOfflineInDb;

    long scrollTime;
    BoundingBox boundingBoxAreaLimit;

    BasicCoordinateTransform transform;

    int zoomNow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolBarMenu = (Toolbar) findViewById(R.id.toolBarMenu);
        setSupportActionBar(toolBarMenu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activateLooper = false;

        sslSocketFactory = new SSLFactory().createSSLFactory(getApplicationContext());

        Fresco.initialize(this);

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        // The date shows the weekday abbreviation in the default locale, then day.month.year.
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd.MM.yyyy");
        String formattedDate = df.format(c.getTime());
        TextView tvDate = (TextView) findViewById(R.id.tvDate);
        tvDate.setText(formattedDate);

        // Fine location is requested only when neither fine nor coarse is granted. Both requests
        // share request code 1, and onCreate carries on without waiting for the answers.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        Intent intent = getIntent();
        // Missing extras default to 0.
        reports_id = intent.getIntExtra("id", 0);
        update = intent.getIntExtra("update", 0);

        int id_questionnaire = intent.getIntExtra("id_questionnaire", 0);

        TextView tvToolbar = (TextView) findViewById(R.id.tvToolbar);
        tvToolbar.setText(title);

        reportsInDb = MyAppDatabase.getInstance(getApplicationContext()).myDao().loadReportById(reports_id);

        mapOfflineInDb = MyAppDatabase.getInstance(getApplicationContext()).myDao().getAllMapOffline();

        frameMap = (FrameLayout) findViewById(R.id.frameMap);

        new display_Report(id_questionnaire).execute();

        if (isNetworkAvailable()) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                buildAlertMessageNoGps();
            } else {
                // Values below 1, including the unset default 0, count as having no location for
                // the map.
                if (latitude >= 1) {
                    if (isNetworkAvailable()) {
                        frameMap.setVisibility(View.VISIBLE);
                    }
                } else {
                    buildAlertMessageNoLocationDataForMap();
                }
            }
        }

        panning = (ImageButton) findViewById(R.id.ic_center_map);

        mapView = (RgzMapView) findViewById(R.id.mapView);

        mapView.setBuiltInZoomControls(false);
        mapView.setMultiTouchControls(true);

        // This must be built before the tile source, because getTileURLString reads the transform
        // field on every tile request.
        CRSFactory factory = new CRSFactory();
        CoordinateReferenceSystem srcCrs = factory.createFromName("EPSG:4326");
        CoordinateReferenceSystem dstCrs = factory.createFromName("EPSG:32634");
        transform = new BasicCoordinateTransform(srcCrs, dstCrs);

        if (isNetworkAvailable()) {

            // The base URL ends in "BBOX=", so getTileURLString only appends the four corner
            // values. WIDTH and HEIGHT in the URL must agree with the 256 tile size, and the SRS
            // must match the target CRS of transform.
            ITileSource tileSource = new WMSTileSource("FietsRegionaal", new String[]{"https://basemap.geosrbija.rs/basemap_cache/mapcache.ashx?LAYERS=ss_novi&VERSION=1.1.1&SERVICE=WMS&REQUEST=GetMap&SRS=EPSG:32634&WIDTH=256&HEIGHT=256&BBOX="}, "ss_novi", "1.1.1", "EPSG:32634", null ,256) {
                @Override
                public String getTileURLString(long pMapTileIndex) {
                    getBoundingBox(MapTileIndex.getX(pMapTileIndex), MapTileIndex.getY(pMapTileIndex), MapTileIndex.getZoom(pMapTileIndex));

                    // The west edge comes from column x and the east edge from x + 1; the north
                    // edge comes from row y and the south edge from y + 1, because tile rows count
                    // downward from the north.
                    double lonMin = tile2lon(MapTileIndex.getX(pMapTileIndex), MapTileIndex.getZoom(pMapTileIndex));
                    double latMin = tile2lat(MapTileIndex.getY(pMapTileIndex) + 1, MapTileIndex.getZoom(pMapTileIndex));
                    double latMax = tile2lat(MapTileIndex.getY(pMapTileIndex), MapTileIndex.getZoom(pMapTileIndex));
                    double lonMax = tile2lon(MapTileIndex.getX(pMapTileIndex) + 1, MapTileIndex.getZoom(pMapTileIndex));

                    // ProjCoordinate takes x first, so longitude goes before latitude. The
                    // transform maps WGS84 degrees to UTM zone 34N metres (EPSG:32634), the same
                    // SRS the request URL names.
                    ProjCoordinate srcCoordMIN = new ProjCoordinate(lonMin, latMin);
                    ProjCoordinate dstCoorMin = new ProjCoordinate();
                    transform.transform(srcCoordMIN, dstCoorMin);

                    ProjCoordinate srcCoordMax = new ProjCoordinate(lonMax, latMax);
                    ProjCoordinate dstCoorMax = new ProjCoordinate();
                    transform.transform(srcCoordMax, dstCoorMax);

                    // Each value is a projected x (easting) or y (northing) in metres, rounded up
                    // to exactly two decimals. For example 456789.123 becomes 456789.13, and
                    // -12.341 becomes -12.34 because CEILING rounds toward positive.
                    BigDecimal latitudeMinMap = new BigDecimal(dstCoorMin.x).setScale(2, RoundingMode.CEILING);
                    BigDecimal longitudeMinMap = new BigDecimal(dstCoorMin.y).setScale(2, RoundingMode.CEILING);
                    BigDecimal latitudeMaxMap = new BigDecimal(dstCoorMax.x).setScale(2, RoundingMode.CEILING);
                    BigDecimal longitudeMaxMap = new BigDecimal(dstCoorMax.y).setScale(2, RoundingMode.CEILING);

                    // The order is minx,miny,maxx,maxy, so the south-west corner comes first and
                    // the north-east corner second.
                    String newBBox = new StringBuilder().append(latitudeMinMap).append(",").append(longitudeMinMap).append(",").append(latitudeMaxMap).append(",").append(longitudeMaxMap).toString();

                    return new StringBuilder().append(getBaseUrl()).append(newBBox).toString();
                }
            };

            mapView.setTileSource(tileSource);

            mapView.setMapListener(new DelayedMapListener(new MapListener() {
                @Override
                public boolean onScroll(ScrollEvent event) {
                    // Every scroll or zoom restamps scrollTime, even when checkScroll is not
                    // started.
                    scrollTime = System.currentTimeMillis();
                    // isScrolling lets a gesture start checkScroll only once. It starts again only
                    // after the flag is set back to false, as the panning button does.
                    if (!isScrolling) {
                        isScrolling = true;
                        checkScroll();
                    }
                    return false;
                }

                @Override
                public boolean onZoom(ZoomEvent event) {
                    scrollTime = System.currentTimeMillis();
                    if (!isScrolling) {
                        isScrolling = true;
                        checkScroll();
                    }
                    return false;
                }
            }, 0L));
        } else {
            mapView.setVisibility(View.VISIBLE);
            File storage = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File folderOffline = new File(storage + File.separator + "offline" + File.separator);
            mapView.setTileSource(TileSourceFactory.MAPNIK);
            // In offline mode, MAPNIK serves only as a base with downloads turned off. Tiles come
            // from the "offline" folder through the tiles overlay added below.
            mapView.setUseDataConnection(false);

            int zoomMin = 12;
            int zoomMax = 20;

            if (mapOfflineInDb.size() > 0) {
                // Only the first offline map row is used. Its box is comma-separated: north, west,
                // south, east, then a start zoom, then a "min-max" zoom range. For example
                // "45.30,19.70,45.20,19.95,15,12-18" gives zoomMin 12 and zoomMax 18. Without a
                // sixth field the defaults 12 and 20 stay. Integer.parseInt throws on a range
                // value that is not an integer.
                String[] cord = mapOfflineInDb.get(0).getBox().split(",");
                if(cord.length > 5) {
                    String[] zooms = cord[5].split("-");
                    if(zooms.length > 0) {
                        zoomMin = Integer.parseInt(zooms[0]);
                        zoomMax = Integer.parseInt(zooms[zooms.length - 1]);
                        mapView.setMaxZoomLevel((double) zoomMax);
                        mapView.setMinZoomLevel((double) zoomMin);
                    }
                }
                // The box needs at least four fields, or the indexing below throws, and this
                // branch has no catch. The field is filled only when an offline row exists. The
                // overlay placement in the zoom listener and at startup reads it.
                boundingBoxAreaLimit = new BoundingBox();
                boundingBoxAreaLimit.setLatNorth(Double.valueOf(cord[0]));
                boundingBoxAreaLimit.setLonWest(Double.valueOf(cord[1]));
                boundingBoxAreaLimit.setLatSouth(Double.valueOf(cord[2]));
                boundingBoxAreaLimit.setLonEast(Double.valueOf(cord[3]));
                mapView.setScrollableAreaLimitDouble(boundingBoxAreaLimit);
            }

            // zoomNow is recorded so the zoom listener reloads overlays only when the whole-number
            // level changes.
            zoomNow = (int) mapView.getZoomLevelDouble();

            // Tiles are read as 256-pixel .png files limited to zoomMin..zoomMax, so the range has
            // to be parsed before this line.
            CustomBitmapTileSourceBase customBitmapTileSourceBase = new CustomBitmapTileSourceBase(folderOffline.getPath(), zoomMin, zoomMax, 256, ".png");
            MapTileModuleProviderBase moduleProvider = new MapTileFileAssetsProvider(customBitmapTileSourceBase);

            SimpleRegisterReceiver simpleReceiver = new SimpleRegisterReceiver(getApplicationContext());

            MapTileProviderArray tileProviderArray = new MapTileProviderArray(customBitmapTileSourceBase, simpleReceiver, new MapTileModuleProviderBase[]{moduleProvider});

            TilesOverlay tilesOverlay = new TilesOverlay(tileProviderArray, getApplicationContext());
            mapView.getOverlays().add(tilesOverlay);

            mapView.setMapListener(new DelayedMapListener(new MapListener() {
                @Override
                public boolean onScroll(ScrollEvent event) {
                    return false;
                }

                @Override
                public boolean onZoom(ZoomEvent event) {
                    // The cast truncates, so levels 16.0 to 16.99 all use folder 16. Overlay
                    // images live at offlineOverlay/<zoom>/overlay1.png (street) and overlay2.png
                    // (city) under the app's pictures directory.
                    int zoomEvent = (int) event.getZoomLevel();
                    if (zoomEvent != zoomNow) {
                        File storage = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        File fileOfflineOverlay = new File(storage + File.separator + "offlineOverlay" + File.separator + zoomEvent + File.separatorChar + "overlay1.png");
                        if (fileOfflineOverlay.exists()) {
                            bitmapOverlay = BitmapFactory.decodeFile(fileOfflineOverlay.getPath());
                            if (bitmapOverlay != null) {
                                // Reusing the existing GroundOverlay keeps a single street overlay
                                // in the list instead of adding one per zoom change. A new one is
                                // appended at the end, so it draws above the tiles and the
                                // location marker. The startup code inserts it lower instead.
                                if (groundOverlayStreet != null) {
                                    groundOverlayStreet.setImage(bitmapOverlay);
                                    groundOverlayStreet.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                } else {
                                    groundOverlayStreet = new GroundOverlay();
                                    groundOverlayStreet.setImage(bitmapOverlay);
                                    groundOverlayStreet.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                    mapView.getOverlayManager().add(groundOverlayStreet);
                                }
                                mapView.invalidate();
                                isScrolling = false;
                            }
                        }

                        File fileOfflineOverlay2 = new File(storage + File.separator + "offlineOverlay" + File.separator + zoomEvent + File.separatorChar + "overlay2.png");
                        if (fileOfflineOverlay2.exists()) {
                            bitmapOverlay = BitmapFactory.decodeFile(fileOfflineOverlay2.getPath());
                            if (bitmapOverlay != null) {
                                if (groundOverlayCity != null) {
                                    groundOverlayCity.setImage(bitmapOverlay);
                                    groundOverlayCity.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                } else {
                                    groundOverlayCity = new GroundOverlay();
                                    groundOverlayCity.setImage(bitmapOverlay);
                                    groundOverlayCity.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                    mapView.getOverlayManager().add(groundOverlayCity);
                                }
                                mapView.invalidate();
                                isScrolling = false;
                            }
                        }
                        // zoomNow is updated even when neither file exists, so further events at
                        // the same level skip the file checks.
                        zoomNow = zoomEvent;
                    }
                    return false;
                }
            }, 0L));
        }

        // Location comes from GPS plus the network provider. The location overlay is added after
        // any tiles overlay, so it draws above it.
        GpsMyLocationProvider prov = new GpsMyLocationProvider(this);
        prov.addLocationSource(LocationManager.NETWORK_PROVIDER);
        mLocationOverlay = new MyLocationNewOverlay(prov, mapView);
        mLocationOverlay.enableMyLocation();

        mapView.setFlingEnabled(true);

        mapView.getOverlays().add(mLocationOverlay);


        if (reportsInDb != null) {
            IMapController mapController = mapView.getController();
            // A stored report opens at zoom 19, centred on its saved position.
            mapController.setZoom(19.0);

                Double lat = reportsInDb.getLatitude();
                Double lon = reportsInDb.getLongitude();

                GeoPoint startPoint = new GeoPoint(lat, lon);

                mapController.setCenter(startPoint);

            if (mapOfflineInDb.size() > 0) {
                // Overlays for the starting level are loaded here, because the zoom listener fires
                // only when the level changes.
                if (!isNetworkAvailable()) {
                    zoomNow = (int) mapView.getZoomLevelDouble();
                    File storage = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    File fileOfflineOverlay = new File(storage + File.separator + "offlineOverlay" + File.separator + zoomNow + File.separatorChar + "overlay1.png");
                    if (fileOfflineOverlay.exists()) {
                        bitmapOverlay = BitmapFactory.decodeFile(fileOfflineOverlay.getPath());
                        if (bitmapOverlay != null) {
                            if (groundOverlayStreet != null) {
                                groundOverlayStreet.setImage(bitmapOverlay);
                                groundOverlayStreet.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                            } else {
                                groundOverlayStreet = new GroundOverlay();
                                groundOverlayStreet.setImage(bitmapOverlay);
                                groundOverlayStreet.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                // size() - 2 inserts the image before the last two overlays. When
                                // the offline branch above ran, those are the offline tiles
                                // overlay and the location overlay, so the image draws beneath
                                // them. With fewer than two overlays the index would be negative.
                                mapView.getOverlayManager().add(mapView.getOverlays().size() - 2, groundOverlayStreet);
                            }
                            mapView.invalidate();
                            isScrolling = false;
                        }
                    }

                    File fileOfflineOverlay2 = new File(storage + File.separator + "offlineOverlay" + File.separator + zoomNow + File.separatorChar + "overlay2.png");
                    if (fileOfflineOverlay2.exists()) {
                        bitmapOverlay = BitmapFactory.decodeFile(fileOfflineOverlay2.getPath());
                        if (bitmapOverlay != null) {
                            if (groundOverlayCity != null) {
                                groundOverlayCity.setImage(bitmapOverlay);
                                groundOverlayCity.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                            } else {
                                groundOverlayCity = new GroundOverlay();
                                groundOverlayCity.setImage(bitmapOverlay);
                                groundOverlayCity.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                mapView.getOverlayManager().add(mapView.getOverlays().size() - 2, groundOverlayCity);
                            }
                            mapView.invalidate();
                            isScrolling = false;
                        }
                    }
                }
            }
        } else {
            if (mapOfflineInDb.size() > 0) {
                if (!isNetworkAvailable()) {
                    // The thread only posts back to the UI thread, so all of this runs on the UI
                    // thread after onCreate returns. Parse or index errors in the stored strings
                    // are caught and printed.
                    new Thread() {
                        public void run() {
                            EditOfflineReportActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // getPath holds the start centre as "latitude,longitude".
                                        // With fewer than two values nothing here is set.
                                        String center = mapOfflineInDb.get(0).getPath();
                                        String[] cordCenter = center.split(",");
                                        if (cordCenter.length > 1) {
                                            double latitude = Double.valueOf(cordCenter[0]);
                                            double longitude = Double.valueOf(cordCenter[1]);

                                            String coordinate = mapOfflineInDb.get(0).getBox();
                                            String[] cord = coordinate.split(",");
                                            if(cord.length > 4) {
                                                // The fifth box field serves as both the starting
                                                // zoom and the lowest allowed zoom, replacing the
                                                // zoomMin set earlier. The minimum is set first so
                                                // setZoom can reach it.
                                                double zoom = Double.valueOf(cord[4]);
                                                mapView.setMinZoomLevel(zoom);
                                                mapView.getController().setZoom(zoom);
                                            }

                                            GeoPoint startPoint = new GeoPoint(latitude, longitude);
                                            mapView.getController().setCenter(startPoint);

                                            // This local shadows the field. The zoom listener
                                            // reads the field, which was filled from the same
                                            // first row earlier in onCreate.
                                            BoundingBox boundingBoxAreaLimit = new BoundingBox();
                                            boundingBoxAreaLimit.setLatNorth(Double.valueOf(cord[0]));
                                            boundingBoxAreaLimit.setLonWest(Double.valueOf(cord[1]));
                                            boundingBoxAreaLimit.setLatSouth(Double.valueOf(cord[2]));
                                            boundingBoxAreaLimit.setLonEast(Double.valueOf(cord[3]));
                                            mapView.setScrollableAreaLimitDouble(boundingBoxAreaLimit);

                                            if (cord.length > 5) {
                                                String[] zooms = cord[5].split("-");
                                                if (zooms.length > 0) {
                                                    // Only the maximum is reapplied here, parsed as a
                                                    // double, whereas the earlier code used parseInt.
                                                    mapView.setMaxZoomLevel(Double.parseDouble(zooms[zooms.length - 1]));
                                                }
                                            }

                                            zoomNow = (int) mapView.getZoomLevelDouble();
                                            File storage = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                                            File fileOfflineOverlay = new File(storage + File.separator + "offlineOverlay" + File.separator + zoomNow + File.separatorChar + "overlay1.png");
                                            if (fileOfflineOverlay.exists()) {
                                                bitmapOverlay = BitmapFactory.decodeFile(fileOfflineOverlay.getPath());
                                                if (bitmapOverlay != null) {
                                                    if (groundOverlayStreet != null) {
                                                        groundOverlayStreet.setImage(bitmapOverlay);
                                                        groundOverlayStreet.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                                    } else {
                                                        groundOverlayStreet = new GroundOverlay();
                                                        groundOverlayStreet.setImage(bitmapOverlay);
                                                        groundOverlayStreet.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                                        mapView.getOverlayManager().add(mapView.getOverlays().size() - 2, groundOverlayStreet);
                                                    }
                                                    mapView.invalidate();
                                                    isScrolling = false;
                                                }
                                            }

                                            File fileOfflineOverlay2 = new File(storage + File.separator + "offlineOverlay" + File.separator + zoomNow + File.separatorChar + "overlay2.png");
                                            if (fileOfflineOverlay2.exists()) {
                                                bitmapOverlay = BitmapFactory.decodeFile(fileOfflineOverlay2.getPath());
                                                if (bitmapOverlay != null) {
                                                    if (groundOverlayCity != null) {
                                                        groundOverlayCity.setImage(bitmapOverlay);
                                                        groundOverlayCity.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                                    } else {
                                                        groundOverlayCity = new GroundOverlay();
                                                        groundOverlayCity.setImage(bitmapOverlay);
                                                        groundOverlayCity.setPosition(new GeoPoint(boundingBoxAreaLimit.getLatNorth(), boundingBoxAreaLimit.getLonWest()), new GeoPoint(boundingBoxAreaLimit.getLatSouth(), boundingBoxAreaLimit.getLonEast()));
                                                        mapView.getOverlayManager().add(mapView.getOverlays().size() - 2, groundOverlayCity);
                                                    }
                                                    mapView.invalidate();
                                                    isScrolling = false;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }.start();
                }
            }
        }

        panning.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mLocationOverlay != null) {
                    if(mLocationOverlay.getMyLocation() != null) {
                        // A fix of exactly (0, 0) counts as no fix, the same as null.
                        if(!mLocationOverlay.getMyLocation().equals(new GeoPoint(0.0, 0.0))) {
                            mapView.getController().setCenter(mLocationOverlay.getMyLocation());
                            mapView.getController().setZoom(17.0);
                            // The flag is cleared so checkScroll starts even if an earlier gesture
                            // left it set. This happens only when online.
                            isScrolling = false;
                            if (isNetworkAvailable()) {
                                checkScroll();
                            }
                        }
                    }
                }
            }
        });

        TextView linkGeosrbija = (TextView) findViewById(R.id.linkGeosrbija);
        linkGeosrbija.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://geosrbija.rs/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        TextView linkExe = (TextView) findViewById(R.id.linkExe);
        linkExe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://vendor.example/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

}
