/*
 * Settings screen for the gesture lock. The status image mirrors LockPatternUtils.isLockOpen, and
 * a click on it either clears the lock at once or opens the drawing area. onPatternDetected then
 * runs a two-step confirmation that is held in mFirstPattern. The saved pattern and the open state
 * live in the LockPatternUtils taken from MyApplication, so this screen keeps no lock state of its
 * own beyond the first drawing.
 */
package com.campus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.application.MyApplication;
import com.campus.conmon.PreferencesUtils;
import com.campus.view.LockPatternUtils;
import com.campus.view.LockPatternView;
import com.mx.dj.bagui.R;

import java.util.List;

/**
 * 手势密码设置
 * <p>
 * The switch turns the gesture lock on or off. Turning it on asks for a pattern twice (at least
 * LockPatternUtils.MIN_PATTERN_SIZE dots, both the same); LockPatternUtils then keeps it and writes
 * LOCK_IS_OPEN true. Turning it off forgets the pattern and writes LOCK_IS_OPEN false.
 */
public class LockSettingActivity extends BaseActivity implements View.OnClickListener,
		LockPatternView.OnPatternListener {

	private LockPatternUtils mLockPatternUtils;
	private ImageView ivStatus;
	private View llDraw;
	private TextView tvHint;
	private LockPatternView mPatternView;
	/** The first drawing while a new pattern is being set, null before it. */
	private List<Integer> mFirstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_setting);
		mLockPatternUtils = ((MyApplication) getApplication()).getLockPatternUtils();

		((TextView) findViewById(R.id.tv_title)).setText(R.string.res_start_gesture);
		findViewById(R.id.back).setOnClickListener(this);
		ivStatus = (ImageView) findViewById(R.id.iv_status);
		ivStatus.setOnClickListener(this);
		llDraw = findViewById(R.id.ll_draw);
		tvHint = (TextView) findViewById(R.id.tv_hint);
		mPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		mPatternView.setOnPatternListener(this);
		setStatus();
	}

	/**
	 * Reads the state anew on each call, so it must be called after every clearLock or
	 * saveLockPattern to keep the image right.
	 */
	private void setStatus() {
		if (mLockPatternUtils.isLockOpen()) {
			ivStatus.setImageResource(R.drawable.campus_open_sel);
		} else {
			ivStatus.setImageResource(R.drawable.campus_closeed_sel);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.iv_status:
			if (mLockPatternUtils.isLockOpen()) {
				// Clears the lock without asking for the current pattern, then hides any drawing
				// in progress.
				mLockPatternUtils.clearLock();
				llDraw.setVisibility(View.GONE);
				setStatus();
				PreferencesUtils.showMsg(this, getString(R.string.me_lock_closed));
			} else {
				// Dropping an earlier first drawing means that each time the area opens, the user
				// starts again from the first of the two drawings.
				mFirstPattern = null;
				mPatternView.clearPattern();
				tvHint.setText(R.string.me_lock_draw);
				llDraw.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	public void onPatternDetected(List<Integer> pattern) {
		// A drawing that is too short keeps mFirstPattern, so on the second step only that one
		// drawing has to be redone.
		if (pattern.size() < LockPatternUtils.MIN_PATTERN_SIZE) {
			tvHint.setText(R.string.me_lock_too_short);
			mPatternView.setWrong();
			return;
		}
		if (mFirstPattern == null) {
			// The stored list is later compared with equals, which checks the dots in order, so
			// the same dots drawn in another order count as a mismatch.
			mFirstPattern = pattern;
			tvHint.setText(R.string.me_lock_again);
			mPatternView.clearPattern();
			return;
		}
		if (!mFirstPattern.equals(pattern)) {
			// Both drawings start over.
			mFirstPattern = null;
			tvHint.setText(R.string.me_lock_mismatch);
			mPatternView.setWrong();
			return;
		}
		// Reached only when both drawings are long enough and equal.
		mLockPatternUtils.saveLockPattern(pattern);
		llDraw.setVisibility(View.GONE);
		setStatus();
		PreferencesUtils.showMsg(this, getString(R.string.me_lock_set_ok));
	}
}
