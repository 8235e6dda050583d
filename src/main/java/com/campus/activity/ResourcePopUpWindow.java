/*
 * Shows a full-screen popup over the resource browser where the user searches resources and pages
 * through the results. A search sends the typed name, page 1 and the user's stored session values
 * as one JSON form field, then rebuilds the shared mList from the reply. Each press of the footer
 * button asks for the next page and appends to mList. The total reported with page 1 decides when
 * the footer is hidden. MyAdapter renders mList, and tapping a row closes the popup and opens
 * WebviewActivity for that resource.
 */
package com.campus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.campus.myinfo.CollectionOperator;
import com.campus.progress.CashProgress;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.mx.torvazo.model.ResourceItem;
import com.mx.torvazo.utils.ImageTools;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.dj.bagui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourcePopUpWindow extends PopupWindow implements View.OnClickListener{

	private ListView mListView;
	public EditText mContenEditText;
	private MyAdapter mAdapter;
	/**
	 * Filled only by the network callback and read by the adapter and the row-click listener, so
	 * its order is the order the rows are shown and clicked.
	 */
	private List<ResourceItem> mList = new ArrayList<ResourceItem>();
	private LayoutInflater mInflater;
	private View popupWindowView;
	/**
	 * Next page the footer button will request. It starts at 2 because a search always loads page
	 * 1 itself.
	 */
	private int page = 2;
	private View loadMoreView;
	private Button loadMoreButton;
	public InputMethodManager imm; // 输入管理器
	/**
	 * Total hit count taken from "allCount" on the last page-1 reply. It is compared with
	 * mList.size() to tell whether more pages remain.
	 */
	private int datasize;
	private DisplayImageOptions options;
	/**
	 * Sent as "bookCode" and "ksId" with every request, so all searches stay scoped to the values
	 * given to the constructor.
	 */
	private String anfang = "";
	private String ksid = "";
	
	private ResourceExplorerActivity mActivity;
	
	public ResourcePopUpWindow(ResourceExplorerActivity Activity, String an, String ksID){ 
		super(Activity);
		mActivity = Activity;
		anfang = an;
		ksid = ksID;
		initPopUpWindow();
	}
	
	private void initPopUpWindow(){
		mAdapter = new MyAdapter();
		mInflater = LayoutInflater.from(mActivity);
		popupWindowView = mInflater.inflate(R.layout.resource_popupwindow,null);
		
		mListView = (ListView) popupWindowView.findViewById(R.id.poplistview);
		
		loadMoreView = mActivity.getLayoutInflater().inflate(
				R.layout.loadmore_resource, null); //加载布局
		mListView.addFooterView(loadMoreView); // 添加底部视图
		// The negative top padding plus GONE collapses the footer until a reply shows more pages
		// remain. The same pair is used everywhere the footer is hidden or shown.
		loadMoreView.setPadding(0, -300, 0, 0); // （隐藏布局）
		loadMoreView.setVisibility(View.GONE);
		
		// Rows show the resource drawable while loading, for an empty URL or on failure, and are
		// cached in memory and on disc with 8-pixel rounded corners.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.resource)
		.showImageForEmptyUri(R.drawable.resource)
		.showImageOnFail(R.drawable.resource).cacheInMemory()
		.cacheOnDisc().displayer(new RoundedBitmapDisplayer(8)).build();
		
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemClicklistener);
		
		popupWindowView.findViewById(R.id.search_btn).setOnClickListener(this);
		mContenEditText = (EditText) popupWindowView.findViewById(R.id.search_edit);
		mContenEditText.setOnClickListener(this);
		
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Post-increment sends the current page and then advances it. After a search the
				// first press asks for 2 and leaves 3 for the next press.
				getListData(mContenEditText.getText().toString(), page ++);	
				}
		});
		
		// 获取输入法管理器
		imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard as the popup is built, so its visibility flips from whatever
		// it was before.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 初始化时切换输入键盘的显示状态
		
		this.setContentView(popupWindowView);
		
		// A translucent black background dims the activity behind the full-screen popup. Focusable
		// lets the search box take typing.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		this.setFocusable(true);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setAnimationStyle(R.style.AnimTop2);
		
		// The root view shares onClick, so taps on it fall into the close branch there.
		popupWindowView.setOnClickListener(this);
		
	}
	
	private AdapterView.OnItemClickListener itemClicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The popup is dismissed before the activity starts, so the popup is gone when the
			// user returns.
			ResourcePopUpWindow.this.dismiss();
			// Position indexes mList directly, matching MyAdapter.getItemId.
			ResourceItem mItem = mList.get(position);
			if (mItem != null) {

				String resString = mItem.getUrl();
				Intent intent = new Intent(mActivity, WebviewActivity.class);
				intent.putExtra("title", "资源浏览");
				intent.putExtra("pic", mItem.getImageUrl());
				intent.putExtra("resid", mItem.getResIdl());
				intent.putExtra("restitle", mItem.getTitle());
				intent.putExtra("url", resString);
				intent.putExtra("dataJson", mItem.getDataJson());
				mActivity.startActivity(intent);
			}

		}
	};

	@Override
	public void onClick(View v) {
		// Taps on the search box do nothing here. The search button starts a new search, and any
		// other registered view hides the keyboard and closes the popup.
		if (v.getId() != R.id.search_edit) { 
			
			if (v.getId() == R.id.search_btn) {  //搜索
				// Resetting to 2 makes the next load-more after this page-1 search ask for page 2.
				page = 2;
				getListData(mContenEditText.getText().toString(), 1);
			}else {  //关闭
				imm.hideSoftInputFromWindow(
						mContenEditText.getWindowToken(), 0);
				this.dismiss();
			}
		}
	}
	
	/**
	 * The parameter page shadows the field. The callback's page == 1 test uses this value to
	 * choose between replacing and appending.
	 */
	private void getListData(String name, final int page) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("serviceCode", "resSearch_book");
			if(name!=null){
				jsonObject.put("resName", name);
			}
			jsonObject.put("token", PreferencesUtils.getSharePreStr(mActivity, "EncodeStr"));
			jsonObject.put("page", page);
			// Pages are 10 items each, so the footer stays visible until mList holds as many items
			// as allCount reported.
			jsonObject.put("pageCount", 10);
			jsonObject.put("bookCode", anfang);
			jsonObject.put("ksId", ksid);
			jsonObject.put("userCode", PreferencesUtils.getSharePreStr(mActivity, "USER_NAME"));
			// Single-argument URLEncoder uses the platform default charset. The name is encoded
			// twice in a row.
			jsonObject.put("userName", URLEncoder.encode(URLEncoder.encode(PreferencesUtils.getSharePreStr(mActivity, "TRUENAME"))));
			jsonObject.put("schoolId", PreferencesUtils.getSharePreStr(mActivity, "UNITCODE"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The whole JSON object travels as one form field named "data".
		List<NameValuePair> nValuePair = new ArrayList<NameValuePair>(1);
		nValuePair.add(new BasicNameValuePair("data", jsonObject.toString()));
		MyApplication application = (MyApplication) mActivity.getApplication();
		application.getNetInterFace().getResListForData("http://app.example/rms/iphoneInterface/iphoneServlet.do", nValuePair, new HttpGetNetData.HttpGetInterFace() {
			// Created in onStart and cleared after the first onResult, so the spinner is closed
			// only once.
			CashProgress mProgress;
			@Override
			public void onStart() {
				mProgress = new CashProgress(mActivity);
				mProgress.showProgress("正在加载...");
			}

			@Override
			public void onResult(String result) {
				if(mProgress!=null){
					mProgress.chanelProgress();
					mProgress = null;
				}
				
				ViewGroup.LayoutParams linearParams = mListView.getLayoutParams(); // 取列表当前的布局参数
				linearParams.height = ViewGroup.LayoutParams.FILL_PARENT; // 高度充满父布局
				linearParams.width = ViewGroup.LayoutParams.FILL_PARENT; // 宽度充满父布局

				mListView.setLayoutParams(linearParams);

				try {
					JSONObject jObject = new JSONObject(result);
					String re = PreferencesUtils.isNull(jObject, "result");
					// Only a "0" result changes the list. Any other code, or a reply that fails to
					// parse, leaves mList and the footer as they were.
					if (re != null && re.equals("0")) {
						// A page-1 reply replaces the list and refreshes datasize. Later pages
						// only append.
						if(page == 1){
							mList.clear();
							datasize = ResourceExplorerActivity.toInt(PreferencesUtils.isNull(jObject, "allCount"));	
						}
						JSONArray jsonArray = jObject.getJSONArray("resources");
						for (int i = 0; i < jsonArray.length(); i++) {

							ResourceItem resourceItem = new ResourceItem();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String title = PreferencesUtils.isNull(jsonObject, "resName");
							String message = PreferencesUtils.isNull(jsonObject, "resDesc");
							String url = PreferencesUtils.isNull(jsonObject, "resUrl");
							String imageUrl = PreferencesUtils.isNull(jsonObject, "resImg");
							String favorityCount = PreferencesUtils.isNull(jsonObject, "resCollection");
							String shareCount = PreferencesUtils.isNull(jsonObject, "resRelay");
							String supportCount = PreferencesUtils.isNull(jsonObject, "resPraise");
							String resId = PreferencesUtils.isNull(jsonObject, "resId");
							
							resourceItem.setTitle(title);
							resourceItem.setResDesc(message);
							// The server returns relative paths, so the same base address is put
							// in front of both the resource and image paths.
							resourceItem.setUrl("http://app.example/rms/" + url);
							resourceItem.setImageUrl("http://app.example/rms/" + imageUrl);
							resourceItem.setFavority(ResourceExplorerActivity.toInt(favorityCount));
							resourceItem.setShareCount(ResourceExplorerActivity.toInt(shareCount));
							resourceItem.setSupportCount(ResourceExplorerActivity.toInt(supportCount));
							resourceItem.setResId(resId);
							// Each item keeps a collection-format JSON built from its raw object,
							// which the row click passes on as "dataJson".
							resourceItem.setDataJson(CollectionOperator.resource2CollectJson(jsonObject.toString()));
							mList.add(resourceItem);
						}
						// Example with allCount 25: page 1 gives 10 and page 2 gives 20, and the
						// footer stays. Page 3 reaches 25, which hides the footer and shows the
						// finished toast. The datasize != 0 check stops an empty first reply from
						// counting as finished.
						if(mList.size() == datasize && datasize != 0){
							loadMoreView.setPadding(0, -300, 0, 0);
							loadMoreView.setVisibility(View.GONE);
							Toast.makeText(mActivity, "数据加载完毕!", Toast.LENGTH_SHORT).show();
						}
						if (mList.size() > 0) {
							mAdapter.notifyDataSetChanged();
							if(mList.size() != datasize){
								loadMoreView.setVisibility(View.VISIBLE);
								loadMoreView.setPadding(0, 0, 0, 0);
							}
						}else if(datasize == 0){
							Toast.makeText(mActivity, "未搜索到相应数据!", Toast.LENGTH_SHORT).show();
							loadMoreView.setPadding(0, -300, 0, 0);
							loadMoreView.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});	
	}

	/**
	 * Reads mList live, so notifyDataSetChanged after the callback is enough to redraw.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row takes the holder stored in its tag instead of this new one, so
			// findViewById runs only when a row is first inflated.
			ViewHolder viewHolder = new ViewHolder();
			ResourceItem resourceItem = mList.get(position);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.resource_item, null);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.message = (TextView) convertView
						.findViewById(R.id.content);
				viewHolder.headPhoto = (ImageView) convertView
						.findViewById(R.id.user_img);
				viewHolder.count1 = (TextView) convertView
						.findViewById(R.id.favority_count);
				viewHolder.count2 = (TextView) convertView
						.findViewById(R.id.share_count);
				viewHolder.count3 = (TextView) convertView
						.findViewById(R.id.support_count);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every load path, success or failure, ends by setting an 8-pixel rounded bitmap,
			// falling back to the resource drawable when no image arrives.
			ImageLoader.getInstance().displayImage(resourceItem.getImageUrl(), viewHolder.headPhoto,options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// 圆角ImageView
					Bitmap bit = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.resource);
					((ImageView) view).setImageBitmap(ImageTools
							.toRoundCorner(bit, 8, 1));
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// 圆角ImageView
					if(loadedImage!=null){
					((ImageView) view).setImageBitmap(ImageTools
					.toRoundCorner(loadedImage, 8, 1));
					}else {
						Bitmap bit = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.resource);
						((ImageView) view).setImageBitmap(ImageTools
								.toRoundCorner(bit, 8, 1));
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			// A second loader also targets the same ImageView and rounds its result the same way.
			BitmapUtils bitmapUtile =  new BitmapUtils(mActivity);
			bitmapUtile.display(viewHolder.headPhoto, resourceItem.getImageUrl(), new BitmapLoadCallBack<View>() {

				@Override
				public void onLoadCompleted(View container, String uri,
						Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					((ImageView) container).setImageBitmap(ImageTools.toRoundCorner(bitmap, 8, 1));
				}

				@Override
				public void onLoadFailed(View container, String uri,
						Drawable drawable) {
					// 圆角ImageView
					Bitmap bit = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.resource);
					((ImageView) container).setImageBitmap(ImageTools
							.toRoundCorner(bit, 8, 1));
				}

			});
			
			viewHolder.title.setText(resourceItem.getTitle());
			viewHolder.message.setText(resourceItem.getResDesc());
			// The video badge is looked up on each bind, not held in the holder. The else branch
			// resets recycled rows that earlier showed a video.
			if(resourceItem.getTypeName().contains("视频")){
				convertView.findViewById(R.id.iv_video_flag).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.iv_video_flag).setVisibility(View.GONE);
			}
			// Appending "" turns the int count into text. Passing the int alone would select
			// setText(int) and treat it as a string resource id.
			viewHolder.count1.setText(resourceItem.getFavorityCount() + "");
			viewHolder.count2.setText(resourceItem.getShareCount() + "");
			viewHolder.count3.setText(resourceItem.getSupportCount() + "");
			return convertView;
		}

	}

	/**
	 * Caches a row's views in the row's tag for reuse by getView.
	 */
	public class ViewHolder {
		public TextView title;
		public TextView count1;
		public TextView count2;
		public TextView count3;
		public ImageView headPhoto;
		public TextView message;
	}

	
}
