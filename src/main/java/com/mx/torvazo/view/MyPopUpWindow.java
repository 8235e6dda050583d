/*
 * Builds a full-screen popup around an inflated search layout. Every text change runs search,
 * which refills mResults from KernerHouse's roster groups, and the inner adapter displays that
 * list. The empty-result text appears only when a non-empty query finds nothing. Tapping a result
 * dismisses the popup and starts the contact card with the chosen StudyRouster. The popup takes
 * focus and asks for the soft keyboard, so typing can start at once.
 */
package com.mx.torvazo.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.dj.bagui.R;
import com.mx.dj.bagui.activity.RousterCardActivity;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact search popup. It covers the screen from the anchor down (the contacts page shows it
 * over its title bar): a search field with a cancel button, and under it the contacts whose name
 * or account contains the typed text, searched in the roster list KernerHouse keeps for the
 * given type (the same type the contact tree uses, e.g. 1 = without the logged-in account).
 * Tapping a result opens its contact card (RousterCardActivity, extra "rouster"); cancel or a tap
 * on the dimmed area closes the popup.
 */
public class MyPopUpWindow extends PopupWindow {

	private Context mContext;
	/**
	 * Passed unchanged to KernerHouse.getRousterGroup on every search.
	 */
	private int mType;
	private EditText mEditText;
	private TextView mEmptyView;
	/**
	 * Shared by search and the adapter. The adapter reads it directly, so every change must be
	 * followed by notifyDataSetChanged, as search does.
	 */
	private final List<StudyRouster> mResults = new ArrayList<StudyRouster>();
	private ResultAdapter mAdapter;

	public MyPopUpWindow(Context context, int type) {
		super(context);
		mContext = context;
		mType = type;

		View root = LayoutInflater.from(context).inflate(R.layout.mypopupwindow_search, null);
		mEditText = (EditText) root.findViewById(R.id.mypopupwindow_edit);
		mEmptyView = (TextView) root.findViewById(R.id.mypopupwindow_empty);
		ListView listView = (ListView) root.findViewById(R.id.mypopupwindow_list);
		mAdapter = new ResultAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mResults directly; the list has no header views, so the two
				// stay in step.
				StudyRouster rouster = mResults.get(position);
				dismiss();
				Intent intent = new Intent(mContext, RousterCardActivity.class);
				intent.putExtra("rouster", rouster);
				// Starting an activity from a context that is not an Activity needs
				// FLAG_ACTIVITY_NEW_TASK on Android.
				if (!(mContext instanceof android.app.Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				mContext.startActivity(intent);
			}
		});
		root.findViewById(R.id.mypopupwindow_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// A tap on the dimmed area below the results closes the popup.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString());
			}
		});

		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.views_popup_dim)));
		// Focusable so the EditText can take input and the back key closes the popup.
		setFocusable(true);
		setOutsideTouchable(true);
		// Shows the keyboard when the popup opens and resizes the window above it, so the results
		// stay visible while typing.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/** Fills the result list with the contacts matching keyword; an empty keyword clears it. */
	private void search(String keyword) {
		mResults.clear();
		// Trimmed and lower-cased once. matches lower-cases the name and account too, so the
		// search ignores case: " Zhang " becomes "zhang".
		String key = keyword.trim().toLowerCase();
		if (key.length() > 0) {
			// The logged-in account is read again on each search and passed with the type to
			// getRousterGroup.
			String exceptJid = PreferencesUtils.getSharePreStr(mContext, "account_username");
			List<StudyGroup> groups = KernerHouse.instance().getRousterGroup(mType, exceptJid);
			// When there are no groups, or a group has no roster list, the result is empty rather
			// than an error.
			if (groups != null) {
				for (StudyGroup group : groups) {
					List<StudyRouster> rousters = group.getRousterList();
					if (rousters == null) {
						continue;
					}
					for (StudyRouster rouster : rousters) {
						// Duplicate check against the results so far: a contact found in two
						// groups is kept from the first group only.
						if (matches(rouster, key) && !containsJid(rouster.getJid())) {
							mResults.add(rouster);
						}
					}
				}
			}
		}
		// With an empty query the hint stays hidden even though the list is empty.
		mEmptyView.setVisibility(key.length() > 0 && mResults.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	private static boolean matches(StudyRouster rouster, String key) {
		String name = rouster.getNickName();
		String jid = rouster.getJid();
		// Substring match on either field, so "san" finds a contact whose nickname or account
		// contains it. A null field never matches.
		return (name != null && name.toLowerCase().contains(key))
				|| (jid != null && jid.toLowerCase().contains(key));
	}

	/** A contact can sit in several groups; it is listed once. */
	private boolean containsJid(String jid) {
		// Results with a null account are never treated as duplicates.
		if (jid == null) {
			return false;
		}
		for (StudyRouster r : mResults) {
			if (jid.equals(r.getJid())) {
				return true;
			}
		}
		return false;
	}

	private class ResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mResults.size();
		}

		@Override
		public Object getItem(int position) {
			return mResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and both text fields are rewritten on every call, so a reused row
			// never shows a stale contact.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.mypopupwindow_item, parent, false);
			}
			StudyRouster rouster = mResults.get(position);
			((TextView) convertView.findViewById(R.id.mypopupwindow_item_name)).setText(rouster.getNickName());
			((TextView) convertView.findViewById(R.id.mypopupwindow_item_jid)).setText(rouster.getJid());
			return convertView;
		}
	}
}
