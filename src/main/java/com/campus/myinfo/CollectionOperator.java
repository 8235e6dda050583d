/*
 * Wraps the server's collection endpoints: checking whether an item is collected, saving one,
 * deleting one and paging through the user's list. It also has two static helpers that turn
 * resource or news JSON into the collection-item shape. Each request method calls onStart on the
 * AsyEvent and posts the usercode and token read once in the constructor. It then reports back
 * through the same event from the asynchronous xUtils callback. The reply is parsed as a JSON
 * object whose success value picks onSuccess or onFailure, and every error path, including an
 * empty body or a parse exception, ends in onFailure(null).
 */
package com.campus.myinfo;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.model.ResourceItem;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.base64.Base64;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionOperator {
	private Context mContext;
	/**
	 * One HttpUtils per operator, shared by every request sent through this instance.
	 */
	private HttpUtils http = new HttpUtils();
	private AsyEvent mEvent;
	private String usercode = "";
	private String token = "";

	public CollectionOperator(Context $context,
			AsyEvent $AsyEvent) {
		this.mContext = $context;
		mEvent = $AsyEvent;
		// Credentials are read from shared preferences only here, so an operator keeps the values
		// it saw when built; MyCollectionActivity creates a new operator for each request.
		usercode = PreferencesUtils.getSharePreStr(mContext,"account_username");
		token = PreferencesUtils.getSharePreStr(mContext,"EncodeStr");
	}
	
	/**判断模块是否收藏**/
	public void  getCollectStatus( String type ,String id) {

		// 开始执行
		if (null != mEvent) {
			// onStart fires before the request is built, so it runs even when building or queuing
			// fails below.
			mEvent.onStart();
		}

		// This catch covers only exceptions thrown while building or queuing the request; the
		// reply is handled later in the callback.
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("type" ,type);
			params.addBodyParameter("content_id" ,id);
			params.addBodyParameter("usercode" ,usercode);
			params.addBodyParameter("token" , token);
			// send returns at once; the result arrives later through exactly one of the two
			// callback methods below.
			http.send(HttpRequest.HttpMethod.POST, StudyApplication.testUrl + "/collect/collectStatus.action",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (null != mEvent) {
								// The exception and message are dropped; the listener only ever
								// sees null on failure.
								mEvent.onFailure(null);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							// A missing response object or an empty body is treated the same as a
							// transport failure.
							if (null == arg0) {
								if (null != mEvent) {
									mEvent.onFailure(null);
								}
								return;
							}

							String data = arg0.result;

							if (data == null || data.length() == 0) {
								if (null != mEvent) {
									mEvent.onFailure(null );
								}

								return;
							}

							try {
								JSONObject value = new JSONObject(data);

								// org.json's get throws when the key is missing, so a reply
								// without success reaches the catch; only a value equal to Boolean
								// false counts as a refusal here, and any other value falls
								// through to the success branch.
								if (value.get("success") == null || value.get("success").equals(false)) {
									// Sure Answer Error
									if (null != mEvent) {
										mEvent.onFailure(null);
									}
								} else {
									JSONObject dataObject = value.getJSONObject("data");
									// getInt throws if data or status is absent, which turns a
									// malformed success reply into onFailure; the integer is
									// handed to the listener as is.
									int status = dataObject.getInt("status");
									if (null != mEvent) {
										mEvent.onSuccess(status);
									}
								}
							} catch (Exception tp) {
								if (null != mEvent) {
									mEvent.onFailure(null);
								}
							}
						}
					});

		} catch (Exception ep) {
			if (null != mEvent) {
				mEvent.onFailure(null);
			}
		}
	}
	
	/**保存收藏**/
	public void  saveCollect( String data) {
		
		// 开始执行
		if (null != mEvent) {
			mEvent.onStart();
		}
		
		try {
			RequestParams params = new RequestParams();
			// The payload string is passed through Base64.encode before posting; the two
			// converters at the bottom of this class build JSON with the same keys getCollectList
			// reads back.
			params.addBodyParameter("data" ,Base64.encode( data ));
			params.addBodyParameter("usercode" ,usercode);
			params.addBodyParameter("token" , token);
			http.send(HttpRequest.HttpMethod.POST, StudyApplication.testUrl + "/collect/saveCollect.action",
					params, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if (null != mEvent) {
						mEvent.onFailure(null );
					}
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					if (null == arg0) {
						if (null != mEvent) {
							mEvent.onFailure(null );
						}
						return;
					}
					
					String data = arg0.result;
					
					if (data == null || data.length() == 0) {
						if (null != mEvent) {
							mEvent.onFailure(null );
						}
						
						return;
					}
					
					try {
						JSONObject value = new JSONObject(data);
						
						if (value.get("success") == null || value.get("success").equals(false)) {
							// Sure Answer Error
							if (null != mEvent) {
								mEvent.onFailure(null);
							}
						} else {
							if (null != mEvent) {
								// Save and delete report success with null; only getCollectStatus
								// passes a value to onSuccess.
								mEvent.onSuccess(null);
							}
						}
					} catch (Exception tp) {
						if (null != mEvent) {
							mEvent.onFailure(null);
						}
					}
				}
			});
			
		} catch (Exception ep) {
			if (null != mEvent) {
				mEvent.onFailure(null);
			}
		}
	}
	
	/**删除我的收藏信息**/
	public void  deleteCollect( String type ,String id) {

		// 开始执行
		if (null != mEvent) {
			mEvent.onStart();
		}

		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("type" ,type);
			params.addBodyParameter("content_id" ,id);
			params.addBodyParameter("usercode" ,usercode);
			params.addBodyParameter("token" , token);
			// Deletion names the item by type and content id, not by the collection record id that
			// getCollectList stores with setScId.
			http.send(HttpRequest.HttpMethod.POST, StudyApplication.testUrl + "/collect/delCollect.action",
					params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if (null != mEvent) {
						mEvent.onFailure(null);
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					if (null == arg0) {
						if (null != mEvent) {
							mEvent.onFailure(null);
						}
						return;
					}

					String data = arg0.result;

					if (data == null || data.length() == 0) {
						if (null != mEvent) {
							mEvent.onFailure(null );
						}

						return;
					}

					try {
						JSONObject value = new JSONObject(data);

						if (value.get("success") == null || value.get("success").equals(false)) {
							// Sure Answer Error
							if (null != mEvent) {
								mEvent.onFailure(null);
							}
						} else {
							if (null != mEvent) {
								mEvent.onSuccess(null);
							}
						}
					} catch (Exception tp) {
						if (null != mEvent) {
							mEvent.onFailure(null);
						}
					}
				}
			});

		} catch (Exception ep) {
			if (null != mEvent) {
				mEvent.onFailure(null);
			}
		}
	}
	
	/**获取我的收藏列表**/
	public void getCollectList(final ArrayList<ResourceItem> listdata , String type ,final int pageIndex ,int pageSize ) {

		// 开始执行
		if (null != mEvent) {
			// The caller's listdata is changed in place inside the callback and onSuccess carries
			// null, so the list itself is the result.
			mEvent.onStart();
		}

		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("type" ,type);
			params.addBodyParameter("usercode" ,usercode);
			params.addBodyParameter("token" , token);
			params.addBodyParameter("pageIndex", pageIndex +"");
			params.addBodyParameter("pageSize", pageSize +"");
			http.send(HttpRequest.HttpMethod.POST, StudyApplication.testUrl + "/collect/collectLists.action",
					params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if (null != mEvent) {
						mEvent.onFailure(null);
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					if (null == arg0) {
						if (null != mEvent) {
							mEvent.onFailure(null);
						}
						return;
					}

					String data = arg0.result;

					if (data == null || data.length() == 0) {
						if (null != mEvent) {
							mEvent.onFailure(null );
						}

						return;
					}

					try {
						JSONObject value = new JSONObject(data);

						if (value.get("success") == null || value.get("success").equals(false)) {
							// Sure Answer Error
							if (null != mEvent) {
								mEvent.onFailure(null);
							}
						} else {
							
							// Page 1 replaces the contents and any later page appends; the clear
							// happens only after a successful reply, so a failed refresh leaves
							// the old items in place.
							if(pageIndex == 1)
								listdata.clear();
							
							JSONArray array = value.getJSONArray("data");
							ResourceItem item ;
							// Each array entry becomes one ResourceItem, appended in the order the
							// server sent them.
							for (int i = 0; i < array.length(); i++) {
								 item = new ResourceItem();
								JSONObject object = array.getJSONObject(i);
								item.setScId( PreferencesUtils.isNull( object ,"id"));
								
								String type = PreferencesUtils.isNull( object ,"content_type");
								// content_type maps to the numeric type the list screen uses:
								// resource gives 0, news gives 1, and any other value gives 2 with
								// a generic label.
								if( "resource".equals( type )){
									item.setType( 0 );
									item.setTypeName( "资源" );
								}else if("news".equals( type )){
									item.setType( 1 );
									item.setTypeName( "新闻" );
								}else{
									item.setType( 2 );
									item.setTypeName( "其他" );
								}
								item.setResId( PreferencesUtils.isNull( object ,"content_id"));
								item.setImageUrl( PreferencesUtils.isNull( object ,"pic_url"));
								item.setTitle( PreferencesUtils.isNull( object ,"title"));
								item.setResDesc( PreferencesUtils.isNull( object ,"content"));
								item.setUrl(  PreferencesUtils.isNull( object ,"url"));
									
								// The raw entry JSON is kept so the detail screen can receive it
								// as dataJson.
								item.setDataJson( object.toString() );
									
								listdata.add(item);
							}
							if (null != mEvent) {
								mEvent.onSuccess(null);
							}
						}
					} catch (Exception tp) {
						// A JSON error partway through the loop leaves the items already added in
						// listdata while onFailure is reported.
						if (null != mEvent) {
							mEvent.onFailure(null);
						}
					}
				}
			});

		} catch (Exception ep) {
			if (null != mEvent) {
				mEvent.onFailure(null);
			}
		}
	}
	
	//资源项转换成收藏项
	public static String resource2CollectJson(String resource_json) {
		// Output uses the keys getCollectList reads (content_id, pic_url, title, content, url,
		// content_type); content is always empty.
		JSONObject object = new JSONObject();

		try {
			JSONObject resource_object = new JSONObject(resource_json);
			object.put("content_id", PreferencesUtils.isNull( resource_object ,"resId") );
			// The image and page paths of a resource get a fixed host prefix; the news converter
			// uses its values as given.
			object.put("pic_url", "http://collect-host.example/rms/" + PreferencesUtils.isNull( resource_object ,"resImg") );
			object.put("title", PreferencesUtils.isNull( resource_object ,"resName") );
			object.put("content", "");
			object.put("url", "http://collect-host.example/rms/" + PreferencesUtils.isNull( resource_object , "resUrl") );
			object.put("content_type", "resource");
		} catch (Exception e) {

		}

		// Errors are swallowed: keys put before a failure remain, and input that does not parse
		// yields an empty object.
		return object.toString();
	}
	
	//新闻项转换成收藏项
	public static String news2CollectJson(String news_json) {
		JSONObject object = new JSONObject();
		
		try {
			JSONObject news_object = new JSONObject(news_json);
			// News items supply id as content_id and picturePath as the image.
			object.put("content_id", PreferencesUtils.isNull( news_object , "id"));
			object.put("pic_url", PreferencesUtils.isNull( news_object , "picturePath") );
			object.put("title", PreferencesUtils.isNull( news_object ,"title") );
			object.put("content", "");
			object.put("url", PreferencesUtils.isNull( news_object ,"url") );
			object.put("content_type", "news");
		} catch (Exception e) {
			
		}
		
		return object.toString();
	}

}
