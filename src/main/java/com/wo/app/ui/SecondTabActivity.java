/*
 * Tab screen whose tabs come from a TabItem list passed in the intent.
 */
package com.wo.app.ui;

import android.os.Bundle;

import com.wo.app.bean.TabItem;

import java.util.ArrayList;

/**
 * 第二个tab选项
 */
public class SecondTabActivity extends FragmentTabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Filled before super.onCreate, so mItems already holds these tabs when the base onCreate
		// runs.
		mItems.clear();
		ArrayList<TabItem> items = getIntent().getParcelableArrayListExtra(TabItem.class.getName());
		mItems.addAll(items);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
