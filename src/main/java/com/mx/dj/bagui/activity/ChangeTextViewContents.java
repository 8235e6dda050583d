/*
 * A single-field text editor. onCreate fills the field from the "contents" extra and picks the
 * title from "type"; save returns the trimmed text to the caller.
 */
package com.mx.dj.bagui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.dj.bagui.R;

/**
 * Edits one text. Extras: "contents" (the current text), "type" (0 = the user's name).
 * Save returns result 101 with the new text in "name"; back ends without a result.
 */
public class ChangeTextViewContents extends BaseActivity implements View.OnClickListener {

	private EditText mText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.org_change_text);
		int type = getIntent().getIntExtra("type", 0);
		((TextView) findViewById(R.id.org_change_title))
				.setText(type == 0 ? R.string.org_change_name_title : R.string.org_change_text_title);
		mText = (EditText) findViewById(R.id.org_change_text);
		String contents = getIntent().getStringExtra("contents");
		if (contents != null) {
			mText.setText(contents);
			// The cursor is placed after the last character so that typing appends to the existing
			// text.
			mText.setSelection(contents.length());
		}
		findViewById(R.id.org_change_back).setOnClickListener(this);
		findViewById(R.id.org_change_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.org_change_save:
			Intent intent = new Intent();
			intent.putExtra("name", mText.getText().toString().trim());
			// Callers must test for result code 101 rather than RESULT_OK. The returned text is
			// trimmed and may be empty.
			setResult(101, intent);
			finish();
			break;
		case R.id.org_change_back:
			finish();
			break;
		default:
			break;
		}
	}
}
