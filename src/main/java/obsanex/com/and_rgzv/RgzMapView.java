/*
 * A plain osmdroid MapView that layouts can inflate by this class name; it adds no behaviour.
 */
package obsanex.com.and_rgzv;

import android.content.Context;
import android.util.AttributeSet;

import org.osmdroid.views.MapView;

/**
 * The map of the report and region screens.
 */
public class RgzMapView extends MapView {

    public RgzMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
