/*
 * Wraps a JSON array for JsonTaskUtil's array style; getString gives "" for an index outside the
 * array instead of throwing.
 */
package kr.pe.lala.libs.andutils;

import org.json.JSONArray;

public class JSONArrayWrapper extends JSONWrapper {
    private final JSONArray json;

    public JSONArrayWrapper(JSONArray json) {
        this.json = json;
    }

    public int getSize() {
        return json.length();
    }

    public String getString(int i) {
        return json.optString(i, "");
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
