/*
 * One question of a questionnaire, as Room maps the question table. Sync replaces all rows with
 * the backend's questions array, which Gson matches by field name.
 */
package obsanex.com.and_rgzv;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Room entity for table "question". type is the field kind (tb, dd, cb, date, radio, ...).
 */
@Entity(tableName = "question")
public class Question {
    /**
     * Not generated on insert, so the server's id is kept as given.
     */
    @PrimaryKey Integer id;
    String name;
    Integer questionnaire_id;
    Integer sort;
    String type;
    /**
     * required and decimal are plain ints, so a value missing from the JSON leaves them at 0,
     * while the Integer fields stay null.
     */
    int required;
    int decimal;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getQuestionnaire_id() {
        return questionnaire_id;
    }

    public void setQuestionnaire_id(Integer questionnaire_id) {
        this.questionnaire_id = questionnaire_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public int getDecimal() {
        return decimal;
    }

    public void setDecimal(int decimal) {
        this.decimal = decimal;
    }
}
