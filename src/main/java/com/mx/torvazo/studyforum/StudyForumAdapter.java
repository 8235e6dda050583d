/*
 * Binds a list of StudyForumModel entries to list rows for two screens, chosen by the flagFrom
 * string: forum questions ("PhotographActivity") and expert reservations ("ReservationExpert"),
 * which add a reservation state label and hide the praise and reply controls. getView reuses rows
 * through a ViewHolder. It fills in the name, avatar, relative time and text, shows text, one
 * image, an image grid or a video thumbnail by resource type, and wires taps to the details, image
 * pager, praise and delete actions. Praise and delete run asynchronously through StudyForum or
 * ReservationExpert; their callbacks, praiseEvent and delEvent, update the shared mList and post a
 * StudyForumEvent on EventBus. setListViewWidth should be called before rows are drawn, because
 * the grid cells, the video thumbnail and the single-image scaling all derive from
 * mGridViewItemWidth, which is 0 until then.
 */
package com.mx.torvazo.studyforum;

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
import com.mx.torvazo.db.DBManager;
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

/**
 * 这是‘学习论坛’模块和‘我的预约’中列表项的适配器的设置和监听内容
 *
 */
public class StudyForumAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, show toasts, build the delete dialog and start activities, so it has
     * to be a context that can show an AlertDialog, which in practice means an Activity.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts empty so getCount returns 0 before setList. setList stores the caller's reference, so
     * the caller and this adapter share one list, and delEvent and praiseEvent change it in place.
     */
    private List<StudyForumModel> mList = new ArrayList<StudyForumModel>();
    /**
     * Avatar display options: the head_boy drawable is shown while loading, for an empty URI and
     * on failure, and results are cached in memory and on disc.
     */
    public DisplayImageOptions options;
    /**
     * Built with the same settings as options, but kept separate and used only for video
     * thumbnails in setVideoImg2Show.
     */
    public DisplayImageOptions optionsVideo;
    /**
     * Compared with each item's creator account to decide whether that row shows the delete link.
     */
    private String userAccount = "";   //用户账号
    /**
     * Expected to be "PhotographActivity" or "ReservationExpert". Every check is written as
     * "literal".equals(flagFrom), so a null or unknown value falls through to the else branches
     * instead of throwing.
     */
    private String flagFrom;   //查看标记

    public StudyForumAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).showStubImage(R.drawable.head_boy)
                .showImageForEmptyUri(R.drawable.head_boy).showImageOnFail(R.drawable.head_boy)
                .cacheInMemory(true).cacheOnDisc(true).build();
        optionsVideo = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).showStubImage(R.drawable.head_boy)
                .showImageForEmptyUri(R.drawable.head_boy).showImageOnFail(R.drawable.head_boy)
                .cacheInMemory(true).cacheOnDisc(true).build();
        // Read once here, so a login change after the adapter is built is not seen until a new
        // adapter is made.
        userAccount = PreferencesUtils.getSharePreStr(mContext, "account_username");  //取出用户账号
    }

    /**
     * The click listeners read flagFrom when they fire, not when the row is bound, so changing it
     * later also changes what rows that are already shown do on a tap.
     */
    public void setFlagFrom(String flagFrom) {
        this.flagFrom = flagFrom;
    }

    /**
     * Side length in pixels of one cell in the three-column image grid; 0 until setListViewWidth
     * runs.
     */
    private int mGridViewItemWidth = 0;

    /**
     * Subtracts 92 dp of horizontal space and splits the rest into three columns with integer
     * division. For example, if dip2px returns 276, a 1080-pixel list gives (1080 - 276) / 3 = 268
     * pixels per cell.
     */
    public void setListViewWidth(int listViewWidth) {
        // 设置GridView中九张图片对应的9个ImageView大小
        mGridViewItemWidth = (listViewWidth - Utils.dip2px(mContext, 92)) / 3;
    }

    /**
     * Only swaps the reference; the caller still has to call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setList(List<StudyForumModel> list){
        this.mList = list;
    }

    public List<StudyForumModel> getList(){
        return this.mList;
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
        // The position doubles as the id, so ids shift when delEvent removes an item.
        return position;
    }

    /**
     * Recycled rows keep whatever visibility, text and listeners the previous item left, so each
     * bind below sets visibility explicitly in both branches of every flag check.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflated with a null parent, so the root layout parameters from friend_list_item are
            // not applied against the ListView.
            convertView = mInflater.inflate(R.layout.friend_list_item, null);
            holder = new ViewHolder();
            holder.rl_item_root = (RelativeLayout) convertView
                    .findViewById(R.id.rl_item_root);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.headImg = (ImageView) convertView
                    .findViewById(R.id.iv_avatar);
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
            holder.discuss = (Button) convertView.findViewById(R.id.btn_discuss);
            holder.Praise = (Button) convertView.findViewById(R.id.btn_Praise);
            holder.tv_reservation_state = (TextView) convertView.findViewById(R.id.tv_reservation_state);

            // The holder is stored as the tag so a recycled convertView skips every findViewById
            // call above.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /**
         * 以上为该item里面组件的声明和加载
         * 以下是item中各个组件的监听设置
         */
        final StudyForumModel questionModel = mList.get(position);

        /**
         * (1)整个item根布局的监听操作
         * 点击item项时，跟踪该项对应的一套数据做出相应的动作
         */
        holder.rl_item_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent stays null when flagFrom is neither known value, and then a tap on
                // the row does nothing. Both target screens receive the model under "friend" and
                // the grid cell width, so they can size images the same way.
                Intent intent = null;
                if ("PhotographActivity".equals(flagFrom)) {
                    intent = new Intent(mContext, StudyForumDetailsInfo.class);
                } else if ("ReservationExpert".equals(flagFrom)) {
                    intent = new Intent(mContext, ReservationExpertDetailsActivity.class);
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("friend", questionModel);
                bundle.putInt("mGridViewItemWidth", mGridViewItemWidth);
                bundle.putString("from", "FriendCircleActivity");
                if (intent != null) {
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        });

        /**以下为item中各个组件内容表现的设置**/
        if (questionModel.getCreateUserName().length() == 0) {
            // An empty creator name is shown as the anonymous label.
            holder.name.setText("匿名");
        }else {
            holder.name.setText(questionModel.getCreateUserName());
        }

        // A null or empty avatar URL falls back to the head_boy drawable through options.
        ImageLoader.getInstance().displayImage(questionModel.getHeadphotoUrl(), holder.headImg, options);

        // Both timestamps come from the model, so the shown interval does not depend on the device
        // clock.
        holder.time.setText(Utils.getInterval(questionModel.getCreateTimeLong(), questionModel.getCur_time_long()));

        if ("ReservationExpert".equals(flagFrom)) {    //显示预约的不同的pro_State的状态(为"ReservationExpert"表示是预约问题)
            holder.tv_reservation_state.setVisibility(View.VISIBLE);
            holder.tv_reservation_state.setTextColor(Color.rgb(126, 126, 126));
            // Reservation state "0" shows an orange pending label, "1" a blue success label and
            // "2" a red failure label; any other value hides the label, the same as outside
            // reservation mode.
            if ("0".equals(questionModel.getReservationState())) {
                holder.tv_reservation_state.setText("  【预约中】");
                holder.tv_reservation_state.setTextColor(Color.rgb(255,165,0));  //橙色
            } else if ("1".equals(questionModel.getReservationState())) {
                holder.tv_reservation_state.setText("  【预约成功】");
                holder.tv_reservation_state.setTextColor(Color.BLUE);
            } else if ("2".equals(questionModel.getReservationState())) {
                holder.tv_reservation_state.setText("  【预约失败】");
                holder.tv_reservation_state.setTextColor(Color.RED);
            }else {
                holder.tv_reservation_state.setVisibility(View.GONE);
            }
        }else {
            holder.tv_reservation_state.setVisibility(View.GONE);
        }

        // Sets the text and the media views; this is also where the type and expert prefix is
        // added in reservation mode.
        setMsgs2Show(holder, questionModel);

        // tv_center and centerline are not in the holder, so they are looked up on the row each
        // time.
        if ("ReservationExpert".equals(flagFrom)) {  //点赞、评论的按钮隐藏掉
            holder.praiseNum.setVisibility(View.GONE);
            holder.Praise.setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_center).setVisibility(View.GONE);
            convertView.findViewById(R.id.centerline).setVisibility(View.GONE);
            holder.discussNum.setVisibility(View.GONE);
            holder.discuss.setVisibility(View.GONE);
        }else {  //点赞、评论按钮显示出来
            // The counts are shown as the number plus the Chinese suffix for replies or praises.
            holder.discussNum.setText(questionModel.getReplyCount() + "回复");
            holder.praiseNum.setText(questionModel.getPariseCount() + "赞");

            //点赞按钮的表现状态处理
            final Button btnPraise = holder.Praise;
            // Re-enabled on every bind because a tap below disables the button and the praise
            // callback does not turn it back on; a recycled row must not keep it disabled.
            holder.Praise.setClickable(true);
            // Status "1" means the user has already praised the item, which selects the filled
            // button background.
            if ("1".equals(questionModel.getPraiseStatus())) {
                holder.Praise.setBackgroundResource(R.drawable.btn_praise_has);
            }else {
                holder.Praise.setBackgroundResource(R.drawable.btn_praise);
            }
            holder.Praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status is read from the model at tap time, so after praiseEvent sets it
                    // to "1" a second tap only shows a toast.
                    if ("1".equals(questionModel.getPraiseStatus())) {
                        Toast.makeText(mContext, "您已赞，不可重复点赞", Toast.LENGTH_SHORT).show();
                    }else {
                        // Disabling the button blocks repeat taps while the request runs; it
                        // becomes clickable again on the next bind of this row.
                        btnPraise.setClickable(false);
                        // The result goes to praiseEvent, which finds the item again by the id the
                        // call returns, not by this row's position.
                        new StudyForum(mContext, praiseEvent)
                                .asyExcuePraise(questionModel.getProb_id(), "");
                    }
                }
            });

        }

        //根据是否是登陆用户，决定删除按钮的显示与否
        if (!userAccount.equals(questionModel.getCreateUserAccount())) {
            // The delete link appears only for the account that created the item, and in
            // reservation mode also not once the reservation state is "1".
            holder.delete.setVisibility(View.GONE);
        }else {
            if ("ReservationExpert".equals(flagFrom)) {
                if ("1".equals(questionModel.getReservationState())) {
                    holder.delete.setVisibility(View.GONE);
                }else {
                    holder.delete.setVisibility(View.VISIBLE);
                }
            }else {
                holder.delete.setVisibility(View.VISIBLE);
            }

            // Turned back on here because confirming the dialog disables it; a recycled row would
            // otherwise keep a dead link.
            holder.delete.setClickable(true);
            final TextView delTextView = holder.delete;
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both known modes delete by the prob id, which is also the id delEvent
                    // matches against; other modes pass the circle id.
                    if ("PhotographActivity".equals(flagFrom) || "ReservationExpert".equals(flagFrom)) {
                        delDialog(questionModel.getProb_id(), delTextView);
                    }else {
                        delDialog(questionModel.getCircleId(), delTextView);
                    }
                }
            });
        }


        //‘回复’按钮的监听操作
        holder.discuss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same details screen as a row tap, with replayType "1" added to the
                // extras.
                if ("PhotographActivity".equals(flagFrom)) {
                    Intent intent = new Intent(mContext, StudyForumDetailsInfo.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("friend", questionModel);
                    bundle.putInt("mGridViewItemWidth", mGridViewItemWidth);
                    bundle.putString("replayType", "1");
                    bundle.putString("from", "FriendCircleActivity");
                    if (intent != null){
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                } else if ("ReservationExpert".equals(flagFrom)) {
                }
            }
        });


        return convertView;
    }



    /**
     * 文字或多媒体消息内容的判断与显示
     * **/
    private void setMsgs2Show(ViewHolder holder, final StudyForumModel friend){
        // Either a Spanned from Html.fromHtml or the plain content string; both are CharSequence,
        // so one setText call handles both.
        CharSequence html;
        // The type and expert-name prefix is added only in reservation mode and only when an
        // expert name is present, as markup rendered by Html.fromHtml. Otherwise the plain content
        // is used.
        if ("ReservationExpert".equals(flagFrom)) {
            if (friend.getExpert_name() != null && friend.getExpert_name().length() > 0) {
                html = Html.fromHtml("<html><body>"
                        + "<font color=\"#7e7e7e\">【"+friend.getProb_type()+"】--"+friend.getExpert_name()
                        + "</font><font><br>"+friend.getContent()+"</font></p>" + "</body></html>");
            }else {
                html = friend.getContent();
            }
        }else {
            html = friend.getContent();
        }
        holder.content.setText(html);

        //根据资源类型显示不同的组件：1-纯文字，2-图片，3-视频，4-图文，5-文字加视频
        switch (friend.getResourceType()) {
            // Type 1 is text only, so every media view is hidden.
            case 1:
                holder.content.setVisibility(View.VISIBLE);
                holder.gvImgs.setVisibility(View.GONE);
                holder.ivOneImg.setVisibility(View.GONE);
                holder.layoutVideo.setVisibility(View.GONE);
                break;
            // Type 2 is images: one URL shows the single ImageView, two or more show the grid, and
            // none hides both.
            case 2:
                holder.layoutVideo.setVisibility(View.GONE);

                // If the layout has no gv_img view, the method returns here and the image views
                // stay as they were.
                if (holder.gvImgs == null) {
                    return;
                }

                if (friend.getImgcontentList().size() == 1) {
                    holder.ivOneImg.setVisibility(View.VISIBLE);

                    //传值 位置 跳转之后 图片数据传去，并解析
                    holder.ivOneImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cast requires getImgcontentList to return an ArrayList, since
                            // putStringArrayList in picPriview takes only that type.
                            picPriview((ArrayList<String>) friend.getImgcontentList(), 0);
                        }
                    });
                    // The single image is loaded with imageLoadingListener instead of display
                    // options, so the bitmap is shrunk in onLoadingComplete before it is set.
                    holder.gvImgs.setVisibility(View.GONE);
                    // 对图片进行剪切 使一屏的手机就可以显示完一张图片
                    ImageLoader.getInstance().displayImage(
                            friend.getImgcontentList().get(0), holder.ivOneImg, imageLoadingListener);
                }else if (friend.getImgcontentList().size() > 1) {
                    holder.ivOneImg.setVisibility(View.GONE);
                    holder.gvImgs.setVisibility(View.VISIBLE);
                    // A new grid adapter is built on every bind, so a recycled grid shows this
                    // item's URLs at the current cell width.
                    MyGridViewAdapter gridViewAdapter = new MyGridViewAdapter(mContext, friend.getImgcontentList(), mGridViewItemWidth);
                    holder.gvImgs.setAdapter(gridViewAdapter);

                    holder.gvImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The tapped cell's position becomes the starting page in the image
                            // pager.
                            picPriview((ArrayList<String>) friend.getImgcontentList(), position);
                        }
                    });

                    Utils.updateGridViewLayoutParams(holder.gvImgs, 3, mGridViewItemWidth, "1");  //调整gridview的显示布局
                }else {
                    holder.ivOneImg.setVisibility(View.GONE);
                    holder.gvImgs.setVisibility(View.GONE);
                }
                break;
            // Type 3 is video only, so the text view is hidden as well as the image views.
            case 3:
                holder.content.setVisibility(View.GONE);
                holder.gvImgs.setVisibility(View.GONE);
                holder.ivOneImg.setVisibility(View.GONE);
                holder.layoutVideo.setVisibility(View.VISIBLE);
                setVideoImg2Show(holder.videoImg, holder.iv_video_play, friend); //视频图片的显示
                break;

            //图文混排的显示情况
            case 4:
                // Type 4 is text plus images; the image handling matches type 2, but the text view
                // is made visible.
                holder.content.setVisibility(View.VISIBLE);
                holder.layoutVideo.setVisibility(View.GONE);

                if (holder.gvImgs == null) {
                    return;
                }

                if (friend.getImgcontentList().size() == 1) {
                    holder.ivOneImg.setVisibility(View.VISIBLE);

                    //传值 位置 跳转之后 图片数据传去，并解析
                    holder.ivOneImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            picPriview((ArrayList<String>) friend.getImgcontentList(), 0);
                        }
                    });
                    holder.gvImgs.setVisibility(View.GONE);
                    // 对图片进行剪切 使一屏的手机就可以显示完一张图片
                    ImageLoader.getInstance().displayImage(
                            friend.getImgcontentList().get(0), holder.ivOneImg, imageLoadingListener);
                } else if (friend.getImgcontentList().size() > 1) {  //显示多张图片按钮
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

                    Utils.updateGridViewLayoutParams(holder.gvImgs, 3, mGridViewItemWidth, "1");  //调整gridview的显示布局
                } else {   //没有图片时，隐藏图片按钮
                    holder.ivOneImg.setVisibility(View.GONE);
                    holder.gvImgs.setVisibility(View.GONE);
                }
                break;
            case 5:
                // Type 5 is text plus video, laid out like type 3 but with the text shown.
                holder.content.setVisibility(View.VISIBLE);
                holder.gvImgs.setVisibility(View.GONE);
                holder.ivOneImg.setVisibility(View.GONE);
                holder.layoutVideo.setVisibility(View.VISIBLE);
                setVideoImg2Show(holder.videoImg, holder.iv_video_play, friend); //视频图片的显示
                break;
        }
    }

    /**
     * 图片预览时需调用的方法，直接在这里处理跳到相应的activity
     * **/
    private void picPriview(ArrayList<String> urlsList, int position){
        // ImagePagerActivity gets the whole URL list under "imgs", the index to open under
        // "img_position", and a type of 0.
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        Bundle b = new Bundle();
        b.putInt("img_position", position);
        // 传图片集合
        b.putStringArrayList("imgs", urlsList);
        b.putInt("type", 0);
        intent.putExtras(b);
        mContext.startActivity(intent);
    }

    /**
     * 视频文件显示时需设置的信息，主要是调整显示图片的大小，加载视频第一帧图片
     * **/
    private void setVideoImg2Show(ImageView videoImg, ImageView iv_video_play, final StudyForumModel friend){
        //调整imgeView的大小
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams)videoImg.getLayoutParams();
        // The thumbnail is a square two grid cells wide, for example 2 × 268 = 536 pixels. The
        // cast needs videoImg to sit inside a RelativeLayout.
        params.width = mGridViewItemWidth*2;
        params.height = mGridViewItemWidth*2;
        videoImg.setLayoutParams(params);

        // Without a thumbnail URL nothing is loaded and a network-failure toast appears each time
        // this row is bound.
        if (friend.getVideoimgurl() != null && friend.getVideoimgurl().length() > 0) {
            //加载网路的视频第一帧的图片
            ImageLoader.getInstance().displayImage(friend.getVideoimgurl(), videoImg, optionsVideo);
        }else {
            Toast.makeText(mContext, "网络不给力，图片加载失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps repeated taps on a delete link from stacking several confirmation dialogs; it is set
     * when a dialog opens and cleared when it closes.
     */
    private boolean dialogIsShow = false;
    /**
     * 删除该条记录的确认dialog
     * @param circleId  该条记录的id
     * **/
    private void delDialog(final String circleId, final TextView delTextView){
        // While a dialog is open, further calls return without doing anything.
        if (!dialogIsShow) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // The dialog is created first so the button listeners below can dismiss this instance.
            final AlertDialog alertDialog = builder.create();

            View view = View.inflate(mContext, R.layout.dialog_confirm_cancel, null);
            Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
            Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击确定删除，然后设置删除监听，若成功则删除该条提问记录
                    delTextView.setClickable(false);
                    // Forum items are deleted through StudyForum with an empty second argument and
                    // reservations through ReservationExpert. With any other flag no request is
                    // sent, but the link is still disabled and the dialog closed.
                    if ("PhotographActivity".equals(flagFrom)) {
                        new StudyForum(mContext, delEvent)
                                .asyExcueDel(circleId, "");
                    } else if ("ReservationExpert".equals(flagFrom)) {
                        new ReservationExpert(mContext, delEvent)
                                .asyExcueDel(circleId);
                    }
                    alertDialog.dismiss();
                }
            });

            // A dismiss listener fires for the OK button, the cancel button and a back-key or
            // outside cancel, so the guard is cleared on every path.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogIsShow = false;
                }
            });

            // Zero spacing makes the custom layout fill the dialog without the default padding.
            alertDialog.setView(view, 0, 0, 0, 0);
            alertDialog.show();

            // Set after show, so the guard covers the dialog for as long as it is on screen.
            dialogIsShow = true;
        }
    }

    /**
     * One callback object is shared by every row; it finds the deleted item by the returned id,
     * because the list may have changed since the tap.
     */
    private AsyEvent delEvent = new AsyEvent() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(Object obj) {  //删除成功
            // The result's string form is taken as the deleted item's id and compared with
            // getProb_id, which is the id both requesting modes send.
            String circle_id = obj.toString();
            // -1 means the item is no longer in the list; the event is still posted, but nothing
            // is removed.
            int delPosition = -1;

            //根据id查询出在list中的位置
            for (int i = 0; i < mList.size(); i++) {
                if (null != circle_id && circle_id.equals(mList.get(i).getProb_id())) {
                    delPosition = i;
                    break;
                }
            }



            StudyForumEvent delEvent;
            // The event code depends on flagFrom: "000" for the forum, "0000" for reservations and
            // "0" otherwise, and onFailure uses the same mapping. In forum mode the stored copy is
            // also deleted from the local database, which has to happen before the list removal
            // because it reads the model at delPosition.
            if ("PhotographActivity".equals(flagFrom)) {
                //从数据库中将该数据删除
                if (delPosition != -1) DBManager.Instance(mContext)
                        .getStudyForumTable().deleteOneStudyForumMsg(mList.get(delPosition));
                delEvent = new StudyForumEvent("000");
            }else if ("ReservationExpert".equals(flagFrom)) {
                delEvent = new StudyForumEvent("0000");
            }else {
                delEvent = new StudyForumEvent("0");
            }

            // The item is removed from the list the adapter shares with the caller before the
            // event goes out: the subscribers' notifyDataSetChanged then shows the removal.
            if (delPosition != -1) {  //该条提问记录存在，则删除
                mList.remove(delPosition);
            }
            EventBus.getDefault().post(delEvent);
        }

        @Override
        public void onFailure(Object obj) {
            // The failure event carries the callback object's string as its message, with
            // mFlagSuccess false, so subscribers can tell it from a successful delete with the
            // same code.
            StudyForumEvent delFailureEvent;
            if ("PhotographActivity".equals(flagFrom)) {
                delFailureEvent = new StudyForumEvent("000");
            }else if ("ReservationExpert".equals(flagFrom)) {
                delFailureEvent = new StudyForumEvent("0000");
            }else {
                delFailureEvent = new StudyForumEvent("0");
            }
            delFailureEvent.mFailureMsg = obj.toString();
            delFailureEvent.mFlagSuccess = false;
            EventBus.getDefault().post(delFailureEvent);

        }
    };


    /**
     * Like delEvent, this is shared by all rows and locates the praised item by the id in the
     * result.
     */
    private AsyEvent praiseEvent = new AsyEvent() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(Object obj) {  //点赞成功
            int praisePosition = -1;
            String circle_id = obj.toString();

            for (int i = 0; i < mList.size(); i++) {
                if (null != circle_id && circle_id.equals(mList.get(i).getProb_id())) {
                    praisePosition = i;
                    break;
                }
            }
            // The local count goes up by one, for example 4 to 5, and the status becomes "1", so
            // the next bind shows the filled button and a repeat tap only toasts. The new count
            // and "1" go to subscribers; if the item is gone, nothing is posted.
            if (praisePosition != -1) {
                int tempPraiseNum = mList.get(praisePosition).getPariseCount();
                tempPraiseNum += 1;
                mList.get(praisePosition).setPariseCount(tempPraiseNum);
                mList.get(praisePosition).setPraiseStatus("1");
                EventBus.getDefault().post(new StudyForumEvent(tempPraiseNum, "1"));
            }
        }

        @Override
        public void onFailure(Object obj) {
            String failMsg = obj.toString();
            // Praise failures use code "1" and the callback's message, with mFlagSuccess false.
            StudyForumEvent parisefailureEvent = new StudyForumEvent("1");
            parisefailureEvent.mFailureMsg = failMsg;
            parisefailureEvent.mFlagSuccess = false;
            EventBus.getDefault().post(parisefailureEvent);
        }
    };



    /**
     * listitem的各个组件的声明
     *
     */
    private class ViewHolder {   //该listitem中的各个组件的声明
        /**
         * Filled once when a row is inflated and stored as the row's tag; later binds reuse these
         * references.
         */
        public RelativeLayout rl_item_root;
        public TextView name;  //显示名字的组件
        public TextView tv_reservation_state;   //显示预约状态的组件
        public ImageView headImg;  //显示头像的组件
        public TextView time;  //更新时间的组件
        public TextView content;  //显示内容的组件
        public ImageView ivOneImg;  //单张图片的显示组件
        public MyGridView gvImgs;  //多张图片的显示组件
        public RelativeLayout layoutVideo; //视频按钮的显示组件
        public ImageView videoImg, iv_video_play;  //视频的第一帧图片、及播放
        public TextView praiseNum; //赞 数目
        public TextView discussNum; //回复数目
        public TextView delete; //删除
        public Button discuss;  //回复
        public Button Praise;  //赞
    }

    /**
     * Shared by every single-image row; it limits a loaded bitmap's longer side to two grid cells
     * so large pictures take less memory and rows keep a steady height.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        //防止OOM. 动态设置各种图片的大小，不可随意大小变化 使得listview发生弹跳现象
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            int dw = loadedImage.getWidth();
            int dh = loadedImage.getHeight();
            // The longer side is compared with twice the cell width. With a 268-pixel cell the
            // limit is 536: a 1200x800 image gets scale 536/1200 ≈ 0.447 and a 600x900 image gets
            // 536/900 ≈ 0.596. Images whose longer side is under 536 are set unscaled.
            if (dw >= dh) {
                if (dw >= mGridViewItemWidth*2) {
                    float scale = ((float) (mGridViewItemWidth*2)) / dw;
                    loadedImage = Utils.scalePic(loadedImage, scale);
                }
            } else if (dw < dh) {
                if (dh >= mGridViewItemWidth*2) {
                    float scale = ((float) (mGridViewItemWidth*2)) / dh;
                    loadedImage = Utils.scalePic(loadedImage, scale);
                }
            }
            ((ImageView) view).setImageBitmap(loadedImage);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };
}
