/*
 * Shows control buttons for the safety-training task passed in the intent, sends the chosen status
 * code to the server, and returns the updated task to the caller. Intent type 0 uses start and
 * stop, saved through saveSafeTask; type 1 uses result, help and error, saved through saveMyTask.
 * Both calls report back through ParseResult, which shows a progress dialog on start, closes it on
 * result, and passes the body to parseJson. parseJson copies data.solutionTaskList into the task,
 * returns it with result code 20, and finishes.
 */
package com.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.SafeTrainTaskStruct;
import com.campus.conmon.Utils;
import com.campus.progress.CashProgress;
import com.mx.dj.bagui.R;

import org.json.JSONObject;

public class TaskControlActivity extends BaseActivity implements View.OnClickListener {
	private Button pauseBtn;
	private Button startBtn;
	private Button stopBtn;
	private Button okBtn;
	private Button helpBtn;
	private Button errorBtn;
	/**
	 * These keys name the incoming extras; SAFE_T_INFO is also the key the updated task is
	 * returned under.
	 */
	public static final String SAFE_T_TYPE = "safe_task_type";
	public static final String SAFE_T_INFO = "safe_task_info";
	/**
	 * Any value other than 0 or 1 hides no buttons and skips the struct update in parseJson.
	 */
	private int safetype;
	private SafeTrainTaskStruct safeTrainTaskStruct;
	private CashProgress mProgress;
	private MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			setContentView(R.layout.campus_safe_tain_control_activity);
			// Must run before iniBtnui, which reads the safetype and task set here.
			getButtonId();
			iniBtnui();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getButtonId() {
		try {
			okBtn = (Button) findViewById(R.id.get_result);
			okBtn.setOnClickListener(this);
			helpBtn = (Button) findViewById(R.id.get_qos);
			helpBtn.setOnClickListener(this);
			errorBtn = (Button) findViewById(R.id.get_error);
			errorBtn.setOnClickListener(this);
			startBtn = (Button) findViewById(R.id.get_start);
			startBtn.setOnClickListener(this);
			stopBtn = (Button) findViewById(R.id.get_stop);
			stopBtn.setOnClickListener(this);
			pauseBtn = (Button) findViewById(R.id.get_pause);
			pauseBtn.setOnClickListener(this);
			// A missing extra defaults to 0, the start/stop mode.
			safetype = getIntent().getIntExtra(SAFE_T_TYPE, 0);
			// If the extra is missing this is null, and iniBtnui stops at its first getYagcFlag
			// call, so the visibility changes after that point are skipped.
			safeTrainTaskStruct = (SafeTrainTaskStruct) getIntent().getSerializableExtra(SAFE_T_INFO);
			findViewById(R.id.click_back_me).setOnClickListener(this);
			application = (MyApplication) getApplication();
		} catch (Exception e) {
		}
	}

