/*
 * Room row keyed by id; only id has a getter and setter, and the other columns are package-visible
 * fields used directly.
 */
package obsanex.com.and_rgzv;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Room entity for table "users": the signed-in user.
 */
@Entity(tableName = "users")
public class User {
    @PrimaryKey int id;
    String token;
    String user_name;
    String email;
    String password;
    int role_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
