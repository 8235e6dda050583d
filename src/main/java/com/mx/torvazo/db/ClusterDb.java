package com.mx.torvazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.torvazo.model.StudyCluster;

import java.util.List;

/**
 * 聊天数据库 (group chats) of the account username: the table "clusterDb" keeps the last list of my
 * groups of each cluster type that the server gave (ClusterActivity shows it until the server
 * answers).
 */
public class ClusterDb {
	private final String clusterDb = "clusterDb";
	private SQLiteDatabase mSQLiteDatabase;
	private String mUsername;

	/**
	 * Columns besides the row key "_id", {column, type, length}.
	 */
	public String[][] param = { { "cluster_type", "varchar", "20" }, { "id", "varchar", "100" },
			{ "name", "varchar", "200" }, { "count", "INTEGER", "" } };

	public ClusterDb(SQLiteDatabase sqLiteDatabase, String username) {
		mSQLiteDatabase = sqLiteDatabase;
		mUsername = username;
		try {
			TableHelper.createOrExtend(mSQLiteDatabase, clusterDb,
					"create table %s (_id INTEGER primary key autoincrement)", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the kept groups of clusterType with list, in its order.
	 */
	public void replaceClusters(String clusterType, List<StudyCluster> list) {
		try {
			mSQLiteDatabase.beginTransaction();
			mSQLiteDatabase.delete(clusterDb, "cluster_type=?", new String[] { clusterType });
			for (StudyCluster c : list) {
				ContentValues values = new ContentValues();
				values.put("cluster_type", clusterType);
				values.put("id", c.getId());
				values.put("name", c.getName());
				values.put("count", c.getCount());
				mSQLiteDatabase.insert(clusterDb, null, values);
			}
			mSQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mSQLiteDatabase.endTransaction();
		}
	}

	/**
	 * Adds the kept groups of clusterType to list, in the order they were kept.
	 */
	public void queryClusters(String clusterType, List<StudyCluster> list) {
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query(clusterDb, null, "cluster_type=?", new String[] { clusterType }, null,
					null, "_id");
			while (cursor.moveToNext()) {
				StudyCluster c = new StudyCluster();
				c.setId(TableHelper.getString(cursor, "id"));
				c.setName(TableHelper.getString(cursor, "name"));
				c.setCount(TableHelper.getInt(cursor, "count"));
				list.add(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
