/*
 * Persists notices and private messages for each signed-in user in two SQLite tables opened
 * through MessageDbHelper. Each insert stamps the row with the current account's userName in the
 * ticket column, the time from GlobalUtils.getLocalTime, and zero read and delete flags; the
 * readers match rows on that userName. Deleting only sets isDelete to 1, and the list readers skip
 * such rows, so the records stay in the database. Methods that need the account return -1, an
 * empty list or null when AccountManager has none.
 */
package com.selrovan.usersdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.account.MessageDbHelper;
import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.model.CpNotice;
import com.selrovan.usersdk.model.PrivateMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库存储站内信、通知消息
 */
public class MessageStore {
    /**
     * Single shared instance built from the Context passed on the first getInstance call; contexts
     * passed later are ignored.
     */
    private static MessageStore instance;
    private MessageDbHelper dbHelper;

    /**
     * 单例模式
     */
    private MessageStore(Context context) {
        dbHelper = new MessageDbHelper(context);
    }

    /**
     * 获取实例
     */
    public static MessageStore getInstance(Context context) {
        if (instance == null) {
            instance = new MessageStore(context);
        }
        return instance;
    }

    /**
     * 插入通知消息
     */
    public int insertNotify(CpNotice n) {
        // The row is keyed by the account's userName, so with no account this returns -1 without
        // writing anything.
        Account account = AccountManager.getAccount();
        if (account == null) {
            return -1;
        }
        String userName = account.userName;
        // 向数据库中插入数据
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("status", n.status);
        cv.put("message", n.message);
        cv.put("ticket", userName);
        // Stored from a boolean field; the readers turn it back into a boolean by comparing the
        // column text with "1".
        cv.put("hasData", n.hasData);
        cv.put("isRead", 0);
        cv.put("isDelete", 0);
        cv.put("content", n.content);
        cv.put("title", n.title);
        cv.put("nid", n.nid);
        cv.put("time", GlobalUtils.getLocalTime());
        // Returns 0 whatever insert reports; "id" is the column SQLite would fill with NULL only
        // if cv were empty.
        db.insert("notify_tb", "id", cv);
        return 0;
    }

    /**
     * 插入站内信
     */
    public int insertLetter(PrivateMessage m) {
        // Mirrors insertNotify for letter_tb, with sublink, subtitle and mid in place of title and
        // nid.
        Account account = AccountManager.getAccount();
        if (account == null) {
            return -1;
        }
        String userName = account.userName;
        // 向数据库中插入数据
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("status", m.status);
        cv.put("message", m.message);
        cv.put("ticket", userName);
        cv.put("hasData", m.hasData);
        cv.put("isRead", 0);
        cv.put("isDelete", 0);
        cv.put("content", m.content);
        cv.put("sublink", m.sublink);
        cv.put("subtitle", m.subtitle);
        cv.put("mid", m.mid);
        cv.put("time", GlobalUtils.getLocalTime());
        db.insert("letter_tb", "id", cv);
        return 0;
    }

