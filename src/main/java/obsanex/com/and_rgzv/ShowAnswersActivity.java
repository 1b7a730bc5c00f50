package obsanex.com.and_rgzv;

import android.support.v7.app.AppCompatActivity;

public class ShowAnswersActivity extends AppCompatActivity {
    private String title;

    static String access$000(ShowAnswersActivity activity) {
        return activity.title;
    }
}
