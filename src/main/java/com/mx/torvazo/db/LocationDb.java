/*
 * Keeps location records in one SQLite table on the device and reads them back. The constructor
 * opens or creates the database file, then createTable makes the table keyed by area_id and adds
 * any column listed in param that it lacks. insertLocationList writes a whole list in one
 * transaction, qurreyLocation appends the rows of one type to a caller's list, and deletAll
 * removes the rows of one get_index. Each of these first checks that the handle is open and the
 * table exists, and insetItem turns a cursor row into a LocationItem.
 */
package com.mx.torvazo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.mx.torvazo.model.LocationItem;

import java.util.List;

public class LocationDb {
	// application package
	public final static String PACKAGE_NAME = "com.mx.dj.bagui";

	// SQLiteDatabase
	private SQLiteDatabase mSQLiteDatabase;

	// table name
	private String tableName = "locationtable";

	/**
	 * Opening must come first, because createTable does nothing while the handle is null, for
	 * example when opening failed.
	 */
	public LocationDb(Context context) {
		openLocationDb(context);
		createTable();
	}

	// db params for create and upgrade
	public String param[][] = { { "area_code", "varchar", "200" },
			{ "fid", "varchar", "20" }, { "areaname", "varchar", "50" },
			{ "type", "varchar", "50" }, { "is_node", "varchar", "5" },
			{ "get_index", "varchar", "10" },{"fullname","varchar","200"}};

