/*
 * Caches the user's question list. replaceMyQuestions clears the table and inserts the given
 * questions in one transaction. queryMyQuestions rebuilds StudyForumModel objects from the rows in
 * _id order, so they come back in the order given. Only the fields listed in param survive the
 * round trip.
 */
package com.mx.torvazo.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.mx.torvazo.studyforum.StudyForumModel;

import java.util.List;

/**
 * 课程问答: the table "myQuestionTable" keeps the last list of my questions that the server gave
 * (MyQuestionListActivity shows it until the server answers). The database file is the user's own.
 */
public class MyQuestionTable extends TableHelper {
	private final String myQuestionTable = "myQuestionTable";
	private static final String[][] param = { { "prob_id", "varchar", "40" }, { "prob_title", "varchar", "200" },
			{ "prob_content", "TEXT", "" }, { "create_user_name", "varchar", "100" },
			{ "reply_num", "INTEGER", "" }, { "create_time_long", "INTEGER", "" } };

	public MyQuestionTable(SQLiteDatabase sqLiteDatabase) {
		super(sqLiteDatabase, "myQuestionTable", AUTO_ID, param);
	}

	/**
	 * Replaces the kept questions with list, in its order.
	 */
	public void replaceMyQuestions(final List<StudyForumModel> list) {
		transaction(() -> {
			mSQLiteDatabase.delete(myQuestionTable, null, null);
			for (StudyForumModel q : list) {
				ContentValues values = new ContentValues();
				values.put("prob_id", q.getProb_id());
				values.put("prob_title", q.getProb_title());
				// The question body comes from the model's general content field and is stored as
				// prob_content; queryMyQuestions maps it back the same way.
				values.put("prob_content", q.getContent());
				values.put("create_user_name", q.getCreateUserName());
				values.put("reply_num", q.getReplyCount());
				values.put("create_time_long", q.getCreateTimeLong());
				mSQLiteDatabase.insert(myQuestionTable, null, values);
			}
		});
	}

	/**
	 * Adds the kept questions to list, in the order they were kept.
	 */
	public void queryMyQuestions(final List<StudyForumModel> list) {
		query("select * from %s order by _id", null, c -> {
			StudyForumModel q = new StudyForumModel();
			q.setProb_id(getString(c, "prob_id"));
			q.setProb_title(getString(c, "prob_title"));
			q.setContent(getString(c, "prob_content"));
			q.setCreateUserName(getString(c, "create_user_name"));
			q.setReplyCount(getInt(c, "reply_num"));
			// Read with getLong rather than getInt so the millisecond value keeps its full long
			// range. The column must exist, which create sees to when it adds missing columns.
			q.setCreateTimeLong(c.getLong(c.getColumnIndex("create_time_long")));
			q.setCur_time_long(System.currentTimeMillis());
			list.add(q);
		});
	}
}
