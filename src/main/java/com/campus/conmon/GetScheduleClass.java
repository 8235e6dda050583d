/*
 * Loads one date's timetable into a TaskData list through GetTaskListClass.fillList with schedule
 * set to true, so task entries sharing the same list are left in place. getDbKey ties the kept
 * answer to the date, and getSechduleFromDb hands fromDb MSG_NOTHING_STORED for the case where
 * nothing was kept.
 */
package com.campus.conmon;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Answer of schoolScheduleTimeSetQuery: the school's timetable for a date. On success the
 * timetable entries of the list (TaskData.schedule == true) are replaced by data.list[]
 * (fields as in GetTaskListClass.parseTask); a good answer is also kept in DBinfo for
 * getSechduleFromDb.
 */
public class GetScheduleClass extends AnswerClass implements GetNetData.HttpStart {

	public static final String MSG_NOTHING_STORED = "本地没有课表数据";

	private ArrayList<TaskData> mList;
	private String mDate;

	public GetScheduleClass(Context context, GetInterFace.HttpInterface httpInterface, ArrayList<TaskData> list, int week, String date) {
		super(context, httpInterface);
		mList = list;
		mDate = date;
	}

	@Override
	protected String getDbKey() {
		// For a date text D the key is "schoolScheduleTimeSetQuery:" followed by D, so each date's
		// answer is kept apart and a replay never shows another day.
		return "schoolScheduleTimeSetQuery:" + mDate;
	}

	@Override
	protected void fill(JSONObject jsonObject) throws Exception {
		GetTaskListClass.fillList(mList, Utils.getJsonArray(jsonObject, "list"), true);
	}

	/** Fills the list from the answer kept by the last successful request (see AnswerClass.fromDb). */
	public void getSechduleFromDb() {
		fromDb(MSG_NOTHING_STORED);
	}
}
