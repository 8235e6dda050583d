/*
 * The launch screen: it logs in, stores the account and its module list, and forwards to the next
 * screen. onCreate skips the form when preferences hold a login flag, a user name and a password
 * hash. Otherwise onClick validates the input and calls login with the MD5 hash. login's callback
 * goes to loginDone on success, to chooseAccount when several accounts match (which calls login
 * again with the picked name), or to a message. loginDone writes the preferences before touching
 * DBManager, because the database it opens is named by the stored account.
 */
package com.mx.dj.bagui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.infoperfect.InfoPerfectActivity;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.utils.MD5Util;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.dj.bagui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher: logs in with user name and password, stores the account and the module list, and opens
 * MainTabActivity. A saved login goes straight on; MainTabActivity logs in again with the stored
 * name and password hash itself.
 */
public class LoginActivity extends Activity implements View.OnClickListener
{
	private EditText etUserName;
	private EditText etPassword;
	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (hasSavedLogin()) {
			startMain();
			return;
		}
		setContentView(R.layout.activity_login);
		etUserName = (EditText) findViewById(R.id.et_username);
		etPassword = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	private boolean hasSavedLogin() {
		// All three checks must pass: the flag is "true", the user name is not blank, and the hash
		// is not empty. If any fails, the form is shown.
		return "true".equals(PreferencesUtils.getSharePreStr(this, StudyApplication.ACCOUNT_LOGIN_KEY))
				&& PreferencesUtils.getSharePreStr(this, StudyApplication.ACCOUNT_USERNAME_KEY).trim().length() > 0
				&& PreferencesUtils.getSharePreStr(this, StudyApplication.ACCOUNT_PASSWORD_KEY).length() > 0;
	}

	@Override
	public void onClick(View v) {
		String name = etUserName.getText().toString().trim();
		String pwd = etPassword.getText().toString();
		if (name.length() == 0) {
			Toast.makeText(this, R.string.login_empty_username, Toast.LENGTH_SHORT).show();
			return;
		}
		if (pwd.length() == 0) {
			Toast.makeText(this, R.string.login_empty_password, Toast.LENGTH_SHORT).show();
			return;
		}
		// The server and MainTabActivity's re-login work with the upper-case MD5 hex, never the typed text.
		login(name, MD5Util.MD5(pwd).toUpperCase());
	}

	private void login(final String name, final String pwdHash) {
		MyApplication myApp = (MyApplication) getApplication();
		// The same hash is sent on the first try and on the retry after choosing an account, so
		// the typed password is hashed only once.
		myApp.getNetInterFace().Login(name, pwdHash, new GetInterFace.HttpInterface() {

			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onResult(GetNetData.GETDATA_STATE state, String message, String strResult) {
				hideProgress();
				if (state == GetNetData.GETDATA_STATE.OK) {
					// message is the server's user name (pref USER_NAME), strResult the module list.
					String account = message == null || message.trim().length() == 0 ? name : message.trim();
					loginDone(account, pwdHash, strResult);
				} else if (state == GetNetData.GETDATA_STATE.EXTERN) {
					// Several accounts fit the name (message = the userList JSON array): the user picks one.
					chooseAccount(message, pwdHash);
				} else {
					// In every other state the server's message is shown, or the default failure
					// text when that message is empty.
					showMessage(message);
				}
			}
		});
	}

