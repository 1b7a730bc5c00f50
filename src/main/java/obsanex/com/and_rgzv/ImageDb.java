/*
 * One stored photo of a server report, as Room maps the images table. Sync replaces every row with
 * the backend's images array, which Gson matches by field name.
 */
package obsanex.com.and_rgzv;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Room entity for table "images": a photo of a server report (reportsId) with its position.
 */
@Entity(tableName = "images")
public class ImageDb {
    /**
     * Not generated on insert, so each row keeps the id the server sent.
     */
    @PrimaryKey int id;
    int reportsId;
    String filename;
    double longitude;
    double latitude;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
