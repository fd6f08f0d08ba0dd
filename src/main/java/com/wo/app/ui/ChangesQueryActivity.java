/*
 * Shows a two-entry menu built from resource arrays and, when a logged-in user taps an entry, runs
 * the matching bill query on a background thread. Each query shows the loading dialog, calls the
 * API with the user's number, and posts one of three result codes to a Handler created on the UI
 * thread. That Handler dismisses the dialog and then either opens the detail screen with the raw
 * JSON reply or shows a toast.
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
import com.wo.app.bean.ChangesInfo;
import com.wo.app.bean.ListMenu;
import com.wo.app.bean.User;
import com.wo.app.common.Log;
import com.wo.app.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 话费查询
 * 即时话费查询 
 * 历月话费查询
 * 
 */
public class ChangesQueryActivity extends BaseActivity{
	
	private ListView listView;
	private ListMenuAdapter menuAdapter;
	/**
	 * Filled by initData in resource-array order, so list position 0 runs the real-time query and
	 * position 1 the monthly history; any other position does nothing.
	 */
	private List<ListMenu> listMenus = new ArrayList<ListMenu>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_menu);
		
		initView();
		initData();
	}

	private void initView() {
		listView = (ListView)findViewById(R.id.listView);
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("话费查询");
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					realTimeChangesQuery();	//即时话费查询
					break;
				case 1:
					historyChangesQuery();			//历月话费查询
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void initData(){
		try {
			// The icon array sets the entry count; if the title or detail array is shorter, the
			// index error is caught below and the entries already added are kept.
			TypedArray tyTypedArray = getResources().obtainTypedArray(R.array.changes_query_menu_list_icon);
			String[] listTitles = getResources().getStringArray(R.array.changes_query_menu_list_title);
			String[] listDetails = getResources().getStringArray(R.array.changes_query_menu_list_detail);
			for(int i=0;i<tyTypedArray.length();i++){
				listMenus.add(new ListMenu(tyTypedArray.getDrawable(i), listTitles[i], listDetails[i]));
			}
			tyTypedArray.recycle();
		} catch (Exception e) {
			Log.e(getString(R.string.load_list_menu_res_fail));
		}
		
		// Runs even after a resource failure, so the list may be empty or partial.
		menuAdapter = new ListMenuAdapter(this, listMenus);
		listView.setAdapter(menuAdapter);
		listView.setEnabled(true);
		listView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 即时话费查询
	 */
	private void realTimeChangesQuery(){
		final User loginUser = AppContext.getInstance().getLoginUser();
		// If the login flag is off or there is no user object, the login prompt is shown and no
		// request starts.
		if(!AppContext.getInstance().isLogin() || loginUser==null){
			UIHelper.showLoginDialog(this);
			return;
		}
		
		loadingDialog.show();
		// Created on the UI thread, so handleMessage runs there and can start activities while the
		// worker thread makes the network call.
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				loadingDialog.dismiss();
				switch (msg.what) {
				case AppConfig.HANDLER_MESSAGE_SUCCESS:
					Intent intent = new Intent(ChangesQueryActivity.this,ChangesInfoActivity.class);
					intent.putExtra(ChangesInfo.class.getName(), (String)msg.obj);
					startActivity(intent);
					break;
				case AppConfig.HANDLER_MESSAGE_NO_DATA:
					UIHelper.ToastMessage(ChangesQueryActivity.this, AppConfig.NO_DATA);
					break;
				case AppConfig.HANDLER_MESSAGE_NETWORK_ERROR:
					UIHelper.ToastMessage(ChangesQueryActivity.this, AppConfig.NETWORK_ERROR);
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = mHandler.obtainMessage();
				String data = null;
				try {
					data = ApiClient.queryChanges(loginUser.getNumber());
					String success = null;
					try {
						// A null reply, or one that is not JSON or lacks "success", leaves success
						// null, which falls through to -1.
						success = new JSONObject(data).getString("success");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A "1000" reply (any case) sends the JSON to ChangesInfoActivity and "1010"
					// shows the no-data toast; anything else, including a null reply, shows the
					// network-error toast.
					if(data != null && ("1000".equalsIgnoreCase(success))) {
						msg.what = AppConfig.HANDLER_MESSAGE_SUCCESS;
						msg.obj = data;
					}else if(data != null && ("1010".equalsIgnoreCase(success))) {
						msg.what = AppConfig.HANDLER_MESSAGE_NO_DATA;
						msg.obj = data;
					}else{
						msg.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
					}
				} catch (AppException e) {
					// An AppException from the API call is reported the same way as an
					// unrecognised reply.
					Log.e(e.getMessage());
					msg.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
				}
				// One message is sent per query, and handleMessage dismisses the dialog shown
				// before the thread started.
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 历月话费查询
	 */
	private void historyChangesQuery(){
		final User loginUser = AppContext.getInstance().getLoginUser();
		if(!AppContext.getInstance().isLogin() || loginUser==null){
			UIHelper.showLoginDialog(this);
			return;
		}
		
		loadingDialog.show();
		// This uses the same result codes as the real-time query.
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				loadingDialog.dismiss();
				switch (msg.what) {
				case AppConfig.HANDLER_MESSAGE_SUCCESS:
					Intent intent = new Intent(ChangesQueryActivity.this,HistoryChangesActivity.class);
					// The raw JSON string goes under the key "historyBill", while the real-time
					// screen uses the ChangesInfo class name as its key.
					intent.putExtra("historyBill", (String)msg.obj);
					startActivity(intent);
					break;
				case AppConfig.HANDLER_MESSAGE_NO_DATA:
					UIHelper.ToastMessage(ChangesQueryActivity.this, AppConfig.NO_DATA);
					break;
				case AppConfig.HANDLER_MESSAGE_NETWORK_ERROR:
					// A failed history query shows DATA_ERROR rather than NETWORK_ERROR.
					UIHelper.ToastMessage(ChangesQueryActivity.this, AppConfig.DATA_ERROR);
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = mHandler.obtainMessage();
				String data = null;
				try {
					data = ApiClient.queryHistoryBill(loginUser.getNumber());
					String success = null;
					try {
						success = new JSONObject(data).getString("success");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(data != null && ("1000".equalsIgnoreCase(success))) {
						msg.what = AppConfig.HANDLER_MESSAGE_SUCCESS;
						msg.obj = data;
					}else if(data != null && ("1010".equalsIgnoreCase(success))) {
						msg.what = AppConfig.HANDLER_MESSAGE_NO_DATA;
						msg.obj = data;
					}else{
						msg.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
					}
				} catch (AppException e) {
					Log.e(e.getMessage());
					msg.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
