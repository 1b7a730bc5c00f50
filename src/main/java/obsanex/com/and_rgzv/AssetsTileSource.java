/*
 * osmdroid bitmap tile source whose getDrawable opens the path it is given as a file and decodes
 * it with the base class's stream decoder. Any failure yields null, and the stream is always
 * closed.
 */
package obsanex.com.and_rgzv;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.util.StreamUtils;

/**
 * Tile source that reads map tiles from files on the device
 * rather than from the asset folder.
 */

class AssetsTileSource extends BitmapTileSourceBase {

    private final File mTileFolder;

    public AssetsTileSource(File tileFolder, final String aName, final String aResourceId,
                            final int aZoomMinLevel, final int aZoomMaxLevel, final int aTileSizePixels,
                            final String aImageFilenameEnding) {
        super(aName, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding);
        mTileFolder = tileFolder;
    }

    /**
     * Any Throwable while opening or decoding, such as a missing file, is swallowed and ends in
     * the null return below. The finally block closes the stream on both the success and failure
     * paths.
     */
    @Override
    public Drawable getDrawable(final String pfile) {
        InputStream in = null;
        try {
            in = new FileInputStream(pfile);
            if (in != null) {
                return getDrawable(in);
            }
        } catch (final Throwable e) {
        } finally {
            if (in != null) {
                StreamUtils.closeStream(in);
            }
        }
        return null;

    }

}
