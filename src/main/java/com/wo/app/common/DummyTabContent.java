/*
 * Supplies TabHost with a new blank View for any tag. Each tab still needs content, while the
 * visible pages come from Fragments.
 */
package com.wo.app.common;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * TabHost的空内容，实际页面由Fragment显示
 */
public class DummyTabContent implements TabHost.TabContentFactory {

	private Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		return new View(mContext);
	}
}
