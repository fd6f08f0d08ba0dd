/*
 * Shows the scrollable guide pages. The start button opens MainActivity, stores a false flag under
 * a key made of the app's version name followed by its version code, and closes the guide. A click
 * on a view whose tag is an Integer page index snaps the layout to that page.
 */
package com.wo.app.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wo.app.AppContext;
import com.wo.app.R;
import com.wo.app.widget.ScrollLayout;

public class GuideActivity extends BaseActivity implements ScrollLayout.OnViewChangeListener,View.OnClickListener {

	private int mViewCount;
	private int mCurSel;
	private ScrollLayout mScrollLayout;
	private TextView btn_start;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_pages);
		init();
	}

	private void init() {
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
		mScrollLayout.setIsScroll(true);
		btn_start = (TextView)mScrollLayout.findViewById(R.id.btn_start);
		btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				//按版本记录首次启动标记
	            PackageInfo packageInfo = AppContext.getInstance().getPackageInfo();
	            String curVersionName = packageInfo.versionName;
	            int curVersionCode = packageInfo.versionCode;
	            // Example: version name "x" and code 3 give the key "x3", so each new version gets
	            // its own flag.
	            AppContext.getInstance().setProperty(curVersionName+curVersionCode, false);
				GuideActivity.this.finish();
			}
		});
		mCurSel = 0;
		mScrollLayout.SetOnViewChangeListener(this);
	}

	// 设置当前的点
	private void setCurPoint(int index) {
		// Only an index within 0..mViewCount-1 that differs from the current one is stored.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}
		mCurSel = index;
	}

	// 当滑动状态改变时调用
	public void OnViewChange(int view) {
	}

	// 当点击事件时调用
	public void onClick(View v) {
		// The clicked view's tag must be an Integer; a missing tag throws when it is unboxed.
		int pos = (Integer) (v.getTag());
		setCurPoint(pos);
		mScrollLayout.snapToScreen(pos);
	}
	
}
