/*
 * Shows a list menu of VIP services built from resource arrays. Rows 0 and 1 require a logged-in
 * user and build a request text from that user's fields. They then pass an unstarted worker thread
 * to UIHelper.showSendMessage along with a confirmation prompt and the loading dialog. The worker
 * sends the request through ApiClient and reports back through handler, which dismisses the dialog
 * and shows the outcome. Rows 2 and 3 open other screens.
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

import com.google.gson.Gson;
import com.wo.app.AppConfig;
import com.wo.app.AppContext;
import com.wo.app.R;
import com.wo.app.adapter.ListMenuAdapter;
import com.wo.app.api.ApiClient;
import com.wo.app.bean.Base;
import com.wo.app.bean.ListMenu;
import com.wo.app.bean.User;
import com.wo.app.common.Log;
import com.wo.app.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class VIPServiceActivity extends BaseActivity {
	
	private ListView listView;
	private ListMenuAdapter menuAdapter;
	private List<ListMenu> listMenus = new ArrayList<ListMenu>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_menu);
		
		initView();
		initData();
	}
	
	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("VIP服务");
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch(position) {
				case 0:{// 国际畅游
					// Both the login flag and a non-null user are needed; if either check fails, a
					// login dialog is shown and nothing is sent.
					User loginUser = AppContext.getInstance().getLoginUser();
					if (!AppContext.getInstance().isLogin() || loginUser == null) {
						UIHelper.showLoginDialog(VIPServiceActivity.this);
						break;
					}
					final String msg = String.format("%s(%s)请求国际畅游!", loginUser.getName(), loginUser.getNumber());
					// Fields are joined with '-' in key=value form. For code A1 and number 123 the
					// text starts u_code=A1-u_number=123-m_type=, followed by the type constant
					// and then m_content= with msg.
					final String msgData = String.format("u_code=%s-u_number=%s-m_type=%d-m_content=%s", loginUser.getCode(), loginUser.getNumber(), AppConfig.eGuoJiMangyou, msg);
					Thread thread = new Thread(){
						@Override
						public void run() {
							// The message is obtained before the network call, so every outcome,
							// including an exception, is posted back exactly once.
							Message message = handler.obtainMessage();
							try{
								String responseJson = ApiClient.sendMessage(msgData);
								Gson gson = new Gson();
								Base base = gson.fromJson(responseJson, Base.class);
								// Only a parsed, non-null response whose success field equals
								// "1000" ignoring case counts as success. Any other reply, like a
								// thrown exception, is reported as a network error.
								if(base != null && "1000".equalsIgnoreCase(base.getSuccess())){
									message.what = AppConfig.HANDLER_MESSAGE_SUCCESS;
								}else{
									message.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
								}
							}catch(Exception e){
								message.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
							}
							handler.sendMessage(message);
						}
					};
					// The thread is not started here; showSendMessage receives it together with
					// the prompt and loadingDialog.
					UIHelper.showSendMessage(VIPServiceActivity.this, "请确认是否办理此项业务?", thread, loadingDialog);
					break;
				}
				case 1:{// 紧急开机
					User loginUser = AppContext.getInstance().getLoginUser();
					if (!AppContext.getInstance().isLogin() || loginUser == null) {
						UIHelper.showLoginDialog(VIPServiceActivity.this);
						break;
					}
					final String msg = String.format("%s(%s)请求紧急开机!", loginUser.getName(), loginUser.getNumber());
					// Same flow as row 0; only the message text and the type constant differ.
					final String msgData = String.format("u_code=%s-u_number=%s-m_type=%d-m_content=%s", loginUser.getCode(), loginUser.getNumber(), AppConfig.eLingShiShouxin, msg);
					Thread thread = new Thread(){
						@Override
						public void run() {
							Message message = handler.obtainMessage();
							try{
								String responseJson = ApiClient.sendMessage(msgData);
								Gson gson = new Gson();
								Base base = gson.fromJson(responseJson, Base.class);
								if(base != null && "1000".equalsIgnoreCase(base.getSuccess())){
									message.what = AppConfig.HANDLER_MESSAGE_SUCCESS;
								}else{
									message.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
								}
							}catch(Exception e){
								message.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
							}
							handler.sendMessage(message);
						}
					};
					UIHelper.showSendMessage(VIPServiceActivity.this, "请确认是否办理此项业务?", thread, loadingDialog);
					break;
				}
				case 2:{// 机场接送
					startActivity(new Intent(VIPServiceActivity.this, AirportGuestServiceActivity.class));
					break;
				}
				case 3:{// VIP积分
					startActivity(new Intent(VIPServiceActivity.this, IntegralActivity.class));
					break;
				}
				}
			}
		});
	}

	private void initData() {
		try {
			TypedArray icons = getResources().obtainTypedArray(R.array.VIPService_menu_list_icon);
			String[] titles = getResources().getStringArray(R.array.VIPService_menu_list_title);
			String[] details = getResources().getStringArray(R.array.VIPService_menu_list_detail);
			for (int i = 0; i < icons.length(); i++) {
				listMenus.add(new ListMenu(icons.getDrawable(i), titles[i], details[i]));
			}
			icons.recycle();
		} catch (Exception e) {
			Log.e(getString(R.string.load_list_menu_res_fail));
		}
		//为列表更新适配器
		menuAdapter = new ListMenuAdapter(this, listMenus);
		listView.setAdapter(menuAdapter);
		listView.setEnabled(true);
		listView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * It is built with the no-argument constructor while the activity is constructed, so it is
	 * bound to the main thread's looper. handleMessage therefore runs on the UI thread even though
	 * the worker thread posts to it.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed for every message, so an unknown what code just
			// closes it without feedback.
			loadingDialog.dismiss();
			switch (msg.what) {
			case AppConfig.HANDLER_MESSAGE_NETWORK_ERROR:// 发送失败
				UIHelper.ToastMessage(VIPServiceActivity.this, AppConfig.SEND_ERROR);
				break;
			case AppConfig.HANDLER_MESSAGE_SUCCESS:// 发送成功
				UIHelper.showDialog(VIPServiceActivity.this, "发送成功", AppConfig.CUSTOMER_MESSAGE_TOST);
				break;
			}
		}
	};
}
