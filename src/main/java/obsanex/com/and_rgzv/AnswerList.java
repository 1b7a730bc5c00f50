/*
 * Plain holder describing one answer field: the questionnaire and question ids, a field id and
 * type, a required flag and a tvField text. It is built in one step through the constructor and
 * read back through getters. No validation or persistence happens here.
 */
package obsanex.com.and_rgzv;

public class AnswerList {

    private int idQuestionnaire;
    /**
     * Kept as an int rather than a boolean; the values it may take are set by the callers.
     */
    private int required;
    private int idQuestion;
    private String idField;
    private String fieldType;
    private String tvField;


    /**
     * Argument order differs from the field order: required comes fifth, after fieldType, so
     * callers must pass (idQuestionnaire, idQuestion, idField, fieldType, required, tvField).
     */
    public AnswerList(int idQuestionnaire, int idQuestion, String idField, String fieldType, int required, String tvField) {
        this.idQuestionnaire = idQuestionnaire;
        this.required = required;
        this.idQuestion = idQuestion;
        this.idField = idField;
        this.fieldType = fieldType;
        this.tvField = tvField;
    }

    public int getIdQuestion() {
        return idQuestion;
    }

    public void setIdQuestion(int idQuestion) {
        this.idQuestion = idQuestion;
    }


    public String getIdField() {
        return idField;
    }

    public void setIdField(String idField) {
        this.idField = idField;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public int getIdQuestionnaire() {
        return idQuestionnaire;
    }

    public void setIdQuestionnaire(int idQuestionnaire) {
        this.idQuestionnaire = idQuestionnaire;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public int getRequired() {
        return required;
    }

    public void setTvField(String tvField) {
        this.tvField = tvField;
    }

    public String getTvField() {
        return tvField;
    }

}