	// open database
	public synchronized boolean openLocationDb(Context context) {

		boolean result = false;
		try {
			// The path uses the fixed package constant, not the context's package; with a data
			// directory of "/data" it becomes "/data/data/com.mx.dj.bagui/location.db".
			String DB_PATH = "/data"
					+ Environment.getDataDirectory().getAbsolutePath() + "/"
					+ PACKAGE_NAME + "/location.db";
			Log.i("OpenDatabase", DB_PATH);
			// The handle is opened only once, so later calls reuse it and still return true.
			if (mSQLiteDatabase == null)
				mSQLiteDatabase = SQLiteDatabase.openDatabase(DB_PATH, null,
						SQLiteDatabase.CREATE_IF_NECESSARY);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// close db
	public void closeDb() {
		try {
			if (mSQLiteDatabase != null)
				mSQLiteDatabase.close();
		} catch (Exception e) {
		}
	}

	// create table
	public void createTable() {
		try {
			if (mSQLiteDatabase != null) {
				if (!tabbleIsExist(tableName)) {
					String sql = "create table %s (area_id varchar(20) primary key)";
					sql = String.format(sql, tableName);
					mSQLiteDatabase.execSQL(sql);
				}
				// Each param row holds a column name, type and size, so adding a row here adds
				// that column to an existing table on the next start. Any exception ends the loop
				// without a message, leaving the remaining columns unchecked.
				for (int i = 0; i < param.length; i++) {
					String nameString = param[i][0];
					String typeString = param[i][1];
					String valueString = param[i][2];
					if (!checkColumnExists(mSQLiteDatabase, tableName,
							nameString)) {

						String sql = "";
						if (typeString.equals("varchar")) {
							sql = String
									.format("ALTER TABLE '%s' ADD '%s' VARCHAR( %s )",
											tableName, nameString, valueString);
						} else if (typeString.equals("INTEGER")) {
							sql = String.format(
									"ALTER TABLE '%s' ADD '%s' INTEGER",
									tableName, nameString);
						}
						mSQLiteDatabase.execSQL(sql);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * check column is exist
	 */
	private boolean checkColumnExists(SQLiteDatabase db, String tableName,
			String colName) {
		boolean ret = false;
		Cursor cursor = null;
		try {
			// This is a substring match on the table's stored CREATE text, which SQLite rewrites
			// after each ADD; it is not an exact lookup of column names.
			String sql = "select * from sqlite_master where name = ? and sql like ?";
			cursor = db.rawQuery(sql, new String[] { tableName,
					"%" + colName + "%" });
			if (null != cursor && cursor.moveToFirst()) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * check table is exist
	 */
	private boolean tabbleIsExist(String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		 Cursor cursor = null;
		try {
			// The count is of table entries in sqlite_master with this trimmed name, so any count
			// above zero means the table exists.
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name ='"
					+ tableName.trim() + "' ";
			cursor = mSQLiteDatabase.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
			e.getMessage();
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * delete table
	 */
	public void dropTable() {
		// After the drop, insert, query and delete do nothing until createTable runs again.
		if (mSQLiteDatabase != null && tabbleIsExist(tableName)) {
			String sql = "DROP TABLE %s";
			sql = String.format(sql, tableName);
			mSQLiteDatabase.execSQL(sql);
		}
	}

	/**
	 * insert Data
	 */
	public void insertLocationList(List<LocationItem> list) {
		if (mSQLiteDatabase == null || !tabbleIsExist(tableName)) {
			return;
		}
		// All rows commit together: if one insert throws, for example on a duplicate area_id,
		// setTransactionSuccessful is skipped and endTransaction rolls back the whole list.
		mSQLiteDatabase.beginTransaction();
		try {
			for (int i = 0; i < list.size(); i++) {
				String sql = "insert into %s (area_id,area_code,fid,type,areaname,fullname,is_node,get_index) "
						+ "values(?,?,?,?,?,?,?,?)";
				LocationItem item = list.get(i);
				sql = String.format(sql, tableName);
				// String.valueOf turns a null field into the text "null", so that text is stored
				// instead of SQL NULL.
				mSQLiteDatabase.execSQL(sql, new Object[] {
						String.valueOf(item.area_id),
						String.valueOf(item.area_code), String.valueOf(item.fid),
						String.valueOf(item.type), String.valueOf(item.areaname),
						String.valueOf(item.fullname), String.valueOf(item.is_node),
						String.valueOf(item.index) });
			}
			mSQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mSQLiteDatabase.endTransaction();
		}
	}

	/**
	 * Results are appended without clearing the list, and nothing is added if the handle or table
	 * is missing.
	 */
	public void qurreyLocation(List<LocationItem> list, String type) {
		try {
			if (mSQLiteDatabase != null && tabbleIsExist(tableName)) {
				String sql = "select * from %s where type=?";
				sql = String.format(sql, tableName);
				Cursor cursor = mSQLiteDatabase.rawQuery(sql,
						new String[] { String.valueOf(type) });
				while (cursor.moveToNext()) {
					LocationItem locationItem = insetItem(cursor);
					list.add(locationItem);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows are matched on the get_index column, which insetItem stores in the item's index field.
	 */
	public void deletAll(String get_index) {
		try {
			if (mSQLiteDatabase != null && tabbleIsExist(tableName)) {
				String sql = "delete from %s where get_index=?";
				sql = String.format(sql, tableName);
				mSQLiteDatabase.execSQL(sql,
						new Object[] { String.valueOf(get_index) });

			}
		} catch (Exception e) {
		}
	}

	/**
	 * build a LocationItem from the current cursor row
	 */
	public LocationItem insetItem(Cursor cursor) {
		// Columns are looked up by name, so their order in the table does not matter, but every
		// name must exist, as createTable makes sure.
		String area_id = cursor.getString(cursor.getColumnIndex("area_id"));
		String area_code = cursor
				.getString(cursor.getColumnIndex("area_code"));
		String fid = cursor.getString(cursor.getColumnIndex("fid"));
		String type = cursor.getString(cursor.getColumnIndex("type"));
		String areaname = cursor.getString(cursor.getColumnIndex("areaname"));
		String fullname = cursor.getString(cursor.getColumnIndex("fullname"));
		String is_node = cursor.getString(cursor.getColumnIndex("is_node"));
		String index = cursor.getString(cursor.getColumnIndex("get_index"));
		LocationItem item = new LocationItem();
		item.area_id = area_id;
		item.area_code = area_code;
		item.fid = fid;
		item.type = type;
		item.areaname = areaname;
		item.fullname = fullname;
		item.is_node = is_node;
		item.index = index;
		return item;
	}

}
