/*
 * Loads the home banners on a worker thread. excueThread decides whether a fetch is due, posts
 * usercode to the banner address and hands the answer text to getJsonData. getJsonData downloads
 * every picture in turn through download, then replaces the stored banners and announces them. All
 * network and database work, and the event post, happen on that worker thread.
 */
package com.mx.torvazo.asynctask;

import android.content.Context;
import android.util.Base64;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.torvazo.Interceptor.IHomepageEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.StudyNews;
import com.mx.torvazo.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页轮播图: fetches the home banners (main.action, list[].{picturePath,url}), downloads each
 * picture and stores it in NewsDb as Base64 text with its link, then posts IHomepageEvent(eNewsPic).
 * A banner whose picture cannot be had is left out.
 */
public class GetNewsPic {

	/**
	 * Time of the last fetch that was not a first view, shared by all instances; 0 means none yet,
	 * so the first throttled call always passes.
	 */
	private static long lPicTime = 0;
	private String mJid;
	private Context mContext;
	private final HttpUtils http = new HttpUtils();
	private boolean ISFIRSTVIEW = false;

	public GetNewsPic(String jid, Context context, boolean isFirstView) {
		this.mJid = jid;
		this.mContext = context;
		ISFIRSTVIEW = isFirstView;
	}

	public void excueThread() {
		if (!StudyApplication.mIsNetConnect) {
			return;
		}
		// Outside the first view a fetch runs at most once a minute: with the last one at 10 000
		// ms, a call at 55 000 ms gives 45 000 < 60 000 and returns.
		if (!ISFIRSTVIEW && System.currentTimeMillis() - lPicTime < 1 * 60 * 1000) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams p = new RequestParams();
				p.addBodyParameter("usercode", mJid);
				try {
					ResponseStream stream = http.sendSync(HttpRequest.HttpMethod.POST,
							StudyApplication.GET_NEWS_PIC, p);
					getJsonData(stream.readString());
					// Only a completed request restarts the minute; first-view fetches leave it
					// alone, and a failed request leaves the next call free to retry.
					if (!ISFIRSTVIEW) {
						lPicTime = System.currentTimeMillis();
					}
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void getJsonData(String data) {
		if (data == null || data.length() == 0) {
			return;
		}
		try {
			JSONObject jObject = new JSONObject(data);
			String ret = PreferencesUtils.isNull(jObject, "ret");
			if (ret.equals("false")) {
				return;
			}
			JSONArray listArray = jObject.getJSONArray("list");
			List<StudyNews> list = new ArrayList<StudyNews>();
			for (int i = 0; i < listArray.length(); i++) {
				JSONObject jsonObject = listArray.getJSONObject(i);
				byte[] image = download(PreferencesUtils.isNull(jsonObject, "picturePath"));
				if (image == null || image.length == 0) {
					continue;
				}
				StudyNews news = new StudyNews();
				news.setImageBmp(Base64.encodeToString(image, Base64.DEFAULT));
				news.setContentUrl(PreferencesUtils.isNull(jsonObject, "url"));
				list.add(news);
			}
			// The list replaces the stored banners even when every download failed and it is
			// empty; only a ret of "false" or an exception keeps the old rows.
			DBManager.Instance(mContext).getNewsDb().replaceHomemain(list);
			EventBus.getDefault().post(new IHomepageEvent(IHomepageEvent.eNews.eNewsPic, list));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The bytes at url, or null. */
	private static byte[] download(String url) {
		if (url.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and each read wait at most 15 s; banners are fetched one after another, so a
			// slow picture delays the whole list.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
