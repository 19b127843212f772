/*
 * Keeps three SQLite tables in one database: episodes keyed by drama id and episode number, one
 * visit row per video id, and the type of each drama. Every visit write goes through updateVisit,
 * which creates the row on first use and then updates only the columns it is given. Separate
 * setters (clarity, favourite, played time, episode jump) therefore add to one row without erasing
 * each other. Readers map the first matching row into the export data classes and return null on
 * an empty key or no match. The public methods take this object's lock around each database call.
 */
package com.tencent.mtt.video.internal.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.tencent.mtt.video.browser.export.data.H5VideoDramaInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoVisitInfo;

/**
 * The local video database: the episodes of each drama (series), the dramas, and per video the
 * last visit (time, episode, played time, chosen definition, favourite).
 */
public class H5VideoDataManager extends SQLiteOpenHelper {

	static final String DB_NAME = "h5video.db";
	static final int DB_VERSION = 1;
	static final String T_EPISODE = "episode";
	static final String T_VISIT = "visit";
	static final String T_DRAMA = "drama";

	public H5VideoDataManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The key (drama_id, sub_id) allows one row per episode number of a drama; saveEpisodeInfo
		// writes with CONFLICT_REPLACE, so saving another video under the same drama and number
		// replaces the older row whole.
		db.execSQL("CREATE TABLE " + T_EPISODE + " (video_id TEXT, drama_id TEXT, sub_id INTEGER, drama_type INTEGER,"
				+ " drama_name TEXT, title TEXT, video_from TEXT, video_url TEXT, web_url TEXT, played_time INTEGER,"
				+ " PRIMARY KEY (drama_id, sub_id))");
		// One row per video_id; the row is first created by updateVisit with only its id and then
		// filled column by column.
		db.execSQL("CREATE TABLE " + T_VISIT + " (video_id TEXT PRIMARY KEY, drama_id TEXT, sub_id INTEGER,"
				+ " drama_hd INTEGER, visit_time INTEGER, played_time INTEGER, favorite INTEGER, crossed INTEGER)");
		db.execSQL("CREATE TABLE " + T_DRAMA + " (drama_id TEXT PRIMARY KEY, drama_type INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns null for an empty id or when the video has no visit row; favorite is stored as an
	 * integer, and any non-zero value reads as true.
	 */
	public synchronized H5VideoVisitInfo getVideoVisitInfo(String videoId) {
		if (TextUtils.isEmpty(videoId))
			return null;
		Cursor c = null;
		try {
			c = getReadableDatabase().query(T_VISIT, null, "video_id=?", new String[] { videoId }, null, null, null);
			if (!c.moveToFirst())
				return null;
			H5VideoVisitInfo info = new H5VideoVisitInfo();
			info.mVideoId = videoId;
			info.mDramaId = c.getString(c.getColumnIndex("drama_id"));
			info.mSubId = c.getInt(c.getColumnIndex("sub_id"));
			info.mDramaHD = c.getInt(c.getColumnIndex("drama_hd"));
			info.mVisitTime = c.getLong(c.getColumnIndex("visit_time"));
			info.mPlayedTime = c.getInt(c.getColumnIndex("played_time"));
			info.mFavorite = c.getInt(c.getColumnIndex("favorite")) != 0;
			return info;
		} finally {
			// Runs on every exit, including the early null return, so the cursor is closed whether
			// or not a row was found.
			if (c != null)
				c.close();
		}
	}

	/** Inserts the visit row of videoId if there is none, then updates it with values. */
	synchronized void updateVisit(String videoId, ContentValues values) {
		if (TextUtils.isEmpty(videoId))
			return;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues init = new ContentValues();
		init.put("video_id", videoId);
		// CONFLICT_IGNORE leaves an existing row untouched and otherwise adds a row holding only
		// video_id. The update below then writes just the keys in values. For example, setFavorite
		// on a never-visited video yields a row with favorite 1 and every other column empty.
		db.insertWithOnConflict(T_VISIT, null, init, SQLiteDatabase.CONFLICT_IGNORE);
		db.update(T_VISIT, values, "video_id=?", new String[] { videoId });
	}

	public void recordEpisodeJump(String videoId, String dramaId, int subId, boolean crossed) {
		ContentValues v = new ContentValues();
		v.put("drama_id", dramaId);
		v.put("sub_id", subId);
		v.put("crossed", crossed ? 1 : 0);
		// Stamps the wall-clock time in ms, so a jump to another episode also counts as the latest
		// visit.
		v.put("visit_time", System.currentTimeMillis());
		updateVisit(videoId, v);
	}

	public synchronized void saveDramaInfo(H5VideoDramaInfo dramaInfo) {
		// A drama without an id is not stored; a second save of the same id replaces its type.
		if (dramaInfo == null || TextUtils.isEmpty(dramaInfo.mDramaId))
			return;
		ContentValues v = new ContentValues();
		v.put("drama_id", dramaInfo.mDramaId);
		v.put("drama_type", dramaInfo.mDramaType);
		getWritableDatabase().insertWithOnConflict(T_DRAMA, null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Stores the episode in its drama; with visit set, it also becomes the video's last visit. */
	public void saveEpisodeInfo(H5VideoEpisodeInfo episode, boolean visit) {
		if (episode == null)
			return;
		// Episodes without a drama id are kept out of the episode table, but with visit set they
		// still update the visit row, then with an empty drama id.
		if (!TextUtils.isEmpty(episode.mDramaId)) {
			ContentValues v = new ContentValues();
			v.put("video_id", episode.mVideoId);
			v.put("drama_id", episode.mDramaId);
			v.put("sub_id", episode.mSubId);
			v.put("drama_type", episode.mDramaType);
			v.put("drama_name", episode.mDramaName);
			v.put("title", episode.mTitle);
			v.put("video_from", episode.mVideoFrom);
			v.put("video_url", episode.mVideoUrl);
			v.put("web_url", episode.mWebUrl);
			v.put("played_time", episode.mPlayedTime);
			synchronized (this) {
				getWritableDatabase().insertWithOnConflict(T_EPISODE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
		if (visit) {
			ContentValues v = new ContentValues();
			v.put("drama_id", episode.mDramaId);
			v.put("sub_id", episode.mSubId);
			v.put("played_time", episode.mPlayedTime);
			v.put("visit_time", System.currentTimeMillis());
			// updateVisit returns silently when the episode has no video id, so such an episode
			// never gets a visit row.
			updateVisit(episode.mVideoId, v);
		}
	}

	/** The visit's played time, and the episode's, which a later play of the episode starts from. */
	public void savePlayedTime(String videoId, int playedTime) {
		if (TextUtils.isEmpty(videoId))
			return;
		ContentValues v = new ContentValues();
		v.put("played_time", playedTime);
		v.put("visit_time", System.currentTimeMillis());
		updateVisit(videoId, v);
		// Updates every episode row carrying this video id, which may be none, so the next play of
		// that episode starts from playedTime.
		ContentValues e = new ContentValues();
		e.put("played_time", playedTime);
		synchronized (this) {
			getWritableDatabase().update(T_EPISODE, e, "video_id=?", new String[] { videoId });
		}
	}

	/** The definition (clarity) last chosen for the video; read back as H5VideoVisitInfo.mDramaHD. */
	public void setVideoClarity(String videoId, int clarity) {
		ContentValues v = new ContentValues();
		v.put("drama_hd", clarity);
		updateVisit(videoId, v);
	}

	public void setVideoQuality(String videoId, int quality) {
		// Writes the same drama_hd column as setVideoClarity, so whichever of the two runs last
		// decides the stored definition.
		setVideoClarity(videoId, quality);
	}

	public void setFavorite(String videoId, boolean favorite) {
		ContentValues v = new ContentValues();
		v.put("favorite", favorite ? 1 : 0);
		updateVisit(videoId, v);
	}

	public synchronized H5VideoEpisodeInfo getEpisode(String dramaId, int subId) {
		if (TextUtils.isEmpty(dramaId))
			return null;
		// subId is bound as a string argument, as the query API takes only strings.
		return queryEpisode("drama_id=? AND sub_id=?", new String[] { dramaId, String.valueOf(subId) });
	}

	/** The episode whose video or page URL is url. */
	public synchronized H5VideoEpisodeInfo getEpisodeByUrl(String url) {
		if (TextUtils.isEmpty(url))
			return null;
		// The same url is compared against both the video URL and the page URL.
		return queryEpisode("video_url=? OR web_url=?", new String[] { url, url });
	}

	H5VideoEpisodeInfo queryEpisode(String where, String[] args) {
		Cursor c = null;
		try {
			// Ordered by sub_id with a limit of "1", so when several rows match, the lowest
			// episode number wins. For example, a URL found in episodes 3 and 7 returns episode 3.
			c = getReadableDatabase().query(T_EPISODE, null, where, args, null, null, "sub_id", "1");
			if (!c.moveToFirst())
				return null;
			H5VideoEpisodeInfo e = new H5VideoEpisodeInfo();
			e.mVideoId = c.getString(c.getColumnIndex("video_id"));
			e.mDramaId = c.getString(c.getColumnIndex("drama_id"));
			e.mSubId = c.getInt(c.getColumnIndex("sub_id"));
			e.mDramaType = c.getInt(c.getColumnIndex("drama_type"));
			e.mDramaName = c.getString(c.getColumnIndex("drama_name"));
			e.mTitle = c.getString(c.getColumnIndex("title"));
			e.mVideoFrom = c.getString(c.getColumnIndex("video_from"));
			e.mVideoUrl = c.getString(c.getColumnIndex("video_url"));
			e.mWebUrl = c.getString(c.getColumnIndex("web_url"));
			e.mPlayedTime = c.getInt(c.getColumnIndex("played_time"));
			return e;
		} finally {
			if (c != null)
				c.close();
		}
	}
}
