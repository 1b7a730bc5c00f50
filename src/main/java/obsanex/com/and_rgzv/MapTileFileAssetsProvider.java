/*
 * Serves osmdroid map tiles from files on the device and never touches the network. For each
 * request it builds the tile's path from the source's folder plus its relative file name and loads
 * the drawable through the source. The files on disk must therefore follow
 * CustomBitmapTileSourceBase's naming. The zoom range is taken from the same source.
 */
package obsanex.com.and_rgzv;

import android.graphics.drawable.Drawable;

import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;

/**
 * Loads the offline map's tiles from the files of a CustomBitmapTileSourceBase.
 */
class MapTileFileAssetsProvider extends MapTileModuleProviderBase {

    private final CustomBitmapTileSourceBase tileSource;

    public MapTileFileAssetsProvider(CustomBitmapTileSourceBase tileSource) {
        // Uses two worker threads and a queue that holds up to 40 pending tile requests.
        super(2, 40);
        this.tileSource = tileSource;
    }

    @Override
    public TileLoader getTileLoader() {
        return new TileLoader() {
            @Override
            public Drawable loadTile(long pMapTileIndex) {
                // Runs on a worker thread; a tile file that is missing or unreadable gives
                // whatever getDrawable returns for it.
                return tileSource.getDrawable(tileSource.path + "/" + tileSource.getTileRelativeFilenameString(pMapTileIndex));
            }
        };
    }

    @Override
    public boolean getUsesDataConnection() {
        // Reporting false lets osmdroid use this provider even when it is offline.
        return false;
    }

    @Override
    protected String getName() {
        return "Offline map tiles";
    }

    @Override
    protected String getThreadGroupName() {
        return "offline";
    }

    @Override
    public int getMinimumZoomLevel() {
        return tileSource.getMinimumZoomLevel();
    }

    @Override
    public int getMaximumZoomLevel() {
        return tileSource.getMaximumZoomLevel();
    }

    @Override
    public void setTileSource(ITileSource pTileSource) {
    }
}
