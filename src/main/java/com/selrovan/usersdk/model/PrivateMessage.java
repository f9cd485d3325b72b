/*
 * Holds one private message with sender, links and read and delete flags; create(i) makes demo
 * message i+1, marked unread.
 */
package com.selrovan.usersdk.model;

import java.util.Locale;

public class PrivateMessage {

    public int id;

    public String time;

    public int status;

    public String sender;

    public String title;

    public String summary;

    public String content;

    public String url;

    public int type;

    public boolean unread;

    public String message;

    public boolean hasData;

    public String subtitle;

    public String sublink;

    public long mid;

    public int isRead;

    public int isDelete;

    public static PrivateMessage create(int i) {
        PrivateMessage n = new PrivateMessage();
        n.title = String.format(Locale.US, "这是一条私信%d", i + 1);
        n.content = String.format(Locale.US, "不要担心，这是只会在 demo app 中且没有正式数据时才会出现的测试数据%d", i + 1);
        n.unread = true;
        // Status alternates by index: even i gives 1 and odd i gives 0, the same pattern as
        // CpNotice.create.
        n.status = (i % 2 != 0) ? 0 : 1;
        return n;
    }
}
