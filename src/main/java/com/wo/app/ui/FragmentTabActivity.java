/*
 * Hosts a bottom tab bar whose tabs come from mItems and swaps one fragment per tab into
 * realtabcontent. Tab ids are the item indexes as strings, and the change listener parses them
 * back to look up mItems. Three fragment classes are gated: without login the login dialog
 * appears, and without VIP a warning appears; in both cases the previous tab is restored. An
 * allowed change records the tab and calls onTabChanged, which detaches every existing tab
 * fragment and attaches or creates only the selected one.
 */
package com.wo.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.wo.app.AppConfig;
import com.wo.app.AppContext;
import com.wo.app.R;
import com.wo.app.bean.TabItem;
import com.wo.app.common.DummyTabContent;
import com.wo.app.common.UIHelper;
import com.wo.app.fragment.CommunicateReportFragment;
import com.wo.app.fragment.LiuyanFragment;
import com.wo.app.fragment.ServiceManagerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * fragmentTabHost
 * 
 */
public class FragmentTabActivity extends BaseFragmentActivity {

	protected TabHost mTabHost;
	/**
	 * Must be filled before onCreate reaches initTabSpec; only items present at that point get
	 * tabs.
	 */
	protected List<TabItem> mItems = new ArrayList<TabItem>();
	private LayoutInflater mLayoutflater;
	private FragmentTransaction ft;
	private TabWidget mTabWidget;
	/**
	 * The last tab that passed the gate, used to undo a refused selection.
	 */
	private int oldSelectTab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		mTabWidget = (TabWidget)findViewById(android.R.id.tabs);
		mLayoutflater = LayoutInflater.from(this);
		
		mTabHost.setup();
		
		TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				int _tabId = Integer.valueOf(tabId);
				TabItem tabItem = mItems.get(_tabId);
				//这几个页签需要登录且为VIP用户才能进入
				if(tabItem.getCls().getName().equalsIgnoreCase(LiuyanFragment.class.getName()) 
				   || tabItem.getCls().getName().equalsIgnoreCase(CommunicateReportFragment.class.getName())
				   || tabItem.getCls().getName().equalsIgnoreCase(ServiceManagerFragment.class.getName())){
					if(!AppContext.getInstance().isLogin()){
						UIHelper.showLoginDialog(FragmentTabActivity.this);
						// Setting the old tab fires this listener again with the old id, so that
						// tab's fragment is shown again.
						mTabHost.setCurrentTab(oldSelectTab);
						return;
					}else{
						if(!AppContext.getInstance().isVIP){
							UIHelper.showDialog(FragmentTabActivity.this, AppConfig.WARM_TIP_TITLE, AppConfig.NOT_VIP_MESSAGE);
							mTabHost.setCurrentTab(oldSelectTab);
							return;
						}
					}
				}
				
				oldSelectTab = _tabId;
				FragmentTabActivity.this.onTabChanged(tabId);
			}
		};
		
        mTabHost.setCurrentTab(0);
        mTabHost.setOnTabChangedListener(tabChangeListener);
        
        initTabSpec();
        mTabHost.setCurrentTab(0);
        oldSelectTab = 0;
	}
	
	/**
	 * 初始化底部图标   
	 */
	private void initTabSpec(){
		int count = mItems.size();
		for(int i=0;i<count;i++){
			View tabItem = mLayoutflater.inflate(R.layout.tab_indicator, null);
			ImageView iv_tab_item_icon = (ImageView)tabItem.findViewById(R.id.iv_tab_item_icon);
			TextView tv_tab_item_text = (TextView)tabItem.findViewById(R.id.tv_tab_item_text);
			setTabItemTextView(iv_tab_item_icon,tv_tab_item_text, i);
			
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(String.valueOf(i));
			tabSpec.setIndicator(tabItem);
			tabSpec.setContent(new DummyTabContent(getBaseContext()));
			mTabHost.addTab(tabSpec);
		}
	}
	
	protected void setTabItemTextView(ImageView imageView,TextView textView, int position) {
		textView.setPadding(3, 3, 3, 3);
		textView.setText(mItems.get(position).getTitle());
		imageView.setImageResource(mItems.get(position).getIcon());
	}
	
	/**
	 * 当点击了底部某个按钮
	 */
	protected void onTabChanged(String tabId) {
		int _tabId = Integer.valueOf(tabId);
		int count = mItems.size();
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		for(int i=0;i<count;i++){
			TabItem item = mItems.get(i);
			// Fragments are tagged with their class name, so two items of the same class would
			// share one fragment.
			Fragment fragment = fm.findFragmentByTag(item.getCls().getName());
			if(fragment != null){
				ft.detach(fragment);
			}
			
			if(_tabId == i){
				if(fragment == null){
					try {
						// If the class cannot be created, the error is printed and the transaction
						// commits with no fragment shown for this tab.
						ft.add(R.id.realtabcontent,(Fragment)item.getCls().newInstance(), item.getCls().getName());
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}else{
					ft.attach(fragment);
				}
			}
		}
		
		ft.commit();
	}
	

}
