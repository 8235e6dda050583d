/*
 * Shows a second-level menu for the module code passed in the intent: a grid of entries read from
 * the local database, a list of hot news and resource items fetched through GetHots, and a looping
 * slideshow for the top entry. Each grid icon is found by module code in njdyId. A code with no
 * icon name is looked up through getKsImageById, and a name with no file on disk is downloaded by
 * IconDownloadTask on a shared pool of three threads. When a download returns 0 the grid redraws
 * and decodes the saved file. refreshMySub appends subscription entries from the
 * "agriculture_business" preference on create and on every resume. The slideshow pager has one
 * extra page at each end so it can wrap, and a handler message moves it on every three seconds.
 */
package com.mx.dj.bagui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.WebviewActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.lidroid.xutils.bitmap.core.BitmapDecoder;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.adapter.HotAdapter;
import com.mx.torvazo.asynctask.GetHots;
import com.mx.torvazo.control.BusinessControl;
import com.mx.torvazo.control.ChildMenuControl;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.http.HttpDownloader;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.model.ResourceItem;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.Tools;
import com.mx.torvazo.utils.Utils;
import com.mx.torvazo.view.ListViewInScrollView;
import com.mx.torvazo.view.MyGridView;
import com.mx.dj.bagui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 二级菜单展示模块
 */
