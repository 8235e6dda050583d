/*
 * Keeps one process-wide instance of the kernel's state. getMyInfo checks the stored profile
 * against the account name in preferences on every read, so a profile from an earlier login is
 * never handed out, and setMyInfo announces changes over EventBus. Roster readers get either the
 * live list or a list built per call, which still holds the same group or contact objects.
 */
package com.mx.torvazo.kernel;

import android.content.Context;

import com.mx.torvazo.Interceptor.IRosterEvent;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory store of the message kernel: my own profile (loaded by StudyService from
 * StudyApplication.GET_USER_INFO), the contact groups (the roster, loaded by
 * StudyConnectionAdapter's roster ability) and the jid of the chat now open ("" = none).
 * The groups are changed on the main thread only.
 */
public class KernerHouse {

	/** Id of the pseudo-group the contacts page shows first: the row of shortcut buttons. */
	public static final String HEAD_GROUP_ID = "HEAD";

	private static final KernerHouse sInstance = new KernerHouse();

	private StudyRouster mMyInfo;
	private String mChatFromJid = "";
	private List<StudyGroup> mRousterGroups = new ArrayList<StudyGroup>();

	public static KernerHouse instance() {
		return sInstance;
	}

	/**
	 * My profile, or null while it is not loaded (or was loaded for another account).
	 */
	public StudyRouster getMyInfo(Context context) {
		StudyRouster my = mMyInfo;
		// The login name is trimmed before it is compared with the profile's jid, so spaces around
		// the stored name do not make the profile look foreign.
		String login = PreferencesUtils.getSharePreStr(context, "account_username").trim();
		if (my == null || !login.equals(my.getJid())) {
			return null;
		}
		return my;
	}

	/**
	 * Keeps my profile (after loading it, or after the profile screen saved it) and tells the
	 * screens that show it (IRosterEvent type 2).
	 */
	public void setMyInfo(StudyRouster rouster) {
		mMyInfo = rouster;
		EventBus.getDefault().post(new IRosterEvent(2));
	}

	public void setChatFromJid(String jid) {
		mChatFromJid = jid == null ? "" : jid;
	}

	public String getChatFromJid() {
		return mChatFromJid;
	}

	/** The roster groups as loaded (without the HEAD pseudo-group). */
	public List<StudyGroup> getRousterGroup() {
		// Returns the live list, so changing it changes the roster.
		return mRousterGroups;
	}

	/**
	 * The roster for a contact tree. Type 0 (the contacts page): the HEAD pseudo-group first, then
	 * every group as loaded. Type 1 (pick a contact): every group with the contact exceptJid (the
	 * logged-in account) left out.
	 */
	public List<StudyGroup> getRousterGroup(int type, String exceptJid) {
		// Type 0 puts the stored group objects themselves into the new list; any type other than 0
		// takes the filtering path below.
		List<StudyGroup> list = new ArrayList<StudyGroup>();
		if (type == 0) {
			// The HEAD group is made fresh on each call, with an empty name and no contacts.
			StudyGroup head = new StudyGroup();
			head.setId(HEAD_GROUP_ID);
			head.setName("");
			list.add(head);
			list.addAll(mRousterGroups);
			return list;
		}
		for (StudyGroup group : mRousterGroups) {
			// Each group is copied so that leaving a contact out never touches the stored roster,
			// and groups emptied by the filter are still listed. Example: a group with contacts a
			// and b and exceptJid " a " gives a copy holding b only.
			StudyGroup copy = new StudyGroup();
			copy.setId(group.getId());
			copy.setName(group.getName());
			for (StudyRouster rouster : group.getRousterList()) {
				if (exceptJid == null || !exceptJid.trim().equals(rouster.getJid())) {
					copy.addRouster(rouster);
				}
			}
			list.add(copy);
		}
		return list;
	}

	/** Replaces the roster (main thread). */
	public void setRousterGroup(List<StudyGroup> groups) {
		// A null roster becomes an empty list, so readers can loop over it without a null check.
		mRousterGroups = groups == null ? new ArrayList<StudyGroup>() : groups;
	}

	/** The group with this id, or null. */
	public StudyGroup findGroup(String groupId) {
		for (StudyGroup group : mRousterGroups) {
			// Groups with a null id never match, and a null groupId finds nothing.
			if (group.getId() != null && group.getId().equals(groupId)) {
				return group;
			}
		}
		return null;
	}

	/** Forgets everything held for the account that was logged in before. */
	public void clear() {
		mMyInfo = null;
		mChatFromJid = "";
		mRousterGroups = new ArrayList<StudyGroup>();
	}
}
