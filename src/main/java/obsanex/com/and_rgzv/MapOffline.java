/*
 * Records a downloaded offline map for Room, with path and Box kept as text. The key is not
 * generated, so the caller must set id before inserting.
 */
package obsanex.com.and_rgzv;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Room entity for table "mapOffline": the offline map that LoadRegionActivity downloaded.
 */
@Entity(tableName = "mapOffline")
public class MapOffline {
    @PrimaryKey int id;
    String path;
    String Box;

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBox() {
        return Box;
    }

    public void setBox(String box) {
        this.Box = box;
    }
}
