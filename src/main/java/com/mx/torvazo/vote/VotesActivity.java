/*
 * Shows the paged vote list in an XListView. It loads page 1 when created and more pages when the
 * user pulls to load more; tapping a row opens that vote's vote_url in WebviewActivity. A single
 * list is shared: the adapter and every VoteOperator hold the same reference. After each response
 * the asyEvent callbacks refresh the adapter, turn load-more on or off and switch to the
 * empty-state layout. pageIndex goes up before a request and comes back down when a later page
 * fails.
 */
package com.mx.torvazo.vote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.activity.WebviewActivity;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.component.XListView;
import com.mx.torvazo.view.Loading;
import com.mx.dj.bagui.R;

import java.util.ArrayList;

/**微投票
 *
 */
public class VotesActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout back;
	private XListView lvVideoShow;
	private TextView mTitleTextView;
	private Loading mLoading;
	
	private VotesAdapter vShowAdapter;
	/**
	 * The adapter reads this same instance through setList, so notifyDataSetChanged shows whatever
	 * the operator wrote.
	 */
	private ArrayList<VotesModel> list = new ArrayList<VotesModel>();
	
	/**
	 * The 1-based number of the last page requested.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	
	private RelativeLayout noMessageLayout;
	private TextView tvNoTop;
	private TextView tvNoBottom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list_view1);
		init();
	}
	
	private void init(){
		mLoading = new Loading(this, R.style.alertdialog_theme);
		mTitleTextView = (TextView) findViewById(R.id.title_textview);
		
		String title = this.getIntent().getStringExtra("title");
		if(title==null||title.length()==0){
			mTitleTextView.setText("网上投票");
		}else{
			mTitleTextView.setText(title);
		}
		
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		lvVideoShow = (XListView) findViewById(R.id.common_list);
		// Both pull gestures start disabled, and onSuccess decides whether load-more gets turned
		// on.
		lvVideoShow.setPullRefreshEnable(false);// 下拉的时候是否可刷新
		lvVideoShow.setPullLoadEnable(false);// 上拉的时候是否可加载更多
		lvVideoShow.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}
			
			@Override
			public void onLoadMore() {
				// The page number goes up before the request. onFailure undoes this for pages
				// after the first.
				pageIndex += 1;
				new VoteOperator(VotesActivity.this,asyEvent).getVotes(list,pageIndex, pageSize);
			}
		});
		
		WindowManager wm = getWindowManager();
		// The screen width in pixels is handed to the adapter to size the row images.
		int widthPixels = wm.getDefaultDisplay().getWidth();
		
		
		vShowAdapter = new VotesAdapter(VotesActivity.this,widthPixels);
		
		lvVideoShow.setAdapter(vShowAdapter);
		vShowAdapter.setList(list);
		lvVideoShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				if(position!=0){
					Intent intent = new Intent(VotesActivity.this,WebviewActivity.class);
					intent.putExtra("title", "详情");
					// The position is shifted by one to index the list, so position 3 reads
					// list.get(2).
					intent.putExtra("url", list.get(position-1).getVote_url());
					startActivity(intent);
				}
			}
		});
		
		noMessageLayout = (RelativeLayout) findViewById(R.id.layout_nomessage);
		tvNoTop = (TextView) findViewById(R.id.tv_nomessage_des);
		tvNoBottom = (TextView) findViewById(R.id.tv_nomessage);
		
		// The first request uses pageIndex 1, which clears the list before filling it.
		new VoteOperator(this,asyEvent).getVotes(list,pageIndex, pageSize);
		
	}
	
	/**
	 * Field initializers run when the object is constructed, so asyEvent is already set when init
	 * passes it to VoteOperator.
	 */
	private AsyEvent asyEvent = new AsyEvent() {
		
		@Override
		public void onSuccess(Object statusCode) {
			lvVideoShow.stopLoadMore();
			if(mLoading != null)
				mLoading.close(null);
			// A list shorter than pageIndex*pageSize means the last page has arrived. For example,
			// pageIndex 2 with 17 items gives 17 < 20, so load-more is disabled. Exactly 20 keeps
			// it on, and the next page may then come back empty.
			if(list.size()<pageIndex*pageSize){
				lvVideoShow.setPullLoadEnable(false);
			}else{
				lvVideoShow.setPullLoadEnable(true);
			}
			vShowAdapter.notifyDataSetChanged();
			setNoShow();
		}
		
		@Override
		public void onStart() {
			// The loading dialog appears only for the first page. Pulling to load more shows no
			// dialog.
			if(pageIndex==1)
			if(mLoading != null)
				mLoading.showTitle("加载中...");
		}
		
		@Override
		public void onFailure(Object statusCode) {
			lvVideoShow.stopLoadMore();
			// When the first page fails, setNoShow is not called, so the list and the empty-state
			// views keep their current visibility.
			if(pageIndex==1){
				if(mLoading != null)
				mLoading.close(null);
				lvVideoShow.setPullLoadEnable(false);
			}else{
				// Going back a page means the next load-more requests the same page again.
				pageIndex -= 1;
				lvVideoShow.setPullLoadEnable(true);
			}
		}
	};
	
	
	private void setNoShow(){
		if(list==null||list.size()==0){
			lvVideoShow.setVisibility(View.GONE);
			tvNoTop.setText("这里还没有任何投票信息！");
			tvNoBottom.setText("及时关注！积极参与！意外惊喜等着您！");
			noMessageLayout.setVisibility(View.VISIBLE);
		}else{
			lvVideoShow.setVisibility(View.VISIBLE);
			noMessageLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

}
