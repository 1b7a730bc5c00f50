/*
 * One questionnaire row. id and name fill the launcher's picker and the new-report intent, and
 * address_data is read when a new report is built.
 */
package obsanex.com.and_rgzv;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Room entity for table "questionnaire", filled from the backend's sync.
 */
@Entity(tableName = "questionnaire")
public class Questionnaire {
    @PrimaryKey Integer id;
    String name;
    Integer role_id;
    Integer disable;
    Integer address_data;
    Integer editable;
}
