/*
 * Creates the local SQLite database with two message tables, one for notices and one for private
 * letters. Each has an autoincrement id plus text columns for content, time, read and delete
 * flags, status and the owning ticket. The letter table has sublink, subtitle and mid where the
 * notice table has title and nid.
 */
package com.selrovan.usersdk.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageDbHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "msg_db";
	/**
	 * onCreate runs only when the database file is new; an existing file at a lower version goes
	 * to onUpgrade instead.
	 */
	public static final int DATABASE_VERSION = 2;

	public static final String NOTICE_TABLE = "notify_tb";
	/**
	 * SQLite does not enforce the declared sizes; types such as char(128) or float(128) only set
	 * column affinity.
	 */
	public static final String CREATE_NOTICE_TABLE = "CREATE TABLE "
			+ NOTICE_TABLE
			+ " (\n"
			+ "  id integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n"
			+ "  message varchar(128),\n"
			+ "  hasData char(128),\n"
			+ "  ticket char(128),\n"
			+ "  content char(128),\n"
			+ "  time char(128),\n"
			+ "  isRead char(128),\n"
			+ "  isDelete char(128),\n"
			+ "  status varchar(128),\n"
			+ "  title char(128),\n"
			+ "  nid float(128)\n" + ");";

	public static final String PM_TABLE = "letter_tb";
	public static final String CREATE_PM_TABLE = "CREATE TABLE " + PM_TABLE
			+ " (\n" + "  id integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n"
			+ "  message varchar(128),\n" + "  hasData char(128),\n"
			+ "  ticket char(128),\n" + "  content char(128),\n"
			+ "  time char(128),\n" + "  isRead char(128),\n"
			+ "  isDelete char(128),\n" + "  status varchar(128),\n"
			+ "  sublink char(128),\n" + "  mid float(128),\n"
			+ "  subtitle char(128)\n" + ");";

	public MessageDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_NOTICE_TABLE);
		db.execSQL(CREATE_PM_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
