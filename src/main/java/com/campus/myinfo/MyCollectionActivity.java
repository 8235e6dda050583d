/*
 * Shows the user's collected items in a paged list, with pull-to-refresh from the RTPullListView
 * wrapper and load-more from the XListView footer. Every load goes through a new
 * CollectionOperator whose callbacks land in event, which shares the page counter with onLoadMore
 * and the refresh listener. Rows open a WebviewActivity for detail, and a confirmed delete calls
 * deleteCollect. Both remember the touched row in resourceItem so deleteEvent or onActivityResult
 * can drop it from resourceList. An empty list swaps the list view for the no-message layout.
 */
package com.campus.myinfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.WebviewActivity;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.component.XListView;
import com.mx.torvazo.model.ResourceItem;
import com.mx.torvazo.utils.ImageTools;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.view.RTPullListView;
import com.mx.dj.bagui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**我的收藏列表**/
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener{
	
	private String usercode = "";
	private String token = ""; 
	private XListView listView ;
	private CollectionAdapter adapter;
	/**
	 * Shared by the adapter and CollectionOperator.getCollectList, which clears and appends to it
	 * directly.
	 */
	private ArrayList<ResourceItem> resourceList = new ArrayList<ResourceItem>();
	private DisplayImageOptions options;
	/** 没有消息 */
	private RelativeLayout noMessageLayout;
	/**
	 * Row last opened or chosen for deletion; removal after a successful delete or a result code 2
	 * targets this item.
	 */
	private ResourceItem resourceItem;
	
	/**
	 * 1-based page of the latest request; onLoadMore raises it before asking and event.onFailure
	 * lowers it again.
	 */
	private int page = 1;
	private int pageSize = 10;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycollection);

		usercode = PreferencesUtils.getSharePreStr(this ,"account_username");
		token = PreferencesUtils.getSharePreStr(this, "EncodeStr");
		initTitle();
		initUI();
		
	}
	
	private RTPullListView mRefreshableView;
	private RTPullListView.RefreshListener refreshLister = new RTPullListView.RefreshListener() {

		@Override
		public void onRefresh(RTPullListView listView) {
			// Going back to page 1 makes the operator clear the list before filling it.
			page = 1;
			getResourcesList(page, pageSize);
		}
	};

	private void initUI() {
		noMessageLayout = (RelativeLayout) findViewById( R.id.layout_nomessage );
		listView = (XListView) findViewById( R.id.lv_collection );
		mRefreshableView = (RTPullListView) findViewById(R.id.refresh_view);
		mRefreshableView.setRefreshListener(refreshLister);

		// XListView's own pull refresh stays off because RTPullListView handles refreshing;
		// load-more starts off and event turns it on once enough rows have arrived.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Pre-increment so the request asks for the next page and the field already holds
				// it for the size check in event.
				getResourcesList(++page, pageSize);
			}
		});

		adapter = new CollectionAdapter();
		listView.setAdapter(adapter);
		getResourcesList(page, pageSize);
	}
	
	private void setNoShow(){
		if( resourceList == null || resourceList.size() == 0){
			listView.setVisibility(View.GONE);
			noMessageLayout.setVisibility( View.VISIBLE );
		}else{
			noMessageLayout.setVisibility( View.GONE );
			listView.setVisibility(View.VISIBLE);
		}
			
	}
	
	/**
	 * The parameter page shadows the field; an empty type is sent.
	 */
	private void getResourcesList( int page , int pageSize){

		CollectionOperator co = new CollectionOperator(this, event);
		co.getCollectList( resourceList , "" ,page ,pageSize);
	}
	
	private AsyEvent event = new AsyEvent() {

		@Override
		public void onSuccess(Object object) {
			listView.stopLoadMore();

			// Load-more stays on only while every page so far came back full. For example, on page
			// 2, 17 items (fewer than 20) turn it off and 20 items keep it on.
			if(resourceList.size() == 0|| resourceList.size()  < page * pageSize){
				listView.setPullLoadEnable( false );
			}else{
				listView.setPullLoadEnable( true );
			}

			// The operator has already changed resourceList, so the adapter only needs refreshing
			// before the empty view is updated.
			adapter.notifyDataSetChanged();
			setNoShow();
			// Called on every success, including load-more, so a pending pull-refresh indicator is
			// always closed.
			mRefreshableView.finishRefresh();			
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onFailure(Object object) {
			// A failed load-more is asked for again next time: the page goes back and the footer stops.
			if (page > 1)
				page--;
			listView.stopLoadMore();
			mRefreshableView.finishRefresh();
			// Failure neither clears the list nor calls setNoShow, so the rows already shown stay.
			Toast.makeText(MyCollectionActivity.this, "获取收藏列表失败", Toast.LENGTH_SHORT).show();
		}
		
	};
	
	private void initTitle(){
		findViewById(R.id.left_back_layout).setOnClickListener( this );
		
		TextView title = (TextView) findViewById( R.id.content_info );
		
		String titleinfo = getIntent().getStringExtra("title");
		// Falls back to the default title when the caller passes none or an empty one.
		if( titleinfo == null || titleinfo.length() == 0)
			titleinfo = "我的收藏";
		
		title.setText( titleinfo );
	}

	@Override
	public void onClick(View v) {
		// Any of the three ids closes the screen; initTitle registers this listener only on
		// left_back_layout.
		switch( v.getId()){
		case R.id.back_btn:
		case R.id.content_info:
		case R.id.left_back_layout:			
			finish();
		break;
		}
	}

	public class CollectionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return resourceList.size();
		}

		@Override
		public Object getItem(int position) {
			return resourceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup group) {
			// A fresh holder is made on each call but replaced by the tagged one when a recycled
			// row comes in.
			ViewHolder holder = new ViewHolder();
			final ResourceItem item = resourceList.get(position);

			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.list_mycollecton_item, null);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.headPhoto = (ImageView) view.findViewById(R.id.user_img);
				holder.typeName =  (TextView) view.findViewById(R.id.type);
				holder.btnDelete = (Button) view.findViewById(R.id.btn_delete);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Options are rebuilt for every row; the same placeholder serves while loading, for an
			// empty URL and on failure.
			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.andr_newsdef_sma)
					.showImageForEmptyUri(R.drawable.andr_newsdef_sma).showImageOnFail(R.drawable.andr_newsdef_sma).cacheInMemory()
					.cacheOnDisc().build();

			holder.title.setText(item.getTitle());
			holder.typeName.setText( item.getTypeName() );
			// The stored image URL gets the suffix shown appended before loading.
			ImageLoader.getInstance().displayImage(item.getImageUrl() + "_160x120",
					holder.headPhoto, options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

							// On failure, or a null bitmap on completion, the local drawable is
							// shown with rounded corners instead.
							Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.resource);
							((ImageView) view).setImageBitmap(ImageTools.toRoundCorner(bitmap, 8, 1));
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

							if (loadedImage != null) {
								((ImageView) view).setImageBitmap(ImageTools.toRoundCorner(loadedImage, 4, 1));
							} else {
								Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.resource);
								((ImageView) view).setImageBitmap(ImageTools.toRoundCorner(bitmap, 8, 1));
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
			
			view.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View c) {
					//查看详情
					resourceItem = item;
					// The row was stored in resourceItem above so a result code 2 from the detail
					// screen removes it.
					String resString = item.getUrl();
					Intent intent = new Intent(MyCollectionActivity.this, WebviewActivity.class);
					// Type 1 (news) gets the news detail extras; every other type opens as
					// resource browsing.
					if (item.getType() == 1) {
						 intent.putExtra("title", "详 情");
						 intent.putExtra("FromFlag", "News");
						 intent.putExtra("newsid", item.getResIdl());
					}else{
						intent.putExtra("title", "资源浏览");
					}
					 intent.putExtra("url", resString);
					 intent.putExtra("from", 0);
					 intent.putExtra("pic",item.getImageUrl());
					 intent.putExtra("resid", item.getResIdl());
					 intent.putExtra("restitle", item.getTitle());
					 intent.putExtra("shouCangType", "2");
					 intent.putExtra( "subId" ,item.getSubId());
					 intent.putExtra("dataJson",item.getDataJson());
					 
					 // Request code 2 is not checked on return; onActivityResult looks only at the
					 // result code.
					 startActivityForResult(intent, 2); 
				}
			});
			
			holder.btnDelete.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//删除收藏
					resourceItem = item;
					
					new AlertDialog.Builder(MyCollectionActivity.this).setTitle("提示")
					.setMessage("确定删除\t" + item.getTitle() ) 
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									
									String type = "";
									// Type 0 is sent as resource, and any other type, including 2,
									// is sent as news.
									if( item.getType() == 0){
										type = "resource";
									}else {
										type = "news";
									}
									
									// deleteEvent removes resourceItem from the list once the
									// server confirms.
									CollectionOperator co = new CollectionOperator( MyCollectionActivity.this ,deleteEvent );
									co.deleteCollect( type , item.getResIdl() );
								}
							})
					.setNegativeButton("取消", null).show();
						
				}
			});
			return view;
		}

		class ViewHolder  {
			ImageView headPhoto;

			TextView title;

			TextView message;

			TextView typeName;
			
			Button btnDelete;
		}
	}
	
	private AsyEvent deleteEvent = new AsyEvent() {
		
		@Override
		public void onSuccess(Object object) {
			Toast.makeText(MyCollectionActivity.this , "删除收藏成功", Toast.LENGTH_SHORT).show();
			// Removes the row remembered when its delete button was pressed.
			resourceList.remove(resourceItem);
			adapter.notifyDataSetChanged();
			setNoShow();			
		}
		
		@Override
		public void onStart() {
			
		}
		
		@Override
		public void onFailure(Object object) {
			Toast.makeText(MyCollectionActivity.this , "删除收藏失败", Toast.LENGTH_SHORT).show();			
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Keyed on resultCode whatever the request code, so any child returning 2 removes the
		// remembered row.
		switch (resultCode) {
			case 2://删除了收藏
				resourceList.remove(resourceItem);
				adapter.notifyDataSetChanged();
				setNoShow();
			break;

			default:
			break;
		}
	}
}
