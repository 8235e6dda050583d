/*
 * Shows a full-width white list of schools with the current one highlighted and hands the picked
 * school to its News activity. The list object is kept as passed in, not copied, so entries the
 * caller adds later appear once setChangNotify refreshes the adapter. The picked school's id
 * becomes the highlight for the next showing.
 */
package com.mx.torvazo.news;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.dj.bagui.R;

import java.util.List;

/**
 * News's school switcher: drops the list of schools below the switch button. The list is News's own
 * schoolList, filled after this window is made, so News calls setChangNotify before it shows. Picking a
 * school hands it back to News.initList, which reloads the categories and the news for that school.
 */
public class SchoolListPopUpWindow extends PopupWindow {

	private Context mContext;
	private List<News.NewsCategory> mSchools;
	/**
	 * Id of the school drawn highlighted; it starts from the constructor argument and is replaced
	 * on each pick.
	 */
	private String mSchoolcode;
	private SchoolAdapter mAdapter;

	public SchoolListPopUpWindow(Context context, List<News.NewsCategory> schools, String schoolcode) {
		super(context);
		mContext = context;
		mSchools = schools;
		mSchoolcode = schoolcode;
		ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.news_school_list, null);
		mAdapter = new SchoolAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				News.NewsCategory school = mSchools.get(position);
				mSchoolcode = school.id;
				// Dismissed before initList runs, so the window is closed while News reloads; the
				// cast below requires the context passed in to be a News instance, or it throws
				// ClassCastException.
				dismiss();
				((News) mContext).initList(school.id, position);
			}
		});
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, so a tap outside the list closes it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	/** Shows the schools as they are now in the list News shares with this window. */
	public void setChangNotify() {
		mAdapter.notifyDataSetChanged();
	}

	class SchoolAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSchools.size();
		}

		@Override
		public Object getItem(int position) {
			return mSchools.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.news_school_item, parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.school_name);
			News.NewsCategory school = mSchools.get(position);
			name.setText(school.name);
			// equals is called on the school's id, so ids must not be null; with mSchoolcode "A",
			// the row whose id is "A" is red (#E6433C) and every other row dark grey.
			name.setTextColor(Color.parseColor(school.id.equals(mSchoolcode) ? "#E6433C" : "#333333"));
			return convertView;
		}
	}
}
