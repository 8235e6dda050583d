/*
 * Mutable record with public fields and no logic. The schedule flag decides which loader replaces
 * the entry, because fillList removes entries by that flag before adding new ones.
 */
package com.campus.conmon;

/**
 * One broadcast task or timetable entry, filled by GetScheduleClass (schedule == true) and
 * GetTaskListClass (schedule == false) from the items of the answer's data.list. The fields
 * follow the task facts named in AppData.
 */
public class TaskData {
	public boolean schedule;
	public String taskid;
	public String taskname;
	public String tasktype;
	public String status;
	public String starttime;
	public String endtime;
	public String taskdate;
	public String content;
	public String resid;
	public String outputid;
}
