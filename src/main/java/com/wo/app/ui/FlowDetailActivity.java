/*
 * Shows the traffic-detail page in the base web view for a logged-in user, and the login prompt
 * for anyone else.
 */
package com.wo.app.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.wo.app.AppConfig;
import com.wo.app.AppContext;
import com.wo.app.R;
import com.wo.app.bean.User;
import com.wo.app.common.UIHelper;

/**
 * 流量详单
 * 
 */
public class FlowDetailActivity extends BaseWebViewActivity {
	
	private TextView tv_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		
		User loginUser = AppContext.getInstance().getLoginUser();
		// Both the login flag and a non-null user are required; if either is missing, the login
		// dialog appears and the web view loads nothing.
		if(AppContext.getInstance().isLogin() && loginUser != null){
			String dataStr = String.format("param=%s-sign=%s",loginUser.getNumber(),AppConfig.http_url_flow_detail);
			loadurl(webView, "http://mob.10010.com/mini/query/xdcx/net_thxd_date.jsp");
		}else{
			UIHelper.showLoginDialog(FlowDetailActivity.this);
		}
	}
	
	private void initView() {
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("流量详单");
	}
}
