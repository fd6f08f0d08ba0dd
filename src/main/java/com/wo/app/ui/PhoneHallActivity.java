/*
 * Web view screen that sets its title and loads a fixed mobile service-hall page into the
 * inherited webView through loadurl.
 */
package com.wo.app.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.wo.app.R;

/**
 * @description:该页面为手机营业厅
 * @className: PhoneHallActivity.java
 * @package: com.wo.app.ui
 */
public class PhoneHallActivity extends BaseWebViewActivity {

	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		String url = "http://mob.10010.com";
		loadurl(webView, url);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("手机营业厅");
	}

}
