/*
 * Builds the home page's content view and keeps it filled from the local database and the network.
 * The constructor inflates the layout into mView, which callers get from getView(); it fills a
 * three-column module grid, starts the news and resource fetches behind the hot list, and loads
 * the picture carousel. The carousel pads its pages with one copy of the last and first picture,
 * and a Handler moves it on every three seconds. Grid icons are read from external storage and
 * downloaded on a shared three-thread pool when missing, with mTaskList keeping one download per
 * URL. EventBus events reload the carousel, and refreshMyBusiness and refreshMySub rebuild the
 * grid.
 */
package com.mx.dj.bagui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.campus.activity.WebviewActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.lidroid.xutils.bitmap.core.BitmapDecoder;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.Interceptor.IHomepageEvent;
import com.mx.torvazo.adapter.HotAdapter;
import com.mx.torvazo.asynctask.GetHots;
import com.mx.torvazo.control.BusinessControl;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.http.HttpDownloader;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.model.ResourceItem;
import com.mx.torvazo.model.StudyNews;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.Tools;
import com.mx.torvazo.view.BadgeView;
import com.mx.torvazo.view.ListViewInScrollView;
import com.mx.dj.bagui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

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
 * The class extends View, but what it shows is the inflated mView from getView(); the view itself
 * draws nothing here.
 */
public class FirstActivity extends View {

	// /////////////////////////////////////////////////////////////////
	private ScrollView scrollView;
	/**
	 * Loading, empty-URI and failure images all use the same default icon, with memory and disk
	 * caching on.
	 */
	public DisplayImageOptions options;
	private MyPageChangeListener pageChangeListener;
	private ViewPager mViewPager;
	private static Context mContext;
	private GridView topGridView;
	private LayoutInflater mInflater;
	private BusinessAdapter businessAdapter;
	private ListViewInScrollView lvHot;
	private HotAdapter hotAdapter;
	private View mView;
	/**
	 * Page-indicator dots; only the first six carousel pictures get a dot.
	 */
	private ImageView[] imageViews = new ImageView[6];// 仅显示6个，但是实际显示可能为N（N大于6

	private RelativeLayout mRelativeLayout;
	private ImagePagerAdapter imagePagerAdapter;
	private ImageView mImageView;
	// /////////////////////////////////////////////////////////////////////////////////////////////
	private List<StudyNews> bindersList = new ArrayList<StudyNews>();

	/**
	 * Side of one square grid cell: a third of the screen width, so three cells fill a row.
	 */
	private int gWidth;
	private String userCode = "", token = "", userName = "", schoolId = "";

	/**
	 * Modules shown in the grid; the grid adapter's positions index straight into this list.
	 */
	private List<BusinessItem> businessList = new ArrayList<BusinessItem>();
	/**
	 * URLs whose icon download is running; isLoading checks it so the same URL is not fetched
	 * twice.
	 */
	private List<String> mTaskList = new ArrayList<String>();// 用来存放正在下载的子目录图片的URL
	/**
	 * Module code to icon URL; the grid adapter reads it, and getKsImageById adds entries it
	 * fetches.
	 */
	private Map<String, String> njdyId = new HashMap<String, String>();

	private List<BusinessItem> hotList = new ArrayList<BusinessItem>();
	/**
	 * Merged, sorted hot entries handed to hotAdapter; rebuilt from resList and newsList on every
	 * callback.
	 */
	private ArrayList<ResourceItem> hots = new ArrayList<ResourceItem>();

	private ArrayList<ResourceItem> newsList = new ArrayList<ResourceItem>();
	private ArrayList<ResourceItem> resList = new ArrayList<ResourceItem>();

	private static ExecutorService limitedTaskExecutor = null;

