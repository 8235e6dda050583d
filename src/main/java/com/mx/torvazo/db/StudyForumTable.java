/*
 * Keeps a local SQLite copy of forum posts keyed by prob_id and maps rows to and from
 * StudyForumModel objects. Construction creates the table if absent and adds any missing columns.
 * Each read or write then builds SQL text with String.format and doubles single quotes in string
 * values. Every method that runs row SQL first checks that the handle is non-null and the table
 * exists, works inside a transaction, and ends it in finally; errors are logged and become false,
 * the passed-in id, or nothing. The batch sync methods upsert every post in a list, then delete
 * rows of the same type inside that list's id range whose ids were not in the list.
 */
package com.mx.torvazo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mx.torvazo.studyforum.StudyForumModel;
import com.mx.torvazo.studyforum.StudyForumNotice;
import com.mx.torvazo.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 学习论坛表
 */
public class StudyForumTable {

	/**
	 * Table name used by every statement and passed to the Utils existence and column checks.
	 */
	private final String tableName = "tb_StudyForum"; //表名

	private SQLiteDatabase mSQLiteDatabase;

	/**
	 * Log tag for the messages written in each catch block.
	 */
	private String TAG = "tb_StudyForum";
	
	/**
	 * Column schema as {name, SQL type, length} rows; prob_id is not listed because createTable
	 * makes it as the primary key. The length is used only for VARCHAR entries, and only columns
	 * missing from the table are added.
	 */
	private String[][] param = 
	{
		{"type","VARCHAR","20"},
		{"prob_type","VARCHAR","20"},
		{"prob_title","VARCHAR","100"},
		{"prob_content","VARCHAR","100"},
		{"create_time","VARCHAR","50"},
		{"create_user_account","VARCHAR","50"},
		{"create_user_name","VARCHAR","50"},
		{"update_time","VARCHAR","100"},
		{"update_user_account","VARCHAR","100"},
		{"update_user_name","VARCHAR","50"},
		{"headphoto","VARCHAR","100"},
		{"status","INTEGER","2"},
		{"click_num","INTEGER","10"},
		{"reply_num","INTEGER","10"},
		{"resource_type","INTEGER","2"},		//资源类型
		{"create_time_long","VARCHAR","50"},
		{"update_time_long","VARCHAR","1000"},
		{"imgcontent","VARCHAR","200"},		//image url (url1,url2,url3)
		{"videocontent","VARCHAR","500"},
		{"cachevideourl","VARCHAR","500"},		//视频缓存地址
		{"videoimgurl","VARCHAR","500"},		//图片缩略图地址
		{"videolong","VARCHAR","500"},		//视频时长
		{"msg_owner","VARCHAR","500"},		//父账号
		{"prob_type_id","VARCHAR","20"},		//问题类型ID
		{"cur_time_long","VARCHAR","1000"},		//当前时间戳
		{"like_num","INTEGER","10"}, //点赞数
		{"praiseStatus","VARCHAR","1"}, //点赞状态
	};
	/**
	 * @param db 数据源
	 */
	public StudyForumTable(SQLiteDatabase db)
	{
		// The handle must be stored before createTable runs, because createTable and addColumn
		// read mSQLiteDatabase. With a null db, createTable returns false, the object is still
		// built, and every later method skips its SQL.
		this.mSQLiteDatabase = db;
		this.createTable(tableName);
	}

