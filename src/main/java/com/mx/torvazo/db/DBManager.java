/*
 * Holds one SQLite database per signed-in account and builds the table helper objects over that
 * shared handle. Instance creates the single object and opens the database. OpenDatabase picks the
 * file from the stored account username and creates each helper. It then compares a version string
 * stored per account, and on a mismatch rebuilds a subset of tables. closeDatabase clears the
 * single object so that the next Instance call opens the database again.
 */
package com.mx.torvazo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.mx.torvazo.utils.PreferencesUtils;

public class DBManager {
	/**
	 * The shared object is assigned before OpenDatabase runs, so calls to Instance made during
	 * opening get this same object back.
	 */
	private static DBManager instance;
	private final int BUFFER_SIZE = 400000;
    public static final String PACKAGE_NAME = "com.mx.dj.bagui";
    /**
     * Compared with the string stored under the account's username; changing it makes the next
     * open of each account rebuild the tables in dorpTable.
     */
    private String dbVersion = "1.0.0.1";
    private SQLiteDatabase mSQLiteDatabase;
  
    
    /**
     * 聊天数据库
     */
    private ClusterDb mClusterDb;
    
    /**
     * 通讯录数据库表
     */
    private RousterDb mRousterDb;
    
    /**
     * 我的收藏
     */
    private MySettingDb mMySettingDb;
    
    /**
     * 系统消息
     */
    private NotifyMessageDb mNotifyMessageDb;
    /**
     * 动态
     */
    private NewsDb mNewsDb;

    private BusinessDb businessDb;
    
    /**
     * 课程问答
     */
    private MyQuestionTable myQuestionTable;

    private ClazzCircleTable fcTable;
    
    private StudyForumTable studyForumTable;
    
    /**
     * 播放记录
     */
    private tbPlayLog mPlayLog;
    
	public DBManager() {
	}

	/**
	 * When OpenDatabase fails, for example with no stored username, the object is still kept, with
	 * a null handle and null helpers, until closeDatabase clears it.
	 */
	public static DBManager Instance(Context context) {			
		if (instance == null) {
			instance = new DBManager();
			instance.OpenDatabase(context);
		}
		
		return instance;
	}

    public synchronized boolean OpenDatabase(Context context) {
        boolean bRet = false;
        try
        {
            // For a data directory of "/data" and username "user1", the path becomes
            // "/data/data/com.mx.dj.bagui/user1", one database file per account.
            String DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + PACKAGE_NAME + "/";
            String username = PreferencesUtils.getSharePreStr(context, "account_username");
            username = username.trim();
            // A username that is empty after trimming returns false before any file is opened.
            if(username==null || username.length()==0){
                return false;
            }
            
            DB_PATH = DB_PATH + username;    
            Log.i("OpenDatabase", DB_PATH);
            
            // An already open handle is kept, so a repeat call only rebuilds the helpers over the
            // same database.
            if(mSQLiteDatabase == null){
                mSQLiteDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            }
            
            mClusterDb = new ClusterDb(mSQLiteDatabase,username);
            mRousterDb = new RousterDb(mSQLiteDatabase);
            mMySettingDb = new MySettingDb(mSQLiteDatabase);
            mNotifyMessageDb = new NotifyMessageDb(mSQLiteDatabase);
            mNewsDb = new NewsDb(mSQLiteDatabase);
            // Building BusinessDb here creates or upgrades its table right away.
            businessDb = new BusinessDb(mSQLiteDatabase);
            myQuestionTable = new MyQuestionTable(mSQLiteDatabase);
            mPlayLog = new tbPlayLog(mSQLiteDatabase);
            fcTable = new ClazzCircleTable(mSQLiteDatabase);
            studyForumTable = new StudyForumTable(mSQLiteDatabase);
            String dbVersionUser = PreferencesUtils.getSharePreStr(context, username);
            // A missing or different stored version triggers the rebuild. The current version is
            // then stored, so the rebuild runs once per account for each version change.
            if (dbVersionUser==null||dbVersionUser.length()<=0||!dbVersionUser.equals(dbVersion)) {
            	// Instance returns this same object here, because instance is already set, so no
            	// second database is opened.
            	Instance(context).dorpTable();
            	PreferencesUtils.putSharePre(context, username, dbVersion);
			}
            
            bRet = true;
        
        }
        catch(Exception ex){
            ex.printStackTrace();
        }      

        return bRet;
    }
    
    /**
     * 获取群组表操作类
     * @return
     */
    public ClazzCircleTable getFriendCircleTable() {
    	return fcTable;
    }
    
    /**
     * 通讯录数据库
     * @return
     */
    public RousterDb getRousterDb() {
        return mRousterDb;
    }
    
    /**
     * 获取个人设置
     * @return
     */
    public MySettingDb getMySettingDb(){
    	return mMySettingDb;
    }
    
    /**
     * 消息数据库
     * @return
     */
    public NotifyMessageDb getNotifyMessageDb() {
        return mNotifyMessageDb;
    }

    /**
     * 获动态操作类
     * @return
     */
    public NewsDb  getNewsDb() {
	return  mNewsDb;
    }
    
    /**
     * 获取群组操作类
     * @return
     */
    public ClusterDb getClusterDb() {
        return mClusterDb;
    }
    
    /**
     * 获取业务操作类
     * @return
     */
    public BusinessDb getBusinessDb() {
    	return businessDb;
    }
    
    /**
     * 获取课程数据库
     * @return
     */
    public MyQuestionTable getMyQuestionTable(){
    	return myQuestionTable;
    }
    
    /**
     * 获取论坛问答
     * @return
     */
    public StudyForumTable getStudyForumTable(){
    	return studyForumTable;
    }
    
    /**
     * 获取播放记录
     */
    public tbPlayLog getTbPlayLog(){
    	return mPlayLog;
    }
    
    /**
     * 重建通讯录、设置、消息、动态和业务表格，并且删除其数据
     */
    public void dorpTable(){
    	if (mRousterDb!=null) {
    		mRousterDb.dropTable();
    		mRousterDb.createRousterTable();
		}
    	if (mMySettingDb!=null) {
    		mMySettingDb.dropTable();
    		mMySettingDb.createMySettingTable();
    	}
    	if (mNotifyMessageDb != null) {
    		mNotifyMessageDb.dropTable();
    		mNotifyMessageDb.createChatMessage();
		}
    	if (mNewsDb != null) {
    		mNewsDb.dropTable();
    		mNewsDb.creatNewsTable();
		}
    	if (businessDb != null) {
    		businessDb.dropTable();
    		businessDb.createTable();
		}
    }
	
	/**
	 * Clearing instance makes the next Instance call open the database again, possibly for another
	 * account. instance is cleared even when no database was opened or close throws.
	 */
	public synchronized void closeDatabase(){
	    try {
	        if (mSQLiteDatabase != null) {
	            mSQLiteDatabase.close();
	        }
	    } catch (Exception ex){
	        
	    }
	    instance = null;
	}
}
