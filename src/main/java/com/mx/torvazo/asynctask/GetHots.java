/*
 * Loads two kinds of feed items for a BusinessItem and reports them through an AsyEvent. getNews
 * posts separate form fields to a news endpoint. getRes posts a single JSON "data" field to a
 * resource search servlet. Both use the user code and token read once in the constructor, take
 * their options (texttype, ksid, bookcode, num) from the item's module_data map, and turn each
 * returned entry into a ResourceItem tagged with the item and a type: 1 for news, 0 for resources.
 * Each call starts with onStart, then reports onSuccess with the list or onFailure with the item.
 */
package com.mx.torvazo.asynctask;

import android.content.Context;

import com.campus.myinfo.CollectionOperator;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.model.ResourceItem;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.Tools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetHots {
	/**
	 * May be null; every callback is guarded, so a null event makes the calls fire-and-forget.
	 */
	private AsyEvent mEvent;
	private Context mContext;
	private final HttpUtils http = new HttpUtils();
	/**
	 * Read once in the constructor, so later changes to the stored preferences are not seen by
	 * this instance.
	 */
	private String usercode = "";
	private String token = "";

	public GetHots(Context context, AsyEvent event) {
		this.mContext = context;
		this.mEvent = event;
		usercode = PreferencesUtils.getSharePreStr(context,
				"account_username");
		token = PreferencesUtils.getSharePreStr(context, "EncodeStr");
	}

	/**
	 * Errors thrown while building the request, such as unparsable module_data, are caught by the
	 * outer catch and reported through onFailure, so the caller hears back even before any network
	 * call.
	 */
	public void getNews(final BusinessItem businessItem) {

		if (null != mEvent) {
			mEvent.onStart();
		}

		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("usercode", usercode);
			params.addBodyParameter("pageIndex", "1");
			params.addBodyParameter("token", token);
			// Always asks for page 1 and sends "recommend" as "0".
			params.addBodyParameter("recommend", "0");
			Map<String, String> map = Tools.getMapForJson(businessItem.module_data);
			params.addBodyParameter("texttype", map.get("texttype"));
			// Defaults to "6" when module_data has no "num" key; {"num":"10"} sends "10".
			params.addBodyParameter("count",
					map.get("num") == null ? "6" : map.get("num"));

			http.send(HttpRequest.HttpMethod.POST,
					"http://app.portal.example/get_sendnews.action",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (null != mEvent) {
								mEvent.onFailure(businessItem);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (null == response) {
								if (null != mEvent) {
									mEvent.onFailure(businessItem);
								}
								return;
							}
							String data = response.result;
							if (data == null || data.length() == 0) {
								if (null != mEvent) {
									mEvent.onFailure(businessItem);
								}
								return;
							}

							try {
								JSONObject jObject = new JSONObject(data);
								String ret = PreferencesUtils.isNull(jObject,
										"ret");

								// Only a missing "ret" or the string "false" counts as rejection
								// here. Any other value is treated as success, unlike getRes,
								// which requires "0".
								if (ret == null || ret.equals("false")) {
									if (null != mEvent) {

										mEvent.onFailure(businessItem);

									}
									return;
								}

								ArrayList<ResourceItem> fragmentsInfos = new ArrayList<ResourceItem>();

								JSONArray listArray = jObject
										.getJSONArray("list");

								for (int i = 0; i < listArray.length(); i++) {
									ResourceItem fragmentinfo = new ResourceItem();

									JSONObject jsonObject = listArray
											.getJSONObject(i);
									String id = PreferencesUtils.isNull(
											jsonObject, "id");
									String title = PreferencesUtils.isNull(
											jsonObject, "title");
									String picturePath = PreferencesUtils
											.isNull(jsonObject, "picturePath");
									String summary = PreferencesUtils.isNull(
											jsonObject, "summary");
									String url = PreferencesUtils.isNull(
											jsonObject, "url");
									String resCollection = PreferencesUtils
											.isNull(jsonObject, "resCollection");
									String resRelay = PreferencesUtils.isNull(
											jsonObject, "resRelay");
									String resPraise = PreferencesUtils.isNull(
											jsonObject, "resPraise");
									// The three counters are parsed leniently. A missing, empty or
									// non-numeric value becomes 0, so one bad counter does not
									// drop the entry or the list.
									try {
										fragmentinfo.setFavority(Integer
												.valueOf(resCollection));
									} catch (Exception e) {
										fragmentinfo.setFavority(0);
									}
									try {
										fragmentinfo.setShareCount(Integer
												.valueOf(resRelay));
									} catch (Exception e) {
										fragmentinfo.setShareCount(0);
									}
									try {
										fragmentinfo.setSupportCount(Integer
												.valueOf(resPraise));
									} catch (Exception e) {
										fragmentinfo.setSupportCount(0);
									}

									/***********************
									 * 采集实体
									 **********************/
									fragmentinfo.setResId(id);
									fragmentinfo.setImageUrl(picturePath);
									fragmentinfo.setResDesc(summary);
									fragmentinfo.setTitle(title);
									fragmentinfo.setUrl(url);
									fragmentinfo.setDataJson(CollectionOperator
											.news2CollectJson(jsonObject
													.toString()));
									/********************* 业务实体 ***************************/
									fragmentinfo.setItem(businessItem);
									// Type 1 marks news entries; getRes sets 0, which lets
									// consumers of the shared ResourceItem tell the two sources
									// apart.
									fragmentinfo.setType(1);
									/********************* 业务实体 **************************/
									fragmentsInfos.add(fragmentinfo);
								}
								if (null != mEvent) {

									// Fires with an empty list when "list" is an empty array. A
									// missing "list" throws a JSONException, which the catch turns
									// into onFailure.
									mEvent.onSuccess(fragmentsInfos);

								}
							} catch (Exception e) {
								if (null != mEvent) {

									mEvent.onFailure(businessItem);

								}
							}
						}
					});

		} catch (Exception e) {
			if (null != mEvent) {

				mEvent.onFailure(businessItem);
			}
		}

	}

	/**
	 * Only type 1 adds resTuiJian "ZYTJ" to the query. Any other value sends the same query
	 * without that key.
	 */
	public void getRes(final BusinessItem businessItem, int type) {

		if (null != mEvent) {

			mEvent.onStart();

		}
		try {
			RequestParams params = new RequestParams();
			Map<String, String> map = Tools.getMapForJson(businessItem.module_data);
			JSONObject object = new JSONObject();

			// classifyId falls back to an empty string. bookCode is put as-is, and JSONObject.put
			// drops the key when the value is null, so an absent bookcode omits bookCode from the
			// request.
			object.put("classifyId", map.get("ksid") == null ? ""
					: map.get("ksid"));
			object.put("serviceCode", "resSearch_book");
			if (type == 1) {
				object.put("resTuiJian", "ZYTJ");
			}
			object.put("userCode", usercode);
			// The name goes through URLEncoder twice: "A B" becomes "A+B" after the first pass and
			// "A%2BB" after the second.
			String userName = PreferencesUtils.getSharePreStr(mContext,
					"TRUENAME");
			// the name is URL-encoded twice
			object.put("userName",
					URLEncoder.encode(URLEncoder.encode(userName, "UTF-8"), "UTF-8"));
			String unitCode = PreferencesUtils.getSharePreStr(mContext,
					"UNITCODE");
			object.put("schoolId", unitCode);
			object.put("token", token);
			object.put("page", "1");
			object.put("bookCode", map.get("bookcode"));
			object.put("pageCount",
					map.get("num") == null ? "6" : map.get("num"));
			// The whole query travels as the JSON text of one form field named "data", not as
			// separate parameters as in getNews.
			params.addBodyParameter("data", object.toString());

			http.send(HttpRequest.HttpMethod.POST,
					"http://app.portal.example/rms//iphoneInterface/iphoneServlet.do", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {

							if (null != mEvent) {

								mEvent.onFailure(businessItem);

							}

						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {

							if (null == response) {
								if (null != mEvent) {

									mEvent.onFailure(businessItem);

								}
								return;
							}
							String data = response.result;
							if (data == null || data.length() == 0) {
								if (null != mEvent) {

									mEvent.onFailure(businessItem);

								}
								return;
							}

							try {
								JSONObject jObject = new JSONObject(data);
								String ret = PreferencesUtils.isNull(jObject,
										"result");

								// Here success is the string "0" under "result". A missing key or
								// any other code reports onFailure.
								if (ret == null || !ret.equals("0")) {
									if (null != mEvent) {

										mEvent.onFailure(businessItem);

									}
								} else {
									JSONArray listArray = jObject
											.getJSONArray("resources");
									ArrayList<ResourceItem> fragmentsInfos = new ArrayList<ResourceItem>();

									for (int i = 0; i < listArray.length(); i++) {
										ResourceItem fragmentinfo = new ResourceItem();

										JSONObject jsonObject = listArray
												.getJSONObject(i);

										String resName = PreferencesUtils
												.isNull(jsonObject, "resName");
										String resDesc = PreferencesUtils
												.isNull(jsonObject, "resDesc");
										String resUrl = PreferencesUtils.isNull(
												jsonObject, "resUrl");
										String resImg = PreferencesUtils.isNull(
												jsonObject, "resImg");
										String resCollection = PreferencesUtils
												.isNull(jsonObject,
														"resCollection");
										String resRelay = PreferencesUtils
												.isNull(jsonObject, "resRelay");
										String resPraise = PreferencesUtils
												.isNull(jsonObject, "resPraise");
										String typeName = PreferencesUtils
												.isNull(jsonObject, "typeName");
										String classifyId = PreferencesUtils
												.isNull(jsonObject,
														"classifyId");
										String subId = PreferencesUtils.isNull(
												jsonObject, "subId");
										String resId = PreferencesUtils.isNull(
												jsonObject, "resId");

										fragmentinfo.setTitle(resName);
										fragmentinfo.setResDesc(resDesc);
										// resUrl and resImg are joined onto the servlet's base
										// path, so an empty value yields just that base.
										fragmentinfo.setUrl("http://app.portal.example/rms/"
												+ resUrl);
										fragmentinfo
												.setImageUrl("http://app.portal.example/rms/"
														+ resImg);
										try {
											fragmentinfo.setFavority(Integer
													.valueOf(resCollection));
										} catch (Exception e) {
											fragmentinfo.setFavority(0);
										}
										try {
											fragmentinfo.setShareCount(Integer
													.valueOf(resRelay));
										} catch (Exception e) {
											fragmentinfo.setShareCount(0);
										}
										try {
											fragmentinfo.setSupportCount(Integer
													.valueOf(resPraise));
										} catch (Exception e) {
											fragmentinfo.setSupportCount(0);
										}
										// Only resource items carry typeName, classifyId and
										// subId; getNews leaves them unset.
										fragmentinfo.setTypeName(typeName);
										fragmentinfo.setClassifyId(classifyId);
										fragmentinfo.setSubId(subId);
										fragmentinfo.setResId(resId);

										/***********************
										 * 采集实体
										 **********************/
										fragmentinfo
												.setDataJson(CollectionOperator
														.resource2CollectJson(jsonObject
																.toString()));
										/********************* 业务实体 ***************************/
										fragmentinfo.setItem(businessItem);
										// Type 0 marks resource entries, matching the 1 used for
										// news.
										fragmentinfo
												.setType(0);
										/********************* 业务实体 **************************/
										fragmentsInfos.add(fragmentinfo);
									}

									// As in getNews, an empty "resources" array still produces
									// onSuccess with an empty list.
									if (null != mEvent) {

										mEvent.onSuccess(fragmentsInfos);

									}
								}
							} catch (Exception e) {
								if (null != mEvent) {

									mEvent.onFailure(businessItem);

								}
							}
						}
					});

		} catch (Exception e) {
			if (null != mEvent) {

				mEvent.onFailure(businessItem);

			}
		}

	}
}
