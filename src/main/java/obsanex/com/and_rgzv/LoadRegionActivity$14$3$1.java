/*
 * Deletes the file it was given; the caller posts it with runOnUiThread to remove the earlier
 * cached municipality file.
 */
package obsanex.com.and_rgzv;

import java.io.File;

class LoadRegionActivity$14$3$1 implements Runnable {
    final LoadRegionActivity$14$3 parent;
    final File file;
    LoadRegionActivity$14$3$1(LoadRegionActivity$14$3 parent, File file) {
        this.parent = parent;
        this.file = file;
    }

    @Override
    public void run() {
        file.delete();
    }
}
