/*
 * Writes the user's details, a questionnaire list and address choices through UserLocalStore, then
 * reads them through a second instance. This shows that the values persist in the preferences
 * rather than in one object's fields.
 */
package obsanex.com.and_rgzv;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class UserLocalStoreTest {

    /** The user's details and the cached lists are kept in the preferences and read back. */
    @Test
    public void keepsUserDetailsAndCachedList() throws Exception {
        new UserLocalStore(RuntimeEnvironment.getApplication())
                .storeUserData("tok", 7, "terenac", 2, new JSONArray().put("anketar"));
        Questionnaire questionnaire = new Questionnaire();
        questionnaire.id = 3;
        questionnaire.name = "Popis";
        // The constructor above also sets the static userLocalStore, which this call uses.
        UserLocalStore.userLocalStore.setAllQuestionnaire(new Questionnaire[]{questionnaire});

        // A new instance has only the stored preferences to read from.
        UserLocalStore store = new UserLocalStore(RuntimeEnvironment.getApplication());
        assertEquals(7, store.getId());
        assertEquals("tok", store.getToken());
        assertEquals("terenac", store.getUserName());
        assertEquals(2, store.getRole_id());
        // The roles are kept as the JSON text of the array passed to storeUserData.
        assertEquals("[\"anketar\"]", store.getRolesName());
        // The questionnaires are kept as JSON, so Gson can turn them back into an array.
        Questionnaire[] cached = new Gson().fromJson(store.getAllQuestionnaire(), Questionnaire[].class);
        assertEquals("Popis", cached[0].name);

        // the address lists and choices are kept as the JSON they are read back as
        store.setAllOpstine(new JSONArray().put(new JSONObject().put("opstina_imel", "Zvezdara")));
        assertEquals("Zvezdara", new JSONArray(store.getAllOpstine()).getJSONObject(0).getString("opstina_imel"));
        store.setLoadOpstina(70017, "Zvezdara");
        // setLoadOpstina stores the id under the key opstina_id in a JSON object.
        assertEquals(70017, new JSONObject(store.getLoadOpstina()).getInt("opstina_id"));
    }
}
