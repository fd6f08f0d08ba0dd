/*
 * Shows a business hall's name, address, phone, distance in metres and coordinates as text. The
 * data comes from the Serializable extra keyed by BusinessHall's class name.
 */
package com.wo.app.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.wo.app.R;
import com.wo.app.bean.BusinessHall;

/**
 * 营业厅位置：显示营业厅名称、地址、电话、距离和坐标（代替地图）
 */
public class LocationOverlayActivity extends BaseActivity {

	private BusinessHall businessHall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_overlay);

		businessHall = (BusinessHall) getIntent().getSerializableExtra(BusinessHall.class.getName());
		// With no extra there is nothing to show, so the activity closes; the return stops
		// initView from dereferencing null.
		if (businessHall == null) {
			finish();
			return;
		}
		initView();
	}

	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(businessHall.getHallName());

		TextView tv_hall_address_item = (TextView) findViewById(R.id.tv_hall_address_item);
		tv_hall_address_item.setText("地址：" + businessHall.getHallAddress());

		TextView tv_hall_phone_item = (TextView) findViewById(R.id.tv_hall_phone_item);
		tv_hall_phone_item.setText("电话：" + businessHall.getHallTelephone());

		TextView tv_hall_distance_item = (TextView) findViewById(R.id.tv_hall_distance_item);
		// The distance is printed as given with a metre suffix; no rounding or unit conversion
		// happens here.
		tv_hall_distance_item.setText("距离：" + businessHall.getDistance() + "米");

		TextView tv_position = (TextView) findViewById(R.id.tv_position);
		tv_position.setText("经度：" + businessHall.getLongitude() + "  纬度：" + businessHall.getLatitude());
	}
}
