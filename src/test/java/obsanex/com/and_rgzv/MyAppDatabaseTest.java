package obsanex.com.and_rgzv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class MyAppDatabaseTest {

    /** A Report saved through the DAO comes back through its own queries, by id and by the server's report id. */
    @Test
    public void reportComesBackThroughTheDao() {
        MyDao dao = MyAppDatabase.getInstance(RuntimeEnvironment.getApplication()).myDao();
        Report report = new Report();
        report.setIdQuestionnaire(2);
        report.setJsonAnswers("[{\"id_question\":5,\"answer\":\"da\",\"type\":\"tb\"}]");
        report.setReport_id(9101);
        report.setLatitude(44.8);
        dao.addReport(report);

        Report saved = dao.loadReportByQuestionnaireAnswerId(9101);
        assertEquals(report.getJsonAnswers(), saved.getJsonAnswers());
        assertEquals(44.8, dao.loadReportById(saved.getId()).getLatitude(), 0);
        dao.deleteReport(saved);
        assertNull(dao.loadReportById(saved.getId()));
    }
}
