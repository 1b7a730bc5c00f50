/*
 * Keeps the signed-in user's session values and cached app data in one private SharedPreferences
 * file, and sets up two in-memory bitmap caches. Each setter and clear method opens its own editor
 * and ends with apply(), so each call is one separate batch. Lists and records are stored as JSON
 * text, made by Gson from model arrays or by JSONArray and JSONObject.toString(), and the getters
 * hand that raw text back, or "" when nothing is stored, leaving parsing to the caller.
 * Constructing an instance stores it in the static userLocalStore and replaces both static caches
 * with empty ones.
 */
package obsanex.com.and_rgzv;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLocalStore {
    /**
     * Name of the preferences file; every key below lives in this one file, so any other code
     * opening the same name reads and can overwrite these values.
     */
    public static final String SP_NAME = "userDetails";
    /**
     * Holds the most recently constructed instance; null until the first constructor call and
     * replaced by each later one.
     */
    public static UserLocalStore userLocalStore = null;
    /**
     * Static and shared by all instances; null until an instance is constructed, and swapped for
     * an empty cache whenever another one is constructed.
     */
    public static LruCache<String, Bitmap> coverImages;
    /**
     * Built with the same limit and sizing rule as coverImages but as a separate cache, so cover
     * and logo bitmaps never evict each other.
     */
    public static LruCache<String, Bitmap> logoImages;
    /**
     * Backing store for every getter and setter, assigned once in the constructor.
     */
    SharedPreferences userLocalDatabase;

    public UserLocalStore(Context context)
    {
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
        userLocalDatabase=context.getSharedPreferences(SP_NAME, 0);
        // Registered before the caches are built, so the last constructed store is the one
        // reachable through the static field.
        userLocalStore = this;

        // This is the heap limit in kilobytes. For example, a 256 MB heap gives 262144, so each
        // cache may hold 65536 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use half of the available memory for these memory caches.
        final int cacheSize = maxMemory / 4;

        // Both caches get the same quarter. Their limits therefore add up to half the heap figure.
        coverImages = new LruCache<String, Bitmap>(cacheSize) {
            // Integer division rounds down: a 100x100 ARGB_8888 bitmap is 40000 bytes and counts
            // as 39, while a bitmap under 1024 bytes counts as 0 and never pushes another entry
            // out.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

        logoImages = new LruCache<String, Bitmap>(cacheSize) {
            // Logo entries are weighed exactly as cover entries, so the example above holds here
            // too.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * rolesName must not be null. It is stored as JSONArray.toString() text, like the JSON values
     * below. All five values share one apply() and land together.
     */
    public void storeUserData(String token, int id, String user_name,int role_id,JSONArray rolesName)
    {
        // Values reach the store only at apply(), which updates memory at once and writes to disk
        // in the background without reporting a failure.
        SharedPreferences.Editor spEditor=userLocalDatabase.edit();

        spEditor.putString("token",token);
        spEditor.putInt("id",id);
        spEditor.putString("user_name",user_name);
        spEditor.putInt("role_id",role_id);
        spEditor.putString("rolesName",rolesName.toString());
        spEditor.apply();
    }

    public int getId()
    {
        // -1 means no id is stored, for example after clearUserId.
        return userLocalDatabase.getInt("id",-1);
    }

    public String getToken()
    {
        // Returns "" when no token is stored, as after clearToken or clearUserData; callers can't
        // tell that from a stored empty token.
        return userLocalDatabase.getString("token","");
    }

    public String getRolesName()
    {
        // Returns the JSONArray text saved by storeUserData, such as ["a","b"] for a two-name
        // array, which the caller must parse back.
        return userLocalDatabase.getString("rolesName","");
    }

    public int getRole_id()
    {
        // -1 when absent, the same default as getId.
        return userLocalDatabase.getInt("role_id",-1);
    }

    public String getUserName()
    {
        return userLocalDatabase.getString("user_name","");
    }

    /**
     * Replaces only the token; the other session values from storeUserData stay as they were.
     */
    public void setToken(String token){
        SharedPreferences.Editor spEditor=userLocalDatabase.edit();
        spEditor.putString("token",token);
        spEditor.apply();
    }

    public void clearToken()
    {
        SharedPreferences.Editor spEditor=userLocalDatabase.edit();
        spEditor.remove("token");
        spEditor.apply();
    }

    public void clearUserId()
    {
        SharedPreferences.Editor spEditor=userLocalDatabase.edit();
        spEditor.remove("id");
        spEditor.apply();
    }

    public String getPass()
    {
        return userLocalDatabase.getString("password","");
    }

    public String getName()
    {
        return userLocalDatabase.getString("name","");
    }

    public void setName(String name)
    {
        SharedPreferences.Editor spEditor=userLocalDatabase.edit();
        spEditor.putString("name",name);
        spEditor.apply();
    }

    public int getNumReports()
    {
        // 0 when never set, so a stored zero and a missing count look the same.
        return userLocalDatabase.getInt("numReports",0);
    }

    public void setNumReports(int numReports)
    {
        SharedPreferences.Editor spEditor=userLocalDatabase.edit();
        spEditor.putInt("numReports",numReports);
        spEditor.apply();
    }

    /**
     * The stored value is a primitive with a false default, so this boxed result is never null.
     */
    public Boolean getEditor()
    {
        return userLocalDatabase.getBoolean("editor",false);
    }

    /**
     * editor is unboxed for putBoolean, so a null argument throws NullPointerException before
     * anything is written.
     */
    public void setEditor(Boolean editor)
    {
        SharedPreferences.Editor spEditor=userLocalDatabase.edit();
        spEditor.putBoolean("editor",editor);
        spEditor.apply();
    }

    public Boolean getRotation()
    {
        return userLocalDatabase.getBoolean("rotation",false);
    }

    /**
     * Same null rule as setEditor: rotation must not be null.
     */
    public void setRotation(Boolean rotation)
    {
        SharedPreferences.Editor spEditor=userLocalDatabase.edit();
        spEditor.putBoolean("rotation",rotation);
        spEditor.apply();
    }

    /**
     * 0 when never set; no range is enforced, so any int given to setRotationDegree comes back
     * unchanged.
     */
    public int getRotationDegree()
    {
        return userLocalDatabase.getInt("rotationDegree",0);
    }

    public void setRotationDegree(int rotationDegree)
    {
        SharedPreferences.Editor spEditor=userLocalDatabase.edit();
        spEditor.putInt("rotationDegree",rotationDegree);
        spEditor.apply();
    }

    /**
     * Gson turns the whole array into one JSON array string that replaces any earlier list;
     * getAllQuestionnaire returns that text unparsed.
     */
    public void setAllQuestionnaire(Questionnaire[] questionnaires)
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        Gson gson = new Gson();

        String json = gson.toJson(questionnaires);
        spEditor.putString("questionnaires", json);

        spEditor.apply();
    }

    public String getAllQuestionnaire()
    {
        // Returns "" rather than "[]" when nothing is stored, so callers must handle an empty
        // string before parsing.
        return userLocalDatabase.getString("questionnaires", "");
    }

    public void clearAllQuestionnaire()
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.remove("questionnaires");
        spEditor.apply();
    }

    /**
     * Each call overwrites the whole stored list; adding one entry means rewriting all of them.
     */
    public void setAllSubNames(Sub_names[] subNames)
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        Gson gson = new Gson();

        String json = gson.toJson(subNames);
        spEditor.putString("sub_names", json);

        spEditor.apply();
    }

    public String getAllSubNames()
    {
        return userLocalDatabase.getString("sub_names", "");
    }

    public void clearAllSubNames()
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.remove("sub_names");
        spEditor.apply();
    }

    /**
     * An empty array is stored as "[]", which differs from the "" returned when the key was never
     * set or was cleared.
     */
    public void setAllAddress(Address[] address)
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        Gson gson = new Gson();

        String json = gson.toJson(address);
        spEditor.putString("address", json);

        spEditor.apply();
    }

    public String getAllAddress()
    {
        return userLocalDatabase.getString("address", "");
    }

    public void clearAllAddress()
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.remove("address");
        spEditor.apply();
    }

    /**
     * By default Gson takes the JSON keys from Question's field names, so renaming a field changes
     * the stored text and how older stored text maps back.
     */
    public void setAllQuestions(Question[] questions)
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        Gson gson = new Gson();

        String json = gson.toJson(questions);
        spEditor.putString("questions", json);

        spEditor.apply();
    }

    public String getAllQuestions()
    {
        return userLocalDatabase.getString("questions", "");
    }

    public void clearAllQuestions()
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.remove("questions");
        spEditor.apply();
    }

    /**
     * Stored as given, with no parsing or format check; getUpdateTime returns "" until the first
     * call.
     */
    public void setUpdateTime(String updateTime)
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putString("updateTime", updateTime);
        spEditor.apply();
    }

    public String getUpdateTime()
    {
        return userLocalDatabase.getString("updateTime", "");
    }

    /**
     * Set on its own: storeUserData and clearUserData never touch "loggedIn", so it must be
     * changed here explicitly.
     */
    public void setUserLoggedIn(boolean loggedIn)
    {
        SharedPreferences.Editor spEditor=userLocalDatabase.edit();
        spEditor.putBoolean("loggedIn", loggedIn);
        spEditor.apply();
    }

    public boolean getUserLoggedIn()
    {
        return userLocalDatabase.getBoolean("loggedIn", false);
    }

    public String getEmail()
    {
        return userLocalDatabase.getString("email", "");
    }

    /**
     * sum is unboxed for putFloat, so it must not be null.
     */
    public void setSum(Float sum)
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putFloat("sum", sum);
        spEditor.apply();
    }

    public Float getSum()
    {
        // The float 0 default is boxed, so this never returns null.
        return userLocalDatabase.getFloat("sum", 0);
    }

    /**
     * Removes four of the five values storeUserData writes; id stays until clearUserId is called,
     * so getId can still return the old id after this.
     */
    public void clearUserData()
    {
        SharedPreferences.Editor spEditor=userLocalDatabase.edit();
        spEditor.remove("token");
        spEditor.remove("user_name");
        spEditor.remove("role_id");
        spEditor.remove("rolesName");
        spEditor.apply();
    }

    /**
     * Stored under "oneQuestionnaire", a different key from setAllQuestionnaire's, so the two
     * lists never overwrite each other; questionnaire must not be null.
     */
    public void setAllShowQuestionnaire(JSONArray questionnaire)
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        String json = questionnaire.toString();
        spEditor.putString("oneQuestionnaire", json);

        spEditor.apply();
    }

    public String getAllShowQuestionnaire()
    {
        return userLocalDatabase.getString("oneQuestionnaire", "");
    }

    public void clearAllShowQuestionnaire()
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.remove("oneQuestionnaire");
        spEditor.apply();
    }

    /**
     * toString() takes a text snapshot, so later changes to images don't reach the stored copy.
     */
    public void setAllShowImages(JSONArray images)
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        String json = images.toString();
        spEditor.putString("oneImages", json);

        spEditor.apply();
    }

    public String getAllShowImages()
    {
        return userLocalDatabase.getString("oneImages", "");
    }

    public void clearAllShowImages()
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.remove("oneImages");
        spEditor.apply();
    }

    /**
     * Each call replaces the full uploads list; to add one entry a caller must read getAllUploads,
     * parse it, append and write the whole array back.
     */
    public void setAllUploads(JSONArray uploads)
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        String json = uploads.toString();
        spEditor.putString("allUploads", json);

        spEditor.apply();
    }

    public String getAllUploads()
    {
        return userLocalDatabase.getString("allUploads", "");
    }

    public void clearAllUploads()
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.remove("allUploads");
        spEditor.apply();
    }

    /**
     * The key text "qusetionnaireanswers" is shared with the getter and clear method below; all
     * three must change together, or values under the old key become unreachable.
     */
    public void setAllQuestionnaireAnswers(QuestionnaireAnswers[] answers)
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        Gson gson = new Gson();

        String json = gson.toJson(answers);
        spEditor.putString("qusetionnaireanswers", json);

        spEditor.apply();
    }

    public String getAllQuestionnaireAnswers()
    {
        return userLocalDatabase.getString("qusetionnaireanswers", "");
    }

    public void clearAllQuestionnaireAnswers()
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.remove("qusetionnaireanswers");
        spEditor.apply();
    }

    /**
     * Longitude comes first, then latitude. Both are written as decimal strings by String.valueOf,
     * so 20.45 becomes "20.45", and they go out in one apply, so readers see both or neither.
     */
    public void setLocation(double longitude, double latitude)
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putString("longitude", String.valueOf(longitude));
        spEditor.putString("latitude", String.valueOf(latitude));

        spEditor.apply();
    }

    /**
     * Text, not a number: parsing the "" returned before any setLocation with Double.parseDouble
     * throws NumberFormatException.
     */
    public String getLongitude()
    {
        return userLocalDatabase.getString("longitude", "");
    }

    public String getLatitude()
    {
        return userLocalDatabase.getString("latitude", "");
    }

    /**
     * Same snapshot rule as setAllShowImages, under "allOpstine"; opstine must not be null.
     */
    public void setAllOpstine(JSONArray opstine)
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        String allOpstine = opstine.toString();
        spEditor.putString("allOpstine", allOpstine);
        spEditor.apply();
    }

    public String getAllOpstine()
    {
        return userLocalDatabase.getString("allOpstine", "");
    }

    public void clearAllOpstine()
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.remove("allOpstine");
        spEditor.apply();
    }

    /**
     * Replaces the stored "allNaselja" list as one JSON array string.
     */
    public void setAllNaselja(JSONArray naselja)
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        String allNaselja = naselja.toString();
        spEditor.putString("allNaselja", allNaselja);
        spEditor.apply();
    }

    public String getAllNaselja()
    {
        return userLocalDatabase.getString("allNaselja", "");
    }

    public void clearAllNaselja()
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.remove("allNaselja");
        spEditor.apply();
    }

    /**
     * Replaces the stored "allUlice" list as one JSON array string.
     */
    public void setAllUlice(JSONArray ulice)
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        String allUlice = ulice.toString();
        spEditor.putString("allUlice", allUlice);
        spEditor.apply();
    }

    public String getAllUlice()
    {
        return userLocalDatabase.getString("allUlice", "");
    }

    public void clearAllUlice()
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.remove("allUlice");
        spEditor.apply();
    }

    /**
     * Replaces the stored "allBrojevi" list as one JSON array string.
     */
    public void setAllBrojevi(JSONArray brojevi)
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        String allBrojevi = brojevi.toString();
        spEditor.putString("allBrojevi", allBrojevi);
        spEditor.apply();
    }

    public String getAllBrojevi()
    {
        return userLocalDatabase.getString("allBrojevi", "");
    }

    public void clearAllBrojevi()
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.remove("allBrojevi");
        spEditor.apply();
    }

    /**
     * Builds a one-object record: id 3 and name "A" give {"opstina_id":3,"opstina_ime":"A"}. A
     * null name makes JSONObject.put drop that key, so the stored text then holds only the id.
     */
    public void setLoadOpstina(int id, String name)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("opstina_id", id);
            jsonObject.put("opstina_ime", name);

            SharedPreferences.Editor spEditor = userLocalDatabase.edit();
            String opstina = jsonObject.toString();
            spEditor.putString("opstinaInfo", opstina);
            spEditor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getLoadOpstina()
    {
        return userLocalDatabase.getString("opstinaInfo", "");
    }

    public void clearLoadOpstina()
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.remove("opstinaInfo");
        spEditor.apply();
    }

    /**
     * opstina_id is stored under the same field name setLoadOpstina uses; nothing here checks that
     * the two ids agree.
     */
    public void setLoadNaselje(int id, String name, int opstina_id)
    {
        JSONObject jsonObjectNaselje = new JSONObject();

        try {
            jsonObjectNaselje.put("naselje_id", id);
            jsonObjectNaselje.put("naselje_ime", name);
            jsonObjectNaselje.put("opstina_id", opstina_id);

            SharedPreferences.Editor spEditor = userLocalDatabase.edit();
            String naselje = jsonObjectNaselje.toString();
            spEditor.putString("naseljeInfo", naselje);
            spEditor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getLoadNaselje()
    {
        return userLocalDatabase.getString("naseljeInfo", "");
    }

    public void clearLoadNaselje()
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.remove("naseljeInfo");
        spEditor.apply();
    }

    /**
     * id is a boxed Long, so put(String, Object) is chosen: a null id leaves ulica_id out of the
     * object instead of throwing.
     */
    public void setLoadUlica(Long id, String name, int naselje_id)
    {
        JSONObject jsonObjectUlica = new JSONObject();

        try {
            jsonObjectUlica.put("ulica_id", id);
            jsonObjectUlica.put("ulica_ime", name);
            jsonObjectUlica.put("naselje_id", naselje_id);

            SharedPreferences.Editor spEditor = userLocalDatabase.edit();
            String ulica = jsonObjectUlica.toString();
            spEditor.putString("ulicaInfo", ulica);
            spEditor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getLoadUlica()
    {
        return userLocalDatabase.getString("ulicaInfo", "");
    }

    public void clearLoadUlica()
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.remove("ulicaInfo");
        spEditor.apply();
    }

    /**
     * coordinate is stored as the string given, not parsed; a null imgPath or coordinate leaves
     * that key out of the record.
     */
    public void setLoadMapu(String imgPath, String coordinate)
    {
        JSONObject jsonObjectMap = new JSONObject();

        try {
            jsonObjectMap.put("map_path", imgPath);
            jsonObjectMap.put("coordinate", coordinate);

            SharedPreferences.Editor spEditor = userLocalDatabase.edit();
            String map = jsonObjectMap.toString();
            spEditor.putString("mapOffline", map);
            spEditor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getLoadMapu()
    {
        return userLocalDatabase.getString("mapOffline", "");
    }

    /**
     * Removes only the map record; the opstina, naselje and ulica records are cleared by their own
     * methods.
     */
    public void clearLoadMapu()
    {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.remove("mapOffline");
        spEditor.apply();
    }
}
