/*
 * Keeps only the "name" string of the given JSON object; the constructor throws JSONException when
 * that key is missing.
 */
package obsanex.com.and_rgzv;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's unit of measure, read from its JSON object.
 */
public class Unit {

    String name;

    public Unit(JSONObject jsonObject) throws JSONException {
        this.name = jsonObject.getString("name");
    }

    public String getName() {
        return name;
    }
}
