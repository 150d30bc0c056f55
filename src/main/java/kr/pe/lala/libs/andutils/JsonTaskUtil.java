/*
 * Runs one form-encoded HTTP exchange off the UI thread and turns the answer into a JSONWrapper.
 * The constructor fixes method, url and params, and the setters add the listener and an identifier
 * that is handed back to it. execute takes the parse style; doInBackground calls request and then
 * parses, and onPostExecute reports success or failure on the UI thread. Any IOException or
 * JSONException ends as a logged null, which the listener hears as a failure.
 */
package kr.pe.lala.libs.andutils;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Sends the params to the url, form-encoded in UTF-8 (POST in the body, GET in the query), and
 * parses the answer in the style given to execute. The listener hears of the result on the UI
 * thread; ParseNoNeed only sends.
 */
public class JsonTaskUtil extends AsyncTask<JsonTaskUtil.JSONParseStyle, Void, JSONWrapper> {
    public enum ConnectionStyle { GET, POST }

    public enum JSONParseStyle { ParseNoNeed, JSONObjectStyle, JSONArrayStyle }

    public interface OnJsonReceivedListener {
        void onJsonTaskParsed(JsonTaskUtil task, int taskIdentifier, JSONWrapper obj);

        void onJsonTaskParseFailed(JsonTaskUtil task, int taskIdentifier);
    }

    private final ConnectionStyle connectionStyle;
    private final String url;
    private final List<NameValuePair> params;
    private OnJsonReceivedListener listener;
    private int taskIdentifier;
    private JSONParseStyle parseStyle;
    private String answer = "";

    public JsonTaskUtil(ConnectionStyle connectionStyle, String url, List<NameValuePair> params) {
        this.connectionStyle = connectionStyle;
        this.url = url;
        this.params = params;
    }

    public void setOnJsonReceivedListener(OnJsonReceivedListener listener) {
        this.listener = listener;
    }

    public void setTaskIdentifier(int taskIdentifier) {
        this.taskIdentifier = taskIdentifier;
    }

    @Override
    protected JSONWrapper doInBackground(JSONParseStyle... styles) {
        // Only the first style counts, so execute must be given at least one.
        parseStyle = styles[0];
        try {
            answer = request();
            // An object that doesn't parse becomes null here, so the listener sees a failure
            // rather than an empty object.
            if (parseStyle == JSONParseStyle.JSONObjectStyle) {
                JSONObjectWrapper json = new JSONObjectWrapper(answer);
                return json.isParseError() ? null : json;
            } else if (parseStyle == JSONParseStyle.JSONArrayStyle) {
                return new JSONArrayWrapper(new JSONArray(answer));
            }
        } catch (IOException | JSONException e) {
            Log.w("JsonTaskUtil", url + " : " + e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONWrapper json) {
        // ParseNoNeed and a missing listener both stop here, so a plain send never reports back,
        // not even when it failed.
        if (listener == null || parseStyle == JSONParseStyle.ParseNoNeed) return;
        if (json != null) {
            listener.onJsonTaskParsed(this, taskIdentifier, json);
        } else {
            listener.onJsonTaskParseFailed(this, taskIdentifier);
        }
    }

    private String request() throws IOException {
        String query = URLEncodedUtils.format(params, "UTF-8");
        boolean post = connectionStyle == ConnectionStyle.POST;
        String target = post || query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            // An error status makes HttpURLConnection throw IOException here, and doInBackground
            // logs that and reports it as a failure.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            // The bytes are decoded only after all have been read, so a UTF-8 character split
            // across two reads stays whole.
            return text.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The answer's text, "" until one came.
     */
    @Override
    public String toString() {
        return answer;
    }
}
