/*
 * Builds a picture grid from one request. onCreate wires the back button and an adapter over the
 * pictures list, then asks for my posts. The callback parses them with
 * ClazzCircleActivity.parseCircle and gathers every post's picture urls into that same list before
 * refreshing the grid.
 */
package com.mx.torvazo.clazzcircle.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.torvazo.adapter.MyGridViewAdapter;
import com.mx.torvazo.studyforum.StudyForumModel;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.dj.bagui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人相册: the pictures of my own unit circle posts (GetInterFace.loadCircleList with my account as
 * circle.create_user_account), newest post first, in a grid. No extras.
 */
public class ClazzAlbumActivity extends BaseActivity {

	/**
	 * Shared with the adapter, which reads it directly; it is only filled inside onResult,
	 * followed by notifyDataSetChanged.
	 */
	private List<String> pictures = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modules_album);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.modules_album_title);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final GridView grid = (GridView) findViewById(R.id.gv_album);
		final MyGridViewAdapter adapter = new MyGridViewAdapter(this, pictures,
				getResources().getDisplayMetrics().widthPixels / 3 - 8);
		grid.setAdapter(adapter);
		final TextView tvEmpty = (TextView) findViewById(R.id.tv_empty);
		// Only the newest 50 posts are asked for, so older pictures never appear; my account goes
		// in both as the creator filter and as the requesting user.
		String userCode = PreferencesUtils.getSharePreStr(this, "USER_NAME");
		((MyApplication) getApplication()).getNetInterFace().loadCircleList("new", "", "50", "0", userCode, userCode,
				PreferencesUtils.getSharePreStr(this, "EncodeStr"), new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						List<StudyForumModel> posts = ClazzCircleActivity.parseCircle(result);
						// On a failed answer only a message is shown, and the empty hint is not
						// touched.
						if (posts == null) {
							PreferencesUtils.showMsg(ClazzAlbumActivity.this, getString(R.string.modules_failed));
							return;
						}
						for (StudyForumModel post : posts) {
							pictures.addAll(post.getImgcontentList());
						}
						adapter.notifyDataSetChanged();
						tvEmpty.setText(R.string.modules_no_pictures);
						tvEmpty.setVisibility(pictures.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
	}
}
