/*
 * Shows one contact's details, read from the Serializable "rouster" extra. The back button is
 * wired first, so the screen can still be closed when the extra is missing and everything after it
 * is skipped. The head picture comes from the contact's stored bytes when they decode to a bitmap,
 * with its corners rounded by ImageTools. Otherwise ImageAsy loads the head URL, with a
 * placeholder picked by sex. Each text row is built by row() as label, a full-width colon, then
 * the value.
 */
package com.mx.dj.bagui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.dj.bagui.R;
import com.mx.torvazo.group.ImageAsy;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.ImageTools;
import com.mx.torvazo.utils.Utils;

/**
 * A contact's card (extra "rouster", a StudyRouster): head, name, account, sex, phone, area,
 * organisation and signature.
 */
public class RousterCardActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; called
		// afterwards it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_rouster_card);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		StudyRouster rouster = (StudyRouster) getIntent().getSerializableExtra("rouster");
		if (rouster == null) {
			return;
		}
		ImageView head = (ImageView) findViewById(R.id.head_photo);
		byte[] image = rouster.getHeadImage();
		if (image != null && Utils.Bytes2Bimap(image) != null) {
			head.setImageBitmap(ImageTools.toRoundCorner(Utils.Bytes2Bimap(image), 8, 0));
		} else {
			// Only sex "N" gets the girl placeholder; "Y", any other value or null falls to the
			// boy one.
			int res = "N".equals(rouster.getSex()) ? R.drawable.head_girl : R.drawable.head_boy;
			new ImageAsy(this, res).showImage(rouster.getHeadUrl(), head);
		}
		((TextView) findViewById(R.id.nick)).setText(rouster.getNickName());
		((TextView) findViewById(R.id.jid)).setText(getString(R.string.contacts_card_jid) + "：" + rouster.getJid());
		String sex = "";
		if ("Y".equals(rouster.getSex())) {
			sex = getString(R.string.contacts_male);
		} else if ("N".equals(rouster.getSex())) {
			sex = getString(R.string.contacts_female);
		}
		row(R.id.card_sex, R.string.contacts_card_sex, sex);
		row(R.id.card_phone, R.string.contacts_card_phone, rouster.getPhone());
		row(R.id.card_local, R.string.contacts_card_local, rouster.getLocal());
		row(R.id.card_org, R.string.contacts_card_org, rouster.getORGNAME());
		row(R.id.card_signature, R.string.contacts_card_signature, rouster.getSignature());
	}

	/**
	 * A null value prints as nothing rather than "null". For example, a null phone leaves just the
	 * phone label and the colon.
	 */
	private void row(int id, int label, String value) {
		((TextView) findViewById(id)).setText(getString(label) + "：" + (value == null ? "" : value));
	}
}
