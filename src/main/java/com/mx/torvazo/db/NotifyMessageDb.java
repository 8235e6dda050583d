package com.mx.torvazo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.torvazo.model.StudyMessage;

import java.util.List;

/**
 * 系统消息: the message table "notifyMessageDb". Each row is one chat or notify message.
 * groupJid is the conversation it is listed under (the peer's jid, or "xinpengyou" for friend
 * requests) and status is 0 unread, 1 read. For a friend request (messageType 200) the to* columns
 * hold the requester and note holds "jid,name,imageUrl" of the requester.
 */
public class NotifyMessageDb {
	private final String notifyMessageDb = "notifyMessageDb";
	private SQLiteDatabase mSQLiteDatabase;

	/**
	 * Columns besides the row key "_id", {column, type, length}.
	 */
	public String[][] param = { { "groupJid", "varchar", "100" }, { "status", "INTEGER", "" },
			{ "messageType", "INTEGER", "" }, { "level", "INTEGER", "" }, { "fromJID", "varchar", "100" },
			{ "fromName", "varchar", "100" }, { "fromImageURL", "varchar", "200" }, { "toJid", "varchar", "100" },
			{ "toName", "varchar", "100" }, { "toImageURL", "varchar", "200" }, { "textContent", "TEXT", "" },
			{ "imgContent", "varchar", "500" }, { "notifyUrl", "varchar", "500" },
			{ "messageTitle", "varchar", "200" }, { "note", "varchar", "500" } };

	public NotifyMessageDb(SQLiteDatabase sqLiteDatabase) {
		mSQLiteDatabase = sqLiteDatabase;
		createChatMessage();
	}

