/*
 * Lists the user's contacts in an expandable, pull-to-refresh list and lets them share a link with
 * one contact by tapping it. A long press instead offers to delete or add that contact. The "url"
 * and "title" intent extras are put into a type 22 message addressed to the tapped contact. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy, and roster events
 * switch between the progress view and the list. Click handlers look rows up with the same type 1
 * and account username the adapter was given, so their positions match the adapter's rows.
 */
package com.campus.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.torvazo.Interceptor.IRosterEvent;
import com.mx.torvazo.Interceptor.IRousterAddEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.adapter.MyExpandableAdapter;
import com.mx.torvazo.asynctask.AddRousterAsyn;
import com.mx.torvazo.asynctask.DelRousterAsyn;
import com.mx.torvazo.asynctask.SendMessageAsynEx;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.kernel.StudyConnectionAdapter;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.view.IphoneTreeView;
import com.mx.torvazo.view.MyPopUpWindow;
import com.mx.torvazo.view.RTPullListView;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.activity.SearchRousterActivity;

import de.greenrobot.event.EventBus;

public class SelectFriendActivity extends BaseActivity implements View.OnClickListener {
    private LayoutInflater mInflater;
    private IphoneTreeView eListView;
    private ImageView mAddRousterButton;
    private Context mContext;
    private RTPullListView mRefreshableView;
    private MyExpandableAdapter adapter;
    private MyPopUpWindow mPopupWindow;
    private RelativeLayout title;
    private ImageView search;
    /**
     * Both are overwritten in onCreate by getStringExtra, which gives null when the extra is
     * absent; that value then goes into the shared message.
     */
    private String contentTitle = "";
    private String url = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friend);
        EventBus.getDefault().register(this);
        mContext = this;
        mInflater = getLayoutInflater();
        url = getIntent().getStringExtra("url");
        contentTitle = getIntent().getStringExtra("title");

        mRefreshableView = (RTPullListView) findViewById(R.id.refresh_contact);
        mRefreshableView.setRefreshListener(refreshLister);
        // The pull view stays hidden until roster groups exist; an IRosterEvent of type 1 makes it
        // visible again.
        if (KernerHouse.instance().getRousterGroup().size() == 0) {
            mRefreshableView.setVisibility(View.GONE);
        } else {
            mRefreshableView.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.back).setOnClickListener(this);
        eListView = (IphoneTreeView) findViewById(R.id.expand_listview);
        eListView.setHeaderView(mInflater.inflate(R.layout.list_chat_group_director, eListView, false));
        adapter = new MyExpandableAdapter(mContext, eListView);
        // Type 1 and this username must match the arguments used by QuickWayListener and
        // onChildClickListenerImpl, or their positions index a different list.
        adapter.setTypeAndExceptJid(1, PreferencesUtils.getSharePreStr(mContext, "account_username"));
        eListView.setAdapter(adapter);
        // Any exception from expanding the first group is swallowed, so the rest of setup still
        // runs when there is no group 0.
        try {
            eListView.expandGroup(0);
        } catch (Exception e) {
        }
        eListView.setOnChildClickListener(new onChildClickListenerImpl());
        eListView.setOnGroupClickListener(new onGroupClickListenerImpl());
        eListView.setOnGroupExpandListener(new onGroupExpandListenerImpl());
        eListView.setOnGroupCollapseListener(new onGroupCollapseListenerImpl());
        eListView.setOnItemLongClickListener(new QuickWayListener());
        eListView.setGroupIndicator(null);
        mAddRousterButton = (ImageView) findViewById(R.id.button_add);
        findViewById(R.id.button_update).setOnClickListener(this);
        mAddRousterButton.setOnClickListener(this);
        title = (RelativeLayout) findViewById(R.id.title);
        search = (ImageView) findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow = new MyPopUpWindow(mContext, 1);
                mPopupWindow.showAsDropDown(title, 0, -title.getHeight());
            }
        });
        search.setVisibility(View.GONE);
        mAddRousterButton.setVisibility(View.GONE);
    }

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return false;
        }
    };

    /**
     * Gets group and child positions from the row's tags under R.id.nick and R.id.signature; every
     * row view must carry both as Integers, because unboxing a missing tag throws. A child
     * position of -1 marks a group header, which is consumed with no dialog.
     */
    private class QuickWayListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View view, int pos, long id) {
            int groupPos = (Integer) view.getTag(R.id.nick);
            int childPos = (Integer) view.getTag(R.id.signature);
            if (childPos != -1) {
                // The rows are those of the adapter's list, which leaves out the logged-in account.
                StudyRouster rouster = KernerHouse.instance().getRousterGroup(1,
                        PreferencesUtils.getSharePreStr(mContext, "account_username")).get(groupPos).getRousterList().get(childPos);
                StudyGroup group = KernerHouse.instance().getRousterGroup().get(groupPos);
                // Group "wdhy" offers deletion (dialog type 0); any other group offers adding
                // (dialog type 1).
                if (group.getId().equals("wdhy")) {
                    String login = PreferencesUtils.getSharePreStr(mContext, "account_username").trim();
                    // The logged-in account gets no menu; returning false leaves the long press
                    // unconsumed.
                    if (rouster.getJid().equals(login)) {
                        return false;
                    }
                    showDialog(rouster, 0);
                } else {
                    // In other groups, a contact of type 0 gets no add menu.
                    if (rouster.getType() == 0) {
                        return false;
                    }
                    showDialog(rouster, 1);
                }
            }
            return true;
        }
    }

    /**
     * When offline, or when updateContanct(2) reports it did not start, the pull animation ends 2
     * s later through handler message 1. Otherwise it ends when an IRosterEvent of type 1 arrives.
     */
    private RTPullListView.RefreshListener refreshLister = new RTPullListView.RefreshListener() {

        @Override
        public void onRefresh(RTPullListView view) {
            if (!StudyApplication.mIsNetConnect) {
                handler.sendEmptyMessageDelayed(1, 2000);
            } else {
                boolean started = StudyConnectionAdapter.instance().getRosterAbility().updateContanct(2);
                if (!started)
                    handler.sendEmptyMessageDelayed(1, 2000);
            }
        }
    };

    /**
     * Every message ends the refresh animation; what and its arguments are never read.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mRefreshableView.finishRefresh();
        }
    };

    /**
     * Type 0 shows the progress view and hides the list; type 1 brings back both views, ends any
     * refresh, and redraws. Any other type only redraws the adapter.
     */
    public void onEventMainThread(IRosterEvent event) {
        if (event.getType() == 0) {
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            eListView.setVisibility(View.GONE);
        } else if (event.getType() == 1) {
            mRefreshableView.setVisibility(View.VISIBLE);
            mRefreshableView.finishRefresh();
            findViewById(R.id.progress).setVisibility(View.GONE);
            eListView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a two-choice dialog titled with the contact's nickname. The first choice deletes when
     * type is 0 and adds otherwise; the second only dismisses.
     */
    public void showDialog(final StudyRouster rouster, final int type) {
        String menuString;
        if (type == 0) {
            menuString = getResources().getString(R.string.delete_rouster);
        } else {
            menuString = getResources().getString(R.string.add_rouster);
        }
        String[] ss = new String[]{menuString, "取消"};
        View view = mInflater.inflate(R.layout.item_long_click, null);
        final Dialog dlg = new Dialog(mContext, R.style.alertdialog_theme);
        dlg.setContentView(view);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        TextView textViewTitle = (TextView) view.findViewById(R.id.title);
        TextView textView1 = (TextView) view.findViewById(R.id.textView1);
        TextView textView2 = (TextView) view.findViewById(R.id.textView2);
        textViewTitle.setText(rouster.getNickName());
        textView1.setText(menuString);
        textView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        textView1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == 0) {
                    new DelRousterAsyn(rouster, mContext).execute("");
                } else {
                    // Adding is refused while offline, and this return leaves the dialog open.
                    // Deletion starts with no such check.
                    if (!StudyApplication.mIsNetConnect) {
                        PreferencesUtils.showMsg(mContext, getResources().getString(R.string.net_error));
                        return;
                    }
                    new AddRousterAsyn(rouster, mContext).execute("");
                }
                dlg.dismiss();
            }
        });
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dlg.show();
    }

    /**
     * Returning false lets the list expand or collapse the group itself, which then fires the
     * expand and collapse listeners below.
     */
    private class onGroupClickListenerImpl implements ExpandableListView.OnGroupClickListener {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return false;
        }
    }

    /**
     * Asks for confirmation before sharing. Choosing yes sends a type 22 message holding the url,
     * the title and the contact's name, jid and head image URL. Returning false leaves the click
     * unconsumed.
     */
    private class onChildClickListenerImpl implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
            final StudyRouster rouster = KernerHouse.instance().getRousterGroup(1,
                    PreferencesUtils.getSharePreStr(mContext, "account_username")).get(groupPosition).getRousterList().get(childPosition);
            final String des = rouster.getNickName();
            AlertDialog alertDialog = new AlertDialog.Builder(SelectFriendActivity.this)
                    .setTitle("提示")
                    .setMessage("是否要分享给  " + des + " ？")

                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            StudyMessage m = new StudyMessage();

                            m.setNotifyUrl(url);
                            m.setMessageType(22);
                            m.setMessageTitle(contentTitle);
                            m.setToName(des);
                            m.setToJid(rouster.getJid());
                            m.setToImageURL(rouster.getHeadUrl());
                            new SendMessageAsynEx(SelectFriendActivity.this, m).execute("");
                        }
                    })
                    .setNegativeButton("否", null)
                    .create();
            alertDialog.show();


            return false;
        }
    }

    private class onGroupExpandListenerImpl implements ExpandableListView.OnGroupExpandListener {

        @Override
        public void onGroupExpand(int groupPosition) {
            // Expanding passes 1 to the adapter for this group; the collapse listener passes 0.
            adapter.onHeadViewClick(groupPosition, 1);
        }
    }

    private class onGroupCollapseListenerImpl implements ExpandableListView.OnGroupCollapseListener {

        @Override
        public void onGroupCollapse(int groupPosition) {
            adapter.onHeadViewClick(groupPosition, 0);
        }
    }

    /**
     * Only addFriend operations redraw the list; every other operation is ignored.
     */
    public void onEventMainThread(IRousterAddEvent event) {
        if (event.getRousterOperate() == IRousterAddEvent.RousterOperate.addFriend) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The add button is compared by reference; the other two views are matched by id.
        if (v == mAddRousterButton) {
            Intent intent = new Intent();
            intent.setClass(mContext, SearchRousterActivity.class);
            mContext.startActivity(intent);
        } else if (v.getId() == R.id.button_update) {
            // the update button has no action here
        } else if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it EventBus keeps delivering events to
        // this finished activity.
        EventBus.getDefault().unregister(this);
    }
}
