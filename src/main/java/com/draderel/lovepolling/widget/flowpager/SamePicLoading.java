/*
 * Keeps track of URLs whose images are being loaded, and tells the registered listeners when a URL
 * finishes.
 */
package com.draderel.lovepolling.widget.flowpager;

import java.util.ArrayList;
import java.util.List;

class SamePicLoading {
	/**
	 * A list rather than a set, so a URL added twice needs two remove calls before hasPath returns
	 * false.
	 */
	public List<String> paths = new ArrayList<String>();
	public List<OnLoadingFinish> loaded = new ArrayList<OnLoadingFinish>();

	public void add(String url) {
		paths.add(url);
	}

	public void remove(String url) {
		// Every listener is told about the URL even if it was not in the list, and listeners are
		// kept for good once registered.
		paths.remove(url);
		for (OnLoadingFinish loading : loaded)
			loading.loadFinish(url);
	}

	public boolean hasPath(String url) {
		return paths.contains(url);
	}

	public void setOnLoadingFinish(OnLoadingFinish loading) {
		loaded.add(loading);
	}

	public static interface OnLoadingFinish {
		void loadFinish(String url);
	}
}