	/**
	 * Instance field initializers such as newsEvent, resEvent and handler run before this body, so
	 * they are ready when initData and the fetches below use them.
	 */
	public FirstActivity(Context context) {
		super(context);
		try {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mView = mInflater.inflate(R.layout.activity_first, null);

			// For example a 1080-pixel screen gives 360-pixel cells.
			gWidth = MainTabActivity.gScreenWidth / 3;
			mImageView = (ImageView) mView.findViewById(R.id.title_image);
			mRelativeLayout = (RelativeLayout) mView.findViewById(R.id.relativelayout);
			mView.findViewById(R.id.title).requestFocus();
			mView.findViewById(R.id.title).requestFocusFromTouch();

			businessAdapter = new BusinessAdapter();
			// Filter passed to the business query; these module types never appear in the grid.
			String sql = " and module_type<>'person' and module_type<>'mpublish_add' and module_type<>'op_zuzhitu_chakan' and module_type<>'news_top' and module_type<>'resource_top'";

			DBManager.Instance(mContext).getBusinessDb().qureyBusinessList(businessList, "", sql);
			for (int i = 0; i < businessList.size(); i++) {
				BusinessItem temp = businessList.get(i);
				// A later module with the same code overwrites the earlier icon URL.
				njdyId.put(temp.module_code, temp.module_icon);
			}

			// Each hot entry starts one asynchronous fetch by its type; results arrive later
			// through newsEvent or resEvent, and other types are skipped.
			DBManager.Instance(mContext).getBusinessDb().qureyHotList(hotList, "");
			for (int i = 0; i < hotList.size(); i++) {
				BusinessItem item = hotList.get(i);
				if (item.module_type.equals("list_news")) {
					new GetHots(context, newsEvent).getNews(item);
				} else if (item.module_type.equals("list_resource")) {
					new GetHots(context, resEvent).getRes(item, 0);
				}
			}
			lvHot = (ListViewInScrollView) mView.findViewById(R.id.lv_hot);
			hotAdapter = new HotAdapter(context, hots);
			lvHot.setAdapter(hotAdapter);
			if (hotList == null || hotList.size() == 0) {
				lvHot.setVisibility(View.GONE);
			}

			topGridView = (GridView) mView.findViewById(R.id.top_gridview);
			topGridView.setAdapter(businessAdapter);
			// The grid sits inside a ScrollView, so its height is set from the row count instead
			// of being measured.
			setGridHeight(topGridView);
			topGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					BusinessItem item = businessList.get(position);
					BusinessControl.intent2Business(item, getContext());
				}

			});

			mViewPager = (ViewPager) mView.findViewById(R.id.pager);
			imagePagerAdapter = new ImagePagerAdapter();
			mViewPager.setAdapter(imagePagerAdapter);// 为ViewPager设置adapter
			pageChangeListener = new MyPageChangeListener();
			mViewPager.setOnPageChangeListener(pageChangeListener);// 为ViewPager设置change事件

			imageViews[0] = (ImageView) mView.findViewById(R.id.image0);// 这里的用于图片滑动效果显示.
			imageViews[1] = (ImageView) mView.findViewById(R.id.image1);
			imageViews[2] = (ImageView) mView.findViewById(R.id.image2);
			imageViews[3] = (ImageView) mView.findViewById(R.id.image3);
			imageViews[4] = (ImageView) mView.findViewById(R.id.image4);
			imageViews[5] = (ImageView) mView.findViewById(R.id.image5);

			// The first dot starts in the selected look, matching the first real picture.
			imageViews[0].setImageResource(R.drawable.adbackgroud);

			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.nx_icons00) //
					.showImageForEmptyUri(R.drawable.nx_icons00) //
					.showImageOnFail(R.drawable.nx_icons00) //
					.cacheInMemory(true) //
					.cacheOnDisc(true) //
					.build();

			initData();

			// Registers onEventMainThread for IHomepageEvent delivery.
			EventBus.getDefault().register(this);
			// A fixed pool of three threads caps concurrent icon downloads at three. The field is
			// static: the first view makes the pool and a view made again shares it.
			if (limitedTaskExecutor == null) {
				limitedTaskExecutor = Executors.newFixedThreadPool(3);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		scrollView = (ScrollView) mView.findViewById(R.id.scroll);
		// After 200 ms, once layout has run, the scroll view is returned to the top.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		}, 200);
	}

	/**
	 * Both callbacks rebuild hots in full from the two lists, so entries stay grouped resources
	 * first, then news, before sorting.
	 */
	AsyEvent newsEvent = new AsyEvent() {
		@Override
		public void onSuccess(Object obj) {
			newsList.addAll((ArrayList<ResourceItem>) obj);

			hots.clear();
			hots.addAll(resList);
			hots.addAll(newsList);
			sortList();
			hotAdapter.setList(hots);
			hotAdapter.notifyDataSetChanged();
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onFailure(Object obj) {
			// On failure a placeholder made from the BusinessItem is added with flag 1; resEvent
			// uses 0.
			newsList.add(new ResourceItem((BusinessItem) obj, 1));

			hots.clear();
			hots.addAll(resList);
			hots.addAll(newsList);
			sortList();
			hotAdapter.setList(hots);
			hotAdapter.notifyDataSetChanged();
		}
	};

	AsyEvent resEvent = new AsyEvent() {
		@Override
		public void onSuccess(Object obj) {
			resList.addAll((ArrayList<ResourceItem>) obj);

			hots.clear();
			hots.addAll(resList);
			hots.addAll(newsList);
			sortList();
			hotAdapter.setList(hots);
			hotAdapter.notifyDataSetChanged();
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onFailure(Object obj) {
			resList.add(new ResourceItem((BusinessItem) obj, 0));

			hots.clear();
			hots.addAll(resList);
			hots.addAll(newsList);
			sortList();
			hotAdapter.setList(hots);
			hotAdapter.notifyDataSetChanged();
		}
	};

	public void sortList() {
		// Collections.sort is stable, so entries with equal module_index keep their
		// resources-then-news order.
		Collections.sort(hots, new Comparator<ResourceItem>() {
			public int compare(ResourceItem item1, ResourceItem item2) {
				int index1 = 0, index2 = 0;
				// If a module_index does not parse, that side stays 0; parsing makes "2" sort
				// before "10" (2 - 10 = -8), which a string comparison would reverse.
				try {
					index1 = Integer.valueOf(item1.getItem().module_index);
					index2 = Integer.valueOf(item2.getItem().module_index);
				} catch (Exception e) {
				}
				return (index1 - index2);
			}
		});
	}

	// 数据库中的数据显示到页面.
	public void initData() {
		// bindersList is not cleared here, so this relies on being called once from the
		// constructor; onEventMainThread clears it before reloading.
		DBManager.Instance(mContext).getNewsDb().queryHomemain(bindersList);
		if (bindersList != null && bindersList.size() > 0) {
			if (handler != null) {
				// Dropping pending messages first keeps a single three-second auto-advance chain
				// running.
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 3000);
			}
			mImageView.setVisibility(View.GONE);
			mRelativeLayout.setVisibility(View.VISIBLE);
		}

		// Dots beyond the number of pictures are hidden; for example 4 pictures hide dots 4 and 5.
		if (bindersList.size() < 6) {
			for (int i = bindersList.size(); i < 6; i++) {
				imageViews[i].setVisibility(View.GONE);
			}
		}

		for (int i = 0; i < bindersList.size() && i < 6; i++) {
			imageViews[i].setVisibility(View.VISIBLE);
		}
		imagePagerAdapter.notifyDataSetChanged();
		if (bindersList != null && bindersList.size() > 0) {
			// Page 1 is the first real picture; page 0 is the padding copy of the last, so a swipe
			// left can wrap.
			mViewPager.setCurrentItem(1, false);
		}

		// These stored login values are the credentials getKsImageById sends.
		userCode = PreferencesUtils.getSharePreStr(mContext,
				"USER_NAME");// 登录用户的usercode
		token = PreferencesUtils
				.getSharePreStr(mContext, "EncodeStr");
		userName = PreferencesUtils.getSharePreStr(mContext,
				"TRUENAME");
		schoolId = PreferencesUtils.getSharePreStr(mContext,
				"UNITCODE");
	}

	/**
	 * Rounds to the nearest pixel: at density 3.0, 5 dp gives (int)(15.5) = 15.
	 */
	public int dip2px(int dpValue) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public View getView() {
		return mView;
	}

	/**
	 * Message 1 moves the carousel one page and reschedules itself, so it repeats until
	 * removeMessages(1).
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// At padding page n+1, which shows the first picture, it jumps without animation
				// to page 1, the same picture.
				if ((mViewPager.getCurrentItem() == bindersList.size() + 1)) {
					mViewPager.setCurrentItem(1, false);
				} else {
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
				}
				handler.sendEmptyMessageDelayed(1, 3000);
			}
		}
	};

	// 为ViewPager设置的适配器
	class ImagePagerAdapter extends PagerAdapter {
		/**
		 * Page-to-picture mapping with n pictures: page 0 shows n-1, page n+1 shows 0, page p
		 * shows p-1; for n = 3, pages 0..4 show 2, 0, 1, 2, 0.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			int pos = 0;
			if ((position) == 0) {
				pos = bindersList.size() - 1;
			} else if ((position) == (bindersList.size() + 1)) {
				pos = 0;
			} else {
				pos = position - 1;
			}
			// With one picture, no dots are shown.
			if (bindersList != null && bindersList.size() == 1) {
				for (int i = 0; i < 6; i++) {
					imageViews[i].setVisibility(View.GONE);
				}
			}

			int devicewidth = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay().getWidth();
			int deviceheight = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay().getHeight();

			ImageView mImageView = new ImageView(mContext);
			mImageView.setAdjustViewBounds(true);
			mImageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Height cap in pixels: 50 dp plus a fixed 390.
			mImageView.setMaxHeight(dip2px(50) + 390);

			// Width is capped at the shorter screen side, in either orientation.
			if (deviceheight > devicewidth) {
				mImageView.setMaxWidth(devicewidth);
			} else {
				mImageView.setMaxWidth(deviceheight);
			}
			final StudyNews binders = bindersList.get(pos);
			// The picture is stored as Base64 text and decoded to a bitmap here.
			mImageView.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(binders.getImageBmp(), Base64.DEFAULT), 0, Base64.decode(binders.getImageBmp(), Base64.DEFAULT).length));
			// Only the first picture sets the pager height: its measured aspect times the shorter
			// side, for example 400x200 on a 1080 short side gives 540.
			if(pos == 0){
				// measure(0, 0) measures without limits, giving the image's own bounded size.
				mImageView.measure(0, 0);
				// 设置高度
				if (deviceheight > devicewidth) {
					int mDataHeight = (int) ((mImageView.getMeasuredHeight() * 1.0 / mImageView
							.getMeasuredWidth()) * devicewidth);
					mViewPager.getLayoutParams().height = mDataHeight;
				} else {
					int mDataHeight = (int) ((mImageView.getMeasuredHeight() * 1.0 / mImageView
							.getMeasuredWidth()) * deviceheight);
					mViewPager.getLayoutParams().height = mDataHeight;
				} 
			}

			mImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = binders.getContentUrl();
					// Module links carry JSON after "&data="; its mod_code is looked up in the
					// database and the module opens only if found. Parse errors are ignored.
					if (url.startsWith("type=module&data=")) {// 跳转到模块.
						try {
							String type = url.substring(url.indexOf("&data=") + 6);
							JSONObject jsonObject = new JSONObject(type);
							String code = PreferencesUtils.isNull(jsonObject, "mod_code");
							BusinessItem item = DBManager.Instance(mContext).getBusinessDb().queryBusinessByModuleCode(code);
							if(item !=null ){
								BusinessControl.intent2Business(item, mContext);
							}
						} catch (Exception e) {}
					} else {
						// Any other non-blank URL opens in the web view page; a blank one does
						// nothing.
						if (url.trim().length() > 0) {
							Intent intent = new Intent(mContext,
									WebviewActivity.class);
							intent.putExtra("title", "详 情");
							intent.putExtra("url", url);
							mContext.startActivity(intent);
						}
					}
				}
			});

			container.addView(mImageView, 0);// 将imageview加入到ViewPager中
			return mImageView;
		}

		public void destroyItem(View container, int position, Object object) {
			super.destroyItem(container, position, object);

		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			int size = 0;
			if (bindersList.size() > 1) {
				size = bindersList.size() + 2;
			} else if (bindersList.size() == 1) {
				size = 1;
			}
			return size;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}
		
		/**
		 * POSITION_NONE makes notifyDataSetChanged rebuild every page, which a reloaded
		 * bindersList needs.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Returning null and ignoring restoreState means the pager keeps no saved position.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	// 为ViewPager设置的Change事件
	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		boolean isScrolled = false;

		/**
		 * On idle, a padding page is swapped without animation for the real page showing the same
		 * picture: n+1 to 1, and 0 to n.
		 */
		public void onPageScrollStateChanged(int state) {
			switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
					break;
				case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
					break;
				case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
					if (mViewPager.getCurrentItem() == bindersList.size() + 1) {
						mViewPager.setCurrentItem(1, false);
					} else if (mViewPager.getCurrentItem() == 0) {
						mViewPager.setCurrentItem(bindersList.size(), false);
					}
					break;
			}
		}

		public void onPageScrolled(int position, float arg1, int arg2) {

		}

		public void onPageSelected(int position) {

			// Same page-to-picture mapping as instantiateItem; pictures from index 6 on leave
			// every dot unselected.
			int pos = 0;
			if (position == 0) {
				pos = bindersList.size() - 1;
			} else if (position == (bindersList.size() + 1)) {
				pos = 0;
			} else {
				pos = position - 1;
			}
			for (int i = 0; i < 6; i++) {
				if (i == pos) {// 选中的页面改变小圆点为选中状态
					imageViews[i].setImageResource(R.drawable.adbackgroud);
				} else {
					imageViews[i].setImageResource(R.drawable.andr_news_picdots);
				}
			}
		}

	}

	class BusinessAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return businessList.size();
		}

		@Override
		public Object getItem(int position) {
			return businessList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Cells are inflated once and reused through the ViewHolder tag; size, badge and text size
		 * are set only on first inflation.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.first_caption_item, null);
				View badgeView = convertView.findViewById(R.id.badgeView);
				badgeView.setVisibility(View.GONE);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				

				WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
                int height = wm.getDefaultDisplay().getHeight();
				DisplayMetrics metric = new DisplayMetrics();
				((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);
				int densityDpi = metric.densityDpi;

				// Only a 1080x1920 display at 160 dpi gets the larger text.
				if(width == 1080 && height== 1920 && densityDpi == 160){
					holder.name.setTextSize(30);
				}

				holder.tv_bottom_line = (TextView) convertView.findViewById(R.id.tv_bottom_line);
				holder.tv_right_line = (TextView) convertView.findViewById(R.id.tv_right_line);

				AbsListView.LayoutParams param = new AbsListView.LayoutParams(gWidth, gWidth);
				convertView.setLayoutParams(param);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BusinessItem businessItem = businessList.get(position);
			holder.name.setText(businessItem.module_name);
			// The default icon is set first so a reused cell never shows the previous module's
			// icon while loading.
			holder.imgIcon.setImageResource(R.drawable.nx_icons00);

			// 加载导航条下的子目录图片
			String urlPath = njdyId.get(businessItem.module_code);
			// && binds tighter than ||, so this reads: a non-empty icon URL, or module code "0".
			if (urlPath != null && urlPath.length() != 0 || businessItem.module_code.equals("0")) { // 如果存在图片
				holder.imgIcon.setTag(urlPath);
				try {
					// The local file name is the icon URL URL-encoded twice. getKsImageById and
					// IconDownloadTask build the same path, and all three must stay in step.
					Bitmap bmp = BitmapDecoder
							.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath()
									+ "/dj_bagui/subpic"
									+ "/"
									+ URLEncoder.encode(URLEncoder.encode(urlPath, "UTF-8"), "UTF-8"));
					// A missing local file shows the default icon and queues a download, unless
					// that URL is already downloading; the task's finish refreshes the grid, which
					// reloads the file.
					if (bmp == null) { // 如果图片不在本地
						holder.imgIcon.setImageResource(R.drawable.nx_icons00);
						if (isLoading(urlPath).length() == 0) {
							mTaskList.add(urlPath);
							IconDownloadTask task = new IconDownloadTask(urlPath);
							task.executeOnExecutor(limitedTaskExecutor, urlPath);
						}
					} else { // 如果图片存在于本地
						holder.imgIcon.setImageBitmap(bmp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else { // 如果不存在图片
				// Without a known icon URL, one is fetched from the server; its reply adds it to
				// njdyId and starts the download.
				getKsImageById(businessItem.module_code);
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.tv_right_line.getLayoutParams();
			// Divider lines span three fifths of a cell.
			params.height = gWidth * 3 / 5;
			params = (RelativeLayout.LayoutParams) holder.tv_bottom_line.getLayoutParams();
			params.width = gWidth * 3 / 5;
			// The right divider is hidden on the third column and on the last item.
			if ((position + 1) % 3 == 0 || position == businessList.size() - 1) {
				holder.tv_right_line.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_right_line.setVisibility(View.VISIBLE);
			}
			int size = businessList.size();
			// The bottom divider is hidden on the last three positions.
			if (position == size - 1 || position == size - 2 || position == size - 3) {
				holder.tv_bottom_line.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_bottom_line.setVisibility(View.VISIBLE);
			}

			RelativeLayout.LayoutParams imageParam = (RelativeLayout.LayoutParams) holder.imgIcon.getLayoutParams();
			// The icon takes half the cell in each direction.
			imageParam.height = gWidth * 1 / 2;
			imageParam.width = gWidth * 1 / 2;
			holder.imgIcon.setLayoutParams(imageParam);

			return convertView;
		}

	}

	public void setGridHeight(GridView gridview) {
		if (businessAdapter != null) {
			int totalHeight = 0;
			int rows;
			// rows is the ceiling of count / 3; height is gWidth per row plus 5 dp above, between
			// and below rows. For example 7 items, gWidth 360, density 3: rows 3, 1080 + 15 × 4 =
			// 1140.
			if (businessList.size() % 3 == 0) {
				rows = businessList.size() / 3;
			} else {
				rows = businessList.size() / 3 + 1;
			}
			totalHeight += gWidth * rows;
			ViewGroup.LayoutParams params = gridview.getLayoutParams();
			params.height = totalHeight + dip2px(5) * (rows + 1);
			gridview.setLayoutParams(params);
		}
	}

	private class ViewHolder {
		public ImageView imgIcon;
		public TextView tv_right_line, tv_bottom_line;
		public TextView name;
		public BadgeView bView;
	}

	/**
	 * Subscription entries are added at runtime and do not come from the database, so they are
	 * kept aside and appended after the reload.
	 */
	public void refreshMyBusiness() {
		try {
			// Entries of type nongjidingyue come from refreshMySub, not the database, so they are
			// set aside here and put back at the end.
			List<BusinessItem> templist = new ArrayList<BusinessItem>();
			for (int i = 0; i < businessList.size(); i++) {
				if (businessList.get(i).module_type.equals("nongjidingyue")) {
					templist.add(businessList.get(i));
				}
			}
			businessList.clear();
			String sql = " and module_type<>'person' and module_type<>'mpublish_add' and module_type<>'op_zuzhitu_chakan' and module_type<>'news_top' and module_type<>'resource_top'";
			 
			DBManager.Instance(mContext).getBusinessDb().qureyBusinessList(businessList, "", sql);
			for (int i = 0; i < businessList.size(); i++) {
				BusinessItem temp = businessList.get(i);
				// njdyId is not cleared, so icon URLs of removed modules stay mapped.
				njdyId.put(temp.module_code, temp.module_icon);
			}
			for (int i = 0; i < templist.size(); i++) {
				businessList.add(templist.get(i));
			}
			businessAdapter.notifyDataSetChanged();
			setGridHeight(topGridView);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void refreshMySub() {
		// 加载农技订阅标签
		try {
			// The stored value is a list of "code,name" pairs joined by ";".
			String newMySub = PreferencesUtils.getSharePreStr(mContext, "agriculture_business").trim();
			if (newMySub != null) {
				boolean isContainerDingYue = false;
				for (Iterator<BusinessItem> num = businessList.iterator(); num
						.hasNext();) {
					BusinessItem temp = num.next();
					if (temp.module_type.equals("nongjidingyue")) {
						// Old subscription entries are removed before any new ones are added, so
						// repeated calls do not pile them up.
						num.remove();
					}
					// New entries are added only when the grid has a module of type dingyue.
					if ("dingyue".equals(temp.module_type)) {
						isContainerDingYue = true;
					}
				}
				// The grid and its height are refreshed after removal even when nothing is added
				// later.
				businessAdapter.notifyDataSetChanged();
				setGridHeight(topGridView);
				if(isContainerDingYue){
					if (newMySub.length() > 0) {
						String array[] = newMySub.split(";");
						if (array.length != 0) {
							for (int j = 0; j < array.length; j++) {
								String name[] = array[j].split(",");
								BusinessItem businessItem = new BusinessItem();
								if (name.length != 0) {
									businessItem.module_code = name[0];
									businessItem.module_name = name[1];
									businessItem.module_type = "nongjidingyue";
								}
								businessList.add(businessItem);
							}
							businessAdapter.notifyDataSetChanged();
							setGridHeight(topGridView);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 通过模块ID，获取模块专栏图片
	private void getKsImageById(final String id) {
		((MyApplication) ((Activity) mContext).getApplication()).getNetInterFace()
				.getKsImageById(id, token, userCode, userName, schoolId, new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String rt) {
						// A "result" of "0" means success; only the first entry of "classifys" is
						// used, and its "haibao" URL becomes the module's icon.
						try {
							JSONObject json = new JSONObject(rt);
							String result = PreferencesUtils.isNull(json, "result");
							if (result != null && result.equals("0")) {// 获取成功获取图片
								String classify = PreferencesUtils.isNull(json, "classifys");
								JSONArray classifyArray = new JSONArray(classify);
								if (classifyArray.length() != 0) {
									JSONObject js = classifyArray.getJSONObject(0); // 每个模块只取一张图片
									String urlPath = PreferencesUtils.isNull(js, "haibao");

									// Stored so the next getView for this module takes the
									// local-file path instead of asking the server again.
									njdyId.put(id, urlPath);

									// Same double-encoded file path as getView and
									// IconDownloadTask.
									String imagePatch = Environment.getExternalStorageDirectory().getAbsolutePath()
											+ "/dj_bagui/subpic"
											+ "/"
											+ URLEncoder.encode(URLEncoder.encode(urlPath, "UTF-8"), "UTF-8");
									boolean isCunzai = Tools.fileIsExists(imagePatch);
									if (!isCunzai) { // 文件判断是否存在
										if (isLoading(urlPath).length() == 0) {
											mTaskList.add(urlPath);
											IconDownloadTask task = new IconDownloadTask(urlPath);
											task.executeOnExecutor(limitedTaskExecutor, urlPath);
										}
									} else {
										if (businessAdapter != null)
											businessAdapter.notifyDataSetChanged();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 下载子目录图片到本地
	class IconDownloadTask extends AsyncTask<String, String, Integer>
	{
		private String mFilePatth;
		private String mFileName;
		private String path;

		/**
		 * Creates the icon directory if needed and computes the file name the same way getView
		 * reads it.
		 */
		public IconDownloadTask(String path) {
			try {
				this.path = path;
				this.mFilePatth = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dj_bagui/subpic";
				File dir = new File(this.mFilePatth);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				this.mFileName = URLEncoder.encode(URLEncoder.encode(path, "UTF-8"), "UTF-8");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Stays -1 when the download throws; otherwise it is the downloader's own result code.
			Integer rt = -1;
			try {
				HttpDownloader http = new HttpDownloader();
				rt = http.downFile(params[0], this.mFilePatth, this.mFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rt;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread, where getView adds URLs to mTaskList; removing the URL lets
			// a later failure be retried.
			if (isLoading(this.path).length() > 0) {
				mTaskList.remove(this.path);
			}
			// Only a result of 0 refreshes the grid, which then reads the new file from disk.
			if (result != null && result == 0 // 返回成功
					) {
				businessAdapter.notifyDataSetChanged();
			}
		}
	}

	// 是否正在下载图片
	private String isLoading(String url) {
		// Returns the URL itself when a download is running and "" otherwise, so callers test the
		// length.
		for (int i = 0; i < mTaskList.size(); i++) {
			if (url.equals(mTaskList.get(i))) {
				return mTaskList.get(i);
			}
		}
		return "";
	}

	/**
	 * EventBus calls this on the main thread. Only eNewsPic does anything: it clears and reloads
	 * the carousel the same way initData does; eNewsContent is ignored.
	 */
	public void onEventMainThread(IHomepageEvent event) {
		if (event.getNewsType() == IHomepageEvent.eNews.eNewsContent) {
		} else if (event.getNewsType() == IHomepageEvent.eNews.eNewsPic) {
			bindersList.clear();
			DBManager.Instance(mContext).getNewsDb().queryHomemain(bindersList);
			if (bindersList != null && bindersList.size() > 0) {
				if (handler != null) {
					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1, 3000);
				}
				mImageView.setVisibility(View.GONE);
				mRelativeLayout.setVisibility(View.VISIBLE);
			}

			if (bindersList.size() < 6) {
				for (int i = bindersList.size(); i < 6; i++) {
					imageViews[i].setVisibility(View.GONE);
				}
			}

			for (int i = 0; i < bindersList.size() && i < 6; i++) {
				imageViews[i].setVisibility(View.VISIBLE);
			}
			imagePagerAdapter.notifyDataSetChanged();
			if (bindersList != null && bindersList.size() > 0) {
				mViewPager.setCurrentItem(1, false);
			}
		}
	}

	/**
	 * Posts scrollTo(0, 0) after 20 ms, once pending layout has run, so the page opens at the top.
	 */
	public void scroll2Top(){
		if(scrollView != null){
			new Handler().postDelayed(new Runnable() {
				public void run() {
					scrollView.scrollTo(0,0);
				}
			}, 20);
		}
	}
}
