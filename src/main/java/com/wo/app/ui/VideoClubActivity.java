/*
 * Opens the video club page in the inherited web view for a logged-in user; otherwise it shows the
 * login dialog and loads nothing.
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

public class VideoClubActivity extends BaseWebViewActivity {
	
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		
		User user = AppContext.getInstance().getLoginUser();
		if(AppContext.getInstance().isLogin() && user != null) {
			// The user's number and the video club sign constant are encrypted with CyptoUtils and
			// passed as the data parameter of a fixed service endpoint.
			String data = String.format("param=%s-sign=%s", user.getNumber(), AppConfig.http_url_video_club);
			String link = String.format("%s?act=url.open&data=%s", "http://203.0.113.97/service/com.php", CyptoUtils.encrypt(data));
			loadurl(webView, link);
		} else {
			UIHelper.showLoginDialog(VideoClubActivity.this);
		}
	}
	
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("影视俱乐部");
	}
}
