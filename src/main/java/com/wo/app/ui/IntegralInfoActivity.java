/*
 * Displays a points summary passed in the starting Intent under the IntegralInfo class name,
 * together with today's date. onCreate finishes at once if that extra is missing, so initView and
 * initData only run with a non-null integralInfo.
 */
package com.wo.app.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.wo.app.R;
import com.wo.app.bean.IntegralInfo;

import java.util.Calendar;

/**
 * 积分信息
 * 
 */
public class IntegralInfoActivity extends BaseActivity {
	public IntegralInfo integralInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_info);
		// 初始化用户积分
		integralInfo = (IntegralInfo) getIntent().getSerializableExtra(IntegralInfo.class.getName());
		if (integralInfo == null) {
			finish();
			return;
		}
		initView();
		// 初始化数据
		initData();

	}

	private void initView() {
		// 标题
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("积分详单");

		// Reads the device's current local date each time the screen is created; it is not the
		// date the points were fetched.
		Calendar ca = Calendar.getInstance();

		TextView tv_query_date = (TextView) findViewById(R.id.tv_query_date);
		// Calendar.MONTH is zero-based, hence the +1; for example, a MONTH value of 0 prints as
		// 01, and %02d pads a day of 5 to 05.
		String queryDate = String.format("%d年%02d月%02d日", ca.get(Calendar.YEAR), (ca
				.get(Calendar.MONTH) + 1), ca.get(Calendar.DAY_OF_MONTH));
		tv_query_date.setText(queryDate);
	}

	/**
	 * The total is written to two views, the header and the detail row; each getter's string is
	 * shown as-is.
	 */
	private void initData() {
		((TextView) findViewById(R.id.tv_title_integral_total))
				.setText(integralInfo.getTotal());
		((TextView) findViewById(R.id.tv_integral_total)).setText(integralInfo
				.getTotal());
		((TextView) findViewById(R.id.tv_integral_canUse)).setText(integralInfo
				.getCanUse());
		((TextView) findViewById(R.id.tv_integral_monthAdd))
				.setText(integralInfo.getMonthAdd());
	}
}
