/*
 * Groups a LoadRegionActivity with a width and a container view; all three fields are settable.
 */
package obsanex.com.and_rgzv;

import android.view.ViewGroup;

class LoadRegionActivity$1 {
    LoadRegionActivity activity;
    int width;
    ViewGroup realmap;
}
