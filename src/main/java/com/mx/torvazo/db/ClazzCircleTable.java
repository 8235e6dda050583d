/*
 * Caches unit circle posts in SQLite. replaceCircles wipes the table and writes the given posts in
 * one transaction. queryCircles reads them back ordered by the autoincrement _id, so read order
 * equals write order. Picture lists are flattened to one comma-joined string on write and split
 * back on read.
 */
package com.mx.torvazo.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mx.torvazo.studyforum.StudyForumModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 单位圈 (class circle, DBManager.getFriendCircleTable): the table "clazzCircleTable" keeps the last
 * page of unit circle posts that the server gave (ClazzCircleActivity shows it until the server
 * answers). Picture urls are kept joined by ",".
 */
public class ClazzCircleTable extends TableHelper {
	/**
	 * Used by the raw delete and insert calls; it must equal the name handed to super, which query
	 * puts in place of %s.
	 */
	private final String clazzCircleTable = "clazzCircleTable";
	private static final String[][] param = { { "circle_id", "varchar", "40" },
			{ "create_user_account", "varchar", "100" }, { "create_user_name", "varchar", "100" },
			{ "headphoto", "varchar", "200" }, { "content", "TEXT", "" }, { "imgcontent", "TEXT", "" },
			{ "reply_num", "INTEGER", "" }, { "create_time_long", "INTEGER", "" } };

	public ClazzCircleTable(SQLiteDatabase sqLiteDatabase) {
		super(sqLiteDatabase, "clazzCircleTable", AUTO_ID, param);
	}

	/**
	 * Replaces the kept posts with list, in its order.
	 */
	public void replaceCircles(final List<StudyForumModel> list) {
		// The delete and the inserts share one transaction. An exception thrown midway rolls back
		// to the old rows instead of leaving a partial page.
		transaction(() -> {
			mSQLiteDatabase.delete(clazzCircleTable, null, null);
			for (StudyForumModel p : list) {
				ContentValues values = new ContentValues();
				values.put("circle_id", p.getCircleId());
				values.put("create_user_account", p.getCreateUserAccount());
				values.put("create_user_name", p.getCreateUserName());
				values.put("headphoto", p.getHeadphotoUrl());
				values.put("content", p.getContent());
				// Urls a and b are stored as "a,b"; an empty list is stored as an empty string.
				values.put("imgcontent", TextUtils.join(",", p.getImgcontentList()));
				values.put("reply_num", p.getReplyCount());
				values.put("create_time_long", p.getCreateTimeLong());
				mSQLiteDatabase.insert(clazzCircleTable, null, values);
			}
		});
	}

	/**
	 * Adds the kept posts to list, in the order they were kept.
	 */
	public void queryCircles(final List<StudyForumModel> list) {
		query("select * from %s order by _id", null, c -> {
			StudyForumModel p = new StudyForumModel();
			p.setCircleId(getString(c, "circle_id"));
			p.setCreateUserAccount(getString(c, "create_user_account"));
			p.setCreateUserName(getString(c, "create_user_name"));
			p.setHeadphotoUrl(getString(c, "headphoto"));
			p.setContent(getString(c, "content"));
			ArrayList<String> imgs = new ArrayList<String>();
			String imgcontent = getString(c, "imgcontent");
			// Without this check an empty string would split into one empty url. A url that itself
			// contains a comma comes back as two.
			if (imgcontent.length() > 0) {
				imgs.addAll(Arrays.asList(imgcontent.split(",")));
			}
			p.setImgcontentList(imgs);
			p.setReplyCount(getInt(c, "reply_num"));
			p.setCreateTimeLong(c.getLong(c.getColumnIndex("create_time_long")));
			// Not stored: every read stamps the current time.
			p.setCur_time_long(System.currentTimeMillis());
			list.add(p);
		});
	}
}
