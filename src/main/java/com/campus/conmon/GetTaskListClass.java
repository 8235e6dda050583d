/*
 * Parses task answers into a TaskData list that may also hold timetable entries. fill and
 * GetScheduleClass both call fillList, which replaces only the entries carrying their own schedule
 * flag, and parseTask maps one JSON item to a TaskData. getDbKey combines start time and flag so
 * each query keeps its own stored answer for getTaskListFromDb to replay.
 */
package com.campus.conmon;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answer of taskQuery: the broadcast tasks from a start time. On success the task entries
 * of the list (TaskData.schedule == false) are replaced by data.list[]; a good answer is also
 * kept in DBinfo for getTaskListFromDb.
 */
public class GetTaskListClass extends AnswerClass implements GetNetData.HttpStart {

	public static final String MSG_NOTHING_STORED = "本地没有任务数据";

	private ArrayList<TaskData> mList;
	private int mFlag;
	private String mTime;

	public GetTaskListClass(Context context, GetInterFace.HttpInterface httpInterface, ArrayList<TaskData> list, int flag, String time) {
		super(context, httpInterface);
		mList = list;
		mFlag = flag;
		mTime = time;
	}

	@Override
	protected String getDbKey() {
		// Example: time "0800" with flag 1 gives "taskQuery:0800:1"; a different flag or time
		// never reuses this answer.
		return "taskQuery:" + mTime + ":" + mFlag;
	}

	@Override
	protected void fill(JSONObject jsonObject) throws Exception {
		fillList(mList, Utils.getJsonArray(jsonObject, "list"), false);
	}

	/** Fills the list from the answer kept by the last successful request (see AnswerClass.fromDb). */
	public void getTaskListFromDb() {
		fromDb(MSG_NOTHING_STORED);
	}

	/** Replaces the entries of the list whose schedule flag is the given one with the items of jsonArray. */
	static void fillList(ArrayList<TaskData> list, JSONArray jsonArray, boolean schedule) throws Exception {
		// Walking backwards keeps the indexes of entries not yet visited valid while removing; a
		// forward loop with remove(i) would skip the element after each removal.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).schedule == schedule) {
				list.remove(i);
			}
		}
		// A null array still leaves the old entries of this kind removed. Example: 2 timetable and
		// 3 task entries, schedule false and an array of 4 items end as the 2 timetable entries
		// followed by the 4 new tasks.
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			list.add(parseTask(jsonArray.getJSONObject(i), schedule));
		}
	}

	/**
	 * One item {taskid, taskname, tasktype, status, starttime, endtime, taskdate, content, resid,
	 * outputid} of a task or timetable answer.
	 */
	static TaskData parseTask(JSONObject item, boolean schedule) {
		// Every text field goes through Utils.isNull, so an absent or JSON-null key becomes "" and
		// never null.
		TaskData taskData = new TaskData();
		taskData.schedule = schedule;
		taskData.taskid = Utils.isNull(item, "taskid");
		taskData.taskname = Utils.isNull(item, "taskname");
		taskData.tasktype = Utils.isNull(item, "tasktype");
		taskData.status = Utils.isNull(item, "status");
		taskData.starttime = Utils.isNull(item, "starttime");
		taskData.endtime = Utils.isNull(item, "endtime");
		taskData.taskdate = Utils.isNull(item, "taskdate");
		taskData.content = Utils.isNull(item, "content");
		taskData.resid = Utils.isNull(item, "resid");
		taskData.outputid = Utils.isNull(item, "outputid");
		return taskData;
	}
}
