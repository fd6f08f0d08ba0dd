/*
 * Lists the business halls passed in the Intent, sorted by distance from the device's current
 * location. initData shows the loading dialog and starts the location client. The first non-null
 * fix records the position, sorts listItems, binds the adapter, wires item clicks to the map
 * screen, stops the client and dismisses the dialog.
 */
package com.wo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.wo.app.R;
import com.wo.app.adapter.ListHallAddressAdapter;
import com.wo.app.bean.BusinessHall;
import com.wo.app.common.GeoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 营业厅地址-列表
 */
public class HallAddressActivity extends BaseActivity {
	
	private ListView listView;
	LocationClient mLocClient;
	LocationData locData= new LocationData();
	private List<BusinessHall> listItems = new ArrayList<BusinessHall>();		//营业厅列表
	private ListHallAddressAdapter hallAddressAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hall_address_list);
		
		@SuppressWarnings("unchecked")
		ArrayList<BusinessHall> buArrayList = (ArrayList<BusinessHall>)getIntent().getSerializableExtra(BusinessHall.class.getName());
		// A missing list closes the screen before any view or location work starts.
		if(buArrayList == null){
			finish();
			return;
		}
		
		listItems.addAll(buArrayList); 
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		// 离开时还没定位到也要停止定位
		if (mLocClient != null)
			mLocClient.stop();
		super.onDestroy();
	}

	private void initView() {
		listView = (ListView)findViewById(R.id.listView);
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("营业厅地址");
	}
	
	private void initData() {
		loadingDialog.show();
		//定位
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);	//打开GPS
		option.setCoorType("bd09ll"); 	// 返回的定位结果是百度经纬度,默认值gcj02
		// Requests repeat every 1000 ms until the first non-null location arrives or the screen is
		// closed, and then the client is stopped.
		option.setScanSpan(1000); 		// 设置发起定位请求的间隔时间为1000ms
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceivePoi(BDLocation poiLocation) {
				
			}
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null)
					return;
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.direction = 2.0f;
				locData.accuracy = location.getRadius();
				locData.direction = location.getDerect();
				
				//按当前定位点排序
				sortDistanceByLon(locData.longitude, locData.latitude);
				//开始绑定数据
				hallAddressAdapter = new ListHallAddressAdapter(HallAddressActivity.this, listItems);
				listView.setAdapter(hallAddressAdapter);
				listView.setEnabled(true);
				listView.setVisibility(View.VISIBLE);
				
				//准备点击监听
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						//点到地图上显示
						Intent intent = new Intent(HallAddressActivity.this,LocationOverlayActivity.class);
						intent.putExtra(BusinessHall.class.getName(),listItems.get(position));
						startActivity(intent);
					}
				});
				
				mLocClient.stop();
				loadingDialog.dismiss();
			}
		});	
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	/**
	 * 按离定位点远近排序
	 * @param nowLon  当前位置的经度坐标 
	 * @param nowLat   当前位置的纬度坐标 
	 */
	private void sortDistanceByLon(double nowLon, double nowLat) 
	{
		int nArrayCount = listItems.size();
		for(int i=0;i<nArrayCount;i++){
			BusinessHall tempItem = listItems.get(i);
			// Measures from each hall to the fix, passing longitude before latitude, and truncates
			// to int; for example, 1234.9 becomes 1234.
			tempItem.setDistance((int)GeoUtils.DistanceOfTwoPoints(tempItem.getLongitude(), tempItem.getLatitude(), nowLon, nowLat, GeoUtils.GaussSphere.Beijing54));
		}
		
		// A fresh BusinessHall serves as the Comparator, so the final order is whatever its
		// compare method defines.
		BusinessHall nComparator = new BusinessHall();
		Collections.sort(listItems, nComparator);
	} 
}
