package obsanex.com.and_rgzv;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room database backed by eleven entity tables. The schema is written out three times, in
 * createAllTables, in validateMigration and in createInvalidationTracker, and all three must
 * change together.
 */
public class MyAppDatabase_Impl extends MyAppDatabase {
  private volatile MyDao myDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version. Raising it makes Room run migrations on
    // existing files, and validateMigration then checks the result against the tables described
    // below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only reports uses AUTOINCREMENT, so SQLite never reuses an id from a deleted report. In
        // the other tables an INTEGER PRIMARY KEY is the rowid, and a NULL id gets the next free
        // rowid on insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reports` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `jsonAnswers` TEXT, `jsonImages` TEXT, `jsonAddress` TEXT, `position` INTEGER NOT NULL, `idQuestionnaire` INTEGER NOT NULL, `longitude` REAL NOT NULL, `latitude` REAL NOT NULL, `time` TEXT, `report_id` INTEGER NOT NULL, `device` TEXT)");
        // The flag-like columns here are nullable INTEGERs, so a row may hold NULL instead of 0 or
        // 1.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `questionnaire` (`id` INTEGER, `name` TEXT, `role_id` INTEGER, `disable` INTEGER, `address_data` INTEGER, `editable` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sub_names` (`id` INTEGER, `sub_name` TEXT, `quest_id` INTEGER, `sort` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `question` (`id` INTEGER, `name` TEXT, `questionnaire_id` INTEGER, `sort` INTEGER, `type` TEXT, `required` INTEGER NOT NULL, `decimal` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `questionnaireAnswers` (`id` INTEGER, `name` TEXT, `time` TEXT, `filename` TEXT, `questionnaire_id` INTEGER, `address_data` INTEGER, `hash` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `answers` (`id` INTEGER NOT NULL, `idQuestionnaire` INTEGER NOT NULL, `idQuestion` INTEGER NOT NULL, `reportsId` INTEGER NOT NULL, `answer` TEXT, `name` TEXT, `type` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `images` (`id` INTEGER NOT NULL, `reportsId` INTEGER NOT NULL, `filename` TEXT, `longitude` REAL NOT NULL, `latitude` REAL NOT NULL, PRIMARY KEY(`id`))");
        // Unlike images and reports, this table allows NULL for reportsId, latitude and longitude.
        // The validation entries below mark them not-null false to match.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `address` (`id` INTEGER NOT NULL, `reportsId` INTEGER, `opstina` INTEGER, `opstina_ime` TEXT, `naselje_ime` TEXT, `ulica_ime` TEXT, `naselje` INTEGER, `ulica` INTEGER, `broj` TEXT, `latitude` REAL, `longitude` REAL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mapOffline` (`id` INTEGER NOT NULL, `path` TEXT, `Box` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `addressOffline` (`id` INTEGER NOT NULL, `arrayOpstine` TEXT, `arrayBrojevi` TEXT, `arrayUlice` TEXT, `arrayNaselja` TEXT, `ime_opstine` TEXT, `ime_naselja` TEXT, `ime_ulice` TEXT, `broj_opstine` INTEGER NOT NULL, `broj_naselja` INTEGER NOT NULL, `broj_ulice` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` INTEGER NOT NULL, `token` TEXT, `user_name` TEXT, `email` TEXT, `password` TEXT, `role_id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The master table is created after the entity tables. It is created with IF NOT EXISTS
        // and written with INSERT OR REPLACE, so rerunning this method keeps a single row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash. On open, RoomOpenHelper compares the stored value with
        // the string passed as its last argument, and a mismatch fails the open. Both literals
        // must stay identical.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b0c71d47229f2eac565f1d161080cf5e\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only entity tables are dropped. room_master_table survives and is overwritten by the
        // next createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `reports`");
        _db.execSQL("DROP TABLE IF EXISTS `questionnaire`");
        _db.execSQL("DROP TABLE IF EXISTS `sub_names`");
        _db.execSQL("DROP TABLE IF EXISTS `question`");
        _db.execSQL("DROP TABLE IF EXISTS `questionnaireAnswers`");
        _db.execSQL("DROP TABLE IF EXISTS `answers`");
        _db.execSQL("DROP TABLE IF EXISTS `images`");
        _db.execSQL("DROP TABLE IF EXISTS `address`");
        _db.execSQL("DROP TABLE IF EXISTS `mapOffline`");
        _db.execSQL("DROP TABLE IF EXISTS `addressOffline`");
        _db.execSQL("DROP TABLE IF EXISTS `users`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so the loop is skipped in that
        // case.
        if (mCallbacks != null) {
          // The size is read once, so a callback added while this loop runs is not called for this
          // event.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open connection is stored before the tracker is set up and before any callback runs,
        // so all of them see the same database.
        mDatabase = _db;
        // The tracker is initialized on this connection before any registered onOpen callback is
        // called.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after a migration. For each table it builds the expected shape and reads the shape on
      // disk. Any difference in column name, type, nullability, primary-key position, foreign keys
      // or indices throws and leaves the database unusable.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsReports = new HashMap<String, TableInfo.Column>(11);
        // The Column arguments are name, declared type, not-null and position in the primary key,
        // where 0 means not part of it. Each entry must mirror the CREATE statement for its table.
        _columnsReports.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsReports.put("jsonAnswers", new TableInfo.Column("jsonAnswers", "TEXT", false, 0));
        _columnsReports.put("jsonImages", new TableInfo.Column("jsonImages", "TEXT", false, 0));
        _columnsReports.put("jsonAddress", new TableInfo.Column("jsonAddress", "TEXT", false, 0));
        _columnsReports.put("position", new TableInfo.Column("position", "INTEGER", true, 0));
        _columnsReports.put("idQuestionnaire", new TableInfo.Column("idQuestionnaire", "INTEGER", true, 0));
        _columnsReports.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsReports.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsReports.put("time", new TableInfo.Column("time", "TEXT", false, 0));
        _columnsReports.put("report_id", new TableInfo.Column("report_id", "INTEGER", true, 0));
        _columnsReports.put("device", new TableInfo.Column("device", "TEXT", false, 0));
        // Both sets are empty because no table declares foreign keys or indices. Adding one to a
        // CREATE statement requires a matching entry here, or validation fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysReports = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReports = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReports = new TableInfo("reports", _columnsReports, _foreignKeysReports, _indicesReports);
        final TableInfo _existingReports = TableInfo.read(_db, "reports");
        if (! _infoReports.equals(_existingReports)) {
          // The message carries both the expected and the found table so a failed migration shows
          // exactly which column differs.
          throw new IllegalStateException("Migration didn't properly handle reports(obsanex.com.and_rgzv.Report).\n"
                  + " Expected:\n" + _infoReports + "\n"
                  + " Found:\n" + _existingReports);
        }
        final HashMap<String, TableInfo.Column> _columnsQuestionnaire = new HashMap<String, TableInfo.Column>(6);
        // Not-null is false here because the CREATE statement declares `id INTEGER` without NOT
        // NULL. The same holds for sub_names, question and questionnaireAnswers, while the other
        // tables declare their ids NOT NULL and are checked with true.
        _columnsQuestionnaire.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsQuestionnaire.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsQuestionnaire.put("role_id", new TableInfo.Column("role_id", "INTEGER", false, 0));
        _columnsQuestionnaire.put("disable", new TableInfo.Column("disable", "INTEGER", false, 0));
        _columnsQuestionnaire.put("address_data", new TableInfo.Column("address_data", "INTEGER", false, 0));
        _columnsQuestionnaire.put("editable", new TableInfo.Column("editable", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuestionnaire = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuestionnaire = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuestionnaire = new TableInfo("questionnaire", _columnsQuestionnaire, _foreignKeysQuestionnaire, _indicesQuestionnaire);
        final TableInfo _existingQuestionnaire = TableInfo.read(_db, "questionnaire");
        if (! _infoQuestionnaire.equals(_existingQuestionnaire)) {
          throw new IllegalStateException("Migration didn't properly handle questionnaire(obsanex.com.and_rgzv.Questionnaire).\n"
                  + " Expected:\n" + _infoQuestionnaire + "\n"
                  + " Found:\n" + _existingQuestionnaire);
        }
        final HashMap<String, TableInfo.Column> _columnsSubNames = new HashMap<String, TableInfo.Column>(4);
        _columnsSubNames.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsSubNames.put("sub_name", new TableInfo.Column("sub_name", "TEXT", false, 0));
        _columnsSubNames.put("quest_id", new TableInfo.Column("quest_id", "INTEGER", false, 0));
        _columnsSubNames.put("sort", new TableInfo.Column("sort", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSubNames = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSubNames = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSubNames = new TableInfo("sub_names", _columnsSubNames, _foreignKeysSubNames, _indicesSubNames);
        final TableInfo _existingSubNames = TableInfo.read(_db, "sub_names");
        if (! _infoSubNames.equals(_existingSubNames)) {
          throw new IllegalStateException("Migration didn't properly handle sub_names(obsanex.com.and_rgzv.Sub_names).\n"
                  + " Expected:\n" + _infoSubNames + "\n"
                  + " Found:\n" + _existingSubNames);
        }
        final HashMap<String, TableInfo.Column> _columnsQuestion = new HashMap<String, TableInfo.Column>(7);
        _columnsQuestion.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsQuestion.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsQuestion.put("questionnaire_id", new TableInfo.Column("questionnaire_id", "INTEGER", false, 0));
        _columnsQuestion.put("sort", new TableInfo.Column("sort", "INTEGER", false, 0));
        _columnsQuestion.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsQuestion.put("required", new TableInfo.Column("required", "INTEGER", true, 0));
        _columnsQuestion.put("decimal", new TableInfo.Column("decimal", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuestion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuestion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuestion = new TableInfo("question", _columnsQuestion, _foreignKeysQuestion, _indicesQuestion);
        final TableInfo _existingQuestion = TableInfo.read(_db, "question");
        if (! _infoQuestion.equals(_existingQuestion)) {
          throw new IllegalStateException("Migration didn't properly handle question(obsanex.com.and_rgzv.Question).\n"
                  + " Expected:\n" + _infoQuestion + "\n"
                  + " Found:\n" + _existingQuestion);
        }
        final HashMap<String, TableInfo.Column> _columnsQuestionnaireAnswers = new HashMap<String, TableInfo.Column>(7);
        _columnsQuestionnaireAnswers.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsQuestionnaireAnswers.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsQuestionnaireAnswers.put("time", new TableInfo.Column("time", "TEXT", false, 0));
        _columnsQuestionnaireAnswers.put("filename", new TableInfo.Column("filename", "TEXT", false, 0));
        _columnsQuestionnaireAnswers.put("questionnaire_id", new TableInfo.Column("questionnaire_id", "INTEGER", false, 0));
        _columnsQuestionnaireAnswers.put("address_data", new TableInfo.Column("address_data", "INTEGER", false, 0));
        _columnsQuestionnaireAnswers.put("hash", new TableInfo.Column("hash", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuestionnaireAnswers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuestionnaireAnswers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuestionnaireAnswers = new TableInfo("questionnaireAnswers", _columnsQuestionnaireAnswers, _foreignKeysQuestionnaireAnswers, _indicesQuestionnaireAnswers);
        final TableInfo _existingQuestionnaireAnswers = TableInfo.read(_db, "questionnaireAnswers");
        if (! _infoQuestionnaireAnswers.equals(_existingQuestionnaireAnswers)) {
          throw new IllegalStateException("Migration didn't properly handle questionnaireAnswers(obsanex.com.and_rgzv.QuestionnaireAnswers).\n"
                  + " Expected:\n" + _infoQuestionnaireAnswers + "\n"
                  + " Found:\n" + _existingQuestionnaireAnswers);
        }
        final HashMap<String, TableInfo.Column> _columnsAnswers = new HashMap<String, TableInfo.Column>(7);
        _columnsAnswers.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAnswers.put("idQuestionnaire", new TableInfo.Column("idQuestionnaire", "INTEGER", true, 0));
        _columnsAnswers.put("idQuestion", new TableInfo.Column("idQuestion", "INTEGER", true, 0));
        _columnsAnswers.put("reportsId", new TableInfo.Column("reportsId", "INTEGER", true, 0));
        _columnsAnswers.put("answer", new TableInfo.Column("answer", "TEXT", false, 0));
        _columnsAnswers.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsAnswers.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnswers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnswers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnswers = new TableInfo("answers", _columnsAnswers, _foreignKeysAnswers, _indicesAnswers);
        final TableInfo _existingAnswers = TableInfo.read(_db, "answers");
        if (! _infoAnswers.equals(_existingAnswers)) {
          throw new IllegalStateException("Migration didn't properly handle answers(obsanex.com.and_rgzv.Answer).\n"
                  + " Expected:\n" + _infoAnswers + "\n"
                  + " Found:\n" + _existingAnswers);
        }
        final HashMap<String, TableInfo.Column> _columnsImages = new HashMap<String, TableInfo.Column>(5);
        _columnsImages.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsImages.put("reportsId", new TableInfo.Column("reportsId", "INTEGER", true, 0));
        _columnsImages.put("filename", new TableInfo.Column("filename", "TEXT", false, 0));
        _columnsImages.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsImages.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImages = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImages = new TableInfo("images", _columnsImages, _foreignKeysImages, _indicesImages);
        final TableInfo _existingImages = TableInfo.read(_db, "images");
        if (! _infoImages.equals(_existingImages)) {
          throw new IllegalStateException("Migration didn't properly handle images(obsanex.com.and_rgzv.ImageDb).\n"
                  + " Expected:\n" + _infoImages + "\n"
                  + " Found:\n" + _existingImages);
        }
        final HashMap<String, TableInfo.Column> _columnsAddress = new HashMap<String, TableInfo.Column>(11);
        _columnsAddress.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAddress.put("reportsId", new TableInfo.Column("reportsId", "INTEGER", false, 0));
        _columnsAddress.put("opstina", new TableInfo.Column("opstina", "INTEGER", false, 0));
        _columnsAddress.put("opstina_ime", new TableInfo.Column("opstina_ime", "TEXT", false, 0));
        _columnsAddress.put("naselje_ime", new TableInfo.Column("naselje_ime", "TEXT", false, 0));
        _columnsAddress.put("ulica_ime", new TableInfo.Column("ulica_ime", "TEXT", false, 0));
        _columnsAddress.put("naselje", new TableInfo.Column("naselje", "INTEGER", false, 0));
        _columnsAddress.put("ulica", new TableInfo.Column("ulica", "INTEGER", false, 0));
        _columnsAddress.put("broj", new TableInfo.Column("broj", "TEXT", false, 0));
        _columnsAddress.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0));
        _columnsAddress.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAddress = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAddress = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAddress = new TableInfo("address", _columnsAddress, _foreignKeysAddress, _indicesAddress);
        final TableInfo _existingAddress = TableInfo.read(_db, "address");
        if (! _infoAddress.equals(_existingAddress)) {
          throw new IllegalStateException("Migration didn't properly handle address(obsanex.com.and_rgzv.Address).\n"
                  + " Expected:\n" + _infoAddress + "\n"
                  + " Found:\n" + _existingAddress);
        }
        final HashMap<String, TableInfo.Column> _columnsMapOffline = new HashMap<String, TableInfo.Column>(3);
        _columnsMapOffline.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMapOffline.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsMapOffline.put("Box", new TableInfo.Column("Box", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMapOffline = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMapOffline = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMapOffline = new TableInfo("mapOffline", _columnsMapOffline, _foreignKeysMapOffline, _indicesMapOffline);
        final TableInfo _existingMapOffline = TableInfo.read(_db, "mapOffline");
        if (! _infoMapOffline.equals(_existingMapOffline)) {
          throw new IllegalStateException("Migration didn't properly handle mapOffline(obsanex.com.and_rgzv.MapOffline).\n"
                  + " Expected:\n" + _infoMapOffline + "\n"
                  + " Found:\n" + _existingMapOffline);
        }
        final HashMap<String, TableInfo.Column> _columnsAddressOffline = new HashMap<String, TableInfo.Column>(11);
        _columnsAddressOffline.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAddressOffline.put("arrayOpstine", new TableInfo.Column("arrayOpstine", "TEXT", false, 0));
        _columnsAddressOffline.put("arrayBrojevi", new TableInfo.Column("arrayBrojevi", "TEXT", false, 0));
        _columnsAddressOffline.put("arrayUlice", new TableInfo.Column("arrayUlice", "TEXT", false, 0));
        _columnsAddressOffline.put("arrayNaselja", new TableInfo.Column("arrayNaselja", "TEXT", false, 0));
        _columnsAddressOffline.put("ime_opstine", new TableInfo.Column("ime_opstine", "TEXT", false, 0));
        _columnsAddressOffline.put("ime_naselja", new TableInfo.Column("ime_naselja", "TEXT", false, 0));
        _columnsAddressOffline.put("ime_ulice", new TableInfo.Column("ime_ulice", "TEXT", false, 0));
        _columnsAddressOffline.put("broj_opstine", new TableInfo.Column("broj_opstine", "INTEGER", true, 0));
        _columnsAddressOffline.put("broj_naselja", new TableInfo.Column("broj_naselja", "INTEGER", true, 0));
        _columnsAddressOffline.put("broj_ulice", new TableInfo.Column("broj_ulice", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAddressOffline = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAddressOffline = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAddressOffline = new TableInfo("addressOffline", _columnsAddressOffline, _foreignKeysAddressOffline, _indicesAddressOffline);
        final TableInfo _existingAddressOffline = TableInfo.read(_db, "addressOffline");
        if (! _infoAddressOffline.equals(_existingAddressOffline)) {
          throw new IllegalStateException("Migration didn't properly handle addressOffline(obsanex.com.and_rgzv.AddressOffline).\n"
                  + " Expected:\n" + _infoAddressOffline + "\n"
                  + " Found:\n" + _existingAddressOffline);
        }
        final HashMap<String, TableInfo.Column> _columnsUsers = new HashMap<String, TableInfo.Column>(6);
        _columnsUsers.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUsers.put("token", new TableInfo.Column("token", "TEXT", false, 0));
        _columnsUsers.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0));
        _columnsUsers.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsUsers.put("password", new TableInfo.Column("password", "TEXT", false, 0));
        _columnsUsers.put("role_id", new TableInfo.Column("role_id", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUsers = new TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
        final TableInfo _existingUsers = TableInfo.read(_db, "users");
        if (! _infoUsers.equals(_existingUsers)) {
          throw new IllegalStateException("Migration didn't properly handle users(obsanex.com.and_rgzv.User).\n"
                  + " Expected:\n" + _infoUsers + "\n"
                  + " Found:\n" + _existingUsers);
        }
      }
    }, "b0c71d47229f2eac565f1d161080cf5e");
    // The file name comes from the Room configuration. A null name gives an in-memory database
    // that is lost when it is closed.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the factory in the configuration, so the underlying SQLite
    // implementation can be swapped without touching this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Every entity table must be listed so that writes to it notify observers. The names must
    // match the CREATE statements exactly. A table left out here is still readable and writable,
    // but changes to it are never reported.
    return new InvalidationTracker(this, "reports","questionnaire","sub_names","question","questionnaireAnswers","answers","images","address","mapOffline","addressOffline","users");
  }

  @Override
  public MyDao myDao() {
    // The volatile field lets this fast path return without locking once the DAO exists.
    if (myDao != null) {
      return myDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so that two threads arriving together still create only one
        // MyDao_Impl.
        if(myDao == null) {
          myDao = new MyDao_Impl(this);
        }
        return myDao;
      }
    }
  }
}
