package com.mx.torvazo.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 聊天数据库 (group chats) of the account username. Nothing in this program reads or writes
 * group chats yet, so this class only holds the database and creates no table.
 */
public class ClusterDb {
	private SQLiteDatabase mSQLiteDatabase;
	private String mUsername;

	public ClusterDb(SQLiteDatabase sqLiteDatabase, String username) {
		mSQLiteDatabase = sqLiteDatabase;
		mUsername = username;
	}
}
