package com.mx.torvazo.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 课程问答. Nothing in this program reads or writes course questions yet, so this class only holds
 * the database and creates no table.
 */
public class MyQuestionTable {
	private SQLiteDatabase mSQLiteDatabase;

	public MyQuestionTable(SQLiteDatabase sqLiteDatabase) {
		mSQLiteDatabase = sqLiteDatabase;
	}
}
