/*
 * Describes one gift pack with a code, validity times and ordering fields; create(i) builds demo
 * entry i with type and amount varied by index.
 */
package com.selrovan.usersdk.model;

import java.util.Locale;

public class GiftPack {

    public boolean available;

    public long id;

    public String title;

    public String code;

    public long validUntil;

    public long updatedTime;

    public long startTime;

    public long endTime;

    public String content;

    public String url;

    public int type;

    public int level;

    public int sequence;

    public long amount;

    public long count;

    public long usedTime;

    public String name;

    public String summary;

    public String packageName;

    public String icon;

    public long createTime;

    public long lastModifiedTime;

    public int actType;

    public static GiftPack create(int i) {
        GiftPack n = new GiftPack();
        n.title = String.format(Locale.US, "这是一个大礼包%d", i + 1);
        n.content = String.format(Locale.US, "不要担心，这是只会在 demo app 中且没有正式数据时才会出现的测试数据%d", i + 1);
        n.level = 1;
        n.sequence = (i + 1);
        n.code = "FA8HFA8FU0SF1";
        // The mod-3 test runs first, so i=0 gives type -1, i=1 gives 1, i=2 gives 0, i=3 gives -1
        // and i=4 gives 0.
        if (i % 3 == 0) {
            n.type = -1;
        } else if (i % 2 == 0) {
            n.type = 0;
        } else {
            n.type = 1;
        }
        // Indices 0, 4, 8 and so on get amount 1; all others get 0.
        if (i % 4 == 0) {
            n.amount = 1;
        } else {
            n.amount = 0;
        }
        return n;
    }

    @Override
    public String toString() {
        // Only the amount is printed, for example "1" or "0" for demo packs.
        return String.valueOf(amount);
    }
}
