/*
 * Receives a request's outcome; ApiRequest passes its VolleyError to onError.
 */
package com.selrovan.usersdk.request;

public interface ResponseCallback {

    public void onSuccess(String response);

    public void onError(Exception exception);

}
