/*
 * Hands the questionnaire id and title to a runnable on the UI thread. Because the post comes from
 * the background step while onCreate holds the UI thread, the runnable only runs after onCreate
 * has returned.
 */
package obsanex.com.and_rgzv;

import android.os.AsyncTask;

/**
 * Shows questionnaire id, with its title, on the UI thread once the screen has started.
 */
class QuestionnaireLoadTask extends AsyncTask<Void, Void, Void> {
    final QuestionnaireActivity activity;
    final int id;
    final String title;

    QuestionnaireLoadTask(QuestionnaireActivity activity, int id, String title) {
        this.activity = activity;
        this.id = id;
        this.title = title;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        activity.runOnUiThread(new QuestionnaireLoadRunnable(this));
        return null;
    }
}
