/*
 * Opens the food-club page in the base web view for a logged-in user, passing the user's number in
 * an encrypted query parameter; anyone else gets the login prompt.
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

/**
 * 美食俱乐部
 * 
 * 
 */
public class FoodClubActivity extends BaseWebViewActivity {
	
	private TextView tv_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		
		User loginUser = AppContext.getInstance().getLoginUser();
		if(AppContext.getInstance().isLogin() && loginUser != null){
			// The number and the food club's selector are joined as "param=<number>-sign=5" and
			// encrypted before being placed in the data parameter.
			String dataStr = String.format("param=%s-sign=%s",loginUser.getNumber(),AppConfig.http_url_food_club);
			String data = CyptoUtils.encrypt(dataStr);
			// The encrypted text goes into the query string exactly as encrypt returns it, with no
			// URL encoding here.
			String url = String.format("%s?act=url.open&data=%s", "http://203.0.113.10/unicom/com.php", data);
			loadurl(webView, url);
		}else{
			UIHelper.showLoginDialog(FoodClubActivity.this);
		}
	}
	
	private void initView() {
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("美食俱乐部");
	}
}
