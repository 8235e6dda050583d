/*
 * Keeps per-account settings as a single row. queryIsLocalDb reads the oldest row and maps its
 * wall column. It gives null when the table is empty, so the caller can tell that nothing is
 * stored yet.
 */
package com.mx.torvazo.db;

import android.database.sqlite.SQLiteDatabase;

import com.mx.torvazo.model.StudySetting;

/**
 * 个人设置: the settings table "mySettingDb" of the logged-in account. The account's settings are
 * its one row; wall is the file path of the chosen background picture.
 */
public class MySettingDb extends TableHelper {
	private static final String[][] param = { { "wall", "varchar", "200" } };

	public MySettingDb(SQLiteDatabase sqLiteDatabase) {
		super(sqLiteDatabase, "mySettingDb", AUTO_ID, param);
	}

	/**
	 * Creates the settings table when missing and adds missing columns.
	 */
	public void createMySettingTable() {
		// Runs the same create the constructor runs; once the table and column exist it changes
		// nothing.
		create();
	}

	/**
	 * Reads the settings stored on this device for the account.
	 * @return the stored settings, or null when none are stored
	 */
	public StudySetting queryIsLocalDb() {
		final StudySetting[] setting = { null };
		query("select * from %s order by _id limit 1", null, c -> {
			setting[0] = new StudySetting();
			setting[0].setWall(getString(c, "wall"));
		});
		return setting[0];
	}
}
