/*
 * Shows a two-pane category picker: parent categories on the left and, on the right, the children
 * of whichever parent is selected. onCreate binds both lists to adapters that read shared list
 * fields, then starts a StudyForum request that fills listPare and listAllSub. The AsyEvent
 * callback filters those lists when subType is "0", selects the first parent and prepends a
 * synthetic entry with id "-1". Every exit path finishes with result code 300 and the extras
 * "subid" and "typeName", which are empty when no child was picked.
 */
package com.mx.torvazo.studyforum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.model.ServerSubscriptionItem;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.dj.bagui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StudyForumTypeSearchActivity extends Activity implements View.OnClickListener{

    /**
     * The Title text view.
     */
    private TextView titleTextView;
    /**
     * Every child category from the server; the request fills it, and in subType "0" onSuccess
     * strips children that are not subscribed.
     */
    private List<ServerSubscriptionItem> listAllSub = new ArrayList<ServerSubscriptionItem>();
    /**
     * Parent categories shown on the left; after onSuccess, index 0 may hold the synthetic "-1"
     * entry.
     */
    private List<ServerSubscriptionItem> listPare = new ArrayList<ServerSubscriptionItem>();
    /**
     * Children of the selected parent, rebuilt from listAllSub by matching pareId; this is the
     * data behind myAdpterSub.
     */
    private List<ServerSubscriptionItem> listSub = new ArrayList<ServerSubscriptionItem>();
    /**
     * Used only when subType is "0", to collect each parent of a subscribed child once.
     */
    private List<ServerSubscriptionItem> listMySub = new ArrayList<ServerSubscriptionItem>();

	MyAdpterPare myAdpterPare = new MyAdpterPare();
    MyAdpterSub myAdpterSub = new MyAdpterSub() ;
	private ListView pubListView;
	private ListView subListView;
    /**
     * Id of the highlighted parent, compared in MyAdpterPare.getView; it stays empty until data
     * loads, so no row is highlighted before then.
     */
    private String selectPareID = "";
    public DisplayImageOptions options;
    private boolean isEdit;
    private String subType;
    /**
     * Subscribed child ids, taken from the first comma field of each semicolon-separated
     * preference entry; "12,A;30,B" gives ["12","30"].
     */
    private ArrayList<String> mySubType = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_amis_serversubscription);
        titleTextView = (TextView) findViewById(R.id.content_info);
		subType = getIntent().getStringExtra("subType");
		// "0" loads the subscribed ids and later filters the lists in onSuccess, "1" only changes
		// the title, and any other value or a missing extra uses the default title.
		if (subType!=null&&"0".equals(subType)) {
			String typeStr = PreferencesUtils.getSharePreStr(this,"agriculture_business");
			if (typeStr!=null&&typeStr.length()>0){
				String[] type = typeStr.split(";");
				for (int i=0;i<type.length;i++){
					mySubType.add(type[i].split(",")[0]);
				}
			}
			titleTextView.setText("专家分类");
		}else if (subType!=null&&"1".equals(subType)){
			titleTextView.setText("专家分类");
		}else {
			titleTextView.setText("选择问题分类");
		}
		findViewById(R.id.back).setOnClickListener(this);
        // When false, onSuccess prepends a catch-all entry and a click on row 0 returns an empty
        // selection.
        isEdit = getIntent().getBooleanExtra("isEdit",false);
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.nx_icons00)
                .showImageForEmptyUri(R.drawable.nx_icons00)
                .showImageOnFail(R.drawable.nx_icons00)
                .cacheInMemory().cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(8)).build();

		pubListView = (ListView) findViewById(R.id.listview_left);
		subListView = (ListView) findViewById(R.id.listview_right);
		pubListView.setAdapter(myAdpterPare);
		subListView.setAdapter(myAdpterSub);

        pubListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is assumed to be the synthetic entry prepended in onSuccess; choosing it
                // returns empty extras rather than a category.
                if (position == 0 && !isEdit){
                    Intent intent = new Intent();
                    intent.putExtra("subid", "");
                    intent.putExtra("typeName", "");
                    setResult(300, intent);
                    finish();
                }else {
                    ServerSubscriptionItem serverSubscriptionItem = listPare.get(position);
                    // Clicking the parent that is already selected does nothing; otherwise listSub
                    // is rebuilt and both adapters refresh so the highlight moves with it.
                    if(!serverSubscriptionItem.getSubId().equals(selectPareID)){
                        selectPareID = serverSubscriptionItem.getSubId();
                        listSub.clear();
                        for(int i=0;i<listAllSub.size();i++){
                            if(listAllSub.get(i).getPareId().equals(selectPareID)){
                                listSub.add(listAllSub.get(i));
                            }
                        }
                        myAdpterSub.notifyDataSetChanged();
                        myAdpterPare.notifyDataSetChanged();                    }
                }
            }
        });
        subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ServerSubscriptionItem serverSubscriptionItem = listSub.get(position);
                Intent intent = new Intent();
                // The returned name joins parent and child, e.g. "Math" and "Algebra" give
                // "Math/Algebra".
                intent.putExtra("typeName",serverSubscriptionItem.getPareName() + "/"+serverSubscriptionItem.getSubName());
                intent.putExtra("subid",serverSubscriptionItem.getSubId());
                setResult(300, intent);
                finish();
            }
        });
		// Loads asynchronously into the two lists passed here; the UI updates only through the
		// event callbacks, and event is already set because field initializers run before
		// onCreate.
		new StudyForum(this, event, (MyApplication) getApplication()).getServerList(listPare,listAllSub);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent intent = new Intent();
			intent.putExtra("typeName", "");
			intent.putExtra("subid", "");
			setResult(300, intent);
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The hardware back key returns the same empty result as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("typeName", "");
			intent.putExtra("subid", "");
			setResult(300, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

    private class MyAdpterSub extends BaseAdapter {

        @Override
        public int getCount() {
            return listSub.size();
        }

        @Override
        public Object getItem(int position) {
            return listSub.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is replaced by the tagged one when a row is recycled, so the views
            // are looked up only once for each inflated row.
            ViewHolder viewHolder = new ViewHolder();
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.amis_server_subscription_item, null);
                viewHolder.headImageView = (ImageView) convertView.findViewById(R.id.user_img);
                viewHolder.statusImageView = (ImageView) convertView.findViewById(R.id.status_img);
                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.user_nickname);
                viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.introduce);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ServerSubscriptionItem serverSubscriptionItem = listSub.get(position);
            ImageLoader.getInstance().displayImage(serverSubscriptionItem.getHaibao(), viewHolder.headImageView, options);
            viewHolder.titleTextView.setText(serverSubscriptionItem.getSubName());
                viewHolder.statusImageView.setVisibility(View.GONE);
            // Hides the description line when it is empty; getSubDesc must not return null here.
            if (serverSubscriptionItem.getSubDesc().length()>0){
                viewHolder.contentTextView.setText(serverSubscriptionItem.getSubDesc());
                viewHolder.contentTextView.setVisibility(View.VISIBLE);
            }else {
                viewHolder.contentTextView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    private class ViewHolder{
        ImageView headImageView;
        ImageView statusImageView;
        TextView titleTextView;
        TextView contentTextView;
    }

    private class MyAdpterPare extends BaseAdapter {

        @Override
        public int getCount() {
            return listPare.size();
        }

        @Override
        public Object getItem(int position) {
            return listPare.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Any exception is swallowed, and the row is returned as far as it was set up.
            try {
                TextView item;
                item = new TextView(StudyForumTypeSearchActivity.this);
                TextView todo_title = null;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(
                            R.layout.activity_class_item, null);
                    todo_title = (TextView) convertView
                            .findViewById(R.id.class_name);
                    convertView.setTag(todo_title);
                } else {
                    todo_title = (TextView) convertView.getTag();
                }
                convertView.setBackgroundResource(R.drawable.amis_serverpare_bg);

                // The selected parent gets darker text and a darker background; all other rows are
                // reset, because recycled rows keep their old colours.
                if (selectPareID.equals(listPare.get(position).getSubId())) {
                    todo_title.setTextColor(Color.parseColor("#222222"));
                    convertView.setBackgroundColor(Color.parseColor("#CACFD5"));
                } else {
                    todo_title.setTextColor(Color.parseColor("#5b5b5b"));
                    convertView.setBackgroundColor(Color
                            .parseColor("#f0f0f0"));
                }
                todo_title.setText(listPare.get(position).getSubName());
            } catch (Exception e) {

            }
            return convertView;
        }
    }

    AsyEvent event = new AsyEvent() {
        @Override
        public void onSuccess(Object object) {
            findViewById(R.id.progress).setVisibility(View.GONE);
			// With subType "0", keeps only children whose id is in mySubType and collects their
			// parents. If mySubType is empty, the inner loop never runs, so no parent is collected
			// and the left list ends up with only the synthetic entry.
			if (subType!=null&&"0".equals(subType)){
				// comma-separated list of parent ids already added
				String temp = "";
				for (Iterator<ServerSubscriptionItem> it = listAllSub.iterator(); it.hasNext();) {
					ServerSubscriptionItem tmpItem = it.next();
					int i = 0;
					for(;i < mySubType.size();i++){
						if(mySubType.get(i).equals(tmpItem.getSubId())){
							//找出父级类别
							for (int j=0;j<listPare.size();j++){
                                if (tmpItem.getPareId().equals(listPare.get(j).getSubId())
                                        && !(temp + ",").contains("," + listPare.get(j).getSubId() + ",")){
									listMySub.add(listPare.get(j));
									temp += "," + tmpItem.getPareId();
									break;
								}
							}
							break;
						}else if(i == mySubType.size()-1){
							it.remove();
						}
					}
				}
                // Parents end up in the order in which their first subscribed child appears in
                // listAllSub.
                listPare.clear();
                listPare.addAll(listMySub);
			}
            // The first real parent is selected before the synthetic entry is inserted, so after
            // insertion it sits at index 1 and its children fill the right pane.
            if(listPare.size()>0){
                ServerSubscriptionItem serverSubscriptionItem = listPare.get(0);
                selectPareID = serverSubscriptionItem.getSubId();
                listSub.clear();
                for(int i=0;i<listAllSub.size();i++){
                    if(listAllSub.get(i).getPareId().equals(selectPareID)){
                        listSub.add(listAllSub.get(i));
                    }
                }
            }
			// With subType "0", the "-1" entry is added whatever isEdit is; otherwise it is added
			// only when isEdit is false.
			if (subType!=null&&"0".equals(subType)){
                ServerSubscriptionItem serverSubscriptionItemAll = new ServerSubscriptionItem();
                serverSubscriptionItemAll.setSubId("-1");
                serverSubscriptionItemAll.setSubName("已订阅");
                listPare.add(0, serverSubscriptionItemAll);
			}else if (!isEdit){
				ServerSubscriptionItem serverSubscriptionItemAll = new ServerSubscriptionItem();
				serverSubscriptionItemAll.setSubId("-1");
				serverSubscriptionItemAll.setSubName("全部");
				listPare.add(0, serverSubscriptionItemAll);
			}
            // Both adapters must refresh, because the list contents and selectPareID have changed.
            myAdpterSub.notifyDataSetChanged();
			myAdpterPare.notifyDataSetChanged();
		}
		
        @Override
        public void onStart() {
            // Shows the spinner that onSuccess and onFailure hide.
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailure(Object object) {
            findViewById(R.id.progress).setVisibility(View.GONE);
            // On failure the lists stay empty and only a toast reports the error.
            Toast.makeText(StudyForumTypeSearchActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
        }
    };
}
