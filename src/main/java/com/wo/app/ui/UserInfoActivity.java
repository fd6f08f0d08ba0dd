/*
 * Read-only profile screen for a UserInfo that arrives in the intent as a Serializable extra keyed
 * by the UserInfo class name. onCreate closes the screen when the extra is absent. Otherwise
 * initView sets the title and a right-hand button that opens SetMealChangeActivity. initData then
 * copies each UserInfo field into its TextView and shows the current date.
 */
package com.wo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wo.app.R;
import com.wo.app.bean.UserInfo;

import java.util.Calendar;

public class UserInfoActivity extends BaseActivity {
	/**
	 * Set once in onCreate. initData relies on it being non-null, which the early finish ensures.
	 */
	public UserInfo userInfo;

	private TextView tv_title;
	private TextView btn_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_info);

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
		btn_right = (TextView) findViewById(R.id.btn_right);

		tv_title.setText("我的资料");

		// Made visible here and relabelled as the entry to the plan-change screen.
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText("套餐变更");
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserInfoActivity.this, SetMealChangeActivity.class));
			}
		});
	}

	private void initData() {
		Calendar calendar = Calendar.getInstance();
		TextView tv_query_date = (TextView) findViewById(R.id.tv_query_date);
		// Calendar.MONTH counts from 0, hence the +1. The %02d format pads month and day, so month
		// 3 and day 7 print as "03" and "07".
		String format = String.format("%d年%02d月%02d日", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
		tv_query_date.setText(format);

		TextView tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_userName.setText(userInfo.getUserName());

		TextView tv_phoneNum = (TextView) findViewById(R.id.tv_phoneNum);
		tv_phoneNum.setText(userInfo.getPhoneNum());

		TextView tv_clientType = (TextView) findViewById(R.id.tv_clientType);
		tv_clientType.setText(userInfo.getClientType());

		TextView tv_licenseType = (TextView) findViewById(R.id.tv_licenseType);
		tv_licenseType.setText(userInfo.getLicenseType());

		TextView tv_licenseNum = (TextView) findViewById(R.id.tv_licenseNum);
		tv_licenseNum.setText(userInfo.getLicenseNum());

		TextView tv_manager = (TextView) findViewById(R.id.tv_manager);
		tv_manager.setText(userInfo.getManager());

		TextView tv_managerTel = (TextView) findViewById(R.id.tv_managerTel);
		tv_managerTel.setText(userInfo.getManagerTel());

		TextView tv_entrustType = (TextView) findViewById(R.id.tv_entrustType);
		tv_entrustType.setText(userInfo.getEntrustType());

		TextView tv_accountZip = (TextView) findViewById(R.id.tv_accountZip);
		tv_accountZip.setText(userInfo.getAccountZip());

		TextView tv_accountAdd = (TextView) findViewById(R.id.tv_accountAdd);
		tv_accountAdd.setText(userInfo.getAccountAdd());

		TextView tv_phoneStateDes = (TextView) findViewById(R.id.tv_phoneStateDes);
		tv_phoneStateDes.setText(userInfo.getPhoneStateDes());

		TextView tv_mealName = (TextView) findViewById(R.id.tv_mealName);
		tv_mealName.setText(userInfo.getMealName());

		TextView tv_registerTime = (TextView) findViewById(R.id.tv_registerTime);
		tv_registerTime.setText(userInfo.getRegisterTime());

		TextView tv_callGrade = (TextView) findViewById(R.id.tv_callGrade);
		tv_callGrade.setText(userInfo.getCallGrade());

		TextView tv_roamState = (TextView) findViewById(R.id.tv_roamState);
		tv_roamState.setText(userInfo.getRoamState());

		TextView tv_brand = (TextView) findViewById(R.id.tv_brand);
		tv_brand.setText(userInfo.getBrand());

		tv_accountAdd = (TextView) findViewById(R.id.tv_accountAdd);
		tv_accountAdd.setText(userInfo.getAccountAdd());
	}
}
