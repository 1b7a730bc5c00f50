/*
 * Points an osmdroid tile source at a folder of saved tiles and names each tile file by zoom, x
 * and y. MapTileFileAssetsProvider joins that name onto path to load the tile.
 */
package obsanex.com.and_rgzv;

import java.io.File;

import org.osmdroid.util.MapTileIndex;

/**
 * The offline map's tiles, saved by LoadRegionActivity as <path>/<z>/<z>_<x>_<y><ext>.
 */
class CustomBitmapTileSourceBase extends AssetsTileSource {

    final String path;

    public CustomBitmapTileSourceBase(String path, int aZoomMinLevel, int aZoomMaxLevel, int aTileSizePixels, String aImageFilenameEnding) {
        super(new File(path), "offline", null, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding);
        this.path = path;
    }

    @Override
    public String getTileRelativeFilenameString(long pMapTileIndex) {
        int zoom = MapTileIndex.getZoom(pMapTileIndex);
        // For zoom 15, x 18000, y 11800 and ending .png this gives 15/15_18000_11800.png, relative
        // to path.
        return zoom + "/" + zoom + "_" + MapTileIndex.getX(pMapTileIndex) + "_" + MapTileIndex.getY(pMapTileIndex) + imageFilenameEnding();
    }
}
