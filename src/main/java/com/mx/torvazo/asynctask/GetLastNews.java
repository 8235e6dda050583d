/*
 * Fetches the single latest news entry for a user on a background thread, stores it in the local
 * news database and broadcasts it on the default EventBus as an IHomepageEvent. excueThread is the
 * entry point. It skips the work when offline, and also, unless this is a first view, when
 * StudyConnectionAdapter's shared lNewsTime shows a fetch less than a minute ago. It then runs a
 * blocking request and passes the body to getJsonData. Results reach listeners only through the
 * database and the event; errors are printed and dropped.
 */
package com.mx.torvazo.asynctask;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.torvazo.Interceptor.IHomepageEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.kernel.StudyConnectionAdapter;
import com.mx.torvazo.model.NewsData;
import com.mx.torvazo.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetLastNews {

	private String mJid;
	private Context mContext;
	private final HttpUtils http = new HttpUtils();
	/**
	 * When true, the one-minute throttle is skipped and lNewsTime is neither checked nor updated.
	 */
	private boolean ISFIRSTVIEW = false;

	public GetLastNews(String jid, Context context, boolean isFirstView) {
		this.mJid = jid;
		this.mContext = context;
		ISFIRSTVIEW = isFirstView;
	}

	public void excueThread() {
		if (!StudyApplication.mIsNetConnect) {
			return;
		}
		if (!ISFIRSTVIEW) {
			// 1 * 60 * 1000 = 60000 ms. A last fetch 45 s ago returns here; one 61 s ago proceeds.
			if (System.currentTimeMillis() - StudyConnectionAdapter.instance().lNewsTime < 1 * 60 * 1000) {
				return;
			}
		}
		// sendSync blocks, so the request runs on its own thread; parsing, the database insert and
		// the EventBus post all happen on that thread as well.
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams p = new RequestParams();
				p.addBodyParameter("usercode", mJid);
				p.addBodyParameter("pageIndex", "1");
				// Requests one entry, which matches getJsonData reading only index 0.
				p.addBodyParameter("count", "1");
				p.addBodyParameter("recommend", "0");

				try {
					ResponseStream stream = http.sendSync(
							HttpRequest.HttpMethod.POST,
							"http://app.portal.example/get_sendnews.action", p);
					try {
						String data = stream.readString();
						getJsonData(data);
						if (!ISFIRSTVIEW) {
							// The timestamp advances once the body is read, even if getJsonData
							// failed inside, since it catches its own errors. An HttpException or
							// IOException leaves it unchanged, so the next call tries again.
							StudyConnectionAdapter.instance().lNewsTime = System.currentTimeMillis();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (HttpException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Public and self-contained. It returns without effect on a null or empty body, on a missing
	 * "ret", or on "ret" equal to "false".
	 */
	public void getJsonData(String data) {
		if (data == null || data.length() == 0) {
			return;
		}
		try {
			JSONObject jObject = new JSONObject(data);
			String ret = PreferencesUtils.isNull(jObject, "ret");

			if (ret == null || ret.equals("false")) {
				return;
			}

			JSONArray listArray = jObject.getJSONArray("list");
			// only the first (latest) news item is used
			int i = 0;
			// An empty list stores and posts nothing.
			if (i < listArray.length()) {
				NewsData newsData = new NewsData();
				JSONObject jsonObject = listArray.getJSONObject(i);
				String id = PreferencesUtils.isNull(jsonObject, "id");
				String title = PreferencesUtils.isNull(jsonObject, "title");
				String picturePath = PreferencesUtils.isNull(jsonObject,
						"picturePath");
				String contents = PreferencesUtils.isNull(jsonObject, "contents");
				String summary = PreferencesUtils.isNull(jsonObject, "summary");
				String Recommended = PreferencesUtils.isNull(jsonObject,
						"recommended");
				String Url = PreferencesUtils.isNull(jsonObject, "url");
				String SendUsercode = PreferencesUtils.isNull(jsonObject,
						"sendUsercode");
				String Sendusername = PreferencesUtils.isNull(jsonObject,
						"sendusername");
				String Sendheadphoto = PreferencesUtils.isNull(jsonObject,
						"sendheadphoto");
				String Sendtype = PreferencesUtils.isNull(jsonObject,
						"sendtype");
				String SendOrgid = PreferencesUtils.isNull(jsonObject,
						"sendOrgid");
				String Sendorgname = PreferencesUtils.isNull(jsonObject,
						"sendorgname");
				String Areaid = PreferencesUtils.isNull(jsonObject, "areaid");
				String Areaname = PreferencesUtils.isNull(jsonObject,
						"areaname");
				String Sendtime = PreferencesUtils.isNull(jsonObject,
						"sendtime");
				String Differencetime = PreferencesUtils.isNull(jsonObject,
						"differencetime");

				newsData.setId(id);
				newsData.setTitle(title);
				newsData.setPicturePath(picturePath);
				newsData.setContents(contents);
				newsData.setSummary(summary);
				// Parsed only when non-empty; otherwise recommended keeps NewsData's default.
				if (Recommended.length() > 0) {
					newsData.setRecommended(Integer.valueOf(Recommended));
				}
				newsData.setNewsUrl(Url);
				newsData.setSendusername(Sendusername);
				newsData.setSendUsercode(SendUsercode);
				newsData.setSendheadphoto(Sendheadphoto);
				newsData.setSendtype(Sendtype);
				newsData.setSendOrgid(SendOrgid);
				newsData.setSendorgname(Sendorgname);
				newsData.setAreaid(Areaid);
				newsData.setAreaname(Areaname);
				newsData.setSendtime(Sendtime);
				newsData.setDifferencetime(Differencetime);
				List<NewsData> ls = new ArrayList<NewsData>();
				ls.add(newsData);
				// Any non-zero recommended value is stored with flag 1: "0" inserts with 0, while
				// "1" or "2" insert with 1.
				if (newsData.getRecommended() == 0) {
					DBManager.Instance(mContext).getNewsDb().insertNewsLis(ls, 0, "0");
				} else {
					DBManager.Instance(mContext).getNewsDb().insertNewsLis(ls, 1, "0");
				}
				// Posted after the insert, so the row is already written when subscribers receive
				// the event.
				EventBus.getDefault().post(new IHomepageEvent(IHomepageEvent.eNews.eNewsContent, newsData));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
