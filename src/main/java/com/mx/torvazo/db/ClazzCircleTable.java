package com.mx.torvazo.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 单位圈 (class circle, DBManager.getFriendCircleTable). Nothing in this program reads or writes
 * class-circle posts yet, so this class only holds the database and creates no table.
 */
public class ClazzCircleTable {
	private SQLiteDatabase mSQLiteDatabase;

	public ClazzCircleTable(SQLiteDatabase sqLiteDatabase) {
		mSQLiteDatabase = sqLiteDatabase;
	}
}