public class ChildMenuActivity extends Activity implements View.OnClickListener{
	private MyGridView data_gridview;
	private TextView tv_menu_name;
	/**
	 * Entries drawn by BusiAdapter, in grid order. They are loaded from the database in initData,
	 * then refreshMySub removes and re-appends its "nongjidingyue" entries.
	 */
	private List<BusinessItem> mDataList = new ArrayList<BusinessItem>();
	/**
	 * Maps module_code to an icon name. It is seeded from each entry's module_icon and filled by
	 * getKsImageById for codes that have none.
	 */
	private Map<String,String> njdyId = new HashMap<String, String>();
	/**
	 * Icon names with a download task running. Callers check it through isLoading before starting
	 * a task, and onPostExecute removes the name, so one name has only one task at a time.
	 */
	private List<String> mTaskList=new ArrayList<String>();
	//热点
	private ListViewInScrollView lvHot;
	private HotAdapter hotAdapter;
	/**
	 * Hot entries from the database. Each list_news or list_resource entry starts its own GetHots
	 * request.
	 */
	private List<BusinessItem> hotList = new ArrayList<BusinessItem>();
	/**
	 * The list shown by hotAdapter. Every news or resource callback rebuilds it from resList and
	 * then newsList and sorts it, so arrival order does not matter.
	 */
	private ArrayList<ResourceItem> hots = new ArrayList<ResourceItem>();
	private ArrayList<ResourceItem> newsList = new ArrayList<ResourceItem>();
	private ArrayList<ResourceItem> resList = new ArrayList<ResourceItem>();
	private BusiAdapter mBusiAdapter;
	/**
	 * A third of the screen width after 20 dp is taken off. For example, on a 1080 px screen where
	 * 20 dp is 60 px, (1080 - 60) / 3 = 340. Group type 0 uses it to size the separator lines.
	 */
	private int gWidth;
	private static ExecutorService limitedTaskExecutor=null;
	/**
	 * 0 selects the first_caption_item layout with separator lines. Any other value selects
	 * child_menu_item with the lines hidden.
	 */
	private int groupType = 0;//0 一级

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_menu);
		groupType = getIntent().getIntExtra("grouptype", 0);

		// initView must run first, because initData and the slideshow callbacks use the views and
		// the pager adapter that it creates.
		initView();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		String module_name=intent.getStringExtra("module_name");
		String module_code=intent.getStringExtra("module_code");
		//是否必传
		if(module_code==null||module_code.length()==0){
			finish();
			return;
		}
		//每列宽度
		gWidth = (MainTabActivity.gScreenWidth-Utils.dip2px(this,20))/3;
		// Icon downloads run at most three at a time. The field is static: the first menu opened
		// makes the pool and every later menu shares it.
		if(limitedTaskExecutor==null){
			limitedTaskExecutor=Executors.newFixedThreadPool(3);
		}

		tv_menu_name.setText(module_name);
		// These module types never appear in the grid. news_top and resource_top are read
		// separately below as the slideshow's top entry.
		String sqlWhere = " and module_type<>'person' and module_type<>'mpublish_add' and module_type<>'op_zuzhitu_chakan' and module_type<>'news_top' and module_type<>'resource_top'";
		//普通业务
		DBManager.Instance(this).getBusinessDb().qureyBusinessList(mDataList, module_code, sqlWhere);
		// Seeds njdyId with every loaded entry's module_icon, so getView can look icons up by
		// module_code alone.
		for(int i=0;i<mDataList.size();i++){
			BusinessItem businessItem=mDataList.get(i);
			njdyId.put(businessItem.module_code, businessItem.module_icon);
		}
		//热点列表
		DBManager.Instance(this).getBusinessDb().qureyHotList(hotList, module_code);
		// Hot entries of any type other than list_news or list_resource start no request and never
		// reach the hot list.
		for(int i=0;i<hotList.size();i++){
			BusinessItem item=hotList.get(i);
			if(item.module_type.equals("list_news")){//新闻
				GetHots getHots=new GetHots(this,newsEvent);
				getHots.getNews(item);
			}else if(item.module_type.equals("list_resource")){//资源
				GetHots getHots=new GetHots(this,resEvent);
				getHots.getRes(item,0);
			}
		}
		//置顶
		topItem = DBManager.Instance(this).getBusinessDb().qureyHotTop(module_code);
		if(topItem==null){
			findViewById(R.id.title_layout).setVisibility(View.GONE);
		}else if(topItem.module_type.equals("news_top")){
			GetHots getHots=new GetHots(this,topnewsEvent);
			getHots.getNews(topItem);
		}else if(topItem.module_type.equals("resource_top")){
			GetHots getHots=new GetHots(this,topresEvent);
			getHots.getRes(topItem,1);
		}else {
			findViewById(R.id.title_layout).setVisibility(View.GONE);
		}
		lvHot=(ListViewInScrollView)findViewById(R.id.lv_hot);
		hotAdapter=new HotAdapter(this, hots);
		lvHot.setAdapter(hotAdapter);
		// With no hot entries the list view is hidden. Otherwise it stays empty until a callback
		// fills hots.
		if(hotList==null||hotList.size()==0){
			lvHot.setVisibility(View.GONE);
		}

		// Runs before mBusiAdapter exists, so its notify calls are skipped. The adapter created
		// next reads the finished list.
		refreshMySub();
		data_gridview.setNumColumns(ChildMenuControl.getNumColumns(groupType));
		mBusiAdapter = new BusiAdapter(this);
		data_gridview.setAdapter(mBusiAdapter);
		// The position indexes mDataList directly, so it matches the cell drawn by BusiAdapter.
		// Any exception from opening the entry is printed and not rethrown.
		data_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					BusinessItem businessItem = mDataList.get(position);
					BusinessControl.intent2Business(businessItem, ChildMenuActivity.this);

				}catch (Exception e){
					e.printStackTrace();
				}
		}});

	}

	/**
	 * Sorts hots by ascending numeric module_index. An index that does not parse leaves that side
	 * at 0. For example, "3" against "x" gives 3 - 0 = 3, so the unparsable item comes first.
	 * Collections.sort is stable, so equal keys keep the resources-before-news order from the
	 * rebuild.
	 */
	public void sortList(){
	  Collections.sort(hots, new Comparator<ResourceItem>() {
		@Override
		public int compare(ResourceItem lhs, ResourceItem rhs) {
		  int index1=0,index2=0;
		  try{
			index1=Integer.valueOf(lhs.getItem().module_index);
			index2=Integer.valueOf(rhs.getItem().module_index);
		  }catch(Exception e){}
		  return index1-index2;
		}
	  });
	}

	/**
	 * Wires the back button, the grid, the six slideshow dots and the pager. The pager adapter
	 * starts with an empty topList, so it shows no pages until a top callback fills it.
	 */
	private void initView() {
		inflater = getLayoutInflater();
		findViewById(R.id.back).setOnClickListener(this);
		tv_menu_name = (TextView) findViewById(R.id.tv_menu_name);
		data_gridview = (MyGridView) findViewById(R.id.data_gridview);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		imageViews[0] = (ImageView) findViewById(R.id.image0);
		imageViews[1] = (ImageView) findViewById(R.id.image1);
		imageViews[2] = (ImageView) findViewById(R.id.image2);
		imageViews[3] = (ImageView) findViewById(R.id.image3);
		imageViews[4] = (ImageView) findViewById(R.id.image4);
		imageViews[5] = (ImageView) findViewById(R.id.image5);

		// Marks dot 0 as current, matching the first real page (pager position 1).
		imageViews[0].setImageResource(R.drawable.andr_news_picdotn);

		MyPageChangeListener pageChangeListener = new MyPageChangeListener();
		// 设置监听，主要是设置点点的背景
		mViewPager.setOnPageChangeListener(pageChangeListener);

		adapter = new ImagePagerAdapter();
		mViewPager.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs refreshMySub again each time the screen returns, so it rereads the subscription
		// preference.
		refreshMySub();

	}

	@Override
	protected void onDestroy() {
		// The slideshow's message posts itself again; it goes with the screen.
		handler.removeMessages(1);
		super.onDestroy();
	}

	/**
	 * Asks the server for the icon of one module code, sending the user and unit values saved in
	 * preferences. On result "0" it takes "haibao" from the first entry of "classifys" and stores
	 * it in njdyId. It then either starts a download or, if the file is already on disk, redraws
	 * the grid.
	 */
	private void getKsImageById(final String id) {
		String userCode = PreferencesUtils
				.getSharePreStr(getApplicationContext(), "USER_NAME");
		String token = PreferencesUtils.getSharePreStr(
				getApplicationContext(), "EncodeStr");
		String userName = PreferencesUtils.getSharePreStr(
				getApplicationContext(), "TRUENAME");
		String schoolId = PreferencesUtils.getSharePreStr(
				getApplicationContext(), "UNITCODE");
		MyApplication applicatin = (MyApplication) getApplication();
		applicatin.getNetInterFace().getKsImageById(id, token, userCode, userName, schoolId,
				new HttpGetNetData.HttpGetInterFace() {

					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						
						try {
							JSONObject rootObjects = new JSONObject(result);
							String rs = PreferencesUtils.isNull(rootObjects, "result");
							if(rs != null && rs.equals("0")){
								String subclassify = PreferencesUtils.isNull(rootObjects, "classifys");
								JSONArray classifyArray=new JSONArray(subclassify);
								// An empty array leaves njdyId unchanged, so the cell keeps the
								// default icon and the next getView for it asks again.
								if(classifyArray.length()==0){
									return;
								}
								String haibao = PreferencesUtils.isNull(classifyArray.getJSONObject(0), "haibao");
								njdyId.put(id, haibao);
								// The file name is the icon name URL-encoded twice, so that it
								// matches the name IconDownloadTask writes. For example, "a/b.png"
								// becomes "a%2Fb.png" and then "a%252Fb.png".
								String fileNamePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/dj_bagui/subpic"+"/"+URLEncoder.encode(URLEncoder.encode(haibao, "UTF-8"),"UTF-8");
								boolean exist = Tools.fileIsExists(fileNamePath);
								//不存在则下载
								if (!exist) {

									// isLoading returns an empty string when no task holds this
									// name, so length 0 means a download may start.
									if (isLoading(haibao).length() == 0) {
										mTaskList.add(haibao);
										IconDownloadTask task = new IconDownloadTask(haibao);
										task.executeOnExecutor(limitedTaskExecutor, new String[] { haibao });
									}

								}else {
									// The file already exists, so a redraw lets getView decode it
									// now that njdyId has the name.
									if(mBusiAdapter!=null)
									mBusiAdapter.notifyDataSetChanged();
									}

							}
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
				});
	}

	/**
	 * Linear search of mTaskList that returns the matching name, or an empty string when there is
	 * no match. Callers test only the length.
	 */
	private String isLoading(String path) {
		for(int i=0;i<mTaskList.size();i++){
			if(path.equals(mTaskList.get(i))){
				return mTaskList.get(i);
			}
		}
		return "";
	}

	/**
	 * 刷新自定界面
	 */
	private void refreshMySub(){
	try{
	if (mDataList != null) {
	String temp = PreferencesUtils.getSharePreStr(getApplicationContext(),
			"agriculture_business").trim();
	if(temp!=null){
		boolean isContainerDingYue = false;
	// While removing the old subscription entries, this also records whether the list holds a
	// "dingyue" entry. Appending happens only when one exists.
	Iterator<BusinessItem> iterator = mDataList.iterator();
	while (iterator.hasNext()) {
		BusinessItem businessItem = iterator.next();
		if (businessItem.module_type.equals("nongjidingyue") )
			iterator.remove();
		if("dingyue".equals(businessItem.module_type)) isContainerDingYue = true;
	}
	if(mBusiAdapter!=null)
	mBusiAdapter.notifyDataSetChanged();
	// New entries are appended only when a "dingyue" entry is present and the preference is not
	// empty. Otherwise the list ends up with no subscription entries.
	if( isContainerDingYue && temp.length() > 0){
		String[] strarray = temp.split(";");
		if (strarray.length != 0) {
			for (int i = 0; i < strarray.length; i++) {
				String[] keyAndname = strarray[i].split(",");
				BusinessItem businessItem = new BusinessItem();
				if (keyAndname.length != 0) {
					businessItem.module_code = keyAndname[0];
					businessItem.module_name = keyAndname[1];
					businessItem.module_type = "nongjidingyue";
				}
				mDataList.add(businessItem);
			}

			if(mBusiAdapter!=null)
			mBusiAdapter.notifyDataSetChanged();
		}
	}
	}
	}
	}catch (Exception e) {
		e.printStackTrace();
	} 
	}

	/**
	 * Draws one grid cell per mDataList entry. The same list is read for the count, the items and
	 * the separator positions.
	 */
	class BusiAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public BusiAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				if(groupType == 0)
					convertView = mInflater.inflate(
							R.layout.first_caption_item,
							parent, false);
				else convertView = mInflater.inflate(
						R.layout.child_menu_item,
						parent, false);

				/** not use */
				convertView.findViewById(R.id.badgeView).setVisibility(View.GONE);

				holder.imageView = (ImageView) convertView
						.findViewById(R.id.image);
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.name);
				WindowManager wm = (WindowManager) ChildMenuActivity.this.getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();
				DisplayMetrics metric = new DisplayMetrics();
				ChildMenuActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);
				int densityDpi = metric.densityDpi;

				//1920X1080 且 160dpi 的屏幕放大字体
				if(width == 1080 && height == 1920 && densityDpi ==160){
					holder.nameTextView.setTextSize(30);
				}

				holder.tv_bottom_line = (TextView) convertView.findViewById(R.id.tv_bottom_line);
				holder.tv_right_line= (TextView) convertView.findViewById(R.id.tv_right_line);

				// Sizing happens only when a new view is inflated. Recycled views keep the size
				// set then.
				ChildMenuControl.setItemSize(ChildMenuActivity.this,convertView,groupType);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final BusinessItem businessItem = mDataList.get(position);
			
			// A null or empty icon name triggers a server lookup, except for module code "0". The
			// cell shows the default icon meanwhile.
			String path=njdyId.get(businessItem.module_code);
			
			// Resets the icon first, because a recycled view may still show the previous cell's
			// bitmap.
			holder.imageView.setImageResource(R.drawable.nx_icons00);

			if((path==null||path.length()==0)&&!"0".equals(businessItem.module_code)){
				getKsImageById(businessItem.module_code);
				
			}else {
				holder.imageView.setTag(path);

				  try {
	
					// Reads the file from the double-encoded name that IconDownloadTask writes.
					Bitmap bitmap=BitmapDecoder.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath()+"/dj_bagui/subpic"+"/"+URLEncoder.encode(URLEncoder.encode(path, "UTF-8"),"UTF-8"));
					// A null bitmap means no readable file yet. A download starts unless one is
					// already running for this name, and its completion redraws the grid.
					if (bitmap == null) {
						holder.imageView.setImageResource(R.drawable.nx_icons00);

						if (isLoading(path).length() == 0) {
							mTaskList.add(path);
							IconDownloadTask task = new IconDownloadTask(path);
							task.executeOnExecutor(limitedTaskExecutor, new String[] { path });
						}

					} else {
						holder.imageView.setImageBitmap(bitmap);
					}
				  }catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			holder.nameTextView.setText(businessItem.module_name);

			// Draws lines for three columns. For size 7 (positions 0–6), the right line shows at
			// 0, 1, 3 and 4, while 2, 5 and 6 end a row or the list. The bottom line is hidden on
			// the last three positions, 4, 5 and 6.
			if(groupType == 0){
				RelativeLayout.LayoutParams linearParams1 =(RelativeLayout.LayoutParams)holder.tv_right_line.getLayoutParams();
				// Lines are three fifths of a column width. For example, gWidth 340 gives 204 px.
				linearParams1.height= gWidth*3/5;
				RelativeLayout.LayoutParams linearParams2 =(RelativeLayout.LayoutParams)holder.tv_bottom_line.getLayoutParams();
				linearParams2.width= gWidth*3/5;

				if( (position+1)%3 != 0 && position != mDataList.size()-1) {
					holder.tv_right_line.setVisibility(View.VISIBLE);
				}else holder.tv_right_line.setVisibility(View.INVISIBLE);

				int size = mDataList.size();
					if (position == size-1 || position ==size-2 || position == size-3) {
						holder.tv_bottom_line.setVisibility(View.INVISIBLE);
					}else holder.tv_bottom_line.setVisibility(View.VISIBLE);
			}else {
				holder.tv_right_line.setVisibility(View.INVISIBLE);
				holder.tv_bottom_line.setVisibility(View.INVISIBLE);
			}


			ChildMenuControl.setPicSize(ChildMenuActivity.this,holder.imageView,groupType);

			return convertView;
		}

		private class ViewHolder {
			ImageView imageView;
			TextView nameTextView;
			TextView tv_right_line;
			TextView tv_bottom_line;
		}
	}
	
	