	/**
	 * 转义单引号，使拼接进SQL的字符串值保持完整
	 * @param value 原始值
	 * @return 转义后的值，null 原样返回
	 */
	private static String escapeSql(String value) {
		// Example: O'Neil becomes O''Neil, which SQLite reads back as O'Neil inside a quoted
		// literal. A null passes through, and String.format then writes it as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 *  创建数据库 相关表格
	 * @param tableName 
	 *            表名
	 * @return
	 * 			成功返回true 否则返回false
	 */
	private boolean createTable(String tableName) {

		if (mSQLiteDatabase != null) {
			try {
				// A new table starts with only the prob_id key; every other column comes from
				// addColumn.
				if (!Utils.tabbleIsExist(mSQLiteDatabase, tableName)) {
					String CREATE_TABLE = String.format(
							"create table %s (prob_id INTEGER(10) primary key)", tableName);
					mSQLiteDatabase.execSQL(CREATE_TABLE);
				}
				// addColumn runs on existing tables too, so a table lacking any column listed in
				// param gains it. Any exception from the checks or the DDL makes the result false,
				// and the constructor ignores that result.
				addColumn();
			} catch (Exception ex) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 添加字段
	 */
	private void addColumn()
	{
		String name,type,lenght,addcmd;
		for(int i = 0 ; i < param.length ; i++)
		{
			
			name = param[i][0];
			type = param[i][1];
			lenght = param[i][2];
			
			// Only absent columns are altered, so repeated construction is a no-op for a complete
			// table.
			if(!Utils.checkColumnExists(mSQLiteDatabase, tableName, name))
			{
				addcmd = "";
				// Example: prob_title gives ALTER TABLE 'tb_StudyForum' ADD 'prob_title' VARCHAR(
				// 100 ). Every param entry is VARCHAR or INTEGER, so one of the two branches
				// always fills addcmd.
				if(type.equals("VARCHAR"))
				{
					 addcmd = String.format("ALTER TABLE '%s' ADD '%s' VARCHAR( %s )", tableName, name,lenght);
				}
				else if(type.equals("INTEGER"))
				{
					 addcmd = String.format("ALTER TABLE '%s' ADD '%s' INTEGER", tableName, name);
				}	
				mSQLiteDatabase.execSQL(addcmd);
			}
		}
	}
	
	/**
	 * 
	 * 获得新增所拼接字符串
	 * 
	 * @param info
	 *            数据源
	 * @param account
	 *            所属账号
	 * @return 拼接字符串结果          
	 *                     
	 */
	private String insertCmd(StudyForumModel info, String account) {
		// Twenty-seven columns match twenty-seven placeholders: %d for prob_id, eleven quoted %s,
		// five %d for the counters, then ten quoted %s. The format arguments below must follow
		// this exact order, and like_num is filled from getPariseCount. cachevideourl is not
		// written.
		String strCmd = "insert into %s (prob_id,type,prob_type,prob_title,prob_content,create_time,create_user_account,"
				+ "create_user_name,update_time,update_user_account,update_user_name,headphoto,"
				+ "status,click_num,like_num,reply_num,resource_type,create_time_long,update_time_long,imgcontent,videocontent,videoimgurl,videolong,msg_owner,prob_type_id,cur_time_long,praiseStatus)"
				+ "VALUES (%d,'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s',%d,%d,%d,%d,%d,'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s')";
		
		/**图片以逗号分隔**/
		String imgUrls = "";
		// Prepending from the last item keeps list order: [a,b,c] goes ",c", then ",b,c", then
		// ",a,b,c", and substring(1) leaves "a,b,c". A null or empty list leaves "", so imgcontent
		// is always written as text.
		if(info.getImgcontentList() != null && info.getImgcontentList().size() > 0)
		{
			for(int i = info.getImgcontentList().size() -1 ; i >= 0 ; i--)
			{
				imgUrls = "," + info.getImgcontentList().get(i) + imgUrls;	
			}
		}
		
		if(imgUrls.length() > 0)
		{
			imgUrls = imgUrls.substring(1);
		}
				
		// The time values go into quoted %s slots, so they are stored as text, and queryCmd parses
		// them back with Long.parseLong. Integer.parseInt on prob_id or click_num throws for
		// non-numeric text, and insertOneStudyForumMsg catches that and returns false.
		strCmd = String.format(strCmd, tableName,Integer.parseInt(info.getProb_id()), escapeSql(info.getType()),escapeSql(info.getProb_type()), escapeSql(info.getProb_title()),
				escapeSql(info.getContent()),escapeSql(info.getCreateTime()), escapeSql(info.getCreateUserAccount()), escapeSql(info.getCreateUserName()),
				escapeSql(info.getUpdateTime()),escapeSql(info.getUpdateUserAccount()), escapeSql(info.getUpdateUserName()), escapeSql(info.getHeadphotoUrl()),
				info.getStatus(), Integer.parseInt(info.getClick_num()),info.getPariseCount(),info.getReplyCount(),info.getResourceType(), 
				info.getCreateTimeLong(),info.getUpdateTimeLong(),escapeSql(imgUrls),escapeSql(info.getVideocontent()),escapeSql(info.getVideoimgurl()),escapeSql(info.getVideolong()),
				escapeSql(account),escapeSql(info.getProb_type_id()),info.getCur_time_long()+"",escapeSql(info.getPraiseStatus())
				);
		return strCmd;
	}
	
	/**
	 * 更新
	 * 
	 * @param info
	 *            数据源
	 * @return 拼接字符串结果             
	 *                     
	 */
	private String updateCmd(StudyForumModel info) {
		// Every column except prob_id, msg_owner and cachevideourl is rewritten, so an update
		// keeps the owner account set at insert time.
		String strCmd = "update %s set type='%s', "
				+ "prob_type='%s',prob_type_id='%s',prob_title='%s',prob_content='%s',create_time='%s',create_user_account='%s',create_user_name='%s',"
				+ "update_time='%s',update_user_account='%s',update_user_name='%s',headphoto='%s',"
				+ "status=%d,click_num=%d,like_num=%d,reply_num=%d,resource_type=%d,create_time_long='%s',update_time_long='%s',"
				+ "imgcontent='%s',videocontent='%s',videoimgurl='%s',videolong='%s',cur_time_long='%s',praiseStatus='%s' where prob_id=%d";
		
		/**图片以逗号分隔**/
		String imgUrls = "";
		if(info.getImgcontentList() != null && info.getImgcontentList().size() > 0)
		{
			for(int i = info.getImgcontentList().size() -1 ; i >= 0 ; i--)
			{
				imgUrls = "," + info.getImgcontentList().get(i) + imgUrls;	
			}
		}
		
		if(imgUrls.length() > 0)
		{
			imgUrls = imgUrls.substring(1);
		}
		
		// Argument order follows the set clause, so prob_type_id comes third here, unlike
		// insertCmd. The final parsed prob_id fills the where clause.
		strCmd = String.format(strCmd, tableName, escapeSql(info.getType()),escapeSql(info.getProb_type()),escapeSql(info.getProb_type_id()),
				escapeSql(info.getProb_title()), escapeSql(info.getContent()),escapeSql(info.getCreateTime()), escapeSql(info.getCreateUserAccount()), 
				escapeSql(info.getCreateUserName()),escapeSql(info.getUpdateTime()), escapeSql(info.getUpdateUserAccount()), escapeSql(info.getUpdateUserName()), 
				escapeSql(info.getHeadphotoUrl()),info.getStatus(), Integer.parseInt(info.getClick_num()), info.getPariseCount(),info.getReplyCount(),
				info.getResourceType(), info.getCreateTimeLong(),info.getUpdateTimeLong(),escapeSql(imgUrls),escapeSql(info.getVideocontent()),escapeSql(info.getVideoimgurl()),escapeSql(info.getVideolong()),
				info.getCur_time_long()+"",escapeSql(info.getPraiseStatus()),
				Integer.parseInt(info.getProb_id()));
		
		return strCmd;
	}

	
	/**
	 * @param id 待删除的id prob_id
	 * @return
	 */
	private String deleteCmd(int id) {

		String strCmd = "delete from %s where prob_id=%d";
		strCmd = String.format(strCmd, tableName, id);
		return strCmd;
	}	
	
	/**
	 * 将游标当前行的数据填充到实体对象
	 * 
	 * @param cursor
	 *            数据源
	 * @param friend
	 *            查询结果所封装的对象
	 * 
	 */
	private void queryCmd(Cursor cursor, StudyForumModel friend) 
	{
		// The integer key is turned back into a String to match the model. Columns are looked up
		// by name, so the select * column order does not matter.
		friend.setProb_id("" + cursor.getInt(cursor.getColumnIndex("prob_id")));
		friend.setType(cursor.getString(cursor.getColumnIndex("type")));
		friend.setProb_type(cursor.getString(cursor.getColumnIndex("prob_type")));
		friend.setProb_type_id(cursor.getString(cursor.getColumnIndex("prob_type_id")));
		friend.setProb_title(cursor.getString(cursor.getColumnIndex("prob_title")));
		friend.setContent(cursor.getString(cursor.getColumnIndex("prob_content")));
		friend.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
		friend.setCreateUserAccount(cursor.getString(cursor.getColumnIndex("create_user_account")));
		friend.setCreateUserName(cursor.getString(cursor.getColumnIndex("create_user_name")));

		friend.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_time")));
		friend.setUpdateUserAccount(cursor.getString(cursor.getColumnIndex("update_user_account")));
		friend.setUpdateUserName(cursor.getString(cursor.getColumnIndex("update_user_name")));

		friend.setHeadphotoUrl(cursor.getString(cursor.getColumnIndex("headphoto")));
		friend.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		// click_num is stored as INTEGER but the model holds it as a String, so it is converted
		// back here.
		friend.setClick_num(""+cursor.getInt(cursor.getColumnIndex("click_num")));
		friend.setPariseCount(cursor.getInt(cursor.getColumnIndex("like_num")));
		friend.setReplyCount(cursor.getInt(cursor.getColumnIndex("reply_num")));        
		friend.setResourceType(cursor.getInt(cursor.getColumnIndex("resource_type")));
		
		// Times are stored as text, so null or non-numeric text throws in Long.parseLong; for
		// example, a value written from null reads back as the text null. Each such case falls
		// back to 0 instead of failing the whole row.
		try{
			friend.setCreateTimeLong(Long.parseLong(cursor.getString(cursor.getColumnIndex("create_time_long"))));
		}catch(Exception ex)
		{
			friend.setCreateTimeLong(0);
		}
		
		try{
			friend.setUpdateTimeLong(Long.parseLong(cursor.getString(cursor.getColumnIndex("update_time_long"))));
		}catch(Exception ex)
		{
			friend.setUpdateTimeLong(0);
		}
		
		try{
			friend.setCur_time_long(Long.parseLong(cursor.getString(cursor.getColumnIndex("cur_time_long"))));
		}catch(Exception ex)
		{
			friend.setCur_time_long(0);
		}
		
		friend.setVideocontent(cursor.getString(cursor.getColumnIndex("videocontent")));
		friend.setVideoimgurl(cursor.getString(cursor.getColumnIndex("videoimgurl")));
		friend.setVideolong(cursor.getString(cursor.getColumnIndex("videolong")));
		friend.setPraiseStatus(cursor.getString(cursor.getColumnIndex("praiseStatus")));

		// Example: "a,b,c" becomes three entries. An empty string skips the split, so the model
		// gets an empty list rather than a list holding one blank URL.
		String imgUrls = cursor.getString(cursor.getColumnIndex("imgcontent"));
		List<String> list = new ArrayList<String>();
		if (!"".equals(imgUrls)) {
			String[] strUrls = imgUrls.split(",");
			for (int j = 0; j < strUrls.length; j++) {
				list.add(strUrls[j]);
			}
		}
		friend.setImgcontentList(list);
	}
	
	/**
	 * 插入一条新数据
	 * 
	 * @param info
	 * @param account 所属于的主
	 *            账号
	 * @return 新增成功返回true，否则返回false
	 */
	public boolean insertOneStudyForumMsg(StudyForumModel info, String account) {
		// If the table is missing, no transaction is begun, and the inTransaction check in finally
		// avoids ending one.
		try {
			if (mSQLiteDatabase != null
					&& Utils.tabbleIsExist(mSQLiteDatabase, tableName)) {
				// The return inside try still runs finally, where endTransaction commits because
				// setTransactionSuccessful was reached. If execSQL throws, that mark is skipped
				// and endTransaction rolls the insert back. The same pattern is used by every
				// method below.
				mSQLiteDatabase.beginTransaction();
				String strCmd = insertCmd(info, account);
				mSQLiteDatabase.execSQL(strCmd);
				mSQLiteDatabase.setTransactionSuccessful();
				return true;
			}
			return false;
		} catch (Exception ex) {
			Log.i(TAG, ex.getMessage());
			return false;
		} finally {
			if (mSQLiteDatabase != null && mSQLiteDatabase.inTransaction()) mSQLiteDatabase.endTransaction();
		}
	}
	
	/**
	 * 删除一条数据
	 * 
	 * @param info
	 *            数据源
	 * @return 删除成功返回true，否则返回false
	 */
	public boolean deleteOneStudyForumMsg(StudyForumModel info) {
		try {
			if (mSQLiteDatabase != null
					&& Utils.tabbleIsExist(mSQLiteDatabase, tableName)) {
				mSQLiteDatabase.beginTransaction();
				// A non-numeric prob_id throws here, before any SQL runs, and the method returns
				// false.
				String strCmd = deleteCmd(Integer.parseInt(info.getProb_id()));
				mSQLiteDatabase.execSQL(strCmd);
				mSQLiteDatabase.setTransactionSuccessful();
				return true;
			}
			return false;
		} catch (Exception ex) {
			Log.i(TAG, ex.getMessage());
			return false;
		} finally {
			if (mSQLiteDatabase != null && mSQLiteDatabase.inTransaction()) mSQLiteDatabase.endTransaction();
		}
	}
	
	/**
	 * 更新一条数据
	 * 
	 * @param info
	 *            数据源
	 * @return 成功返回true，否则返回false
	 */
	public boolean updateStudyForumMsg(StudyForumModel info) {
		try {
			if (mSQLiteDatabase != null
					&& Utils.tabbleIsExist(mSQLiteDatabase, tableName)) {
				mSQLiteDatabase.beginTransaction();
				// An update whose prob_id matches no row changes nothing but still returns true.
				// updateStudyForumsInfo checks existence before calling this method.
				String strCmd = updateCmd(info);
				mSQLiteDatabase.execSQL(strCmd);
				mSQLiteDatabase.setTransactionSuccessful();
				return true;
			}
			return false;
		} catch (Exception ex) {
			Log.i(TAG, ex.getMessage());
			return false;
		} finally {
			if (mSQLiteDatabase != null && mSQLiteDatabase.inTransaction()) mSQLiteDatabase.endTransaction();
		}
	}
	
	/**
	 * 查询相关数据
	 * 
	 * @param fromAccount
	 *            类型
	 * @param friendsList
	 *            查询结果集
	 * @return 查询成功返回true，否则返回false
	 */
	public boolean queryStudyForumMsgs(String fromAccount,
			List<StudyForumModel> friendsList,String selectType,String prob_type_id,
			String mUserCount) {
		// Returns true even when no rows match; it returns false only when the handle is null, the
		// table is missing, or an exception occurs. Rows are appended to friendsList without
		// clearing it, and rows added before an exception stay in the list.
		boolean result = false;
		Cursor cursor = null;
		try {
			if (mSQLiteDatabase != null
					&& Utils.tabbleIsExist(mSQLiteDatabase, tableName)) {
				// The read runs in a transaction that is marked successful after the rows are
				// copied; it changes nothing, so commit and rollback have the same effect.
				mSQLiteDatabase.beginTransaction();
				
				String strSql = "";

				// fromAccount is matched against the type column, and mUserCount against
				// msg_owner, the account that insertOneStudyForumMsg stores. The person view also
				// requires create_user_account to equal mUserCount, keeping only posts that
				// account wrote. A non-empty prob_type_id adds a category filter, giving four
				// query variants.
				if ("person".equals(selectType)) {// 从个人角度出发
					if (prob_type_id == null
							|| prob_type_id.length() == 0)// 查看全部类型
					{
						strSql = "select *from %s where type='%s' and msg_owner='%s' and create_user_account='%s' order by prob_id desc";
						strSql = String.format(strSql, tableName, escapeSql(fromAccount),
								escapeSql(mUserCount), escapeSql(mUserCount));
					} else { // 查看学生制定类型
						strSql = "select *from %s where type='%s' and msg_owner='%s' and prob_type_id='%s' and create_user_account='%s' order by prob_id desc";
						strSql = String.format(strSql, tableName, escapeSql(fromAccount),
								escapeSql(mUserCount), escapeSql(prob_type_id), escapeSql(mUserCount));
					}
				} else {// 从整个论坛角度出发
					if (prob_type_id == null || prob_type_id.length() == 0) // 查看全部类型
					{
						strSql = "select *from %s where type='%s' and msg_owner='%s' order by prob_id desc";
						strSql = String.format(strSql, tableName, escapeSql(fromAccount),
								escapeSql(mUserCount));
					} else { // 查看学生制定类型
						strSql = "select *from %s where type='%s' and msg_owner='%s' and prob_type_id='%s' order by prob_id desc";
						strSql = String.format(strSql, tableName, escapeSql(fromAccount),
								escapeSql(mUserCount), escapeSql(prob_type_id));
					}
				}

				// order by prob_id desc puts the highest id first in friendsList.
				cursor = mSQLiteDatabase.rawQuery(strSql, null);

				while (cursor.moveToNext()) {
					// 每条记录封装为实体对象
					StudyForumModel friend = new StudyForumModel();
					queryCmd(cursor, friend);
					friendsList.add(friend);
				}
				mSQLiteDatabase.setTransactionSuccessful();
				result = true;
			}
		} catch (Exception ex) {
			Log.i(TAG, ex.getMessage());
			result = false;
		} finally {
			if (mSQLiteDatabase != null && mSQLiteDatabase.inTransaction()) mSQLiteDatabase.endTransaction();
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/**
	 * 查询相关数据 返回list
	 * 
	 * @param fromAccount
	 *            类型
	 * @param friendsList
	 *            查询结果集
	 * @return 本次查询到的最小ID，未查询到时返回传入的maxRecordId
	 */
	public int queryStudyForumMsgs(String fromAccount,
			List<StudyForumModel> friendsList, int maxRecordId,
			int record_count, String selectType, String prob_type_id,
			String mUserCount) {
		// Pages backwards through ids. A maxRecordId of 0 fetches the newest record_count rows;
		// any other value fetches rows with prob_id below it. Example: with ids 41 to 50 and
		// record_count 5, a call with 0 returns 50 down to 46 and gives 46. A call with 46 returns
		// 45 down to 41 and gives 41. A call with 41 finds nothing and gives 41 back.
		Cursor cursor = null;
		int minid = maxRecordId;
		try {
			if (mSQLiteDatabase != null
					&& Utils.tabbleIsExist(mSQLiteDatabase, tableName)) {
				mSQLiteDatabase.beginTransaction();
				
				String strSql = "";

				if ("person".equals(selectType)) {// 从个人角度出发
					if (maxRecordId == 0) {
						if (prob_type_id == null
								|| prob_type_id.length() == 0)// 查看全部类型
						{
							strSql = "select *from %s where type='%s' and msg_owner='%s' and create_user_account='%s' order by prob_id desc limit %d ";
							strSql = String.format(strSql, tableName,
									escapeSql(fromAccount), escapeSql(mUserCount), escapeSql(mUserCount),
									record_count);
						} else { // 查看学生制定类型
							strSql = "select *from %s where type='%s' and msg_owner='%s' and prob_type_id='%s' and create_user_account='%s' order by prob_id desc limit %d ";
							strSql = String.format(strSql, tableName,
									escapeSql(fromAccount), escapeSql(mUserCount), escapeSql(prob_type_id),
									escapeSql(mUserCount), record_count);
						}
					} else {
						if (prob_type_id == null
								|| prob_type_id.length() == 0) {
							strSql = "select *from %s where type='%s' and msg_owner='%s' and create_user_account='%s' and prob_id<%d order by prob_id desc limit %d";
							strSql = String.format(strSql, tableName,
									escapeSql(fromAccount), escapeSql(mUserCount), escapeSql(mUserCount),
									maxRecordId, record_count);
						} else {
							strSql = "select *from %s where type='%s' and msg_owner='%s' and prob_type_id='%s' and create_user_account='%s' and prob_id<%d order by prob_id desc limit %d";
							strSql = String.format(strSql, tableName,
									escapeSql(fromAccount), escapeSql(mUserCount), escapeSql(prob_type_id),
									escapeSql(mUserCount), maxRecordId, record_count);
						}
					}
				} else { // 从整个论坛角度出发
					if (maxRecordId == 0) {
						if (prob_type_id == null || prob_type_id.length() == 0) {
							strSql = "select *from %s where type='%s' and msg_owner='%s' order by prob_id desc limit %d ";
							strSql = String.format(strSql, tableName,
									escapeSql(fromAccount), escapeSql(mUserCount), record_count);
						} else { // 查看学生制定类型
							strSql = "select *from %s where type='%s' and msg_owner='%s' and prob_type_id='%s' order by prob_id desc limit %d ";
							strSql = String.format(strSql, tableName,
									escapeSql(fromAccount), escapeSql(mUserCount), escapeSql(prob_type_id),
									record_count);
						}
					} else {
						if (prob_type_id == null || prob_type_id.length() == 0) {
							strSql = "select *from %s where type='%s' and msg_owner='%s' and  prob_id<%d order by prob_id desc limit %d";
							strSql = String.format(strSql, tableName,
									escapeSql(fromAccount), escapeSql(mUserCount), maxRecordId,
									record_count);
						} else {
							strSql = "select *from %s where type='%s' and msg_owner='%s' and prob_type_id='%s' and  prob_id<%d order by prob_id desc limit %d";
							strSql = String.format(strSql, tableName,
									escapeSql(fromAccount), escapeSql(mUserCount), escapeSql(prob_type_id),
									maxRecordId, record_count);
						}
					}
				}

				cursor = mSQLiteDatabase.rawQuery(strSql, null);

				while (cursor.moveToNext()) {
					// 每条记录封装为实体对象
					StudyForumModel friend = new StudyForumModel();
					queryCmd(cursor, friend);
					friendsList.add(friend);
				}
				// After the loop the cursor is past the end; moveToLast moves it to the smallest
				// id, since rows are descending. It returns false for an empty result, leaving
				// minid at maxRecordId.
				if (cursor.moveToLast()) {
					minid = cursor.getInt(cursor.getColumnIndex( "prob_id"));
				}
				mSQLiteDatabase.setTransactionSuccessful();
			}
		} catch (Exception ex) {
			Log.i(TAG, ex.getMessage());
			// On error the input id is returned, even if some rows were already appended to
			// friendsList.
			minid = maxRecordId;
		} finally {
			if (mSQLiteDatabase != null && mSQLiteDatabase.inTransaction()) mSQLiteDatabase.endTransaction();
			
			if (cursor != null)
				cursor.close();
		}
		return minid;
	}
	
	/**
	 * 是否存在学习圈消息
	 * 
	 * @param id
	 * @return
	 */
	public boolean isExistMsg(int id)
	{
		// True only if a row with this prob_id exists. Any error or a missing table gives false,
		// which makes updateStudyForumsInfo insert instead of update.
		boolean result = false;
		Cursor cursor = null;
		try {
			if (mSQLiteDatabase != null
					&& Utils.tabbleIsExist(mSQLiteDatabase, tableName)) {
				mSQLiteDatabase.beginTransaction();
				// 查询相关数据
				String strSql = "select prob_id from %s where prob_id=%d";
				strSql = String.format(strSql, tableName, id);
				cursor = mSQLiteDatabase.rawQuery(strSql, null);
				if (cursor.moveToFirst()) {
					result = true;
				}
				mSQLiteDatabase.setTransactionSuccessful();
			}
		} catch (Exception ex) {
			Log.i(TAG, ex.getMessage());
			result = false;
		} finally {
			if (mSQLiteDatabase != null && mSQLiteDatabase.inTransaction()) mSQLiteDatabase.endTransaction();
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * 批量更新学习圈数据
	 * 
	 * @param fromAccount
	 *            类型
	 * @param tmpFriendsList
	 *            studyForum 集合
	 * @param account
	 *            所属账号
	 */
	public void updateStudyForumsInfo(String fromAccount, ArrayList<StudyForumModel> tmpFriendsList,String account)
	{
		// Each post gets its own transaction through isExistMsg and then update or insert, and
		// their results are ignored. Integer.parseInt here is not caught, so a non-numeric id
		// throws to the caller and leaves earlier rows already written. The delete filters on type
		// and the id range only, not on msg_owner or prob_type_id.
		if(tmpFriendsList == null || tmpFriendsList.size() == 0)
		{
			return;
		}	
		
		int minID = Integer.parseInt(tmpFriendsList.get(0).getProb_id());
		int maxID = minID;
              
		int tempID = 0;
		String probIds = "";
		for(int i = 0 ; i < tmpFriendsList.size() ; i++)
		{
			tempID = Integer.parseInt(tmpFriendsList.get(i).getProb_id());
			
			// Example: ids 30, 27, 25 build ",30", then ",27,30", then ",25,27,30". After
			// substring this gives "25,27,30" with minID 25 and maxID 30. Rows of this type with
			// ids 26, 28 or 29 are then deleted.
			probIds = "," + tempID + probIds;
			
			if(maxID < tempID)
			{
				maxID = tempID;
			}
			
			if(minID > tempID)
			{
				minID = tempID;
			}

				if (isExistMsg(tempID)) {
					updateStudyForumMsg(tmpFriendsList.get(i));
				} else {
					insertOneStudyForumMsg(tmpFriendsList.get(i), account);
				}
		}
		probIds = probIds.substring(1);
		
		deleteStudyForumMsgs(fromAccount,maxID,minID,probIds);
	}	
	
	/**
	 * Does the same sync as updateStudyForumsInfo, but on a new thread, and returns at once. The
	 * list is read after the method returns, so changes the caller makes to it in the meantime
	 * change what is saved.
	 */
	public void asynUpdateStudyForumsInfo(final String fromAccount, final ArrayList<StudyForumModel> tmpFriendsList,final String account)
	{
		if(tmpFriendsList == null || tmpFriendsList.size() == 0)
		{
			return;
		}	

		new Thread(new Runnable() {
			
			@Override
			public void run() {

				int minID = Integer.parseInt(tmpFriendsList.get(0).getProb_id());
				int maxID = minID;
				
				int tempID = 0;
				String probIds = "";
				for(int i = 0 ; i < tmpFriendsList.size() ; i++)
				{
					tempID = Integer.parseInt(tmpFriendsList.get(i).getProb_id());
					
					if(maxID < tempID)
					{
						maxID = tempID;
					}
					
					if(minID > tempID)
					{
						minID = tempID;
					}
					
					probIds = "," + tempID + probIds;
					
					if(isExistMsg(tempID))
					{
						updateStudyForumMsg(tmpFriendsList.get(i));
					}
					else
					{
						insertOneStudyForumMsg(tmpFriendsList.get(i), account);
					}
				}
				probIds = probIds.substring(1);

				deleteStudyForumMsgs(fromAccount,maxID,minID,probIds);
		
				// Posted from the background thread once the delete has run, whether or not each
				// row write succeeded. If a parseInt throws earlier, run ends and no notice is
				// posted.
				EventBus.getDefault().post(
						new StudyForumNotice(
								StudyForumNotice.eFriendCircleStatus.updateSuccess));


			}
		}).start();
		
		
	}

	/**
	 * probIds is inserted unquoted and unescaped, so it must be a non-empty comma-separated list
	 * of integers. Both callers build it from parsed ints of a non-empty list. Errors are only
	 * logged, and the caller is not told.
	 */
	protected void deleteStudyForumMsgs(String fromAccount, int maxID, int minID, String probIds) {
		try {
			if (mSQLiteDatabase != null
					&& Utils.tabbleIsExist(mSQLiteDatabase, tableName)) {
				mSQLiteDatabase.beginTransaction();
				String strCmd = "delete from %s where type='%s' and prob_id>=%d and prob_id<=%d and prob_id not in (%s)";
				strCmd = String.format(strCmd, tableName,escapeSql(fromAccount),minID,maxID,probIds);
				mSQLiteDatabase.execSQL(strCmd);
				mSQLiteDatabase.setTransactionSuccessful();
			}
		} catch (Exception ex) {
			Log.i(TAG, ex.getMessage());
		} finally {
			if (mSQLiteDatabase != null && mSQLiteDatabase.inTransaction()) mSQLiteDatabase.endTransaction();
		}
	}
	
	/**
	 * 根据ID查询出一段范围的studyForum message
	 * 
	 * @param account
	 *            类型
	 * @param friendsList
	 *            studyForum list
	 * @param maxRecordId
	 *            最大ID
	 * @param minRecordId
	 *            最小ID
	 *
	 */
	public void queryStudyForumMsgs2Show(String account, List<StudyForumModel> friendsList, int maxRecordId, int minRecordId,String selectType,String prob_type_id,String mUserCount)
	{
		// Same four filters as queryStudyForumMsgs, limited to an id range inclusive at both ends.
		// Example: minRecordId 41 and maxRecordId 50 re-read a span that paging already returned.
		// Rows are appended in descending id order, and errors are only logged, so the caller sees
		// just what was added before them.
		Cursor cursor = null;
		try {
			if (mSQLiteDatabase != null
					&& Utils.tabbleIsExist(mSQLiteDatabase, tableName)) {
				mSQLiteDatabase.beginTransaction();

				String strSql = "";
				if ("person".equals(selectType)) { // 从个人角度出发
					if (prob_type_id == null || prob_type_id.length() == 0) { // 查看全部类型
						strSql = "select *from %s where type='%s' and msg_owner='%s' and create_user_account='%s' and prob_id>=%d and prob_id<=%d order by prob_id desc";
						strSql = String.format(strSql, tableName, escapeSql(account), escapeSql(mUserCount), escapeSql(mUserCount), minRecordId, maxRecordId);
					} else { // 查看学生制定类型
						strSql = "select *from %s where type='%s' and msg_owner='%s' and prob_type_id='%s' and  create_user_account='%s' and prob_id>=%d and prob_id<=%d order by prob_id desc";
						strSql = String.format(strSql, tableName, escapeSql(account), escapeSql(mUserCount), escapeSql(prob_type_id), escapeSql(mUserCount), minRecordId, maxRecordId);
					}
				} else { // 从整个论坛角度出发
					if (prob_type_id == null || prob_type_id.length() == 0) { // 查看全部类型
						strSql = "select *from %s where type='%s' and msg_owner='%s' and prob_id>=%d and prob_id<=%d order by prob_id desc";
						strSql = String.format(strSql, tableName, escapeSql(account), escapeSql(mUserCount), minRecordId, maxRecordId);
					} else { // 查看学生制定类型
						strSql = "select *from %s where type='%s' and msg_owner='%s' and prob_type_id='%s' and prob_id>=%d and prob_id<=%d order by prob_id desc";
						strSql = String.format(strSql, tableName, escapeSql(account), escapeSql(mUserCount), escapeSql(prob_type_id), minRecordId, maxRecordId);
					}
				}

				cursor = mSQLiteDatabase.rawQuery(strSql, null);

				while (cursor.moveToNext()) {
					StudyForumModel friend = new StudyForumModel();
					queryCmd(cursor, friend);
					friendsList.add(friend);
				}
				mSQLiteDatabase.setTransactionSuccessful();
			}
		} catch (Exception ex) {
			Log.i(TAG, ex.getMessage());
		} finally {
			if (mSQLiteDatabase != null && mSQLiteDatabase.inTransaction()) mSQLiteDatabase.endTransaction();
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}
	
	/**
	 * 更新评论数
	 * @param probid  相应的帖子id
	 * @param addNum  添加的评论数
	 */
	public void updateStudyForumReplayNum(String probid,int addNum)
	{
		// A null or empty id returns before any database work.
		if(probid == null || probid.length() == 0)
		{
			return;
		}
		try {
			if (mSQLiteDatabase != null
					&& Utils.tabbleIsExist(mSQLiteDatabase, tableName)) {
				mSQLiteDatabase.beginTransaction();
				// Adds to the stored count in SQL rather than rewriting it, so concurrent local
				// changes to other columns are kept. A negative addNum formats as reply_num+-1,
				// which lowers the count. A non-numeric probid throws in parseInt and is logged.
				String strCmd = "update %s set reply_num=reply_num+%d where prob_id=%d";
				strCmd = String.format(strCmd, tableName, addNum, Integer.parseInt(probid));
				mSQLiteDatabase.execSQL(strCmd);
				mSQLiteDatabase.setTransactionSuccessful();
			}
		} catch (Exception ex) {
			Log.i(TAG, ex.getMessage());
		} finally {
			if (mSQLiteDatabase != null && mSQLiteDatabase.inTransaction()) mSQLiteDatabase.endTransaction();
		}
	}
}
