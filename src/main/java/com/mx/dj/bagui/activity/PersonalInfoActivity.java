/*
 * Edits the signed-in user's own profile. initData fills the views from the StudyRouster passed in
 * the intent. save checks the nickname and posts the edited fields with the stored token. Only
 * when the server answers ret "true" are the values copied into that same StudyRouster, which is
 * then handed to KernerHouse.setMyInfo before the screen closes. On failure the rouster is left
 * unchanged, so the edits exist only in the input fields.
 */
package com.mx.dj.bagui.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.HttpPostNetData;
import com.campus.conmon.PreferencesUtils;
import com.campus.conmon.Utils;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.ImageTools;
import com.mx.dj.bagui.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 个人信息
 * <p>
 * My profile (extra "router", a StudyRouster). Nickname, sex ("Y" male, "N" female) and signature
 * can be edited; saving posts them to StudyApplication.MODIFY_PERSON_STRING (token, jid, nickname,
 * sex, signature; answer {"ret":"true"|"false"}). When the server keeps them, KernerHouse gets the
 * changed profile, which refreshes the "me" page's header (IRosterEvent 2).
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Comes from the "router" extra; initData reads it without a null check.
	 */
	private StudyRouster mRouster;
	private EditText etNickName;
	private EditText etSignature;
	private RadioGroup rgSex;
	/**
	 * Shown when the request starts and dismissed when its answer arrives.
	 */
	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		mRouster = (StudyRouster) getIntent().getSerializableExtra("router");
		((TextView) findViewById(R.id.tv_title)).setText(R.string.me_info_title);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		etNickName = (EditText) findViewById(R.id.et_nickname);
		etSignature = (EditText) findViewById(R.id.et_signature);
		rgSex = (RadioGroup) findViewById(R.id.rg_sex);
		initData();
	}

	private void initData() {
		Bitmap head = null;
		byte[] headImage = mRouster.getHeadImage();
		// Stored head image bytes take precedence; an empty array counts as having no image.
		if (headImage != null && headImage.length > 0) {
			head = com.mx.torvazo.utils.Utils.Bytes2Bimap(headImage);
		}
		// Also reached when decoding returns null. The fallback picture depends on sex: "Y" gets
		// the boy picture, and any other value gets the girl picture.
		if (head == null) {
			head = BitmapFactory.decodeResource(getResources(),
					"Y".equals(mRouster.getSex()) ? R.drawable.head_boy : R.drawable.head_girl);
		}
		((ImageView) findViewById(R.id.iv_head)).setImageBitmap(ImageTools.toRoundCorner(head, 90, 0));
		((TextView) findViewById(R.id.tv_account)).setText(getString(R.string.me_info_account) + "：" + mRouster.getJid());
		etNickName.setText(mRouster.getNickName());
		etSignature.setText(mRouster.getSignature());
		// Any sex other than "Y", including null, checks female, so saving without touching the
		// choice sends "N".
		rgSex.check("Y".equals(mRouster.getSex()) ? R.id.rb_male : R.id.rb_female);
		((TextView) findViewById(R.id.tv_phone)).setText(getString(R.string.me_info_phone) + "：" + mRouster.getPhone());
		((TextView) findViewById(R.id.tv_org)).setText(getString(R.string.me_info_org) + "：" + mRouster.getORGNAME());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_save:
			save();
			break;
		}
	}

	private void save() {
		// The text is trimmed, so a nickname of only spaces counts as empty and is rejected before
		// any request.
		final String nickName = etNickName.getText().toString().trim();
		final String signature = etSignature.getText().toString().trim();
		// "Y" only when male is checked; female or no choice gives "N".
		final String sex = rgSex.getCheckedRadioButtonId() == R.id.rb_male ? "Y" : "N";
		if (nickName.length() == 0) {
			PreferencesUtils.showMsg(this, getString(R.string.me_info_empty_name));
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", PreferencesUtils.getSharePreStr(this, "EncodeStr")));
		params.add(new BasicNameValuePair("jid", mRouster.getJid()));
		params.add(new BasicNameValuePair("nickname", nickName));
		params.add(new BasicNameValuePair("sex", sex));
		params.add(new BasicNameValuePair("signature", signature));
		new HttpPostNetData(new HttpGetNetData.HttpGetInterFace() {

			@Override
			public void onStart() {
				mProgress = ProgressDialog.show(PersonalInfoActivity.this, null, getString(R.string.me_info_saving));
			}

			@Override
			public void onResult(String result) {
				// Dismissed before parsing, so the dialog also closes when the save fails.
				if (mProgress != null) {
					mProgress.dismiss();
				}
				boolean ok = false;
				try {
					// An answer that is not JSON counts as a failure, just like a ret other than
					// "true".
					ok = "true".equals(Utils.isNull(new JSONObject(result), "ret"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!ok) {
					PreferencesUtils.showMsg(PersonalInfoActivity.this, getString(R.string.me_info_failed));
					return;
				}
				// The rouster is changed only after the server accepts the edits, so it and
				// KernerHouse never hold values the server rejected.
				mRouster.setNickName(nickName);
				mRouster.setSex(sex);
				mRouster.setSignature(signature);
				KernerHouse.instance().setMyInfo(mRouster);
				PreferencesUtils.showMsg(PersonalInfoActivity.this, getString(R.string.me_info_saved));
				finish();
			}
		}, this, false, params).execute(StudyApplication.MODIFY_PERSON_STRING);
	}
}
