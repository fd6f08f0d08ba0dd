/*
 * Main screen with four fragment tabs that remembers the selected tab across pause and resume
 * through the TAB_ID property. mItems is filled before super.onCreate is called. The back key
 * exits through UIHelper, and an update check runs on create when appContext.isCheckUp() allows
 * it.
 */
package com.wo.app.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.wo.app.AppConfig;
import com.wo.app.AppContext;
import com.wo.app.R;
import com.wo.app.bean.TabItem;
import com.wo.app.common.UIHelper;
import com.wo.app.common.UpdateManager;
import com.wo.app.fragment.CommunicateReportFragment;
import com.wo.app.fragment.HomeFragment;
import com.wo.app.fragment.LiuyanFragment;
import com.wo.app.fragment.PersonalFragment;

public class MainActivity extends FragmentTabActivity {

	private AppContext appContext = AppContext.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mItems.add(new TabItem("主页", R.drawable.widget_tab_bar_home,
				R.drawable.tab_item_bg, HomeFragment.class));
		mItems.add(new TabItem("通讯报障",R.drawable.widget_tab_bar_dingwei,R.drawable.tab_item_bg, CommunicateReportFragment.class));
		mItems.add(new TabItem("留言板", R.drawable.widget_tab_bar_liuyan,
				R.drawable.tab_item_bg, LiuyanFragment.class));	
		mItems.add(new TabItem("个人中心", R.drawable.widget_tab_bar_geren,
				R.drawable.tab_item_bg, PersonalFragment.class));
		
		super.onCreate(savedInstanceState);
        // 清除 tabhost 选项 
		appContext.removeProperty(AppConfig.TAB_ID);
		
		/**
		 * 查看更新
		 */
		if(appContext.isCheckUp())
			UpdateManager.getUpdateManager().checkAppUpdate(this, false);
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// Stores the tab index as a string; onResume parses it with Integer.valueOf and removes
		// it, so each saved index is restored at most once.
		appContext.setProperty(AppConfig.TAB_ID, mTabHost.getCurrentTab()+"");
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		String tabId = appContext.getProperty(AppConfig.TAB_ID);
		if(tabId != null){
			mTabHost.setCurrentTab(Integer.valueOf(tabId));
			appContext.removeProperty(AppConfig.TAB_ID);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls UIHelper.Exit and consumes the event, the menu key is consumed with no
		// action, and all other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIHelper.Exit(this);
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
