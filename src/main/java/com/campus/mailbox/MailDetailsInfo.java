/*
 * Shows one mail post in full, with its author, time, text, images and reply count in a list
 * header above a paged list of replies, and lets the post's author delete it. The post arrives as
 * the "friend" extra. Reply pages load through MailOperator into asyLoadEvent, which merges them
 * into friendDiscussList, moves the maxRecordId/minRecordId cursors and sends codes to the
 * handler. The handler then updates the adapter, the footer and the pull-to-refresh state.
 * Praising, deleting and going back each post a MailEvent on EventBus, carrying either the new
 * praise count or the post with a code string.
 */
package com.campus.mailbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.ImagePagerActivity;
import com.campus.application.MyApplication;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.adapter.MyGridViewAdapter;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.Utils;
import com.mx.torvazo.view.MyGridView;
import com.mx.torvazo.view.RTPullListView;
import com.mx.dj.bagui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MailDetailsInfo extends Activity implements View.OnClickListener{

	private View headView;
	private ImageView headImg;
	private TextView name;
	private TextView time;
	private TextView content;
	private MyGridView gvImgs;
	private ImageView ivOneImg;
	private Button praise;
	private TextView praiseNum;
	private TextView discussNum;
	private TextView delete;
	private Button discuss;
	private ListView discussList;
	
	private LinearLayout back;
	private View footView;
	private TextView tvAddMore;//加载更多
	private ProgressBar pBarAddMore;//滚动条
	private TextView mTitleTextView;// 标题
	private TextView textview_firt;//发布评论
	
	private RTPullListView mRefreshableView;//下拉刷新
	private MailDiscussAdapter discussAdapter;//讨论列表
	
	public DisplayImageOptions options;//图片加载
	
	/**
	 * All replies loaded so far. Newer pages are inserted at index 0 and older pages are appended
	 * at the end; handler case 1 hands this list to the adapter.
	 */
	private List<MailDiscuss> friendDiscussList = new ArrayList<MailDiscuss>();
	private String userAccount="";//当前登陆用户账号
	private int mGridViewItemWidth = 0; //图片宽度
	
	/**
	 * Page size sent with every load request. A returned page shorter than this is taken to mean
	 * there is nothing more in that direction.
	 */
	private int pageCount = 10;//一页数目
	/**
	 * Cursors into the reply ids. maxRecordId stays 0 until the first non-empty "new" page
	 * arrives, and it is sent with later "new" loads; minRecordId is sent with "old" loads from
	 * the footer.
	 */
	private int maxRecordId = 0;//最大ID
	private int minRecordId = 0;
	
	/**
	 * Read from the intent's "type" extra in init; 0 hides both the reply button and the title-bar
	 * reply text.
	 */
	private int type = 0;//0不显示回复入口，其他显示
	private boolean hasMeasured = false;
	
	
	/**
	 * Message codes: 1 refreshes the list, 3 marks the end of the list and hides the footer, 21
	 * shows the footer spinner, 31 shows the footer, and 211/212 report the delete result. Cases
	 * 3, 21 and 31 return early; every other code falls through to the reset after the switch,
	 * which stops the spinner and ends the pull-to-refresh.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				break;
			case 1:
				discussAdapter.setList(friendDiscussList);
				discussAdapter.notifyDataSetChanged();
				
				//更新该条目最多讨论数
				if(friendDiscussList.size()>friend.getReplyCount()){
					friend.setReplyCount(friendDiscussList.size());
				discussNum.setText(friend.getReplyCount() + "回复");
				}
				break;
			case 3:	
				pBarAddMore.setVisibility(View.GONE);
				tvAddMore.setVisibility(View.VISIBLE);
				footView.setVisibility(View.GONE);
				mRefreshableView.finishRefresh();
				return;
			case 21://正在加载...
				pBarAddMore.setVisibility(View.VISIBLE);
				tvAddMore.setVisibility(View.GONE);
				return;
			case 31:
				footView.setVisibility(View.VISIBLE);
				return;
		        case 211:
		        	Toast.makeText(MailDetailsInfo.this, "删除成功", Toast.LENGTH_SHORT).show();
		        	break;
		        case 212:
		        	delete.setClickable(true);
		        	Toast.makeText(MailDetailsInfo.this, "删除失败，请重试", Toast.LENGTH_LONG).show();
		        	break;
			default:
				break;
			}
			pBarAddMore.setVisibility(View.GONE);
			   tvAddMore.setVisibility(View.VISIBLE);
			   mRefreshableView.finishRefresh();
		}
	};
	
	/**
	 * Handles the result of asyExcuePraise. The count is bumped only when the returned id equals
	 * this post's id.
	 */
	private AsyEvent praiseEvent = new AsyEvent() {

			@Override
			public void onSuccess(Object object) {
				// Re-enabled here because the praise click handler disables the button before
				// sending the request.
				praise.setClickable(true);
				String circle_id = object.toString();
				if (circle_id != null
						&& circle_id.equals(friend.getProb_id())) {// 点赞成功
					// 更新bean的点赞个数
					int pariseCount = friend.getPariseCount();
					pariseCount++;
					friend.setPariseCount(pariseCount);
					friend.setPraiseStatus("1");
					
					EventBus.getDefault().post(
							new MailEvent(pariseCount,"1"));
					praise.setBackgroundResource(R.drawable.btn_praise_has);
				}

			}

			@Override
			public void onStart() {
				
			}

			@Override
			public void onFailure(Object object) {
				// On failure, the praise count is left unchanged and a MailEvent flagged as
				// unsuccessful is posted with the failure text.
				praise.setClickable(true);
				String tmp = object.toString();
				MailEvent event1 = new MailEvent("1");
				event1.mFailureMsg = tmp;
				event1.mFlagSuccess = false;
				EventBus.getDefault().post(event1);
			}
		};
	
	
	/**
	 * Expects a map with the keys flushType, friendDiscussList, maxRecordId and minRecordId. Both
	 * ids are parsed as ints, so they must be numeric strings.
	 */
	private AsyEvent asyLoadEvent = new AsyEvent() {

		@SuppressWarnings({ "unchecked", "unused" })
		@Override
		public void onSuccess(Object object) {
			Map<String, Object> friendDiscussMap = (Map<String, Object>) object;
			String tmpFlushType = friendDiscussMap.get("flushType")
					.toString();
			List<MailDiscuss> tmpFriendsDiscussList = (ArrayList<MailDiscuss>) friendDiscussMap
					.get("friendDiscussList");
			int tmpmaxRecordId = Integer.parseInt(friendDiscussMap
					.get("maxRecordId").toString());
			int tmpminRecordId = Integer.parseInt(friendDiscussMap
					.get("minRecordId").toString());
			if (tmpFriendsDiscussList != null
					&& tmpFriendsDiscussList.size() > 0) {
				// A "new" page goes on top. The first such page (maxRecordId still 0) also sets
				// minRecordId and decides the footer: 6 rows with a page size of 10 sends code 3
				// and hides it, while a full 10 rows sends 31 and shows it.
				if ("new".equals(tmpFlushType)
						&& tmpmaxRecordId != 0) {
					if (maxRecordId == 0) {
						if (tmpFriendsDiscussList.size() < pageCount) {
							handler.sendEmptyMessage(3);
						} else {
							handler.sendEmptyMessage(31);
						}
						minRecordId = tmpminRecordId;
					}
					maxRecordId = tmpmaxRecordId;
					friendDiscussList.addAll(0, tmpFriendsDiscussList);//0代表往上刷新
				} else if ("old".equals(tmpFlushType)
						&& tmpminRecordId != 0) {
					minRecordId = tmpminRecordId;
					friendDiscussList.addAll(tmpFriendsDiscussList);
					if (tmpFriendsDiscussList.size() < pageCount)//说明已经为最后一页
						handler.sendEmptyMessage(3);
				}
					// Sent for any non-empty page, even when flushType matched neither branch.
					handler.sendEmptyMessage(1);//更新UI
			} else {
				// An empty "new" result on the first load hides the footer; on later refreshes,
				// code 0 only resets the spinner and the refresh state.
				if ("new".equals(tmpFlushType)) {//没有新信息
					if (maxRecordId == 0) {
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else if ("old".equals(tmpFlushType)) {
					Toast.makeText(MailDetailsInfo.this, "无更多信息！", Toast.LENGTH_SHORT)
							.show();
					handler.sendEmptyMessage(3);
				}
			}
		}

		@Override
		public void onStart() {
			handler.sendEmptyMessage(21);
		}

		@Override
		public void onFailure(Object object) {
			// 返回500，没有更多数据，隐藏footview
			if ("500".equals(object.toString())) {
				handler.sendEmptyMessage(3);
			}
			handler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Caps a single loaded image so its longer side fits twice the grid item width.
	 */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			int oWidth = loadedImage.getWidth();
			int oHeight = loadedImage.getHeight();
			// Worked example: with mGridViewItemWidth 200 and an 800x600 image, the width is the
			// longer side and 800 >= 400, so the factor passed to Utils.scalePic is 400/800 = 0.5.
			// Smaller images are set unchanged.
			if (oWidth >= oHeight) {
				if (oWidth >= (2 * mGridViewItemWidth)) {
					loadedImage = Utils.scalePic(loadedImage, ((float) (2 * mGridViewItemWidth) / oWidth));
				}
			} else {
				if (oHeight >= (2 * mGridViewItemWidth)) {
					loadedImage = Utils.scalePic(loadedImage, ((float) (2 * mGridViewItemWidth) / oHeight));
				}
			}
			((ImageView) view).setImageBitmap(loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friendcircle);
		
		init();
	}
	
	private void init(){
		mTitleTextView = (TextView) findViewById(R.id.content_info);
		mTitleTextView.setText("详情");
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		textview_firt = (TextView) findViewById(R.id.textview_firt);
		textview_firt.setVisibility(View.VISIBLE);
		textview_firt.setText("回复");
		textview_firt.setOnClickListener(this);
		back = (LinearLayout)findViewById(R.id.back);
		back.setOnClickListener(this);
		
		mRefreshableView= (RTPullListView)findViewById(R.id.refresh_view);
		mRefreshableView.setRefreshListener(refreshLister);
		discussList = (ListView) findViewById(R.id.friends_list);
		
		LayoutInflater mInflater =LayoutInflater.from(this);
		// The post is shown as a list header, so it scrolls together with the replies. The fields
		// below are looked up inside this header rather than in the activity layout.
		headView =mInflater.inflate(R.layout.friend_list_item, null);
						
		discussList.addHeaderView(headView);
		footView = mInflater.inflate(R.layout.list_foot_addmore,null);//大家查看更多的item
		pBarAddMore = (ProgressBar) footView.findViewById(R.id.pbar_addmore);//滚动条
		tvAddMore = (TextView) footView.findViewById(R.id.tv_addmore);//查看更多
		// The footer has no case in the onClick switch; it is matched there by the check v ==
		// footView.
		footView.setOnClickListener(this);
		discussList.addFooterView(footView);
		discussAdapter = new MailDiscussAdapter(this);
		discussList.setAdapter(discussAdapter);
		
		//head
		View diver = headView.findViewById(R.id.iv_divider);
		diver.setVisibility(View.GONE);
		name = (TextView) headView.findViewById(R.id.tv_name);
		headImg = (ImageView) headView.findViewById(R.id.iv_avatar);
		time = (TextView) headView.findViewById(R.id.tv_time);
		content = (TextView) headView.findViewById(R.id.tv_content);
		// A very large line limit lets the full post text show in the header.
		content.setMaxLines(100000);
		ivOneImg = (ImageView) headView.findViewById(R.id.iv_oneimg);//图片1
		gvImgs = (MyGridView) headView.findViewById(R.id.gv_img);//图片2 以上的九宫格
		
		discussNum = (TextView) headView.findViewById(R.id.tv_discuss_num);
		delete = (TextView) headView.findViewById(R.id.tv_delete);
		discuss = (Button) headView.findViewById(R.id.btn_discuss);
		praiseNum = (TextView) headView.findViewById(R.id.tv_praise_num);
		praise= (Button) headView.findViewById(R.id.btn_Praise);
		
		praise.setVisibility(View.INVISIBLE);
		praiseNum.setVisibility(View.GONE);
		TextView center = (TextView) headView.findViewById(R.id.tv_center);
		center.setVisibility(View.GONE);
		
		 options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.showStubImage(R.drawable.head_boy)
			.showImageForEmptyUri(R.drawable.head_boy)
			.showImageOnFail(R.drawable.head_boy)
			.cacheInMemory()
			.cacheOnDisc()
			.build();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Every later method reads friend, so the "friend" extra must be present before initData
		// runs.
		friend = (MailModel) bundle.get("friend");
		
		type = bundle.getInt("type", 0);
		//设置输入编辑框是否显示
		if(0==type){
			discuss.setVisibility(View.GONE);
			headView.findViewById(R.id.centerline).setVisibility(View.GONE);
			textview_firt.setVisibility(View.GONE);
		}else {
			discuss.setVisibility(View.VISIBLE);
			headView.findViewById(R.id.centerline).setVisibility(View.VISIBLE);
			textview_firt.setVisibility(View.VISIBLE);
		}
		
		//赋值
		WindowManager wm = this.getWindowManager();
		// Worked example: with a width of 1080 and dip2px(92) returning 276, the grid item width
		// is (1080 - 276) / 3 = 268. It must be set before initData, because setMsgs2Show and the
		// image listener read it.
		int width = wm.getDefaultDisplay().getWidth();
		discussAdapter.setListViewWidth((width - Utils
				.dip2px(MailDetailsInfo.this, 125)) / 3);
		mGridViewItemWidth = (width - Utils
				.dip2px(MailDetailsInfo.this, 92)) / 3;
		initData();//赋值
	}
	
	/**
	 * 加载讨论并显示主题内容
	 */
	private void initData() {
		//获取讨论
		new MailOperator(MailDetailsInfo.this, asyLoadEvent,(MyApplication) getApplication()).loadMailDiscuss(
				"new", "",
				pageCount + "",friend.getProb_id());

		// The first reply load above sends "new" with an empty cursor; the header views are filled
		// from friend here.
		ImageLoader.getInstance().displayImage(friend.getHeadphotoUrl(), headImg,options);
		// An empty creator name is shown as anonymous.
		if (friend.getCreateUserName().length() == 0) {//匿名
			name.setText("匿名");
		} else {
			name.setText(friend.getCreateUserName());
		}
		// Shows the time between creation and the server's current time carried in the same model,
		// not the device clock.
		time.setText(Utils.getInterval(friend.getCreateTimeLong(),friend.getCur_time_long()));

		discussNum.setText(friend.getReplyCount() + "回复");
		praiseNum.setText(friend.getPariseCount() + "赞");

		setMsgs2Show();//设置图片是否显示
			
		userAccount = PreferencesUtils.getSharePreStr(this,"account_username");
		// The delete entry appears only when the logged-in account stored in preferences equals
		// the creator's account.
		if (!userAccount.equals(friend.getCreateUserAccount())) {
			delete.setVisibility(View.GONE);
		} else { // 添加删除监听
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
					public void onClick(View view) {
					delDialog();
				}
			});
		}

		if("1".equals(friend.getPraiseStatus())){
			praise.setBackgroundResource(R.drawable.btn_praise_has);
		}else {
			praise.setBackgroundResource(R.drawable.btn_praise);
		}
		praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("1".equals(friend.getPraiseStatus())){//点过赞了
					Toast.makeText(MailDetailsInfo.this, "您已赞，不可重复点赞", Toast.LENGTH_SHORT).show();
				}else {
					// Disabled to block repeated requests until praiseEvent re-enables it.
					praise.setClickable(false);
					new MailOperator(MailDetailsInfo.this, praiseEvent).asyExcuePraise(
							friend.getProb_id(),"");
				}
			}
		});
		// Opens the reply editor with request code 1; onActivityResult reloads replies only when
		// it returns result code 1.
		discuss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> imagPaths= new ArrayList<String>(); 
				Intent intent = new Intent(MailDetailsInfo.this, MailIssueActivity.class);
				intent.putExtra("resource_type", "4");
				intent.putExtra("flagFrom", "PhotographDetailActivity");
				intent.putStringArrayListExtra("imagPaths", imagPaths);
				intent.putExtra("probid", friend.getProb_id());
				startActivityForResult(intent, 1);
			}
		});
	}
	
	/**
	 * Resource type 1 is text only, 2 is images only and 4 is text plus images; any other type
	 * leaves the layout's default visibility. One image uses ivOneImg with the scaling listener,
	 * two or more use the grid, and zero hides both.
	 */
	private void setMsgs2Show() {
		
		content.setText(friend.getContent());
		switch (friend.getResourceType()) {
		
		case 1://文字
			content.setVisibility(View.VISIBLE);
			gvImgs.setVisibility(View.GONE);
			ivOneImg.setVisibility(View.GONE);
			break;
		case 2://图片
			content.setVisibility(View.GONE);
			if (friend.getImgcontentList().size() == 1) {
				ivOneImg.setVisibility(View.VISIBLE);
				ivOneImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						picPriview((ArrayList<String> )friend.getImgcontentList(), 0);
					}
				});
				gvImgs.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(friend.getImgcontentList().get(0), ivOneImg, imageLoadingListener);
			} else if (friend.getImgcontentList().size() > 1) {
				ivOneImg.setVisibility(View.GONE);
				gvImgs.setVisibility(View.VISIBLE);
				MyGridViewAdapter gridViewAdapter = new MyGridViewAdapter(
						MailDetailsInfo.this, friend.getImgcontentList(), mGridViewItemWidth);
				gvImgs.setAdapter(gridViewAdapter);
				gvImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						picPriview((ArrayList<String> )friend.getImgcontentList(), position);
						
					}
				});
				// Sizes the grid for 3 columns of mGridViewItemWidth each.
				Utils.updateGridViewLayoutParams(gvImgs, 3,
						mGridViewItemWidth, "1");
			} else {
				ivOneImg.setVisibility(View.GONE);
				gvImgs.setVisibility(View.GONE);
			}
			break;
		case 4:
			content.setVisibility(View.VISIBLE);
			if(gvImgs != null){
			if (friend.getImgcontentList().size() == 1) {
				ivOneImg.setVisibility(View.VISIBLE);
				ivOneImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						picPriview((ArrayList<String> )friend.getImgcontentList(), 0);
					}
				});
				gvImgs.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(friend.getImgcontentList().get(0), ivOneImg, imageLoadingListener);
			} else if (friend.getImgcontentList().size() > 1) {
				ivOneImg.setVisibility(View.GONE);
				gvImgs.setVisibility(View.VISIBLE);
				MyGridViewAdapter gridViewAdapter = new MyGridViewAdapter(
						MailDetailsInfo.this,  friend.getImgcontentList(), mGridViewItemWidth);
				gvImgs.setAdapter(gridViewAdapter);
				gvImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						picPriview((ArrayList<String> )friend.getImgcontentList(), position);
						
					}
				});
				Utils.updateGridViewLayoutParams(gvImgs, 3,
						mGridViewItemWidth, "1");
			} else {
				ivOneImg.setVisibility(View.GONE);
				gvImgs.setVisibility(View.GONE);
			}}
			break;
		}
	}
	
	/**
	 * Opens the image pager over the whole URL list, starting at the tapped index.
	 */
	private void picPriview(ArrayList<String> urlsList,final int position){
		Intent intent = new Intent(MailDetailsInfo.this,ImagePagerActivity.class);
		Bundle b = new Bundle();
		b.putInt("img_position", position);
		b.putStringArrayList("imgs", urlsList);
		b.putInt("type", 0);
		intent.putExtras(b);
		startActivity(intent);
	}
	
	
	private MailModel friend;
	/**
	 * A pull-down asks only for replies newer than maxRecordId.
	 */
	private RTPullListView.RefreshListener refreshLister = new RTPullListView.RefreshListener() {

		@Override
		public void onRefresh(RTPullListView refreshView) {
			new MailOperator(MailDetailsInfo.this, asyLoadEvent, (MyApplication) getApplication())
					.loadMailDiscuss("new",
							maxRecordId + "", pageCount + "",friend.getProb_id());
		}
	};
	
	/**
	 * Keeps a second confirm dialog from opening while one is showing; the flag is cleared on
	 * dismiss, whether OK or cancel was pressed.
	 */
	private boolean dialogIsShow=false;
    private void delDialog(){
		if(!dialogIsShow){
			   AlertDialog.Builder builder = new AlertDialog.Builder(this);  
				final AlertDialog dialog = builder.create();   
				View view = View.inflate(this, R.layout.dialog_confirm_cancel, null);  
				Button btn_ok = (Button) view.findViewById(R.id.btn_ok);//确定
				Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);//取消
				// 点击取消按钮
				btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
		    	btn_ok.setOnClickListener(new View.OnClickListener() {
		    		
					@Override
					public void onClick(View v) {
						// Delete stays disabled during the request. Handler case 212 re-enables it
						// on failure, and on success the activity finishes.
						delete.setClickable(false);
						dialog.dismiss();
						new MailOperator(MailDetailsInfo.this,delEvent).asyExcueDel(
								MailDetailsInfo.this.friend.getProb_id(),"");// 删除
					}
				});
		    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						dialogIsShow=false;
					}
				});
		    	dialog.setView(view, 0, 0, 0, 0);   
				dialog.show();
				dialogIsShow=true;
		   }
	}
    
    /**
     * On success, shows a toast through the handler, posts the deleted post with code "333" on
     * EventBus and closes the screen.
     */
    private AsyEvent delEvent = new AsyEvent() {

		@Override
		public void onSuccess(Object object) {
			
			handler.sendEmptyMessage(211);
			EventBus.getDefault().post(new MailEvent(friend, "333"));
			MailDetailsInfo.this.finish();

		}

		@Override
		public void onStart() {
		}

		@Override
		public void onFailure(Object object) {
			handler.sendEmptyMessage(212);
		}
	}; 
	/**
	 * After a reply is posted, the list scrolls to the top and fetches replies newer than
	 * maxRecordId, which are inserted at index 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode==1&&resultCode==1){
			discussList.setSelection(0);
			new MailOperator(MailDetailsInfo.this, asyLoadEvent, (MyApplication) getApplication())
			.loadMailDiscuss("new",
					maxRecordId + "", pageCount + "",friend.getProb_id());
		}
			
	};
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back:
			// Posts the post back with code "666" so that listeners receive its updated counts
			// before the screen closes.
			EventBus.getDefault().post(new MailEvent(friend, "666"));
			finish();
			break;
		case R.id.textview_firt:
			ArrayList<String> imagPaths= new ArrayList<String>(); 
			Intent intent = new Intent(MailDetailsInfo.this, MailIssueActivity.class);
			intent.putExtra("resource_type", "4");
			intent.putExtra("flagFrom", "PhotographDetailActivity");
			intent.putStringArrayListExtra("imagPaths", imagPaths);
			intent.putExtra("probid", friend.getProb_id());
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
		
		// Footer taps load the next older page starting from minRecordId.
		if(v == footView){
			new MailOperator(this, asyLoadEvent, (MyApplication) getApplication()).loadMailDiscuss(
					"old", minRecordId + "",
					pageCount + "",friend.getProb_id());
		}
	}
}
