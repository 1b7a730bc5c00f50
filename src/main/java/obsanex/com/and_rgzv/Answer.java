/*
 * Holds one stored answer as Room maps it from the answers table. Sync refills these rows from the
 * backend's answers array, which Gson matches by field name, so renaming a field changes both the
 * column and the JSON key it reads.
 */
package obsanex.com.and_rgzv;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Room entity for table "answers": one answer of a server report (reportsId).
 */
@Entity(tableName = "answers")
public class Answer {
    @PrimaryKey int id;
    int idQuestionnaire;
    int idQuestion;
    int reportsId;
    String answer;
    String name;
    String type;

    public int getIdQuestionnaire() {
        return idQuestionnaire;
    }

    public void setIdQuestionnaire(int idQuestionnaire) {
        this.idQuestionnaire = idQuestionnaire;
    }

    public int getIdQuestion() {
        return idQuestion;
    }

    public void setIdQuestion(int idQuestion) {
        this.idQuestion = idQuestion;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
