package com.mx.torvazo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Table bookkeeping shared by the table classes of this package: a table is created with its key
 * column only, and every column listed in its param array ({column, type, length}) is added when
 * missing, so an older table gains newly listed columns.
 */
class TableHelper {

	private TableHelper() {
	}

	/**
	 * @return true when a table of that name exists
	 */
	static boolean tableExists(SQLiteDatabase db, String tableName) {
		boolean result = false;
		if (db == null || tableName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?",
					new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				result = cursor.getInt(0) > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * @return true when the table has a column of exactly that name
	 */
	static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("PRAGMA table_info('" + tableName + "')", null);
			int nameIndex = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				if (columnName.equalsIgnoreCase(cursor.getString(nameIndex))) {
					result = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Creates the table with createSql (a format string taking the table name) when it does not
	 * exist, then adds each listed column it lacks. Types: "varchar" (with length), "INTEGER",
	 * "TEXT", "BLOB".
	 */
	static void createOrExtend(SQLiteDatabase db, String tableName, String createSql, String[][] param) {
		if (db == null) {
			return;
		}
		if (!tableExists(db, tableName)) {
			db.execSQL(String.format(createSql, tableName));
		}
		for (int i = 0; i < param.length; i++) {
			String columnName = param[i][0];
			String typeString = param[i][1];
			String lengthString = param[i][2];
			if (!columnExists(db, tableName, columnName)) {
				String addColum;
				if (typeString.equals("varchar")) {
					addColum = String.format("ALTER TABLE '%s' ADD '%s' VARCHAR( %s )",
							tableName, columnName, lengthString);
				} else {
					addColum = String.format("ALTER TABLE '%s' ADD '%s' %s",
							tableName, columnName, typeString);
				}
				db.execSQL(addColum);
			}
		}
	}

	/**
	 * Drops the table if it exists.
	 * @return true if the table was dropped
	 */
	static boolean dropTable(SQLiteDatabase db, String tableName) {
		try {
			if (db != null && tableExists(db, tableName)) {
				db.execSQL(String.format("DROP TABLE %s", tableName));
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads a text column, giving "" for a missing column or a NULL value.
	 */
	static String getString(Cursor cursor, String columnName) {
		int index = cursor.getColumnIndex(columnName);
		if (index < 0 || cursor.isNull(index)) {
			return "";
		}
		return cursor.getString(index);
	}

	/**
	 * Reads an integer column, giving 0 for a missing column or a NULL value.
	 */
	static int getInt(Cursor cursor, String columnName) {
		int index = cursor.getColumnIndex(columnName);
		if (index < 0 || cursor.isNull(index)) {
			return 0;
		}
		return cursor.getInt(index);
	}
}
