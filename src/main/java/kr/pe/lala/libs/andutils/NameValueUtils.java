/*
 * Builds the request parameter list for JsonTaskUtil through chained put calls. The same name may
 * be added more than once, and getParam returns the builder's own list.
 */
package kr.pe.lala.libs.andutils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class NameValueUtils {
    private final List<NameValuePair> params = new ArrayList<>();

    public static NameValueUtils create() {
        return new NameValueUtils();
    }

    public NameValueUtils put(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
        return this;
    }

    public List<NameValuePair> getParam() {
        return params;
    }
}
