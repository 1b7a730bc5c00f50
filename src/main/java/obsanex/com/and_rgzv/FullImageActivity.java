package obsanex.com.and_rgzv;

import android.support.v7.app.AppCompatActivity;

public class FullImageActivity extends AppCompatActivity {
}
