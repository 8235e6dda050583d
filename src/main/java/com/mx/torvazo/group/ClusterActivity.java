/*
 * Shows the user's groups of one kind in an expandable list, where each group row opens to its
 * members. onCreate first fills the shared clusters list from the local ClusterDb so the screen
 * has rows at once, then posts the group request; showClusters parses the answer, replaces the
 * stored copy and the in-memory list, and redraws. Expanding a group calls loadMembers, whose
 * callback files that group's members in members under the group id. ClusterAdapter reads both
 * clusters and members, so every change to either must be followed by notifyDataSetChanged.
 */
package com.mx.torvazo.group;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.HttpPostNetData;
import com.mx.torvazo.asynctask.GetClusterMemberList;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.StudyCluster;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.dj.bagui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群组: my groups of the kind "cluster_type" ("0" every kind; the contacts header asks for "001",
 * "002"), kept in ClusterDb and shown from it until the server answers; opening a group loads its
 * members (GetClusterMemberList). Extra "title" (the shortcut rows give none).
 * <p>
 * The group list comes from "http://app.portal.example/get_groups.action" (the host of
 * get_group_users.action): usercode, token, type → {"ret":"true","lists":[{id,name,type,count}]}.
 */
public class ClusterActivity extends BaseActivity {

	/**
	 * Endpoint for the group list; onCreate posts to it once.
	 */
	private static final String GROUPS_URL = "http://app.portal.example/get_groups.action";

	/**
	 * Head pictures fall back to head_boy while loading, for an empty address and on failure, and
	 * are cached in memory and on disc.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.head_boy)
			.showImageForEmptyUri(R.drawable.head_boy).showImageOnFail(R.drawable.head_boy).cacheInMemory(true)
			.cacheOnDisc(true).build();
	/**
	 * The requested kind, read from the intent extra. It filters the local query, is sent as the
	 * type parameter and keys replaceClusters, so the cache and the server answer cover the same
	 * kind.
	 */
	private String clusterType;
	private TextView tvEmpty;
	/**
	 * Groups in display order; adapter group positions index this list. It is always filled in
	 * place, either by the DB query or by clear/addAll.
	 */
	private List<StudyCluster> clusters = new ArrayList<StudyCluster>();
	/**
	 * Member lists keyed by group id, filled as groups are expanded; a group with no entry shows
	 * zero children.
	 */
	private Map<String, List<StudyRouster>> members = new HashMap<String, List<StudyRouster>>();
	private ClusterAdapter adapter = new ClusterAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modules_cluster);
		// A missing title falls back to the module's default group title.
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tv_title)).setText(title == null ? getString(R.string.modules_group_title)
				: title);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		clusterType = getIntent().getStringExtra("cluster_type");
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		ExpandableListView listView = (ExpandableListView) findViewById(R.id.elv_groups);
		listView.setAdapter(adapter);
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Each expansion fetches that group's members again; until the answer comes, the
				// group shows whatever members already holds for it, or nothing.
				loadMembers(clusters.get(groupPosition));
			}
		});
		// Cached groups are drawn first. The query writes straight into clusters, so the notify
		// below is what makes them appear.
		DBManager.Instance(this).getClusterDb().queryClusters(clusterType, clusters);
		adapter.notifyDataSetChanged();

		// The request carries usercode from USER_NAME, token from EncodeStr and the requested
		// kind.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("usercode", PreferencesUtils.getSharePreStr(this, "USER_NAME")));
		params.add(new BasicNameValuePair("token", PreferencesUtils.getSharePreStr(this, "EncodeStr")));
		params.add(new BasicNameValuePair("type", clusterType));
		new HttpPostNetData(new HttpGetNetData.HttpGetInterFace() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(String result) {
				showClusters(result);
			}
		}, this, false, params).execute(GROUPS_URL);
	}

	/**
	 * Parses the group answer into a separate list, which is swapped into clusters only after
	 * every row parsed and the DB copy was replaced. A malformed row therefore leaves the old
	 * groups in place and shows the failure message. count defaults to 0 when missing. Example:
	 * two rows in lists give two group rows, and an empty lists array clears the stored groups.
	 */
	private void showClusters(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// Any ret other than "true" returns here, which also skips the redraw and the
			// empty-text update below.
			if (!"true".equals(PreferencesUtils.isNull(json, "ret"))) {
				PreferencesUtils.showMsg(this, getString(R.string.modules_failed));
				return;
			}
			List<StudyCluster> list = new ArrayList<StudyCluster>();
			JSONArray lists = json.getJSONArray("lists");
			for (int i = 0; i < lists.length(); i++) {
				JSONObject row = lists.getJSONObject(i);
				StudyCluster cluster = new StudyCluster();
				cluster.setId(PreferencesUtils.isNull(row, "id"));
				cluster.setName(PreferencesUtils.isNull(row, "name"));
				cluster.setCount(row.optInt("count", 0));
				list.add(cluster);
			}
			DBManager.Instance(this).getClusterDb().replaceClusters(clusterType, list);
			clusters.clear();
			clusters.addAll(list);
		} catch (Exception e) {
			PreferencesUtils.showMsg(this, getString(R.string.modules_failed));
		}
		// Reached after a success or after a parse failure. The empty text shows only when
		// clusters ends up empty, so a failure with cached groups keeps those groups visible.
		adapter.notifyDataSetChanged();
		tvEmpty.setText(R.string.modules_no_groups);
		tvEmpty.setVisibility(clusters.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * The callback replaces any earlier list for this group id and redraws; cluster is final so
	 * the callback can read its id.
	 */
	private void loadMembers(final StudyCluster cluster) {
		new GetClusterMemberList(this).asyExcue(cluster, new GetClusterMemberList.ClusterMemberEvent() {
			@Override
			public void onReslut(List<StudyRouster> list) {
				members.put(cluster.getId(), list);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Groups are the clusters by position, and children are the members stored under that group's
	 * id. Ids are positions and hasStableIds is false, so rows are rebuilt after each change.
	 */
	private class ClusterAdapter extends BaseExpandableListAdapter {

		/**
		 * A group not loaded yet gets a fresh empty list, so its count reads zero and no child is
		 * drawn.
		 */
		private List<StudyRouster> membersOf(int groupPosition) {
			List<StudyRouster> list = members.get(clusters.get(groupPosition).getId());
			return list == null ? new ArrayList<StudyRouster>() : list;
		}

		@Override
		public int getGroupCount() {
			return clusters.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return membersOf(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return clusters.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return membersOf(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Reuses convertView when one is given; the count line formats the group's count through
		 * the modules_members string.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.modules_cluster_group, parent, false);
			}
			StudyCluster cluster = clusters.get(groupPosition);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(cluster.getName());
			((TextView) convertView.findViewById(R.id.tv_count)).setText(getString(R.string.modules_members,
					cluster.getCount()));
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.modules_cluster_member, parent, false);
			}
			// Member heads use the shared options, so a missing or failing address shows head_boy.
			StudyRouster member = membersOf(groupPosition).get(childPosition);
			ImageLoader.getInstance().displayImage(member.getHeadUrl(),
					(ImageView) convertView.findViewById(R.id.iv_head), options);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(member.getNickName());
			((TextView) convertView.findViewById(R.id.tv_org)).setText(member.getORGNAME());
			return convertView;
		}

		/**
		 * Member rows cannot be selected, so tapping a member does nothing.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}
}