	private void loginDone(String account, String pwdHash, String menulist) {
		// DBManager keeps one database per account: let go of another account's before switching.
		String oldAccount = PreferencesUtils.getSharePreStr(this, StudyApplication.ACCOUNT_USERNAME_KEY).trim();
		// Logging in to the same account again keeps its database open; with no earlier name there
		// is no other account to release.
		if (oldAccount.length() > 0 && !oldAccount.equals(account)) {
			DBManager.Instance(this).closeDatabase();
		}
		PreferencesUtils.putSharePre(this, StudyApplication.ACCOUNT_USERNAME_KEY, account);
		PreferencesUtils.putSharePre(this, StudyApplication.ACCOUNT_PASSWORD_KEY, pwdHash);
		PreferencesUtils.putSharePre(this, StudyApplication.ACCOUNT_LOGIN_KEY, "true");
		// Only now: DBManager opens the database named by account_username.
		try {
			// A bad module list is only logged. The account is still stored and the user moves on,
			// and because the error comes before deletAll, the old modules stay in the database.
			JSONArray jArray = new JSONArray(menulist);
			List<BusinessItem> list = new ArrayList<BusinessItem>();
			parseModule(jArray, list);
			// Deleting first and then inserting replaces the whole module table with this login's
			// list.
			DBManager.Instance(this).getBusinessDb().deletAll();
			DBManager.Instance(this).getBusinessDb().insertList(list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A user whose profile has no area (login answer "areaid", kept as AREACODE) completes it first;
		// InfoPerfectActivity opens the tabs once the server has taken it.
		if (PreferencesUtils.getSharePreStr(this, "AREACODE").trim().length() == 0) {
			startActivity(new Intent(this, InfoPerfectActivity.class));
			finish();
			return;
		}
		startMain();
	}

	private void chooseAccount(String userList, final String pwdHash) {
		try {
			JSONArray users = new JSONArray(userList);
			// names keeps the login names used for the retry; labels is what the dialog shows. For
			// example, truename "A" and username "a1" give "A (a1)".
			final String[] names = new String[users.length()];
			String[] labels = new String[users.length()];
			for (int i = 0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				names[i] = PreferencesUtils.isNull(user, "username");
				labels[i] = PreferencesUtils.isNull(user, "truename") + " (" + names[i] + ")";
			}
			new AlertDialog.Builder(this)
			.setTitle(R.string.login_choose_account)
			.setItems(labels, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The chosen name goes into the field so that a later manual attempt uses it
					// too.
					etUserName.setText(names[which]);
					login(names[which], pwdHash);
				}
			}).show();
		} catch (JSONException e) {
			// A malformed account list falls back to the default failure text.
			showMessage(null);
		}
	}

	private void startMain() {
		startActivity(new Intent(this, MainTabActivity.class));
		// Finishing removes the login screen from the back stack, so back from the main screen
		// does not return here.
		finish();
	}

	private void showMessage(String message) {
		if (message == null || message.length() == 0) {
			message = getString(R.string.login_failed);
		}
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private void showProgress() {
		// The dialog is built once and reused for every attempt. It is not cancelable, so it stays
		// up until the callback hides it.
		if (mProgress == null) {
			mProgress = new ProgressDialog(this);
			mProgress.setMessage(getString(R.string.login_progress));
			mProgress.setCancelable(false);
		}
		mProgress.show();
	}

	private void hideProgress() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed on destroy so that one still showing does not outlive the
		// activity's window.
		hideProgress();
		super.onDestroy();
	}

	/**
	 * Turns the login answer's module list into BusinessItems: keys are the field names, a missing key
	 * gives "" (BusinessDb would store null as the text "null"), children come from "childBusiList".
	 */
	public static void parseModule(JSONArray jArray, List<BusinessItem> list) throws JSONException {
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject jo = jArray.getJSONObject(i);
			BusinessItem item = new BusinessItem();
			item.module_index = PreferencesUtils.isNull(jo, "module_index");
			item.module_icon = PreferencesUtils.isNull(jo, "module_icon");
			item.module_type = PreferencesUtils.isNull(jo, "module_type");
			item.module_name = PreferencesUtils.isNull(jo, "module_name");
			item.module_code = PreferencesUtils.isNull(jo, "module_code");
			item.module_data = PreferencesUtils.isNull(jo, "module_data");
			item.local_path = PreferencesUtils.isNull(jo, "local_path");
			// optJSONArray gives null when the key is missing or not an array. In that case
			// childBusiList is left as BusinessItem sets it; otherwise the nesting is parsed to
			// any depth.
			JSONArray children = jo.optJSONArray("childBusiList");
			if (children != null) {
				item.childBusiList = new ArrayList<BusinessItem>();
				parseModule(children, item.childBusiList);
			}
			list.add(item);
		}
	}
}
