/*
 * Pairs an error status code with a message; the one-argument constructor uses the generic -1
 * status.
 */
package com.selrovan.usersdk.model;

public class ErrorMsg {
    public static final int SERVER_ERROR = 101;
    public static final int CONFIG_ERROR = 201;
    public static final int ERROR = -1;

    public int status;

    public String message;

    public ErrorMsg(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public ErrorMsg(String msg) {
        this(ERROR, msg);
    }
}
