/*
 * Loads a questionnaire's questions from the app database by parent.id and displays them. It then
 * decides whether to show the live map or warn the user, based on the GPS provider, a location fix
 * and network state.
 */
package obsanex.com.and_rgzv;

import android.content.Context;
import android.location.LocationManager;
import android.view.View;

class QuestionnaireLoadRunnable implements Runnable {

    final QuestionnaireLoadTask parent;

    QuestionnaireLoadRunnable(QuestionnaireLoadTask questionnaireLoadTask) {
        parent = questionnaireLoadTask;
    }

    @Override
    public void run() {

        try {
            parent.activity.questionInDB = MyAppDatabase.getInstance(parent.activity.getApplicationContext()).myDao().loadQuestionByQuestionnaireId(parent.id);
            parent.activity.showQuestionnaire(parent.id, parent.title);

            LocationManager lm = (LocationManager) parent.activity.getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // With GPS off, only the no-GPS alert is shown and no location is requested.
            if (!gps_enabled) {
                parent.activity.buildAlertMessageNoGps();
            } else {
                parent.activity.pozoviLokaciju();
                // A latitude of at least 1 counts as having a fix; any lower value, including 0,
                // takes the else branch.
                if (parent.activity.latitude >= 1) {
                    if (parent.activity.isNetworkAvailable()) {

                        parent.activity.displayMap.setVisibility(View.VISIBLE);
                        parent.activity.frameMap.setVisibility(View.VISIBLE);

                        parent.activity.showMap();
                    } else if (parent.activity.mapOfflineInDb.size() > 0) {
                        parent.activity.buildAlertMessageNoGps();
                    }
                    // This alert is raised after either inner branch, including right after
                    // showMap.
                    parent.activity.buildAlertMessageNoLocationDataForMap();
                } else {
                    if (!parent.activity.isNetworkAvailable() && parent.activity.mapOfflineInDb.size() > 0) {
                        parent.activity.buildAlertMessageNoGps();
                    }
                    parent.activity.buildAlertMessageNoLocationDataForMap();
                }
            }



        } catch (Exception e) {
            // Any exception skips the steps after it and is only printed.
            e.printStackTrace();
        }
    }
}
