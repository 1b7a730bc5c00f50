/*
 * Room row for one choice: the tests fill quest_id with the id of the question it belongs to and
 * sort with its position among that question's choices.
 */
package obsanex.com.and_rgzv;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Room entity for table "sub_names": the choices of a dropdown, radio or checkbox question.
 */
@Entity(tableName = "sub_names")
public class Sub_names {
    @PrimaryKey Integer id;
    String sub_name;
    Integer quest_id;
    Integer sort;

    public String getSub_name() {
        return sub_name;
    }

    public void setSub_name(String sub_name) {
        this.sub_name = sub_name;
    }
}
