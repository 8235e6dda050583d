/*
 * Shows one post, received in the launching Intent under "friend", as a header with author, time,
 * text and images, above a paged list of its comments. Comment pages load asynchronously through
 * PublishOperator into asyLoadEvent, which updates the maxRecordId/minRecordId cursors and
 * friendDiscussList, then posts numbered messages to handler, which updates the adapter, footer
 * and refresh state. Pulling down or returning from the comment composer fetches newer comments,
 * and tapping the footer fetches older ones. Praise and delete run through their own AsyEvent
 * callbacks and report outcomes to other screens as PublishEvent posts on EventBus. init must
 * finish before initData, because initData uses the views and the friend model that init sets.
 */
package com.campus.publish;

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

public class PublishDetailsInfo extends Activity implements View.OnClickListener{
	
	private LinearLayout back;
	private TextView mTitleTextView;
	private TextView textview_firt;

	private RTPullListView mRefreshableView;
	private ListView discussList;
	private View headView ,footView;
	private ProgressBar pBarAddMore;
	private TextView tvAddMore;
	private MyGridView gvImgs;
	private ImageView ivOneImg;
	
	private List<PublishDiscuss> friendDiscussList  = new ArrayList<PublishDiscuss>();
	private PublishDiscussAdapter discussAdapter;
	private ImageView headImg;
	private TextView name,time;
	private TextView content;
	private TextView discussNum,delete;
	private Button discuss;
	private TextView praiseNum;
	private Button praise;

	private PublishModel friend;
	private String userAccount="";
	/**
	 * Grid cell width in pixels, set in init to (screen width minus 92dp) / 3. For example, a
	 * 1080px screen where Utils.dip2px returns 276 for 92 gives (1080 - 276) / 3 = 268. It sizes
	 * the multi-image grid, and twice its value caps the longer side of a single image.
	 */
	private  int mGridViewItemWidth = 0;
	
	/**
	 * Page size sent with every comment request; a returned page shorter than this is treated as
	 * the last one.
	 */
	private  int pageCount=10;
	/**
	 * Cursor for "new" loads. A value of 0 means no page has arrived yet, so the next non-empty
	 * "new" page also decides the footer and sets minRecordId.
	 */
	private int maxRecordId=0;
	/**
	 * Cursor for "old" loads, passed when the footer is tapped to fetch comments older than those
	 * shown.
	 */
	private int minRecordId=0;
	
    
	public DisplayImageOptions options;
	private boolean hasMeasured = false;
	
