/*
 * Caches the contact roster. insertRousterGroups flattens a list of groups into one row per
 * contact, carrying the group's id and name on each row. queryRousterGroups rebuilds the groups
 * from rows read in _id order, and single lookups by jid and per-group lists by type read the same
 * rows through qureyReturn. The whole table is replaced in one transaction on each store.
 */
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
public class RousterDb extends TableHelper {
	private final String rousterDb = "rousterDb";
	private static final String[][] param = { { "jid", "varchar", "100" }, { "groupId", "varchar", "40" },
			{ "type", "INTEGER", "" }, { "nickName", "varchar", "100" }, { "headUrl", "varchar", "200" },
			{ "headImage", "BLOB", "" }, { "sex", "varchar", "10" }, { "bday", "varchar", "40" },
			{ "local", "varchar", "100" }, { "signature", "varchar", "200" }, { "note", "varchar", "200" },
			{ "phone", "varchar", "40" }, { "role", "varchar", "10" }, { "orgname", "varchar", "100" },
			{ "public_type", "varchar", "40" }, { "level", "INTEGER", "" }, { "groupName", "varchar", "100" } };

	public RousterDb(SQLiteDatabase sqLiteDatabase) {
		super(sqLiteDatabase, "rousterDb", AUTO_ID, param);
	}

	/**
	 * Creates the contact table when missing and adds missing columns.
	 */
	public void createRousterTable() {
		create();
	}

	/**
	 * Rebuilds one contact; groupName belongs to the group and is read separately by
	 * queryRousterGroups.
	 */
	private static StudyRouster qureyReturn(Cursor cursor) {
		StudyRouster rouster = new StudyRouster();
		rouster.setJid(getString(cursor, "jid"));
		rouster.setGroupId(getString(cursor, "groupId"));
		rouster.setType(getInt(cursor, "type"));
		rouster.setNickName(getString(cursor, "nickName"));
		rouster.setHeadUrl(getString(cursor, "headUrl"));
		int index = cursor.getColumnIndex("headImage");
		// headImage is left unset when the column is missing or NULL, unlike the text columns,
		// which become "" through getString.
		if (index >= 0 && !cursor.isNull(index)) {
			rouster.setHeadImage(cursor.getBlob(index));
		}
		rouster.setSex(getString(cursor, "sex"));
		rouster.setBDAY(getString(cursor, "bday"));
		rouster.setLocal(getString(cursor, "local"));
		rouster.setSignature(getString(cursor, "signature"));
		rouster.setNote(getString(cursor, "note"));
		rouster.setPhone(getString(cursor, "phone"));
		rouster.setROLE(getString(cursor, "role"));
		rouster.setORGNAME(getString(cursor, "orgname"));
		rouster.setPublic_Type(getString(cursor, "public_type"));
		rouster.setLevel(getInt(cursor, "level"));
		return rouster;
	}

	/**
	 * Finds a contact by jid.
	 * @param groupId the group to look in; "" (or null) looks in every group and takes the first
	 *            row stored
	 * @return the contact, or null when it is not stored
	 */
	public StudyRouster queryByJid(String groupId, String jid) {
		final StudyRouster[] rouster = { null };
		// A null jid is searched as "", so it finds only contacts stored with an empty jid; a
		// stored NULL jid never matches.
		String j = jid == null ? "" : jid;
		// With groupId "" and a contact stored in group "a" and then in group "b", the row from
		// "a" comes back because it has the lower _id.
		if (groupId == null || groupId.length() == 0) {
			query("select * from %s where jid=? order by _id limit 1", new String[] { j },
					c -> rouster[0] = qureyReturn(c));
		} else {
			query("select * from %s where jid=? and groupId=? order by _id limit 1", new String[] { j, groupId },
					c -> rouster[0] = qureyReturn(c));
		}
		return rouster[0];
	}

	/**
	 * Appends the contacts of a group with the given type to the caller's list, in the order
	 * they were stored.
	 */
	public void queryRousterByGroupId(String groupId, final List<StudyRouster> list, int type) {
		query("select * from %s where groupId=? and type=? order by _id",
				new String[] { groupId == null ? "" : groupId, String.valueOf(type) }, c -> list.add(qureyReturn(c)));
	}

	/**
	 * Replaces the stored roster with these groups: one row per contact and group, in list order;
	 * the group's name is kept with each row.
	 */
	public void insertRousterGroups(final List<StudyGroup> groups) {
		final String strSql = String.format("insert into %s (jid,groupId,groupName,type,nickName,headUrl,headImage,sex,"
				+ "bday,local,signature,note,phone,role,orgname,public_type,level)"
				+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", rousterDb);
		transaction(() -> {
			// The delete and the inserts run in one transaction. If a group's contact list is
			// null, the exception rolls everything back and the old roster stays.
			mSQLiteDatabase.delete(rousterDb, null, null);
			for (StudyGroup group : groups) {
				for (StudyRouster r : group.getRousterList()) {
					// Seventeen values in the column order of strSql; headImage goes in as a byte
					// array and is stored as a BLOB.
					mSQLiteDatabase.execSQL(strSql, new Object[] { r.getJid(), group.getId(), group.getName(),
							r.getType(), r.getNickName(), r.getHeadUrl(), r.getHeadImage(), r.getSex(), r.getBDAY(),
							r.getLocal(), r.getSignature(), r.getNote(), r.getPhone(), r.getROLE(), r.getORGNAME(),
							r.getPublic_Type(), r.getLevel() });
				}
			}
		});
	}

	/**
	 * Appends the stored roster as groups, in the order insertRousterGroups stored them (a group
	 * without contacts is not stored, so it does not come back).
	 */
	public void queryRousterGroups(final List<StudyGroup> groups) {
		final StudyGroup[] last = { null };
		query("select * from %s order by _id", null, c -> {
			StudyRouster rouster = qureyReturn(c);
			StudyGroup group = last[0];
			// Rows of one group arrive together, so the previous row's group is reused; the
			// caller's list is searched only when the groupId changes.
			if (group == null || !group.getId().equals(rouster.getGroupId())) {
				group = null;
				// The whole list is scanned, so if it holds two groups with the same id, rows go
				// to the later one. A group already in the caller's list has the rows appended to
				// it.
				for (StudyGroup g : groups) {
					if (g.getId().equals(rouster.getGroupId())) {
						group = g;
					}
				}
				// For rows in groups a, a, b, a: group a is made on row one and reused on row two,
				// b is made on row three, and row four finds a again by the search.
				if (group == null) {
					group = new StudyGroup();
					group.setId(rouster.getGroupId());
					group.setName(getString(c, "groupName"));
					groups.add(group);
				}
			}
			group.addRouster(rouster);
			last[0] = group;
		});
	}
}
