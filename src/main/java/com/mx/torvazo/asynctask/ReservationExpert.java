package com.mx.torvazo.asynctask;
// SKELETON: behaviour comes with its owner's issue

import android.content.Context;

import com.campus.application.MyApplication;
import com.mx.torvazo.Interceptor.AsyEvent;

public class ReservationExpert {

	public ReservationExpert(Context context, AsyEvent event) {
	}

	public ReservationExpert(Context context, AsyEvent event, MyApplication application) {
	}

	public void SearchMyReservationList(String keyword, String newstr, String num, String startId) {
	}

	public void asyExcueIssue(String data, String resourceType, String apptitle, String subid, String expertJid) {
	}

	public void asyExcueDel(String id) {
	}
}
