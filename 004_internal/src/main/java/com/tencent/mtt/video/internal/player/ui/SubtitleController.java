package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.video.internal.player.H5VideoPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Subtitles of a local video: the SubRip files (.srt) beside it with the same base name
 * ("movie.srt", "movie.en.srt" ...). While the video plays, the cue at the current position is
 * sent to the player (message 128), which shows it in a text line at the bottom of the video.
 */
public class SubtitleController {

	static final int TICK_MS = 200;

	static class Cue {
		int start;
		int end;
		String text;
	}

	final Context context;
	final H5VideoPlayer player;
	private final ArrayList<File> files = new ArrayList<File>();
	private ArrayList<Cue> cues = new ArrayList<Cue>();
	private int index = -1;
	private TextView view;
	private boolean playing;
	private String shown = "";
	private boolean adjustSize;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!playing || player.isReleased())
				return;
			String text = cueAt(player.getCurrentPosition());
			if (!text.equals(shown))
				player.sendHandlerMessage(128, text);
			handler.postDelayed(this, TICK_MS);
		}
	};

	public SubtitleController(Context context, H5VideoPlayer player) {
		this.context = context;
		this.player = player;
	}

	/** Finds the subtitle files of the local video at path and loads the first. */
	public void setDataSource(String path) {
		files.clear();
		if (path == null)
			return;
		if (path.startsWith("file://"))
			path = path.substring("file://".length());
		File video = new File(path);
		File dir = video.getParentFile();
		String name = video.getName();
		int dot = name.lastIndexOf('.');
		String base = (dot > 0 ? name.substring(0, dot) : name).toLowerCase(Locale.US);
		File[] list = dir == null ? null : dir.listFiles();
		if (list != null) {
			for (File f : list) {
				String n = f.getName().toLowerCase(Locale.US);
				if (n.startsWith(base) && n.endsWith(".srt"))
					files.add(f);
			}
		}
		if (files.isEmpty())
			return;
		switchSubtitle(1);
		player.setSubtitleInfo(files.size(), 1);
	}

	public int getSubtitleCount() {
		return files.size();
	}

	/** Shows the subtitles of file number i, counted from 1; 0 turns them off. */
	public void switchSubtitle(int i) {
		index = i;
		cues = (i >= 1 && i <= files.size()) ? parse(files.get(i - 1)) : new ArrayList<Cue>();
		if (index < 1)
			showTextSubtitle("");
	}

	static int parseTime(String t) {
		// hh:mm:ss,mmm
		String[] p = t.trim().replace('.', ',').split("[:,]");
		if (p.length < 4)
			return -1;
		try {
			return ((Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1])) * 60 + Integer.parseInt(p[2])) * 1000
					+ Integer.parseInt(p[3]);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static ArrayList<Cue> parse(File file) {
		ArrayList<Cue> result = new ArrayList<Cue>();
		BufferedReader r = null;
		try {
			r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			Cue cue = null;
			StringBuilder text = new StringBuilder();
			while ((line = r.readLine()) != null) {
				if (line.contains("-->")) {
					String[] t = line.split("-->", -1);
					cue = new Cue();
					cue.start = parseTime(t[0]);
					cue.end = parseTime(t[1]);
					text.setLength(0);
				} else if (line.trim().length() == 0) {
					if (cue != null && cue.start >= 0) {
						cue.text = text.toString();
						result.add(cue);
					}
					cue = null;
				} else if (cue != null) {
					if (text.length() > 0)
						text.append('\n');
					text.append(line.replaceAll("<[^>]*>", ""));
				}
			}
			if (cue != null && cue.start >= 0) {
				cue.text = text.toString();
				result.add(cue);
			}
		} catch (IOException e) {
		} finally {
			if (r != null)
				try {
					r.close();
				} catch (IOException e) {
				}
		}
		return result;
	}

	String cueAt(int position) {
		for (Cue c : cues)
			if (position >= c.start && position < c.end)
				return c.text;
		return "";
	}

	/** Puts the subtitle line over the video. */
	public void addSubtitleView() {
		if (view == null) {
			view = new TextView(context);
			view.setTextColor(Color.WHITE);
			view.setShadowLayer(2f, 1f, 1f, Color.BLACK);
			view.setGravity(Gravity.CENTER);
		}
		if (view.getParent() == null)
			player.addVideoView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		view.setVisibility(View.VISIBLE);
		if (adjustSize) {
			adjustSize = false;
			view.setTextSize(player.isFullscreen() ? 20 : 14);
		}
	}

	public void hideSubtitleView() {
		if (view != null)
			view.setVisibility(View.GONE);
	}

	public void showTextSubtitle(String text) {
		shown = text == null ? "" : text;
		if (view != null)
			view.setText(shown);
	}

	public void setPlay() {
		playing = true;
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	public void setPause() {
		playing = false;
		handler.removeCallbacks(tick);
	}

	/** After a seek the line is cleared until the cue at the new place comes. */
	public void seekReset() {
		showTextSubtitle("");
	}

	/** The text size is fitted to the screen mode the next time the line is shown. */
	public void setAdjustSubtitleSizeFlag() {
		adjustSize = true;
	}

	public void releaseNativeSubSource() {
		setPause();
		cues = new ArrayList<Cue>();
		files.clear();
		if (view != null)
			player.removeVideoView(view);
	}
}
