// Stand-in for MDX's StatisticalService (usage statistics): not rebuilt; its calls do nothing.
package com.mdx.mobile.entity.statistic;

import android.content.Context;

public class StatisticalService {
	private static final StatisticalService INSTANCE = new StatisticalService();

	public static StatisticalService getInstance(Context context) {
		return INSTANCE;
	}

	public void addAppStartEvent() {
	}

	public void reportStatistical() {
	}
}
