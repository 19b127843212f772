/*
 * Holds a list of popular sites loaded once from a bundled resource and returns the entries that
 * match a typed word. loadSites must run before getSites returns anything. It parses "name;url"
 * lines into SearchDataItem entries. getSites takes up to max matches in file order, then moves
 * those whose name starts with the word to the front.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 
 * TopSites提示
 *
 */
public class TopSites {

	private static final String TAG = "QQ_Browser_TopSites";

	private static TopSites mInstance = null;

	private static final String TOP_URL_FILE_NAME = "top_urls";
	
	private static final String DEFAULT_TOP_URL_FILE_NAME = "top500.dat";
	
	private ArrayList<SearchDataItem> mSites = null;

	public static TopSites getInstance() {
		if (mInstance == null) {
			synchronized (TopSites.class) {
				if (mInstance == null) {
					mInstance = new TopSites();
				}
			}
		}

		return mInstance;
	}

	public TopSites() {
	}

	/**
	 * Returns null for an empty word, max below 1, an unloaded or empty site list, no matches (the
	 * list stays null) or any exception. The word "." matches every entry, so it yields the first
	 * max sites.
	 */
	public ArrayList<SearchDataItem> getSites(String word, int max) {
		if (StringUtils.isEmpty(word) || max < 1 || mSites == null || mSites.size() < 1) {
			return null;
		}

		try {
			
			long start = System.currentTimeMillis();

			ArrayList<SearchDataItem> list = null;

			for (SearchDataItem item : mSites) {
				if (item.filter(word) || word.equalsIgnoreCase(".")) {
					if (list == null) {
						list = new ArrayList<SearchDataItem>();
					}
					list.add(item);

					if (list.size() >= max) {
						break;
					}
				}
			}

			return sortItemList(word, list);

		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Loads only while mSites is null; a failed load leaves an empty list, so later calls do not
	 * retry.
	 */
	public void loadSites() {
		long start = System.currentTimeMillis();
		
		if (mSites == null) {
			mSites = loadDefaultTopUrls();
		}
	}

	private ArrayList<SearchDataItem> loadDefaultTopUrls() {
		ArrayList<SearchDataItem> list = new ArrayList<SearchDataItem>();

		String str = null;

		InputStream in = null;
		try {
			in = TESResources.getTop500SitesStream();

			byte[] bytes = null;
			if (in != null) {
				bytes = FileUtils.toByteArray(in);
			}

			if (bytes != null) {
				str = new String(bytes, "UTF-8");

				if (str != null) {
					str = str.trim();
				}
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		

		if (StringUtils.isEmpty(str)) {
			return list;
		}

		// Lines must be separated by "\r\n"; with other separators the whole file is one line.
		String[] array = str.split("\r\n");
		if (array == null || array.length < 1) {
			return list;
		}

		int len = array.length;

		SearchDataItem item = null;
		String line = null;
		String[] infos = null;
		for (int i = 0; i < len; i++) {
			line = array[i];

			if (StringUtils.isEmpty(line)) {
				continue;
			}

			infos = line.split(";");

			if (infos == null || infos.length < 2 || StringUtils.isEmpty(infos[0])
					|| StringUtils.isEmpty(infos[1])) {
				continue;
			}

			String url = infos[1];
			String host = null;
			if (url.startsWith("http://")) {
				host = url.substring("http://".length());
			}

			item = new SearchDataItem(infos[0].trim(), infos[1].trim(), 6);
			list.add(item);
		}

		return list;
	}

	/**
	 * A stable partition: prefix matches go in at index start in their original order. For
	 * example, [a(no), b(yes), c(yes)] becomes [b, c, a].
	 */
	private ArrayList<SearchDataItem> sortItemList(String word, ArrayList<SearchDataItem> list) {
		if (StringUtils.isEmpty(word) || list == null || list.size() <= 0) {
			return list;
		}

		ArrayList<SearchDataItem> nlist = new ArrayList<SearchDataItem>();

		SearchDataItem item = null;

		int start = 0;

		for (int i = 0; i < list.size(); i++) {
			item = list.get(i);
			if (item == null) {
				continue;
			}

			// 名称以关键字开头的条目排在前面
			if (item.isNameStartWith(word)) {
				nlist.add(start, item);
				start++;
			} else {
				nlist.add(item);
			}
		}

		return nlist;
	}

	/**
	 * Lowercases the url, then checks for an m., 3g., mob. or wap. prefix; null or empty gives
	 * false.
	 */
	private static boolean isMobileUrl(String url) {
		boolean is = false;
		if (!StringUtils.isEmpty(url)) {
			url = url.toLowerCase();
			is = (url.startsWith("m.") || url.startsWith("3g.") || url.startsWith("mob.") || url.startsWith("wap."));
		}
		return is;
	}
	
	/**
	 * True if any non-null item's name starts with the word; list must not be null.
	 */
	private boolean getGroupPriority(String word, ArrayList<SearchDataItem> list){
		for (SearchDataItem item: list){
			if(item!=null && item.isNameStartWith(word)){
				return true;
			}
		}
		return false;
	}
}
