package com.wo.app.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.wo.app.R;

/**
 * 带Fragment的界面基类
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// 布局里的Fragment未设置返回键时，默认关闭当前界面
		View btn_back = findViewById(R.id.btn_back);
		if (btn_back != null && !btn_back.hasOnClickListeners()) {
			btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
