/*
 * A form for changing the signed-in user's password. submit checks the three fields locally, then
 * calls changePwd on the application's network interface with the stored user name. The callback's
 * onStart shows a progress dialog and onResult dismisses it. On OK the stored hash is replaced and
 * the screen closes; on any other state the server's message is shown and the form stays open.
 */
package com.mx.dj.bagui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.campus.conmon.PreferencesUtils;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.utils.MD5Util;
import com.mx.dj.bagui.R;

/**
 * 修改密码
 * <p>
 * Sends the old and the new password through GetInterFace.changePwd (as MD5 hex). When the server
 * accepts, the stored account_password becomes the new password's hash, so the re-login of
 * MainTabActivity keeps working; a refusal (e.g. a wrong old password) shows the server's message.
 */
public class ChangePassword extends BaseActivity implements View.OnClickListener {

	private EditText etOld;
	private EditText etNew;
	private EditText etConfirm;
	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.res_start_update_password);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		etOld = (EditText) findViewById(R.id.et_old_password);
		etNew = (EditText) findViewById(R.id.et_new_password);
		etConfirm = (EditText) findViewById(R.id.et_confirm_password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_submit:
			submit();
			break;
		}
	}

	private void submit() {
		String oldPwd = etOld.getText().toString();
		final String newPwd = etNew.getText().toString();
		// Neither field is trimmed. Whether the old password is correct is left entirely to the
		// server.
		if (oldPwd.length() == 0 || newPwd.length() == 0) {
			PreferencesUtils.showMsg(this, getString(R.string.me_pwd_empty));
			return;
		}
		// The confirmation must equal the new password exactly, including any spaces.
		if (!newPwd.equals(etConfirm.getText().toString())) {
			PreferencesUtils.showMsg(this, getString(R.string.me_pwd_not_same));
			return;
		}
		// The user name is the one LoginActivity stored after a successful login.
		String userName = PreferencesUtils.getSharePreStr(this, StudyApplication.ACCOUNT_USERNAME_KEY);
		((MyApplication) getApplication()).getNetInterFace().changePwd(userName, oldPwd, newPwd,
				new GetInterFace.HttpInterface() {

			@Override
			public void onStart() {
				// The dialog is kept in a field so that onResult can dismiss it; onResult checks
				// for null in case onStart has not run.
				mProgress = ProgressDialog.show(ChangePassword.this, null, getString(R.string.me_pwd_changing));
			}

			@Override
			public void onResult(GetNetData.GETDATA_STATE state, String message, String strResult) {
				if (mProgress != null) {
					mProgress.dismiss();
				}
				if (state == GetNetData.GETDATA_STATE.OK) {
					// The same form LoginActivity keeps: upper-case MD5 hex.
					PreferencesUtils.putSharePre(ChangePassword.this, StudyApplication.ACCOUNT_PASSWORD_KEY,
							MD5Util.MD5(newPwd).toUpperCase());
					PreferencesUtils.showMsg(ChangePassword.this, message);
					finish();
				} else {
					PreferencesUtils.showMsg(ChangePassword.this, message);
				}
			}
		});
	}
}
