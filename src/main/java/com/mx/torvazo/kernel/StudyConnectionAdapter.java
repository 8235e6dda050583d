package com.mx.torvazo.kernel;
// SKELETON: behaviour comes with its owner's issue

import android.os.RemoteException;

public class StudyConnectionAdapter {

	private static final StudyConnectionAdapter sInstance = new StudyConnectionAdapter();

	public long lNewsTime;

	private final RosterAbility mRosterAbility = new RosterAbility();
	private final ChatAbility mChatAbility = new ChatAbility();

	public static StudyConnectionAdapter instance() {
		return sInstance;
	}

	public RosterAbility getRosterAbility() {
		return mRosterAbility;
	}

	public ChatAbility getChatAbility() {
		return mChatAbility;
	}

	public static class RosterAbility {
		public boolean updateContanct(int type) {
			return false;
		}
	}

	public static class ChatAbility {
		public void removeChat(String jid) throws RemoteException {
		}
	}
}
