/*
 * Starts FullImageActivity from the activity of the ImageLoadListener it was built with, passing
 * that listener's image URL and the report title as extras.
 */
package obsanex.com.and_rgzv;

import android.content.Intent;
import android.view.View;

// Opens the tapped report image full screen, titled with the report's title.
class FullImageClickListener
    implements View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(parent.activity, FullImageActivity.class);
        // The receiving activity must look up these extras under the same key strings.
        intent.putExtra("imageUrl", parent.imgUrl);
        intent.putExtra("title", EditOfflineReportActivity.getReportTitle(parent.activity));
        parent.activity.startActivity(intent);
    }

    /**
     * The listener itself is kept, so imgUrl is read when the tap happens rather than when this is
     * constructed.
     */
    final EditOfflineReportActivity.ImageLoadListener parent;

    FullImageClickListener(EditOfflineReportActivity.ImageLoadListener imageLoadListener)
    {
        parent = imageLoadListener;
    }
}
