/*
 * Binds a list of MailModel posts into list rows and turns taps in those rows into navigation,
 * praise requests and delete requests. The flagFrom mode and the type value decide which widgets
 * each row shows and which screen or request a tap starts. getView fills each row and calls
 * setMsgs2Show to lay out text, images or video. Praise and delete requests report back through
 * praiseEvent and delEvent. Those callbacks change mList in place and then post a MailEvent on the
 * default EventBus, so the owning screen can refresh.
 */
package com.campus.mailbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.ImagePagerActivity;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.adapter.MyGridViewAdapter;
import com.mx.torvazo.asynctask.ReservationExpert;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.Utils;
import com.mx.torvazo.view.MyGridView;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.activity.ReservationExpertDetailsActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MailAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list itself, since setList assigns the reference. The praise and delete
	 * callbacks change this same list, so the screen that passed it in sees their edits.
	 */
	private List<MailModel> mList = new ArrayList<MailModel> ();
	/**
	 * Read once in the constructor and compared with each post's creator account to decide whether
	 * that row shows a delete action.
	 */
	private String userAccount = "";
	/**
	 * Passed on to the detail screen. At the end of getView, 0 hides the discuss button and centre
	 * line, and any other value shows them.
	 */
	private int type = 0;
	public DisplayImageOptions options;
	public DisplayImageOptions optionsVideo;
	/**
	 * Width in pixels of one cell of the three-column image grid. It stays 0 until
	 * setListViewWidth is called, and the single-image scaling and the video thumbnail size also
	 * derive from it.
	 */
	private int mGridViewItemWidth = 0;
	/**
	 * Mode string compared against "PhotographActivity" and "ReservationExpert". Any other value,
	 * null included, falls into the generic branches of the bindings and callbacks.
	 */
	private String flagFrom;
	public void setFlagFrom(String flagFrom) {
		this.flagFrom = flagFrom;
	}

	/**
	 * Subtracts a 92dp margin from the list width and splits the rest into three columns. For
	 * example, a 1080px list with the margin at 276px gives (1080 - 276) / 3 = 268px per cell.
	 * Must run before rows are bound, or images are sized from 0.
	 */
	public void setListViewWidth(int listViewWidth){
		mGridViewItemWidth = (listViewWidth - Utils.dip2px(mContext, 92f)) / 3;
	}
			
	/**
	 * Replaces the list reference without calling notifyDataSetChanged, so the caller must refresh
	 * the view itself.
	 */
	public void setList(List<MailModel> list) {
		this.mList = list;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	public List<MailModel> getList() {
		return mList;
	}
	private class ViewHolder {
		public RelativeLayout rl_item_root;
		public TextView name;
		public ImageView headImg;
		public TextView time;
		public TextView content;
		public ImageView ivOneImg;
		public MyGridView gvImgs;
		public RelativeLayout layoutVideo;
		public ImageView videoImg;
		public ImageView iv_video_play;
		public TextView praiseNum;
		public TextView discussNum;
		public TextView delete;
		public Button discuss;
		public Button Praise;
		public TextView tv_reservation_state;
	}
	
	public MailAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
        // Both option sets use the same head_boy drawable while loading, for an empty URI and on
        // failure, and both cache in memory and on disc. options is for avatars and optionsVideo
        // is for video thumbnails.
        options = new DisplayImageOptions.Builder()
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .showStubImage(R.drawable.head_boy)
		.showImageForEmptyUri(R.drawable.head_boy)
		.showImageOnFail(R.drawable.head_boy)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
        optionsVideo = new DisplayImageOptions.Builder()
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showStubImage(R.drawable.head_boy)
		.showImageForEmptyUri(R.drawable.head_boy)
		.showImageOnFail(R.drawable.head_boy)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build() ;
        // The account is captured at construction, so a later change to the stored preference is
        // not picked up by this adapter instance.
        userAccount=PreferencesUtils.getSharePreStr(mContext, "account_username");
        
	}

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
		ViewHolder holder = null;
		// Standard view-holder recycling: child views are looked up once per inflated row and kept
		// in the tag. Every later bind must therefore reset any visibility or listener it depends
		// on, because a recycled row keeps the previous post's state.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.friend_list_item, null);
			holder = new ViewHolder();
			holder.rl_item_root = (RelativeLayout) convertView.findViewById(R.id.rl_item_root);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.headImg = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.ivOneImg = (ImageView) convertView.findViewById(R.id.iv_oneimg);
			holder.gvImgs = (MyGridView) convertView.findViewById(R.id.gv_img);
			holder.layoutVideo = (RelativeLayout) convertView.findViewById(R.id.layout_video);
			holder.videoImg = (ImageView) convertView.findViewById(R.id.iv_video_pic);
			holder.iv_video_play = (ImageView) convertView.findViewById(R.id.iv_video_play);
			holder.praiseNum = (TextView) convertView.findViewById(R.id.tv_praise_num);
			holder.discussNum = (TextView) convertView.findViewById(R.id.tv_discuss_num);
			holder.delete = (TextView) convertView.findViewById(R.id.tv_delete);
			holder.discuss = (Button)convertView.findViewById(R.id.btn_discuss);
			holder.Praise = (Button)convertView.findViewById(R.id.btn_Praise);
			holder.tv_reservation_state = (TextView)convertView.findViewById(R.id.tv_reservation_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners created below capture this row's model and not whatever the
		// recycled view shows later.
		final MailModel questionModel = mList.get(position);
		holder.rl_item_root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = null;
				// The detail target depends on the mode. In any other mode intent stays null and
				// the tap does nothing.
				if("PhotographActivity".equals(flagFrom)){
					 intent = new Intent(mContext, MailDetailsInfo.class);
				}else if("ReservationExpert".equals(flagFrom)){
					intent = new Intent(mContext, ReservationExpertDetailsActivity.class);	
				}
                // The detail screen receives the whole model as a Serializable together with the
                // grid cell width and type. The "from" key is fixed for both targets.
                Bundle bundle = new Bundle();
                bundle.putSerializable("friend", questionModel);
                bundle.putInt("mGridViewItemWidth", mGridViewItemWidth);
                bundle.putString("from", "FriendCircleActivity");
                bundle.putInt("type", type);
                if(intent!=null){
                	intent.putExtras(bundle);
                	mContext.startActivity(intent);
                }
			}
		});
		// An empty creator name shows a fixed placeholder label instead of a blank.
		if (questionModel.getCreateUserName().length() == 0) {
			holder.name.setText("匿名");
		} else {
			holder.name.setText(questionModel.getCreateUserName());
		}
		
		ImageLoader.getInstance().displayImage(questionModel.getHeadphotoUrl(), holder.headImg, options);
		holder.time.setText(Utils.getInterval(questionModel.getCreateTimeLong() ,questionModel.getCur_time_long()));
		// Only reservation mode shows the state label, with grey as the base colour. States "0",
		// "1" and "2" each set their own text and colour. Any other state hides the label, and
		// every other mode hides it too.
		if("ReservationExpert".equals(flagFrom)){
			holder.tv_reservation_state.setVisibility(View.VISIBLE);
			holder.tv_reservation_state.setTextColor(Color.rgb(126, 126, 126));
			if("0".equals(questionModel.getReservationState())){
				holder.tv_reservation_state.setText("  【预约中】");
				holder.tv_reservation_state.setTextColor(Color.rgb(255, 165, 0));
			}else if("1".equals(questionModel.getReservationState())){
				holder.tv_reservation_state.setText("  【预约成功】");
				holder.tv_reservation_state.setTextColor(Color.BLUE);
			}else if("2".equals(questionModel.getReservationState())){
				holder.tv_reservation_state.setText("  【预约失败】");
				holder.tv_reservation_state.setTextColor(Color.RED);
			}else{
				holder.tv_reservation_state.setVisibility(View.GONE);
			}
		}else{
			holder.tv_reservation_state.setVisibility(View.GONE);
		}
		// Content, images and video are laid out before the footer, because the footer code below
		// depends only on the mode and type.
		setMsgs2Show(holder, questionModel);

		if("PhotographActivity".equals(flagFrom)){
			holder.praiseNum.setVisibility(View.GONE);
			holder.Praise.setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_center).setVisibility(View.GONE);
			holder.discussNum.setText(questionModel.getReplyCount() + "回复");
		}else if("ReservationExpert".equals(flagFrom)){
			holder.praiseNum.setVisibility(View.GONE);
			holder.Praise.setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_center).setVisibility(View.GONE);
			convertView.findViewById(R.id.centerline).setVisibility(View.GONE);
			holder.discussNum.setVisibility(View.GONE);
			holder.discuss.setVisibility(View.GONE);
		}else{
			holder.discussNum.setText(questionModel.getReplyCount() + "评论");
			holder.praiseNum.setText(questionModel.getPariseCount() + "赞");
			final Button btnPraise = holder.Praise;
			// Re-enabled on every bind because the click handler below disables it while a request
			// is in flight. A recycled row would otherwise stay unclickable.
			btnPraise.setClickable(true);
			//如果用户已赞
			if("1".equals(questionModel.getPraiseStatus())){
				holder.Praise.setBackgroundResource(R.drawable.btn_praise_has);
			}else{
				//如果用户未赞
				holder.Praise.setBackgroundResource(R.drawable.btn_praise);
			}
			holder.Praise.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Status "1" blocks a repeat praise with a toast. Otherwise the button is
					// disabled and a MailOperator request starts, and it reports back to
					// praiseEvent with the post id.
					if("1".equals(questionModel.getPraiseStatus())){
						Toast.makeText(mContext, "您已赞，不可重复点赞", Toast.LENGTH_SHORT).show();
						return;
					}else{
						btnPraise.setClickable(false);
						new MailOperator(mContext,praiseEvent).asyExcuePraise(questionModel.getProb_id(),"");
					}				
				}
			});	
		}
		// The delete action exists only on the current user's own posts. In reservation mode it is
		// also hidden once the reservation is in state "1".
		if (!userAccount.equals(questionModel.getCreateUserAccount())) {
			holder.delete.setVisibility(View.GONE);
		} else {
			if("ReservationExpert".equals(flagFrom)){
				if("1".equals(questionModel.getReservationState())){
					holder.delete.setVisibility(View.GONE);
				}else{
					holder.delete.setVisibility(View.VISIBLE);
				}
			}else{
				holder.delete.setVisibility(View.VISIBLE);
			}
			holder.delete.setClickable(true);
			final TextView delTextView = holder.delete;
			holder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Photograph and reservation modes delete by prob_id, and generic mode passes
					// circleId. delEvent later matches the returned id against getProb_id.
					if("PhotographActivity".equals(flagFrom)||"ReservationExpert".equals(flagFrom)){
					   delDialog(questionModel.getProb_id(),delTextView);
					}else{
						delDialog(questionModel.getCircleId(),delTextView);
					}
				}
			});
		}
		// Only photograph mode acts on this button: it opens the same detail screen as a row tap,
		// plus replayType "1". Reservation mode leaves it without action.
		holder.discuss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("PhotographActivity".equals(flagFrom)){
					Intent intent = new Intent(mContext, MailDetailsInfo.class);
	                Bundle bundle = new Bundle();
	                bundle.putSerializable("friend", questionModel);
	                bundle.putInt("mGridViewItemWidth", mGridViewItemWidth);
	                bundle.putString("replayType", "1");
	                bundle.putString("from", "FriendCircleActivity");
	                bundle.putInt("type", type);
	                if(intent!=null){
	                	intent.putExtras(bundle);
	                	mContext.startActivity(intent);
	                }
				}else if("ReservationExpert".equals(flagFrom)){
				}
			}
		});
		// Runs after the mode branches, so in every mode the praise count and centre view end
		// hidden. The praise button ends invisible and keeps its space.
		holder.praiseNum.setVisibility(View.GONE);
		convertView.findViewById(R.id.tv_center).setVisibility(View.GONE);
		holder.Praise.setVisibility(View.INVISIBLE);
		// type is applied last and overrides whatever the mode branch set for the discuss button
		// and centre line.
		if(type == 0){
			holder.discuss.setVisibility(View.GONE);
			convertView.findViewById(R.id.centerline).setVisibility(View.GONE);
		}else{
			holder.discuss.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.centerline).setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	
	//内容，图片，视频显示
	private void setMsgs2Show(ViewHolder holder, final MailModel friend) {
		CharSequence contentToShow;		
		// In reservation mode with a non-empty expert name, the text is built as HTML: a grey line
		// of problem type and expert name, then the content below it. Otherwise the plain content
		// is shown.
		if("ReservationExpert".equals(flagFrom)&&friend.getExpert_name()!=null&&friend.getExpert_name().length()>0){			
            String fromHtml1 = "<html><body><font color=\"#7e7e7e\">"+"【"+friend.getProb_type()+"】--"+friend.getExpert_name()+
            		"</font><font><br>"+friend.getContent()+"</font></p></body></html>";
            contentToShow = Html.fromHtml(fromHtml1);              		
		}else{
			contentToShow = friend.getContent();
		}
		holder.content.setText(contentToShow);
		
		// Resource type selects the media block. 1 shows text only, 2 shows images, 3 shows video
		// with the text hidden, 4 shows text and images, and 5 shows text and video. Any other
		// value leaves the views as the recycled row had them.
		switch (friend.getResourceType()) {
		case 1:
			holder.content.setVisibility(View.VISIBLE);
			holder.gvImgs.setVisibility(View.GONE);
			holder.ivOneImg.setVisibility(View.GONE);
			holder.layoutVideo.setVisibility(View.GONE);
			break;
		case 2:
			holder.layoutVideo.setVisibility(View.GONE);
			if (null != holder.gvImgs) {
				// Exactly one image goes into the single ImageView and is downscaled by
				// imageLoadingListener. Two or more use the three-column grid, and an empty list
				// hides both image views.
				if (friend.getImgcontentList().size() == 1) {
					holder.ivOneImg.setVisibility(View.VISIBLE);
					holder.ivOneImg.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							picPriview((ArrayList<String>) friend.getImgcontentList(), 0);
						}
					});
					holder.gvImgs.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(
							friend.getImgcontentList().get(0), holder.ivOneImg, imageLoadingListener);

				} else if (friend.getImgcontentList().size() > 1) {
					holder.ivOneImg.setVisibility(View.GONE);
					holder.gvImgs.setVisibility(View.VISIBLE);
					// A new grid adapter is created per bind so the grid always shows this post's
					// URLs. Tapping a cell opens the pager at that cell's index.
					MyGridViewAdapter gridViewAdapter = new MyGridViewAdapter(mContext, friend.getImgcontentList(), mGridViewItemWidth);
					holder.gvImgs.setAdapter(gridViewAdapter);
					holder.gvImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							picPriview((ArrayList<String>) friend.getImgcontentList(), position);
						}
					});
					// Resizes the grid to three columns of the computed cell width.
					Utils.updateGridViewLayoutParams(holder.gvImgs,
							3, mGridViewItemWidth,"1");
				} else {
					holder.ivOneImg.setVisibility(View.GONE);
					holder.gvImgs.setVisibility(View.GONE);
				}

			}
			break;
		case 3:
			holder.content.setVisibility(View.GONE);
			holder.gvImgs.setVisibility(View.GONE);
			holder.ivOneImg.setVisibility(View.GONE);
			holder.layoutVideo.setVisibility(View.VISIBLE);
			setVideoImg2Show(holder.videoImg, holder.iv_video_play, friend);
			break;
		case 4:
			holder.content.setVisibility(View.VISIBLE);
			holder.layoutVideo.setVisibility(View.GONE);
			if (null != holder.gvImgs) {
				if (friend.getImgcontentList().size() == 1) {
					holder.ivOneImg.setVisibility(View.VISIBLE);
					holder.ivOneImg.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							picPriview((ArrayList<String>) friend.getImgcontentList(), 0);
						}
					});
					holder.gvImgs.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(
							friend.getImgcontentList().get(0), holder.ivOneImg, imageLoadingListener);
				} else if (friend.getImgcontentList().size() > 1) {
					holder.ivOneImg.setVisibility(View.GONE);
					holder.gvImgs.setVisibility(View.VISIBLE);
					MyGridViewAdapter gridViewAdapter = new MyGridViewAdapter(mContext, friend.getImgcontentList(), mGridViewItemWidth);
					holder.gvImgs.setAdapter(gridViewAdapter);
					holder.gvImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							picPriview((ArrayList<String>) friend.getImgcontentList(), position);
						}
					});
					Utils.updateGridViewLayoutParams(holder.gvImgs,
							3, mGridViewItemWidth,"1");
				} else {
					holder.ivOneImg.setVisibility(View.GONE);
					holder.gvImgs.setVisibility(View.GONE);
				}
			}
			break;
		case 5:
			holder.content.setVisibility(View.VISIBLE);
			holder.gvImgs.setVisibility(View.GONE);
			holder.ivOneImg.setVisibility(View.GONE);
			holder.layoutVideo.setVisibility(View.VISIBLE);
			setVideoImg2Show(holder.videoImg, holder.iv_video_play, friend);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Opens the full-screen image pager with the URL list and the index to start at, with type
	 * fixed at 0.
	 */
	private void picPriview(ArrayList<String> urlsList, int position) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
        Bundle b = new Bundle();
        b.putInt("img_position", position);
        b.putStringArrayList("imgs", urlsList);
        b.putInt("type", 0);
        intent.putExtras(b);
        mContext.startActivity(intent);
	}
	//视频封面图片显示
	private void setVideoImg2Show(ImageView videoImg,
			ImageView iv_video_play, MailModel friend) {
		// 设置缩略图的尺寸
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoImg
				.getLayoutParams();
		// The thumbnail is a square two grid cells wide; with 268px cells it is 536 by 536.
		params.width = mGridViewItemWidth*2;
		params.height = mGridViewItemWidth*2;
	
		videoImg.setLayoutParams(params);
		// With no thumbnail URL nothing is loaded and a toast appears instead, so a recycled
		// ImageView keeps its previous image.
		if (friend.getVideoimgurl() != null&&!friend.getVideoimgurl().isEmpty()) {
			ImageLoader.getInstance().displayImage(
					friend.getVideoimgurl(),videoImg, optionsVideo);
		} else {
			Toast.makeText(mContext, "网络不给力，图片加载失败！", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Shrinks a single loaded image so its longer side fits two grid cells; smaller images are set
	 * unchanged.
	 */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			int width = loadedImage.getWidth();
			int height = loadedImage.getHeight();
			// The scale factor comes from the longer side. With 268px cells the limit is 536, so a
			// 1072x600 image scales by 536 / 1072 = 0.5 and an 800px-tall portrait scales by 0.67.
			if (width >= height) {
				if (width >= mGridViewItemWidth * 2) {
					float scaleX = (float) mGridViewItemWidth * 2 / width;
					loadedImage = Utils.scalePic(loadedImage, scaleX);
				}
			} else {
				if (height >= mGridViewItemWidth * 2) {
					float scaleX = (float) mGridViewItemWidth * 2 / height;
					loadedImage = Utils.scalePic(loadedImage, scaleX);
				}
			}
			((ImageView) view).setImageBitmap(loadedImage);
		}
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};
	
	/**
	 * Stops a second confirm dialog from opening while one is showing. The dismiss listener clears
	 * it however the dialog closes.
	 */
	private boolean dialogIsShow = false;
	
	/**
	 * Shows a confirm dialog for deleting the post with the given id and passes the delete
	 * TextView along so it can be disabled once deletion is confirmed.
	 */
	private void delDialog(final String circleId,final TextView delTextView){
		if(!dialogIsShow){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			final AlertDialog dialog = builder.create();
			View view = View.inflate(mContext, R.layout.dialog_confirm_cancel,null);
			Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
			Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
			
			btn_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Disables the delete view so it cannot be tapped again while the request
					// runs. The request goes through MailOperator in photograph mode and
					// ReservationExpert in reservation mode. In any other mode no request is sent,
					// but the dialog still closes.
					delTextView.setClickable(false);
					if("PhotographActivity".equals(flagFrom)){
						new MailOperator(mContext, delEvent).asyExcueDel(circleId,"");
					}else if("ReservationExpert".equals(flagFrom)){
						//预约专家
						new ReservationExpert(mContext, delEvent).asyExcueDel(circleId);
					}
					dialog.dismiss();
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialogIsShow = false;
				}
			});
			dialog.setView(view,0,0,0,0);
			dialog.show();
			// Set after show(), and the dismiss listener resets it, so the flag tracks only the
			// dialog that is on screen.
			dialogIsShow = true;
		}
	}
	/**
	 * Receives the result of a delete request and tells the owning screen through a MailEvent
	 * whose code string depends on the mode.
	 */
	private AsyEvent delEvent = new AsyEvent(){

		@Override
		public void onStart() {

		}
		
		@Override
		public void onSuccess(Object object) {
			// The result object is expected to be the deleted post's id. Its toString is matched
			// against each model's prob_id to find the first row to remove. If nothing matches,
			// the list is left unchanged but the event is still posted.
			String circle_id = object.toString();
			int delPosition = -1;
			for (int i = 0; i < mList.size(); i++) {
				if(circle_id != null && circle_id.equals(mList.get(i).getProb_id())){
					delPosition = i;
					break;
				}else{
					continue;
				}
			}
			// The row is removed from the shared list before the event is posted, so the list
			// screen's notifyDataSetChanged sees the change.
			if (delPosition != -1){
				mList.remove(delPosition);
			}
			if("PhotographActivity".equals(flagFrom)){
				EventBus.getDefault().post(new MailEvent("000"));
			}else if("ReservationExpert".equals(flagFrom)){
				EventBus.getDefault().post(new MailEvent("0000"));
			}else{
				EventBus.getDefault().post(new MailEvent("0"));
			}
		}
		
		@Override
		public void onFailure(Object object) {
			// Failure posts the same mode-dependent code as success, with mFlagSuccess false and
			// the result's text as the message.
			MailEvent event;
			if("PhotographActivity".equals(flagFrom)){
				event = new MailEvent("000");
			}else if("ReservationExpert".equals(flagFrom)){
				event = new MailEvent("0000");
			}else{
				event = new MailEvent("0");
			}
			event.mFailureMsg = object.toString();
			event.mFlagSuccess = false;
			EventBus.getDefault().post(event);
		}
	};
	
	/**
	 * Receives the result of a praise request, updates the matching model and notifies listeners.
	 */
	private AsyEvent praiseEvent = new AsyEvent(){

		@Override
		public void onStart() {
		}
		
		@Override
    	public void onSuccess(Object object) {
    		// The result's toString is matched against prob_id. On a match the count rises by one,
    		// for example 4 to 5, and the status becomes "1", so the next bind shows the praised
    		// background and blocks repeats. No event is posted when nothing matches.
    		String circle_id = object.toString();
			int praisePosition = -1;
			for (int i = 0; i < mList.size(); i++) {
				if(circle_id != null && circle_id.equals(mList.get(i).getProb_id())){
					praisePosition = i;
					break;
				}else{
					continue;
				}
			}
			if (praisePosition != -1){
				int count = mList.get(praisePosition).getPariseCount()+1;
				mList.get(praisePosition).setPariseCount(count);
				mList.get(praisePosition).setPraiseStatus("1");
				EventBus.getDefault().post(new MailEvent(count,"1"));
			}
    	}
		
		@Override
		public void onFailure(Object object) {
			// Failure posts an event with code "1", mFlagSuccess false and the failure text as the
			// message. The model and the praise button's disabled state are left until the next
			// bind.
			String tmp = object.toString();
			MailEvent event = new MailEvent("1");
			event.mFailureMsg = tmp;
			event.mFlagSuccess = false;
			EventBus.getDefault().post(event);
		}
	};
	
}