/**
 * Downloads one icon into the subpic directory on external storage. The constructor creates the
 * directory if needed and works out the same double-encoded file name that getView reads.
 * doInBackground hands params[0] to HttpDownloader.downFile. onPostExecute frees the name in
 * mTaskList and redraws the grid when the result is 0.
 */
class IconDownloadTask extends AsyncTask<String, String, Integer> {  
		private String path;
		private String mFilePatth;
		private String mFileName;
        public IconDownloadTask(String path) {
        	try {
        		this.path=path;
				this.mFilePatth = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/dj_bagui/subpic";
				File file = new File(mFilePatth);
				if (!file.exists()) {
					file.mkdirs();
				}
				 
					// Encoding twice must match the name built in getView and getKsImageById.
					// Otherwise the saved file would never be found.
					this.mFileName = URLEncoder.encode(
							URLEncoder.encode(path, "UTF-8"), "UTF-8");
					 
				
			} catch (Exception e) {
				e.printStackTrace();
			}
 		
		}

        @Override
        protected void onPreExecute() {
        };

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

      

        @Override
        protected Integer doInBackground(String... params) {
        	// Stays -1 when downFile throws, so onPostExecute does not redraw.
        	Integer result=-1;
            try {
            	 HttpDownloader httpDownloader=new HttpDownloader();
                 result=httpDownloader.downFile(params[0], mFilePatth, mFileName);
                 
            } catch (Exception e) {
                e.printStackTrace();
                
            } 
            return result;
             
        }

