/*
 * Room data access interface covering every table in the app's database: users, reports,
 * questionnaires, answer sets, questions, sub names, answers, images, addresses, offline maps and
 * offline addresses. Room generates the implementation from these annotations, and callers reach
 * it through MyAppDatabase's shared instance. No insert, update or delete overrides the default
 * conflict strategy. Update and delete locate rows by primary key.
 */
package obsanex.com.and_rgzv;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface MyDao {

    // User entity methods
    @Query("SELECT * from users where id = :id LIMIT 1")
    List<User> loadUserById(int id);

    /**
     * LIMIT 1 without ORDER BY returns whichever row SQLite yields first, or null when the table
     * is empty.
     */
    @Query("select * from users LIMIT 1")
    User getUsers();

    /**
     * Under the default abort strategy, inserting a primary key that already exists throws.
     */
    @Insert
    public void addUser(User user);

    @Update
    public void updateUser(User user);

    /**
     * Matches on the primary key of the passed object only; its other field values are not
     * compared.
     */
    @Delete
    public void deleteUser(User user);

    /**
     * Empties the whole table, since there is no WHERE clause.
     */
    @Query("DELETE from users")
    public void deleteAllUsers();

    // Report entity methods
    @Query("SELECT * from reports where id = :id LIMIT 1")
    Report loadReportById(int id);

    /**
     * Sorted by id descending. An empty table gives an empty list, not null.
     */
    @Query("select * from reports ORDER BY id DESC")
    List<Report> getAllReports();

    /**
     * Filters on the report_id column rather than the primary key id, and returns null when
     * nothing matches.
     */
    @Query("SELECT * from reports where report_id = :id LIMIT 1")
    Report loadReportByQuestionnaireAnswerId(int id);

    @Insert
    public void addReport(Report report);

    @Update
    public void updateReport(Report report);

    @Delete
    public void deleteReport(Report report);

    /**
     * Removes every report row but touches no other table.
     */
    @Query("DELETE from reports ")
    public void deleteAllReports();
    // questionnaire entity methods
    @Query("SELECT * from questionnaire where id = :id LIMIT 1")
    List<Questionnaire> loadQuestionnaireById(int id);

    /**
     * No ORDER BY, so row order is whatever SQLite returns.
     */
    @Query("select * from questionnaire")
    List<Questionnaire> getAllQuestionnaire();

    @Insert
    public void addQuestionnaire(Questionnaire questionnaire);

    @Update
    public void updateQuestionnaire(Questionnaire questionnaire);

    @Delete
    public void deleteQuestionnaire(Questionnaire questionnaire);

    @Query("DELETE from questionnaire ")
    public void deleteAllQuestionnaire();

    // questionnairesAnswers entity methods
    @Query("SELECT * from questionnaireAnswers where id = :id LIMIT 1")
    QuestionnaireAnswers loadQuestionnaireAnswersById(int id);

    /**
     * Sorted by id descending across all questionnaires.
     */
    @Query("select * from questionnaireAnswers ORDER BY id DESC")
    List<QuestionnaireAnswers> getAllQuestionnaireAnswers();

    /**
     * Limited to one questionnaire and ordered by the time column, descending.
     */
    @Query("SELECT * from questionnaireAnswers where questionnaire_id = :id ORDER BY time DESC")
    List<QuestionnaireAnswers> loadQuestionnaireAnswersByQuestionnaireId(int id);

    @Insert
    public void addQuestionnaireAnswer(QuestionnaireAnswers questionnaireAnswers);

    @Update
    public void updateQuestionnaireAnswer(QuestionnaireAnswers questionnaireAnswers);

    @Delete
    public void deleteQuestionnaireAnswer(QuestionnaireAnswers questionnaireAnswers);

    @Query("DELETE from questionnaireAnswers ")
    public void deleteAllQuestionnaireAnswers();
    // question entity methods
    @Query("SELECT * from question where id = :id LIMIT 1")
    List<Question> loadQuestionById(int id);

    /**
     * Ordered by the sort column, ascending, within one questionnaire.
     */
    @Query("SELECT * from question where questionnaire_id = :id ORDER BY sort ASC")
    List<Question> loadQuestionByQuestionnaireId(int id);

    /**
     * Spans every questionnaire and orders only by sort, so rows from different questionnaires
     * with equal sort values interleave.
     */
    @Query("select * from question ORDER BY sort ASC")
    List<Question> getAllQuestions();

    @Insert
    public void addQuestion(Question question);

    @Update
    public void updateQuestion(Question question);

    @Delete
    public void deleteQuestion(Question question);

    @Query("DELETE from question ")
    public void deleteAllQuestions();
    // sub_names entity methods
    @Query("SELECT * from sub_names where id = :id LIMIT 1")
    List<Sub_names> loadSubNamesById(int id);

    /**
     * Spans every question, ordered only by sort.
     */
    @Query("select * from sub_names  ORDER BY sort ASC")
    List<Sub_names> getAllSubNames();

    /**
     * quest_id ties sub names to one question, and they come back in ascending sort order.
     */
    @Query("SELECT * from sub_names where quest_id = :id ORDER BY sort ASC")
    List<Sub_names> loadSubNamesByQuestionId(int id);

    @Insert
    public void addSubNames(Sub_names sub_names);

    @Update
    public void updateSubNames(Sub_names sub_names);

    @Delete
    public void deleteSubNames(Sub_names sub_names);

    @Query("DELETE from sub_names ")
    public void deleteAllSubNames();
    // answer entity methods
    @Query("SELECT * from answers where id = :id LIMIT 1")
    Answer loadAnswersById(int id);

    @Query("select * from answers ORDER BY id DESC")
    List<Answer> getAllAnswers();

    /**
     * Ordered by idQuestion descending, not by the primary key.
     */
    @Query("SELECT * from answers where reportsId = :id ORDER BY idQuestion DESC")
    List<Answer> loadAnswersByReportsId(int id);

    @Insert
    public void addAnswer(Answer answer);

    @Update
    public void updateAnswer(Answer answer);

    @Delete
    public void deleteAnswer(Answer answer);

    @Query("DELETE from answers ")
    public void deleteAllAnswers();

    /**
     * Deletes only the answers whose reportsId matches; nothing happens if none do.
     */
    @Query("DELETE from answers WHERE reportsId = :id ")
    public void deleteAllAnswersByReportId(int id);
    // image entity methods

    @Query("SELECT * from images where id = :id LIMIT 1")
    List<ImageDb> loadImagesById(int id);

    /**
     * All images of one report, newest id first.
     */
    @Query("SELECT * from images where reportsId = :id ORDER BY id DESC")
    List<ImageDb> loadImagesByReportsId(int id);

    @Query("select * from images ORDER BY id DESC")
    List<ImageDb> getAllImage();

    @Insert
    public void addImage(ImageDb imageDb);

    @Update
    public void updateImage(ImageDb imageDb);

    @Delete
    public void deleteImage(ImageDb imageDb);

    @Query("DELETE from images ")
    public void deleteAllImages();

    /**
     * Deletes only the images whose reportsId matches; other reports' images stay.
     */
    @Query("DELETE from images WHERE reportsId = :id ")
    public void deleteAllImagesByReportId(int id);

    // address entity methods
    @Query("SELECT * from address where id = :id LIMIT 1")
    List<Address> loadAddressById(int id);

    /**
     * All addresses of one report, highest id first.
     */
    @Query("SELECT * from address where reportsId = :id ORDER BY id DESC")
    List<Address> loadAddressByReportsId(int id);

    @Query("select * from address ORDER BY id DESC")
    List<Address> getAllAddress();

    @Insert
    public void addAddress(Address address);

    @Update
    public void updateAddress(Address address);

    @Delete
    public void deleteAddress(Address address);

    @Query("DELETE from address ")
    public void deleteAllAddress();

    /**
     * Unordered. The activity reads element 0 as the saved map, and the delete handler targets id
     * 1.
     */
    @Query("select * from mapOffline")
    List<MapOffline> getAllMapOffline();

    @Query("SELECT * from mapOffline where id = :id LIMIT 1")
    List<MapOffline> loadMapOfflineById(int id);

    @Insert
    public void addMapOffline(MapOffline mapOffline);

    @Update
    public void updateMapOffline(MapOffline mapOffline);

    /**
     * Matches on primary key only, so a MapOffline with just its id set is enough to remove the
     * row.
     */
    @Delete
    public void deleteMapOffline(MapOffline mapOffline);

    /**
     * Its result is assigned to the activity's address field after the municipality file is saved.
     */
    @Query("select * from addressOffline")
    List<AddressOffline> getAllAddressOffline();

    /**
     * Only three columns are selected, so fields for the other columns come back with their
     * default values.
     */
    @Query("SELECT id, broj_naselja, broj_opstine from addressOffline where id = :id LIMIT 1")
    List<AddressOffline> loadAddressOfflineById(int id);

    @Insert
    public void addAddressOffline(AddressOffline addressOffline);

    /**
     * Matches by primary key, and changes nothing if no row has that id.
     */
    @Update
    public void updateAddressOffline(AddressOffline addressOffline);

    @Delete
    public void deleteAddressOffline(AddressOffline addressOffline);
}
