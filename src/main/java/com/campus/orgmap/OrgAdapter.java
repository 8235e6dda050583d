/*
 * Lists OrgData entries for walking an organisation tree, with a mode that decides the button
 * label and what taps do. Tapping a row with children opens the next level, carrying the entry:
 * OrgMapActivity in the view modes, SetOrgActivity otherwise. Tapping a leaf in a selecting mode
 * posts the entry on the default EventBus. In mode 1 the button posts the entry; otherwise it
 * looks up the "zuzhitu" business module and opens PublishListActivity filtered by the entry's
 * code.
 */
package com.campus.orgmap;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.publish.PublishListActivity;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.utils.Tools;
import com.mx.dj.bagui.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

public class OrgAdapter extends BaseAdapter {

	/**
	 * Holds the module looked up on the latest button press.
	 */
	private BusinessItem item;
	private ArrayList<OrgData> list = new ArrayList<OrgData>();
	private Context context;
	/**
	 * Values other than 0 to 2 act like mode 1 for row taps, but keep the 查看 label, show the
	 * button, and have the button open the publish list. For example, 3 posts leaves and opens
	 * SetOrgActivity for branches.
	 */
	private int type=0;//类型 0查看 1选择 2查看（隐藏按钮）

	public OrgAdapter(Context context, ArrayList<OrgData> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Replaces the list reference only; the caller must call notifyDataSetChanged.
	 */
	public void setList(ArrayList<OrgData> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public OrgData getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.list_org_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_org_name);
			holder.btnEnter = (Button) convertView.findViewById(R.id.btn_enter);
			holder.ivMore=(ImageView) convertView.findViewById(R.id.iv_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final OrgData data=list.get(position);
		holder.tvName.setText(data.name);
		// A null childen does not equal "" and so counts as having children.
		if("".equals(data.childen))//如果没有孩子隐藏更多的按钮
			holder.ivMore.setVisibility(View.INVISIBLE);
		else
			holder.ivMore.setVisibility(View.VISIBLE);
		if(type==1)//选择类型点击按钮显示选择
			holder.btnEnter.setText("选择");
		else
			holder.btnEnter.setText("查看");
		if(type==2)//类型2隐藏按钮
			holder.btnEnter.setVisibility(View.GONE);
		else
			holder.btnEnter.setVisibility(View.VISIBLE);
		// data is captured on each bind, so a recycled row's listeners always act on the entry it
		// now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("".equals(data.childen)){
					if(type!=0&&type!=2)
						EventBus.getDefault().post(data);
				}else{
					if(type==0||type==2){
						Intent intent=new Intent(context, OrgMapActivity.class);
						intent.putExtra("data", data);
						context.startActivity(intent);
					}else{
						Intent intent=new Intent(context, SetOrgActivity.class);
						intent.putExtra("data", data);
						context.startActivity(intent);
					}
				}
			}
		});
		holder.btnEnter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(type==1)
					EventBus.getDefault().post(data);
				else{
					try {
						item = DBManager.Instance(context).getBusinessDb()
								.queryBusinessByModuleType("zuzhitu");
					} catch (Exception e) {
					}
					// Needs the module row and non-empty module data; the "mpublish" entry becomes
					// the type extra, and from is always 1.
					if (item != null&&!"".equals(item.module_data)) {
						Map<String, String> map = Tools.getMapForJson(item.module_data);
						if (map.containsKey("mpublish")) {
							Intent intent=new Intent(context, PublishListActivity.class);
							intent.putExtra("type", map.get("mpublish"));
							intent.putExtra("orgid", data.code);
							intent.putExtra("from", 1);
							context.startActivity(intent);
						}else{
							Toast.makeText(context, "此功能暂未开放", Toast.LENGTH_SHORT).show();
						}
					}
					else{
						Toast.makeText(context, "未配置对应的查看模块", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		return convertView;
	}

	public class ViewHolder {
		TextView tvName;
		Button btnEnter;
		ImageView ivMore;
	}

}
