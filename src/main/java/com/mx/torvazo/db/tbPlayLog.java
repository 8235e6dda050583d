/*
 * Keeps local play logs until they are uploaded. A log is inserted once under its playLogId, and
 * its watched seconds are rewritten as playback goes on. Logs are read by source and deleted by id
 * after upload. Both time values are stored as text.
 */
package com.mx.torvazo.db;

import android.database.sqlite.SQLiteDatabase;

import com.mx.torvazo.model.PlayLogModel;

import java.util.List;

/**
 * 播放记录: the play-log table "tbPlayLog", one row per play log id. playRunTime is the number of
 * seconds watched so far, videoPlayTime the length of the video.
 */
public class tbPlayLog extends TableHelper {
	private static final String[][] param = { { "playRmsSid", "varchar", "40" }, { "playFrom", "varchar", "40" },
			{ "playRunTime", "varchar", "20" }, { "videoPlayTime", "varchar", "20" } };

	public tbPlayLog(SQLiteDatabase sqLiteDatabase) {
		// Keyed by playLogId instead of _id, so each log id can be stored only once.
		super(sqLiteDatabase, "tbPlayLog", "playLogId varchar(40) primary key", param);
	}

	/**
	 * Stores a new play log. A log whose id is already stored is not written again (the error is
	 * printed).
	 */
	public void insertPlayLog(PlayLogModel playLog) {
		exec("insert into %s (playLogId,playRmsSid,playFrom,playRunTime,videoPlayTime) VALUES(?,?,?,?,?)",
				playLog.getPlayLogId(), playLog.getPlayRmsSid(), playLog.getPlayFrom(), playLog.getPlayRunTime(),
				playLog.getVideoPlayTime());
	}

	/**
	 * Stores the log's playRunTime in the row of its playLogId.
	 */
	public void updatePlayLogByLogId(PlayLogModel playLog) {
		// Only playRunTime changes; an id that is not stored updates no row, and nothing is
		// inserted.
		exec("update %s set playRunTime=? where playLogId=?", playLog.getPlayRunTime(), playLog.getPlayLogId());
	}

	/**
	 * Appends the stored logs of one source (playFrom; null = every source) to the list.
	 */
	public void queryPlayLogByFrom(String playFrom, final List<PlayLogModel> list) {
		Row row = c -> {
			PlayLogModel log = new PlayLogModel();
			log.setPlayLogId(getString(c, "playLogId"));
			log.setPlayRmsSid(getString(c, "playRmsSid"));
			log.setPlayFrom(getString(c, "playFrom"));
			log.setPlayRunTime(getString(c, "playRunTime"));
			log.setVideoPlayTime(getString(c, "videoPlayTime"));
			list.add(log);
		};
		// A null source reads every log, while "" reads only logs stored with an empty source.
		if (playFrom == null) {
			query("select * from %s", null, row);
		} else {
			query("select * from %s where playFrom=?", new String[] { playFrom }, row);
		}
	}

	/**
	 * Removes the log of this id (after it was uploaded).
	 */
	public void deletePlayLogByLogId(String playLogId) {
		// An id with no stored row deletes nothing.
		exec("delete from %s where playLogId=?", playLogId);
	}
}
