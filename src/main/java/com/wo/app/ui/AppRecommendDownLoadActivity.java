/*
 * Opens a web page in the inherited WebView, with the title from the "app_name" extra and the page
 * from the "app_url" extra; super.onCreate must run first because it sets the layout and webView.
 */
package com.wo.app.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.wo.app.R;

/**
 * 应用推荐-下载页面
 */
public class AppRecommendDownLoadActivity extends BaseWebViewActivity {

	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra("app_name"));
		// 加载app下载地址
		loadurl(webView, getIntent().getStringExtra("app_url"));
	}

}
