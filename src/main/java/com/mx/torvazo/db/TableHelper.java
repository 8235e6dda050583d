/*
 * Gives each table class schema upkeep and query helpers over one shared SQLiteDatabase. The
 * constructor creates or widens the table at once. query and exec put the table name in place of
 * the first %s and bind the arguments, and transaction wraps several writes. Every helper catches
 * and prints exceptions instead of throwing, so callers see a failure only as missing rows or
 * unchanged data.
 */
package com.mx.torvazo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.torvazo.utils.Utils;

/**
 * Base of the table classes of this package: a table is created with its key column only, and
 * every column listed in its param array ({column, type, length}) is added when missing, so an
 * older table gains newly listed columns. SQL handed to query/exec names the table as %s.
 */
class TableHelper {
	/**
	 * Key for tables without a natural id. Autoincrement ids only grow, and the "order by _id"
	 * reads rely on that for insertion order.
	 */
	static final String AUTO_ID = "_id INTEGER primary key autoincrement";

	interface Row {
		void read(Cursor cursor);
	}

	protected final SQLiteDatabase mSQLiteDatabase;
	private final String tableName;
	private final String key;
	private final String[][] param;

	TableHelper(SQLiteDatabase db, String tableName, String key, String[][] param) {
		mSQLiteDatabase = db;
		this.tableName = tableName;
		this.key = key;
		this.param = param;
		// Runs on every construction, so creating a table object is enough to have the table and
		// its current columns.
		create();
	}

	/**
	 * Creates the table when missing, then adds each listed column it lacks. Types: "varchar"
	 * (with length), "INTEGER", "TEXT", "BLOB".
	 */
	final void create() {
		try {
			if (!Utils.tabbleIsExist(mSQLiteDatabase, tableName)) {
				mSQLiteDatabase.execSQL(String.format("create table %s (%s)", tableName, key));
			}
			for (String[] column : param) {
				if (!Utils.checkColumnExists(mSQLiteDatabase, tableName, column[0])) {
					// For {"headphoto","varchar","200"} this builds "VARCHAR( 200 )"; other types
					// are used as written, and their length entry is ignored.
					String type = column[1].equals("varchar") ? "VARCHAR( " + column[2] + " )" : column[1];
					mSQLiteDatabase.execSQL(String.format("ALTER TABLE '%s' ADD '%s' %s", tableName, column[0], type));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the table if it exists.
	 * @return true if the table was dropped
	 */
	public boolean dropTable() {
		try {
			if (Utils.tabbleIsExist(mSQLiteDatabase, tableName)) {
				mSQLiteDatabase.execSQL(String.format("DROP TABLE %s", tableName));
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Hands each row of the query to row.
	 */
	void query(String sql, String[] args, Row row) {
		Cursor cursor = null;
		try {
			// The whole sql passes through format, so a literal % in it must be written %%, and
			// the table name fills the first %s.
			cursor = mSQLiteDatabase.rawQuery(String.format(sql, tableName), args);
			while (cursor.moveToNext()) {
				row.read(cursor);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	void exec(String sql, Object... args) {
		try {
			mSQLiteDatabase.execSQL(String.format(sql, tableName), args);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs work in one transaction.
	 */
	void transaction(Runnable work) {
		try {
			mSQLiteDatabase.beginTransaction();
			// An exception from work skips setTransactionSuccessful, so endTransaction rolls back
			// everything that work wrote.
			work.run();
			mSQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mSQLiteDatabase.endTransaction();
		}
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
