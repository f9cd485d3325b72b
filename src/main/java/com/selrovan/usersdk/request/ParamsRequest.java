/*
 * A Volley string request whose form parameters are set from outside. Its constructor and setter
 * are package-private, so only this package builds it.
 */
package com.selrovan.usersdk.request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class ParamsRequest extends StringRequest {

    private Map<String, String> params;

    ParamsRequest(final int method, final String url, final Response.Listener<String> listener,
            final Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    void setParams(final Map<String, String> params) {
        this.params = params;
    }

    /**
     * Volley encodes this map as the body of POST requests. If setParams was never called it
     * returns null, and no body is sent.
     */
    @Override
    public Map<String, String> getParams() {
        return params;
    }


}
