/*
 * Caches group lists per cluster type in one table. replaceClusters swaps only the rows of one
 * type, inside a transaction, and leaves other types' rows untouched. queryClusters reads one type
 * back in _id order, which is insertion order.
 */
package com.mx.torvazo.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.mx.torvazo.model.StudyCluster;

import java.util.List;

/**
 * 聊天数据库 (group chats) of the account username: the table "clusterDb" keeps the last list of my
 * groups of each cluster type that the server gave (ClusterActivity shows it until the server
 * answers).
 */
public class ClusterDb extends TableHelper {
	private final String clusterDb = "clusterDb";
	private static final String[][] param = { { "cluster_type", "varchar", "20" }, { "id", "varchar", "100" },
			{ "name", "varchar", "200" }, { "count", "INTEGER", "" } };

	public ClusterDb(SQLiteDatabase sqLiteDatabase, String username) {
		super(sqLiteDatabase, "clusterDb", AUTO_ID, param);
	}

	/**
	 * Replaces the kept groups of clusterType with list, in its order.
	 */
	public void replaceClusters(final String clusterType, final List<StudyCluster> list) {
		transaction(() -> {
			// Scoped by cluster_type so the cached lists of the other types survive. The delete
			// and the inserts roll back together if anything throws.
			mSQLiteDatabase.delete(clusterDb, "cluster_type=?", new String[] { clusterType });
			for (StudyCluster c : list) {
				ContentValues values = new ContentValues();
				values.put("cluster_type", clusterType);
				values.put("id", c.getId());
				values.put("name", c.getName());
				values.put("count", c.getCount());
				mSQLiteDatabase.insert(clusterDb, null, values);
			}
		});
	}

	/**
	 * Adds the kept groups of clusterType to list, in the order they were kept.
	 */
	public void queryClusters(String clusterType, final List<StudyCluster> list) {
		// A type with nothing stored leaves list unchanged; rows are added after any entries the
		// caller already has.
		query("select * from %s where cluster_type=? order by _id", new String[] { clusterType }, c -> {
			StudyCluster cluster = new StudyCluster();
			cluster.setId(getString(c, "id"));
			cluster.setName(getString(c, "name"));
			cluster.setCount(getInt(c, "count"));
			list.add(cluster);
		});
	}
}
