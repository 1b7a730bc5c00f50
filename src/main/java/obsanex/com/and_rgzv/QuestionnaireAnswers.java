/*
 * A report as the server holds it, mapped by Room to questionnaireAnswers and replaced wholesale
 * by each sync from the backend's array. The launcher lists these rows and pairs each one with a
 * kept Report for its id.
 */
package obsanex.com.and_rgzv;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Room entity for table "questionnaireAnswers": a report as the server holds it. hash names the
 * folder of its photos on the server, the text "null" when the server has none.
 */
@Entity(tableName = "questionnaireAnswers")
public class QuestionnaireAnswers {
    /**
     * Not generated here: this is the server's id, and a kept Report stores it as report_id.
     */
    @PrimaryKey Integer id;
    String name;
    String time;
    String filename;
    Integer questionnaire_id;
    Integer address_data;
    String hash;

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Integer getAddress_data() {
        return address_data;
    }

    public void setAddress_data(Integer address_data) {
        this.address_data = address_data;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
