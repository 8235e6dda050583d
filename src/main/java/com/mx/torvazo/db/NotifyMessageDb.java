/*
 * Stores chat and notify messages in one table and answers the queries of the message pages: lists
 * per type oldest first, the recent list newest first without friend requests, unread counts per
 * conversation or overall, and status updates per conversation. Text arguments pass through nvl,
 * because a SQL = comparison never matches NULL. StudyMessage carries no row key, so
 * setMessageImagePath finds its row by content.
 */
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
public class NotifyMessageDb extends TableHelper {
	private static final String[][] param = { { "groupJid", "varchar", "100" }, { "status", "INTEGER", "" },
			{ "messageType", "INTEGER", "" }, { "level", "INTEGER", "" }, { "fromJID", "varchar", "100" },
			{ "fromName", "varchar", "100" }, { "fromImageURL", "varchar", "200" }, { "toJid", "varchar", "100" },
			{ "toName", "varchar", "100" }, { "toImageURL", "varchar", "200" }, { "textContent", "TEXT", "" },
			{ "imgContent", "varchar", "500" }, { "notifyUrl", "varchar", "500" },
			{ "messageTitle", "varchar", "200" }, { "note", "varchar", "500" } };

	public NotifyMessageDb(SQLiteDatabase sqLiteDatabase) {
		super(sqLiteDatabase, "notifyMessageDb", AUTO_ID, param);
	}

	/**
	 * Creates the message table when missing and adds missing columns.
	 */
	public void createChatMessage() {
		create();
	}

	/**
	 * Maps the message columns back. groupJid and status are not copied into the model, and
	 * missing or NULL columns come back as "" or 0.
	 */
	private static StudyMessage qureyReturn(Cursor cursor) {
		StudyMessage message = new StudyMessage();
		message.setMessageType(getInt(cursor, "messageType"));
		message.setLevel(getInt(cursor, "level"));
		message.setFromJID(getString(cursor, "fromJID"));
		message.setFromName(getString(cursor, "fromName"));
		message.setFromImageURL(getString(cursor, "fromImageURL"));
		message.setToJid(getString(cursor, "toJid"));
		message.setToName(getString(cursor, "toName"));
		message.setToImageURL(getString(cursor, "toImageURL"));
		message.setTextContent(getString(cursor, "textContent"));
		message.setImgContent(getString(cursor, "imgContent"));
		message.setNotifyUrl(getString(cursor, "notifyUrl"));
		message.setMessageTitle(getString(cursor, "messageTitle"));
		message.setNote(getString(cursor, "note"));
		return message;
	}

	/**
	 * Sets the status (0 unread, 1 read) of every message listed under groupJid.
	 */
	public void updateMessageStatusByGroupJid(int status, String groupJid) {
		// insertMessage stores a null groupJid as "", so passing null here still reaches those
		// rows.
		exec("update %s set status=? where groupJid=?", status, nvl(groupJid));
	}

	/**
	 * Appends the stored messages of that type to the caller's list, oldest first.
	 */
	public void queryChatMessageListByMessageType(final List<StudyMessage> list, int messageType) {
		query("select * from %s where messageType=? order by _id", new String[] { String.valueOf(messageType) },
				c -> list.add(qureyReturn(c)));
	}

	/**
	 * Deletes the friend requests (messageType 200) of the requester jid, that is the rows whose
	 * note starts with "jid,".
	 */
	public void deleteAddMessage(String jid) {
		if (jid != null) {
			String prefix = jid + ",";
			// substr takes the first prefix.length() characters. For jid "a@x" the prefix is
			// "a@x," (4 chars): the note "a@x,Ann,u.png" matches, while "a@xy,Bo,v.png" does not.
			// A like pattern would also treat % and _ in the jid as wildcards.
			exec("delete from %s where messageType=200 and substr(note,1,?)=?", prefix.length(), prefix);
		}
	}

	/**
	 * Deletes every stored message; the table stays.
	 */
	public void deleteAllMessage() {
		exec("delete from %s");
	}

	/**
	 * Stores the message's imgContent (the local file of a downloaded picture) as the image path
	 * of its stored row. StudyMessage carries no row id, so the row is found by its sender,
	 * receiver, type, level and text among the rows whose image is still a remote address
	 * (http:// or https://); when several match, the oldest one is updated.
	 * @return true if a row was updated
	 */
	public boolean setMessageImagePath(StudyMessage message) {
		if (message == null) {
			return false;
		}
		// Stays -1 when the query finds no row or fails, since autoincrement _id values start at
		// 1.
		final long[] id = { -1 };
		// ifnull turns stored NULLs into "" to match the nvl'd arguments, and %% becomes a single
		// % for like after format. Requiring a remote address skips rows that already hold a local
		// path, so a second identical message updates the next such row.
		query("select _id from %s where ifnull(fromJID,'')=? and ifnull(toJid,'')=?"
				+ " and messageType=? and level=? and ifnull(textContent,'')=?"
				+ " and (imgContent like 'http://%%' or imgContent like 'https://%%') order by _id limit 1",
				new String[] { nvl(message.getFromJID()), nvl(message.getToJid()),
						String.valueOf(message.getMessageType()), String.valueOf(message.getLevel()),
						nvl(message.getTextContent()) }, c -> id[0] = c.getLong(0));
		if (id[0] < 0) {
			return false;
		}
		exec("update %s set imgContent=? where _id=?", message.getImgContent(), id[0]);
		return true;
	}

	/**
	 * Stores one message under the conversation groupJid with the status (0 unread, 1 read).
	 */
	public void insertMessage(StudyMessage message, String groupJid, int status) {
		// Fifteen columns and fifteen placeholders in the same order; the message's own fields may
		// go in as NULL, only groupJid is turned into "".
		exec("insert into %s (groupJid,status,messageType,level,fromJID,fromName,fromImageURL,toJid,toName,"
				+ "toImageURL,textContent,imgContent,notifyUrl,messageTitle,note) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				nvl(groupJid), status, message.getMessageType(), message.getLevel(), message.getFromJID(),
				message.getFromName(), message.getFromImageURL(), message.getToJid(), message.getToName(),
				message.getToImageURL(), message.getTextContent(), message.getImgContent(), message.getNotifyUrl(),
				message.getMessageTitle(), message.getNote());
	}

	/**
	 * Appends the messages of the messages page, newest first: every stored message except the
	 * friend requests (messageType 200), which the page shows as one "新朋友" row.
	 */
	public void queryRecentMessageList(final List<StudyMessage> list) {
		query("select * from %s where messageType<>200 order by _id desc", null, c -> list.add(qureyReturn(c)));
	}

	/**
	 * @param groupJid a conversation, or null for all of them
	 * @return how many of its messages are unread (status 0)
	 */
	public int queryUnreadCount(String groupJid) {
		final int[] count = { 0 };
		// Null means every conversation; "" counts only rows whose groupJid was stored as "" or
		// null.
		if (groupJid == null) {
			query("select count(*) from %s where status=0", null, c -> count[0] = c.getInt(0));
		} else {
			query("select count(*) from %s where status=0 and groupJid=?", new String[] { groupJid },
					c -> count[0] = c.getInt(0));
		}
		return count[0];
	}

	/**
	 * Maps null to "" so stored values and query arguments compare equal.
	 */
	private static String nvl(String value) {
		return value == null ? "" : value;
	}
}
