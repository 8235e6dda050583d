package com.mx.torvazo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.torvazo.model.StudySetting;

/**
 * 个人设置: the settings table "mySettingDb" of the logged-in account. The account's settings are
 * its one row; wall is the file path of the chosen background picture.
 */
public class MySettingDb {
	private final String mySettingDb = "mySettingDb";
	private SQLiteDatabase mSQLiteDatabase;

	/**
	 * Columns besides the row key "_id", {column, type, length}.
	 */
	public String[][] param = { { "wall", "varchar", "200" } };

	public MySettingDb(SQLiteDatabase sqLiteDatabase) {
		mSQLiteDatabase = sqLiteDatabase;
		createMySettingTable();
	}

	/**
	 * Creates the settings table when missing and adds missing columns.
	 */
	public void createMySettingTable() {
		try {
			TableHelper.createOrExtend(mSQLiteDatabase, mySettingDb,
					"create table %s (_id INTEGER primary key autoincrement)", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return true if the table was dropped
	 */
	public boolean dropTable() {
		return TableHelper.dropTable(mSQLiteDatabase, mySettingDb);
	}

	/**
	 * Reads the settings stored on this device for the account.
	 * @return the stored settings, or null when none are stored
	 */
	public StudySetting queryIsLocalDb() {
		Cursor cursor = null;
		StudySetting setting = null;
		try {
			if (mSQLiteDatabase == null) {
				return null;
			}
			String strSql = String.format("select * from %s order by _id limit 1", mySettingDb);
			cursor = mSQLiteDatabase.rawQuery(strSql, null);
			if (cursor.moveToFirst()) {
				setting = new StudySetting();
				setting.setWall(TableHelper.getString(cursor, "wall"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return setting;
	}
}
