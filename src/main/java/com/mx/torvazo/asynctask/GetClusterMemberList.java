/*
 * Posts a cluster's id and a stored token to the server and turns a successful JSON reply into a
 * list of StudyRouster members for the caller's ClusterMemberEvent. The request runs
 * asynchronously through HttpUtils. onStart opens an indeterminate progress dialog, and onFailure
 * or onSuccess closes it, so the two dialog helpers share the mProgressDialog field. The callback
 * receives the list only when the reply's "ret" is exactly "true". Failures, empty bodies and
 * parse errors end without calling it.
 */
package com.mx.torvazo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.model.StudyCluster;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.dj.bagui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetClusterMemberList {

	/**
	 * Created lazily by showProgressDialog and set back to null when dismissed, so each request
	 * builds a new dialog.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * One HttpUtils per instance; its timeout is set again before every send.
	 */
	private final HttpUtils http = new HttpUtils();
	private Context mContext;
	private String mUrl = "http://app.portal.example/get_group_users.action";
	private StudyCluster mCluster;

	public GetClusterMemberList(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns at once, with no dialog and no callback, when StudyApplication reports no network.
	 * Otherwise the member list arrives later through event and is never returned.
	 */
	public void asyExcue(StudyCluster cluster, final ClusterMemberEvent event) {
		if (!StudyApplication.mIsNetConnect) {
			return;
		}
		
		PreferencesUtils.getSharePreStr(mContext, "account_username")
				.trim();
		String token = com.campus.conmon.PreferencesUtils.getSharePreStr(mContext, "EncodeStr");
		RequestParams p = new RequestParams();
		p.addBodyParameter("code", cluster.getId());
		p.addBodyParameter("ver", "");
		p.addBodyParameter("token", token);
		// 5 * 1000 gives a 5000 ms timeout.
		http.configTimeout(5 * 1000);
		http.send(HttpRequest.HttpMethod.POST, mUrl, p,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						showProgressDialog();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						cancleProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is dismissed before the body is checked, so it also closes on
						// empty or rejected replies.
						cancleProgressDialog();
						String data = responseInfo.result;
						if (data == null || data.length() == 0) {
							return;
						}
						try {
							JSONObject jObject = new JSONObject(data);
							String ret = PreferencesUtils.isNull(jObject, "ret");
							// A missing "ret" or any value other than the exact string "true" ends
							// here without notifying event.
							if (ret == null || !ret.equals("true")) {
								return;
							}
							JSONArray listArray = jObject.getJSONArray("lists");
							List<StudyRouster> list = new ArrayList<StudyRouster>();
							for (int i = 0; i < listArray.length(); ++i) {
								JSONObject json = listArray.getJSONObject(i);
								StudyRouster rouster = new StudyRouster();
								setRousterJsonData(rouster, json);
								list.add(rouster);
							}

							// This is the only call to event. If event is null, the exception is
							// thrown inside the try and swallowed by the catch below.
							event.onReslut(list);
						} catch (Exception e) {
						}
					}
				});
	}

	public interface ClusterMemberEvent {
		public void onReslut(List<StudyRouster> list);
	}

	/**
	 * Touching outside the dialog never cancels it, so it stays up until a response or failure
	 * dismisses it. Its message reuses the pull-to-refresh refreshing label resource.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage(mContext
					.getString(R.string.pull_to_refresh_footer_refreshing_label));
		}
		mProgressDialog.setCanceledOnTouchOutside(false);
		if (mProgressDialog != null) {
			mProgressDialog.show();
		}
	}

	/**
	 * Nulling the field after dismissal makes a second call a no-op and forces the next show to
	 * create a new dialog.
	 */
	private void cancleProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Copies the string fields by key. "level" is converted only when it is non-empty, for example
	 * "3" becomes 3. A non-numeric level throws, and that exception reaches onSuccess's catch, so
	 * the whole list is dropped.
	 */
	private void setRousterJsonData(StudyRouster r, JSONObject object) {
		r.setJid(PreferencesUtils.isNull(object, "jid"));
		r.setNickName(PreferencesUtils.isNull(object, "nickname"));
		r.setHeadUrl(PreferencesUtils.isNull(object, "himg"));
		r.setSex(PreferencesUtils.isNull(object, "sex"));
		r.setBDAY(PreferencesUtils.isNull(object, "bday"));
		r.setLocal(PreferencesUtils.isNull(object, "local"));
		r.setSignature(PreferencesUtils.isNull(object, "signature"));
		r.setNote(PreferencesUtils.isNull(object, "note"));
		r.setPhone(PreferencesUtils.isNull(object, "phone"));
		r.setROLE(PreferencesUtils.isNull(object, "role"));
		r.setORGNAME(PreferencesUtils.isNull(object, "orgname"));
		String level = PreferencesUtils.isNull(object, "level");
		if (level.length() > 0) {
			r.setLevel(Integer.valueOf(level));
		}
	}
}
