/*
 * Opens a server report in ShowAnswersActivity the way the launcher does, by clicking the row's
 * btnLeft and rebuilding the activity from the captured intent. The report's answers, address,
 * photos and title are then checked against Room. The edit action and the photo tap are checked
 * through the intents and extras they start.
 */
package obsanex.com.and_rgzv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import uk.co.senab.photoview.PhotoView;

@RunWith(AppTestRunner.class)
public class ShowAnswersActivityTest {

    /** Opens a synced server report from the launcher's list, the way its row does. */
    private static ShowAnswersActivity openReport(int id) {
        TestSupport.host();
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TestSupport.waitFor(() -> search.listReports.getAdapter() != null);
        Adapter adapter = search.listReports.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, search.listReports);
            // The tag is compared without a cast, so rows with no tag or another type of tag just
            // do not match. If no row has the id, nothing is started and the intent below is null.
            if (Integer.valueOf(id).equals(row.getTag())) {
                row.findViewById(R.id.btnLeft).performClick();
            }
        }
        Intent intent = shadowOf(search).getNextStartedActivity();
        // Building the activity from the captured intent gives it exactly the extras that the row
        // sent.
        return Robolectric.buildActivity(ShowAnswersActivity.class, intent).setup().get();
    }

    /** A synced report opens with its answers, address and photos from the server; the edit action opens it in EditReportsActivity. */
    @Test
    public void showsAReportAndOpensItForEditing() {
        final ShowAnswersActivity show = openReport(101);
        MyDao dao = MyAppDatabase.getInstance(RuntimeEnvironment.getApplication()).myDao();
        QuestionnaireAnswers report = dao.loadQuestionnaireAnswersById(101);

        assertEquals(report.getName(), show.getSupportActionBar().getTitle());
        LinearLayout answers = (LinearLayout) show.findViewById(R.id.linearAnswers);
        // linearAnswers has one child per answer, and the first child's text includes the first
        // answer.
        assertEquals(dao.loadAnswersByReportsId(101).size(), answers.getChildCount());
        assertTrue(((TextView) answers.getChildAt(0)).getText().toString().contains(dao.loadAnswersByReportsId(101).get(0).getAnswer()));
        assertEquals("Novi Beograd, Bulevar Mihajla Pupina 4", ((TextView) show.findViewById(R.id.addressText)).getText().toString());
        final LinearLayout images = (LinearLayout) show.findViewById(R.id.linearImages);
        assertEquals(dao.loadImagesByReportsId(101).size(), images.getChildCount());
        // Photos load in the background, so the test waits for both drawables. Report 101 must
        // have at least two images.
        TestSupport.waitFor(() -> ((ImageView) images.getChildAt(0)).getDrawable() != null
                && ((ImageView) images.getChildAt(1)).getDrawable() != null);

        show.onOptionsItemSelected(new RoboMenuItem(R.id.actionEdit));
        Intent edit = shadowOf(show).getNextStartedActivity();
        assertEquals(EditReportsActivity.class.getName(), edit.getComponent().getClassName());
        // getIntExtra falls back to 0, so these checks would miss a missing extra only if the
        // expected value were 0 itself.
        assertEquals(101, edit.getIntExtra("reports_id", 0));
        assertEquals(report.getName(), edit.getStringExtra("title"));
        assertEquals(report.getHash(), edit.getStringExtra("hash"));
        assertEquals((int) report.getAddress_data(), edit.getIntExtra("address_data", 0));
    }

    /** Tapping a photo opens it full screen under the report's title. */
    @Test
    public void tappingAPhotoOpensItFullScreen() {
        ShowAnswersActivity show = openReport(102);
        LinearLayout images = (LinearLayout) show.findViewById(R.id.linearImages);
        images.getChildAt(0).performClick();

        Intent intent = shadowOf(show).getNextStartedActivity();
        String filename = MyAppDatabase.getInstance(RuntimeEnvironment.getApplication()).myDao().loadImagesByReportsId(102).get(0).getFilename();
        // The photo URL ends in /Questionnaire/ followed by the report id and the file name. The
        // server's photo handler answers that path by hash or by id.
        assertTrue(intent.getStringExtra("imageUrl").endsWith("/Questionnaire/102/" + filename));
        final FullImageActivity full = Robolectric.buildActivity(FullImageActivity.class, intent).setup().get();
        assertEquals(show.getSupportActionBar().getTitle(), full.getSupportActionBar().getTitle());
        // The full-size image also loads in the background, so the test waits for its drawable.
        TestSupport.waitFor(() -> ((PhotoView) full.findViewById(R.id.fullImage)).getDrawable() != null);
    }
}
