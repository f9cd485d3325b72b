/*
 * Base for every API call: a subclass constructor passes a relative path and stores its fields,
 * and execute turns the object into a Volley request, POST by default. execute merges shared
 * parameters (app identity, SDK version, channel, timestamp t and its signature sk) with the
 * subclass's annotated fields, read by reflection. It then queues the request on one process-wide
 * queue. Volley reports back to this object, which forwards the result to the ResponseCallback. A
 * subclass constructor may change the method or URL through setMethod, setUrl or appendUrl.
 */
package com.selrovan.usersdk.request;

import android.content.Context;

import com.selrovan.usersdk.utils.ChannelUtils;
import com.selrovan.usersdk.utils.GlobalUtils;
import com.selrovan.usersdk.utils.Logger;
import com.selrovan.usersdk.utils.Signing;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.yyh.sdk.YYHSDKAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class ApiRequest implements Response.ErrorListener, Response.Listener<String> {

    /**
     * Shared by all requests and created lazily. It is volatile so the double-checked creation
     * below publishes a fully built queue to other threads.
     */
    private static volatile RequestQueue requestQueue;
    /**
     * These fields are transient, so addAnnotatedParams skips them and they never become request
     * parameters.
     */
    private transient int method = Request.Method.POST;
    private transient Context context;
    private transient String path;
    private transient ResponseCallback callback;
    private transient String url;
    private transient String tag;

    public ApiRequest(final Context cx, final String path, final ResponseCallback callback) {
        // Keeps the application context rather than the caller's, so a pending request does not
        // hold on to an activity.
        context = cx.getApplicationContext();
        this.path = path;
        this.callback = callback;
        // Built before the subclass constructor body runs, from path alone; subclasses replace it
        // afterwards when needed.
        url = url();
        tag = getClass().getSimpleName();
    }

    /**
     * The queue is built once, from the first context passed in. The lock on Volley.class and the
     * second null check stop two threads from creating two queues.
     */
    private static RequestQueue getRequestQueue(final Context context) {
        if (requestQueue == null) {
            synchronized (Volley.class) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context);
                }
            }
        }

        return requestQueue;
    }

    /**
     * Signs the millisecond time joined to a fixed suffix, so callers pass the same value they
     * send as t.
     */
    protected static String sign(final long time) {
        final StringBuilder rawBuilder = new StringBuilder();
        rawBuilder.append(time).append("SK_SALT_PLACEHOLDER");
        return Signing.sign(rawBuilder.toString());
    }


    // Adds every non-static, non-transient field of this request, keyed by its annotation value.
    private void addAnnotatedParams(final Map<String, String> params) {
        Class<?> cls = getClass();
        // Walks from the concrete class up through its superclasses and stops after ApiRequest.
        // Subclass fields go in first, so a superclass field with the same key, or a field named
        // like a common parameter such as t, overwrites the earlier value.
        while (cls != null) {
            final Field[] fields = cls.getDeclaredFields();
            if (fields.length > 0) {
                for (final Field f : fields) {
                    final int modifiers = f.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                        continue;
                    }
                    // Any other field without the annotation makes execute throw, so new fields
                    // must be annotated or marked transient or static.
                    if (!f.isAnnotationPresent(SerializedName.class)) {
                        throw new IllegalArgumentException("The field " + f.getName() + " must be configured SerializedName annotation");
                    }
                    final SerializedName annotation = f.getAnnotation(SerializedName.class);
                    final String key = annotation.value().trim();
                    if ("".equals(key)) {
                        throw new IllegalArgumentException("The field " + f.getName() + " cannot be empty");
                    }
                    f.setAccessible(true);
                    Object value = null;
                    try {
                        value = f.get(this);
                        // Null fields are left out entirely rather than sent as empty values.
                        if (value == null) {
                            continue;
                        }
                    } catch (final IllegalAccessException e) {
                        e.printStackTrace();
                        continue;
                    }
                    params.put(key, value.toString());
                }
            }
            cls = cls == ApiRequest.class ? null : cls.getSuperclass();
        }
    }

    /**
     * Picks one of two base URLs by a static flag and joins path with a slash, so an empty path
     * leaves a trailing slash.
     */
    private String url() {
        return String.format("%s/%s", YYHSDKAPI.connectTestServer ? "https://203.0.113.32:8080/appshop-usersdk"
                : "https://api.appshop.example/appshop-usersdk", path);

    }

    private Map<String, String> buildCommonParams() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", String.valueOf(GlobalUtils.getLoginId()));
        params.put("app_key", GlobalUtils.getLoginKey());
        params.put("sdk_version_name", GlobalUtils.getSDKVersionName());
        params.put("apiVer", String.valueOf(1));
        params.put("channel", ChannelUtils.getChannel(context));
        // Taken at execute time rather than at construction, so a request built early still
        // carries a fresh timestamp.
        final long time = System.currentTimeMillis();
        params.put("t", String.valueOf(time));
        params.put("sk", sign(time));
        return params;
    }

    public void execute() {
        // A request whose application context is null is dropped, and no callback fires.
        if (context == null) {
            return;
        }

        // Common parameters go in first so the annotated fields added next can override them.
        final Map<String, String> params = buildCommonParams();
        addAnnotatedParams(params);

        final ParamsRequest request = new ParamsRequest(method, url, this, this);
        request.setParams(params);

        // Only the parameter names are logged, not their values.
        Logger.info("SelroVanRequest", tag + " - " + url + " - " + params.keySet());
        // Allows 7000 ms and one retry with backoff multiplier 1.0, so the retry waits up to 14000
        // ms before the error callback.
        request.setRetryPolicy(new DefaultRetryPolicy(7000, 1, 1.0F));
        getRequestQueue(context).add(request);
    }

    protected void setMethod(final int method) {
        this.method = method;
    }

    protected void setUrl(final String url) {
        this.url = url;
    }

    protected void appendUrl(final String appendant) {
        // Rebuilds from the base URL each time, discarding any earlier setUrl or appendUrl.
        this.url = url() + appendant;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        // Without a callback the error is neither logged nor reported.
        if (callback != null) {
            Logger.error("SelroVanRequest", tag + " - " + error.getMessage());
            callback.onError(error);
        }
    }

    @Override
    public void onResponse(final String response) {
        onSuccess(response);
    }

    /**
     * Public and overridable, so a subclass can handle the body before, or instead of, the
     * callback.
     */
    public void onSuccess(final String response) {
        if (callback != null) {
            Logger.info("SelroVanRequest", tag + " - " + response);
            callback.onSuccess(response);
        }
    }

}
