package obsanex.com.and_rgzv;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

public class SearchActivity extends AppCompatActivity {

    class SyncTask extends AsyncTask<Void, Void, Boolean> {
        int id;

        SyncTask(int id) {
            this.id = id;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return false;
        }
    }

    class DeleteSyncTask extends AsyncTask<Void, Void, Void> {
        int id;

        DeleteSyncTask(int id) {
            this.id = id;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }
    }
}
