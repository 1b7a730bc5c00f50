/*
 * Shows one report, chosen by the id, title, address_data and hash stored in the "AnswersId"
 * preferences, by building its views from the Room DAO in onCreate. Each answer becomes a TextView
 * line "name: answer". The first address row fills addressText. Each image row gets an ImageView
 * loaded by ImageLoadTask from a path built on the hash, or on the id when the hash is the string
 * "null". The edit action passes the same four values to EditReportsActivity, and back always
 * starts SearchActivity.
 */
package obsanex.com.and_rgzv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A server report's answers, address and photos. The report comes through the "AnswersId"
 * preferences that the report lists and EditReportsActivity write.
 */
public class ShowAnswersActivity extends AppCompatActivity {
    private String title;
    int id;
    int address_data;
    String hash;

    /**
     * Gives code outside the class the private title; it is null until onCreate has read the
     * preferences.
     */
    static String getReportTitle(ShowAnswersActivity activity) {
        return activity.title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_answers);
        Toolbar toolBarMenu = (Toolbar) findViewById(R.id.toolBarMenu);
        setSupportActionBar(toolBarMenu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences sharedPref = getSharedPreferences("AnswersId", MODE_PRIVATE);
        // Defaults when a key is missing: id 0, an empty title, address_data 0, and the literal
        // string "null" for hash, which the image path below tests for.
        id = sharedPref.getInt("id", 0);
        title = sharedPref.getString("title", "");
        address_data = sharedPref.getInt("address_data", 0);
        hash = sharedPref.getString("hash", "null");
        getSupportActionBar().setTitle(title);

        MyDao myDao = MyAppDatabase.getInstance(getApplicationContext()).myDao();
        LinearLayout answers = (LinearLayout) findViewById(R.id.linearAnswers);
        for (Answer answer : myDao.loadAnswersByReportsId(id)) {
            TextView textView = new TextView(this);
            textView.setText(answer.name + ": " + answer.getAnswer());
            answers.addView(textView);
        }
        List<Address> address = myDao.loadAddressByReportsId(id);
        // Only the first address row is shown; with no rows, addressText keeps the text from the
        // layout.
        if (address.size() > 0) {
            TextView addressText = (TextView) findViewById(R.id.addressText);
            addressText.setText(address.get(0).getNaselje_ime() + ", " + address.get(0).getUlica_ime() + " " + address.get(0).getBroj());
        }
        LinearLayout images = (LinearLayout) findViewById(R.id.linearImages);
        for (ImageDb imageDb : myDao.loadImagesByReportsId(id)) {
            ImageView imageView = new ImageView(this);
            images.addView(imageView);
            // Example: with hash "null", id 7 and file "a.jpg", the path ends in
            // Questionnaire/7/a.jpg; with hash "ab12" it ends in Questionnaire/ab12/a.jpg.
            String imgUrl = "https://reports.example/assets/img/uploads/Questionnaire/" + (hash.equals("null") ? String.valueOf(id) : hash) + "/" + imageDb.getFilename();
            // The ImageView is added before its load starts, so the photos keep the DAO's order;
            // onCreate already runs on the UI thread, so runOnUiThread runs the task at once.
            runOnUiThread(new ImageLoadTask(this, imgUrl, imageView, imageDb.getId()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // One always-visible action with id actionEdit; any other item, such as the home-as-up
        // arrow enabled above, goes back.
        menu.add(Menu.NONE, R.id.actionEdit, Menu.NONE, "IZMENI").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionEdit) {
            Intent intent = new Intent(this, EditReportsActivity.class);
            intent.putExtra("reports_id", id);
            intent.putExtra("address_data", address_data);
            intent.putExtra("title", title);
            intent.putExtra("hash", hash);
            startActivity(intent);
        } else {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished; back always starts SearchActivity
        // instead.
        startActivity(new Intent(this, SearchActivity.class));
    }
}
