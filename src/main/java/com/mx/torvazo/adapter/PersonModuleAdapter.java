/*
 * Lists business modules as rows with a name and an icon, and caches the icons as files on
 * external storage. getView decodes the cached file for an icon url. On a miss it shows a default
 * drawable, records the url in mTaskList and starts an IconDownloadTask on a static two-thread
 * pool. When the task ends, onPostExecute drops the url from mTaskList and, on success, calls
 * notifyDataSetChanged, so getView runs again and decodes the new file. getView and the task must
 * build the file name the same way for the cached file to be found.
 */
package com.mx.torvazo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.bitmap.core.BitmapDecoder;
import com.mx.torvazo.http.HttpDownloader;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.utils.StringUtils;
import com.mx.dj.bagui.R;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PersonModuleAdapter extends BaseAdapter {
	private Context context;
	private List<BusinessItem> list = new ArrayList<BusinessItem>();
	/**
	 * Urls whose download is queued or running. Only getView and onPostExecute read or change it,
	 * and both run on the main thread, so a url is never queued twice while it is pending.
	 */
	private List<String> mTaskList = new ArrayList<String>();
	/**
	 * The field is static: the first adapter makes the pool of two threads and every later adapter
	 * shares it.
	 */
	private static ExecutorService limitedTaskExecutor = null;

	public PersonModuleAdapter(Context context, List<BusinessItem> list) {
		super();
		this.context = context;
		this.list = list;
		// Only the first constructor call creates the pool.
		if (limitedTaskExecutor == null) {
			limitedTaskExecutor = Executors.newFixedThreadPool(2);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public BusinessItem getItem(int position) {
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
			convertView = View.inflate(context, R.layout.list_person_module, null);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BusinessItem item = getItem(position);
		holder.tvName.setText(item.module_name);
		String url = item.module_icon;
		// An empty url shows the default icon and starts no download.
		if (StringUtils.isEmpty(url)) {
			holder.ivIcon.setImageResource(R.drawable.common_ico_android);
		} else {
			holder.ivIcon.setTag(url);
			try {
				// The cached file is read and decoded on the main thread during each bind.
				String mFilePatth = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/dj_bagui/subpic" + "/";
				// The name is the url encoded twice, so "/" becomes "%2F" and then "%252F". It
				// must match the name IconDownloadTask writes.
				String mFileName = URLEncoder.encode(
						URLEncoder.encode(url, "UTF-8"), "UTF-8");
				Bitmap rlBitmap = BitmapDecoder.decodeFile(mFilePatth	+ mFileName);
				// A null decode means the file is not cached yet: the default icon shows until it
				// is, and a download starts unless this url is already queued.
				if (rlBitmap == null) {
					holder.ivIcon.setImageResource(R.drawable.common_ico_android);
					if (isLoading(url).length() == 0) {
						mTaskList.add(url);
						IconDownloadTask task = new IconDownloadTask(url);
						// The task runs on the shared pool, so at most two icons download at the
						// same time.
						task.executeOnExecutor(limitedTaskExecutor,new String[] {url });
					}
				} else {
					holder.ivIcon.setImageBitmap(rlBitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	/**
	 * 判断待下载图像的地址是否已经存在
	 * 
	 * @param url
	 *            地址
	 */
	private String isLoading(String url) {
		// Scans the queue linearly and returns the url itself when it is queued, or an empty
		// string otherwise; callers test the length.
		String rlUrl = "";
		for (int i = 0; i < mTaskList.size(); i++) {
			if (url.equals(mTaskList.get(i))) {
				rlUrl = mTaskList.get(i);
				break;
			}
		}
		return rlUrl;
	}

	/**
	 * Downloads one icon into the cache directory under the same double-encoded name that getView
	 * decodes.
	 */
	class IconDownloadTask extends AsyncTask<String, String, Integer> {
		private String mFilePatth;
		private String mFileName;
		private String path;

		public IconDownloadTask(String path) {
			super();
			try {
				this.path = path;
				mFilePatth = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/dj_bagui/subpic";

				// The directory is created before any download writes into it.
				File file = new File(mFilePatth);
				if (!file.exists()) {
					file.mkdirs();
				}
				mFileName = URLEncoder.encode(
						URLEncoder.encode(path, "UTF-8"), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				HttpDownloader httpDownloader = new HttpDownloader();
				// The downloader's return code goes to onPostExecute; any exception becomes -1
				// instead.
				return httpDownloader.downFile(params[0], mFilePatth,mFileName);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer rlCode) {
			// The url leaves the queue whatever the result, so a failed icon is requested again on
			// a later bind.
			if (isLoading(path).length() > 0) {
				mTaskList.remove(path);
			}
			// Only code 0 refreshes the list; the rebind then finds the file and shows the icon.
			if (rlCode != null && rlCode.intValue() == 0) {
				notifyDataSetChanged();
			}
		}

	}
	
	class ViewHolder {
		ImageView ivIcon;
		ImageView ivArrow;
		TextView tvName;
	}

}
