/*
 * Shows a VIP card for the UserInfo passed in the intent under the UserInfo class name, and closes
 * at once when it is missing. After the title is set, initData copies the card number, credit and
 * client grades, credit limit and account-manager fields into their TextViews.
 */
package com.wo.app.ui;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.wo.app.R;
import com.wo.app.bean.UserInfo;

public class VIPCardActivity extends BaseActivity {
	public UserInfo userInfo;

	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vip_card);

		// Same extra key as UserInfoActivity, so both screens read the same intent extra.
		userInfo = (UserInfo) getIntent().getSerializableExtra(UserInfo.class.getName());
		if (userInfo == null) {
			finish();
			return;
		}

		initView();
		initData();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("VIP会员卡 ");
	}

	private void initData() {
		TextView tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_userName.setText(userInfo.getUserName());

		TextView tv_phoneNum = (TextView) findViewById(R.id.tv_phoneNum);
		tv_phoneNum.setText(userInfo.getPhoneNum());

		TextView tv_VIPNum = (TextView) findViewById(R.id.tv_VIPNum);
		tv_VIPNum.setText(userInfo.getVIPNum());

		TextView tv_creditGrade = (TextView) findViewById(R.id.tv_creditGrade);
		tv_creditGrade.setText(userInfo.getCreditGrade());

		TextView tv_creditLimit = (TextView) findViewById(R.id.tv_creditLimit);
		tv_creditLimit.setText(userInfo.getCreditLimit());

		TextView tv_clientGrade = (TextView) findViewById(R.id.tv_clientGrade);
		tv_clientGrade.setText(userInfo.getClientGrade());

		TextView tv_manager = (TextView) findViewById(R.id.tv_manager);
		tv_manager.setText(userInfo.getManager());

		TextView tv_managerTel = (TextView) findViewById(R.id.tv_managerTel);
		tv_managerTel.setText(userInfo.getManagerTel());
	}
}
