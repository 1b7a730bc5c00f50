package obsanex.com.and_rgzv;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import org.osgeo.proj4j.BasicCoordinateTransform;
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

public class EditReportsActivity extends AppCompatActivity
        implements DatePickerDialog.OnDateSetListener {
    List<Address> addressInDb;
    List<ImageDb> imagesInDb;
    RgzMapView mapView;
    MyLocationNewOverlay mLocationOverlay;
    FrameLayout frameMap;
    Bitmap bitmapOverlay;
    GroundOverlay groundOverlayStreet;
    GroundOverlay groundOverlayCity;
    int zoomNow;
    float x, y;
    List<MapOffline> mapOfflineInDb;
    BoundingBox boundingBoxAreaLimit;
    ImageButton panning;
    long scrollTime;
    int reports_id;
    private double latitude;
    private double longitude;
    Boolean isScrolling = false;
    BasicCoordinateTransform transform;

    // Sets up the map (online WMS tiles or offline tiles with overlays), then loads the report
    private class display_Map extends AsyncTask<Void, Void, Void> {
        /**
         * onPostExecute runs on the UI thread, which is why all map and view setup happens here.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            ITileSource tileSource;
            if (isNetworkAvailable()) {
                // Each tile URL is the base URL plus a BBOX computed for that tile. The 256 tile
                // size matches WIDTH and HEIGHT in the URL.
                tileSource = new WMSTileSource("FietsRegionaal"/*name*/,
                        new String[]{"https://basemap.geosrbija.rs/basemap_cache/mapcache.ashx?LAYERS=ss_novi&VERSION=1.1.1&SERVICE=WMS&REQUEST=GetMap&SRS=EPSG:32634&WIDTH=256&HEIGHT=256&BBOX="}, "ss_novi", "1.1.1", "EPSG:32634", null, 256) {
                    @Override
                    public String getTileURLString(long pMapTileIndex) {
                        getBoundingBox(MapTileIndex.getX(pMapTileIndex), MapTileIndex.getY(pMapTileIndex), MapTileIndex.getZoom(pMapTileIndex));
                        double lonMIN = tile2lon(MapTileIndex.getX(pMapTileIndex), MapTileIndex.getZoom(pMapTileIndex));
                        // Tile rows grow southward, so row y+1 gives the south (minimum) latitude
                        // and row y the north edge. Column x+1 likewise gives the east edge.
                        double latMIN = tile2lat(MapTileIndex.getY(pMapTileIndex) + 1, MapTileIndex.getZoom(pMapTileIndex));
                        double latMax = tile2lat(MapTileIndex.getY(pMapTileIndex), MapTileIndex.getZoom(pMapTileIndex));
                        double lonMax = tile2lon(MapTileIndex.getX(pMapTileIndex) + 1, MapTileIndex.getZoom(pMapTileIndex));
                        ProjCoordinate srcCoordMIN = new ProjCoordinate(lonMIN, latMIN);
                        ProjCoordinate dstCoorMin = new ProjCoordinate();
                        // Both corners go through transform before being written into BBOX,
                        // because the request URL names a projected SRS rather than degrees.
                        transform.transform(srcCoordMIN, dstCoorMin);
                        ProjCoordinate srcCoordMax = new ProjCoordinate(lonMax, latMax);
                        ProjCoordinate dstCoorMax = new ProjCoordinate();
                        transform.transform(srcCoordMax, dstCoorMax);
                        // CEILING to two decimals rounds toward positive infinity: 1234.561
                        // becomes 1234.57 and -1234.569 becomes -1234.56. The BBOX is written as
                        // x,y of the min corner, then x,y of the max corner.
                        BigDecimal latitudeMinMap = new BigDecimal(dstCoorMin.x).setScale(2, RoundingMode.CEILING);
                        BigDecimal longitudeMinMap = new BigDecimal(dstCoorMin.y).setScale(2, RoundingMode.CEILING);
                        BigDecimal latitudeMaxMap = new BigDecimal(dstCoorMax.x).setScale(2, RoundingMode.CEILING);
                        BigDecimal longitudeMaxMap = new BigDecimal(dstCoorMax.y).setScale(2, RoundingMode.CEILING);
                        String newBBox = latitudeMinMap + "," + longitudeMinMap + "," + latitudeMaxMap + "," + longitudeMaxMap;
                        return getBaseUrl() + newBBox;
                    }
                };

                mapView.setTileSource(tileSource);

                // A delay of 0 hands each event to the listener as it comes rather than batching
                // them.
                mapView.setMapListener(new DelayedMapListener(new MapListener() {
                    @Override
                    public boolean onScroll(ScrollEvent event) {
                        // Every scroll or zoom event refreshes scrollTime, but checkScroll starts
                        // only on the first event while isScrolling is false. The flag is cleared
                        // again after an overlay load or a pan to the user's location.
                        scrollTime = System.currentTimeMillis();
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
                }, 0));
            } else {
                // Show the map frame and the map
                frameMap.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.VISIBLE);

                File storage = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File folderOffline = new File(storage + File.separator + "offline" + File.separator);
                mapView.setTileSource(TileSourceFactory.MAPNIK);

                // MAPNIK is set only as the base source; with the data connection off, tiles come
                // from the offline TilesOverlay added below.
                mapView.setUseDataConnection(false); //keeps the mapView from loading online tiles using network connection.

                // These defaults apply when there is no offline record or its box has no zoom
                // range.
                int zoomMin = 12;
                int zoomMax = 20;
                if (mapOfflineInDb.size() > 0) {

                    // The box field is comma separated as north lat, west lon, south lat, east
                    // lon, start zoom, then a zoom range. For a range "14-16-18" the first and
                    // last parts give min 14 and max 18.
                    String cord[] = mapOfflineInDb.get(0).getBox().split(",");
                    if (cord.length > 5) {
                        String[] zooms = cord[5].split("-");
                        if (zooms.length > 0) {
                            // parseInt throws on a non-numeric part, and this path has no catch
                            // around it.
                            zoomMin = Integer.parseInt(zooms[0]);
                            zoomMax = Integer.parseInt(zooms[zooms.length - 1]);
                            mapView.setMaxZoomLevel((double) zoomMax);
                            mapView.setMinZoomLevel((double) zoomMin);
                        }
                    }
                    boundingBoxAreaLimit = new BoundingBox();
                    boundingBoxAreaLimit.setLatNorth(Double.valueOf(cord[0]));
                    boundingBoxAreaLimit.setLonWest(Double.valueOf(cord[1]));
                    boundingBoxAreaLimit.setLatSouth(Double.valueOf(cord[2]));
                    boundingBoxAreaLimit.setLonEast(Double.valueOf(cord[3]));
                    mapView.setScrollableAreaLimitDouble(boundingBoxAreaLimit);
                }
                // zoomNow is read here, before any address or offline start zoom is applied.
                zoomNow = (int) mapView.getZoomLevelDouble();
                // setting the folder for the offline map tile source
                CustomBitmapTileSourceBase customBitmapTileSourceBase = new CustomBitmapTileSourceBase(folderOffline.getPath(), zoomMin, zoomMax, 256, ".png"/*your custom extension of tile files*/);
                MapTileModuleProviderBase moduleProvider = new MapTileFileAssetsProvider(customBitmapTileSourceBase);
                SimpleRegisterReceiver simpleReceiver = new SimpleRegisterReceiver(getApplicationContext());
                final MapTileProviderArray tileProviderArray = new MapTileProviderArray(
                        customBitmapTileSourceBase, simpleReceiver,
                        new MapTileModuleProviderBase[]{moduleProvider});
                final TilesOverlay tilesOverlay = new TilesOverlay(tileProviderArray, getApplicationContext());
                mapView.getOverlays().add(tilesOverlay);
            }

            GpsMyLocationProvider prov = new GpsMyLocationProvider(EditReportsActivity.this);
            // The network provider is added to GPS so a position can appear before a satellite
            // fix.
            prov.addLocationSource(LocationManager.NETWORK_PROVIDER);
            mLocationOverlay = new MyLocationNewOverlay(prov, mapView);

            mapView.setFlingEnabled(true);

            mapView.getOverlays().add(mLocationOverlay);
            mLocationOverlay.enableMyLocation();
            // With a saved address, the map zooms to 19 and centers on the address or, failing
            // that, on the first image.
            if (addressInDb.size() > 0) {
                IMapController mapController = mapView.getController();
                mapController.setZoom(19.0);
                // Zero or negative coordinates are treated as unset, so the center falls back to
                // the first image's coordinates. If that also fails, only the zoom of 19 is
                // applied.
                if (addressInDb.get(0).getLatitude() > 0 && addressInDb.get(0).getLongitude() > 0) {
                    Double lat = addressInDb.get(0).getLatitude();
                    Double lon = addressInDb.get(0).getLongitude();
                    GeoPoint startPoint = new GeoPoint(lat, lon);
                    mapController.setCenter(startPoint);
                } else {

                    if (imagesInDb.size() > 0) {
                        ImageDb imageLoc = imagesInDb.get(0);

                        if (imageLoc.getLongitude() > 0 && imageLoc.getLatitude() > 0) {
                            Double lat = imageLoc.getLatitude();
                            Double lon = imageLoc.getLongitude();
                            GeoPoint startPoint = new GeoPoint(lat, lon);
                            mapController.setCenter(startPoint);
                        }

                    }
                }

                // Offline overlays are stored per integer zoom as
                // offlineOverlay/<zoom>/overlay1.png and overlay2.png. The int cast truncates, so
                // zoom 16.7 reads folder 16. Each image is stretched over the whole scrollable
                // area limit.
                if (mapOfflineInDb.size() > 0 && !isNetworkAvailable()) {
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
                                // Inserting at size()-2 keeps the last two overlays, including the
                                // location overlay added just above, drawn over this image. Later
                                // entries draw on top, so overlay2 inserted the same way lands
                                // above overlay1.
                                mapView.getOverlayManager().add(mapView.getOverlays().size() - 2, groundOverlayStreet);
                            }
                            mapView.invalidate();
                            // Clearing the flag lets the next scroll event start checkScroll
                            // again.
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
            } else {
                // With no address, an offline record without network supplies the start center,
                // zoom and area limit.
                if (mapOfflineInDb.size() > 0 && !isNetworkAvailable()) {
                    Thread thread = new Thread() {
                        @Override
                        public void run() {

                            // Everything is posted back to the UI thread, where map views must be
                            // changed, so the extra thread only defers the work. Any exception,
                            // such as a malformed number, is printed and leaves the map unchanged.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The path field is read as "lat,lon" for the start
                                        // center. With fewer than two parts nothing else in this
                                        // block runs.
                                        String center = mapOfflineInDb.get(0).getPath();
                                        String cordCenter[] = center.split(",");
                                        if (cordCenter.length > 1) {
                                            double latitude = Double.valueOf(cordCenter[0]);
                                            double longitude = Double.valueOf(cordCenter[1]);
                                            String coordinate = mapOfflineInDb.get(0).getBox();
                                            String cord[] = coordinate.split(",");
                                            if (cord.length > 4) {
                                                double zoom = Double.valueOf(cord[4]);
                                                // The start zoom is also set as the minimum zoom
                                                // before it is applied, so the user cannot zoom out
                                                // past the saved area.
                                                mapView.setMinZoomLevel(zoom);
                                                mapView.getController().setZoom(zoom);
                                            }
                                            GeoPoint startPoint = new GeoPoint(latitude, longitude);
                                            mapView.getController().setCenter(startPoint);
                                            // This local box shadows the field of the same name,
                                            // so the overlays below are positioned with it and the
                                            // field keeps its earlier value.
                                            BoundingBox boundingBoxAreaLimit = new BoundingBox();
                                            boundingBoxAreaLimit.setLatNorth(Double.valueOf(cord[0]));
                                            boundingBoxAreaLimit.setLonWest(Double.valueOf(cord[1]));
                                            boundingBoxAreaLimit.setLatSouth(Double.valueOf(cord[2]));
                                            boundingBoxAreaLimit.setLonEast(Double.valueOf(cord[3]));
                                            mapView.setScrollableAreaLimitDouble(boundingBoxAreaLimit);
                                            // The last part of the zoom range becomes the maximum
                                            // zoom. The first part is not used on this path.
                                            if (cord.length > 5) {
                                                String[] zooms = cord[5].split("-");
                                                if (zooms.length > 0) {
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
                    };
                    thread.start();
                }
            }

            panning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null location or exactly (0,0) is treated as no fix, and the button does
                    // nothing.
                    if (mLocationOverlay != null && mLocationOverlay.getMyLocation() != null && !mLocationOverlay.getMyLocation().equals(new GeoPoint(0.0, 0.0))) {
                        mapView.getController().setCenter(mLocationOverlay.getMyLocation());
                        mapView.getController().setZoom(17.0);
                        isScrolling = false;
                        // checkScroll is called only when online, matching the listener that is
                        // installed only for the WMS source.
                        if (isNetworkAvailable()) {
                            checkScroll();
                        }
                    }
                }
            });

            // The report is loaded only after the map, overlays and listeners are set up.
            new display_Report(reports_id).execute();
        }
    }
}
