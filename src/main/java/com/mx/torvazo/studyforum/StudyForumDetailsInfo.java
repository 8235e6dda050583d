/*
 * Shows a single study-forum post as the header of a list, with its replies below, and lets the
 * user praise, reply to, or (if they wrote it) delete the post. Network work goes through
 * StudyForum calls whose AsyEvent callbacks set fields and send integer codes to a Handler, which
 * updates the views. Replies are paged with two record-id cursors, maxRecordId for newer pages and
 * minRecordId for older ones; 0 means nothing has loaded yet. onCreate runs init, which binds
 * every view and reads the post from the Intent, before initData uses them.
 */
package com.mx.torvazo.studyforum;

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
import com.mx.torvazo.db.DBManager;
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

/**
 * Activity for one post; the "friend" field holds that post for the Activity's whole life and is
 * also what gets saved locally and posted on EventBus.
 */
public class StudyForumDetailsInfo extends Activity implements
		View.OnClickListener {
	private LinearLayout back;
	private TextView mTitleTextView, textview_firt;
	private RTPullListView mRefreshableView;
	private ListView discussList;
	private StudyForumDiscussAdapter discussAdapter;
	private List<StudyForumDiscuss> friendDiscussList = new ArrayList<StudyForumDiscuss>();
	private View headView, footView;
	private TextView name, content, time, discussNum, praiseNum, delete;
	private ImageView headImg, ivOneImg;
	private MyGridView gvImgs;
	private Button discuss, praise;
	private ProgressBar pBarAddMore;
	private TextView tvAddMore;

	private StudyForumModel friend;
	private String userAccount = "";
	public DisplayImageOptions options;
	/**
	 * Side length in pixels of each thumbnail in the three-column image grid, computed in init
	 * from the screen width.
	 */
	private int mGridViewItemWidth = 0; // 每个图片的宽高

	/**
	 * pageCount is the page size sent with every load and the threshold for deciding that no more
	 * pages exist; the two ids are paging cursors and stay 0 until a non-empty page arrives.
	 */
	private int pageCount = 10, maxRecordId = 0, minRecordId = 0;
	private boolean hasMeasured = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		textview_firt.setText("回复");
		textview_firt.setOnClickListener(this);

		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		mRefreshableView = (RTPullListView) findViewById(R.id.refresh_view);
		mRefreshableView.setRefreshListener(refreshLister);

		discussList = (ListView) findViewById(R.id.friends_list);
		LayoutInflater mInflater = LayoutInflater.from(this);
		// The post itself is shown with the same row layout used in a list, added as a header so
		// it scrolls together with the replies.
		headView = mInflater.inflate(R.layout.friend_list_item, null);
		discussList.addHeaderView(headView);
		// The footer works as a load-more button: clicking it is caught in onClick by comparing
		// the view with footView, since it is not matched by id there.
		footView = mInflater.inflate(R.layout.list_foot_addmore, null);
		pBarAddMore = (ProgressBar) footView.findViewById(R.id.pbar_addmore);
		tvAddMore = (TextView) footView.findViewById(R.id.tv_addmore);
		footView.setOnClickListener(this);
		discussList.addFooterView(footView);
		discussAdapter = new StudyForumDiscussAdapter(this);
		discussList.setAdapter(discussAdapter);

		// The row divider is hidden because this header is not one row among others.
		headView.findViewById(R.id.iv_divider).setVisibility(View.GONE);
		name = (TextView) headView.findViewById(R.id.tv_name);
		headImg = (ImageView) headView.findViewById(R.id.iv_avatar);
		time = (TextView) headView.findViewById(R.id.tv_time);
		content = (TextView) headView.findViewById(R.id.tv_content);
		// Raises the line cap so the full post text shows on this detail screen.
		content.setMaxLines(100000);
		ivOneImg = (ImageView) headView.findViewById(R.id.iv_oneimg);
		gvImgs = (MyGridView) headView.findViewById(R.id.gv_img);
		discussNum = (TextView) headView.findViewById(R.id.tv_discuss_num);
		delete = (TextView) headView.findViewById(R.id.tv_delete);
		discuss = (Button) headView.findViewById(R.id.btn_discuss);
		praiseNum = (TextView) headView.findViewById(R.id.tv_praise_num);
		praise = (Button) headView.findViewById(R.id.btn_Praise);

		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showStubImage(R.drawable.head_boy)
				.showImageForEmptyUri(R.drawable.head_boy)
				.showImageOnFail(R.drawable.head_boy).cacheInMemory()
				.cacheOnDisc().build();
		Intent intent = this.getIntent();
		// Precondition: the starting Intent must carry extras with a "friend" entry holding the
		// post; without it later calls on friend fail.
		friend = (StudyForumModel) intent.getExtras().get("friend");
		// 获取屏幕宽度
		WindowManager wm = getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		// Thumbnail widths are a third of the screen after subtracting side space; for a 1080px
		// screen where dip2px returns 276 for 92dp, the grid cells are (1080 - 276) / 3 = 268px.
		discussAdapter.setListViewWidth((width - Utils.dip2px(this, 125)) / 3);
		mGridViewItemWidth = (width - Utils.dip2px(this, 92)) / 3;

		initData();
	}

	private void initData() {
		// First page load passes an empty cursor, so the result comes back through asyLoadEvent
		// with flushType "new" and maxRecordId still 0, which marks it as the initial load.
		new StudyForum(this, asyLoadEvent,
				(MyApplication) getApplication()).loadStudyForumDiscuss("new",
				"", pageCount + "", friend.getProb_id());
		ImageLoader.getInstance().displayImage(friend.getHeadphotoUrl(),
				headImg, options);
		// An empty creator name shows a fixed anonymous label instead.
		if (friend.getCreateUserName().length() == 0) {
			name.setText("匿名");
		} else {
			name.setText(friend.getCreateUserName());
		}
		time.setText(Utils.getInterval(friend.getCreateTimeLong(),
				friend.getCur_time_long()));

		discussNum.setText(friend.getReplyCount() + "回复");
		praiseNum.setText(friend.getPariseCount() + "赞");
		setMsgs2Show();

		// 只有在发布者本人的情况下，才有提供删除功能
		userAccount = PreferencesUtils.getSharePreStr(
				StudyForumDetailsInfo.this, "account_username");
		// The delete action is only shown and wired when the account saved in preferences equals
		// the post's creator account.
		if (!userAccount.equals(friend.getCreateUserAccount())) {
			delete.setVisibility(View.GONE);
		} else {
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delDialog();
				}
			});
		}
		// Praise status "1" means the current user already praised the post; it picks the button
		// image here and blocks a repeat praise in the click handler.
		if ("1".equals(friend.getPraiseStatus())) {
			praise.setBackgroundResource(R.drawable.btn_praise_has);
		} else {
			praise.setBackgroundResource(R.drawable.btn_praise);
		}

		praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("1".equals(friend.getPraiseStatus())) {
					Toast.makeText(StudyForumDetailsInfo.this, "您已赞，不可重复点赞",
							Toast.LENGTH_SHORT).show();
				} else {
					// The button stays unclickable until the handler gets 221 or 222, so repeated
					// taps cannot send several praise requests.
					praise.setClickable(false);
					new StudyForum(StudyForumDetailsInfo.this, praiseEvent)
							.asyExcuePraise(friend.getProb_id(), "");
				}
			}
		});

		// Opens the reply editor with an empty image list and the post id; request code 1 is what
		// onActivityResult checks before reloading.
		discuss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> imagPaths = new ArrayList<String>();
				Intent intent = new Intent(StudyForumDetailsInfo.this,
						StudyForumIssueActivity.class);
				intent.putExtra("resource_type", "4");
				intent.putExtra("flagFrom", "PhotographDetailActivity");
				intent.putStringArrayListExtra("imagPaths", imagPaths);
				intent.putExtra("probid", friend.getProb_id());
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * Chooses which header views are visible by resource type: 1 is text only, 2 images only, 4
	 * text plus images; any other value leaves visibility as inflated.
	 */
	private void setMsgs2Show() {
		content.setText(friend.getContent());
		switch (friend.getResourceType()) {
		case 1:
			content.setVisibility(View.VISIBLE);
			gvImgs.setVisibility(View.GONE);
			ivOneImg.setVisibility(View.GONE);
			break;
		case 2:
			content.setVisibility(View.GONE);
			// One image goes to the single large ImageView with imageLoadingListener, which scales
			// it down; two or more go to the grid; none hides both.
			if (friend.getImgcontentList().size() == 1) {
				ivOneImg.setVisibility(View.VISIBLE);
				ivOneImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						picPriview(
								(ArrayList<String>) friend.getImgcontentList(),
								0);
					}
				});
				gvImgs.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
						friend.getImgcontentList().get(0), ivOneImg,
						imageLoadingListener);
			} else if (friend.getImgcontentList().size() > 1) {
				ivOneImg.setVisibility(View.GONE);
				gvImgs.setVisibility(View.VISIBLE);
				MyGridViewAdapter gridViewAdapter = new MyGridViewAdapter(this,
						friend.getImgcontentList(), mGridViewItemWidth);
				gvImgs.setAdapter(gridViewAdapter);
				gvImgs
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								picPriview(
										(ArrayList<String>) friend
												.getImgcontentList(), position);
							}
						});
				// 动态设置GridView布局参数
				Utils.updateGridViewLayoutParams(gvImgs, 3, mGridViewItemWidth,
						"1");
			}
			else
			{
				ivOneImg.setVisibility(View.GONE);
				gvImgs.setVisibility(View.GONE);
			}
			break;
		case 4:
			content.setVisibility(View.VISIBLE);
			if (gvImgs != null) {
				if (friend.getImgcontentList().size() == 1) {
					ivOneImg.setVisibility(View.VISIBLE);
					ivOneImg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							picPriview((ArrayList<String>) friend
									.getImgcontentList(), 0);
						}
					});
					gvImgs.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(
							friend.getImgcontentList().get(0), ivOneImg,
							imageLoadingListener);
				} else if (friend.getImgcontentList().size() > 1) {
					ivOneImg.setVisibility(View.GONE);
					gvImgs.setVisibility(View.VISIBLE);
					MyGridViewAdapter gridViewAdapter = new MyGridViewAdapter(
							this, friend.getImgcontentList(), mGridViewItemWidth);
					gvImgs.setAdapter(gridViewAdapter);
					gvImgs
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									picPriview((ArrayList<String>) friend
											.getImgcontentList(), position);
								}
							});
					// 动态设置GridView布局参数
					Utils.updateGridViewLayoutParams(gvImgs, 3,
							mGridViewItemWidth, "1");
				}
				else
				{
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
	 * Opens the full-screen pager at the tapped index with the post's whole image list.
	 */
	private void picPriview(ArrayList<String> urlsList, int position) {
		Intent intent = new Intent(StudyForumDetailsInfo.this,
				ImagePagerActivity.class);
		Bundle b = new Bundle();
		b.putInt("img_position", position);
		b.putStringArrayList("imgs", urlsList);
		b.putInt("type", 0);
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * Runs on the main thread and turns callback codes into view updates. Codes 3, 21 and 31
	 * return early and only change footer state; every other code falls through to the tail that
	 * hides the spinner, shows the load-more text and ends the pull-to-refresh.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 数据加载成功
				discussAdapter.setList(friendDiscussList); // 刷新列表
				discussAdapter.notifyDataSetChanged();
				// Keeps the shown reply count at least as large as the loaded list; a count of 5
				// with 12 loaded replies becomes 12.
				if (friendDiscussList.size() > friend.getReplyCount()) {
					friend.setReplyCount(friendDiscussList.size());
					discussNum.setText(friend.getReplyCount() + "回复");
				}
				break;
			case 0:// 加载失败
				break;
			// No more pages: the footer is hidden entirely and the pull-refresh is closed.
			case 3:
				pBarAddMore.setVisibility(View.GONE);
				tvAddMore.setVisibility(View.VISIBLE);
				footView.setVisibility(View.GONE);
				mRefreshableView.finishRefresh();
				return;
			case 21: // 正在加载.请稍后
				pBarAddMore.setVisibility(View.VISIBLE);
				tvAddMore.setVisibility(View.GONE);
				return;
			// A full first page arrived, so the footer is shown to allow loading older replies.
			case 31:
				footView.setVisibility(View.VISIBLE);
				return;
			case 211:
				Toast.makeText(StudyForumDetailsInfo.this, "删除成功",
						Toast.LENGTH_SHORT).show();
				break;
			case 212:
				delete.setClickable(true);
				Toast.makeText(StudyForumDetailsInfo.this, "删除失败，请重试",
						Toast.LENGTH_LONG).show();
				break;
			case 221:
				praise.setClickable(true);
				Toast.makeText(StudyForumDetailsInfo.this, "已赞",
						Toast.LENGTH_SHORT).show();
				praise.setBackgroundResource(R.drawable.btn_praise_has);
				praiseNum.setText(friend.getPariseCount() + "赞");
				break;
			case 222:
				praise.setClickable(true);
				Toast.makeText(StudyForumDetailsInfo.this, "点赞失败，请重试",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			pBarAddMore.setVisibility(View.GONE);
			tvAddMore.setVisibility(View.VISIBLE);
			mRefreshableView.finishRefresh();
		}
	};

	private AsyEvent praiseEvent = new AsyEvent() {
		@Override
		public void onSuccess(Object message) {
			praise.setClickable(true);
			String circle_id = message.toString();
			// The count is only changed when the returned id matches this post; the button is
			// re-enabled either way.
			if (circle_id != null && circle_id.equals(friend.getProb_id())) {
				int count = friend.getPariseCount() + 1;
				friend.setPariseCount(count);
				friend.setPraiseStatus("1");
				// Posts the new count on EventBus for subscribers and saves the updated post to
				// the local table before the UI shows the change.
				EventBus.getDefault().post(new StudyForumEvent(count, "1"));
				DBManager.Instance(StudyForumDetailsInfo.this)
						.getStudyForumTable().updateStudyForumMsg(friend);
				handler.sendEmptyMessage(221);
			}
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onFailure(Object failureMsg) {
			String tmp = failureMsg.toString();
			StudyForumEvent msg = new StudyForumEvent("1");
			msg.mFailureMsg = tmp;
			msg.mFlagSuccess = false;
			EventBus.getDefault().post(msg);
			handler.sendEmptyMessage(222);
		}

	};
	/**
	 * Handles every reply page load. For "new", items are put in front and maxRecordId moves
	 * forward; for "old", items are appended and minRecordId moves back.
	 */
	private AsyEvent asyLoadEvent = new AsyEvent() {
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object object) {
			Map<String, Object> objMap = (Map<String, Object>) object;
			String flushType = objMap.get("flushType").toString();

			ArrayList<StudyForumDiscuss> friendsDiscussList = (ArrayList<StudyForumDiscuss>) objMap
					.get("friendDiscussList");
			int maxRcdId = Integer.parseInt(objMap.get("maxRecordId")
					.toString());
			int minRcdId = Integer.parseInt(objMap.get("minRecordId")
					.toString());

			if (friendsDiscussList != null && friendsDiscussList.size() > 0) {// 有数据
				if ("new".equals(flushType) && maxRcdId != 0) {
					// Only on the first load does the page size decide the footer: 7 replies with
					// pageCount 10 sends 3 and hides it, 10 replies sends 31 and shows it;
					// minRecordId is set only here, so later "new" pages never move the older-page
					// cursor.
					if (StudyForumDetailsInfo.this.maxRecordId == 0) { // 初始加载
						if (friendsDiscussList.size() < pageCount) {
							handler.sendEmptyMessage(3);
						} else {
							handler.sendEmptyMessage(31);
						}
						StudyForumDetailsInfo.this.minRecordId = minRcdId;
					}
					StudyForumDetailsInfo.this.maxRecordId = maxRcdId;
					friendDiscussList.addAll(0, friendsDiscussList);
				} else if ("old".equals(flushType) && minRcdId != 0) { // 刷新老消息
					StudyForumDetailsInfo.this.minRecordId = minRcdId;
					friendDiscussList.addAll(friendsDiscussList);
					// A short older page means the end was reached, so the footer is hidden.
					if (friendsDiscussList.size() < pageCount) {
						handler.sendEmptyMessage(3);
					}
				}
				handler.sendEmptyMessage(1);
			} else { // 无数据
				// An empty "new" result before anything loaded means the post has no replies, so
				// the footer is hidden; afterwards it just ends the refresh.
				if ("new".equals(flushType)) { // 刷新最新消息
					if (StudyForumDetailsInfo.this.maxRecordId == 0) {
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else if ("old".equals(flushType)) { // 刷新老消息
					Toast.makeText(StudyForumDetailsInfo.this, "无更多信息！",
							Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(3);
				}
			}
		}

		@Override
		public void onStart() {
			// Shows the footer spinner while a load is in progress.
			handler.sendEmptyMessage(21);
		}

		@Override
		public void onFailure(Object failureMsg) {
			// A failure text of "500" also hides the footer; code 0 then ends the refresh in every
			// failure case.
			if ("500".equals(failureMsg.toString())) {
				handler.sendEmptyMessage(3);
			}
			handler.sendEmptyMessage(0);
		}

	};

	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String url, View view) {
		}

		@Override
		public void onLoadingFailed(String url, View view, FailReason reason) {
		}

		// Limits the single image to twice a grid cell on its longer side; with cells of 268px a
		// 1200x800 picture gets the factor 536 / 1200, about 0.45, and smaller pictures are set
		// unchanged.
		@Override
		public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
			/* 缩放大图 */
			int picWidth = loadedImage.getWidth();
			int picHeight = loadedImage.getHeight();
			// 横图缩放
			if (picWidth >= picHeight && picWidth >= mGridViewItemWidth * 2) {
				loadedImage = Utils.scalePic(loadedImage, (float) (mGridViewItemWidth * 2)
						/ picWidth);
			}
			// 竖图缩放
			else if (picWidth < picHeight && picHeight >= mGridViewItemWidth * 2) {
				loadedImage = Utils.scalePic(loadedImage, (float) (mGridViewItemWidth * 2)
						/ picHeight);
			}
			ImageView imgView = (ImageView) view;
			imgView.setImageBitmap(loadedImage);
		}

		@Override
		public void onLoadingCancelled(String url, View view) {

		}

	};

	/**
	 * Set while the delete dialog is open so repeated taps on delete do not stack dialogs; cleared
	 * by the dismiss listener, which runs after either button.
	 */
	private boolean dialogIsShow = false;

	private void delDialog() {
		if (!dialogIsShow) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			final AlertDialog dialog = dialogBuilder.create();
			View itemView = View.inflate(this,
					R.layout.dialog_confirm_cancel, null);
			Button btn_ok = (Button) itemView.findViewById(R.id.btn_ok);
			Button btn_cancel = (Button) itemView.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			btn_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Delete is disabled while the request runs; code 212 re-enables it on
					// failure.
					delete.setClickable(false);
					new StudyForum(StudyForumDetailsInfo.this, delEvent)
							.asyExcueDel(friend.getProb_id(), "");
					dialog.dismiss();
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					dialogIsShow = false;
				}
			});
			dialog.setView(itemView, 0, 0, 0, 0);
			dialog.show();
			dialogIsShow = true;
		}
	}

	private AsyEvent delEvent = new AsyEvent() {
		@Override
		public void onSuccess(Object message) {
			// After a successful delete the post is removed from the local table, an EventBus
			// event tagged "333" carries it to subscribers, and the Activity closes.
			handler.sendEmptyMessage(211);
			DBManager.Instance(StudyForumDetailsInfo.this)
					.getStudyForumTable().deleteOneStudyForumMsg(friend);

			EventBus.getDefault().post(
					new StudyForumEvent(friend, "333"));
			StudyForumDetailsInfo.this.finish();
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onFailure(Object failureMsg) {
			handler.sendEmptyMessage(212);
		}

	};

	// 刷新事件LISTENER
	private RTPullListView.RefreshListener refreshLister = new RTPullListView.RefreshListener() {
		// Pull-to-refresh asks only for replies newer than maxRecordId.
		@Override
		public void onRefresh(RTPullListView view) {
			new StudyForum(StudyForumDetailsInfo.this, asyLoadEvent,
					(MyApplication) getApplication()).loadStudyForumDiscuss(
					"new", maxRecordId + "", pageCount + "", friend
							.getProb_id());
		}

	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the reply editor (request 1) with result code 1 trigger a reload of
		// newer replies.
		if (requestCode == 1 && resultCode == 1) {
			// Scrolls back to the top, where newly prepended replies appear.
			discussList.setSelection(0);// 获取焦点在第一个
			new StudyForum(StudyForumDetailsInfo.this, asyLoadEvent,
					(MyApplication) getApplication()).loadStudyForumDiscuss(
					"new", maxRecordId + "", pageCount + "", friend
							.getProb_id());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Going back posts the current post, with any changed counts, tagged "666" before
			// closing.
			EventBus.getDefault().post(
					new StudyForumEvent(StudyForumDetailsInfo.this.friend, "666"));
			StudyForumDetailsInfo.this.finish();
			break;
		case R.id.textview_firt:
			ArrayList<String> imagPaths = new ArrayList<String>();
			Intent intent = new Intent(StudyForumDetailsInfo.this,
					StudyForumIssueActivity.class);
			intent.putExtra("resource_type", "4");
			intent.putExtra("flagFrom", "PhotographDetailActivity");
			intent.putStringArrayListExtra("imagPaths", imagPaths);
			intent.putExtra("probid", friend.getProb_id());
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}

		// 下一页
		if (v == footView) {
			new StudyForum(StudyForumDetailsInfo.this, asyLoadEvent,
					(MyApplication) getApplication()).loadStudyForumDiscuss(
					"old", minRecordId + "", pageCount + "", friend
							.getProb_id());
		}
	}

}