        @Override

        protected void onPostExecute(Integer result) {
        	
        	// Freeing the name whatever the result lets a later getView start a new attempt if
        	// this one failed.
        	if(isLoading(path).length()>0){
        		mTaskList.remove(path);
        	}
        	
            if(null != result){
            	if(result==0){
            		mBusiAdapter.notifyDataSetChanged();
            	}
            }
        };

        
        
    };
	
	/**
	 * Converts dp to pixels, rounded to the nearest pixel. For example, at density 2.0, 10 dp
	 * gives 20 + 0.5 = 20.5, which truncates to 20.
	 */
	public int dip2px(int dipValue) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	
	
	
//=================幻灯片======================	
	private ArrayList<ResourceItem> topList = new ArrayList<ResourceItem>();
	private ViewPager mViewPager;
	/**
	 * Dots for at most six slides. A slide with index 6 or more has no dot.
	 */
	ImageView[] imageViews = new ImageView[6];
	private ImagePagerAdapter adapter;
	public DisplayImageOptions options;
	private LayoutInflater inflater;
	
	private BusinessItem topItem;
	
	/**
	 * Merges news results into the hot list. On failure it adds one ResourceItem built from the
	 * BusinessItem with type 1 instead (resEvent uses 0), so the entry still shows.
	 */
	private AsyEvent newsEvent = new AsyEvent() {

		@Override
		public void onSuccess(Object obj) {
			newsList.addAll((ArrayList<ResourceItem>)obj);
			hots.clear();
			hots.addAll(resList);
			hots.addAll(newsList);
			sortList();
			hotAdapter.setList(hots);
			hotAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(Object obj) {
			newsList.add(new ResourceItem((BusinessItem)obj,1));
			hots.clear();
			hots.addAll(resList);
			hots.addAll(newsList);
			sortList();
			hotAdapter.setList(hots);
			hotAdapter.notifyDataSetChanged();
		}

		@Override
		public void onStart() {
		}};
	private AsyEvent resEvent = new AsyEvent() {

		@Override
		public void onSuccess(Object obj) {
			resList.addAll((ArrayList<ResourceItem>)obj);
			hots.clear();
			hots.addAll(resList);
			hots.addAll(newsList);
			sortList();
			hotAdapter.setList(hots);
			hotAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(Object obj) {
			resList.add(new ResourceItem((BusinessItem)obj,0));
			hots.clear();
			hots.addAll(resList);
			hots.addAll(newsList);
			sortList();
			hotAdapter.setList(hots);
			hotAdapter.notifyDataSetChanged();
		}

		@Override
		public void onStart() {
		}};
	
	/**
	 * A successful news_top or resource_top fetch replaces topList, shows the dots and restarts
	 * the timer. POSITION_NONE then makes the pager rebuild every page. A failure hides
	 * title_layout.
	 */
	private AsyEvent topnewsEvent = new AsyEvent() {

		@Override
		public void onSuccess(Object obj) {
			topList=(ArrayList<ResourceItem>)obj;
			imageVisiblity();
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(Object obj) {
			findViewById(R.id.title_layout).setVisibility(View.GONE);
			
		}

		@Override
		public void onStart() {
		}};

	private AsyEvent topresEvent = new AsyEvent() {

		@Override
		public void onSuccess(Object obj) {
			topList=(ArrayList<ResourceItem>)obj;
			imageVisiblity();
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(Object obj) {
			findViewById(R.id.title_layout).setVisibility(View.GONE);
			
		}

		@Override
		public void onStart() {
		}};

	 /**
	  * Shows one dot per slide, up to six. For example, 3 slides leave dots 0–2 visible and hide
	  * 3–5. It also clears any pending tick before starting a new 3 second timer, so only one tick
	  * is queued.
	  */
	 private void imageVisiblity(){
		 for (int i = topList.size(); i < 6; i++) {
				imageViews[i].setVisibility(View.GONE);
			}
			
			for (int i = 0; i < topList.size() && i < 6; i++) {
				imageViews[i].setVisibility(View.VISIBLE);
			}
		 
		 handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 3000);
	 }
	 
	 /**
		 * 幻灯片的Adapter
		 */
		class ImagePagerAdapter extends PagerAdapter {
			@Override
			public int getCount() {
				return topList.size() > 0 ? topList.size() + 2 : 0;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				super.destroyItem(container, position, object);
			}

			@Override
			public void restoreState(Parcelable parcelable, ClassLoader arg1) {
			}

			@Override
			public int getItemPosition(Object object) {
				// Treating every page as changed makes notifyDataSetChanged drop and rebuild all
				// pages after topList is replaced.
				return PagerAdapter.POSITION_NONE;
			}

			@Override
			public Parcelable saveState() {
				return null;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				int thePosition;

				if (position == 0) {
					thePosition = topList.size() - 1;
				} else if (position == topList.size() + 1) {
					thePosition = 0;

				} else {
					thePosition = position - 1;
				}
				View viewLayout = inflater.inflate(
						R.layout.news_recommended, container, false);
				assert viewLayout != null;
				TextView recommendedTextView = (TextView) viewLayout
						.findViewById(R.id.recommended_text);
				recommendedTextView.setVisibility(View.GONE);

				TextView titleTextView = (TextView) viewLayout
						.findViewById(R.id.title_name);

				final ImageView imageView = (ImageView) viewLayout
						.findViewById(R.id.image);
				options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.andr_newsdef_big)
						// 正在加载时显示的图片
						.showImageForEmptyUri(R.drawable.andr_newsdef_big)
						// 空URL时显示的图片
						.showImageOnFail(R.drawable.andr_newsdef_big)
						// 加载出错时显示的图片
						.cacheInMemory() // 缓存机制
						.cacheOnDisc().build();
			
				final ResourceItem item=topList.get(thePosition);
				titleTextView.setText(item.getTitle());
				String mImageUrl=item.getImageUrl();
				ImageLoader.getInstance().displayImage(mImageUrl, imageView, options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
								ImageLoader.getInstance().displayImage(
										item.getImageUrl(), imageView, options);
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, final Bitmap arg2) {
								imageView.setImageBitmap(arg2);
							}

							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
							}
						});
				// Sets the pager height to 9/16 of the screen width. For example, 1080 px gives
				// 607 px.
				if(thePosition==0){
					int w=getWindowManager().getDefaultDisplay().getWidth();
					int h=(int) (w*0.5625);//9/16
					mViewPager.getLayoutParams().height=h;
				}


				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String resString=item.getUrl();
						
						Intent intent=new Intent(ChildMenuActivity.this,WebviewActivity.class);
						
						// Type 1 items open as news with a news id. Any other type opens as a
						// resource view.
						if(item.getType()==1){
							intent.putExtra("title", "详 情");
							intent.putExtra("FromFlag", "News");
							intent.putExtra("newsid", item.getResIdl());
						}else{
							intent.putExtra("title", "资源浏览");
						}
						intent.putExtra("url", resString);
						intent.putExtra("from", 0);
						intent.putExtra("pic", item.getImageUrl());
						intent.putExtra("resid",item.getResIdl());
						intent.putExtra("restitle", item.getTitle());
						intent.putExtra("shouCangType", "2");// 资源
						intent.putExtra("subId", item.getSubId());
						intent.putExtra("dataJson", item.getDataJson());
						startActivity(intent);

					}
				});

				container.addView(viewLayout, 0);
				return viewLayout;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view.equals(object);
			}

		}

		/**
		 * 幻灯片页面切换监听，首尾各多一页用于循环
		 */
		public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

			boolean isScrolled = false;

			@Override
			public void onPageScrollStateChanged(int status) {
				switch (status) {
				case ViewPager.SCROLL_STATE_IDLE:
					if (mViewPager.getCurrentItem() == topList.size() + 1) {// 最后一张图片
						mViewPager.setCurrentItem(1, false);// 显示第一张图片
					} else if (mViewPager.getCurrentItem() == 0) {// 第一张图片
						mViewPager.setCurrentItem(topList.size(), false);// 显示最后一张图片
					}
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Uses the same position-to-slide mapping as instantiateItem. Only the dot for the
				// current slide gets the selected image.
				int thePosition;
				if (position == 0) {
					thePosition = topList.size() - 1;
				} else if (position == topList.size() + 1) {
					thePosition = 0;

				} else {
					thePosition = position - 1;
				}
				for (int index = 0; index < 6; index++) {
					if (index == thePosition) {
						(imageViews[index])
								.setImageResource(R.drawable.andr_news_picdotn);
					} else {
						(imageViews[index])
								.setImageResource(R.drawable.andr_news_picdots);
					}
				}
			}
		}

		/**
		 * On message 1 it advances one page with animation. At the extra last page it jumps to
		 * position 1 without animation. Each message posts the next one.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (mViewPager.getCurrentItem() == topList.size() + 1) {// 如果当前是最后一项
						mViewPager.setCurrentItem(1, false);
					} else {// 其它则自动下一屏
						mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1,
								true);// 下一项
					}

					// This self-repost keeps the slideshow running until onDestroy or
					// imageVisiblity removes message 1.
					handler.sendEmptyMessageDelayed(1, 3000);
				}
			};
		};

	
}
