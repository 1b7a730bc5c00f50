/*
 * Posts the offline map setup to the UI thread, because views may only be touched there; the
 * background step does nothing but hand over the runnable. QuestionnaireActivity starts it only
 * when a saved map exists.
 */
package obsanex.com.and_rgzv;

import android.os.AsyncTask;
import android.widget.RelativeLayout;

/**
 * Shows the saved offline map in realmap on the UI thread.
 */
class MapInitTask extends AsyncTask<Void, Void, Void> {
    final QuestionnaireActivity activity;
    final RelativeLayout realmap;

    MapInitTask(QuestionnaireActivity activity, RelativeLayout realmap) {
        this.activity = activity;
        this.realmap = realmap;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        activity.runOnUiThread(new MapInitRunnable(this));
        return null;
    }
}