	private void iniBtnui() {
		try {
			if (safetype == 1) {//点击的是我的安全培训任务
				startBtn.setVisibility(View.GONE);
				stopBtn.setVisibility(View.GONE);
				pauseBtn.setVisibility(View.GONE);
				// Flags 4, 5 and 6 are the codes result, error and help send below. A task already
				// holding one of them loses the result button, but help and error stay visible.
				if (safeTrainTaskStruct.getYagcFlag().equals("4")
						|| safeTrainTaskStruct.getYagcFlag().equals("5")
						|| safeTrainTaskStruct.getYagcFlag().equals("6")) {

					okBtn.setVisibility(View.GONE);
				}

			}

			if (safetype == 0) {//点击的是安全培训任务
				okBtn.setVisibility(View.GONE);
				helpBtn.setVisibility(View.GONE);
				errorBtn.setVisibility(View.GONE);
				pauseBtn.setVisibility(View.GONE);
				// "2" is the code start sends. A started task shows only stop, and any other flag
				// shows only start.
				if (safeTrainTaskStruct.getYagcFlag().equals("2")) {

					startBtn.setVisibility(View.GONE);
				} else {
					stopBtn.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		}
	}

	private void saveTaskType(String flag) {
		try {
			application
					.getNetInterFace()
					.saveMyTask(
							safeTrainTaskStruct.getYazxmxCode(),
							flag,
							new ParseResult());
		} catch (Exception e) {
		}

	}

	private void saveSafeTaskType(String flag) {
		try {
			application
					.getNetInterFace()
					.saveSafeTask(
							safeTrainTaskStruct.getYaCode(),
							safeTrainTaskStruct.getYaExeCode(),
							safeTrainTaskStruct.getYagcCode(),
							flag,
							new ParseResult());
		} catch (Exception e) {
		}

	}

	/**
	 * Codes sent: result 4, help 6, error 5, start 2, stop 4. Pause has a listener but reaches
	 * default and sends nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.click_back_me:
				finish();
				break;
			case R.id.get_result:
				saveTaskType("4");
				break;
			case R.id.get_qos:
				saveTaskType("6");
				break;
			case R.id.get_error:
				saveTaskType("5");
				break;
			case R.id.get_start:
				saveSafeTaskType("2");
				break;
			case R.id.get_stop:
				saveSafeTaskType("4");
				break;
			default:
				break;
		}
	}

	/**
	 * Each request gets its own instance, but they share mProgress; the null check keeps a result
	 * that arrives without a preceding onStart from failing.
	 */
	class ParseResult implements HttpGetNetData.HttpGetInterFace {

		@Override
		public void onStart() {
			mProgress = new CashProgress(TaskControlActivity.this);
			mProgress.showProgress("请求处理中...");
		}

		@Override
		public void onResult(String result) {
			if (mProgress != null) {
				mProgress.chanelProgress();
				mProgress = null;
			}

			parseJson(result);
		}
	}

	private void parseJson(String result) {
		try {
			// An empty body counts as no network: a toast appears and the screen stays open with
			// no result set.
			if (result.length() <= 0) {
				Toast.makeText(this, "请检查网络是否建立连接！", Toast.LENGTH_SHORT).show();
			} else {
				JSONObject jsonObject = new JSONObject(result);
				// Missing data or resultInfo throws before any struct update, and the catch leaves
				// the activity open with no result.
				String resultInfo = jsonObject
						.getJSONObject("data")
						.getString("resultInfo");

				// The mode picks which response field names are copied into the struct.
				if (safetype == 0) {
					parseSafeTask(jsonObject);
				}

				if (safetype == 1) {
					parseMyTask(jsonObject);
				}

				Toast.makeText(this, resultInfo, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra(SAFE_T_INFO, safeTrainTaskStruct);
				// The caller receives result code 20 with the struct updated by the parse above.
				setResult(20, intent);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If solutionTaskList is absent, getJSONObject throws before any setter runs. The struct then
	 * keeps its old values but is still returned by parseJson.
	 */
	private void parseSafeTask(JSONObject jsonObject) {
		try {
			JSONObject jObject = jsonObject
					.getJSONObject("data")
					.getJSONObject("solutionTaskList");
			safeTrainTaskStruct.setYaCode(Utils.isNull(jObject, "yaCode"));
			safeTrainTaskStruct.setYagcCode(Utils.isNull(jObject, "yagcCode"));
			safeTrainTaskStruct.setYagcDesc(Utils.isNull(jObject, "yagcDesc"));
			safeTrainTaskStruct.setYagcFlag(Utils.isNull(jObject, "yagcFlag"));
			safeTrainTaskStruct.setYagcNumber(Utils.getInt(jObject, "yagcNumber"));
			safeTrainTaskStruct.setYagcRmsType(Utils.isNull(jObject, "yagcRmsType"));
			safeTrainTaskStruct.setYagcTime(Utils.getInt(jObject, "yagcTime"));
			safeTrainTaskStruct.setYagcTitle(Utils.isNull(jObject, "yagcTitle"));
			safeTrainTaskStruct.setYagcType(Utils.isNull(jObject, "yagcType"));
		} catch (Exception e) {
		}
	}

	/**
	 * Copies my-task fields into the same struct slots. yazxmxDesc becomes the description,
	 * yazxmxType the flag that iniBtnui checks for 4, 5 or 6, and yazxmxBDate the time, read as an
	 * int.
	 */
	private void parseMyTask(JSONObject jsonObject) {
		try {
			JSONObject jObject = jsonObject
					.getJSONObject("data")
					.getJSONObject("solutionTaskList");
			safeTrainTaskStruct.setYaCode(Utils.isNull(jObject, "yaCode"));
			safeTrainTaskStruct.setYagcCode(Utils.isNull(jObject, "yagcCode"));
			safeTrainTaskStruct.setYagcDesc(Utils.isNull(jObject, "yazxmxDesc"));
			safeTrainTaskStruct.setYagcFlag(Utils.isNull(jObject, "yazxmxType"));
			safeTrainTaskStruct.setYagcTime(Utils.getInt(jObject, "yazxmxBDate"));
			safeTrainTaskStruct.setYagcTitle(Utils.isNull(jObject, "yazxmxTitle"));
			safeTrainTaskStruct.setYagcType(Utils.isNull(jObject, "yagcType"));
			safeTrainTaskStruct.setYazxmxCode(Utils.isNull(jObject, "yazxmxCode"));
			safeTrainTaskStruct.setYazxmxUserCode(Utils.isNull(jObject, "yazxmxUserCode"));
			safeTrainTaskStruct.setYazxmxUserName(Utils.isNull(jObject, "yazxmxUserName"));
			safeTrainTaskStruct.setYazxmxEDate(Utils.isNull(jObject, "yazxmxEDate"));
		} catch (Exception e) {
		}
	}
}
