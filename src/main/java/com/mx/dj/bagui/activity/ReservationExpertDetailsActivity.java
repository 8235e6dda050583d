/*
 * Shows one expert in one of two modes, chosen by the extras. With "expert", the expert's map is
 * shown and the user can type a text and book. book wraps that text in a JSON object with empty
 * media fields, Base64-encodes it, and hands it to ReservationExpert together with the expert's
 * subid and expert_id. With only "friend", a map is built from the booking's fields so that
 * ExpertListActivity.bindExpert can show it the same way, and the editor and the button are
 * hidden.
 */
package com.mx.dj.bagui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.asynctask.ReservationExpert;
import com.mx.torvazo.studyforum.StudyForumModel;
import com.mx.torvazo.utils.base64.Base64;
import com.mx.dj.bagui.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 预约专家. From ExpertListActivity (extra "expert", HashMap of the expert's fields): the expert and
 * a text to book him with; "预约专家" sends it (ReservationExpert.asyExcueIssue → APPOINT_SAVE) and
 * returns RESULT_OK. From a reservation list (extra "friend", a StudyForumModel booking; also
 * "mGridViewItemWidth", "from"): that booking's expert, text and state, read only.
 */
public class ReservationExpertDetailsActivity extends BaseActivity {

	private HashMap<String, String> expert;
	private EditText etContent;
	private View btnBook;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modules_expert_details);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.modules_book);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etContent = (EditText) findViewById(R.id.et_content);
		btnBook = findViewById(R.id.btn_book);
		expert = (HashMap<String, String>) getIntent().getSerializableExtra("expert");
		StudyForumModel booking = (StudyForumModel) getIntent().getSerializableExtra("friend");
		// When both extras are present, "expert" wins and the screen stays bookable.
		if (expert == null && booking != null) {
			// Only the name, subject and state come from the booking; no ids are put in the map,
			// and the book button is hidden in this mode.
			expert = new HashMap<String, String>();
			expert.put("expert_name", booking.getExpert_name());
			expert.put("subname", booking.getProb_type());
			expert.put("appoint_state", booking.getReservationState());
			TextView content = (TextView) findViewById(R.id.tv_content);
			content.setText(booking.getContent());
			content.setVisibility(View.VISIBLE);
			etContent.setVisibility(View.GONE);
			btnBook.setVisibility(View.GONE);
		}
		ExpertListActivity.bindExpert(findViewById(R.id.expert), expert);
		btnBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				book();
			}
		});
	}

	private void book() {
		String text = etContent.getText().toString().trim();
		// The text is trimmed, so whitespace alone is rejected before any request is made.
		if (text.length() == 0) {
			Toast.makeText(this, R.string.modules_book_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		String data;
		try {
			JSONObject json = new JSONObject();
			json.put("textcontent", text);
			// The media fields are sent as empty strings, so only the text is booked.
			json.put("imgcontent", "");
			json.put("videocontent", "");
			json.put("videoimgurl", "");
			json.put("videolong", "");
			data = Base64.encode(json.toString());
		} catch (Exception e) {
			// If building the JSON fails, the method returns without a message and the button
			// stays enabled.
			return;
		}
		// Disabled so repeated taps can't send duplicate bookings; it is enabled again only on
		// failure, because success finishes the screen.
		btnBook.setEnabled(false);
		new ReservationExpert(this, new AsyEvent() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Object object) {
				Toast.makeText(ReservationExpertDetailsActivity.this, R.string.modules_book_done, Toast.LENGTH_SHORT)
						.show();
				// RESULT_OK tells the calling screen that a booking was made.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(Object object) {
				// The failure object is shown through String.valueOf, so a null object shows as
				// "null".
				btnBook.setEnabled(true);
				Toast.makeText(ReservationExpertDetailsActivity.this, String.valueOf(object), Toast.LENGTH_SHORT)
						.show();
			}
		}).asyExcueIssue(data, "1", text, expert.get("subid"), expert.get("expert_id"));
	}
}