    /**
     * 获取所有通知消息
     */
    public List<CpNotice> getNotifies() {
        // Reads every row of notify_tb and filters in Java rather than in SQL. It skips rows with
        // an empty ticket, rows belonging to another user, and rows whose isDelete is 1. No ORDER
        // BY is given, so the list follows whatever order SQLite returns.
        List<CpNotice> ns = new ArrayList<CpNotice>();
        Account account = AccountManager.getAccount();
        if (account == null) {
            return ns;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 从数据表读取所有数据
        Cursor c = db.query("notify_tb", null, null, null, null, null, null);
        while (c.moveToNext()) {
            // 判断是不是同一个用户
            String dbTicket = c.getString(c.getColumnIndex("ticket"));
            String userName = account.userName;
            // An empty userName on the account matches nothing here, not even rows stored with an
            // empty ticket.
            if (TextUtils.isEmpty(dbTicket) || TextUtils.isEmpty(userName)) {
                continue;
            }
            if (!TextUtils.equals(dbTicket, userName)) {
                continue;
            }
            // 构建通知消息数据实体
            CpNotice n = new CpNotice();
            n.content = c.getString(c.getColumnIndex("content"));
            n.title = c.getString(c.getColumnIndex("title"));
            n.status = c.getInt(c.getColumnIndex("status"));
            n.message = c.getString(c.getColumnIndex("message"));
            String str = c.getString(c.getColumnIndex("hasData"));
            n.hasData = "1".equals(str);
            n.nid = c.getLong(c.getColumnIndex("nid"));
            n.time = c.getString(c.getColumnIndex("time"));
            n.isRead = c.getInt(c.getColumnIndex("isRead"));
            n.isDelete = c.getInt(c.getColumnIndex("isDelete"));
            // 判断该消息是否已删除
            if (n.isDelete != 1) {
                ns.add(n);
            }
        }
        c.close();
        return ns;
    }

    /**
     * 删除通知消息
     */
    public int deleteNotify(CpNotice n) {
        // 把要删除的数据的isDelete字段的删除标志置位
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Soft delete that matches by nid alone, so rows with that nid under any ticket are
        // marked; returns the number of rows changed.
        ContentValues cv = new ContentValues();
        cv.put("isDelete", 1);
        return db.update("notify_tb", cv, "nid=?", new String[] { n.nid + "" });
    }

    /**
     * 删除站内信
     */
    public int deleteLetter(PrivateMessage m) {
        // 把要删除的数据的isDelete字段的删除标志置位
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Same soft delete for letter_tb, keyed by mid; getLetters then omits the marked rows.
        ContentValues cv = new ContentValues();
        cv.put("isDelete", 1);
        return db.update("letter_tb", cv, "mid=?", new String[] { m.mid + "" });
    }

    /**
     * 获取所有站内信
     */
    public List<PrivateMessage> getLetters() {
        // Same per-user scan as getNotifies, over letter_tb, also reading sublink and subtitle.
        List<PrivateMessage> ms = new ArrayList<PrivateMessage>();
        Account account = AccountManager.getAccount();
        if (account == null) {
            return ms;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 从表中读取所有站内信
        Cursor c = db.query("letter_tb", null, null, null, null, null, null);
        while (c.moveToNext()) {
            // 判断是不是同一个用户的数据
            String dbTicket = c.getString(c.getColumnIndex("ticket"));
            String userName = account.userName;
            if (TextUtils.isEmpty(dbTicket) || TextUtils.isEmpty(userName)) {
                continue;
            }
            if (!TextUtils.equals(dbTicket, userName)) {
                continue;
            }
            // 构造站内信实体
            PrivateMessage m = new PrivateMessage();
            m.content = c.getString(c.getColumnIndex("content"));
            m.subtitle = c.getString(c.getColumnIndex("subtitle"));
            m.status = c.getInt(c.getColumnIndex("status"));
            m.message = c.getString(c.getColumnIndex("message"));
            String str = c.getString(c.getColumnIndex("hasData"));
            m.hasData = "1".equals(str);
            m.sublink = c.getString(c.getColumnIndex("sublink"));
            m.mid = c.getLong(c.getColumnIndex("mid"));
            m.time = c.getString(c.getColumnIndex("time"));
            m.isRead = c.getInt(c.getColumnIndex("isRead"));
            m.isDelete = c.getInt(c.getColumnIndex("isDelete"));
            // 判断该消息是否已经删除
            if (m.isDelete != 1) {
                ms.add(m);
            }
        }
        c.close();
        return ms;
    }

    /**
     * 设置站内信已读
     */
    public int markLetterRead(PrivateMessage m) {
        // 将消息isRead字段已读标志置位
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Sets isRead to 1 on every letter_tb row with this mid and returns the number updated; 0
        // means no row had that mid.
        ContentValues cv = new ContentValues();
        cv.put("isRead", 1);
        return db.update("letter_tb", cv, "mid=?", new String[] { m.mid + "" });
    }

    /**
     * 获取最后一个通知消息
     */
    public CpNotice getLatestNotify() {
        // Filters by ticket in SQL and takes the last row the cursor returns, with no ORDER BY.
        // isDelete is read into the result and left for the caller to check.
        CpNotice n = null;
        // 查询当前用户最后一条消息
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Account account = AccountManager.getAccount();
        if (account == null) {
            return n;
        }
        Cursor c = db.query("notify_tb", null, "ticket=?", new String[] { account.userName }, null, null, null);
        // moveToLast is false on an empty result, which falls through to close the cursor and
        // return null.
        if (c.moveToLast()) {
            // 实体化消息
            n = new CpNotice();
            n.content = c.getString(c.getColumnIndex("content"));
            n.title = c.getString(c.getColumnIndex("title"));
            n.status = c.getInt(c.getColumnIndex("status"));
            n.message = c.getString(c.getColumnIndex("message"));
            String str = c.getString(c.getColumnIndex("hasData"));
            n.hasData = "1".equals(str);
            n.nid = c.getLong(c.getColumnIndex("nid"));
            n.time = c.getString(c.getColumnIndex("time"));
            n.isRead = c.getInt(c.getColumnIndex("isRead"));
            n.isDelete = c.getInt(c.getColumnIndex("isDelete"));
            // The cursor is closed on both paths before returning.
            c.close();
            return n;
        }
        c.close();
        return null;
    }

    /**
     * 获取最后一个站内信
     */
    public PrivateMessage getLatestLetter() {
        // Same lookup as getLatestNotify against letter_tb, also filling in sublink and subtitle.
        PrivateMessage m = null;
        // 查询当前用户最后一条消息
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Account account = AccountManager.getAccount();
        if (account == null) {
            return m;
        }
        Cursor c = db.query("letter_tb", null, "ticket=?", new String[] { account.userName }, null, null, null);
        if (c.moveToLast()) {
            // 实体化消息
            m = new PrivateMessage();
            m.content = c.getString(c.getColumnIndex("content"));
            m.subtitle = c.getString(c.getColumnIndex("subtitle"));
            m.status = c.getInt(c.getColumnIndex("status"));
            m.message = c.getString(c.getColumnIndex("message"));
            String str = c.getString(c.getColumnIndex("hasData"));
            m.hasData = "1".equals(str);
            m.sublink = c.getString(c.getColumnIndex("sublink"));
            m.mid = c.getLong(c.getColumnIndex("mid"));
            m.time = c.getString(c.getColumnIndex("time"));
            m.isRead = c.getInt(c.getColumnIndex("isRead"));
            m.isDelete = c.getInt(c.getColumnIndex("isDelete"));
            c.close();
            return m;
        }
        c.close();
        return null;
    }
}
