/*
 * Result code, message and bean amount; empty() builds a zero-code placeholder for a missing
 * response.
 */
package com.selrovan.usersdk.model;

public class ApiResult {

    public int code;

    public String message;

    public double beans;

    public static ApiResult empty() {
        ApiResult r = new ApiResult();
        r.code = 0;
        r.message = "没有返回数据";
        r.beans = 0;
        return r;
    }
}
