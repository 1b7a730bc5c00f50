/*
 * Pairs a server report with a kept report for one row of the list. questionnaireAnswers is null
 * exactly when the kept report has no server counterpart.
 */
package obsanex.com.and_rgzv;

/**
 * One row of the launcher's report list: a report on the server, with the report kept on the
 * device for it if any, or only a report kept on the device that the server does not have.
 */
public class ReportAdapterItem {
    private QuestionnaireAnswers questionnaireAnswers;
    private Report report;

    public ReportAdapterItem(QuestionnaireAnswers questionnaireAnswers, Report report) {
        this.questionnaireAnswers = questionnaireAnswers;
        this.report = report;
    }

    public QuestionnaireAnswers getQuestionnaireAnswers() {
        return questionnaireAnswers;
    }

    public Report getReport() {
        return report;
    }
}
