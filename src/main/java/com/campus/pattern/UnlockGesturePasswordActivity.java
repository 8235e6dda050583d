/*
 * Shows the pattern grid and checks each finished pattern against the LockPatternUtils that
 * MyApplication hands out. That object's screen watcher starts this screen and reads isOnScreen,
 * which a right pattern sets just before the screen finishes.
 */
package com.campus.pattern;

import android.os.Bundle;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.campus.view.LockPatternUtils;
import com.campus.view.LockPatternView;
import com.mx.dj.bagui.R;

import java.util.List;

/**
 * 手势解锁
 * <p>
 * Asked for by LockPatternUtils when the app comes back to the front with the gesture lock on. The
 * kept pattern lets the user in (the screen closes); any other pattern is refused and the screen
 * stays. Back leaves the app instead of passing the lock.
 */
public class UnlockGesturePasswordActivity extends BaseActivity implements LockPatternView.OnPatternListener {

	/** True while the app's screens are in front and unlocked: then no unlock is asked for. */
	public static boolean isOnScreen;

	private LockPatternUtils mLockPatternUtils;
	private TextView tvHint;
	private LockPatternView mPatternView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unlock_gesture);
		// This is the application-wide instance, so the check reads the same kept pattern the
		// settings screens saved.
		mLockPatternUtils = ((MyApplication) getApplication()).getLockPatternUtils();
		tvHint = (TextView) findViewById(R.id.tv_hint);
		mPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		mPatternView.setOnPatternListener(this);
	}

	@Override
	public void onPatternDetected(List<Integer> pattern) {
		if (mLockPatternUtils.checkPattern(pattern)) {
			// This is set before finish so that, when the screen below starts again, the watcher
			// sees the app as unlocked and does not start this screen again.
			isOnScreen = true;
			finish();
		} else {
			tvHint.setText(R.string.me_unlock_wrong);
			tvHint.setTextColor(getResources().getColor(R.color.me_wrong));
			mPatternView.setWrong();
		}
	}

	@Override
	public void onBackPressed() {
		// The whole task goes to the back instead of this screen finishing, so isOnScreen stays
		// false and the lock is still up on return.
		moveTaskToBack(true);
	}
}
