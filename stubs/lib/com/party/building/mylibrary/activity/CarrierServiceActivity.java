// Stand-in for a carrier service library's screens that can't be had here.
package com.party.building.mylibrary.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * What the three stand-in screens share: the service's name, the phone number they were given
 * (extra "PhoneNumber", android.R.id.text1) and that the service isn't available here
 * (android.R.id.message). Built in code: the library's own layouts can't be had either.
 */
public abstract class CarrierServiceActivity extends Activity {

	/** The carrier service the screen stands for. */
	protected abstract String serviceName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = (int) (24 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(text(android.R.id.title, serviceName(), 20));
		layout.addView(text(android.R.id.text1, "号码：" + getIntent().getStringExtra("PhoneNumber"), 16));
		layout.addView(text(android.R.id.message, "该服务由运营商提供，此处不可用。", 16));
		setContentView(layout);
	}

	private TextView text(int id, String text, int sp) {
		TextView view = new TextView(this);
		view.setId(id);
		view.setText(text);
		view.setTextSize(sp);
		view.setPadding(0, 0, 0, (int) (12 * getResources().getDisplayMetrics().density));
		return view;
	}
}
