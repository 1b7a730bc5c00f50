/*
 * Room database over eleven entity tables, built lazily as one shared instance. All DAO access
 * goes through it via MyDao.
 */
package obsanex.com.and_rgzv;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

@Database(entities = {Report.class, Questionnaire.class, Sub_names.class, Question.class, QuestionnaireAnswers.class,
        Answer.class, ImageDb.class, Address.class, MapOffline.class, AddressOffline.class, User.class}, version = 1)
public abstract class MyAppDatabase extends RoomDatabase {

    // Room generates the body; each call returns the DAO bound to this database.
    public abstract MyDao myDao();
    // define the database name
    private static final String DB_NAME = "reportsdb";
    // The volatile field, together with the synchronized getter, makes the single built instance
    // visible to every thread.
    private static volatile MyAppDatabase instance;

    // Synchronization ensures concurrent first callers build only one database. Once the instance
    // exists, any later context argument is ignored.
    static synchronized MyAppDatabase getInstance(Context context){

        if (instance == null){
            instance = create(context);
        }
        return instance;
    }

    private static MyAppDatabase create(final Context context){

        // allowMainThreadQueries stops Room from throwing when DAO methods run on the UI thread,
        // as the dialog click handlers do.
        return Room.databaseBuilder(context,
                MyAppDatabase.class,
                DB_NAME).allowMainThreadQueries().build();
    }
}
