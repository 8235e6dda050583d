/*
 * Shows a news screen for one text type: it fetches the category list (and optionally a school
 * list), builds a tab strip of categories, and for the selected tab requests two feeds, a paged
 * plain list (type 0, ten per page) and a recommended banner (type 1, five items). Replies go
 * through getJsonData, which files every item into the allnotRecommendedList/allrecommendedList
 * caches and copies only the selected category's items into notRecommendedList and
 * recommendedList. Switching tabs refilters those caches instead of refetching, unless both come
 * out empty. pageList and countList run in parallel with newsCategoryList, indexed by
 * selectCategoryposition. The banner loops through two copy pages and advances itself every three
 * seconds through a Handler.
 */
package com.mx.torvazo.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.WebviewActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData.HttpGetInterFace;
import com.campus.myinfo.CollectionOperator;
import com.mx.torvazo.model.NewsData;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.Utils;
import com.mx.dj.bagui.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class News extends BaseActivity implements OnClickListener{

	/**
	 * Rows shown in the ListView for the selected category only; rebuilt from
	 * allnotRecommendedList on a tab switch.
	 */
	private List<NewsData> notRecommendedList = new ArrayList<NewsData>();
	/**
	 * Banner pages for the selected category, kept to at most five, which matches the five
	 * indicator dots in imageViews.
	 */
	private List<NewsData> recommendedList = new ArrayList<NewsData>();
	/**
	 * Index 0 is always the synthetic "all" tab added in getNewsCategory, and the server's
	 * categories follow in reply order.
	 */
	private List<NewsCategory> newsCategoryList = new ArrayList<NewsCategory>();
	private List<NewsCategory> schoolList = new ArrayList<NewsCategory>();
	ImagePagerAdapter imagePagerAdapter;
	private ViewPager mViewPager;
	MyListAdpter myListAdpter;
	MyPageChangeListener pageChangeListener;
	private ListView mListView;
	private ScrollView mScrollView;
	private View loadMoreView;
	private Button loadMoreButton;
	/**
	 * Top padding used to collapse the load-more footer, as -height; recomputed in onCreate as
	 * 50dp plus 3 px.
	 */
	private int height = 100;
	private LayoutInflater inflater;
	public DisplayImageOptions options;
	private LinearLayout newCategoryLayout;
	private HorizontalScrollView horizontalScrollView;
	/**
	 * Every item received for every category, so a tab switch can rebuild its lists without a
	 * network call.
	 */
	private List<NewsData> allrecommendedList = new ArrayList<NewsData>();
	private List<NewsData> allnotRecommendedList = new ArrayList<NewsData>();
	private TextView titleTextView;
	/**
	 * Page number of the selected category, which the load-more button increments; kept in step
	 * with pageList on tab switches and refreshes.
	 */
	private int page = 1;
	private int dataCounts = 0;
	private int listTotalHeight = 0;
	/**
	 * Height of one measured news_item row, used to compute the ListView's height as if every row
	 * were this tall.
	 */
	private int listItemHeight = 0;
	/**
	 * Indicator dots under the banner, one per recommended item, five at most.
	 */
	ImageView[] imageViews = new ImageView[5];
	private String texttype = "0";
	private String title;
	private String usercode = "";
	private String token = "";
	/**
	 * Last requested page for each category, at the same index as newsCategoryList.
	 */
	private List<Integer> pageList = new ArrayList<Integer>();
	/**
	 * Server-reported total of plain items for each category, compared with the shown row count to
	 * decide whether load-more stays visible.
	 */
	private List<Integer> countList = new ArrayList<Integer>();
	private String schoolcode = "";
	private TextView schoolListTitle;
	private ImageView schoolOpenImageView;
	SchoolListPopUpWindow schoolListPopUpWindow;
	/*
	 * 选择新闻分类
	 */
	private int selectCategoryposition = 0;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call has to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news);
		super.onCreate(savedInstanceState);
		height = Utils.dip2px(News.this,50)+3;
		// The extras bundle carries the text type, screen title and school code that scope every
		// request made from this screen.
		texttype = getIntent().getExtras().getString("texttype","0");
		title = getIntent().getExtras().getString("title","");
		titleTextView = (TextView) findViewById(R.id.title);
		schoolcode = getIntent().getExtras().getString("schoolcode","");
		// usercode and token go only with the category request; getNewsList sends a different
		// preference value as its usercode.
		usercode = PreferencesUtils.getSharePreStr(this, "account_username");
		token = PreferencesUtils.getSharePreStr(this, "EncodeStr");
		newCategoryLayout = (LinearLayout) findViewById(R.id.category_layout);
		titleTextView.setText(title);
		//返回
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.button_update).setOnClickListener(this);
		imagePagerAdapter = new ImagePagerAdapter();
		myListAdpter = new MyListAdpter();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mListView = (ListView) findViewById(R.id.list);
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.pic_horizontal);
		//学校切换按钮
		schoolListTitle = (TextView) findViewById(R.id.school_list_title);
		schoolOpenImageView = (ImageView) findViewById(R.id.schoolopen);
		schoolOpenImageView.setOnClickListener(this);
		WindowManager wm = this.getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
		inflater = getLayoutInflater();
		//加载更多listview
		loadMoreView = inflater.inflate(R.layout.loadmore_resource, null);
		// The footer starts hidden and is pulled up by its own height, so it takes no space until
		// getJsonData finds more rows to load.
		loadMoreView.setVisibility(View.GONE);
		loadMoreView.setPadding(0, -height, 0, 0);	
		// Added before setAdapter at the end of this setup, which older ListView versions require
		// for footers.
		mListView.addFooterView(loadMoreView);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Load-more asks only for the next page of the plain list; the banner always stays
				// on page 1.
				getNewsList(0, ++page,selectCategoryposition);
			}
		});
		findViewById(R.id.topline).setVisibility(View.VISIBLE);
		// One sample row is measured unconstrained to get the per-row height that
		// setListViewHeightBasedOnChildren multiplies by the row count.
		View v = inflater.inflate(R.layout.news_item, null);
		v.measure(0, 0);
		listItemHeight = v.getMeasuredHeight();
		mListView.setAdapter(myListAdpter);
		mViewPager.setAdapter(imagePagerAdapter);
		imageViews[0] = (ImageView) findViewById(R.id.image0);
		imageViews[1] = (ImageView) findViewById(R.id.image1);
		imageViews[2] = (ImageView) findViewById(R.id.image2);
		imageViews[3] = (ImageView) findViewById(R.id.image3);
		imageViews[4] = (ImageView) findViewById(R.id.image4);
		// Dot 0 starts highlighted because the banner first shows its first real item.
		imageViews[0].setImageResource(R.drawable.andr_news_picdotn);
		pageChangeListener = new MyPageChangeListener();
		mViewPager.setOnPageChangeListener(pageChangeListener);
		mScrollView.smoothScrollTo(0, 0);
		// Asynchronous; the category reply then triggers the first list and banner requests.
		getNewsCategory();
		schoolListPopUpWindow  = new SchoolListPopUpWindow(this, schoolList,schoolcode);
		// Closing the school popup by any means restores the category strip, hides the school
		// title and resets the toggle icon, the same as the close branch in onClick.
		schoolListPopUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				schoolListPopUpWindow.dismiss();
				horizontalScrollView.setVisibility(View.VISIBLE);
				schoolListTitle.setVisibility(View.GONE);
				schoolOpenImageView.setImageResource(R.drawable.open);
			}
		});
		// Image loader: a 2 MB LRU memory cache, a 50 MB disc cache capped at 100 files with MD5
		// file names, and three threads. LIFO order loads the most recently requested images
		// first, which favours rows just scrolled into view.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100) // 缓存的文件数量
				.threadPoolSize(3)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 获取新闻列表信息
	 */
	public void initList(String schoolcode,int position){
		// Reloads the screen for another school. A negative position leaves the school name out of
		// the title. Every per-school list is cleared and each adapter is notified right after its
		// list empties, so neither reads stale sizes. schoolList is not cleared, and
		// getNewsCategory refills it only while it is empty, so the school choices survive the
		// reload.
		this.schoolcode = schoolcode;
		recommendedList.clear();
		imagePagerAdapter.notifyDataSetChanged();
		notRecommendedList.clear();
		myListAdpter.notifyDataSetChanged();
		countList.clear();pageList.clear();
		allnotRecommendedList.clear();allrecommendedList.clear();
		newsCategoryList.clear();newCategoryLayout.removeAllViews();
		selectCategoryposition = 0;
		page = 1;
		if(position >= 0){
			titleTextView.setText(schoolList.get(position).name+"-"+getString(R.string.news));
		}else{
			titleTextView.setText(getString(R.string.news));
		} 
		getNewsCategory();
	}

	/**
	 * 获取新闻分类信息
	 */
	private void getNewsCategory(){
		((MyApplication)getApplication()).getNetInterFace().getNewsCategory(texttype,usercode,token,schoolcode, new HttpGetInterFace() {
			@Override
			public void onStart() {
				// The header progress bar replaces the refresh button until the reply arrives.
				findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
				findViewById(R.id.button_update).setVisibility(View.GONE);
			}
			@Override
			public void onResult(String result) {
					try {
						findViewById(R.id.progressbar).setVisibility(View.GONE);
						findViewById(R.id.button_update).setVisibility(View.VISIBLE);
						JSONObject jObject = new JSONObject(result);
						String ret = PreferencesUtils.isNull(jObject, "ret");
						// When ret is missing or not "true", nothing is parsed, and only the
						// school button's visibility is updated below.
						if(ret == null||!ret.equals("true")){
						}else{
							JSONArray jsonArray = jObject.getJSONArray("list");
							// The synthetic first tab has id "all"; getNewsList sends no childtype
							// filter while it is selected.
							NewsCategory newsCategory = new NewsCategory();
							newsCategory.id = "all";newsCategory.name = "全部";
							newsCategoryList.add(newsCategory);
							// Each category starts at page 1 with a total of 0, keeping pageList
							// and countList the same length as newsCategoryList.
							pageList.add(1);countList.add(0);
							for (int i =0;i<jsonArray.length();i++){
								String categoryid =  PreferencesUtils.isNull(jsonArray.getJSONObject(i), "code");
								String name =  PreferencesUtils.isNull(jsonArray.getJSONObject(i), "name");
								NewsCategory newsCategory2 = new NewsCategory();
								newsCategory2.id = categoryid;newsCategory2.name = name;
								newsCategoryList.add(newsCategory2);
								pageList.add(1);countList.add(0);
							}
							if(newsCategoryList.size() > 0){
								selectCategoryposition = 0;
								addCategory();
								// Page 1 of both feeds is requested for the "all" tab; each reply
								// arrives separately and is routed by its type.
								getNewsList(0, 1,selectCategoryposition);
								getNewsList(1, 1,selectCategoryposition);
							}else{
								mScrollView.setVisibility(View.GONE);
							}
							//获取学校列表
							jsonArray = jObject.getJSONArray("schoollist");
							// Either early return leaves the school button's visibility as it
							// already was.
							if(jsonArray.length() == 0){
								return;
							}
							// The school list is filled only on the first reply that carries one,
							// so reloads through initList do not duplicate entries.
							if(schoolList.size() > 0){
								return;
							}
							for (int i =0;i<jsonArray.length();i++){
								String code =  PreferencesUtils.isNull(jsonArray.getJSONObject(i), "code");
								String name =  PreferencesUtils.isNull(jsonArray.getJSONObject(i), "name");
								NewsCategory newsCategory2 = new NewsCategory();
								newsCategory2.id = code;newsCategory2.name = name;
								schoolList.add(newsCategory2);
							}
						}
						if(schoolList.size() == 0){
							schoolOpenImageView.setVisibility(View.GONE);
						}else{
							schoolOpenImageView.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any parse error, including a missing "list" or "schoollist" key, hides
						// the banner area.
						findViewById(R.id.title_layout).setVisibility(View.GONE);
					} 
			}
		});
	}

	/**
	 * 解析新闻列表json结果
	 */
	private void getJsonData(int type,String resultJson,int page,int positon){
		// Parses one reply. type is 0 for the plain list and 1 for the banner, page is the
		// requested page, and positon is the tab index at request time, so items are filed under
		// the category that asked even if the user has switched since.
		try {
			JSONObject jObject = new JSONObject(resultJson);
			String ret = PreferencesUtils.isNull(jObject, "ret");
			if(ret == null||!ret.equals("true")){
			}else{
				// A list reply's total is stored under the category that sent the request; a banner
				// reply's total counts only the recommended items, so it is not stored.
				if(type == 0){
					countList.set(positon, Integer.parseInt(PreferencesUtils.isNull(jObject, "total")));
				}
				JSONArray jsonArray = jObject.getJSONArray("list");
				// An empty reply of either type hides the banner area.
				if(jsonArray.length() == 0){
					findViewById(R.id.title_layout).setVisibility(View.GONE);
				}
				// On a first-page result, the displayed list is cleared only if the first item's
				// "childtype" equals the selected category's id. This stops a reply for a category
				// the user has already left from wiping the list now on screen.
				if(page == 1 && jsonArray.length() > 0){
					if(PreferencesUtils.isNull(jsonArray.getJSONObject(0), "childtype").equals(newsCategoryList.get(selectCategoryposition).id)){
						if(type == 0){
							notRecommendedList.clear();
							myListAdpter.notifyDataSetChanged();
						}else if(type == 1){
							recommendedList.clear();
							imagePagerAdapter.notifyDataSetChanged();
						}
					}
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					NewsData newsData = new NewsData();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String id = PreferencesUtils.isNull(jsonObject, "id");
					String title = PreferencesUtils.isNull(jsonObject, "title");
					String picturePath = PreferencesUtils.isNull(jsonObject, "picturePath");
					String contents = PreferencesUtils.isNull(jsonObject, "contents");
					String summary = PreferencesUtils.isNull(jsonObject, "summary");
					String recommended = PreferencesUtils.isNull(jsonObject, "recommended");
					String url = PreferencesUtils.isNull(jsonObject, "url");
					String sendUsercode = PreferencesUtils.isNull(jsonObject, "sendUsercode");
					String sendusername = PreferencesUtils.isNull(jsonObject, "sendusername");
					String sendheadphoto = PreferencesUtils.isNull(jsonObject, "sendheadphoto");
					String sendtype = PreferencesUtils.isNull(jsonObject, "sendtype");
					String sendOrgid = PreferencesUtils.isNull(jsonObject, "sendOrgid");
					String sendorgname = PreferencesUtils.isNull(jsonObject, "sendorgname");
					String areaid = PreferencesUtils.isNull(jsonObject, "areaid");
					String areaname = PreferencesUtils.isNull(jsonObject, "areaname");
					String sendtime = PreferencesUtils.isNull(jsonObject, "sendtime");
					String differencetime = PreferencesUtils.isNull(jsonObject, "differencetime");
					String category = PreferencesUtils.isNull(jsonObject, "childtype");
					String categoryname = PreferencesUtils.isNull(jsonObject, "categoryname");
					String favorityCount = PreferencesUtils.isNull(jsonObject, "collect_count");
					String shareCount = PreferencesUtils.isNull(jsonObject, "share_count");
					String supportCount = PreferencesUtils.isNull(jsonObject, "praise_count");
					// Counts that are missing or not numeric fall back to 0 and do not abort the
					// item.
					try{
						newsData.setFavority(Integer.valueOf(favorityCount));
					}catch (Exception e) {
						newsData.setFavority(0);
					}
					try{
						newsData.setShareCount(Integer.valueOf(shareCount));
					}catch (Exception e) {
						newsData.setShareCount(0);
					}
					try{
						newsData.setSupportCount(Integer.valueOf(supportCount));
					}catch (Exception e) {
						newsData.setSupportCount(0);
					}
					newsData.setId(id);
					newsData.setTitle(title);
					newsData.setPicturePath(picturePath);
					newsData.setContents(contents);
					newsData.setSummary(summary); 
					// A non-numeric "recommended" value throws to the outer catch, so this item
					// and any later ones in the reply are dropped.
					if(recommended.length() > 0){
						newsData.setRecommended(Integer.valueOf(recommended));
					}
					newsData.setNewsUrl(url);
					newsData.setSendusername(sendusername);
					newsData.setSendUsercode(sendUsercode);
					newsData.setSendheadphoto(sendheadphoto);
					newsData.setSendtype(sendtype);
					newsData.setSendOrgid(sendOrgid); 
					newsData.setSendorgname(sendorgname);
					newsData.setAreaid(areaid);
					newsData.setAreaname(areaname);
					newsData.setSendtime(sendtime);
					newsData.setDifferencetime(differencetime);
					// Items fetched for the "all" tab are tagged "all" instead of their own
					// childtype, so the tab-switch and refresh filters, which compare getCategory
					// with the tab id, find them under tab 0. An item whose childtype is "news1"
					// and arrives in an "all" reply is therefore stored as "all".
					if(positon == 0){
						newsData.setCategory(newsCategoryList.get(0).id);
					}else {
						newsData.setCategory(category);
					}
					newsData.setCategoryname(categoryname);
					
					//用于生成收藏json
					newsData.setDataJson(CollectionOperator.news2CollectJson(jsonObject.toString()));
					// Every item goes into the cache, but it is shown only if its category is
					// still the selected tab; the banner also stops at five.
					if(type == 0){
						if(positon == selectCategoryposition){
							notRecommendedList.add(newsData);
						}
						allnotRecommendedList.add(newsData);
					}else if(type == 1){
						if(positon == selectCategoryposition && (recommendedList.size() < 5)){
							recommendedList.add(newsData);
						}
						allrecommendedList.add(newsData);
					}
				}
				if(type == 0){
					// An empty visible list after a list reply shows the no-more toast and
					// collapses the footer.
					if(notRecommendedList.size() == 0){
						Toast.makeText(this, R.string.no_more_news, Toast.LENGTH_SHORT).show();
						loadMoreView.setVisibility(View.GONE);
						loadMoreView.setPadding(0, -height, 0, 0);	
					}
					if(notRecommendedList.size() > 0){
						// Load-more stays while fewer rows are shown than the selected category's
						// total. With a total of 23, 20 rows keep the footer and add its height to
						// the list, and 23 rows remove it.
						if(notRecommendedList.size() < countList.get(selectCategoryposition)){
							setListViewHeightBasedOnChildren(0);
							loadMoreView.setVisibility(View.VISIBLE);
							loadMoreView.setPadding(0, 0, 0, 0);
						}else{
							setListViewHeightBasedOnChildren(1);
							loadMoreView.setVisibility(View.GONE);
							loadMoreView.setPadding(0, -height, 0, 0);
						}
						myListAdpter.notifyDataSetChanged();
					}
					if(page == 1){
					}else if(page == -1){
						//最后一页 加载更多view隐藏
						loadMoreView.setVisibility(View.GONE);
						loadMoreView.setPadding(0, -height, 0, 0);	
					}
				} else {
					// Shows one dot per banner item and restarts the auto-advance timer.
					imageVisiblity();
					if(recommendedList.size() > 0){
						findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
						imagePagerAdapter.notifyDataSetChanged();
						Handler mBottomHandler = new Handler();
						// Posted rather than run directly, so the jump to the first real page
						// happens after the adapter change has been applied.
						mBottomHandler.post(mScrollToBottom);
					}else {
						findViewById(R.id.title_layout).setVisibility(View.GONE);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A failed parse of a later page steps the stored page of the category that asked back
			// by one, and the page field with the selected category's, so the next load-more asks
			// for the same page again.
			if(page >1){
			pageList.set(positon, page-1);
			this.page = pageList.get(selectCategoryposition);
			}
		}
	}
	
	/**
	 * Sets the given ListView's height, though the height comes from notRecommendedList and
	 * listItemHeight: rows times row height, plus the load-more button's measured height when type
	 * is 0, plus a divider between each pair of rows. For 10 rows of 200 px, a 100 px button and a
	 * 1 px divider, that is 2000 + 100 + 9 = 2109.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView,int type) {
		if (myListAdpter == null) {
			return;
		}
		listTotalHeight = 0;
		listTotalHeight += notRecommendedList.size() * listItemHeight;
		if(type == 0){
			loadMoreView.measure(0, 0); 
			listTotalHeight += loadMoreButton.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = listTotalHeight
				+ (listView.getDividerHeight() * (notRecommendedList.size() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 *获取列表信息
	 */
	private void getNewsList(final int type,final int page,final int position){
		// Builds the query for one feed request. type 0 asks for ten plain items, and type 1 asks
		// for five recommended items.
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
		// The usercode sent here is the "USER_NAME" preference, not the "account_username" value
		// used for the category request.
		String login = PreferencesUtils.getSharePreStr(this, "USER_NAME");
		try {
			nameValuePair.add(new BasicNameValuePair("usercode",login));
			nameValuePair.add(new BasicNameValuePair("pageIndex",""+page));
			nameValuePair.add(new BasicNameValuePair("texttype",""+texttype));
			// The childtype filter comes from the currently selected tab, not from the position
			// argument, and it is left out for the "all" tab.
			if(selectCategoryposition!=0){
				nameValuePair.add(new BasicNameValuePair("childtype",newsCategoryList.get(selectCategoryposition).id));
			}
			if(type == 0){
				nameValuePair.add(new BasicNameValuePair("count","10"));
				nameValuePair.add(new BasicNameValuePair("recommend",""+type));
				
			}else if(type == 1){
				nameValuePair.add(new BasicNameValuePair("recommend",""+type));
				nameValuePair.add(new BasicNameValuePair("count","5"));
			}
			// The requested page is recorded before the reply arrives; getJsonData's catch steps
			// it back if parsing fails.
			pageList.set(selectCategoryposition, page);
		} catch (Exception e1) {
		}
		((MyApplication)getApplication()).getNetInterFace().getNewsListForData("http://app.example/get_sendnews.action", nameValuePair, new HttpGetInterFace() {

			@Override
			public void onStart() {
				// Only the plain list shows progress. Page 1 uses the header spinner and later
				// pages swap the footer button for its spinner.
				if(type == 0){
					if (page < 2) {
						findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
						findViewById(R.id.button_update).setVisibility(View.GONE);
					} else {
						loadMoreView.findViewById(R.id.progressbar).setVisibility(
								View.VISIBLE);
						loadMoreButton.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onResult(String result) {
				// Runs for both types; a banner reply for page 1 also switches the header spinner
				// back to the refresh button.
				if (page < 2) {
					findViewById(R.id.progressbar).setVisibility(View.GONE);
					findViewById(R.id.button_update).setVisibility(View.VISIBLE);
				} else {
					loadMoreView.findViewById(R.id.progressbar).setVisibility(View.GONE);
					loadMoreButton.setVisibility(View.VISIBLE);
				}
				//解析数据
				getJsonData(type, result, page,position);
			}
		});
	}

	/**
	 * 增加动态类型布局
	 */
	private void addCategory(){
		// With only the synthetic "all" tab, no strip is shown.
		if(newsCategoryList.size() == 1){
			newCategoryLayout.removeAllViews();
		}else{
			// Tabs are added in list order, so child i of newCategoryLayout always belongs to
			// newsCategoryList index i; the click handler relies on this to un-highlight the old
			// tab.
			for (int i = 0; i < newsCategoryList.size(); i++) {
				View view = getLayoutInflater().inflate(R.layout.news_category_item, null);
				final TextView nameTextView = (TextView) view.findViewById(R.id.name);
				final TextView lineTextView = (TextView) view.findViewById(R.id.line);
				final int position = i;
				if(i == selectCategoryposition){
					nameTextView.setTextColor(new Color().parseColor("#E6433C"));
					lineTextView.setBackgroundColor(new Color().parseColor("#E6433C"));
				}else {
					nameTextView.setTextColor(new Color().parseColor("#999999"));
					lineTextView.setBackgroundColor(new Color().parseColor("#ffffff"));
				}
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Tapping the tab that is already selected does nothing.
							if(!(newsCategoryList.get(position).id.equals(newsCategoryList.get(selectCategoryposition).id))){
							View view = newCategoryLayout.getChildAt(selectCategoryposition);
							final TextView nameTextView2 = (TextView) view.findViewById(R.id.name);
							final TextView lineTextView2 = (TextView) view.findViewById(R.id.line);
							nameTextView2.setTextColor(new Color().parseColor("#999999"));
							lineTextView2.setBackgroundColor(new Color().parseColor("#ffffff"));
							selectCategoryposition = position;
							// Resumes the page this category had reached, so load-more continues
							// from where it stopped.
							page = pageList.get(selectCategoryposition);
							nameTextView.setTextColor(new Color().parseColor("#E6433C"));
							lineTextView.setBackgroundColor(new Color().parseColor("#E6433C"));
							recommendedList.clear();
							notRecommendedList.clear();
							myListAdpter.notifyDataSetChanged();
							imagePagerAdapter.notifyDataSetChanged();
							// The banner is rebuilt from the cache in arrival order, stopping at
							// five to match the dots.
							for (int i2 = 0; i2 < allrecommendedList.size(); i2++) {
								NewsData newsData = allrecommendedList.get(i2);
								if(newsData.getCategory().equals(newsCategoryList.get(selectCategoryposition).id) && (recommendedList.size() < 5)){
									recommendedList.add(newsData);
								}
							}
							for (int i2 = 0; i2 < allnotRecommendedList.size(); i2++) {
								NewsData newsData = allnotRecommendedList.get(i2);
								if(newsData.getCategory().equals(newsCategoryList.get(selectCategoryposition).id)){
									notRecommendedList.add(newsData);
								}
							}
							if(recommendedList.size() == 0){
								findViewById(R.id.title_layout).setVisibility(View.GONE);
							}else {
								findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
							}
							imageVisiblity();
							myListAdpter.notifyDataSetChanged();
							imagePagerAdapter.notifyDataSetChanged();
							// The footer rule is the same as in getJsonData, using this category's
							// stored total.
							if(notRecommendedList.size() < countList.get(selectCategoryposition)){
								setListViewHeightBasedOnChildren(0);
								loadMoreView.setVisibility(View.VISIBLE);
								loadMoreView.setPadding(0, 0, 0, 0);
							}else{
								setListViewHeightBasedOnChildren(1);
								loadMoreView.setVisibility(View.GONE);
								loadMoreView.setPadding(0, -height, 0, 0);
							}
							// Only a category with nothing cached is fetched, so revisiting a tab
							// shows its earlier results without a request.
							if(recommendedList.size() == 0 && notRecommendedList.size() ==0){
							getNewsList(0, 1,selectCategoryposition);
							getNewsList(1, 1,selectCategoryposition);
							}
						}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				nameTextView.setText(newsCategoryList.get(i).name);
				newCategoryLayout.addView(view,newCategoryLayout.getChildCount());
			}
		}
	}

	/**
	 * Same height rule as the two-argument version, applied to mListView. It returns early while
	 * the adapter does not exist yet.
	 */
	public void setListViewHeightBasedOnChildren(int type) {
		if (myListAdpter == null) {
			return;
		}
		listTotalHeight = 0;
		listTotalHeight += notRecommendedList.size() * listItemHeight;
		if(type == 0){
			loadMoreView.measure(0, 0); 
			listTotalHeight += loadMoreButton.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = mListView.getLayoutParams();
		params.height = listTotalHeight
				+ (mListView.getDividerHeight() * (notRecommendedList.size() - 1));
		mListView.setLayoutParams(params);
	}

	/**
	 * 切换到第一张推荐图
	 */
	private Runnable mScrollToBottom = new Runnable() {
		// Page 1 is the first real item, because page 0 is a copy of the last one.
		public void run() {
			if(recommendedList.size() > 0){
				mViewPager.setCurrentItem(1,false);
			}
		}
	};

	private int screenWidth = 0;

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Two extra pages make the banner loop: page 0 copies the last item and page n+1
			// copies the first. With 3 items there are 5 pages, showing items 2, 0, 1, 2, 0.
			return  recommendedList.size() > 0 ? (recommendedList.size()+2) : 0;
		}

		@Override
		public void destroyItem(ViewGroup container, final int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager discard and rebuild every page on
			// notifyDataSetChanged, which is needed because a tab switch replaces all banner
			// items.
			return POSITION_NONE;
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved or restored, so pages are always built from recommendedList.
			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final int pos ;
			// Maps the pager position to an item index: the leading copy page shows the last item,
			// the trailing copy shows the first, and the rest are shifted by one.
			if(position == 0){
				pos = recommendedList.size() - 1;
			}else if(position == recommendedList.size()+1){
				pos = 0;
			}else{
				pos = position - 1;
			}
			View viewLayout = inflater.inflate(R.layout.news_recommended, container, false);
			assert viewLayout != null;
			TextView recommendedText = (TextView) viewLayout.findViewById(R.id.recommended_text);
			recommendedText.setVisibility(View.GONE);
			TextView titleTextView = (TextView) viewLayout.findViewById(R.id.title_name);
			final ImageView imageView = (ImageView) viewLayout.findViewById(R.id.image);
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.andr_newsdef_big)
			.showImageForEmptyUri(R.drawable.andr_newsdef_big)
			.showImageOnFail(R.drawable.andr_newsdef_big).cacheInMemory()
			.cacheOnDisc().build();
			final NewsData newsData = recommendedList.get(pos);
			titleTextView.setText(newsData.getTitle());
			// Asks for the "_720x420" variant of the picture first and falls back to the plain
			// picture path if that fails.
			ImageLoader.getInstance().displayImage(
					newsData.getPicturePath()+"_720x420", imageView, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// 加载大图失败
							ImageLoader.getInstance().displayImage(newsData.getPicturePath(), imageView,options);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							imageView.setImageBitmap(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
			// When the first item's page is built, the pager is sized to 0.5625 (9/16) of the
			// screen width.
			if(pos == 0){
				double scale = 0.5625;
				int width = getWindowManager().getDefaultDisplay().getWidth();
				int height = (int) (scale*width);
				mViewPager.getLayoutParams().height = height;
			}
			// Tapping a banner image opens the detail web view with the item's URL, id and
			// collection JSON.
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(News.this,WebviewActivity.class);
					intent.putExtra("title", "详 情");
					intent.putExtra("FromFlag", "News");
					intent.putExtra("url", newsData.getNewsUrl());
					intent.putExtra("newsid", newsData.getId());
					intent.putExtra("dataJson", newsData.getDataJson());
					startActivity(intent);
				}
			});
			container.addView(viewLayout, 0);
			return viewLayout;
		}

	}

	class MyListAdpter extends BaseAdapter {

		@Override
		public int getCount() {
			return notRecommendedList.size();
		}

		@Override
		public Object getItem(int position) {
			return notRecommendedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// This new holder is replaced by the tagged one whenever a row view is reused.
			ViewHolder viewHolder = new ViewHolder();
			final NewsData newsData = notRecommendedList.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.news_item, null);
				viewHolder.headPhoto = (ImageView) convertView.findViewById(R.id.photo_image);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.message = (TextView) convertView.findViewById(R.id.text_content);
				viewHolder.urlView = convertView.findViewById(R.id.news_url);
				viewHolder.time = (TextView) convertView.findViewById(R.id.news_time);
				viewHolder.count1 = (TextView) convertView.findViewById(R.id.favority_count); 
				viewHolder.count2 = (TextView) convertView.findViewById(R.id.share_count); 
				viewHolder.count3 = (TextView) convertView.findViewById(R.id.support_count); 
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.andr_newsdef_sma)
			.showImageForEmptyUri(R.drawable.andr_newsdef_sma)
			.showImageOnFail(R.drawable.andr_newsdef_sma).cacheInMemory()
			.cacheOnDisc().build();
			
			viewHolder.title.setText(newsData.getTitle());
			viewHolder.message.setText(newsData.getSummary());
			final ImageView imageView = viewHolder.headPhoto;
			// Asks for the "_160x120" thumbnail and falls back to the "_120" variant on failure.
			ImageLoader.getInstance().displayImage(
					newsData.getPicturePath()+"_160x120", viewHolder.headPhoto, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// 加载中图失败
							ImageLoader.getInstance().displayImage(newsData.getPicturePath()+"_120", imageView,options);

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							imageView.setImageBitmap(loadedImage);

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
			viewHolder.urlView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(News.this,WebviewActivity.class);
					intent.putExtra("title", "详 情");
					intent.putExtra("FromFlag", "News");
					intent.putExtra("url", newsData.getNewsUrl());
					intent.putExtra("newsid", newsData.getId());
					intent.putExtra("dataJson", newsData.getDataJson());
					startActivity(intent);
				}
			});
			SimpleDateFormat formatNew = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat formatY = new SimpleDateFormat("yyyy");
			SimpleDateFormat formatMD = new SimpleDateFormat("MM-dd");
			SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date;
			// sendtime is parsed as "yyyy-MM-dd HH:mm:ss" and shown as month-day within the
			// current year or as a full date otherwise. When it cannot be parsed, the time text is
			// left unchanged.
			try {
				date = dfs.parse(newsData.getSendtime());
				Date currentDate = new Date();
				if((formatY.format(currentDate)).equals(formatY.format(date))){
					viewHolder.time.setText(formatMD.format(date));
				}else{
					viewHolder.time.setText(formatNew.format(date));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// count1, count2 and count3 show the favourite, share and praise counts, in that
			// order.
			viewHolder.count1.setText(newsData.getFavorityCount()+"");   
			viewHolder.count2.setText(newsData.getShareCount()+""); 
			viewHolder.count3.setText(newsData.getSupportCount()+""); 
			return convertView;
		}

	}
	/**
	 * Holds a row's subviews, stored as the row view's tag so a reused row skips the findViewById
	 * lookups.
	 */
	public class ViewHolder {
		public TextView title;
		public TextView message;
		public TextView time;
		TextView  count1;
		TextView  count2;
		TextView  count3;
		public ImageView headPhoto;
		public View urlView;
	}
	
	public class MyPageChangeListener implements OnPageChangeListener {

		boolean isScrolled = false;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Uses the same position-to-item mapping as instantiateItem, so the highlighted dot
			// matches the item shown, copy pages included.
			int setCurrentWhich = 0;
			if(position == 0){
				setCurrentWhich = recommendedList.size() - 1;
			}else if(position == recommendedList.size()+1){
				setCurrentWhich = 0;
			}else {
				setCurrentWhich = position - 1;
			}
			// Only the first five positions are walked, matching the five dots and the cap on
			// banner items.
			for (int i = 0; i < 5; i++) {
				if (i == setCurrentWhich) {
					imageViews[i].setImageResource(R.drawable.andr_news_picdotn);
				} else {
					imageViews[i].setImageResource(R.drawable.andr_news_picdots);
				}
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {

			case ViewPager.SCROLL_STATE_IDLE:// 空闲
				// When scrolling stops on a copy page, the pager jumps without animation to the
				// real page showing the same item. With 3 items, stopping on page 4 jumps to page
				// 1 and stopping on page 0 jumps to page 3.
				if(mViewPager.getCurrentItem() == recommendedList.size()+1){
					mViewPager.setCurrentItem(1,false);
				}else if(mViewPager.getCurrentItem() == 0){
					mViewPager.setCurrentItem(recommendedList.size(),false);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Message 1 advances the banner one page with animation and re-posts itself after 3000 ms.
	 * From the trailing copy it first jumps to page 1 without animation.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (mViewPager.getCurrentItem() == recommendedList.size() + 1) {
					mViewPager.setCurrentItem(1,false);
				} else {
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
				}
				handler.sendEmptyMessageDelayed(1, 3000);
			}
		};
	};

	@Override
	protected void onDestroy() {
		// The banner's auto-advance re-posts itself; a finished screen stops it.
		handler.removeMessages(1);
		super.onDestroy();
	}

	private void imageVisiblity(){
		//隐藏多余的圆点
		if(recommendedList.size() < 5){
			for (int i = recommendedList.size(); i < 5; i++) {
				imageViews[i].setVisibility(View.GONE);
			}
		}
		for (int i = 0; i < recommendedList.size(); i++) {
			imageViews[i].setVisibility(View.VISIBLE);
		}
		//重置图片轮播
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 3000);
	}

	/**
	 * Used both for news categories and for schools, where id holds the category or school code.
	 */
	public class NewsCategory{
		String name = "";String id = "";String type = "";
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.button_update:
		{	//刷新页面
			// The guard covers a refresh pressed before any categories have loaded, when pageList
			// is still empty.
			if(pageList.size() > selectCategoryposition){
				pageList.set(selectCategoryposition, 1);
			}
			page = 1;
			List<NewsData> notList = new ArrayList<NewsData>();
			// The selected category's cached items are collected first and removed afterwards, so
			// the cache is not changed while it is being walked; other categories keep their
			// caches.
			for(int i = 0 ; i < allnotRecommendedList.size();i++){
				if(allnotRecommendedList.get(i).getCategory().equals(newsCategoryList.get(selectCategoryposition).id)){
					notList.add(allnotRecommendedList.get(i));
				}
			}
			for(int i = 0 ; i < notList.size();i++){
				allnotRecommendedList.remove(notList.get(i));
			}
			
			List<NewsData> recoList = new ArrayList<NewsData>();
			for(int i = 0 ; i < allrecommendedList.size();i++){
				if(allrecommendedList.get(i).getCategory().equals(newsCategoryList.get(selectCategoryposition).id)){
					recoList.add(allrecommendedList.get(i));
				}
			}
			for(int i = 0 ; i < recoList.size();i++){
				allrecommendedList.remove(recoList.get(i));
			}
			notRecommendedList.clear();
			recommendedList.clear();
		    imagePagerAdapter.notifyDataSetChanged();
			myListAdpter.notifyDataSetChanged();
			// After clearing, page 1 of both feeds is fetched again for the selected tab.
			getNewsList(0, 1,selectCategoryposition);
			getNewsList(1, 1,selectCategoryposition);
			break;
		}
		case R.id.schoolopen:
			//学校选择菜单
			if(schoolListTitle.getVisibility() == View.GONE){
				schoolListTitle.setVisibility(View.VISIBLE);
				horizontalScrollView.setVisibility(View.GONE);
				schoolListPopUpWindow.showAsDropDown(v);
				schoolListPopUpWindow.setChangNotify();
				schoolOpenImageView.setImageResource(R.drawable.close);
			}else{
				schoolListPopUpWindow.dismiss();
				horizontalScrollView.setVisibility(View.VISIBLE);
				schoolListTitle.setVisibility(View.GONE);
				schoolOpenImageView.setImageResource(R.drawable.open);
			}
			
			break;
		default:
			break;
		}
	}
}
