/*
 * Builds the personal-centre page as a standalone inflated layout. The constructor inflates the
 * layout, wires its clickable rows to this object, fills the module list from the business
 * database and registers with EventBus; callers take the layout from getView. initData fills in
 * the head photo, name, signature and wall from the stored user info and setting. It runs again
 * whenever a roster event of type 2 arrives on the main thread, and onClick sends each row to its
 * screen. The context must be an Activity, and a MainTabActivity for quitting; callers must call
 * removeEvent to end the EventBus registration.
 */
package com.mx.dj.bagui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.CacheHandleActivity;
import com.campus.activity.LockSettingActivity;
import com.campus.conmon.PreferencesUtils;
import com.mx.torvazo.Interceptor.IRosterEvent;
import com.mx.torvazo.adapter.PersonModuleAdapter;
import com.mx.torvazo.control.BusinessControl;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.model.StudySetting;
import com.mx.torvazo.utils.ImageTools;
import com.mx.torvazo.utils.Utils;
import com.mx.torvazo.view.ListViewInScrollView;
import com.mx.dj.bagui.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends View only to reach the context and resources; the page actually shown is mView from
 * getView, not this View.
 */
public class FourthActivity extends View implements View.OnClickListener {
    private PersonModuleAdapter adapter;
    private ListViewInScrollView lvPerson;
    private Context mContext;
    private RelativeLayout mData;
    private Button mQuitButton;
    private View mView;
    private LayoutInflater mInflater = null;
    private ImageView userWall = null;
    private ImageView userImage = null;
    private RelativeLayout mPassword = null;
    private RelativeLayout mGesture = null;
    private RelativeLayout mNoticeButton = null;
    private RelativeLayout mShare = null;
    private RelativeLayout mAbout = null;
    private RelativeLayout rlCache = null;
    /**
     * Rows of the person module list; this same object is given to the adapter's constructor,
     * refilled in place by refreshPersonModules, and indexed by position on item clicks.
     */
    private List<BusinessItem> list = new ArrayList<BusinessItem>();
    public FourthActivity(Context context) {
        super(context);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mView = this.mInflater.inflate(R.layout.activity_fourth, null);
        this.userWall = (ImageView) this.mView.findViewById(R.id.user_bgimage);
        this.userImage = (ImageView) this.mView.findViewById(R.id.user_photo);
        // A default boy head is shown until initData decides on the real photo.
        Bitmap headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_boy);
        this.userImage.setImageBitmap(ImageTools.toRoundCorner(headBitmap, 90, 0));
        this.mData = (RelativeLayout) this.mView.findViewById(R.id.userdata);
        this.mData.setOnClickListener(this);
        this.lvPerson = (ListViewInScrollView) this.mView.findViewById(R.id.lv_person);
        // The adapter must exist before refreshPersonModules runs, since that method ends by
        // notifying it.
        this.adapter = new PersonModuleAdapter(context, this.list);
        this.lvPerson.setAdapter(this.adapter);
        refreshPersonModules();
        this.lvPerson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The clicked position maps straight to the entry at the same index in list.
                BusinessControl.intent2Business(FourthActivity.this.list.get(position), FourthActivity.this.mContext);
            }
        });
        this.mPassword = (RelativeLayout) this.mView.findViewById(R.id.update_password);
        this.mPassword.setOnClickListener(this);
        this.mGesture = (RelativeLayout) this.mView.findViewById(R.id.gesture);
        this.mGesture.setOnClickListener(this);
        this.mNoticeButton = (RelativeLayout) this.mView.findViewById(R.id.notice);
        this.mNoticeButton.setOnClickListener(this);
        this.mShare = (RelativeLayout) this.mView.findViewById(R.id.share);
        this.mShare.setOnClickListener(this);
        this.mAbout = (RelativeLayout) this.mView.findViewById(R.id.about);
        this.mAbout.setOnClickListener(this);
        this.mQuitButton = (Button) this.mView.findViewById(R.id.quit_btn);
        this.mQuitButton.setOnClickListener(this);
        this.mView.findViewById(R.id.xxtj).setOnClickListener(this);
        this.mView.findViewById(R.id.bftj).setOnClickListener(this);
        this.rlCache = (RelativeLayout) this.mView.findViewById(R.id.rl_cache);
        this.rlCache.setOnClickListener(this);
        // Registration relies on the onEventMainThread handler below and lasts until removeEvent
        // is called.
        EventBus.getDefault().register(this);
        initData();
    }

    /**
     * Returns the inflated page for the caller to attach; this View itself holds no children.
     */
    public View getView() {
        return this.mView;
    }

    /**
     * Pairs with the registration in the constructor; without it EventBus keeps a reference to
     * this object and keeps calling initData on roster events.
     */
    public void removeEvent() {
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint({"NewApi"})
    public void initData() {
        // A default wall is shown first. It stays when there is no user info, no stored setting,
        // an empty wall path or a wall file that can't be decoded.
        setWallImage();
        StudyRouster myInfo = KernerHouse.instance().getMyInfo(this.mContext);
        if (myInfo != null) {
            if (myInfo != null) {
                byte[] headImage = myInfo.getHeadImage();
                // Falls back to a default head when the stored bytes are missing, empty or don't
                // decode; a getSex of "Y" picks the boy image and any other value the girl image.
                if (headImage == null || headImage.length <= 0 || Utils.Bytes2Bimap(headImage) == null) {
                    if (myInfo.getSex().equals("Y")) {
                        Bitmap headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_boy);
                        this.userImage.setImageBitmap(ImageTools.toRoundCorner(headBitmap, 90, 0));
                    } else {
                        Bitmap headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_girl);
                        this.userImage.setImageBitmap(ImageTools.toRoundCorner(headBitmap, 90, 0));
                    }
                } else {
                    this.userImage.setImageBitmap(ImageTools.toRoundCorner(Utils.Bytes2Bimap(headImage), 90, 0));
                }
            }
            TextView textView = (TextView) this.mView.findViewById(R.id.user_name);
            textView.setText(myInfo.getNickName());
            TextView textView2 = (TextView) this.mView.findViewById(R.id.usersignature);
            textView2.setText("个性签名:" + myInfo.getSignature());
            // The wall path comes from the local setting row; a null row leaves the default wall
            // set at the top.
            StudySetting queryIsLocalDb = DBManager.Instance(this.mContext).getMySettingDb().queryIsLocalDb();
            if (queryIsLocalDb != null) {
                String wall = queryIsLocalDb.getWall();
                if (wall == null || wall.length() <= 0) {
                    setWallImage();
                    return;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass only reads the image size into options without allocating
                // pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(wall, options);
                options.inJustDecodeBounds = false;
                // Downsample so the decoded wall is roughly 200px high
                int sampleSize = (int) (options.outHeight / 200.0f);
                // Example: an outHeight of 900 gives 4 (4.5 truncated); any image under 200px high
                // gives 0, which is clamped here to 1 so it decodes at full size.
                if (sampleSize <= 0) {
                    sampleSize = 1;
                }
                options.inSampleSize = sampleSize;
                options.inPurgeable = true;
                // RGB_565 uses two bytes per pixel and drops alpha, halving memory compared with
                // the default ARGB_8888.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inInputShareable = true;
                Bitmap decodeFile = BitmapFactory.decodeFile(wall, options);
                // A wall file that is gone or does not decode keeps the default wall.
                if (decodeFile == null) {
                    return;
                }
                this.userWall.setImageBitmap(decodeFile);
                // measure(0, 0) passes unspecified specs, so the view measures to the bitmap's own
                // size.
                this.userWall.measure(0, 0);
                View findViewById = this.mView.findViewById(R.id.top_list);
                int height = decodeFile.getHeight();
                // The header grows to the decoded height plus a fifth: a 225px-high bitmap makes
                // top_list 270px high.
                findViewById.getLayoutParams().height = height + (height / 5);
            }
        }
    }

    /**
     * Decodes the bundled wall drawable, downsampled the same way as a user wall, and sizes the
     * header so the image spans the screen width with its aspect ratio kept, plus 80px.
     */
    private void setWallImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.wall, options);
        options.inJustDecodeBounds = false;
        // Downsample so the decoded wall is roughly 200px high
        int sampleSize = (int) (options.outHeight / 200.0f);
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inInputShareable = true;
        Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), R.drawable.wall, options);
        this.userWall.setImageBitmap(decodeResource);
        // This cast requires the context to be an Activity.
        int width = ((Activity) this.mContext).getWindowManager().getDefaultDisplay().getWidth();
        this.userWall.measure(0, 0);
        // Example: a measured image of 400 by 200 on a 1080px-wide screen gives 200 / 400 * 1080 =
        // 540, so top_list becomes 620px.
        this.mView.findViewById(R.id.top_list).getLayoutParams().height = ((int) ((this.userWall.getMeasuredHeight() * 1.0) / this.userWall.getMeasuredWidth() * width)) + 80;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userdata:
                // User info is read fresh at click time; when it is absent a toast is shown
                // instead of opening the info screen, which otherwise gets the roster as the
                // "router" extra.
                StudyRouster myInfo = KernerHouse.instance().getMyInfo(this.mContext);
                if (myInfo == null) {
                    PreferencesUtils.showMsg(this.mContext, "未获取个人信息");
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(this.mContext, PersonalInfoActivity.class);
                intent.putExtra("router", myInfo);
                this.mContext.startActivity(intent);
                return;
            case R.id.update_password:
                Intent intent2 = new Intent();
                intent2.setClass(this.mContext, ChangePassword.class);
                this.mContext.startActivity(intent2);
                return;
            case R.id.gesture:
                startLockActivty();
                return;
            case R.id.notice:
                Intent intent3 = new Intent();
                intent3.setClass(this.mContext, NoticeActivity.class);
                this.mContext.startActivity(intent3);
                return;
            // Both statistics rows open the same screen and differ only by the "type" extra: 0 for
            // xxtj, 1 for bftj.
            case R.id.xxtj:
                Intent intent4 = new Intent();
                intent4.setClass(this.mContext, StatisticationActivity.class);
                intent4.putExtra("type", 0);
                this.mContext.startActivity(intent4);
                return;
            case R.id.bftj:
                Intent intent5 = new Intent();
                intent5.setClass(this.mContext, StatisticationActivity.class);
                intent5.putExtra("type", 1);
                this.mContext.startActivity(intent5);
                return;
            case R.id.rl_cache:
                Intent intent6 = new Intent(this.mContext, CacheHandleActivity.class);
                this.mContext.startActivity(intent6);
                return;
            case R.id.share:
                Intent intent7 = new Intent();
                intent7.setClass(this.mContext, ShareToFriendsActivity.class);
                this.mContext.startActivity(intent7);
                return;
            case R.id.about:
                Intent intent8 = new Intent();
                intent8.setClass(this.mContext, AboutViewActivity.class);
                this.mContext.startActivity(intent8);
                return;
            case R.id.quit_btn:
                // The app's exit: the tab activity ends the session and shows the login screen.
                ((MainTabActivity) this.mContext).loginOut();
                return;
            default:
                return;
        }
    }

    /**
     * Any exception from starting the lock settings screen is printed and swallowed, so the page
     * stays as it is.
     */
    private void startLockActivty() {
        try {
            this.mContext.startActivity(new Intent(this.mContext, LockSettingActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * EventBus delivers this on the main thread; only events of type 2 reload the user data, and
     * all others are ignored.
     */
    public void onEventMainThread(IRosterEvent iRosterEvent) {
        if (iRosterEvent.getType() == 2) {
            initData();
        }
    }

    /**
     * Looks up the business item whose module type is "person" and, when found, loads the entries
     * under its module_code into list; when not found the list stays empty. The adapter is
     * notified in both cases.
     */
    public void refreshPersonModules() {
        this.list.clear();
        BusinessItem personModule = DBManager.Instance(getContext()).getBusinessDb().queryBusinessByModuleType("person");
        if (personModule != null) {
            DBManager.Instance(getContext()).getBusinessDb().qureyBusinessList(this.list, personModule.module_code);
        }
        this.adapter.notifyDataSetChanged();
    }
}
