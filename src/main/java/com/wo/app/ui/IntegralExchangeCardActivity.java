/*
 * Opens a fixed points-exchange page in the inherited webView when a user is logged in, and
 * otherwise shows the login dialog. initView looks up tv_title without calling setContentView
 * here, so it relies on a layout that is already set once super.onCreate returns.
 */
package com.wo.app.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.wo.app.AppConfig;
import com.wo.app.AppContext;
import com.wo.app.R;
import com.wo.app.bean.User;
import com.wo.app.common.UIHelper;

public class IntegralExchangeCardActivity extends BaseWebViewActivity {
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

		final User user = AppContext.getInstance().getLoginUser();
		if(AppContext.getInstance().isLogin()&&user!=null){
			String param = String.format("param=%s-sign=%s", user.getNumber(),AppConfig.http_url_integral_exchange);
			this.loadurl(webView, "http://mob.10010.com/mini/points/queryToCard.do");
		
		}else{
			UIHelper.showLoginDialog(IntegralExchangeCardActivity.this);
		}
		
	}

	private void initView() {
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("积分兑换充值卡");
	}
}
