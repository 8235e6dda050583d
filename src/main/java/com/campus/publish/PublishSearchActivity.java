/*
 * A search screen over published items that also serves a reservation search when the "from" extra
 * names it. Typing switches the top button between search and cancel. A search sends the query to
 * either ReservationExpert or PublishOperator, and their replies arrive at asyEvent. asyEvent
 * updates the shared friendList and posts numbered messages to handler, which drives the list
 * adapter and the "load more" footer. Paging keeps a cursor in startId, and PublishEvent
 * broadcasts received through EventBus delete or replace entries by prob_id.
 */
package com.campus.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.asynctask.ReservationExpert;
import com.mx.dj.bagui.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublishSearchActivity extends Activity implements OnClickListener
{
	
	/**
	 * Filled by ViewUtils.inject in onCreate; null until then.
	 */
	@ViewInject(R.id.listview)
	ListView mListView;
	@ViewInject(R.id.cancle)
	TextView mOpreator;
	
	@ViewInject(R.id.content)
	EditText mEditText;
	
	private View footView;
	private TextView tvAddMore;
	private ProgressBar pBarAddMore;
	
	private PublishAdapter mFriendsAdapter;
	/**
	 * The shared result list: asyEvent appends to it, onEventMainThread edits it, and handler code
	 * 1 passes it to the adapter.
	 */
	private List<PublishModel> friendList = new ArrayList<PublishModel>();
	/**
	 * Paging cursor, set from the last non-empty page's minRecordId and sent when the footer is
	 * clicked.
	 */
	private int startId;
	
	private int listViewWidth;
	private boolean  hasMeasured =false;
	
	/**
	 * True once a search has been sent; it decides whether cancel closes the screen or only clears
	 * the results.
	 */
	private boolean flagSearch=false;
	
	private String flagFrom;
    private boolean isFromTeacherActivity=false;
    private String modelcode="";
    private String orgid="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		// Must run before init, which uses the injected views.
		ViewUtils.inject(this);
		// Paired with unregister in onDestroy; delivers PublishEvent to onEventMainThread.
		EventBus.getDefault().register(this);
		flagFrom=getIntent().getStringExtra("from");
		String className=getIntent().getStringExtra("class");
		if (className != null && className.equals("TeacherLibrary"))
		{
			isFromTeacherActivity = true;
		}
		init();
	}
	
	private void init()
	{
		modelcode=getIntent().getStringExtra("modelcode");
		orgid=getIntent().getStringExtra("orgid");
		mOpreator.setOnClickListener(this);
		mOpreator.setText("取消");
		mEditText.addTextChangedListener(tbxSearch_TextChanged);

		// The footer is inflated without a parent and starts hidden; handler codes 21, 2, 4 and 31
		// make it visible.
		footView = LayoutInflater.from(this).inflate(R.layout.list_foot_addmore, null);
		pBarAddMore = (ProgressBar) footView.findViewById(R.id.pbar_addmore);
		pBarAddMore.setVisibility(View.GONE);
		tvAddMore = (TextView) footView.findViewById(R.id.tv_addmore);
		footView.setOnClickListener(this);
		footView.setVisibility(View.GONE);

		// Added before setAdapter, which older ListView versions require.
		mListView.addFooterView(footView);
		mFriendsAdapter = new PublishAdapter(this);
		mListView.setAdapter(mFriendsAdapter);
		if("ReservationExpert".equals(flagFrom))
		{
			 mFriendsAdapter.setFlagFrom("ReservationExpert");
		}
		else
		{
			mFriendsAdapter.setFlagFrom("PhotographActivity");
		}
		
		
		ViewTreeObserver vto = mListView.getViewTreeObserver(); 
        // The measured width is only known after layout, so it is read on the first pre-draw and
        // then stored once; returning true lets every frame draw.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  
              
            @Override  
            public boolean onPreDraw() { 
                if(!hasMeasured)
                {
                	listViewWidth = mListView.getMeasuredWidth(); 
                	mFriendsAdapter.setListViewWidth(listViewWidth);
                	hasMeasured  = true;
                }  
              
                return true;  
            }  
        });  
	}
	
	Handler handler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Message codes: 21 shows the spinner, 1 refreshes the adapter, 2 and 4 show the "load
			// more" text (4 also shows a toast), 3 hides the footer and 31 only shows it.
			if (msg.what == 21)
			{// add more 开始添加
				pBarAddMore.setVisibility(View.VISIBLE);
				tvAddMore.setVisibility(View.GONE);
				footView.setVisibility(View.VISIBLE);
			} else if (msg.what == 1)
			{
				mFriendsAdapter.setList(friendList);
				mFriendsAdapter.notifyDataSetChanged();
			} else if (msg.what == 2 || msg.what == 4)
			{
				pBarAddMore.setVisibility(View.GONE);
				tvAddMore.setVisibility(View.VISIBLE);
				footView.setVisibility(View.VISIBLE);
				if (msg.what == 4)
				{
					Toast.makeText(PublishSearchActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
				return;
			} else if (msg.what == 3)
			{
				pBarAddMore.setVisibility(View.GONE);
				tvAddMore.setVisibility(View.VISIBLE);
				footView.setVisibility(View.GONE);
				return;
			} else if (msg.what == 31)
			{
				footView.setVisibility(View.VISIBLE);
				return;
			}
			// Reached only for code 1 and unlisted codes, hiding the spinner after a refresh.
			pBarAddMore.setVisibility(View.GONE);
			tvAddMore.setVisibility(View.VISIBLE);
		}
	};
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.cancle:
				// In TeacherLibrary mode the button returns the typed text unsearched as "jid"
				// with result code 101.
				if (this.isFromTeacherActivity)
				{
					// finish() only schedules the close, so the break below ends this click.
					this.isFromTeacherActivity = false;
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("jid", mEditText.getText().toString());
					intent.putExtras(bundle);
					setResult(101, intent);
					finish();
					break;
				}
				if ("搜索".equals(mOpreator.getText()))
				{
					// A blank query leaves the label and state unchanged.
					if (mEditText.getText().toString().trim().length() != 0)
					{
						mOpreator.setText("取消");
						mOpreator.setTextColor(Color.GRAY);
						flagSearch = true;
						if("ReservationExpert".equals(flagFrom))
						{
							// The first page is requested with an empty cursor, which is how
							// onSuccess recognises a fresh search.
							new ReservationExpert(this, asyEvent, (MyApplication) getApplication()).SearchMyReservationList(mEditText.getText().toString().trim(), "new", "10", "");		
						}
						else
						{
							new PublishOperator(this, asyEvent, (MyApplication) getApplication()).SearchPublishList(orgid,modelcode,mEditText.getText().toString().trim(), "");
						}
						
					} else
					{
						return;
					}
				} else
				{
					// With no search sent, cancel hides the keyboard and closes the screen. After
					// a search it clears the query and the results but stays open.
					if (!flagSearch)
					{
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);// 强制隐藏键盘
						finish();
					} else
					{
						mOpreator.setTextColor(getResources().getColor(R.color.search));
						// Clearing the text triggers the watcher, which resets the label to
						// cancel.
						mEditText.setText("");
						friendList.clear();
						mFriendsAdapter.notifyDataSetChanged();
						handler.sendEmptyMessage(3);
					}
					// Reset so a second cancel closes the screen.
					flagSearch = false;
				}
				break;
			default:
				break;
		}
		// Footer clicks fall outside the switch; they ask for the next page after startId, 10 at a
		// time for reservations.
		if (view == footView)
		{
			if("ReservationExpert".equals(flagFrom))
			{
				new ReservationExpert(this, asyEvent, (MyApplication) getApplication()).SearchMyReservationList(mEditText.getText().toString().trim(), "old", "10", startId + "");			
			}
			else
			{
				new PublishOperator(this, asyEvent, (MyApplication) getApplication()).SearchPublishList(orgid,modelcode,mEditText.getText().toString().trim(), startId + ""); 
			}
		}
		
	}
	
	private TextWatcher tbxSearch_TextChanged = new TextWatcher()
	{
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			
		}
		
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			
			// Any text turns the button into search, and empty text turns it back into cancel; the
			// color is reset either way.
			if (s != null && s.length() != 0)
			{
				mOpreator.setText("搜索");
			} else if (null == s || s.length() == 0)
			{
				mOpreator.setText("取消");
			}
			
			mOpreator.setTextColor(getResources().getColor(R.color.search));
		}
		
		
		@Override
		public void afterTextChanged(Editable s)
		{
			
		}
	};
	
	private AsyEvent asyEvent = new AsyEvent()
	{
		
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object object)
		{
			// The reply map must hold "minRecordId" as integer text; otherwise toString or
			// parseInt throws.
			Map<String, Object> friendcircle = (Map<String, Object>) object;
			ArrayList<PublishModel> tmpFriendsList = (ArrayList<PublishModel>) friendcircle.get("friendsList");
			String tmpStartId = (String) friendcircle.get("startId");
			int tmpminRecordId = Integer.parseInt(friendcircle.get("minRecordId").toString());
			if (tmpFriendsList != null && tmpFriendsList.size() > 0)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);// 强制隐藏键盘
				// An empty startId marks a first page: old results are dropped and the footer is
				// shown before the new items are appended.
				if ("".equals(tmpStartId))
				{
					friendList.clear();
					handler.sendEmptyMessage(2);
				}
				friendList.addAll(tmpFriendsList);
				startId = tmpminRecordId;
				// A short page is the last one. For example, 7 items on a first page post 2, 3 and
				// then 1, so the footer ends hidden and the list refreshes.
				if (tmpFriendsList.size() < 10)
				{
					handler.sendEmptyMessage(3);
				}
				handler.sendEmptyMessage(1);
			} else
			{
				// An empty page hides the footer; an empty first page also drops the previous
				// query's results.
				if ("".equals(tmpStartId))
				{
					friendList.clear();
					mFriendsAdapter.notifyDataSetChanged();
				}
				handler.sendEmptyMessage(3);
			}
		}
		
		@Override
		public void onStart()
		{
			handler.sendEmptyMessage(21);
		}
		
		@Override
		public void onFailure(Object object)
		{
			// An empty failure text only hides the footer; any other text also shows the
			// load-failed toast.
			if ("".equals(object.toString()))
			{
				handler.sendEmptyMessage(3);
			} else
			{
				handler.sendEmptyMessage(4);
			}
		}
	};
	
	
	/**
	 * 重写此方法时，要在onDestory里面移除广播
	 * 
	 * @param publishEvent
	 */
	public void onEventMainThread(PublishEvent publishEvent)
	{
		// Only successful events act. For "000" and "111" the list is only refreshed. Deletes
		// remove the first entry whose prob_id matches, and likes replace it with the event's own
		// model object.
		if (publishEvent.mFlagSuccess)
		{
			if (!"000".equals(publishEvent.mFlagType) && !"111".equals(publishEvent.mFlagType))
			{
				
				if ("333".equals(publishEvent.mFlagType))
				{// 表明是删除
					int delPosition = -1;
					String circle_id=publishEvent.friend == null ? null : publishEvent.friend.getProb_id();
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
					
				} else if ("666".equals(publishEvent.mFlagType))
				{// 表明 点赞
					PublishModel friend = publishEvent.friend;
					// 先查找含有这个实体的位置
					int position = -1;
					for (int i = 0; i < friendList.size(); i++)
					{
						if (friend != null && friend.getProb_id() != null && friend.getProb_id().equals(friendList.get(i).getProb_id()))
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
				
			}
			// Runs for every successful event, including those that changed nothing.
			mFriendsAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	 
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
    	// Back in TeacherLibrary mode returns an empty "jid" with result 101, then passes the key
    	// on to the default handling.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && isFromTeacherActivity)
		{
			isFromTeacherActivity=false;
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("jid", "");
			intent.putExtras(bundle);
			setResult(101, intent);
			finish();
		}
    	return super.onKeyDown(keyCode, event);
    }
}