	/**
	 * Creates the message table when missing and adds missing columns.
	 */
	public void createChatMessage() {
		try {
			TableHelper.createOrExtend(mSQLiteDatabase, notifyMessageDb,
					"create table %s (_id INTEGER primary key autoincrement)", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return true if the table was dropped
	 */
	public boolean dropTable() {
		return TableHelper.dropTable(mSQLiteDatabase, notifyMessageDb);
	}

	private StudyMessage qureyReturn(Cursor cursor) {
		StudyMessage message = new StudyMessage();
		message.setMessageType(TableHelper.getInt(cursor, "messageType"));
		message.setLevel(TableHelper.getInt(cursor, "level"));
		message.setFromJID(TableHelper.getString(cursor, "fromJID"));
		message.setFromName(TableHelper.getString(cursor, "fromName"));
		message.setFromImageURL(TableHelper.getString(cursor, "fromImageURL"));
		message.setToJid(TableHelper.getString(cursor, "toJid"));
		message.setToName(TableHelper.getString(cursor, "toName"));
		message.setToImageURL(TableHelper.getString(cursor, "toImageURL"));
		message.setTextContent(TableHelper.getString(cursor, "textContent"));
		message.setImgContent(TableHelper.getString(cursor, "imgContent"));
		message.setNotifyUrl(TableHelper.getString(cursor, "notifyUrl"));
		message.setMessageTitle(TableHelper.getString(cursor, "messageTitle"));
		message.setNote(TableHelper.getString(cursor, "note"));
		return message;
	}

	/**
	 * Sets the status (0 unread, 1 read) of every message listed under groupJid.
	 */
	public void updateMessageStatusByGroupJid(int status, String groupJid) {
		try {
			if (mSQLiteDatabase != null) {
				String strSql = String.format("update %s set status=? where groupJid=?", notifyMessageDb);
				mSQLiteDatabase.execSQL(strSql, new Object[] { status, groupJid == null ? "" : groupJid });
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Appends the stored messages of that type to the caller's list, oldest first.
	 */
	public void queryChatMessageListByMessageType(List<StudyMessage> list, int messageType) {
		Cursor cursor = null;
		try {
			if (mSQLiteDatabase == null) {
				return;
			}
			String strSql = String.format("select * from %s where messageType=? order by _id", notifyMessageDb);
			cursor = mSQLiteDatabase.rawQuery(strSql, new String[] { String.valueOf(messageType) });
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
	 * Deletes the friend requests (messageType 200) of the requester jid, that is the rows whose
	 * note starts with "jid,".
	 */
	public void deleteAddMessage(String jid) {
		try {
			if (mSQLiteDatabase != null && jid != null) {
				String prefix = jid + ",";
				String strSql = String.format("delete from %s where messageType=200 and substr(note,1,?)=?",
						notifyMessageDb);
				mSQLiteDatabase.execSQL(strSql, new Object[] { prefix.length(), prefix });
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Deletes every stored message; the table stays.
	 */
	public void deleteAllMessage() {
		try {
			if (mSQLiteDatabase != null) {
				mSQLiteDatabase.execSQL(String.format("delete from %s", notifyMessageDb));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stores the message's imgContent (the local file of a downloaded picture) as the image path
	 * of its stored row. StudyMessage carries no row id, so the row is found by its sender,
	 * receiver, type, level and text among the rows whose image is still a remote address
	 * (http:// or https://); when several match, the oldest one is updated.
	 * @return true if a row was updated
	 */
	public boolean setMessageImagePath(StudyMessage message) {
		Cursor cursor = null;
		try {
			if (mSQLiteDatabase == null || message == null) {
				return false;
			}
			String strSql = String.format("select _id from %s where ifnull(fromJID,'')=? and ifnull(toJid,'')=?"
					+ " and messageType=? and level=? and ifnull(textContent,'')=?"
					+ " and (imgContent like 'http://%%' or imgContent like 'https://%%') order by _id limit 1",
					notifyMessageDb);
			cursor = mSQLiteDatabase.rawQuery(strSql, new String[] { nvl(message.getFromJID()),
					nvl(message.getToJid()), String.valueOf(message.getMessageType()),
					String.valueOf(message.getLevel()), nvl(message.getTextContent()) });
			if (!cursor.moveToFirst()) {
				return false;
			}
			long id = cursor.getLong(0);
			String updateSql = String.format("update %s set imgContent=? where _id=?", notifyMessageDb);
			mSQLiteDatabase.execSQL(updateSql, new Object[] { message.getImgContent(), id });
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Stores one message under the conversation groupJid with the status (0 unread, 1 read).
	 */
	public void insertMessage(StudyMessage message, String groupJid, int status) {
		try {
			if (mSQLiteDatabase != null) {
				String strSql = String.format("insert into %s (groupJid,status,messageType,level,fromJID,fromName,"
						+ "fromImageURL,toJid,toName,toImageURL,textContent,imgContent,notifyUrl,messageTitle,note)"
						+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", notifyMessageDb);
				mSQLiteDatabase.execSQL(strSql, new Object[] { nvl(groupJid), status, message.getMessageType(),
						message.getLevel(), message.getFromJID(), message.getFromName(), message.getFromImageURL(),
						message.getToJid(), message.getToName(), message.getToImageURL(), message.getTextContent(),
						message.getImgContent(), message.getNotifyUrl(), message.getMessageTitle(),
						message.getNote() });
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Appends the messages of the messages page, newest first: every stored message except the
	 * friend requests (messageType 200), which the page shows as one "新朋友" row.
	 */
	public void queryRecentMessageList(List<StudyMessage> list) {
		Cursor cursor = null;
		try {
			if (mSQLiteDatabase == null) {
				return;
			}
			String strSql = String.format("select * from %s where messageType<>200 order by _id desc", notifyMessageDb);
			cursor = mSQLiteDatabase.rawQuery(strSql, null);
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
	 * @param groupJid a conversation, or null for all of them
	 * @return how many of its messages are unread (status 0)
	 */
	public int queryUnreadCount(String groupJid) {
		Cursor cursor = null;
		try {
			if (mSQLiteDatabase == null) {
				return 0;
			}
			if (groupJid == null) {
				cursor = mSQLiteDatabase.rawQuery(
						String.format("select count(*) from %s where status=0", notifyMessageDb), null);
			} else {
				cursor = mSQLiteDatabase.rawQuery(
						String.format("select count(*) from %s where status=0 and groupJid=?", notifyMessageDb),
						new String[] { groupJid });
			}
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	private static String nvl(String value) {
		return value == null ? "" : value;
	}
}