	/**
	 * Codes 3, 31 and 21 only change footer or progress state and return early. Every other code
	 * falls through to the shared tail, which hides the footer progress bar and ends the
	 * pull-to-refresh animation.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				discussAdapter.setList(friendDiscussList);
				discussAdapter.notifyDataSetChanged(); 
				 // The stored reply count only ever grows. If it is 5 and 12 comments are now
				 // loaded, it becomes 12 and the label is rewritten; a smaller list never lowers
				 // it.
				 if(friendDiscussList.size()>friend.getReplyCount()){
					 friend.setReplyCount(friendDiscussList.size());
					 discussNum.setText(friend.getReplyCount() + "评论");
				 }
				break;
			case 3:
				// Reaching the last page hides the whole footer, so a further "old" load cannot be
				// triggered.
				pBarAddMore.setVisibility(View.GONE);
				tvAddMore.setVisibility(View.VISIBLE);
				footView.setVisibility(View.GONE);
				mRefreshableView.finishRefresh();
				return;
			case 31:
				footView.setVisibility(View.VISIBLE);
				return;
			case 21:
				pBarAddMore.setVisibility(View.VISIBLE);
				tvAddMore.setVisibility(View.GONE);
				return;
			case 211:
				Toast.makeText(PublishDetailsInfo.this, "删除成功", Toast.LENGTH_SHORT).show();
				break;
			case 212:
				delete.setClickable(true);
				Toast.makeText( PublishDetailsInfo.this, "删除失败，请重试", Toast.LENGTH_LONG).show();
				break;
			case 0:				
				break;
			}
			// Shared tail for codes 1, 211, 212, 0 and any unlisted code.
			pBarAddMore.setVisibility(View.GONE);
			tvAddMore.setVisibility(View.VISIBLE);
			mRefreshableView.finishRefresh();
		}
	};
	
	/**
	 * Handles the praise request. The returned value must equal this post's id before anything
	 * changes, so a result for another post is ignored apart from re-enabling the button.
	 */
	private AsyEvent praiseEvent = new AsyEvent() {		
		@Override
		public void onSuccess(Object retVal) {
			// Re-enables the button that the praise click handler disabled before sending the
			// request.
			praise.setClickable(true);
			String circle_id = retVal.toString();
			if(circle_id!=null&&circle_id.equals(friend.getProb_id())){
				// The count is raised locally, for example 7 becomes 8, rather than read back from
				// the server. The new count and status "1" are broadcast so other screens can
				// match it.
				int praiseCount = friend.getPariseCount() + 1;
				friend.setPariseCount(praiseCount);
				friend.setPraiseStatus("1");
				praiseNum.setText(praiseCount + "赞");
				EventBus.getDefault().post(new PublishEvent(praiseCount,"1"));
				praise.setBackgroundResource(R.drawable.btn_praise_has);
				
			}
		}	
		@Override
		public void onStart() {}	
		@Override
		public void onFailure(Object failureVal) {
			praise.setClickable(true);
			String tmp =failureVal.toString();
			// A failure is broadcast with mFlagSuccess false and the failure text, and the local
			// count is left as it was.
			PublishEvent eve=new PublishEvent("1");
			eve.mFailureMsg =tmp;
			eve.mFlagSuccess=false;
			EventBus.getDefault().post(eve);
      }
   };
	
	
	/**
	 * Expects a Map with the keys flushType, friendDiscussList, maxRecordId and minRecordId. Both
	 * ids go through Integer.parseInt, so a non-numeric value throws NumberFormatException.
	 */
	private AsyEvent asyLoadEvent=new AsyEvent() {	//异步加载评论列表
		public void onSuccess(Object retVal) {			
			@SuppressWarnings("unchecked")
			Map<String, Object> friendDiscussMap = (Map<String, Object>) retVal;		
			String tmpFlushType=friendDiscussMap.get("flushType").toString();
			@SuppressWarnings("unchecked")
			ArrayList<PublishDiscuss> tmpFriendsDiscussList = (ArrayList<PublishDiscuss>) friendDiscussMap.get("friendDiscussList");
			int tmpmaxRecordId = Integer.parseInt(friendDiscussMap.get("maxRecordId").toString());
			int tmpminRecordId = Integer.parseInt(friendDiscussMap.get("minRecordId").toString());		
			
			if(tmpFriendsDiscussList!=null && tmpFriendsDiscussList.size()>0){
				// On the first "new" page, a short page (for example 4 < 10) sends 3 to hide the
				// footer, and a full page sends 31 to show it. minRecordId is set only then,
				// because later "new" pages lie above comments already loaded. New comments are
				// prepended at index 0.
				if("new".equals(tmpFlushType) && tmpmaxRecordId!=0){
					if(maxRecordId==0){
						if(tmpFriendsDiscussList.size() < pageCount){
							handler.sendEmptyMessage(3);
						}else{
							handler.sendEmptyMessage(31);
						}					
						minRecordId = tmpminRecordId;
					}
					maxRecordId = tmpmaxRecordId;
					friendDiscussList.addAll(0, tmpFriendsDiscussList);
				}else if("old".equals(tmpFlushType) && tmpminRecordId!=0){	
					minRecordId = tmpminRecordId;
					friendDiscussList.addAll(tmpFriendsDiscussList);
					if(tmpFriendsDiscussList.size() < pageCount){
						handler.sendEmptyMessage(3);//显示无更多内容
					}		
				}
				// Sent after the list has changed, so the adapter sees the merged list.
				handler.sendEmptyMessage(1);//为适配器附加数据	
			} else {
						
				// An empty "new" result on the first load marks the list as finished. On a later
				// load it only stops the refresh spinner through code 0. An empty "old" result
				// shows a toast and hides the footer.
				if("new".equals(tmpFlushType)){
					if(maxRecordId==0){
							handler.sendEmptyMessage(3);//显示无更多内容
						}else{
							handler.sendEmptyMessage(0);
					}					
				}else if("old".equals(tmpFlushType)){
						Toast.makeText(PublishDetailsInfo.this, "无更多信息！", Toast.LENGTH_SHORT).show();//无更多内容
						handler.sendEmptyMessage(3);//显示无更多内容
				}			
			}					
		}
		
		@Override
		public void onStart() {
			handler.sendEmptyMessage(21);//显示进度条，刷新中...
		}		
		@Override
		public void onFailure(Object failureVal) {
			// A failure value of "500" is treated as "no more comments" and hides the footer. Any
			// failure then sends 0 to stop the spinner.
			if ("500".equals(failureVal.toString())) {  
				handler.sendEmptyMessage(3);//显示无更多内容
			}
			handler.sendEmptyMessage(0); 
        }
	};
	
