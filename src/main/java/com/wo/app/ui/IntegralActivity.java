/*
 * Shows a menu built from resource arrays and routes taps on it. The first entry queries the
 * logged-in user's points on a background thread and opens IntegralInfoActivity with the result.
 * The second entry opens IntegralExchangeCardActivity. onCreate calls initView before initData, so
 * listView is already found when initData attaches the adapter. The points query is gated twice: a
 * user who is not logged in gets the login dialog, and a logged-in non-VIP user gets only a tip
 * dialog.
 */
package com.wo.app.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wo.app.AppConfig;
import com.wo.app.AppContext;
import com.wo.app.AppException;
import com.wo.app.R;
import com.wo.app.adapter.ListMenuAdapter;
import com.wo.app.api.ApiClient;
import com.wo.app.bean.IntegralInfo;
import com.wo.app.bean.ListMenu;
import com.wo.app.bean.User;
import com.wo.app.common.Log;
import com.wo.app.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class IntegralActivity extends BaseActivity {
	/**
	 * Filled once by initData, with one entry per icon in the icon array; list positions match the
	 * switch cases in the click listener.
	 */
	private List<ListMenu> listMenus = new ArrayList<ListMenu>();// 菜单列表

	private ListMenuAdapter menuAdapter;

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_menu);
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		listView = (ListView) findViewById(R.id.listView);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("积分兑换");
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:// 积分查询

					// user is captured as final so the worker thread can still read its number
					// after onItemClick returns.
					final User user = AppContext.getInstance().getLoginUser();
					if(AppContext.getInstance().isLogin()&&user!=null){
						// 仅限VIP用户
						if(!AppContext.getInstance().isVIP){
						UIHelper.showDialog(IntegralActivity.this, AppConfig.WARM_TIP_TITLE, AppConfig.NOT_VIP_MESSAGE);
					}else {
					loadingDialog.show();
					// Created inside the click, on the main thread, so handleMessage runs on the
					// UI thread and can dismiss the dialog and start activities there.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {

							loadingDialog.dismiss();
							switch (msg.what) {
							case AppConfig.HANDLER_MESSAGE_NETWORK_ERROR: {
								UIHelper.ToastMessage(IntegralActivity.this,AppConfig.NETWORK_ERROR);
								break;
							}
							case AppConfig.HANDLER_MESSAGE_NO_DATA: {
								UIHelper.ToastMessage(IntegralActivity.this,AppConfig.NO_DATA);
								break;
							}
							case AppConfig.HANDLER_MESSAGE_SUCCESS: {
								Intent intent = new Intent(IntegralActivity.this,IntegralInfoActivity.class);
								
								intent.putExtra(IntegralInfo.class.getName(), (IntegralInfo) msg.obj);
								startActivity(intent);
								break;
							}
							}
						}
					};
					new Thread() {
						@Override
						public void run() {
							// The message is obtained first so that every path, including the
							// caught AppException, sends exactly one message and the loading
							// dialog is always dismissed.
							Message message = handler.obtainMessage();
							try {
								// 积分查询
								IntegralInfo integralInfo = ApiClient.queryIntegral(user.getNumber());
								// A result code of "1000" (case-insensitive) carries the info
								// object to the success case and "1010" selects the no-data toast;
								// a null result or any other code falls through to the
								// network-error toast.
								if(integralInfo != null && "1000".equalsIgnoreCase(integralInfo.getSuccess())){
									message.what = AppConfig.HANDLER_MESSAGE_SUCCESS;
									message.obj = integralInfo;
								}else if(integralInfo != null && "1010".equalsIgnoreCase(integralInfo.getSuccess())){
									message.what = AppConfig.HANDLER_MESSAGE_NO_DATA;
									message.obj = integralInfo.getMessage();
								}else{
									message.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
								}
							} catch (AppException e) {
								e.printStackTrace();
								message.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
							}
							handler.sendMessage(message);
						}
					}.start();
					}
					

			    	}else{
			    		UIHelper.showLoginDialog(IntegralActivity.this);
			    	}
					break;
				case 1:// 积分兑换充值卡
					
					Intent intent=new Intent(IntegralActivity.this,IntegralExchangeCardActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}

	private void initData() {
		// 加载菜单资源
		try {
			TypedArray imgs = getResources().obtainTypedArray(
					R.array.exchange_menu_list_icon);
			String[] title = getResources().getStringArray(
					R.array.exchange_menu_list_title);
			String[] body = getResources().getStringArray(
					R.array.exchange_menu_list_detail);

			// The loop is bounded by the icon count, so the title and detail arrays need at least
			// as many items; a shorter one throws, is caught below, and keeps the entries already
			// added.
			for (int i = 0; i < imgs.length(); i++) {
				listMenus.add(new ListMenu(imgs.getDrawable(i), title[i],
						body[i]));
			}
			// Returns the TypedArray once all drawables have been read; this is skipped if the
			// loop throws.
			imgs.recycle();
		} catch (Exception e) {
			Log.e(getString(R.string.load_list_menu_res_fail));
		}

		menuAdapter = new ListMenuAdapter(this, listMenus);
		listView.setAdapter(menuAdapter);
		listView.setEnabled(true);
		listView.setVisibility(View.VISIBLE);

	}
}
