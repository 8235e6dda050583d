package com.mx.torvazo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.torvazo.model.NewsData;
import com.mx.torvazo.model.StudyNews;

import java.util.List;

/**
 * 动态: the news table "newsDb" (news items keyed by their server id) and the home page banner
 * table "homemainDb" (one row per banner, read back in insertion order).
 */
public class NewsDb {
	private final String newsDb = "newsDb";
	private final String homemainDb = "homemainDb";
	private SQLiteDatabase mSQLiteDatabase;

	/**
	 * News columns besides the key "id", {column, type, length}. recommended is 1 for a
	 * recommended item and 0 otherwise; flag is the state string handed to insertNewsLis.
	 */
	public String[][] newsParam = { { "title", "varchar", "200" }, { "picturePath", "varchar", "200" },
			{ "contents", "TEXT", "" }, { "summary", "varchar", "500" }, { "recommended", "INTEGER", "" },
			{ "newsUrl", "varchar", "200" }, { "sendusername", "varchar", "40" },
			{ "sendUsercode", "varchar", "40" }, { "sendheadphoto", "varchar", "200" },
			{ "sendtype", "varchar", "20" }, { "sendOrgid", "varchar", "40" }, { "sendorgname", "varchar", "100" },
			{ "areaid", "varchar", "40" }, { "areaname", "varchar", "100" }, { "sendtime", "varchar", "40" },
			{ "differencetime", "varchar", "40" }, { "flag", "varchar", "10" } };

	/**
	 * Banner columns besides the row key "_id": imageBmp is the picture as Base64 text, contentUrl
	 * the link opened on a tap.
	 */
	public String[][] homemainParam = { { "imageBmp", "TEXT", "" }, { "contentUrl", "varchar", "500" } };

	public NewsDb(SQLiteDatabase sqLiteDatabase) {
		mSQLiteDatabase = sqLiteDatabase;
		creatNewsTable();
	}

	/**
	 * Creates both tables when missing and adds missing columns.
	 */
	public void creatNewsTable() {
		try {
			TableHelper.createOrExtend(mSQLiteDatabase, newsDb,
					"create table %s (id varchar(40) primary key)", newsParam);
			TableHelper.createOrExtend(mSQLiteDatabase, homemainDb,
					"create table %s (_id INTEGER primary key autoincrement)", homemainParam);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops both tables.
	 * @return true if the news table was dropped
	 */
	public boolean dropTable() {
		boolean ret = TableHelper.dropTable(mSQLiteDatabase, newsDb);
		TableHelper.dropTable(mSQLiteDatabase, homemainDb);
		return ret;
	}

	/**
	 * Appends the stored home page banners to the caller's list, in the order they were stored.
	 */
	public void queryHomemain(List<StudyNews> list) {
		Cursor cursor = null;
		try {
			if (mSQLiteDatabase == null) {
				return;
			}
			String strSql = String.format("select * from %s order by _id", homemainDb);
			cursor = mSQLiteDatabase.rawQuery(strSql, null);
			while (cursor.moveToNext()) {
				StudyNews news = new StudyNews();
				news.setImageBmp(TableHelper.getString(cursor, "imageBmp"));
				news.setContentUrl(TableHelper.getString(cursor, "contentUrl"));
				list.add(news);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Replaces the stored home page banners with these, in this order, in one transaction.
	 */
	public void replaceHomemain(List<StudyNews> list) {
		if (mSQLiteDatabase == null || list == null) {
			return;
		}
		try {
			mSQLiteDatabase.beginTransaction();
			mSQLiteDatabase.delete(homemainDb, null, null);
			String sqlString = String.format("insert into %s (imageBmp,contentUrl) VALUES(?,?)", homemainDb);
			for (int i = 0; i < list.size(); i++) {
				mSQLiteDatabase.execSQL(sqlString,
						new Object[] { list.get(i).getImageBmp(), list.get(i).getContentUrl() });
			}
			mSQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mSQLiteDatabase.endTransaction();
		}
	}

	/**
	 * Stores the news items in one transaction. An item whose id is already stored is replaced.
	 * @param recommended stored for every item of the list (1 recommended, 0 not)
	 * @param flag stored for every item of the list
	 */
	public void insertNewsLis(List<NewsData> list, int recommended, String flag) {
		if (mSQLiteDatabase == null || list == null) {
			return;
		}
		try {
			mSQLiteDatabase.beginTransaction();
			String sqlString = String.format("replace into %s (id,title,picturePath,contents,summary,recommended,"
					+ "newsUrl,sendusername,sendUsercode,sendheadphoto,sendtype,sendOrgid,sendorgname,areaid,"
					+ "areaname,sendtime,differencetime,flag) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", newsDb);
			for (int i = 0; i < list.size(); i++) {
				NewsData news = list.get(i);
				mSQLiteDatabase.execSQL(sqlString, new Object[] { news.getId(), news.getTitle(),
						news.getPicturePath(), news.getContents(), news.getSummary(), recommended,
						news.getNewsUrl(), news.getSendusername(), news.getSendUsercode(),
						news.getSendheadphoto(), news.getSendtype(), news.getSendOrgid(),
						news.getSendorgname(), news.getAreaid(), news.getAreaname(), news.getSendtime(),
						news.getDifferencetime(), flag });
			}
			mSQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mSQLiteDatabase.endTransaction();
		}
	}
}
