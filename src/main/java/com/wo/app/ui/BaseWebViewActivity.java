/*
 * Base for web screens: onCreate sets the WebView layout. loadurl shows the loading dialog, keeps
 * link navigation inside the same WebView, and dismisses the dialog when each page finishes.
 */
package com.wo.app.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wo.app.R;

/**
 * 网页界面基类
 */
public class BaseWebViewActivity extends BaseActivity {

	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_webview);
		webView = (WebView) findViewById(R.id.webView);
	}

	/**
	 * 在本页内加载网页，加载完成前显示加载框
	 */
	protected void loadurl(WebView view, String url) {
		loadingDialog.show();
		view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 链接仍在本页打开
				view.loadUrl(url);
				// Loading the URL here and returning true keeps the click inside this WebView
				// instead of letting the system choose an app for it.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingDialog.dismiss();
			}
		});
		view.loadUrl(url);
	}
}
