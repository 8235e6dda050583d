/*
 * Lazily opens one SQLite database and keeps JSON text in a capusdb table keyed by request URL
 * (JURL). Text is Base64-encoded on insert and decoded on read. Each insert first deletes existing
 * rows for that JURL, so a key holds at most one row.
 */
package com.campus.conmon;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

public class DBinfo {
	private static DBinfo instance;
	private SQLiteDatabase mSQLiteDatabase;
	public static final String PACKAGE_NAME = "com.mx.dj.bagui";
	public static final String DB_NAME = "campusclient";
	/**
	 * On a device whose data directory is "/data", this gives
	 * "/data/data/com.mx.dj.bagui/campusclient".
	 */
	public static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+ PACKAGE_NAME + "/" + DB_NAME;
	public static String mPassWordString;
	public static String mUserNameString;

	/**
	 * The first call builds the instance and opens the database. If opening fails, the instance is
	 * still cached with no database, and the other methods then return their defaults.
	 */
	public static DBinfo Instance() {
		if (instance == null) {
			instance = new DBinfo();
			instance.OpenDatabase();
		}
		return instance;
	}

	/**
	 * Counts matching table entries in the SQLite schema. A null name or any query error yields
	 * false.
	 */
	public boolean tabbleIsExist(String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		try {
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =?";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
		}
		return result;
	}

	public boolean OpenDatabase() {
		boolean Flag = false;
		try {
			if (mSQLiteDatabase == null) {
				mSQLiteDatabase = SQLiteDatabase.openDatabase(DB_PATH, null,
						SQLiteDatabase.CREATE_IF_NECESSARY);
			}
			// The table is created only when it is absent, so existing rows survive a restart.
			if (!tabbleIsExist("capusdb")) {
				String CREATEABLE = "create table capusdb(ID VARCHAR(20) primary key,JURL VARCHAR(126),JSON VARCHAR(4096))";
				mSQLiteDatabase.execSQL(CREATEABLE);
			}
			Flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			}
		return Flag;
	}

	// Returns null when the database is not open, "" when nothing is stored
	public String getJsonString(String selectStr) {
		String jsonStr = null;
		try {
			if (mSQLiteDatabase != null) {
				String strSql = "select *from capusdb where JURL=?";
				Cursor cursor = mSQLiteDatabase.rawQuery(strSql, new String[] { String.valueOf(selectStr) });
				// Only the first matching row is used. A Base64 decode failure falls to the catch
				// and returns "".
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					jsonStr = cursor.getString(cursor
							.getColumnIndex("JSON"));
					jsonStr = Utils.decryptBASE64(jsonStr);
				} else {
					jsonStr = "";
				}
				cursor.close();
			}
		} catch (Exception e) {
			jsonStr = "";
		}
		return jsonStr;

	}

	/**
	 * Returns the number of rows stored for the key. This is 0 when the database is not open or
	 * the query fails, and the ORDER BY has no effect on the count.
	 */
	public int getJsonCount(String selectStr) {
		int iCount = 0;
		try {
			if (mSQLiteDatabase != null) {
				String strSql = "select *from capusdb where JURL=?  order by ID desc";
				Cursor cursor = mSQLiteDatabase.rawQuery(strSql, new String[] { String.valueOf(selectStr) });
				iCount = cursor.getCount();
				cursor.close();
			    }
		} catch (Exception e) {
		}
		return iCount;
	}
	
	
	public boolean insertjson(String jurl, String jsonString) {
		boolean Flag = false;
		try {
			if (mSQLiteDatabase != null) {
				// The delete runs before the insert. If the insert then fails, the old row is gone
				// and false is returned.
				deleteJson(jurl);
				String strCmd = "insert into capusdb (JURL,JSON)"
						+ "VALUES (?,?)";
				// String.valueOf turns a null key into the text "null", so a null jurl is stored
				// under that text.
				mSQLiteDatabase.execSQL(strCmd, new Object[] { String.valueOf(jurl),
						String.valueOf(Utils.encryptBASE64(jsonString)) });
				Flag = true;
			}
		} catch (Exception e) {
		}
		return Flag;
	}

	public boolean deleteJson(String jurl) {
		boolean Flag = false;
		try {
			if (mSQLiteDatabase != null) {
				String strSql = "delete from capusdb  where JURL=?";
				mSQLiteDatabase.execSQL(strSql, new Object[] { String.valueOf(jurl) });
				Flag = true;
			}
		} catch (Exception e) {

		}
		return Flag;
	}

	/**
	 * The field is not cleared, so Instance() keeps returning this object with its closed
	 * database.
	 */
	public void closeDatabase() {
		mSQLiteDatabase.close();
	}
}
