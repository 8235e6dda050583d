package com.mx.torvazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.torvazo.studyforum.StudyForumModel;

import java.util.List;

/**
 * 课程问答: the table "myQuestionTable" keeps the last list of my questions that the server gave
 * (MyQuestionListActivity shows it until the server answers). The database file is the user's own.
 */
public class MyQuestionTable {
	private final String myQuestionTable = "myQuestionTable";
	private SQLiteDatabase mSQLiteDatabase;

	/**
	 * Columns besides the row key "_id", {column, type, length}.
	 */
	public String[][] param = { { "prob_id", "varchar", "40" }, { "prob_title", "varchar", "200" },
			{ "prob_content", "TEXT", "" }, { "create_user_name", "varchar", "100" },
			{ "reply_num", "INTEGER", "" }, { "create_time_long", "INTEGER", "" } };

	public MyQuestionTable(SQLiteDatabase sqLiteDatabase) {
		mSQLiteDatabase = sqLiteDatabase;
		try {
			TableHelper.createOrExtend(mSQLiteDatabase, myQuestionTable,
					"create table %s (_id INTEGER primary key autoincrement)", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the kept questions with list, in its order.
	 */
	public void replaceMyQuestions(List<StudyForumModel> list) {
		try {
			mSQLiteDatabase.beginTransaction();
			mSQLiteDatabase.delete(myQuestionTable, null, null);
			for (StudyForumModel q : list) {
				ContentValues values = new ContentValues();
				values.put("prob_id", q.getProb_id());
				values.put("prob_title", q.getProb_title());
				values.put("prob_content", q.getContent());
				values.put("create_user_name", q.getCreateUserName());
				values.put("reply_num", q.getReplyCount());
				values.put("create_time_long", q.getCreateTimeLong());
				mSQLiteDatabase.insert(myQuestionTable, null, values);
			}
			mSQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mSQLiteDatabase.endTransaction();
		}
	}

	/**
	 * Adds the kept questions to list, in the order they were kept.
	 */
	public void queryMyQuestions(List<StudyForumModel> list) {
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query(myQuestionTable, null, null, null, null, null, "_id");
			while (cursor.moveToNext()) {
				StudyForumModel q = new StudyForumModel();
				q.setProb_id(TableHelper.getString(cursor, "prob_id"));
				q.setProb_title(TableHelper.getString(cursor, "prob_title"));
				q.setContent(TableHelper.getString(cursor, "prob_content"));
				q.setCreateUserName(TableHelper.getString(cursor, "create_user_name"));
				q.setReplyCount(TableHelper.getInt(cursor, "reply_num"));
				q.setCreateTimeLong(cursor.getLong(cursor.getColumnIndex("create_time_long")));
				q.setCur_time_long(System.currentTimeMillis());
				list.add(q);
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
