/*
 * Audio playlist screen built around one MediaPlayer. onCreate parses the "path" extra into
 * parallel names and urls lists whose indexes match the list rows, and play(index) resets the
 * player and prepares that track asynchronously. onPrepared starts playback and sets prepared, and
 * onCompletion moves on to the next index. onError and failed clear prepared, so the play button
 * restarts a track that never got ready. The player is released in onDestroy.
 */
package com.campus.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.dj.bagui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of audio tracks: extra "path" is "name,url,duration;name,url,duration;...", extra "paly_num"
 * the track to start with. A track plays to its end and the next one follows; the list, previous / next and
 * pause / play pick what plays.
 */
public class ResourceAudio extends BaseActivity implements View.OnClickListener {

	private final List<String> names = new ArrayList<String>();
	private final List<String> urls = new ArrayList<String>();
	/**
	 * Index of the chosen track in names and urls; it stays -1 until a track is picked, and while
	 * it is -1 the play button does nothing.
	 */
	private int current = -1;
	private MediaPlayer player;
	/**
	 * True only between onPrepared and the next play, error or failure; while it is false the play
	 * button reloads the track instead of calling pause or start.
	 */
	private boolean prepared;
	private TextView nameView;
	private Button playButton;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_audio);
		String path = getIntent().getStringExtra("path");
		List<String> rows = new ArrayList<String>();
		// Example: "A,u1,3:20;B,u2,0" gives names A and B and rows "A  3:20" and "B". A duration
		// of 0 or an empty one is not shown, and a piece with fewer than two fields is skipped, so
		// the indexes stay aligned.
		for (String track : (path == null ? "" : path).split(";")) {
			String[] f = track.split(",");
			if (f.length >= 2) {
				names.add(f[0]);
				urls.add(f[1]);
				String duration = f.length > 2 ? f[2].trim() : "";
				rows.add(duration.length() > 0 && !"0".equals(duration) ? f[0] + "  " + duration : f[0]);
			}
		}
		nameView = (TextView) findViewById(R.id.audio_name);
		playButton = (Button) findViewById(R.id.audio_play);
		listView = (ListView) findViewById(R.id.audio_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				play(position);
			}
		});
		findViewById(R.id.audio_back).setOnClickListener(this);
		findViewById(R.id.audio_prev).setOnClickListener(this);
		findViewById(R.id.audio_next).setOnClickListener(this);
		playButton.setOnClickListener(this);

		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				mp.start();
				playButton.setText("暂停");
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Advances automatically. After the last track the label turns back, but prepared
				// stays true, so the play button calls start and replays that track from its
				// beginning.
				if (current + 1 < urls.size()) {
					play(current + 1);
				} else {
					playButton.setText("播放");
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				failed();
				// Returning true marks the error as handled, so MediaPlayer does not also call
				// onCompletion and skip on to the next track.
				return true;
			}
		});
		if (!urls.isEmpty()) {
			int start = getIntent().getIntExtra("paly_num", 0);
			play(start >= 0 && start < urls.size() ? start : 0);
		}
	}

	/** Plays track index from its start. */
	private void play(int index) {
		current = index;
		prepared = false;
		nameView.setText(names.get(index));
		// Keeps the list's single-choice mark on the track now playing, also when it was picked by
		// prev, next or the automatic advance.
		listView.setItemChecked(index, true);
		playButton.setText("暂停");
		try {
			// reset is required before setDataSource on a player that already held a track;
			// prepareAsync keeps the UI thread free until onPrepared.
			player.reset();
			player.setDataSource(urls.get(index));
			player.prepareAsync();
		} catch (Exception e) {
			failed();
		}
	}

	private void failed() {
		prepared = false;
		playButton.setText("播放");
		Toast.makeText(this, "无法播放：" + names.get(current), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.audio_back:
			finish();
			break;
		case R.id.audio_prev:
			if (current > 0) {
				play(current - 1);
			}
			break;
		case R.id.audio_next:
			if (current + 1 < urls.size()) {
				play(current + 1);
			}
			break;
		case R.id.audio_play:
			if (current < 0) {
				break;
			}
			if (!prepared) {
				// Covers a track that is still preparing or one that failed: it is loaded again
				// from its start.
				play(current);
			} else if (player.isPlaying()) {
				player.pause();
				playButton.setText("播放");
			} else {
				player.start();
				playButton.setText("暂停");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		player.release();
		super.onDestroy();
	}
}
