package com.mx.torvazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.torvazo.studyforum.StudyForumModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 单位圈 (class circle, DBManager.getFriendCircleTable): the table "clazzCircleTable" keeps the last
 * page of unit circle posts that the server gave (ClazzCircleActivity shows it until the server
 * answers). Picture urls are kept joined by ",".
 */
public class ClazzCircleTable {
	private final String clazzCircleTable = "clazzCircleTable";
	private SQLiteDatabase mSQLiteDatabase;

	/**
	 * Columns besides the row key "_id", {column, type, length}.
	 */
	public String[][] param = { { "circle_id", "varchar", "40" }, { "create_user_account", "varchar", "100" },
			{ "create_user_name", "varchar", "100" }, { "headphoto", "varchar", "200" }, { "content", "TEXT", "" },
			{ "imgcontent", "TEXT", "" }, { "reply_num", "INTEGER", "" }, { "create_time_long", "INTEGER", "" } };

	public ClazzCircleTable(SQLiteDatabase sqLiteDatabase) {
		mSQLiteDatabase = sqLiteDatabase;
		try {
			TableHelper.createOrExtend(mSQLiteDatabase, clazzCircleTable,
					"create table %s (_id INTEGER primary key autoincrement)", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the kept posts with list, in its order.
	 */
	public void replaceCircles(List<StudyForumModel> list) {
		try {
			mSQLiteDatabase.beginTransaction();
			mSQLiteDatabase.delete(clazzCircleTable, null, null);
			for (StudyForumModel p : list) {
				StringBuilder imgs = new StringBuilder();
				for (String url : p.getImgcontentList()) {
					imgs.append(imgs.length() == 0 ? "" : ",").append(url);
				}
				ContentValues values = new ContentValues();
				values.put("circle_id", p.getCircleId());
				values.put("create_user_account", p.getCreateUserAccount());
				values.put("create_user_name", p.getCreateUserName());
				values.put("headphoto", p.getHeadphotoUrl());
				values.put("content", p.getContent());
				values.put("imgcontent", imgs.toString());
				values.put("reply_num", p.getReplyCount());
				values.put("create_time_long", p.getCreateTimeLong());
				mSQLiteDatabase.insert(clazzCircleTable, null, values);
			}
			mSQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mSQLiteDatabase.endTransaction();
		}
	}

	/**
	 * Adds the kept posts to list, in the order they were kept.
	 */
	public void queryCircles(List<StudyForumModel> list) {
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query(clazzCircleTable, null, null, null, null, null, "_id");
			while (cursor.moveToNext()) {
				StudyForumModel p = new StudyForumModel();
				p.setCircleId(TableHelper.getString(cursor, "circle_id"));
				p.setCreateUserAccount(TableHelper.getString(cursor, "create_user_account"));
				p.setCreateUserName(TableHelper.getString(cursor, "create_user_name"));
				p.setHeadphotoUrl(TableHelper.getString(cursor, "headphoto"));
				p.setContent(TableHelper.getString(cursor, "content"));
				ArrayList<String> imgs = new ArrayList<String>();
				String imgcontent = TableHelper.getString(cursor, "imgcontent");
				if (imgcontent.length() > 0) {
					for (String url : imgcontent.split(",")) {
						imgs.add(url);
					}
				}
				p.setImgcontentList(imgs);
				p.setReplyCount(TableHelper.getInt(cursor, "reply_num"));
				p.setCreateTimeLong(cursor.getLong(cursor.getColumnIndex("create_time_long")));
				p.setCur_time_long(System.currentTimeMillis());
				list.add(p);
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
