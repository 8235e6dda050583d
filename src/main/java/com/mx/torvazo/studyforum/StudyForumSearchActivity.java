/*
 * Runs a search screen over study-forum entries or reservation-expert entries, chosen by the
 * "from" intent extra. The button beside the text field changes label as text is typed; tapping it
 * starts a search, clears the results, or closes the screen, and tapping the list footer asks for
 * the next page. Search calls report back through asyEvent, which fills friendList, keeps startId
 * as the paging cursor, and posts codes to handler, which switches the footer between its progress
 * bar and its text. StudyForumEvent posts, received between register in onCreate and unregister in
 * onDestroy, remove or replace entries already shown.
 */
package com.mx.torvazo.studyforum;

import android.app.Activity;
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

public class StudyForumSearchActivity extends Activity implements
        View.OnClickListener {
    /**
     * ViewUtils.inject in onCreate fills these annotated views; they are null before it runs,
     * which is why init is called only after inject.
     */
    @ViewInject(R.id.listview)
    ListView mListView;

    @ViewInject(R.id.content)
    EditText mEditText;
    /**
     * Its text doubles as state: onClick compares it with the label set for non-empty text to
     * choose between searching and cancelling.
     */
    @ViewInject(R.id.cancle)
    TextView mOpreator;

    private View footView;
    private ProgressBar pBarAddMore;
    private TextView tvAddMore;

    /**
     * The adapter receives this same list in handler code 1, and both asyEvent and
     * onEventMainThread change it in place before notifying the adapter.
     */
    private List<StudyForumModel> friendList = new ArrayList<StudyForumModel>();
    private StudyForumAdapter mFriendsAdapter;
    private String flagFrom;
    /**
     * Paging cursor, starting at 0: set from minRecordId after each non-empty page and sent as the
     * start argument on a footer tap, while a new search from the button passes an empty start.
     */
    private int startId;
    private int listViewWidth;

    /**
     * Lets the pre-draw listener pass the list width to the adapter just once, on the first draw.
     */
    private boolean hasMeasured = false;
    /**
     * True once the button has started a search; a later tap on the button then clears the results
     * instead of closing the screen, and resets the flag.
     */
    private boolean flagSearch = false;
    //答疑系统参数
    private boolean isFromTeacherActivity = false;
    /**
     * Passed unchanged to SearchStudyForumList; a missing intent extra becomes the empty string.
     */
    private String modelcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);
        ViewUtils.inject(this);
        // Registration here pairs with unregister in onDestroy, so onEventMainThread receives
        // StudyForumEvent posts only while the activity exists.
        EventBus.getDefault().register(this);
        flagFrom = getIntent().getStringExtra("from");
        String flagClass = getIntent().getStringExtra("class");
        // Only the exact value TeacherLibrary turns on the result-returning mode; a missing or
        // different extra leaves it off.
        if (flagClass != null) {
            if (flagClass.equals("TeacherLibrary")) {
                isFromTeacherActivity = true;
            }
        }
        init();
    }

    private void init() {
        modelcode = getIntent().getStringExtra("modelcode");
        if (modelcode == null) {
            modelcode = "";
        }
        mOpreator.setOnClickListener(this);
        // Starts on the label the text watcher uses for an empty field, so a first tap with no
        // text takes the close path.
        mOpreator.setText("\u53d6\u6d88");
        mEditText.addTextChangedListener(tbxSearch_TextChanged);
        footView = LayoutInflater.from(this).inflate(
                R.layout.list_foot_addmore, null);
        pBarAddMore = (ProgressBar) footView.findViewById(R.id.pbar_addmore);
        pBarAddMore.setVisibility(View.GONE);
        tvAddMore = (TextView) footView.findViewById(R.id.tv_addmore);
        // The footer acts as the next-page button; onClick recognises it by reference with v ==
        // footView after the switch.
        footView.setOnClickListener(this);
        // Stays hidden until handler shows it when a request starts or a page arrives.
        footView.setVisibility(View.GONE);
        mListView.addFooterView(footView);

        mFriendsAdapter = new StudyForumAdapter(this);
        mListView.setAdapter(mFriendsAdapter);
        // Any "from" value other than ReservationExpert, null included, is treated as the
        // study-forum search.
        if ("ReservationExpert".equals(flagFrom)) {
            mFriendsAdapter.setFlagFrom("ReservationExpert");
        } else {
            mFriendsAdapter.setFlagFrom("PhotographActivity");
        }
        ViewTreeObserver vto = mListView.getViewTreeObserver();
        // The width is read in a pre-draw listener because the list has no measured size until
        // layout; returning true lets each draw proceed, and after the first call the listener
        // stays attached but does nothing.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                if (!hasMeasured) {
                    listViewWidth = mListView.getMeasuredWidth();
                    mFriendsAdapter.setListViewWidth(listViewWidth);
                    hasMeasured = true;
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancle:
                // In TeacherLibrary mode the typed text, untrimmed, goes back as jid with result
                // code 101 and the activity finishes; the flag is cleared so the back key does not
                // send the result again.
                if(isFromTeacherActivity){
                    isFromTeacherActivity = false;
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    b.putString("jid", mEditText.getText().toString());
                    intent.putExtras(b);
                    setResult(101, intent);
                    finish();

                }
                // The label, not the text, decides the branch: the watcher sets this label
                // whenever the field is non-empty.
                if ("\u641c\u7d22".equals(mOpreator.getText())) {
                    // Text of only spaces counts as empty after trim, so the tap does nothing even
                    // though the label shows the non-empty one.
                    if (mEditText.getText().toString().trim().length() != 0) {
                        // Switching to the empty-field label in grey means the next tap takes the
                        // clearing branch below rather than searching again.
                        mOpreator.setText("\u53d6\u6d88");
                        mOpreator.setTextColor(Color.GRAY);
                        flagSearch = true;
                        // A reservation search asks for the "new" mode with page size 10 and an
                        // empty start; a study-forum search passes modelcode, the trimmed text and
                        // an empty start.
                        if ("ReservationExpert".equals(flagFrom)) {
                            ReservationExpert mKnowledgeExpert = new ReservationExpert(
                                    this, asyEvent,
                                    (MyApplication) getApplication());

                            mKnowledgeExpert.SearchMyReservationList(
                                    mEditText.getText().toString().trim(), "new", "10", "");
                        } else {
                            StudyForum friendcircle = new StudyForum(this,
                                    asyEvent,
                                    (MyApplication) getApplication());
                            friendcircle.SearchStudyForumList(modelcode,mEditText.getText().toString().trim(), "");

                        }

                    } else {
                        return;
                    }

                } else {
                    // With no search done, the tap hides the keyboard and closes the screen; after
                    // a search, it empties the field and the list and sends code 3 to hide the
                    // footer. Clearing the field also fires the watcher, which sets the
                    // empty-field label again.
                    if (!flagSearch) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mEditText.getWindowToken(),
                                0);
                        finish();
                    } else {
                        mOpreator.setTextColor(getResources().getColor(
                                R.color.search));
                        mEditText.setText("");
                        friendList.clear();
                        mFriendsAdapter.notifyDataSetChanged();
                        handler.sendEmptyMessage(3);
                    }
                    flagSearch = false;
                }
                break;
            default:
                break;
        }
        // The footer tap uses the field's current text and startId as the cursor, with the "old"
        // mode and page size 10 for reservations, so text edited since the search changes what the
        // next page queries.
        if (v == footView) {
            if ("ReservationExpert".equals(flagFrom)) {
                ReservationExpert mReservationExpert = new ReservationExpert(this,
                        asyEvent, (MyApplication) getApplication());

                mReservationExpert.SearchMyReservationList(
                        mEditText.getText().toString().trim(),
                        "old", "10", startId + "");
            } else {
                StudyForum mStudyForum = new StudyForum(this, asyEvent,
                        (MyApplication) getApplication());
                mStudyForum.SearchStudyForumList(modelcode,mEditText.getText().toString()
                        .trim(), startId + "");
            }

        }

    }

    /**
     * EventBus calls this on the main thread for each StudyForumEvent; unsuccessful events are
     * ignored, and types 000 and 111 only refresh the adapter.
     */
    public void onEventMainThread(StudyForumEvent event) {
        if (event.mFlagSuccess) {
            if (!"000".equals(event.mFlagType) && !"111".equals(event.mFlagType)) {
                StudyForumModel friend = null;
                String circleId = null;
                // Type 333 removes the first entry whose prob_id equals the event entry's: with
                // ids [a, b, c] and an event for b, the list becomes [a, c]; a null event entry or
                // a null id removes nothing.
                if ("333".equals(event.mFlagType)) {
                    if (event.friend == null) {
                        circleId = null;
                    } else {
                        circleId = event.friend.getProb_id();
                    }
                    int position = -1;
                    for (int i = 0; i < friendList.size(); i++) {
                        StudyForumModel friendModel = friendList.get(i);
                        if (circleId != null && circleId.equals(friendModel.getProb_id())) {
                            position = i;
                            break;
                        }
                    }
                    if (position != -1) {

                        friendList.remove(position);
                    }
                } else if ("666".equals(event.mFlagType)) {
                    // Type 666 puts the event's object in place of the first entry with the same
                    // prob_id, keeping its position; with no match the list is unchanged.
                    friend = event.friend;
                    int position = -1;
                    for (int i = 0; i < friendList.size(); i++) {
                        StudyForumModel friendModel = friendList.get(i);
                        if (friend != null && friend.getProb_id() != null && friend.getProb_id().equals(friendModel.getProb_id())) {
                            position = i;
                            break;
                        }
                    }
                    if (position != -1) {

                        friendList.set(position, friend);
                    }
                }

            }

            // Runs for every successful event, including types that changed nothing in the list.
            mFriendsAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Typing changes only the button label, never starts a search: any non-empty text, even
     * spaces, gets one label and an empty field gets the other. Each change also resets the colour
     * that a search set to grey.
     */
    private TextWatcher tbxSearch_TextChanged = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (s != null && s.length() != 0) {
                mOpreator.setText("\u641c\u7d22");
            } else {
                if (s == null || s.length() == 0) {
                    mOpreator.setText("\u53d6\u6d88");
                }
            }
            mOpreator.setTextColor(getResources().getColor(R.color.search));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * Built with the looper of the thread creating the activity, the main thread, so it can touch
     * the views. Code 21 shows the progress bar, 1 gives friendList to the adapter and refreshes,
     * 2 and 4 show the footer text (4 also toasts), 3 hides the footer, 31 only shows it, and any
     * other code swaps the bar for the text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgWhats = msg.what;
            if (msgWhats == 21) {
                pBarAddMore.setVisibility(View.VISIBLE);
                tvAddMore.setVisibility(View.GONE);
                footView.setVisibility(View.VISIBLE);
            } else if (msgWhats == 1) {// 有数据
                mFriendsAdapter.setList(friendList);
                mFriendsAdapter.notifyDataSetChanged();
                pBarAddMore.setVisibility(View.GONE);
                tvAddMore.setVisibility(View.VISIBLE);
            } else if (msgWhats == 2 || msgWhats == 4) {// 加载更多
                pBarAddMore.setVisibility(View.GONE);
                tvAddMore.setVisibility(View.VISIBLE);
                footView.setVisibility(View.VISIBLE);
                if (msgWhats == 4) {
                    Toast.makeText(StudyForumSearchActivity.this, "\u52a0\u8f7d\u5931\u8d25",
                            Toast.LENGTH_SHORT).show();
                }
            } else if (msgWhats == 3) {// 没有更多了
                pBarAddMore.setVisibility(View.GONE);
                tvAddMore.setVisibility(View.VISIBLE);
                footView.setVisibility(View.GONE);
            } else if (msgWhats == 31) {
                footView.setVisibility(View.VISIBLE);
            } else {
                pBarAddMore.setVisibility(View.GONE);
                tvAddMore.setVisibility(View.VISIBLE);
            }

        }
    };


    private AsyEvent asyEvent = new AsyEvent() {
        @Override
        public void onSuccess(Object data) {
            // Expects a map holding friendsList, startId and minRecordId; minRecordId is turned
            // into the int cursor through its string form.
            Map<String, Object> map = (Map<String, Object>) data;
            ArrayList<StudyForumModel> tmpFriendsList = (ArrayList<StudyForumModel>) map.get("friendsList");
            String tmpStartId = (String) map.get("startId");
            int tmpminRecordId = Integer.parseInt(map.get("minRecordId").toString());
            if (tmpFriendsList != null && tmpFriendsList.size() > 0) {
                InputMethodManager imm = (InputMethodManager) StudyForumSearchActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                // An empty startId marks a first page, so the old results are dropped before the
                // new ones are added; a later page is appended.
                if ("".equals(tmpStartId)) {
                    friendList.clear();
                    handler.sendEmptyMessage(2);
                }

                friendList.addAll(tmpFriendsList);
                startId = tmpminRecordId;
                // A page shorter than 10 is taken as the last one. Example: a first page of 7
                // entries clears the list, adds 7, then sends 2, 3 and 1, so the footer is shown
                // and then hidden; a full page of 10 sends only 2 and 1 and the footer stays for
                // the next page.
                if (tmpFriendsList.size() < 10) {
                    handler.sendEmptyMessage(3);
                }
                handler.sendEmptyMessage(1);
            } else {
                // An empty page counts as the end of data. The current list is kept after a later
                // page; an empty first page clears the previous search's results.
                if ("".equals(tmpStartId)) {
                    friendList.clear();
                    handler.sendEmptyMessage(1);
                }
                handler.sendEmptyMessage(3);
            }

        }

        @Override
        public void onStart() {
            // Shows the footer's progress bar as each request starts.
            handler.sendEmptyMessage(21);
        }

        @Override
        public void onFailure(Object data) {

            // An empty failure message is treated as no more data and hides the footer; any other
            // message shows the footer text plus a short toast.
            if ("".equals(data.toString())) {
                handler.sendEmptyMessage(3);
            } else {
                handler.sendEmptyMessage(4);
            }

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In TeacherLibrary mode back returns result 101 with an empty jid, and the key is still
        // passed on to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && isFromTeacherActivity) { // 返回键退出当前activity
            isFromTeacherActivity = false;
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putString("jid", "");
            intent.putExtras(b);
            setResult(101, intent);
            finish();

        }


        return super.onKeyDown(keyCode, event);
    }
}