	  /**
	   * Scales a single loaded image so that its longer side is no more than twice
	   * mGridViewItemWidth. With a cell width of 268 the cap is 536: a 1200x800 image is scaled by
	   * 536/1200 ≈ 0.447 to about 536x357, and a 600x900 image is scaled by 536/900. Smaller
	   * images are shown unchanged.
	   */
	  private ImageLoadingListener imageLoadingListener=new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) { }
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			int width=loadedImage.getWidth();
			int height=loadedImage.getHeight();
			if(width>=height&&width>=mGridViewItemWidth*2){
				float scale=(float) (mGridViewItemWidth*2)/width;				
				loadedImage=Utils.scalePic(loadedImage, scale);
			}else if(width<height&&height>=mGridViewItemWidth*2){
				float scale=(float) (mGridViewItemWidth*2)/height;				
				loadedImage=Utils.scalePic(loadedImage, scale);//根据屏幕宽度，缩放机器中分辨率较高的图片展示
			}
			
			((ImageView)view).setImageBitmap(loadedImage);
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) { }
	};
	
	/**
	 * Prevents a second delete dialog from opening while one is showing; it is reset by the
	 * dialog's dismiss listener.
	 */
	private boolean dialogIsShow=false;
	
	/**
	 * On success, shows the toast, broadcasts the deleted post tagged "333", and closes the
	 * screen. On failure, code 212 re-enables the delete view.
	 */
	private AsyEvent delEvent = new AsyEvent() {		
		@Override
		public void onSuccess(Object retVal) {
			handler.sendEmptyMessage(211);
			EventBus.getDefault().post(new PublishEvent(friend,"333"));
			finish();
		}
		@Override
		public void onStart() {}		
		@Override
		public void onFailure(Object failureVal) {				
			handler.sendEmptyMessage(212);				
      }
   };
	
	
	/**
	 * Requests comments newer than maxRecordId, using the same page size.
	 */
	private RTPullListView.RefreshListener refreshLister = new RTPullListView.RefreshListener() {					
		
		@Override
		public void onRefresh(RTPullListView plv) {
		    new PublishOperator(PublishDetailsInfo.this,asyLoadEvent,(MyApplication)getApplication()).loadPublishDiscuss("new",String.valueOf(maxRecordId),String.valueOf(pageCount),friend.getProb_id());
		}
	};
	  
	  
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Must be called before setContentView for the window feature to apply.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);	
	        setContentView(R.layout.activity_friendcircle);

	        init();
	    }
	   	   
	    private void init() {
	    	mTitleTextView = (TextView) findViewById(R.id.content_info);
	        mTitleTextView.setText("详情");
	        
	        findViewById(R.id.right_btn).setVisibility(View.GONE);
			textview_firt = (TextView) findViewById(R.id.textview_firt);
			textview_firt.setVisibility(View.VISIBLE);
			textview_firt.setText("评论");
			textview_firt.setOnClickListener(this);
			
			back = (LinearLayout) findViewById(R.id.back);
			back.setOnClickListener(this);
			
			mRefreshableView = (RTPullListView) findViewById(R.id.refresh_view);
			mRefreshableView.setRefreshListener(refreshLister);
			
			discussList = (ListView) findViewById(R.id.friends_list);
			LayoutInflater mInflater  = LayoutInflater.from(this);
			// The header and footer are added before setAdapter, which older Android versions
			// require for addHeaderView and addFooterView.
			headView = mInflater.inflate(R.layout.publish_detail_top, null);
			discussList.addHeaderView(headView);
			
			footView = mInflater.inflate(R.layout.list_foot_addmore, null);
			pBarAddMore = (ProgressBar) footView.findViewById(R.id.pbar_addmore);
			tvAddMore = (TextView) footView.findViewById(R.id.tv_addmore);
			footView.setOnClickListener(this);
			discussList.addFooterView(footView);
	
			discussAdapter = new PublishDiscussAdapter(this);
			discussList.setAdapter( discussAdapter );	
			
			headView.findViewById(R.id.iv_divider).setVisibility(View.GONE);
			name = (TextView) headView .findViewById(R.id.tv_name);
			headImg = (ImageView) headView .findViewById(R.id.iv_avatar);
			time = (TextView) headView .findViewById(R.id.tv_time);
			content = (TextView) headView .findViewById(R.id.tv_content);				
			content.setMaxLines(100000);//设置最大行数，使内容长时能全部显示开来			
			ivOneImg = (ImageView) headView .findViewById(R.id.iv_oneimg);
			gvImgs = (MyGridView) headView.findViewById(R.id.gv_img);	
			discussNum = (TextView) headView .findViewById(R.id.tv_discuss_num);
			delete=(TextView) headView .findViewById(R.id.tv_delete);
			discuss=(Button) headView .findViewById(R.id.btn_discuss);
			praiseNum = (TextView) headView.findViewById(R.id.tv_praise_num);
			praise= (Button) headView.findViewById(R.id.btn_Praise);
			
			options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			 .showStubImage(R.drawable.head_boy)
			 .showImageForEmptyUri(R.drawable.head_boy)
			 .showImageOnFail(R.drawable.head_boy)
 			 .cacheInMemory().cacheOnDisc().build();	
			
			Intent intent = getIntent();	
			// Precondition: the launching Intent must carry a PublishModel under "friend". Without
			// extras getExtras returns null, and every later step dereferences friend.
			friend = (PublishModel) intent.getExtras().get("friend");		
			
			WindowManager wm = this.getWindowManager();
			int width = wm.getDefaultDisplay().getWidth();
			// The comment adapter's image width uses a 125dp margin, while the header grid uses
			// 92dp, so the two sizes differ.
			discussAdapter.setListViewWidth((width - Utils.dip2px(this, 125)) / 3);		
			mGridViewItemWidth = (width - Utils.dip2px(this, 92)) / 3;		
			initData();
		}
	    
	    private void initData() {
	    	// The first load uses "new" with an empty cursor, while maxRecordId is still 0.
	    	new PublishOperator(PublishDetailsInfo.this,asyLoadEvent,(MyApplication)getApplication()).loadPublishDiscuss("new","",String.valueOf(pageCount),friend.getProb_id());
			ImageLoader.getInstance().displayImage(friend.getHeadphotoUrl(), headImg, options);
			// An empty creator name is shown as "匿名" (anonymous).
			if(friend.getCreateUserName().length()==0){
			  name.setText("匿名");
			}else{
			  name.setText(friend.getCreateUserName());
			}
			time.setText(Utils.getInterval(friend.getCreateTimeLong(),friend.getCur_time_long()));
			discussNum.setText(friend.getReplyCount() + "评论");
			praiseNum.setText(friend.getPariseCount() + "赞");
			setMsgs2Show();//拼照显示
			
			userAccount= PreferencesUtils.getSharePreStr(PublishDetailsInfo.this, "account_username");
			// The delete action is shown and wired only when the stored login account equals the
			// post creator's account.
			if(!userAccount.equals(friend.getCreateUserAccount())){
				delete.setVisibility(View.GONE);//不是本人不允许删除
			}else{
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						delDialog();						
					}
				});
			}
			if("1".equals(friend.getPraiseStatus())){
				praise.setBackgroundResource(R.drawable.btn_praise_has);
			}else{
				praise.setBackgroundResource(R.drawable.btn_praise);
			}
			praise.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
				  // Status "1" blocks a repeat praise. Otherwise the button stays disabled until
				  // praiseEvent answers, so repeated taps cannot send several requests.
				  if("1".equals(friend.getPraiseStatus())){
					  Toast.makeText(PublishDetailsInfo.this, "您已赞，不可重复点赞", Toast.LENGTH_SHORT).show();
				  }else{
					  praise.setClickable(false);
					  new PublishOperator(PublishDetailsInfo.this,praiseEvent).asyExcuePraise(friend.getProb_id(),"");
				  }				
				}
			});
			discuss.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Opens the composer with request code 1, resource type "4", an empty image
					// list and this post's id. onActivityResult reloads comments when it returns
					// result code 1.
					ArrayList<String>	imagPaths = new ArrayList<String>();//传多张图片list 文件路径集合
					Intent intent = new Intent(PublishDetailsInfo.this, PublishIssueActivity.class);
					intent.putExtra("resource_type", "4");
					intent.putExtra("flagFrom",  "PhotographDetailActivity");
					intent.putStringArrayListExtra("imagPaths", imagPaths);
					intent.putExtra("probid", friend.getProb_id());
					startActivityForResult(intent, 1);
				}
			});
	    }	
	    
	    /**
	     * Chooses the layout by resource type: 1 is text only, 2 is images only, 4 is text plus
	     * images. In types 2 and 4, exactly one image uses ivOneImg with the scaling listener,
	     * more than one uses a three-column grid of mGridViewItemWidth cells, and zero hides both.
	     * Other types leave the layout's default visibility.
	     */
	    private void setMsgs2Show() {  
	    	content.setText(friend.getContent());		
			switch (friend.getResourceType()) {
			case 1:
				content.setVisibility(View.VISIBLE);//文字
				gvImgs.setVisibility(View.GONE);
				ivOneImg.setVisibility(View.GONE);
				break;
			case 2:
				content.setVisibility(View.GONE);//内容,没有 纯图片
				
				if(friend.getImgcontentList().size()==1){//一条							
					ivOneImg.setVisibility(View.VISIBLE);
					ivOneImg.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							picPriview((ArrayList<String>) friend.getImgcontentList(), 0);//单图点击 传0
						}
					});
					gvImgs.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(friend.getImgcontentList().get(0),ivOneImg,imageLoadingListener);
				}else if(friend.getImgcontentList().size() > 1){//多图,显示网格图片
					ivOneImg.setVisibility(View.GONE);
					gvImgs.setVisibility(View.VISIBLE);	
					MyGridViewAdapter  gridViewAdapter =new MyGridViewAdapter(this,friend.getImgcontentList(),mGridViewItemWidth);
					gvImgs.setAdapter(gridViewAdapter);					
					gvImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {						
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,long id) {							
							picPriview((ArrayList<String>) friend.getImgcontentList(), position);
						}					
					});
				  Utils.updateGridViewLayoutParams(gvImgs, 3, mGridViewItemWidth, "1");
				}else{
					  ivOneImg.setVisibility(View.GONE);
					  gvImgs.setVisibility(View.GONE);			  
				  }
				break;
			case 4:
				content.setVisibility(View.VISIBLE);//文字加图片
				if(gvImgs!= null){					
					if(friend.getImgcontentList().size()==1){//一条
						
						ivOneImg.setVisibility(View.VISIBLE);
						ivOneImg.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								picPriview((ArrayList<String>) friend.getImgcontentList(), 0);
							}
						});
						gvImgs.setVisibility(View.GONE);
						ImageLoader.getInstance().displayImage(friend.getImgcontentList().get(0),
								ivOneImg,imageLoadingListener);
					}else if(friend.getImgcontentList().size() > 1){//多图,显示网格图片
						ivOneImg.setVisibility(View.GONE);
						gvImgs.setVisibility(View.VISIBLE);			
						MyGridViewAdapter  gridViewAdapter =new MyGridViewAdapter(this,friend.getImgcontentList(),mGridViewItemWidth);
						gvImgs.setAdapter(gridViewAdapter);	
						gvImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {							
								picPriview((ArrayList<String>) friend.getImgcontentList(), position);
							}
						});		
				     Utils.updateGridViewLayoutParams(gvImgs, 3, mGridViewItemWidth, "1");
				  }else{
					  ivOneImg.setVisibility(View.GONE);
					  gvImgs.setVisibility(View.GONE);				  
				  }
				}
				break;
			default:
				break;
			}
	    }
	   
	  /**
	   * Opens the image pager at the tapped position, passing the full URL list under "imgs" and
	   * type 0.
	   */
	  private void picPriview(ArrayList<String> urlsList,int position) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		Bundle b = new Bundle();
		b.putInt("img_position", position);
		b.putStringArrayList("imgs",urlsList );
		b.putInt("type", 0);
		intent.putExtras(b);
		startActivity(intent);  
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		   // Result code 1 from the composer scrolls to the top and fetches comments newer than
		   // maxRecordId, so a just-posted comment is prepended.
		   if(requestCode==1&&resultCode==1){
			   discussList.setSelection(0);
			   new PublishOperator(PublishDetailsInfo.this,asyLoadEvent,(MyApplication)getApplication()).loadPublishDiscuss("new",String.valueOf(maxRecordId),String.valueOf(pageCount),friend.getProb_id());
		   }
		   
	}
	 
	 private void delDialog(){
		 if (!dialogIsShow) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PublishDetailsInfo.this);
				final AlertDialog dialog = builder.create();

				View view = View.inflate(PublishDetailsInfo.this, R.layout.dialog_confirm_cancel, null);
				Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
				Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
				
				btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				btn_ok.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The delete view is disabled before the request so it cannot be sent
						// twice; code 212 re-enables it on failure.
						delete.setClickable(false);
						dialog.dismiss();
						new PublishOperator(PublishDetailsInfo.this, delEvent).asyExcueDel(friend.getProb_id(),"");
					}
				});
				
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Also runs when either button dismisses the dialog, so the guard always
						// clears.
						dialogIsShow = false;
					}
				});
				dialog.setView(view, 0, 0, 0, 0);
				dialog.show();
				// Set after show. Until the dismiss listener clears it, further delDialog calls do
				// nothing.
				dialogIsShow = true;
			}
	 }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.back:
			// Leaving broadcasts the post model tagged "666", including any reply or praise counts
			// changed on this screen.
			EventBus.getDefault().post(new PublishEvent(friend,"666"));
			finish();
			break;
			// Opens the same composer as the header's discuss button, with identical extras and
			// request code 1.
			case R.id.textview_firt:	
				 ArrayList<String>	imagPaths = new ArrayList<String>();//传多张图片list 文件路径集合
					Intent intent = new Intent(PublishDetailsInfo.this, PublishIssueActivity.class);
					intent.putExtra("resource_type", "4");
					intent.putExtra("flagFrom",  "PhotographDetailActivity");
					intent.putStringArrayListExtra("imagPaths", imagPaths);
					intent.putExtra("probid", friend.getProb_id());
					startActivityForResult(intent, 1);
					
				break;
			default:
				break;
		}
		// The footer is matched by reference outside the switch. Tapping it requests comments
		// older than minRecordId.
		if(v==footView){
			new PublishOperator(PublishDetailsInfo.this,asyLoadEvent,(MyApplication)getApplication()).loadPublishDiscuss("old",String.valueOf(minRecordId),String.valueOf(pageCount),friend.getProb_id());
		}
	}
	
  }
