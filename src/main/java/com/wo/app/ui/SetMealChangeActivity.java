/*
 * Web view screen for package change. With a logged-in user it loads a fixed plan-query page into
 * the inherited webView, and otherwise it shows the login dialog and loads nothing.
 */
package com.wo.app.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.wo.app.AppConfig;
import com.wo.app.AppContext;
import com.wo.app.R;
import com.wo.app.bean.User;
import com.wo.app.common.UIHelper;

public class SetMealChangeActivity extends BaseWebViewActivity {

	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		final User user = AppContext.getInstance().getLoginUser();
		// Both checks must pass: the login flag and a non-null stored user.
		if (AppContext.getInstance().isLogin() && user != null) {
			String param = String.format("param=%s-sign=%s", user.getNumber(), AppConfig.http_url_taocan);
			loadurl(webView, "http://mob.10010.com/mini/assembled/queryAssem3G.do");
		} else {
			UIHelper.showLoginDialog(this);
		}
		
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("套餐变更");
	}

}
