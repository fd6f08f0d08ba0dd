/*
 * Base activity that gives each subclass a LoadingDialog. Once content is set, it makes the title
 * bar's back button finish the activity, unless a click listener is already attached.
 */
package com.wo.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.wo.app.R;
import com.wo.app.widget.LoadingDialog;

/**
 * 界面基类
 */
public class BaseActivity extends Activity {

	protected LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 只创建加载框，不改动窗口，子类之后仍可requestWindowFeature
		loadingDialog = new LoadingDialog(this);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// 标题栏返回键默认关闭当前界面，子类之后设置的监听会替换它
		View btn_back = findViewById(R.id.btn_back);
		// onContentChanged runs on each setContentView; the hasOnClickListeners check keeps any
		// listener a subclass set earlier.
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
