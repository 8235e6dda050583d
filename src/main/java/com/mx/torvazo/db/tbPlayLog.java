package com.mx.torvazo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.torvazo.model.PlayLogModel;

import java.util.List;

/**
 * 播放记录: the play-log table "tbPlayLog", one row per play log id. playRunTime is the number of
 * seconds watched so far, videoPlayTime the length of the video.
 */
public class tbPlayLog {
	private final String tableName = "tbPlayLog";
	private SQLiteDatabase mSQLiteDatabase;

	/**
	 * Columns besides the key "playLogId", {column, type, length}.
	 */
	public String[][] param = { { "playRmsSid", "varchar", "40" }, { "playFrom", "varchar", "40" },
			{ "playRunTime", "varchar", "20" }, { "videoPlayTime", "varchar", "20" } };

	public tbPlayLog(SQLiteDatabase sqLiteDatabase) {
		mSQLiteDatabase = sqLiteDatabase;
		createTable();
	}

	/**
	 * Creates the table when missing and adds missing columns.
	 */
	public void createTable() {
		try {
			TableHelper.createOrExtend(mSQLiteDatabase, tableName,
					"create table %s (playLogId varchar(40) primary key)", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a new play log. A log whose id is already stored is not written again (the error is
	 * printed).
	 */
	public void insertPlayLog(PlayLogModel playLog) {
		try {
			if (mSQLiteDatabase != null) {
				String strSql = String.format("insert into %s (playLogId,playRmsSid,playFrom,playRunTime,videoPlayTime)"
						+ " VALUES(?,?,?,?,?)", tableName);
				mSQLiteDatabase.execSQL(strSql, new Object[] { playLog.getPlayLogId(), playLog.getPlayRmsSid(),
						playLog.getPlayFrom(), playLog.getPlayRunTime(), playLog.getVideoPlayTime() });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the log's playRunTime in the row of its playLogId.
	 */
	public void updatePlayLogByLogId(PlayLogModel playLog) {
		try {
			if (mSQLiteDatabase != null) {
				String strSql = String.format("update %s set playRunTime=? where playLogId=?", tableName);
				mSQLiteDatabase.execSQL(strSql, new Object[] { playLog.getPlayRunTime(), playLog.getPlayLogId() });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the stored logs of one source (playFrom; null = every source) to the list.
	 */
	public void queryPlayLogByFrom(String playFrom, List<PlayLogModel> list) {
		Cursor cursor = null;
		try {
			if (mSQLiteDatabase == null) {
				return;
			}
			if (playFrom == null) {
				cursor = mSQLiteDatabase.rawQuery(String.format("select * from %s", tableName), null);
			} else {
				cursor = mSQLiteDatabase.rawQuery(String.format("select * from %s where playFrom=?", tableName),
						new String[] { playFrom });
			}
			while (cursor.moveToNext()) {
				PlayLogModel log = new PlayLogModel();
				log.setPlayLogId(TableHelper.getString(cursor, "playLogId"));
				log.setPlayRmsSid(TableHelper.getString(cursor, "playRmsSid"));
				log.setPlayFrom(TableHelper.getString(cursor, "playFrom"));
				log.setPlayRunTime(TableHelper.getString(cursor, "playRunTime"));
				log.setVideoPlayTime(TableHelper.getString(cursor, "videoPlayTime"));
				list.add(log);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Removes the log of this id (after it was uploaded).
	 */
	public void deletePlayLogByLogId(String playLogId) {
		try {
			if (mSQLiteDatabase != null) {
				mSQLiteDatabase.execSQL(String.format("delete from %s where playLogId=?", tableName),
						new Object[] { playLogId });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
