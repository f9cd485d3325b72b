/*
 * A plain key, value and display label triple with no behavior.
 */
package com.selrovan.usersdk.model;

public class KeyValueItem {

    public String key;
    public String value;
    public String label;
}
