/*
 * Shows a paged list of study forum posts under three filter tabs, backed by a local database
 * cache and by network loads. init first fills friendList from the database and then asks
 * StudyForum for the newest page. Results come back through asyEvent, which stores them in the
 * database, moves the maxRecordId/minRecordId window and rebuilds friendList from the database for
 * that window. All list and footer changes go through handler message codes. Pull-to-refresh
 * fetches newer records, a footer tap fetches older ones, a tab switch resets the window, and
 * EventBus events and a connectivity receiver patch or resync the list.
 */
package com.mx.torvazo.studyforum;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.view.Loading;
import com.mx.torvazo.view.MyPageTabsView;
import com.mx.torvazo.view.RTPullListView;
import com.mx.dj.bagui.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StudyForumListActivity extends Activity implements View.OnClickListener
{
    // action bar
    private TextView mTitleTextView;
    private LinearLayout back;
    private ImageView ivAdd;
    private ImageView ivSearch;

    private MyPageTabsView pageTab2;
    private RTPullListView mRefreshableView;// 为了实现上拉下拉加的属性
    private ListView lvPhotograph = null;// 界面ListView

    private StudyForumAdapter mFriendsAdapter;
    private List<StudyForumModel> friendList = new ArrayList<StudyForumModel>();//朋友圈列表项

    private Loading mLoading;
    /**
     * Measured once by the pre-draw listener in init and handed to the adapter.
     */
    private int listViewWidth;
    /**
     * Highest and lowest record ids of the window shown. 0 means no bound is known yet, and
     * asyEvent treats maxRecordId 0 as a first load.
     */
    private int maxRecordId = 0;
    private int minRecordId = 0;

    /**
     * Page size sent with every load. A page shorter than this means there are no more records, so
     * the footer is hidden.
     */
    private int PAGE_COUNT = 10;
    /**
     * Tab filter: new, reply or person, set by TabsOnClickListener2. Questiontype is replaced by
     * the subid extra of a 300 result.
     */
    private String type = "new";
    private String Questiontype = "";

    private View footView;
    private ProgressBar pBarAddMore;
    private TextView tvAddMore;

    private MyReceiver myReceiver;
    /**
     * Last known connectivity. It starts true, so only a change from offline to online starts a
     * resync in MyReceiver.
     */
    private boolean isConn = true;
    /**
     * Set only by a tab switch and cleared by pull-to-refresh. It lets onFailure fall back to the
     * cached first page when a new load fails.
     */
    private boolean flagPageChange = false;
    private boolean hasMeasured = false;

    private String modelcode = "";
    /**
     * Read from the USER_NAME preference in init and passed to every table query and update.
     */
    private String mUserCount;

    /**
     * Posts list and footer updates to the thread that created the activity. Code 1 shows
     * friendList, 3 hides the footer when no more records exist, 31 shows the footer, and 21
     * switches the footer to its spinner. Any other code (0 is used) only resets the footer and
     * ends the pull refresh.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
			{
			case 1:
                mFriendsAdapter.setList(friendList);
                mFriendsAdapter.notifyDataSetChanged();
                pBarAddMore.setVisibility(View.GONE);
                tvAddMore.setVisibility(View.VISIBLE);
                mRefreshableView.finishRefresh();
				break;
			case 3:
				pBarAddMore.setVisibility(View.GONE);
                tvAddMore.setVisibility(View.VISIBLE);
                footView.setVisibility(View.GONE);
                mRefreshableView.finishRefresh();
                mFriendsAdapter.notifyDataSetChanged();
				break;
			case 31:
                footView.setVisibility(View.VISIBLE);
				break;
			case 21:
                pBarAddMore.setVisibility(View.VISIBLE);
                tvAddMore.setVisibility(View.GONE);
				break;
			default:
			{
                pBarAddMore.setVisibility(View.GONE);
                tvAddMore.setVisibility(View.VISIBLE);
                mRefreshableView.finishRefresh();
			}
	            break;
			}
        }
    };

    /**
     * Shared callback for every list load except the connectivity resync. Tab loads reach it
     * through asyEvent2.
     */
    private AsyEvent asyEvent = new AsyEvent()
    {
        @Override
        public void onStart()
        {
            handler.sendEmptyMessage(21);
        }
        @Override
        public void onFailure(Object obj)
        {
            Map<String, String> info = (HashMap<String, String>) obj;
            // A 500 firstFailure while fewer than a page of items is shown means no more records,
            // so the footer is hidden.
            if ("500".equals(info.get("firstFailure")) && (friendList.size() < PAGE_COUNT))
            {
                // 无更多消息！
                handler.sendEmptyMessage(3);
            }
            // A failed older-page load is served from the database instead. The cached page below
            // minRecordId is appended, and the returned id becomes the new minRecordId. Example:
            // with PAGE_COUNT 10, 4 cached rows are appended, code 1 redraws the list and code 3
            // hides the footer.
            if ("old".equals(info.get("flushType")))
            {
                List<StudyForumModel> list = new ArrayList<StudyForumModel>();
                minRecordId = DBManager.Instance(StudyForumListActivity.this).getStudyForumTable().queryStudyForumMsgs(modelcode, list, minRecordId, PAGE_COUNT, type, Questiontype, mUserCount);
                if (list.size() > 0)
                {
                    friendList.addAll(list);
                    handler.sendEmptyMessage(1);
                    if (list.size() < PAGE_COUNT)
                    {
                        // 无更多消息！
                        handler.sendEmptyMessage(3);
                    }
                }
                else
                {
                    handler.sendEmptyMessage(3);
                }
            }
            else if ("new".equals(info.get("flushType")) && flagPageChange && "500".equals(info.get("firstFailure")))
            {
                List<StudyForumModel> list = new ArrayList<StudyForumModel>();
                minRecordId = DBManager.Instance(StudyForumListActivity.this).getStudyForumTable().queryStudyForumMsgs(modelcode, list, 0, PAGE_COUNT, type, Questiontype, mUserCount);
                if (list.size() > 0)
                {
                    friendList.addAll(list);
                    handler.sendEmptyMessage(1);
                    if (list.size() < PAGE_COUNT)
                    {
                        // 无更多消息！
                        handler.sendEmptyMessage(3);
                    }
                }
                else
                {
                    handler.sendEmptyMessage(3);
                }
            }
            else
            {
                // Any other failure only resets the footer and ends the pull refresh.
                handler.sendEmptyMessage(0);
            }
        }
        @Override
        public void onSuccess(Object obj)
        {
            // The success map holds flushType, friendsList, maxRecordId and minRecordId. The two
            // ids are parsed from their string forms.
            Map<String, Object> info = (Map<String, Object>) obj;
            String tmpFlushType = info.get("flushType").toString();
            ArrayList<StudyForumModel> tmpFriendsList = (ArrayList<StudyForumModel>) (info.get("friendsList"));
            int tmpmaxRecordId = Integer.parseInt(info.get("maxRecordId").toString());
            int tmpminRecordId = Integer.parseInt(info.get("minRecordId").toString());

            if(null != tmpFriendsList && tmpFriendsList.size() > 0)
            {
                // Received records are written to the database first, because the list is rebuilt
                // from the database below and not from this page.
                DBManager.Instance(StudyForumListActivity.this).getStudyForumTable().updateStudyForumsInfo(modelcode, tmpFriendsList, mUserCount);// 数据入库

                if ("new".equals(tmpFlushType) && tmpmaxRecordId != 0)
                {
                    // With maxRecordId still 0 this is the first load of the window. The page size
                    // decides whether the footer may offer older records, and minRecordId keeps
                    // the lower of the cached bound and the received one.
                    if (maxRecordId == 0)
                    {
                        // 该评论是一开始请求的最新评论
                        if (tmpFriendsList.size() < PAGE_COUNT)
                        {
                            handler.sendEmptyMessage(3);
                        }
                        else
                        {
                            handler.sendEmptyMessage(31);
                        }
                        // Example: the cached page set minRecordId to 105 and the server page
                        // spans 120 down to 111. 105 is kept, and maxRecordId becomes 120.
                        if (minRecordId == 0 || minRecordId > tmpminRecordId)
                        {
                            minRecordId = tmpminRecordId;
                        }
                    }
                    maxRecordId = tmpmaxRecordId;
                }
                else if ("old".equals(tmpFlushType) && tmpminRecordId != 0)
                {
                    // An older page moves the bottom of the window to its lowest id. A short page
                    // also hides the footer.
                    minRecordId = tmpminRecordId;
                    if (tmpFriendsList.size() < PAGE_COUNT)
                    {
                        // 无更多消息：
                        handler.sendEmptyMessage(3);
                    }
                }
                // friendList is refilled from the database for the whole window between
                // minRecordId and maxRecordId, not just with the page received.
                friendList.clear();
                DBManager.Instance(StudyForumListActivity.this).getStudyForumTable().queryStudyForumMsgs2Show(modelcode, friendList, maxRecordId, minRecordId, type, Questiontype, mUserCount);
                handler.sendEmptyMessage(1);
            }
            else if ("new".equals(tmpFlushType))
            {
                // An empty newest page on a first load means nothing exists for this filter. On a
                // later refresh it only resets the footer.
                if (maxRecordId == 0)
                {
                    handler.sendEmptyMessage(3);
                    Toast.makeText(StudyForumListActivity.this, "没有相关信息！", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    handler.sendEmptyMessage(0);
                }
            }
            else if ("old".equals(tmpFlushType))
            {
                // An empty older page ends paging.
                Toast.makeText(StudyForumListActivity.this, "无更多信息！", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(3);
            }
        }
    };

    private RTPullListView.RefreshListener refreshLister = new RTPullListView.RefreshListener()
	{
        @Override
        public void onRefresh(RTPullListView view)
        {
            // A pull refresh is a plain network load, so it clears the tab-switch flag that
            // enables the cached fallback in onFailure.
            flagPageChange = false;
            // Asks for the new side of the window, anchored at maxRecordId, one page at a time.
            new StudyForum(StudyForumListActivity.this, asyEvent, (MyApplication) getApplication()).loadStudyForumList(modelcode, "new", String.valueOf(maxRecordId), String.valueOf(PAGE_COUNT), type, Questiontype);
        }
    };

	/**
	 * Wraps asyEvent with the loading dialog and is used only for tab switches, so the cleared
	 * list shows progress. The dialog opens on start and closes before each result is passed on.
	 */
	private AsyEvent asyEvent2 = new AsyEvent()
	{
	    @Override
		public void onStart()
		{
	    	mLoading.showTitle("数据加载中……");
	    	asyEvent.onStart();
		}
		@Override
		public void onFailure(Object obj)
		{
		    mLoading.close(null);
		    asyEvent.onFailure(obj);
		}
		@Override
		public void onSuccess(Object obj)
		{
		    mLoading.close(null);
		    asyEvent.onSuccess(obj);
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title feature has to be turned off before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_friendcircle1);
        // Registered before init starts the first load, so events posted while it runs reach
        // onEventMainThread. It is unregistered in onDestroy together with the receiver.
        EventBus.getDefault().register(this);
        init();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        myReceiver = new MyReceiver();
        registerReceiver(myReceiver, filter);
    }

    /**
     * 初始化
     */
    private void init()
    {
        mLoading = new Loading(this, R.style.dialog);

        mTitleTextView = (TextView) findViewById(R.id.content_info);
        String title=this.getIntent().getStringExtra("title");
        if(title!=null&&title.length()!=0)
        {
        	mTitleTextView.setText(title);
        }
        else
        {
        	mTitleTextView.setText("学习论坛");
        }
        // The module code comes from the type extra. If that is absent, it is read from the type
        // field of the discuss module's JSON data. Any exception there, including a missing module
        // row, is swallowed, and modelcode keeps the extra's value.
        modelcode=this.getIntent().getStringExtra("type");
        if(modelcode==null||modelcode.length()==0)
        {
        	BusinessItem bi = DBManager.Instance(this).getBusinessDb().queryBusinessByModuleType("discuss");
        	try
			{
        		JSONObject data = new JSONObject(bi.module_data);
				modelcode=PreferencesUtils.isNull(data, "type");
			}
			catch (Exception e)
			{}
        }
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
        ivAdd = (ImageView) findViewById(R.id.right_second_btn);
        ivAdd.setVisibility(View.VISIBLE);
        ivAdd.setBackgroundResource(R.drawable.add_up);
        ivAdd.setOnClickListener(this);
        ivSearch = (ImageView) findViewById(R.id.right_btn);
        ivSearch.setVisibility(View.VISIBLE);
        ivSearch.setBackgroundResource(R.drawable.btn_search_title);
        ivSearch.setOnClickListener(this);

        mRefreshableView = (RTPullListView) findViewById(R.id.refresh_view);
        mRefreshableView.setRefreshListener(refreshLister);

        lvPhotograph = (ListView) findViewById(R.id.friends_list);

        String tabBgStr[] = { "", "", "" };
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int listTextSize = 16;
        pageTab2 = (MyPageTabsView) findViewById(R.id.mypagetabs);
        pageTab2.setVisibility(View.VISIBLE);
        String TABS_TITLES2[] =
        { "最新", "我参与", "我的" };
        pageTab2.initPageTabsView(TABS_TITLES2, width);
        pageTab2.setTabsTextSize(listTextSize);
        pageTab2.setTabsBackgroudColor(Color.rgb(241, 241, 241));
        pageTab2.setTabsOnClickListener(new TabsOnClickListener2());

        // Footer used for paging. Tapping it loads older records (see onClick), and handler codes
        // switch it between spinner, text and hidden.
        footView = LayoutInflater.from(this).inflate(R.layout.list_foot_addmore, null);
        pBarAddMore = (ProgressBar) footView.findViewById(R.id.pbar_addmore);
        tvAddMore = (TextView) footView.findViewById(R.id.tv_addmore);
        footView.setOnClickListener(this);
        // Added before setAdapter, which older ListView versions require for footer views.
        lvPhotograph.addFooterView(footView);

        mFriendsAdapter = new StudyForumAdapter(this);
        lvPhotograph.setAdapter(mFriendsAdapter);
        mFriendsAdapter.setFlagFrom("PhotographActivity");

        ViewTreeObserver vto = lvPhotograph.getViewTreeObserver();
        // Pre-draw fires before every frame. hasMeasured limits the work to passing the first
        // measured width to the adapter, and returning true lets drawing go on.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            public boolean onPreDraw()
            {
                if (!hasMeasured)
                {
                    listViewWidth = lvPhotograph.getMeasuredWidth();
                    mFriendsAdapter.setListViewWidth(listViewWidth);
                    hasMeasured = true;
                }
                return true;
            }
        });

        // 先从本地数据库加载消息列表
        List<StudyForumModel> list = new ArrayList<StudyForumModel>();
        // Read here because every table call below takes it.
        mUserCount = PreferencesUtils.getSharePreStr(this, "USER_NAME");
        // The cached first page is shown at once, and its returned id seeds minRecordId before the
        // network reply arrives.
        minRecordId = DBManager.Instance(this).getStudyForumTable().queryStudyForumMsgs(modelcode, list, 0, PAGE_COUNT, type, Questiontype, mUserCount);
        if (null != list && list.size() > 0)
        {
            friendList.addAll(0, list);
            mFriendsAdapter.setList(friendList);
            mFriendsAdapter.notifyDataSetChanged();
        }
        // An empty record id asks for the newest page. The reply reaches asyEvent with maxRecordId
        // still 0, so it counts as a first load.
        new StudyForum(this, asyEvent, (MyApplication) getApplication()).loadStudyForumList(modelcode, "new", "", String.valueOf(PAGE_COUNT), type, Questiontype);
    }

    /**
     * 页面更新
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result 1 from the issue screen, which onClick starts with request 1: scroll to the top
        // and fetch records newer than maxRecordId.
        if (requestCode == 1 && resultCode == 1)
        {
            lvPhotograph.setSelection(0);
            new StudyForum(this, asyEvent, (MyApplication) getApplication()).loadStudyForumList(modelcode, "new", String.valueOf(maxRecordId), String.valueOf(PAGE_COUNT), type, Questiontype);
        }
        else if (requestCode == 300 && resultCode == 300)
        {
            // 重新加载显示在当前页面
            minRecordId = 0;
            // Both bounds are reset so the reply is handled as a first load. Questiontype is
            // replaced by the subid extra before reloading.
            maxRecordId = 0;
            friendList.clear();
            mFriendsAdapter.notifyDataSetChanged();
            Questiontype = data.getStringExtra("subid");
            new StudyForum(this, asyEvent, (MyApplication) getApplication()).loadStudyForumList(modelcode, "new", String.valueOf(maxRecordId), String.valueOf(PAGE_COUNT), type, Questiontype);
        }
    }

    /**
     * EventBus delivers this on the main thread through the onEventMainThread naming. On success,
     * 000 and 111 only show a toast, 333 removes the first item whose prob_id matches the event's,
     * and 666 replaces that item with the event's model. The adapter is notified in every success
     * case. A failure shows its message only when the type code has three characters.
     */
    public void onEventMainThread(StudyForumEvent event)
    {
        if (event.mFlagSuccess)
        {
            if ("000".equals(event.mFlagType))
            {
                Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
            }
            else if ("111".equals(event.mFlagType))
            {
                Toast.makeText(this, "已赞", Toast.LENGTH_SHORT).show();
            }
            else if ("333".equals(event.mFlagType))
            {
                String circle_id;
                if(event.friend == null){
                    circle_id = null;
                }else{
                    circle_id = event.friend.getProb_id();
                }
                int delPosition = -1;
                for (int i = 0; i < friendList.size(); i++)
                {
                    if (circle_id != null && circle_id.equals(friendList.get(i).getProb_id()))
                    {
                        delPosition = i;
                        break;
                    }
                }
                if (delPosition != -1)
                {
                    friendList.remove(delPosition);
                }
            }
            else if ("666".equals(event.mFlagType))
            {
                int position = -1;
                StudyForumModel friend = event.friend;
                for (int i = 0; i < friendList.size(); i++)
                {
                    if (friend != null && friend.getProb_id()!=null && friend.getProb_id().equals(friendList.get(i).getProb_id()))
                    {
                        position = i;
                        break;
                    }
                }
                if (position != -1)
                {
                    friendList.set(position, friend);
                }
            }
            mFriendsAdapter.notifyDataSetChanged();
        }
        else
        {
            if (event.mFlagType != null && event.mFlagType.length() == 3)
            {
                Toast.makeText(this, event.mFailureMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * After a table update, the list is rebuilt from the database for the current window so it
     * matches the stored rows.
     */
    public void onEventMainThread(StudyForumNotice event)
    {
        if (StudyForumNotice.eFriendCircleStatus.updateSuccess.equals(event.getmType()))
        {
            friendList.clear();
            DBManager.Instance(this).getStudyForumTable().queryStudyForumMsgs2Show(modelcode, friendList, maxRecordId, minRecordId, type, Questiontype, mUserCount);
            mFriendsAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 点击事件
     */
    @Override
    public void onClick(View v)
    {
        // The footer has no case here. After the switch it is matched by reference instead.
        switch (v.getId())
        {
        case R.id.back:
            finish();
            break;
        case R.id.right_btn:
            Intent intent = new Intent();
            intent.setClass(this, StudyForumSearchActivity.class);
            intent.putExtra("modelcode", modelcode);
            this.startActivity(intent);
            break;
        case R.id.right_second_btn:
            Intent imgintent = new Intent(this, StudyForumIssueActivity.class);
            imgintent.putExtra("resource_type", "2");
            imgintent.putExtra("flagFrom", "PhotographActivity");
            imgintent.putExtra("modelcode", modelcode);
            startActivityForResult(imgintent, 1);
            break;
        default:
            break;
        }
        if (v == footView)
        {
            // Loads the next older page, anchored at minRecordId.
            new StudyForum(this, asyEvent, (MyApplication) getApplication()).loadStudyForumList(modelcode, "old", String.valueOf(minRecordId), String.valueOf(PAGE_COUNT), type, Questiontype);
        }
    }

    /**
     * 生命周期
     */
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(myReceiver);
    }

    /**
     * Watches connectivity. When the network returns after being down, it issues an old load
     * anchored at the highest prob_id shown, with the count set to the number of items shown.
     */
    private class MyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, Intent intent)
        {
            ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = connectManager.getActiveNetworkInfo();
            if (networkinfo != null && networkinfo.isConnectedOrConnecting())
            {
                if (!isConn)
                { // 之前没网，执行同步
                    if (null != friendList && friendList.size() > 0)
                    {
                        // Each prob_id is parsed as an integer, and the largest one becomes the
                        // anchor. Example: ids 12, 30 and 25 give anchor 30 with a count of 3.
                        int tmpMaxId = 0;
                        for (StudyForumModel tmpFriend : friendList)
                        {
                            if (Integer.parseInt(tmpFriend.getProb_id()) > tmpMaxId)
                            {
                                tmpMaxId = Integer.parseInt(tmpFriend.getProb_id());
                            }
                        }
                        // Uses synchrodataEvent, which only writes the result to the database and
                        // leaves the screen and the window unchanged.
                        new StudyForum(StudyForumListActivity.this, synchrodataEvent, (MyApplication) getApplication()).loadStudyForumList(modelcode, "old", String.valueOf(tmpMaxId), String.valueOf(friendList.size()), type, Questiontype);
                    }
                }
                isConn = true;
            }
            else
            {
                isConn = false;
            }
        }
    }

    /**
     * Resync callback. It ignores start and failure, and it hands a non-empty result to
     * asynUpdateStudyForumsInfo.
     */
    public AsyEvent synchrodataEvent = new AsyEvent()
    {
        public void onStart(){}
        public void onFailure(Object data){}
        public void onSuccess(Object data)
        {
            Map<String, Object> info = (Map<String, Object>) data;
            ArrayList<StudyForumModel> tmpFriendsList = (ArrayList<StudyForumModel>) info.get("friendsList");
            if(null != tmpFriendsList && tmpFriendsList.size() > 0)
            {
                DBManager.Instance(StudyForumListActivity.this).getStudyForumTable().asynUpdateStudyForumsInfo(modelcode, tmpFriendsList, mUserCount);
            }
        }
    };

    /**
     * 显示“正在建设中”提示框
     */
    public void showDialog()
    {
        // Builds a cancelable notice dialog from item_long_click. The back key, a touch outside it
        // or its button closes it.
        View view = getLayoutInflater().inflate(R.layout.item_long_click, null);
        final Dialog dlg = new Dialog(this, R.style.alertdialog_theme);
        dlg.setContentView(view);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        TextView text_alert_title = (TextView) view.findViewById(R.id.title);
        text_alert_title.setText("温馨提示");
        TextView text_alert_content = (TextView) view.findViewById(R.id.textView1);
        text_alert_content.setText("正在建设中");
        TextView close = (TextView) view.findViewById(R.id.textView2);
        close.setText("确定");
        close.setTextColor(Color.rgb(52, 158, 57));
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dlg.dismiss();
            }
        });
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dlg.show();
    }

    /**
     * Maps the three tabs to the type filter. The fourth and fifth callbacks do nothing.
     */
    private class TabsOnClickListener2 implements MyPageTabsView.TabsOnClickListener
    {
        @Override
        public void firstTabOnClickListener()
        {
            type = "new";
            loadDataByTabsClick();
        }
        @Override
        public void secondTabOnClickListener()
        {
            type = "reply";
            loadDataByTabsClick();
        }
        @Override
        public void thirdTabOnClickListener()
        {
            type = "person";
            loadDataByTabsClick();
        }
        @Override
        public void fourthTabOnClickListener()
        {
        }
        @Override
        public void fifthTabOnClickListener()
        {
        }

        /**
         * A tab switch starts a fresh window. Both bounds go to 0, friendList is cleared, and
         * flagPageChange lets onFailure fall back to the cache. The load goes through asyEvent2 so
         * the loading dialog is shown.
         */
        private void loadDataByTabsClick()
        {
            maxRecordId = 0;
            minRecordId = 0;
            if (friendList != null)
            {
                flagPageChange = true;
                friendList.clear();
                new StudyForum(StudyForumListActivity.this,asyEvent2,((MyApplication)getApplication())).loadStudyForumList(modelcode, "new", "", String.valueOf(PAGE_COUNT), type, Questiontype);
            }
        }
    }

}
