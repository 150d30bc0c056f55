package kr.pe.lala.libs.andutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Never throws: text that doesn't parse gives isParseError() and "" for every key.
 */
public class JSONObjectWrapper extends JSONWrapper {
    private JSONObject json;

    public JSONObjectWrapper(String text) {
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            // json stays null: isParseError()
        }
    }

    public boolean isParseError() {
        return json == null;
    }

    /**
     * "" for a missing key.
     */
    public String getString(String key) {
        return json == null ? "" : json.optString(key, "");
    }

    @Override
    public String toString() {
        return String.valueOf(json);
    }
}
