package com.mx.torvazo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyRouster;

import java.util.List;

/**
 * 通讯录: the contact table "rousterDb". Each row is one contact in one group (groupId, e.g.
 * "psub" for subscription accounts); a contact listed in two groups has two rows. type is the
 * contact kind (0 notify/subscribe account, 1 person).
 */
public class RousterDb {
	private final String rousterDb = "rousterDb";
	private SQLiteDatabase mSQLiteDatabase;

	/**
	 * Columns besides the row key "_id", {column, type, length}.
	 */
	public String[][] param = { { "jid", "varchar", "100" }, { "groupId", "varchar", "40" },
			{ "type", "INTEGER", "" }, { "nickName", "varchar", "100" }, { "headUrl", "varchar", "200" },
			{ "headImage", "BLOB", "" }, { "sex", "varchar", "10" }, { "bday", "varchar", "40" },
			{ "local", "varchar", "100" }, { "signature", "varchar", "200" }, { "note", "varchar", "200" },
			{ "phone", "varchar", "40" }, { "role", "varchar", "10" }, { "orgname", "varchar", "100" },
			{ "public_type", "varchar", "40" }, { "level", "INTEGER", "" }, { "groupName", "varchar", "100" } };

	public RousterDb(SQLiteDatabase sqLiteDatabase) {
		mSQLiteDatabase = sqLiteDatabase;
		createRousterTable();
	}

	/**
	 * Creates the contact table when missing and adds missing columns.
	 */
	public void createRousterTable() {
		try {
			TableHelper.createOrExtend(mSQLiteDatabase, rousterDb,
					"create table %s (_id INTEGER primary key autoincrement)", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return true if the table was dropped
	 */
	public boolean dropTable() {
		return TableHelper.dropTable(mSQLiteDatabase, rousterDb);
	}

	private StudyRouster qureyReturn(Cursor cursor) {
		StudyRouster rouster = new StudyRouster();
		rouster.setJid(TableHelper.getString(cursor, "jid"));
		rouster.setGroupId(TableHelper.getString(cursor, "groupId"));
		rouster.setType(TableHelper.getInt(cursor, "type"));
		rouster.setNickName(TableHelper.getString(cursor, "nickName"));
		rouster.setHeadUrl(TableHelper.getString(cursor, "headUrl"));
		int index = cursor.getColumnIndex("headImage");
		if (index >= 0 && !cursor.isNull(index)) {
			rouster.setHeadImage(cursor.getBlob(index));
		}
		rouster.setSex(TableHelper.getString(cursor, "sex"));
		rouster.setBDAY(TableHelper.getString(cursor, "bday"));
		rouster.setLocal(TableHelper.getString(cursor, "local"));
		rouster.setSignature(TableHelper.getString(cursor, "signature"));
		rouster.setNote(TableHelper.getString(cursor, "note"));
		rouster.setPhone(TableHelper.getString(cursor, "phone"));
		rouster.setROLE(TableHelper.getString(cursor, "role"));
		rouster.setORGNAME(TableHelper.getString(cursor, "orgname"));
		rouster.setPublic_Type(TableHelper.getString(cursor, "public_type"));
		rouster.setLevel(TableHelper.getInt(cursor, "level"));
		return rouster;
	}

	/**
	 * Finds a contact by jid.
	 * @param groupId the group to look in; "" (or null) looks in every group and takes the first
	 *            row stored
	 * @return the contact, or null when it is not stored
	 */
	public StudyRouster queryByJid(String groupId, String jid) {
		Cursor cursor = null;
		StudyRouster rouster = null;
		try {
			if (mSQLiteDatabase == null) {
				return null;
			}
			if (groupId == null || groupId.length() == 0) {
				String strSql = String.format("select * from %s where jid=? order by _id limit 1", rousterDb);
				cursor = mSQLiteDatabase.rawQuery(strSql, new String[] { jid == null ? "" : jid });
			} else {
				String strSql = String.format("select * from %s where jid=? and groupId=? order by _id limit 1",
						rousterDb);
				cursor = mSQLiteDatabase.rawQuery(strSql, new String[] { jid == null ? "" : jid, groupId });
			}
			if (cursor.moveToFirst()) {
				rouster = qureyReturn(cursor);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rouster;
	}

	/**
	 * Appends the contacts of a group with the given type to the caller's list, in the order
	 * they were stored.
	 */
	public void queryRousterByGroupId(String groupId, List<StudyRouster> list, int type) {
		Cursor cursor = null;
		try {
			if (mSQLiteDatabase == null) {
				return;
			}
			String strSql = String.format("select * from %s where groupId=? and type=? order by _id", rousterDb);
			cursor = mSQLiteDatabase.rawQuery(strSql,
					new String[] { groupId == null ? "" : groupId, String.valueOf(type) });
			while (cursor.moveToNext()) {
				list.add(qureyReturn(cursor));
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
	 * Replaces the stored roster with these groups: one row per contact and group, in list order;
	 * the group's name is kept with each row.
	 */
	public void insertRousterGroups(List<StudyGroup> groups) {
		if (mSQLiteDatabase == null) {
			return;
		}
		try {
			mSQLiteDatabase.beginTransaction();
			mSQLiteDatabase.execSQL(String.format("delete from %s", rousterDb));
			String strSql = String.format("insert into %s (jid,groupId,groupName,type,nickName,headUrl,headImage,sex,"
					+ "bday,local,signature,note,phone,role,orgname,public_type,level)"
					+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", rousterDb);
			for (StudyGroup group : groups) {
				for (StudyRouster r : group.getRousterList()) {
					mSQLiteDatabase.execSQL(strSql, new Object[] { r.getJid(), group.getId(), group.getName(),
							r.getType(), r.getNickName(), r.getHeadUrl(), r.getHeadImage(), r.getSex(), r.getBDAY(),
							r.getLocal(), r.getSignature(), r.getNote(), r.getPhone(), r.getROLE(), r.getORGNAME(),
							r.getPublic_Type(), r.getLevel() });
				}
			}
			mSQLiteDatabase.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				mSQLiteDatabase.endTransaction();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Appends the stored roster as groups, in the order insertRousterGroups stored them (a group
	 * without contacts is not stored, so it does not come back).
	 */
	public void queryRousterGroups(List<StudyGroup> groups) {
		Cursor cursor = null;
		try {
			if (mSQLiteDatabase == null) {
				return;
			}
			cursor = mSQLiteDatabase.rawQuery(String.format("select * from %s order by _id", rousterDb), null);
			StudyGroup group = null;
			while (cursor.moveToNext()) {
				StudyRouster rouster = qureyReturn(cursor);
				if (group == null || !group.getId().equals(rouster.getGroupId())) {
					group = null;
					for (StudyGroup g : groups) {
						if (g.getId().equals(rouster.getGroupId())) {
							group = g;
						}
					}
					if (group == null) {
						group = new StudyGroup();
						group.setId(rouster.getGroupId());
						group.setName(TableHelper.getString(cursor, "groupName"));
						groups.add(group);
					}
				}
				group.addRouster(rouster);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
