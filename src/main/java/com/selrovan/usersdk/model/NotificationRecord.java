/*
 * Plain record of one notification's texts, images and times; state and kind stay at -1 until
 * assigned.
 */
package com.selrovan.usersdk.model;

public class NotificationRecord {

    public String name;

    public String description;

    public String iconUrl;

    public String imageUrl;

    public int state = -1;

    public int kind = -1;

    public long startTime;

    public long endTime;

    public long createdAt;

    public long updatedAt;

}
