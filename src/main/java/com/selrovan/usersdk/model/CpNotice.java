/*
 * Holds one notice with read and delete flags and timestamps; create(i) makes demo entry number
 * i+1.
 */
package com.selrovan.usersdk.model;

import java.util.Locale;

public class CpNotice {

    public int id;

    public String title;

    public String summary;

    public String content;

    public String url;

    public int priority;

    public int status;

    public long createdTime;

    public boolean unread;

    public String message;

    public boolean hasData;

    public long nid;

    public String time;

    public int isRead;

    public int isDelete;

    public static CpNotice create(int i) {
        CpNotice n = new CpNotice();
        n.title = String.format(Locale.US, "这是一条CP通知%d", i + 1);
        n.content = String.format(Locale.US, "不要担心，这是只会在 demo app 中且没有正式数据时才会出现的测试数据%d", i + 1);
        n.unread = true;
        // Even indices get status 1 and odd ones 0, so i=0 gives 1 and i=1 gives 0.
        n.status = (i % 2 != 0) ? 0 : 1;
        return n;
    }
}
