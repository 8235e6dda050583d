/*
 * Shows a paged list of learning resources for one book, topped by an auto-advancing carousel of
 * recommended items, and lets the user switch between the whole list, a chosen category and the
 * user's collection. Every fetch goes through getListData, whose type argument picks the query (0
 * list, 99 recommended, any other value collection). Its callback fills mList or topList and
 * toggles the header, footer and toolbar views. The load-more footer, the back button and the
 * category grid all share the state page, datasize, classifyId, subId, ksid and ksid_copy, so
 * setPage must run before a new first-page query to restart paging. The carousel depends on
 * handler message 1, which is rescheduled every 3 seconds and cleared in onDestroy.
 */
package com.campus.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.campus.myinfo.CollectionOperator;
import com.campus.progress.CashProgress;
import com.mx.torvazo.model.ResourceItem;
import com.mx.torvazo.utils.ImageTools;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.Utils;
import com.mx.torvazo.view.MyGridView;
import com.mx.dj.bagui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own list scroll listener and toolbar click listener; both roles are registered on
 * views in onCreate.
 */
public class ResourceExplorerActivity extends Activity implements
		AbsListView.OnScrollListener, View.OnClickListener {

	private ListView mListView;
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * Rows shown by MyAdapter; the list header sits before them, so list position n maps to mList
	 * index n-1 in item clicks.
	 */
	private List<ResourceItem> mList = new ArrayList<ResourceItem>();
	private List<ResourceItem> mResourceList = new ArrayList<ResourceItem>();
	private MyAdapter myAdapter;
	private Button loadMoreButton; // 加载更多button
	private View loadMoreView; // 加载更多布局
	/**
	 * Total reported by the server in allCount on a first-page list or collection query; setPage
	 * resets it to zero, which onScroll treats as unknown.
	 */
	private int datasize; // 数据总数
	private DisplayImageOptions options;
	/**
	 * Starts at 2 because onCreate and every reset already request page 1; the load-more button
	 * sends page and then increments it.
	 */
	private int page = 2; // 上拉加载出来的资源页数
	/**
	 * Guards the "all loaded" toast in onScroll so it shows once per paging cycle; setPage sets it
	 * back to true.
	 */
	private boolean ISFRIST = true;
	private boolean ISRESOURCEOBTAIN = false; // 删选全部资源的判断
	/**
	 * Set by a collection query and cleared by a type 0 query; while true, load-more asks for the
	 * next collection page instead of the list.
	 */
	private boolean ISRESCOLLECTION = false;
	/**
	 * Book code from the "bookcode" extra, sent as bookCode with every request and used for
	 * category and search lookups.
	 */
	private String anfang = "";
	private String ksid = "";
	/**
	 * Keeps the entry ksid so back and category choices can restore it after ksid is replaced by a
	 * sub-category id.
	 */
	private String ksid_copy = "";
	/**
	 * Pixel height used as a negative top padding to collapse the footer; onCreate replaces it
	 * with 50dp converted to pixels.
	 */
	private int height = 100;
	private TextView backTextView;
	private LinearLayout mResourceSort; // 资源分类的layout

	/**
	 * Last category id passed to getListData; load-more reuses it together with subId while
	 * ISRESOURCEOBTAIN is true.
	 */
	private String classifyId; // 资源类型
	private String subId; // 资源小类型
	private ScrollView sv_type;
	
	private ViewPager mViewPager;
	/**
	 * Six page indicator dots, matching the page size of 6 requested for recommended items.
	 */
	ImageView[] imageViews = new ImageView[6];
	private LayoutInflater inflater;
	private ImagePagerAdapter adapter; // 适配器
	private ArrayList<ResourceItem> topList = new ArrayList<ResourceItem>(); // 推荐资源数据
	private View headView;
    /**
     * Rebuilt each time a carousel page is created and reused by that page's image failure retry.
     */
    public DisplayImageOptions topOptions;
    /**
     * Row clicks on the resource list; position 0 is the carousel header, so it opens nothing
     * here.
     */
    private AdapterView.OnItemClickListener itemClicklistener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
            // 第0项是头部的推荐资源
            if(position!=0)
            {
            	// Subtract one for the header to reach the mList index.
            	ResourceItem info = mList.get(position-1);
                if (info != null) {
                    String url=info.getUrl();                     
                    // Passes the fields WebviewActivity reads to show the resource; dataJson was
                    // built by CollectionOperator.resource2CollectJson at parse time.
                    Intent intent=new Intent(ResourceExplorerActivity.this,WebviewActivity.class);
                    intent.putExtra("title", "资源浏览");
                    intent.putExtra("url",url);
                    intent.putExtra("pic", info.getImageUrl());
                    intent.putExtra("resid", info.getResIdl());
                    intent.putExtra("restitle", info.getTitle());				
    				intent.putExtra("dataJson", info.getDataJson());
                    startActivity(intent);
                }
            }
            
			
		}
	};
    /**
     * Holds classifyId+subId of the category currently listed, or empty for the whole book or the
     * collection; MyGridAdapter compares against it to highlight the active cell.
     */
    String recommendResource=""; // 推荐资源的判断
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, since Android rejects window features requested after the
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_resource_explorer);
		mListView = (ListView) findViewById(R.id.list);
		mResourceSort = (LinearLayout) findViewById(R.id.resource_sort);
		sv_type = (ScrollView) findViewById(R.id.sv_type);

		height = Utils.dip2px(this, 50);
		// The footer starts hidden and collapsed by the negative padding; list results reveal it
		// only while more rows remain.
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore_resource,
				null);
		loadMoreView.setVisibility(View.GONE);
		loadMoreView.setPadding(0, -height, 0, 0);
		// 获取anfang,资源来源
		title = getIntent().getExtras().getString("title");
		anfang = getIntent().getExtras().getString("bookcode");
		ksid = getIntent().getExtras().getString("ksid");
		// Remember the entry ksid before any category choice overwrites ksid.
		ksid_copy = ksid;
		// First page of the whole book's list, sent with ksid as its category id.
		getListData(0, 1, ksid_copy, "");
		mListView.addFooterView(loadMoreView);
		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.resource)
				.showImageForEmptyUri(R.drawable.resource)
				.showImageOnFail(R.drawable.resource).cacheInMemory()
				.cacheOnDisc().displayer(new RoundedBitmapDisplayer(8)).build();
		// The global ImageLoader is initialised here, before MyAdapter or the carousel call
		// displayImage.
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));

		inflater=getLayoutInflater();
		// The carousel header is built before setAdapter because ListView on older Android
		// releases requires headers to be added before the adapter is set.
		headView=inflater.inflate(R.layout.layout_top, null);
		mViewPager=(ViewPager) headView.findViewById(R.id.pager);  //推荐资源
		imageViews[0] = (ImageView) headView.findViewById(R.id.image0);
		imageViews[1] = (ImageView) headView.findViewById(R.id.image1);
		imageViews[2] = (ImageView) headView.findViewById(R.id.image2);
		imageViews[3] = (ImageView) headView.findViewById(R.id.image3);
		imageViews[4] = (ImageView) headView.findViewById(R.id.image4);
		imageViews[5] = (ImageView) headView.findViewById(R.id.image5);
        // The first dot starts highlighted.
        imageViews[0].setImageResource(R.drawable.andr_news_picdotn);
        
        MyPageChangeListener pageChangeListener = new MyPageChangeListener();
        mViewPager.setOnPageChangeListener(pageChangeListener);
		
		adapter=new ImagePagerAdapter();
		mViewPager.setAdapter(adapter);
		
		mListView.addHeaderView(headView);
		mListView.setOnScrollListener(this);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(itemClicklistener);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		// Repeats whichever query is current (collection, a chosen category, or the whole book),
		// each time with the next page number.
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (ISRESCOLLECTION == true) {
					getListData(2, page++, ksid_copy, "");
				} else {
					if (ISRESOURCEOBTAIN == true) {
						getListData(0, page++, classifyId, subId);
					} else {
						getListData(0, page++, ksid_copy, "");
					}
				}
			}
		});

		backTextView = (TextView) findViewById(R.id.content_info);
		backTextView.setText(title);
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.favority).setOnClickListener(this);
		findViewById(R.id.menu_btn).setOnClickListener(this);
		// Recommended items for the carousel, fetched separately with a page size of 6.
		getListData(99, 1, ksid_copy, "");
	}

	/**
	 * ListView的滚动监听
	 */
	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 全部数据加载后隐藏加载更多并提示一次
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		// Fires once totalItemCount equals datasize+1; with datasize 25 the footer is collapsed
		// and the toast shown when the list reports 26 items, and ISFRIST then blocks repeats.
		if (ISFRIST) {
			if (datasize != 0
					&& totalItemCount == datasize + 1) {
				loadMoreView.setVisibility(View.GONE);
				loadMoreView.setPadding(0, -height, 0, 0);
				Toast.makeText(this, "数据加载完毕!", Toast.LENGTH_SHORT).show();
				ISFRIST = false;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mListView.getCount() + 1;

	}
	
	  /**
	   * Shows one dot per recommended item and hides the rest; with 4 items dots 0 to 3 show and 4
	   * and 5 disappear. An empty list hides and collapses the whole header. Removing any pending
	   * message 1 before rescheduling keeps a single 3-second carousel timer however often this
	   * runs.
	   */
	  private void imageVisiblity()
	    {
	    	int i;
	    	for(i=topList.size();i<6;i++)
	    	{
	    		imageViews[i].setVisibility(View.GONE);
	    	}
	    	for(i=0;i<topList.size();i++)
	    	{
	    		imageViews[i].setVisibility(View.VISIBLE);
	    	}
	    	if(topList.size()==0)
	    	{
	    		headView.setVisibility(View.GONE);
	    		headView.setPadding(0, -headView.getHeight(), 0, 0);
	    	}else{
	    		headView.setVisibility(View.VISIBLE);
	    		headView.setPadding(0, 0, 0, 0);
	    	}
	       
	        handler.removeMessages(1);
	        handler.sendEmptyMessageDelayed(1, 3000);
	    }
	
	/**
	 * Carousel pages with one extra page at each end so swiping wraps around: page 0 repeats the
	 * last item and page size+1 repeats the first.
	 */
	class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount()
        {
            // With 3 items the pager has 5 pages; no items gives 0 pages, so nothing is drawn.
            return topList.size()>0?topList.size() + 2:0;
            
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0.equals(arg1);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public int getItemPosition(Object object) {
            // Forces every page to be rebuilt after notifyDataSetChanged, so a new topList
            // replaces the old pages.
            return POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps pager position to topList index; with 3 items positions 0,1,2,3,4 map to
            // 2,0,1,2,0.
            final int pos;
            // 首位显示的是最末尾的页，末尾显示的是首页
            if (position == 0) {
                pos = topList.size() - 1;
            } else if (position == topList.size() + 1) {
                pos = 0;
            } else {
                pos = position - 1;
            }
            View viewLayout = inflater.inflate(
                    R.layout.news_recommended, container, false);
            assert viewLayout != null;
            ((TextView) viewLayout.findViewById(R.id.recommended_text)).setVisibility(View.GONE);
            final TextView titleTextView = (TextView) viewLayout.findViewById(R.id.title_name);
            final ImageView imageView = (ImageView) viewLayout
                    .findViewById(R.id.image);

            topOptions = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.andr_newsdef_big)
                    .showImageForEmptyUri(R.drawable.andr_newsdef_big)
                    .showImageOnFail(R.drawable.andr_newsdef_big)
                    .cacheInMemory().cacheOnDisc().build();
            // 获得资源
            final ResourceItem item = topList.get(pos);
            titleTextView.setText(item.getTitle());

            ImageLoader.getInstance().displayImage(item.getImageUrl(),
                    imageView, topOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }
                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
                            // On failure the loader is asked again for the same URL with the same
                            // options, whose failure image is the default picture.
                            ImageLoader.getInstance().displayImage(
                                    item.getImageUrl(), imageView, topOptions);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {
                            imageView.setImageBitmap(loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                View view) {

                        }
                    });

            // Only the page for the first item sets the pager height, to 0.5625 (9/16) of the
            // screen width; a 1080 px wide screen gives 607 px after the int cast.
            if (pos == 0) {
                int height = (int) (getWindowManager()
                        .getDefaultDisplay().getWidth() * 0.5625);
                mViewPager.getLayoutParams().height = height;
            }

            // Carousel taps send extras the list rows don't: from 0, shouCangType "2" and the
            // item's subId.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url=item.getUrl();
                    
                       
                    Intent intent=new Intent(ResourceExplorerActivity.this,WebviewActivity.class);
                    intent.putExtra("title", "资源浏览");
                    intent.putExtra("url",url);
                    intent.putExtra("from", 0);
                    intent.putExtra("pic", item.getImageUrl());
                    intent.putExtra("resid", item.getResIdl());
                    intent.putExtra("restitle", item.getTitle());
                    intent.putExtra("shouCangType", "2");
                    intent.putExtra("subId", item.getSubId());
                    intent.putExtra("dataJson", item.getDataJson());
                    startActivity(intent);
                }
            });
            // The page view is returned as the key object, which isViewFromObject matches by
            // equality and destroyItem removes.
            container.addView(viewLayout, 0);
            return viewLayout;
        }
    }

	/**
	 * Binds mList to rows; positions here start at 0, without the header offset used in row
	 * clicks.
	 */
	public class MyAdapter extends BaseAdapter {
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
		public View getView(int position, View view, ViewGroup parent) {
			// A fresh holder is built on every call, but it is replaced by the tagged one when a
			// row is recycled, so only new rows fill it through findViewById.
			ViewHolder holder=new ViewHolder();
			ResourceItem itemLog = mList.get(position);
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.resource_item, null);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.message = (TextView) view.findViewById(R.id.content);
				holder.headPhoto = (ImageView) view.findViewById(R.id.user_img);
				holder.count1= (TextView) view.findViewById(R.id.favority_count);
				holder.count2 = (TextView) view.findViewById(R.id.share_count);
				holder.count3 = (TextView) view.findViewById(R.id.support_count);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.title.setText(itemLog.getTitle());
			// An empty description is shown as a single space.
			holder.message.setText(itemLog.getResDesc().length()>0?itemLog.getResDesc():" ");
			// Rows whose typeName contains the video word get a flag icon; recycled rows must hide
			// it again, hence both branches.
			if(itemLog.getTypeName().contains("视频"))
			{
				view.findViewById(R.id.iv_video_flag).setVisibility(View.VISIBLE);
			}else
			{
				view.findViewById(R.id.iv_video_flag).setVisibility(View.GONE);
			}
			// The suffix is added to the stored image URL before loading; a loaded bitmap is drawn
			// with corner radius 4, while a null bitmap or a failure falls back to the default
			// drawable rounded at 8.
			ImageLoader.getInstance().displayImage(
					itemLog.getImageUrl() + "_160x120", holder.headPhoto,
					options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							Bitmap bitmap = BitmapFactory.decodeResource(
									getResources(), R.drawable.resource);
							((ImageView) view).setImageBitmap(ImageTools.toRoundCorner(bitmap, 8, 1));
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							if (loadedImage != null) {
								((ImageView) view).setImageBitmap(ImageTools.toRoundCorner(
										loadedImage, 4, 1));
							} else {
								Bitmap bitmap = BitmapFactory.decodeResource(
										getResources(), R.drawable.resource);
								((ImageView) view).setImageBitmap(ImageTools.toRoundCorner(bitmap, 8, 1));
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
			// Counts are appended to "" to become text, so 0 shows as "0".
			holder.count1.setText(itemLog.getFavorityCount()+"");
			holder.count2.setText(itemLog.getShareCount()+ "");
			holder.count3.setText(itemLog.getSupportCount() + "");
			return view;
		}

	
	}

	public class ViewHolder {

		public TextView title;
		public TextView message;
		public ImageView headPhoto;
		public TextView count1;
		public TextView count2;
		public TextView count3;
	}

	String title;

	/**
	 * Buttons are matched by comparing the clicked view with a fresh findViewById lookup.
	 */
	@Override
	public void onClick(View v) {
		if (v == findViewById(R.id.back)) {
			// The header title differs from the entry title only inside a category or the
			// collection, so back first returns to the whole book list and finishes the screen
			// only from there.
			if (!backTextView.getText().equals(title)) {
				backTextView.setText(title);
				setPage(2);
				ISRESOURCEOBTAIN = false;
				ksid = ksid_copy.toString();
				// Reload both the first list page and the carousel for the entry ksid.
				getListData(0, 1, ksid_copy, "");
				getListData(99, 1, ksid_copy, "");
				myAdapter.notifyDataSetChanged();
			} else {
				finish();
			}

		} else if (v == findViewById(R.id.search)) {
			// Search gets the book code and the current ksid, which may be a sub-category id after
			// a category choice.
			ResourcePopUpWindow ppw = new ResourcePopUpWindow(this, anfang,
					ksid);
			ppw.showAsDropDown(v, 0, -(v.getHeight() + 5));
		} else if (v == findViewById(R.id.menu_btn)) { // 展开类型
			// Opening the category panel hides the list and fetches categories for the entry ksid;
			// pressing again only swaps the views back.
			if (sv_type.getVisibility() == View.GONE) {
				sv_type.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				ksid = ksid_copy.toString();
				getResClassify();
			} else {
				sv_type.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		} else if (v == findViewById(R.id.favority)) { // 收藏
			backTextView.setText("收藏资源");
			// Copies the current rows into mResourceList before the collection replaces mList.
			for (int i = 0; i < mList.size(); i++) {
				mResourceList.add(mList.get(i));
			}
			// Restart paging, then ask for page 1 of the collection (type 2).
			setPage(2);
			getListData(2, 1, ksid_copy, "");
			return;
		}
	}

	/**
	 * 用于重置页码
	 */
	private void setPage(int pg) {
		// Zeroing datasize keeps onScroll quiet until a new allCount arrives, and showing the
		// footer lets the next first-page result decide its state.
		datasize = 0;
		if (loadMoreView.getVisibility() == View.GONE) {
			loadMoreView.setVisibility(View.VISIBLE);
			loadMoreView.setPadding(0, 0, 0, 0);
		}
		page = pg;
		ISFRIST = true;
	}

	/**
	 * Builds the request JSON, posts it as the single form field "data", and handles the reply in
	 * the callback. Page 1 of type 0 or 2 replaces mList and later pages append; type 99 replaces
	 * topList. A sub-category wins over its category: with classifyId "A" and subId "B" the server
	 * gets classifyId "B" and recommendResource becomes "AB".
	 */
	public void getListData(final int type, final int page,
			String classifyId, String subId) {
		JSONObject jsonObject = new JSONObject();
		try {
			if (type == 0) {
				ISRESCOLLECTION=false;
				sv_type.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// An empty id sends no classifyId field, so only the book code narrows the search.
				if (classifyId.length() > 0) {
					this.classifyId = classifyId;
					if (subId.length() > 0) {
						this.subId = subId;
						jsonObject.put("classifyId", subId);
					} else {
						jsonObject.put("classifyId", classifyId);
					}
					jsonObject.put("serviceCode", "resSearch_book");
					recommendResource=classifyId+subId;
				
				} else {
					jsonObject.put("serviceCode", "resSearch_book");
					recommendResource="";
				}
			} else if (type == 99) {
				if (classifyId.length() > 0) {
					this.classifyId = classifyId;
					if (subId.length() > 0) {
						this.subId = subId;
						jsonObject.put("classifyId", subId);
					} else {
						jsonObject.put("classifyId", classifyId);
					}
					jsonObject.put("serviceCode", "resSearch_book");
				} else {
					jsonObject.put("serviceCode", "resSearch_book");
				}
				jsonObject.put("resTuiJian", "ZYTJ");
			} else {
				ISRESCOLLECTION = true;
				sv_type.setVisibility(View.GONE);
				recommendResource="";
				mListView.setVisibility(View.VISIBLE);
				jsonObject.put("serviceCode", "resCollection");
			}
			jsonObject.put("token",
					PreferencesUtils.getSharePreStr(this, "EncodeStr"));
			jsonObject.put("page", page);
			jsonObject.put("bookCode", anfang);
			// Recommended requests ask for 6 items to fit the six dots; lists use 10 per page.
			if (type == 99) {
				jsonObject.put("pageCount", 6);
			} else {
				jsonObject.put("pageCount", 10);
			}
			jsonObject.put("userCode",
					PreferencesUtils.getSharePreStr(this, "USER_NAME"));
			// The real name is URL-encoded twice, so each '%' produced by the first pass is
			// encoded again as %25 by the second.
			jsonObject.put(
					"userName",
					URLEncoder.encode(URLEncoder.encode(PreferencesUtils
							.getSharePreStr(this, "TRUENAME"), "UTF-8"),
							"UTF-8"));
			jsonObject.put("schoolId",
					PreferencesUtils.getSharePreStr(this, "UNITCODE"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
		nameValuePair.add(new BasicNameValuePair("data", jsonObject.toString()));
		((MyApplication) getApplication()).getNetInterFace().getResListForData(
				"http://app.example/rms//iphoneInterface/iphoneServlet.do", nameValuePair,
				new HttpGetNetData.HttpGetInterFace() {
					CashProgress mProgress;

					@Override
					public void onStart() {
						// Type 99 runs without visible progress; first pages show the toolbar
						// spinner and hide its buttons, while later pages show the footer spinner
						// in place of the load-more button.
						if (type != 99) {
							if (page < 2) {
								findViewById(R.id.progressbar).setVisibility(
										View.VISIBLE);
								findViewById(R.id.search).setVisibility(
										View.GONE);
								findViewById(R.id.favority).setVisibility(
										View.GONE);
								findViewById(R.id.menu_btn).setVisibility(
										View.GONE);
							} else {
								loadMoreView.findViewById(R.id.progressbar)
										.setVisibility(View.VISIBLE);
								loadMoreButton.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onResult(String result) {
						if (type != 99) {
							if (page < 2) {
								findViewById(R.id.progressbar).setVisibility(
										View.GONE);
								findViewById(R.id.search).setVisibility(
										View.VISIBLE);
								findViewById(R.id.menu_btn).setVisibility(
										View.VISIBLE);
							} else {
								loadMoreView.findViewById(R.id.progressbar)
										.setVisibility(View.GONE);
								loadMoreButton.setVisibility(View.VISIBLE);
							}
						}
						try {
							JSONObject jObject = new JSONObject(result);
							String ret = PreferencesUtils.isNull(jObject,
									"result");
							// "0" in result means success; any other value, or a reply that fails
							// to parse, leaves the lists untouched.
							if (ret != null
									&& ret.equals("0")
									&& (type == 0 || type == 2 || type == 99)) {
								// allCount is read only on first pages, so datasize stays fixed
								// while later pages append.
								if (page == 1 && (type == 0 || type == 2)) {
									mList.clear();
									myAdapter.notifyDataSetChanged();
									datasize = toInt(PreferencesUtils
											.isNull(jObject, "allCount"));
								}
								JSONArray jsonArray = jObject
										.getJSONArray("resources");
								// An empty page ends paging by collapsing the footer; an empty
								// recommended reply also collapses the header.
								if (jsonArray.length() == 0) {
									if (loadMoreView.getVisibility() == View.VISIBLE) {
										loadMoreView
												.setVisibility(View.GONE);
										loadMoreView
												.setPadding(0, -height, 0, 0);
									}
									if (type == 99) {
										headView.setVisibility(View.GONE);
										headView.setPadding(0,-headView.getHeight(), 0, 0);
									}
								} else {
									if (type == 99) {
										// A non-empty recommended reply replaces the previous
										// carousel items rather than appending to them.
										topList.clear();
										headView.setVisibility(View.VISIBLE);
										headView.setPadding(0,0, 0, 0);
									}
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									ResourceItem item = new ResourceItem();
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									String title = PreferencesUtils.isNull(
											jsonObject, "resName");
									String message = PreferencesUtils.isNull(
											jsonObject, "resDesc");
									String url = PreferencesUtils.isNull(
											jsonObject, "resUrl");
									String imageUrl = PreferencesUtils.isNull(
											jsonObject, "resImg");
									String favorityCount = PreferencesUtils
											.isNull(jsonObject, "resCollection");
									String shareCount = PreferencesUtils
											.isNull(jsonObject, "resRelay");
									String supportCount = PreferencesUtils
											.isNull(jsonObject, "resPraise");
									String typeName = PreferencesUtils.isNull(jsonObject, "typeName");
									String classifyId=PreferencesUtils.isNull(jsonObject, "classifyId");
									String subId=PreferencesUtils.isNull(jsonObject, "subId");
									String resId = PreferencesUtils.isNull(jsonObject, "resId");
									item.setTitle(title);
									item.setResDesc(message);
									// Server paths are relative, so the server base address is
									// prefixed to both the link and the image.
									item.setUrl("http://app.example/rms/"
											+ url);
									item.setImageUrl("http://app.example/rms/"
											+ imageUrl);
									item.setFavority(toInt(favorityCount));
									item.setShareCount(toInt(shareCount));
									item.setSupportCount(toInt(supportCount));
									item.setTypeName(typeName);
									item.setClassifyId(classifyId);
									item.setSubId(subId);
									item.setResId(resId);
									item.setDataJson(CollectionOperator.resource2CollectJson(jsonObject.toString()));
									// The type decides the destination: recommended items feed the
									// carousel, everything else the list.
									if(type==99)
									{
										topList.add(item);
									}else{
										mList.add(item);
									}
								}
								// Recommended results stop here after refreshing dots, header and
								// pager, skipping the list footer logic below.
								if (type == 99) {
									imageVisiblity();
									adapter.notifyDataSetChanged();
									return;
								}
								// A first page with no rows shows the "nothing found" toast and
								// collapses the footer.
								if (mList.size() == 0) {
									Toast.makeText(
											ResourceExplorerActivity.this,
											"未搜索到相应数据!", Toast.LENGTH_SHORT)
											.show();
									loadMoreView.setVisibility(View.GONE);
									loadMoreView.setPadding(0, -height, 0, 0);
								}

								// The footer stays while fewer rows are held than allCount; with
								// allCount 25 and pages of 10 it remains after 10 and 20 rows and
								// is hidden at 25.
								if (mList.size() != datasize) {
									loadMoreView.setVisibility(View.VISIBLE);
									loadMoreView.setPadding(0, 0, 0, 0);
								} else {
									loadMoreView.setVisibility(View.GONE);
									loadMoreView.setPadding(0, -height, 0, 0);
								}
								myAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/** A count the server sent as text; 0 when it is not a number. */
	public static int toInt(String s) {
		try {
			// Whitespace is trimmed first, so " 12 " gives 12 while "12a" gives 0.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Fetches the category tree for the book and ksid and rebuilds mResourceSort with one titled
	 * grid per category. Each sub-category cell keeps a one-entry map from its category id to its
	 * subId, which a click unpacks to load that sub-category's list and carousel. Any failure
	 * while parsing leaves the panel as far as it was built.
	 */
	private void getResClassify() {
		((MyApplication)getApplication()).getNetInterFace().getResClassify(anfang, ksid, PreferencesUtils.getSharePreStr(this, "EncodeStr"), new HttpGetNetData.HttpGetInterFace() {
			
			@Override
			public void onStart() {
				findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
				findViewById(R.id.search).setVisibility(View.GONE);
				findViewById(R.id.favority).setVisibility(View.GONE);
				findViewById(R.id.menu_btn).setVisibility(View.GONE);	
			}
			
			@Override
			public void onResult(String result) {
				try{
					findViewById(R.id.progressbar).setVisibility(View.GONE);
					findViewById(R.id.search).setVisibility(View.VISIBLE);
					findViewById(R.id.menu_btn).setVisibility(View.VISIBLE);
					JSONObject jObject = new JSONObject(result);
					String ret = PreferencesUtils.isNull(jObject, "result");
					if (ret != null && ret.equals("0")) {
						// 解析JSON得到资源分类的小类型
						JSONArray jsonArray = jObject.getJSONArray("classifys");
						// Clears earlier grids so reopening the panel does not stack duplicates.
						mResourceSort.removeAllViews();
						for (int i = 0; i < jsonArray.length(); i++) {
							final List<Map<String, String>> resourceNameAndUrlList = new ArrayList<Map<String, String>>();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String title = PreferencesUtils.isNull(jsonObject,
									"classifyName");
							String classifyId = PreferencesUtils.isNull(
									jsonObject, "classifyId");
							JSONArray jArray = jsonObject
									.getJSONArray("subClassifys");
							final List<Map<String, String>> sortResourceUrList = new ArrayList<Map<String, String>>();
							for (int j = 0; j < jArray.length(); j++) {
								HashMap<String, String> url = new HashMap<String, String>();
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("title", PreferencesUtils.isNull(jArray
										.getJSONObject(j), "subName"));
								// One-entry map: the key is the parent classifyId and the value
								// the subId, both read back by the click handler and by
								// MyGridAdapter.
								url.put(classifyId, PreferencesUtils.isNull(
										jArray.getJSONObject(j), "subId"));
								sortResourceUrList.add(url);
								resourceNameAndUrlList.add(map);
							}
							View view = LayoutInflater.from(
									ResourceExplorerActivity.this).inflate(
									R.layout.resource_sort_gridview, null);
							MyGridView gridView = (MyGridView) view
									.findViewById(R.id.gridview);
							TextView titleTextView = (TextView) view
									.findViewById(R.id.title);
							titleTextView.setText(title);
							MyGridAdapter myGridAdapter = new MyGridAdapter(
									resourceNameAndUrlList, sortResourceUrList);
							gridView.setAdapter(myGridAdapter);
							mResourceSort.addView(view);
							gridView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent, View v,
												int position, long id) {
											String resourece_Title = resourceNameAndUrlList
													.get(position).get("title");
											backTextView
													.setText(resourece_Title
															+ "-资源");
											Map<String, String> url = sortResourceUrList
													.get(position);
											String classifyId = url.entrySet()
													.iterator().next().getKey();
											String subId = url.entrySet()
													.iterator().next()
													.getValue();
											// Switch to category mode so load-more pages this
											// category, then save ksid and replace it with the
											// subId for later category and search calls.
											ISRESOURCEOBTAIN = true;
											setPage(2);
											ksid_copy = ksid.toString();
											ksid = subId;
											getListData(0, 1, classifyId, subId);
											getListData(99, 1, classifyId, subId);
										}
									});
						}

					}
				}catch(Exception e)
				{
					
				}
			}
		});
	}
	/**
	 * Keeps the looping carousel seamless and moves the selected dot.
	 */
	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        boolean isScrolled = false;
        @Override
        public void onPageScrollStateChanged(int status) {
            switch (status) {
                case ViewPager.SCROLL_STATE_IDLE:

                    // When a swipe settles on a repeat page, jump without animation to the real
                    // one: with 3 items page 4 becomes 1 and page 0 becomes 3.
                    if (mViewPager.getCurrentItem() == topList.size() + 1) {
                        mViewPager.setCurrentItem(1,false);
                    }else if (mViewPager.getCurrentItem() == 0) {
                        mViewPager.setCurrentItem(topList.size(),false);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
        	// Same position-to-item mapping as instantiateItem; the dot at that index is
        	// highlighted and the other five are shown unselected.
        	int pos;
        	if(position==0)
        	{
        		pos=topList.size()-1;
        	}else if(position==topList.size()+1)
        	{
        		pos=0;
        	}else{
        		pos=position-1;
        	}
            
            for (int i = 0; i < 6; i++) {
                if (i == pos) {
                    imageViews[i]
                            .setImageResource(R.drawable.andr_news_picdotn);
                } else {
                    imageViews[i]
                            .setImageResource(R.drawable.andr_news_picdots);
                }
            }
        }
    }
	
	//------------------------自定义内部类------------------------------
	 public class MyGridAdapter extends BaseAdapter{

		 /**
		  * Parallel lists: the title at index i belongs to the id map at index i.
		  */
		 List<Map<String,String>> resourceNameAndUrlList=new ArrayList<Map<String,String>>();
		 List<Map<String,String>> sortResourceUrList = new ArrayList<Map<String, String>>();
			
			public MyGridAdapter(
					List<Map<String,String>> resourceNameAndUrlList, List<Map<String,String>> sortResourceUrList) {
				this.resourceNameAndUrlList=resourceNameAndUrlList;
				this.sortResourceUrList = sortResourceUrList;
			}
			
		@Override
		public int getCount() {
			return resourceNameAndUrlList.size();
		}

		@Override
		public Object getItem(int position) {
			return resourceNameAndUrlList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String string = resourceNameAndUrlList.get(position).get("title");
			TextView titleTextView=new TextView(ResourceExplorerActivity.this);
			if(convertView==null)
			{
				convertView=getLayoutInflater().inflate(R.layout.resource_gridview_item, null);
				titleTextView=(TextView)convertView.findViewById(R.id.title);
				convertView.setTag(titleTextView);
			}else {
				titleTextView=(TextView)convertView.getTag();
			}
			
			// Unpacks the cell's one-entry map so the cell matching recommendResource, the
			// category being listed, is drawn highlighted.
			Map<String, String> url = sortResourceUrList
					.get(position);
			String classifyId = url.entrySet()
					.iterator().next().getKey();
			String subId = url.entrySet()
					.iterator().next()
					.getValue();
			// 高亮当前选中的分类
			if(recommendResource.equals(classifyId+subId))
			{
				titleTextView.setBackgroundResource(R.drawable.andr_sort_btn2n);
				titleTextView.setTextColor(Color.WHITE);
			}
			titleTextView.setText(string);
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		// The carousel's message reschedules itself: it must not outlive the screen.
		handler.removeMessages(1);
		super.onDestroy();
	}

	  /**
	   * Drives the carousel: each message 1 advances one page with animation, or from the last
	   * repeat page jumps back to page 1 without it, then schedules itself again in 3 seconds.
	   */
	  Handler handler = new Handler() {
		    @Override
		        public void handleMessage(Message msg) {

		            switch (msg.what) {
		                case 1:
		                    if (mViewPager.getCurrentItem() == topList.size() +1 ) {
		                        mViewPager.setCurrentItem(1,false);
		                    } else {
		                        mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1), true);
		                    }
		 
		                    handler.sendEmptyMessageDelayed(1, 3000);
		                    break;
		            }
		        }
		    };
}
