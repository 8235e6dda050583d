/*
 * Manages two tables through one object. The news table is this helper's own, keyed by the server
 * id, and the banner table is a second TableHelper held in homemain. Creating and dropping act on
 * both. Banners are replaced wholesale in insertion order, and news items are upserted with
 * replace, so repeated downloads overwrite rows instead of duplicating them.
 */
package com.mx.torvazo.db;

import android.database.sqlite.SQLiteDatabase;

import com.mx.torvazo.model.NewsData;
import com.mx.torvazo.model.StudyNews;

import java.util.List;

/**
 * 动态: the news table "newsDb" (news items keyed by their server id) and the home page banner
 * table "homemainDb" (one row per banner, read back in insertion order).
 */
public class NewsDb extends TableHelper {
	private final String newsDb = "newsDb";
	private final String homemainDb = "homemainDb";

	/**
	 * News columns besides the key "id". recommended is 1 for a recommended item and 0 otherwise;
	 * flag is the state string handed to insertNewsLis.
	 */
	private static final String[][] newsParam = { { "title", "varchar", "200" }, { "picturePath", "varchar", "200" },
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
	private static final String[][] homemainParam = { { "imageBmp", "TEXT", "" },
			{ "contentUrl", "varchar", "500" } };

	/**
	 * A separate helper so that homemain.query puts the banner table name in place of %s; it uses
	 * the same database as this object.
	 */
	private final TableHelper homemain;

	public NewsDb(SQLiteDatabase sqLiteDatabase) {
		super(sqLiteDatabase, "newsDb", "id varchar(40) primary key", newsParam);
		// The super constructor has already created the news table; this line creates the banner
		// table the same way.
		homemain = new TableHelper(sqLiteDatabase, homemainDb, AUTO_ID, homemainParam);
	}

	/**
	 * Creates both tables when missing and adds missing columns.
	 */
	public void creatNewsTable() {
		create();
		homemain.create();
	}

	/**
	 * Drops both tables.
	 * @return true if the news table was dropped
	 */
	@Override
	public boolean dropTable() {
		boolean ret = super.dropTable();
		homemain.dropTable();
		return ret;
	}

	/**
	 * Appends the stored home page banners to the caller's list, in the order they were stored.
	 */
	public void queryHomemain(final List<StudyNews> list) {
		homemain.query("select * from %s order by _id", null, c -> {
			StudyNews news = new StudyNews();
			news.setImageBmp(getString(c, "imageBmp"));
			news.setContentUrl(getString(c, "contentUrl"));
			list.add(news);
		});
	}

	/**
	 * Replaces the stored home page banners with these, in this order, in one transaction.
	 */
	public void replaceHomemain(final List<StudyNews> list) {
		// A null list leaves the stored banners untouched, unlike an empty list, which clears
		// them.
		if (list == null) {
			return;
		}
		final String sqlString = String.format("insert into %s (imageBmp,contentUrl) VALUES(?,?)", homemainDb);
		// The transaction begins on the shared database, so it covers the banner writes too. An
		// exception during the inserts also rolls back the delete.
		transaction(() -> {
			mSQLiteDatabase.delete(homemainDb, null, null);
			for (StudyNews news : list) {
				// Each banner gets the next _id, which queryHomemain orders by, so list order is
				// kept.
				mSQLiteDatabase.execSQL(sqlString, new Object[] { news.getImageBmp(), news.getContentUrl() });
			}
		});
	}

	/**
	 * Stores the news items in one transaction. An item whose id is already stored is replaced.
	 * @param recommended stored for every item of the list (1 recommended, 0 not)
	 * @param flag stored for every item of the list
	 */
	public void insertNewsLis(final List<NewsData> list, final int recommended, final String flag) {
		// A null list stores nothing; an empty list also stores nothing but still opens and
		// commits an empty transaction.
		if (list == null) {
			return;
		}
		// SQLite's replace deletes any row with the same id and inserts a new one, so every
		// column, recommended and flag included, takes this call's values.
		final String sqlString = String.format("replace into %s (id,title,picturePath,contents,summary,recommended,"
				+ "newsUrl,sendusername,sendUsercode,sendheadphoto,sendtype,sendOrgid,sendorgname,areaid,"
				+ "areaname,sendtime,differencetime,flag) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", newsDb);
		transaction(() -> {
			for (NewsData news : list) {
				mSQLiteDatabase.execSQL(sqlString, new Object[] { news.getId(), news.getTitle(),
						news.getPicturePath(), news.getContents(), news.getSummary(), recommended,
						news.getNewsUrl(), news.getSendusername(), news.getSendUsercode(),
						news.getSendheadphoto(), news.getSendtype(), news.getSendOrgid(),
						news.getSendorgname(), news.getAreaid(), news.getAreaname(), news.getSendtime(),
						news.getDifferencetime(), flag });
			}
		});
	}
}
