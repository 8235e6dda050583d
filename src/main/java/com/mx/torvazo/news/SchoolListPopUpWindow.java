package com.mx.torvazo.news;
// SKELETON: behaviour comes with its owner's issue

import android.content.Context;
import android.widget.PopupWindow;

import java.util.List;

public class SchoolListPopUpWindow extends PopupWindow {

	public SchoolListPopUpWindow(Context context, List<News.NewsCategory> schools, String schoolcode) {
		super(context);
	}

	public void setChangNotify() {
	}
}
