/*
 * Fetches one page of votes from the server and fills a list owned by the caller with VotesModel
 * items read from the JSON "data" array. The constructor reads the stored "account_username" once,
 * and each getVotes call reads the "EncodeStr" token again. Progress goes to the optional
 * AsyEvent: onStart before sending, then onSuccess or onFailure, always with a null argument. The
 * list is changed inside the asynchronous callback, so callers should read it only after
 * onSuccess.
 */
package com.mx.torvazo.vote;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.utils.PreferencesUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微投票
 * 
 */
public class VoteOperator {
	private AsyEvent mEvent;
	private Context mContext;
	private String usercode = "";
	/**
	 * Each operator has its own HttpUtils. VotesActivity builds a new operator for every page it
	 * loads.
	 */
	private HttpUtils http = new HttpUtils();

	public VoteOperator(Context context, AsyEvent mEvent) {
		mContext = context;
		this.mEvent = mEvent;
		// The user code is fixed when the operator is built, so a later change to the preference
		// does not reach this instance.
		usercode = PreferencesUtils.getSharePreStr(context, "account_username");
	}

	/****
	 * 获取投票列表
	 * 
	 * @param list
	 * @param pageIndex
	 * @param pageSize
	 */
	public void getVotes(final ArrayList<VotesModel> list, final int pageIndex, int pageSize) {
		if (mEvent != null) {
			mEvent.onStart();
		}

		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("usercode", usercode);
			params.addBodyParameter("pageIndex", pageIndex + "");
			params.addBodyParameter("pageSize", pageSize + "");
			// Unlike usercode, the token is read again on every call.
			params.addBodyParameter("token", PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));

			// send returns at once and the callback runs later, so getVotes returns before the
			// list is filled.
			http.send(HttpRequest.HttpMethod.POST, StudyApplication.testUrl + "/client/vote/voteLists.action", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (mEvent != null) {
								mEvent.onFailure(null);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo == null) {
								if (mEvent != null) {
									mEvent.onFailure(null);
								}
							} else {
								String result = responseInfo.result;
								if (result == null || result.length() == 0) {
									if (mEvent != null) {
										mEvent.onFailure(null);
									}
								} else {
									try {
										JSONObject obj = new JSONObject(result);
										// JSONObject.get throws when "success" is absent, and the
										// catch below turns that into onFailure.
										if (obj.get("success") == null || obj.get("success").equals(false)) {
											if (mEvent != null) {
												mEvent.onFailure(null);
											}
										} else {
											// getJSONArray throws if "data" is missing or is not
											// an array. That happens before the clear, so the list
											// keeps its old contents.
											JSONArray array = obj.getJSONArray("data");
											// Page 1 replaces the contents and later pages append
											// to them. For example, a second page of 10 grows a
											// list of 10 to 20.
											if (pageIndex == 1)
												list.clear();
											for (int i = 0; i < array.length(); i++) {
												VotesModel model = new VotesModel();
												JSONObject itemObject = array.getJSONObject(i);
												model.setVote_id(PreferencesUtils.isNull(itemObject, "vote_id"));
												model.setVote_title(PreferencesUtils.isNull(itemObject, "vote_title"));
												model.setVote_url(PreferencesUtils.isNull(itemObject, "vote_url"));
												model.setPic_url(PreferencesUtils.isNull(itemObject, "pic_url"));
												model.setView_num(PreferencesUtils.isNull(itemObject, "view_num"));
												model.setVote_num(PreferencesUtils.isNull(itemObject, "vote_num"));
												model.setVote_desc(PreferencesUtils.isNull(itemObject, "vote_desc"));
												model.setEnd_flag(PreferencesUtils.isNull(itemObject, "end_flag"));
												model.setEnd_flag_desc(PreferencesUtils.isNull(itemObject, "end_flag_desc"));
												list.add(model);
											}
											if (mEvent != null) {
												mEvent.onSuccess(null);
											}
										}
									} catch (Exception ex) {
										// If parsing fails partway through the array, the items
										// already added stay in the list.
										if (mEvent != null) {
											mEvent.onFailure(null);
										}
									}
								}
							}
						}
					});
		} catch (Exception ex) {
			// This catch only covers exceptions thrown while the request is built or sent, not
			// failures inside the callback.
			if (mEvent != null) {
				mEvent.onFailure(null);
			}
		}
	}
}
