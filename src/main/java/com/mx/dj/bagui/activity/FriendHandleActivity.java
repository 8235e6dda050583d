/*
 * Shows pending friend requests, the stored notify messages of type 200, as a list where each row
 * can be accepted or refused. Either button records the row in selPosition, sends a reply through
 * SendMessageAsynEx (type 201 to accept, 202 to refuse) and posts an addFriend IRousterAddEvent;
 * accepting also adds the requester to the roster. This activity receives that same event in
 * onEventMainThread, where it deletes the request, announces the deletion with an IMessageEvent
 * and reloads the list. The EventBus registration made in onCreate ends in onDestroy.
 */
package com.mx.dj.bagui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.mx.torvazo.Interceptor.IMessageEvent;
import com.mx.torvazo.Interceptor.IRousterAddEvent;
import com.mx.torvazo.asynctask.AddRousterAsyn;
import com.mx.torvazo.asynctask.SendMessageAsynEx;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.group.ImageAsy;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.NetwokUtils;
import com.mx.dj.bagui.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FriendHandleActivity extends BaseActivity implements View.OnClickListener {
    private NewFriendAdapter adapter;
    private ImageAsy imageAsy;
    private ListView listView;
    private List<StudyMessage> list = new ArrayList<StudyMessage>();
    private StudyRouster my;
    /**
     * The row last acted on; it is -1 until a button is pressed and is read by onEventMainThread
     * to find the request to delete.
     */
    private int selPosition;

    /**
     * Caches a row's child views in its tag, so recycled rows skip findViewById.
     */
    class Holder {
        TextView agree;
        ImageView headphoto;
        TextView message;
        TextView refuse;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.selPosition = -1;
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_list_view);
        ((TextView) findViewById(R.id.content_info)).setText("好友申请");
        findViewById(R.id.right_btn).setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(this);
        // Own user info is read once here; if it is null, both buttons show a toast instead of
        // replying.
        this.my = KernerHouse.instance().getMyInfo(this);
        this.imageAsy = new ImageAsy(this, R.drawable.head_boy);
        this.listView = (ListView) findViewById(R.id.common_list);
        // Marks the "xinpengyou" messages with status 1; loadData repeats this on every reload.
        DBManager.Instance(this).getNotifyMessageDb().updateMessageStatusByGroupJid(1, "xinpengyou");
        loadData();
        // loadData fills list before the adapter is created, so the first layout already shows the
        // rows.
        this.adapter = new NewFriendAdapter();
        this.listView.setAdapter(this.adapter);
        EventBus.getDefault().register(this);
    }

    public void loadData() {
        this.list.clear();
        // Clears list and refills it in place; the adapter reads list directly, so callers must
        // call notifyDataSetChanged afterwards, as onEventMainThread does.
        DBManager.Instance(this).getNotifyMessageDb().queryChatMessageListByMessageType(this.list, 200);
        DBManager.Instance(this).getNotifyMessageDb().updateMessageStatusByGroupJid(1, "xinpengyou");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                return;
            default:
                return;
        }
    }

    public class NewFriendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return FriendHandleActivity.this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return FriendHandleActivity.this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(FriendHandleActivity.this, R.layout.list_newfriend_item, null);
                holder = new Holder();
                holder.headphoto = (ImageView) convertView.findViewById(R.id.head_photo);
                holder.message = (TextView) convertView.findViewById(R.id.message);
                holder.agree = (TextView) convertView.findViewById(R.id.btn_agree);
                holder.refuse = (TextView) convertView.findViewById(R.id.btn_refuse);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final StudyMessage message = FriendHandleActivity.this.list.get(position);
            FriendHandleActivity.this.imageAsy.showImage(message.getToImageURL(), holder.headphoto);
            holder.message.setText(message.getTextContent());
            holder.agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A checkNet result of -1 stops here with a network-error toast before
                    // anything is sent.
                    if (NetwokUtils.checkNet(FriendHandleActivity.this.getBaseContext()) == -1) {
                        Toast.makeText(FriendHandleActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Saved before sending so that the event handler later deletes this row.
                    FriendHandleActivity.this.selPosition = position;
                    boolean isFriend = false;
                    // The note holds "jid,name,imageUrl" of the requester
                    String[] strings = null;
                    try {
                        // A null note makes this line throw; the catch leaves strings null and the
                        // fallback below takes over. A note with fewer than three parts, such as
                        // "a,b", also falls back.
                        strings = FriendHandleActivity.this.list.get(FriendHandleActivity.this.selPosition).getNote().split(",");
                    } catch (Exception e) {
                    }
                    // Without a full note the reply goes to the request's sender (to* columns), as refuse does.
                    if (strings == null || strings.length < 3) {
                        strings = new String[]{message.getToJid(), message.getToName(), message.getToImageURL()};
                    }
                    StudyMessage msg = new StudyMessage();
                    if (FriendHandleActivity.this.my == null) {
                        Toast.makeText(FriendHandleActivity.this, "获取个人信息失败，请重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The reply text starts with the nickname, or with the jid when the nickname
                    // is empty.
                    if (FriendHandleActivity.this.my.getNickName().length() != 0) {
                        msg.setTextContent(FriendHandleActivity.this.my.getNickName() + "同意了您的好友添加请求");
                    } else {
                        msg.setTextContent(FriendHandleActivity.this.my.getJid() + "同意了您的好友添加请求");
                    }
                    msg.setMessageType(201);
                    msg.setToJid(strings[0]);
                    msg.setToName(strings[1]);
                    msg.setToImageURL(strings[2]);
                    new SendMessageAsynEx(FriendHandleActivity.this, msg).execute("");
                    // The roster entry copies the reply's recipient, so the requester is added
                    // under the same jid, name and image the reply went to.
                    StudyRouster rouster = new StudyRouster();
                    rouster.setJid(msg.getToJid());
                    rouster.setNickName(msg.getToName());
                    rouster.setHeadUrl(msg.getToImageURL());
                    if (!isFriend) {
                        new AddRousterAsyn(rouster, FriendHandleActivity.this).execute("");
                    }
                    // Posted right after the tasks are started, not when they finish; this
                    // activity picks it up to remove the request from the list.
                    EventBus.getDefault().post(new IRousterAddEvent(IRousterAddEvent.RousterOperate.addFriend));
                }
            });
            holder.refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetwokUtils.checkNet(FriendHandleActivity.this.getBaseContext()) == -1) {
                        Toast.makeText(FriendHandleActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    FriendHandleActivity.this.selPosition = position;
                    StudyMessage msg = new StudyMessage();
                    if (FriendHandleActivity.this.my == null) {
                        Toast.makeText(FriendHandleActivity.this, "获取个人信息失败，请重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (FriendHandleActivity.this.my.getNickName().length() != 0) {
                        msg.setTextContent(FriendHandleActivity.this.my.getNickName() + "拒绝了您的好友添加请求");
                    } else {
                        msg.setTextContent(FriendHandleActivity.this.my.getJid() + "拒绝了您的好友添加请求");
                    }
                    msg.setMessageType(202);
                    // Refuse always replies to the request's to* fields and does not read the
                    // note.
                    msg.setToJid(message.getToJid());
                    msg.setToName(message.getToName());
                    msg.setToImageURL(message.getToImageURL());
                    new SendMessageAsynEx(FriendHandleActivity.this, msg).execute("");
                    // Refusing also posts addFriend, so the same cleanup in onEventMainThread
                    // removes the request.
                    EventBus.getDefault().post(new IRousterAddEvent(IRousterAddEvent.RousterOperate.addFriend));
                }
            });
            return convertView;
        }
    }

    /**
     * Handles any addFriend event, including ones posted elsewhere, against the row stored in
     * selPosition.
     */
    public void onEventMainThread(IRousterAddEvent rosterAddEvent) {
        if (rosterAddEvent.getRousterOperate() == IRousterAddEvent.RousterOperate.addFriend) {
            try {
                // The request is deleted by the first comma part of the row's note. If selPosition
                // is still -1, the note is null or the index is out of range, the exception is
                // swallowed and the list stays as it was.
                String[] split = this.list.get(this.selPosition).getNote().split(",");
                DBManager.Instance(this).getNotifyMessageDb().deleteAddMessage(split[0]);
                // Posted before loadData, because loadData rebuilds list and the index would then
                // no longer point at the handled message.
                EventBus.getDefault().post(new IMessageEvent(this.list.get(this.selPosition), IMessageEvent.eMsgExecution.on_del));
                loadData();
                this.adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the registration from onCreate so that events no longer reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
