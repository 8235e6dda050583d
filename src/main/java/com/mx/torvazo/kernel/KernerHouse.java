package com.mx.torvazo.kernel;
// SKELETON: behaviour comes with its owner's issue

import android.content.Context;

import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyRouster;

import java.util.ArrayList;
import java.util.List;

public class KernerHouse {

	private static final KernerHouse sInstance = new KernerHouse();

	public static KernerHouse instance() {
		return sInstance;
	}

	public StudyRouster getMyInfo(Context context) {
		return null;
	}

	public void setChatFromJid(String jid) {
	}

	public List<StudyGroup> getRousterGroup() {
		return new ArrayList<StudyGroup>();
	}

	public List<StudyGroup> getRousterGroup(int type, String exceptJid) {
		return new ArrayList<StudyGroup>();
	}
}
