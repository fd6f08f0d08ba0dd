/*
 * Opens a web page for logged-in users. Its URL is built from the user's number and
 * AppConfig.http_url_terminal after they pass through CyptoUtils.encrypt. Without a login, it
 * shows the login dialog instead.
 */
package com.wo.app.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.wo.app.AppConfig;
import com.wo.app.AppContext;
import com.wo.app.R;
import com.wo.app.bean.User;
import com.wo.app.common.CyptoUtils;
import com.wo.app.common.UIHelper;

public class HotOffersActivity extends BaseWebViewActivity {
	// titlebar
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		User user = AppContext.getInstance().getLoginUser();
		// The page loads only when isLogin is true and a user object exists. If either check
		// fails, the login dialog is shown.
		if (AppContext.getInstance().isLogin() && user != null) {
			String data = String.format("param=%s-sign=%s",
					user.getNumber(), AppConfig.http_url_terminal);
			String url = String.format("%s?act=url.open&data=%s", "http://203.0.113.10/app/com.php",
					CyptoUtils.encrypt(data));
			loadurl(webView, url); // 加载初始页面；
		} else {
			UIHelper.showLoginDialog(this);
		}

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("热门优惠");
	}
}
