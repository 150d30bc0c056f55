/*
 * Collects request parameters into one NameValueUtils instance through chainable make methods,
 * then wraps them in a JsonTaskUtil aimed at a base URL from Env. Callers create a builder, call
 * one or more make methods to fill the parameters, and then call a create method, which hands
 * param.getParam() to the new task. The create methods differ only in HTTP method and target URL.
 */
package kr.pe.lala.libs.telnolia.custom;

import android.content.Context;

import kr.pe.lala.libs.andutils.JsonTaskUtil;
import kr.pe.lala.libs.andutils.NameValueUtils;

import util.Env;

public class RequestBuilder {
    /**
     * This instance is shared by all make methods of one builder, so their keys accumulate in the
     * same collection.
     */
    NameValueUtils param = NameValueUtils.create();

    /**
     * The constructor is private, so instances come only from create.
     */
    private RequestBuilder() {
    }

    public static RequestBuilder create() {
        return new RequestBuilder();
    }

    public RequestBuilder makeBasicRequest(Context context) {
        // Tablets send a fixed text in place of the phone number.
        param
            .put("device_id", Env.getDeviceUUID())
            .put("push_key", Env.getPushKey())
            .put("site", Env.getSiteName(context))
            .put("pushC", Env.getIsPushOn().toString())
            .put("appVer", Env.getApplicattionVersionCode().toString())
            .put("appVerName", Env.getApplicationVersionName())
            .put("os_version", Env.getOSInfo())
            .put("auto-login", Env.getAutoLoginId())
            .put("phoneN", !Env.isTablet()?Env.getPhoneN():"Table or smth");

        return this;
    }

    public RequestBuilder makeAnalyticRequest(Context context, String serverTime) {
        // Adds the basic device fields first, then the server's time string and the device's
        // current epoch milliseconds, so both clocks travel in one request.
        makeBasicRequest(context);
        param
            .put("server_time", serverTime)
            .put("app_send_time", "" + System.currentTimeMillis());

        return this;
    }

    public RequestBuilder makeStreamStringListReceiveRequest() {
        param.put("site", "stream");

        return this;
    }

    public RequestBuilder makeVersionUpdateRequest() {
        param.put("cmd", "appVer");

        return this;
    }

    public JsonTaskUtil createBasicTaskUtil() {
        // Uses POST to the base request URL, unlike the two GET variants below.
        JsonTaskUtil task = new JsonTaskUtil(JsonTaskUtil.ConnectionStyle.POST, Env.getBaseRequestUrl(), param.getParam());

        return task;
    }

    public JsonTaskUtil createBasicStreamTaskUtil() {
        JsonTaskUtil task = new JsonTaskUtil(JsonTaskUtil.ConnectionStyle.GET, Env.getBaseRequestUrl(), param.getParam());

        return task;
    }

    public JsonTaskUtil createBasicVersionRequestTaskUtil() {
        JsonTaskUtil task = new JsonTaskUtil(JsonTaskUtil.ConnectionStyle.GET, Env.getBaseAppversionUrl(), param.getParam());

        return task;
    }
}
