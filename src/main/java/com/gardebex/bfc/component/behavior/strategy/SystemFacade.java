/*
 * Gives ReportStrategy its preference storage, record counting and clock.
 */
package com.gardebex.bfc.component.behavior.strategy;

import android.content.Context;

/**
 * 系统交互工具
 * 
 *
 */
public interface SystemFacade {

	void saveSharedPreferences();

	void readSharedPreferences();

	int getDatebaseRecordCounter(Context mContext);

	long getCurrentTime();
}
