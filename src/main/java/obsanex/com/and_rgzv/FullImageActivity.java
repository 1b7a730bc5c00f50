/*
 * Shows one photo full screen in a zoomable PhotoView. The screen title comes from the starting
 * intent's title extra and the image address from its imageUrl extra.
 */
package obsanex.com.and_rgzv;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;

/**
 * One photo of a report, full screen, under the report's title.
 */
public class FullImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        Toolbar toolBarMenu = (Toolbar) findViewById(R.id.toolBarMenu);
        setSupportActionBar(toolBarMenu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        PhotoView photoView = (PhotoView) findViewById(R.id.fullImage);
        // Picasso loads the image off the main thread and sets it into the view once it arrives.
        Picasso.with(getApplicationContext()).load(getIntent().getStringExtra("imageUrl")).into(photoView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, closes the screen just as Back does.
        onBackPressed();
        return true;
    }
}
