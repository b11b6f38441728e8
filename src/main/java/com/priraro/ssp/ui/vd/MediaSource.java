/*
 * Holds the playback addresses of one media item in insertion order, with index choosing the
 * current one, plus a title and request settings. JZMediaSystem.prepare reads getCurrentUrl,
 * headers and looping when building its player, and both constructors start index at 0.
 */
package com.priraro.ssp.ui.vd;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 媒体源：按顺序保存的播放地址、标题和请求头
 */
public class MediaSource {
	
	/**
	 * Insertion-ordered, so getUrlAt can count positions; values come back as Object and may be of
	 * any type.
	 */
	public LinkedHashMap urls = new LinkedHashMap();
	
	public String title = "";
	public HashMap<String, String> headers = new HashMap<>();
	public boolean looping = false;
	public int index;

	public MediaSource(String url, String title) {
		// The single-URL constructor stores it under a fixed key, so the source holds exactly one
		// address, at index 0.
		this.urls.put("URL_KEY_DEFAULT", url);
		this.title = title;
		index = 0;
	}
	
	public Object getCurrentUrl() {
		return getUrlAt(index);
	}
	
	/**
	 * Walks the keys counting from 0; with two entries, index 1 returns the second value added,
	 * and an index past the end or below 0 gives null.
	 */
	public Object getUrlAt(int index) {
		int i = 0;
		for(Object key : urls.keySet()) {
			if(i == index) {
				return urls.get(key);
			}
			i++;
		}
		return null;
	}
	
	public boolean containsUrl(Object obj) {
		if(obj != null)
			return urls.containsValue(obj);
		return false;
	}
	
	/**
	 * Copies the URL entries into a new map and keeps the title, but headers and looping start at
	 * their defaults and index returns to 0.
	 */
	public MediaSource copy() {
		LinkedHashMap urls = new LinkedHashMap();
		urls.putAll(this.urls);
		return new MediaSource(urls, title);
	}

	public MediaSource(LinkedHashMap urls, String title) {
		this.urls.clear();
		this.urls.putAll(urls);
		this.title = title;
		index = 0;
	}
}
