/*
 * Wraps the campus publishing back end: loading, searching, posting, liking and deleting posts and
 * their comments, plus fetching a two-level server category list. Account values are read from
 * shared preferences once in the constructor and attached to each request. Every public method
 * except getServerList runs on a fresh background thread. The three loaders and getServerList go
 * through mApplication's network interface and parse JSON in its callback, while the four write
 * actions post form bodies synchronously through the shared HttpUtils. Outcomes are reported
 * through one wrapped AsyEvent whose success and failure payload types differ per method, so a
 * caller must know which call it made.
 */
package com.campus.publish;

import android.content.Context;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.model.ServerSubscriptionItem;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.base64.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishOperator {
	
	/**
	 * One HttpUtils instance carries the synchronous POST of each write method, including calls
	 * running at the same time on separate threads.
	 */
	private HttpUtils http = new HttpUtils();
	
	/**
	 * Holds the caller's AsyEvent wrapped in MainThreadAsyEvent; every method here reports through
	 * this wrapper, never through the raw listener.
	 */
	private AsyEvent mEvent;
	private Context mContext;
	/**
	 * userCode and token go out as the usercode and token body parameters or are handed to the
	 * network interface; they are captured once, so an operator created before login keeps
	 * whatever was stored then.
	 */
	private String userCode = "";
	private String token = "";
	/**
	 * userName and schoolId are only used by getServerList.
	 */
	private String userName="";
	private String schoolId="";
	/**
	 * Null when built with the two-argument constructor; loadPublishDiscuss, loadPublishList,
	 * SearchPublishList and getServerList dereference it, so they need the three-argument form.
	 */
	private MyApplication mApplication;

	public PublishOperator(Context context, AsyEvent event,
			MyApplication mApplication) {
		mEvent = new MainThreadAsyEvent(event);
		mContext = context;
		// Preference key USER_NAME supplies the account code and EncodeStr the token.
		userCode = PreferencesUtils.getSharePreStr(context,
				"USER_NAME");
		token = PreferencesUtils.getSharePreStr(context,
				"EncodeStr");
		
		userName=PreferencesUtils.getSharePreStr(mContext, "TRUENAME");
		schoolId=PreferencesUtils.getSharePreStr(mContext, "UNITCODE");
		this.mApplication = mApplication;
	}
	
	public PublishOperator(Context context, AsyEvent event) {
		this(context,event,null);
	}

	/**
	 * 获取圈子评论
	 * @param newstr
	 * @param startId
	 * @param num
	 * @param probid
	 */
	public void loadPublishDiscuss(final String newstr, final String startId,
			final String num,final String probid) {
		// Only asks the network interface to fetch; parsing happens in its onResult callback, and
		// onStart is forwarded from that interface rather than sent here. The success map holds
		// maxRecordId, minRecordId, friendDiscussList and flushType.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mApplication.getNetInterFace().getPublishDiscussList(
							newstr, startId, num,probid, userCode, token,
							new HttpGetNetData.HttpGetInterFace() {
								
								@Override
								public void onStart() {
									mEvent.onStart();
								}

								@SuppressWarnings({ "unchecked", "rawtypes" })
								@Override
								public void onResult(String result) {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										String ret = PreferencesUtils.isNull(
												jsonObject, "ret");
										// Only ret equal to the text true counts as success; any
										// other value takes the failure branch below.
										if ("true".equals(ret)) {
											Map<String, Object> friendDiscussMap = new HashMap<String, Object>();
											List<PublishDiscuss> friendDiscussList = new ArrayList<PublishDiscuss>();
											int max_record_id=0;
											// A missing or non-numeric max_record_id falls back to
											// 0 instead of failing the page, so a response without
											// the key still yields maxRecordId 0; min_record_id
											// below works the same way.
											try{
												max_record_id = jsonObject.getInt("max_record_id");
											} catch (Exception e) {
												max_record_id = 0;
											}
											friendDiscussMap.put("maxRecordId", max_record_id);// 所有友圈
																			// 的Id查询
																			// 上限
											int min_record_id=0;
											try{
												min_record_id = jsonObject.getInt("min_record_id");
											} catch (Exception e) {
												min_record_id = 0;
											}
											friendDiscussMap.put("minRecordId", min_record_id);// 所有友圈
																			// 的Id查询
																			// 下限
											JSONArray jsonArray = jsonObject
													.getJSONArray("lists");
											// A bad field in any one item throws out of this loop,
											// so the whole page is reported as a failure rather
											// than that item being skipped.
											for (int i = 0; i < jsonArray
													.length(); i++) {
												PublishDiscuss friendDiscuss = new PublishDiscuss();
												friendDiscuss
														.setReply_id(PreferencesUtils.isNull(
																jsonArray.getJSONObject(i),
																"reply_id"));// 朋友动态评论ID
												friendDiscuss.setProb_id(PreferencesUtils.isNull(
														jsonArray.getJSONObject(i),
														"prob_id"));// 朋友动态ID
												friendDiscuss
														.setUser_account(PreferencesUtils.isNull(
																jsonArray.getJSONObject(i),
																"user_account"));// 创建用户账户
												friendDiscuss.setUser_name(PreferencesUtils.isNull(
														jsonArray.getJSONObject(i),
														"user_name"));// 创建用户名
												friendDiscuss
														.setReply_content(PreferencesUtils.isNull(
																jsonArray.getJSONObject(i),
																"reply_content"));// 评价内容
												friendDiscuss.setReply_time(PreferencesUtils.isNull(
														jsonArray.getJSONObject(i),
														"reply_time"));// 评论时间
												friendDiscuss
														.setReply_user_account(PreferencesUtils.isNull(
																jsonArray.getJSONObject(i),
																"reply_user_account"));// 被评价用户账户
												friendDiscuss
														.setReply_user_name(PreferencesUtils.isNull(
																jsonArray.getJSONObject(i),
																"reply_user_name"));// 被评价用户名称
												friendDiscuss
														.setReply_reply_id(PreferencesUtils.isNull(
																jsonArray.getJSONObject(i),
																"reply_reply_id"));// 评论id

												friendDiscuss.setHead_imgurl(PreferencesUtils.isNull(
														jsonArray.getJSONObject(i),
														"headphoto"));// 头像
												friendDiscuss.setResourcetype(PreferencesUtils.isNull(
														jsonArray.getJSONObject(i),
														"resourcetype"));// 资源类型

												// getLong throws JSONException when cur_time_long or
												// reply_time_long is absent or not numeric, which
												// ends in the catch below.
												friendDiscuss
														.setCur_time_long(jsonArray
																.getJSONObject(i)
																.getLong(
																		"cur_time_long"));// 服务器时间
												friendDiscuss
														.setReply_time_long(jsonArray
																.getJSONObject(i)
																.getLong(
																		"reply_time_long"));// 用户发布时间

												friendDiscuss
														.setReply_like_num(PreferencesUtils.isNull(
																jsonArray.getJSONObject(i),
																"reply_like_num"));// 点赞

												// Each comment carries a Base64 text, read under the
												// key callbackData, that decodes to a JSON object
												// with the media fields; its textcontent replaces
												// the reply_content set earlier from the item
												// itself.
												String callbackData = PreferencesUtils.isNull(
														jsonArray.getJSONObject(i),
														"callbackData");
												callbackData = Base64
														.decode(callbackData);
												JSONObject jsonData = new JSONObject(
														callbackData);
												friendDiscuss
														.setReply_content(PreferencesUtils.isNull(
																jsonData,
																"textcontent"));
												friendDiscuss
														.setVideocontent(PreferencesUtils.isNull(
																jsonData,
																"videocontent"));
												friendDiscuss
														.setVideoimgurl(PreferencesUtils.isNull(
																jsonData,
																"videoimgurl"));
												friendDiscuss
														.setVideolong(PreferencesUtils.isNull(
																jsonData,
																"videolong"));
												String imgUrls = PreferencesUtils.isNull(
														jsonData,
														"imgcontent");
												// imgcontent is a comma-separated URL list:
												// "a.jpg,b.jpg" gives two entries. The empty check
												// matters because splitting an empty string yields
												// one blank entry, not an empty array.
												List<String> list = new ArrayList<String>();
												if (!"".equals(imgUrls)) {
													String[] strUrls = imgUrls
															.split(",");
													for (int j = 0; j < strUrls.length; j++) {
														list.add(strUrls[j]);
													}
												}
												friendDiscuss
														.setPicUrlsList(list);

												friendDiscussList
														.add(friendDiscuss);
											}
											friendDiscussMap.put(
													"friendDiscussList",
													friendDiscussList);
											// flushType echoes newstr so the caller can tell which
											// refresh request this page answers.
											friendDiscussMap.put(
													"flushType", newstr);
											mEvent.onSuccess(friendDiscussMap);
										} else {
											// The failure payload depends on the request: newstr
											// new with an empty startId sends the string 500; any
											// other request sends the integer 0.
											if ("new".equals(newstr)
													&& "".equals(startId)) {
												mEvent.onFailure("500");// 在第一次加载中报错，请检查网络是否正常
											} else {
												mEvent.onFailure(0);
											}
											// Shows the server's msg when it is non-empty,
											// otherwise a generic retry text.
											String s = "".equals(PreferencesUtils
													.isNull(jsonObject, "msg")) ? "数据请求失败，请检查网络或稍候重试。"
													: PreferencesUtils.isNull(jsonObject,
															"msg");
											Toast.makeText(mContext, s,
													Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										// Parse errors use the same first-load test but send -1
										// otherwise, which separates them from a server refusal
										// reported as 0.
										if ("new".equals(newstr)
												&& "".equals(startId)) {
											mEvent.onFailure("500");// 在第一次加载中报错，请检查网络是否正常
										} else {
											mEvent.onFailure(-1);
										}
										Toast.makeText(mContext,
												"数据请求失败，请检查网络或稍候重试。",
												Toast.LENGTH_SHORT).show();
										e.printStackTrace();
									}
								}
							});
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 删除一条数据
	 * 
	 * @param probid
	 *            //动态ID
	 * @param replyid
	 *            //回复ID
	 */

	public void asyExcueDel(final String probid, final String replyid) {
		// Every call starts a new thread; onStart, onSuccess and onFailure reach mEvent on the main
		// thread (MainThreadAsyEvent).
		new Thread(new Runnable() {
			@Override
			public void run() {
				// onStart fires before the request is built. The body always has usercode, probid
				// and token, and adds replyid only when it is non-empty, so a null or empty
				// replyid sends only the post id.
				mEvent.onStart();
				RequestParams p = new RequestParams();
				p.addBodyParameter("usercode", userCode);
				p.addBodyParameter("probid", probid);
				if (replyid != null && replyid.length() > 0) {
					p.addBodyParameter("replyid", replyid);
				}
				p.addBodyParameter("token", token);
				try {

					// sendSync blocks this worker thread until the response arrives. An empty body
					// is reported as a network error, and a JSON body whose ret is not true as a
					// delete failure. Success passes back probid, not the server response.
					ResponseStream stream = http.sendSync(HttpRequest.HttpMethod.POST,
							StudyApplication.Publish_DELETE, p);
					String result = stream.readString();
					if (result != null && result.length() != 0) {
						JSONObject jsonObject = new JSONObject(result);
						String ret = PreferencesUtils.isNull(jsonObject, "ret");
						if ("true".equals(ret)) {
							mEvent.onSuccess(probid);
						} else {
							mEvent.onFailure("删除失败，请重试！");
						}
					} else {
						mEvent.onFailure("网络异常，请重试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					mEvent.onFailure("网络异常，请重试！");
				}
			}
		}).start();
	}

	/**
	 * 操作点赞、取消点赞功能
	 * 
	 * @param probid
	 *            //动态ID
	 * @param replyid
	 *            //回复ID
	 */
	public void asyExcuePraise(final String probid, final String replyid) {
		// Same request shape and result handling as asyExcueDel, but posted to Publish_UP; nothing
		// here chooses between liking and unliking, so the request is identical either way.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mEvent.onStart();
				RequestParams p = new RequestParams();
				p.addBodyParameter("usercode", userCode);
				p.addBodyParameter("probid", probid);
				if (replyid != null && replyid.length() > 0) {
					p.addBodyParameter("replyid", replyid);
				}
				p.addBodyParameter("token", token);
				try {
					ResponseStream stream = http.sendSync(HttpRequest.HttpMethod.POST,
							StudyApplication.Publish_UP, p);
					String result = stream.readString();
					if (result != null && result.length() != 0) {
						JSONObject jsonObject = new JSONObject(result);
						String ret = PreferencesUtils.isNull(jsonObject, "ret");
						if ("true".equals(ret)) {
							mEvent.onSuccess(probid);
						} else {
							mEvent.onFailure("操作失败，请重试！");
						}
					} else {
						mEvent.onFailure("网络异常，请重试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					mEvent.onFailure("网络异常，请重试！");
				}
			}
		}).start();
	}

	/**
	 * 发布回复、评论
	 * 
	 * @param probid
	 *            //动态ID
	 */
	public void asyExcueDiscuss(final String probid, final String data,
			final String resourcetype) {
		// Posts a comment on probid with data and resourcetype forwarded unchanged; success
		// reports probid, as delete and praise do.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mEvent.onStart();
				RequestParams p = new RequestParams();
				p.addBodyParameter("usercode", userCode);
				p.addBodyParameter("token", token);
				p.addBodyParameter("probid", probid);
				p.addBodyParameter("data", data);
				p.addBodyParameter("resourcetype", resourcetype);
				try {
					ResponseStream stream = http.sendSync(HttpRequest.HttpMethod.POST,
							StudyApplication.Publish_REPLAYSAVE, p);
					String result = stream.readString();
					if (result != null && result.length() != 0) {
						JSONObject jsonObject = new JSONObject(result);
						String ret = PreferencesUtils.isNull(jsonObject, "ret");
						if ("true".equals(ret)) {
							mEvent.onSuccess(probid);
						} else {
							mEvent.onFailure("操作失败，请重试！");
						}
					} else {
						mEvent.onFailure("网络异常，请重试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					mEvent.onFailure("网络异常，请重试！");
				}
			}
		}).start();
	}

	/**
	 * 发布内容
	 * 
	 * @param data
	 *            //用户上传的内容
	 */
	public void asyExcueIssue(final String orgid, final String modelcode,
			final String data, final String resourcetype,
			final String probtitle, final String probcontent,
			final String probtype) {
		// Success passes a fixed message text rather than any id from the response.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mEvent.onStart();
				RequestParams p = new RequestParams();
				p.addBodyParameter("usercode", userCode);
				p.addBodyParameter("modelcode", modelcode);
				p.addBodyParameter("orgid", orgid);
				p.addBodyParameter("token", token);
				p.addBodyParameter("data", data);
				p.addBodyParameter("resourcetype", resourcetype);
				p.addBodyParameter("probtitle", probtitle);
				p.addBodyParameter("probcontent", probcontent);
				p.addBodyParameter("probtype", "");
				try {

					ResponseStream stream = http.sendSync(HttpRequest.HttpMethod.POST,
							StudyApplication.Publish_SAVE, p);
					String result = stream.readString();
					if (result != null && result.length() != 0) {
						JSONObject jsonObject = new JSONObject(result);
						String ret = PreferencesUtils.isNull(jsonObject, "ret");
						if ("true".equals(ret)) {
							mEvent.onSuccess("发布成功！");
						} else {
							mEvent.onFailure("发布失败，请重试！");
						}
					} else {
						mEvent.onFailure("网络异常，请重试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					mEvent.onFailure("网络异常，请重试！");
				}
			}
		}).start();
	}
	
	/**
	 * 获取朋友圈内容
	 * 
	 * @param newstr
	 *            刷新类型，new为首次加载
	 * @param startId
	 *            加载的起始数据索引
	 */
	public void loadPublishList(final String orgid, final String modelcode,
			final String newstr, final String startId, final String num,
			final String type, final String QuestionTypeId) {
		// Same flow as loadPublishDiscuss, but items are built by parserData and failures pass a
		// map instead of a code.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mApplication.getNetInterFace().getPublishList(orgid,
							modelcode, newstr, startId, num, type,
							QuestionTypeId, userCode, token,
							new HttpGetNetData.HttpGetInterFace() {
								@Override
								public void onStart() {
									mEvent.onStart();
								}

								@SuppressWarnings({ "unchecked", "rawtypes" })
								@Override
								public void onResult(String result) {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										String ret = PreferencesUtils.isNull(
												jsonObject, "ret");
										if ("true".equals(ret)) {
											Map<String, Object> friendcircle = new HashMap<String, Object>();
											List<PublishModel> friendsList = new ArrayList<PublishModel>();
											int max_record_id = 0;
											try {
												max_record_id = jsonObject
														.getInt("max_record_id");
											} catch (Exception e) {
												max_record_id = 0;
											}
											friendcircle.put("maxRecordId",
													max_record_id);// 所有友圈 的Id查询
																	// 上限
											int min_record_id = 0;
											try {
												min_record_id = jsonObject
														.getInt("min_record_id");
											} catch (Exception e) {
												min_record_id = 0;
											}
											friendcircle.put("minRecordId",
													min_record_id);// 所有友圈 的Id查询
																	// 下限
											JSONArray jsonArray = jsonObject
													.getJSONArray("lists");
											parserData(friendsList, jsonArray);
											friendcircle.put("friendsList",
													friendsList);
											friendcircle.put(
													"flushType", newstr);
											mEvent.onSuccess(friendcircle);
										} else {
											// The failure map always holds flushType and adds
											// firstFailure 500 only on the first load, newstr new
											// with an empty startId.
											if ("new".equals(newstr)
													&& "".equals(startId)) {
												Map<String, String> failureMap = new HashMap<String, String>();
												failureMap
														.put("firstFailure",
																"500");// 在第一次加载中报错，请检查网络是否正常
												failureMap.put(
														"flushType", newstr);
												mEvent.onFailure(failureMap);
											} else {
												Map<String, String> failureMap = new HashMap<String, String>();
												failureMap.put(
														"flushType", newstr);

												mEvent.onFailure(failureMap);
											}
										}
									} catch (Exception e) {
										// A parse error yields the same map as a server refusal,
										// so the payload cannot tell them apart, and unlike the
										// comment loader no Toast is shown.
										if ("new".equals(newstr)
												&& "".equals(startId)) {
											Map<String, String> failureMap = new HashMap<String, String>();
											failureMap
													.put("firstFailure", "500");// 在第一次加载中报错，请检查网络是否正常
											failureMap.put("flushType",
													newstr);
											mEvent.onFailure(failureMap);
										} else {
											Map<String, String> failureMap = new HashMap<String, String>();

											failureMap.put("flushType", newstr);
											mEvent.onFailure(failureMap);
										}
									}
								}
							});
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 搜索内容
	 * 
	 * @param content
	 *            搜索的关键字
	 * @param startId
	 *            加载的起始数据索引
	 */
	public void SearchPublishList(final String orgid, final String modelcode,
			final String content, final String startId) {
		// Search results put startId into the success map instead of flushType. Both a refusal and
		// a parse error report just startId, so the caller can tell which page failed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mApplication.getNetInterFace().searchPublishList(orgid,
							modelcode, content, startId, userCode, token,
							new HttpGetNetData.HttpGetInterFace() {
								@Override
								public void onStart() {
									mEvent.onStart();
								}

								@SuppressWarnings({ "unchecked", "rawtypes" })
								@Override
								public void onResult(String result) {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										String ret = PreferencesUtils.isNull(
												jsonObject, "ret");
										if ("true".equals(ret)) {
											Map<String, Object> friendcircle = new HashMap<String, Object>();
											List<PublishModel> friendsList = new ArrayList<PublishModel>();
											int max_record_id = 0;
											try {
												max_record_id = jsonObject
														.getInt("max_record_id");
											} catch (Exception e) {
												max_record_id = 0;
											}
											friendcircle.put("maxRecordId",
													max_record_id);// 所有友圈 的Id查询
																	// 上限
											int min_record_id = 0;
											try {
												min_record_id = jsonObject
														.getInt("min_record_id");
											} catch (Exception e) {
												min_record_id = 0;
											}
											friendcircle.put("minRecordId",
													min_record_id);// 所有友圈 的Id查询
																	// 下限
											JSONArray jsonArray = jsonObject
													.getJSONArray("lists");
											parserData(friendsList, jsonArray);
											friendcircle.put("friendsList",
													friendsList);
											friendcircle.put("startId",
													startId);// 加载的起始数据索引
											mEvent.onSuccess(friendcircle);
										} else {
											mEvent.onFailure(startId);// 加载的起始数据索引
										}
									} catch (Exception e) {
										mEvent.onFailure(startId);// 加载的起始数据索引
									}
								}
							});
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 解析服务器返回的数据
	 */
	private void parserData(List<PublishModel> friendsList, JSONArray jsonArray)

	throws JSONException {
		// Appends to the caller's list. On a throw, items parsed before the bad one stay in
		// friendsList, but both callers then drop the list and report failure.
		for (int i = 0; i < jsonArray.length(); i++) {
			PublishModel friend = new PublishModel();

			friend.setProb_id(PreferencesUtils.isNull(jsonArray.getJSONObject(i),
					"prob_id"));// 问题讨论ID
			friend.setProb_type_id(PreferencesUtils.isNull(jsonArray.getJSONObject(i),
					"prob_type_id"));// 问题讨论类型ID
			friend.setProb_type(PreferencesUtils.isNull(jsonArray.getJSONObject(i),
					"prob_type"));// 问题讨论类型名称
			friend.setProb_title(PreferencesUtils.isNull(jsonArray.getJSONObject(i),
					"prob_title"));// 问题讨论标题
			friend.setContent(PreferencesUtils.isNull(jsonArray.getJSONObject(i), "prob_content"));// 问题讨论内容
			friend.setCreateTime(PreferencesUtils.isNull(jsonArray.getJSONObject(i),
					"create_time"));// 创建时间
			friend.setCreateUserAccount(PreferencesUtils.isNull(
					jsonArray.getJSONObject(i), "create_user_account"));// 创建用户账户
			friend.setCreateUserName(PreferencesUtils.isNull(jsonArray.getJSONObject(i),
					"create_user_name"));// 创建用户名称
			friend.setUpdateTime(PreferencesUtils.isNull(jsonArray.getJSONObject(i),
					"update_time"));// 更新时间
			friend.setUpdateUserAccount(PreferencesUtils.isNull(
					jsonArray.getJSONObject(i), "update_user_account"));// 更新用户账户
			friend.setUpdateUserName(PreferencesUtils.isNull(jsonArray.getJSONObject(i),
					"update_user_name"));// 更新用户名
			friend.setHeadphotoUrl(PreferencesUtils.isNull(jsonArray.getJSONObject(i),
					"headphoto"));// 头像
			// status, reply_num and resource_type are read as ints and the three time fields as
			// longs, so a missing or non-numeric value aborts the whole page.
			friend.setStatus(jsonArray.getJSONObject(i).getInt("status"));// 状态
			friend.setClick_num(PreferencesUtils.isNull(jsonArray.getJSONObject(i),
					"click_num"));// 点击数
			friend.setReplyCount(jsonArray.getJSONObject(i).getInt("reply_num"));// 回复数
			friend.setResourceType(jsonArray.getJSONObject(i).getInt(
					"resource_type"));// 资源类型
			friend.setCreateTimeLong(jsonArray.getJSONObject(i).getLong(
					"create_time_long"));// 创建时间
			friend.setUpdateTimeLong(jsonArray.getJSONObject(i).getLong(
					"update_time_long"));// 更新时间
			friend.setCur_time_long(jsonArray.getJSONObject(i).getLong(
					"cur_time_long"));// 当前系统时间

			// The key here is callbackdata in lower case, unlike callbackData in the comment
			// loader; the decoded textcontent replaces the prob_content set above.
			String callbackData = PreferencesUtils.isNull(jsonArray.getJSONObject(i),
					"callbackdata");
			callbackData = Base64.decode(callbackData);
			JSONObject jsonData = new JSONObject(callbackData);
			friend.setContent(PreferencesUtils.isNull(jsonData, "textcontent"));
			friend.setVideocontent(PreferencesUtils.isNull(jsonData, "videocontent"));
			friend.setVideoimgurl(PreferencesUtils.isNull(jsonData, "videoimgurl"));
			friend.setVideolong(PreferencesUtils.isNull(jsonData, "videolong"));
			String imgUrls = PreferencesUtils.isNull(jsonData, "imgcontent");
			List<String> list = new ArrayList<String>();
			// Same comma split as in the comment loader; the empty check keeps an empty imgcontent
			// from producing one blank URL.
			if (!"".equals(imgUrls)) {
				String[] strUrls = imgUrls.split(",");
				for (int j = 0; j < strUrls.length; j++) {
					list.add(strUrls[j]);
				}
			}
			friend.setImgcontentList(list);
			friendsList.add(friend);
		}
	}
	
	/**
	 * 获取SERVER列表
	 * 
	 * @param listPare
	 *            分类列表
	 * @param listAllSub
	 *            所有子分类列表
	 */
	public void getServerList(
			final List<ServerSubscriptionItem> listPare,
			final List<ServerSubscriptionItem> listAllSub) {
		// Unlike the other methods this starts no thread of its own and calls the network
		// interface on the caller's thread.
		mApplication.getNetInterFace().getRmisList(token, userCode, userName,schoolId,
				new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
						mEvent.onStart();
					}

					@Override
					public void onResult(String result) {
						try {
							JSONObject jsonObject = new JSONObject(
									result);
							String ret = PreferencesUtils.isNull(
									jsonObject, "result");
							// Success here is the result key equal to 0, not ret equal to true as
							// in the other methods.
							if (ret != null && ret.equals("0")) {
								if(result!=null&&result.length()>0){
									// classifys is taken as text and reparsed into a JSONArray;
									// each element's subClassifys is handled the same way.
									String dataResult = PreferencesUtils.isNull(jsonObject, "classifys");
									JSONArray jsonArray=  new JSONArray(dataResult);
									for (int i = 0; i < jsonArray.length(); i++) {
										String classifyId=PreferencesUtils.isNull( jsonArray.getJSONObject(i), "classifyId");
										String classifyName=PreferencesUtils.isNull( jsonArray.getJSONObject(i), "classifyName");
										ServerSubscriptionItem serverSubscriptionItem=new ServerSubscriptionItem();
										serverSubscriptionItem.setSubId(classifyId);
										serverSubscriptionItem.setSubName(classifyName);
										// Parents go into listPare and each child into listAllSub
										// tagged with its parent's id and name; one classify with
										// three subClassifys adds one item to listPare and three
										// to listAllSub.
										listPare.add(serverSubscriptionItem);
										String subclassifys=PreferencesUtils.isNull( jsonArray.getJSONObject(i), "subClassifys");
										JSONArray jsonArray2=  new JSONArray(subclassifys);
										for(int j=0;j<jsonArray2.length();j++){
											String subid=PreferencesUtils.isNull( jsonArray2.getJSONObject(j), "subId");
											String subname=PreferencesUtils.isNull( jsonArray2.getJSONObject(j), "subName");
											String haibao=PreferencesUtils.isNull( jsonArray2.getJSONObject(j), "haibao");
											String subDesc=PreferencesUtils.isNull( jsonArray2.getJSONObject(j), "subDesc");
											String subType=PreferencesUtils.isNull( jsonArray2.getJSONObject(j), "subType");
											ServerSubscriptionItem serverSubscriptionItem1=new ServerSubscriptionItem();
											serverSubscriptionItem1.setSubId(subid);
											serverSubscriptionItem1.setSubName(subname);
											serverSubscriptionItem1.setPareId(classifyId);
											serverSubscriptionItem1.setPareName(classifyName);
											serverSubscriptionItem1.setHaibao(haibao);
											serverSubscriptionItem1.setSubDesc(subDesc);
											serverSubscriptionItem1.setSubType(subType);
											listAllSub.add(serverSubscriptionItem1);
										}
									}
								}
								// onSuccess carries an empty string; the data is in the two
								// caller-owned lists, which are appended to and never cleared.
								mEvent.onSuccess("");
							} else {
								mEvent.onFailure("网络连接失败");
							}
						} catch (Exception e) {
							e.getStackTrace();
							mEvent.onFailure("网络连接失败");
						}
					}
				});
	}

}
