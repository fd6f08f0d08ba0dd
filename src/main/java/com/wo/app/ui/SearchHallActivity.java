/*
 * Lets the user choose a city and then look up business halls in it. The city row fetches the city
 * list on a worker thread and opens ListCityActivity for a result. The chosen CityInfo comes back
 * through onActivityResult, where it is stored and its name is shown. The search row requires that
 * city, queries halls by its city code on a worker thread, and opens HallAddressActivity with the
 * list. Both requests show loadingDialog, and a main-thread handler dismisses it for all three
 * outcomes.
 */
package com.wo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wo.app.AppConfig;
import com.wo.app.AppException;
import com.wo.app.R;
import com.wo.app.api.ApiClient;
import com.wo.app.bean.BusinessHall;
import com.wo.app.bean.CityInfo;
import com.wo.app.bean.Result;
import com.wo.app.common.Log;
import com.wo.app.common.UIHelper;

import java.util.ArrayList;

/**
 * 该页面为营业查询页面
 *
 */
public class SearchHallActivity extends BaseActivity {

	private TextView tv_title;
	
	/**
	 * Null until a city comes back from ListCityActivity. Its city code is the key for the hall
	 * query.
	 */
	private CityInfo cityInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		setContentView(R.layout.search_hall_view);
		initView();
	}

	private void initView() {

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("营业厅查询 ");
		
		findViewById(R.id.lv_city_name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listCity();
			}
		});
		
		findViewById(R.id.lv_hall_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryHallAddress();
			}
		});
	}

	/**
	 * A result with success 1000 passes its list on, and 1010 means no data. A null result, any
	 * other code, or an AppException counts as a network error.
	 */
	private void listCity() {

		loadingDialog.show();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				loadingDialog.dismiss();
				switch (msg.what) {
				case AppConfig.HANDLER_MESSAGE_NETWORK_ERROR:// 网络异常
					UIHelper.ToastMessage(SearchHallActivity.this, AppConfig.NETWORK_ERROR);
					break;
				case AppConfig.HANDLER_MESSAGE_NO_DATA:// 无数据
					UIHelper.ToastMessage(SearchHallActivity.this, AppConfig.NO_DATA);
					break;
				case AppConfig.HANDLER_MESSAGE_SUCCESS:
					Intent intent = new Intent(SearchHallActivity.this,
							ListCityActivity.class);
					// The city list travels as a serializable extra under CityInfo's class name,
					// and the request code routes the reply in onActivityResult.
					intent.putExtra(CityInfo.class.getName(),
							(ArrayList<CityInfo>) msg.obj);
					startActivityForResult(intent, AppConfig.REQUEST_CODE_SELECT_CITY);
					break;
				}
			}

		};
		new Thread() {
			public void run() {
				Message message = handler.obtainMessage();
				try {
					Result<ArrayList<CityInfo>> result = ApiClient.queryCity();
					if (result != null
							&& "1000"
									.equalsIgnoreCase(result.getSuccess())) {
						message.what = AppConfig.HANDLER_MESSAGE_SUCCESS;
						message.obj = result.getResult();
					} else if (result != null
							&& "1010"
									.equalsIgnoreCase(result.getSuccess())) {
						message.what = AppConfig.HANDLER_MESSAGE_NO_DATA;
						// The server message is attached, but the handler shows the fixed NO_DATA
						// text instead.
						message.obj = result.getMessage();
					} else {
						message.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
					}
				} catch (AppException e) {
					Log.e(e.getMessage());
					message.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
				}
				handler.sendMessage(message);
			};
		}.start();
	}

	private void queryHallAddress() {

		// cityInfo is set only after a city is picked in onActivityResult
		if (cityInfo == null) {
			UIHelper.ToastMessage(SearchHallActivity.this, "请选择城市!");
			return;
		}
		loadingDialog.show();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				loadingDialog.dismiss();
				switch (msg.what) {
				case AppConfig.HANDLER_MESSAGE_NETWORK_ERROR:// 网络异常
					UIHelper.ToastMessage(SearchHallActivity.this, AppConfig.NETWORK_ERROR);
					break;
				case AppConfig.HANDLER_MESSAGE_NO_DATA:// 无数据
					UIHelper.ToastMessage(SearchHallActivity.this, AppConfig.NO_DATA);
					break;
				case AppConfig.HANDLER_MESSAGE_SUCCESS:
					Intent intent = new Intent(SearchHallActivity.this, HallAddressActivity.class);
					intent.putExtra(BusinessHall.class.getName(), (ArrayList<BusinessHall>) msg.obj);
					startActivity(intent);
					break;
				}
			}

		};
		new Thread() {
			public void run() {
				Message message = handler.obtainMessage();
				try {
					// cityInfo is read on the worker thread, after queryHallAddress has checked on
					// the main thread that it is not null.
					Result<ArrayList<BusinessHall>> result = ApiClient.queryHallAddress(cityInfo.getCityCode());
					if (result != null && "1000".equalsIgnoreCase(result.getSuccess())) {
						message.what = AppConfig.HANDLER_MESSAGE_SUCCESS;
						message.obj = result.getResult();
					} else if (result != null && "1010".equalsIgnoreCase(result.getSuccess())) {
						message.what = AppConfig.HANDLER_MESSAGE_NO_DATA;
						message.obj = result.getMessage();
					} else {
						message.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
					}
				} catch (AppException e) {
					Log.e(e.getMessage());
					message.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
				}
				handler.sendMessage(message);
			};
		}.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for REQUEST_CODE_SELECT_CITY is handled. A cancel or any other code
		// leaves the earlier cityInfo and label unchanged.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case AppConfig.REQUEST_CODE_SELECT_CITY:
				Bundle bundle = data.getExtras();
				cityInfo = (CityInfo) bundle.getSerializable(CityInfo.class.getName());
				TextView tv_city_name = (TextView) findViewById(R.id.tv_city_name);
				tv_city_name.setText(cityInfo.getCity());
				break;
			}
			break;
		}
	}
}
