/*
 * A report kept on the device until it is sent, as Room maps the reports table, with its answers,
 * photos and address held as JSON text. jsonImages is either a plain array of photos or an object
 * with imageUpdate and imageDelete, and SearchActivity.keptImages tells the two apart by the first
 * character. SearchActivity sends each report separately and deletes it once the server confirms
 * the send.
 */
package obsanex.com.and_rgzv;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Room entity for table "reports": a report kept on the device until it is sent. report_id is the
 * server's questionnaire-answer id, 0 for a new report.
 */
@Entity(tableName = "reports")
public class Report {
    /**
     * Generated on insert, so a new Report's id stays 0 until Room stores it.
     */
    @PrimaryKey(autoGenerate = true) int id;
    String jsonAnswers;
    String jsonImages;
    String jsonAddress;
    int position;
    int idQuestionnaire;
    /**
     * Sent as text fields alongside the report.
     */
    double longitude;
    double latitude;
    String time;
    /**
     * Matched against QuestionnaireAnswers.id when the list is built; a kept report whose value
     * matches no server report is listed on its own.
     */
    int report_id;
    String device;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdQuestionnaire() {
        return idQuestionnaire;
    }

    public void setIdQuestionnaire(int idQuestionnaire) {
        this.idQuestionnaire = idQuestionnaire;
    }

    public String getJsonAnswers() {
        return jsonAnswers;
    }

    public void setJsonAnswers(String jsonAnswers) {
        this.jsonAnswers = jsonAnswers;
    }

    public String getJsonImages() {
        return jsonImages;
    }

    public void setJsonImages(String jsonImages) {
        this.jsonImages = jsonImages;
    }

    public String getJsonAddress() {
        return jsonAddress;
    }

    public void setJsonAddress(String jsonAddress) {
        this.jsonAddress = jsonAddress;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public int getReport_id() {
        return report_id;
    }

    public void setReport_id(int report_id) {
        this.report_id = report_id;
    }
}
