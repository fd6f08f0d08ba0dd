/*
 * Shows a pull-to-refresh list of special offers for the logged-in user and opens a detail screen
 * when a row is tapped. loadData fetches the list on a background thread and posts the raw
 * response to a Handler. That Handler parses the response on the thread that created it, rebuilds
 * lvCommonData and refreshes the adapter. The parsed jsonArray is kept, so a tap can forward the
 * whole JSON object of that offer rather than only the title and content shown in the row. Pulling
 * to refresh calls loadData again.
 */
package com.wo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.wo.app.AppConfig;
import com.wo.app.AppContext;
import com.wo.app.AppException;
import com.wo.app.R;
import com.wo.app.adapter.ListCommonAdapter;
import com.wo.app.api.ApiClient;
import com.wo.app.bean.Common;
import com.wo.app.bean.User;
import com.wo.app.common.Log;
import com.wo.app.common.UIHelper;
import com.wo.app.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialOffersActivity extends BaseActivity {
	/**
	 * Holds the "result" array from the last successful response. The click listener reads it by
	 * row index, so it has to stay in step with lvCommonData.
	 */
	private JSONArray jsonArray;

	private PullToRefreshListView mLvCommon;
	private ListCommonAdapter lvcCommonAdapter;
	/**
	 * Backing list shared with lvcCommonAdapter. It is cleared and refilled on each successful
	 * load, and then the adapter is notified.
	 */
	private List<Common> lvCommonData = new ArrayList<Common>();

	/**
	 * Footer row added under the list. loadData's Handler removes it when a response arrives, and
	 * clicks on it are ignored.
	 */
	private View lvComment_footer;

	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_pull_list_view);

		initView();

		initListView();

		loadData();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("精选优惠");
	}

	private void initListView() {
		lvComment_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);

		lvcCommonAdapter = new ListCommonAdapter(this, lvCommonData);
		mLvCommon = (PullToRefreshListView) findViewById(R.id.listView);

		mLvCommon.addFooterView(lvComment_footer);
		mLvCommon.setAdapter(lvcCommonAdapter);
		mLvCommon.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so that the pull-to-refresh list keeps tracking the scroll state for
				// its own refresh header.
				mLvCommon.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvCommonData.size() == 0) {
					return;
				}

				try {
					view.getPositionForView(lvComment_footer);
					view.getLastVisiblePosition();
				} catch (Exception e) {
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mLvCommon.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		mLvCommon.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadData();
			}
		});
		mLvCommon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is not an offer row, so offers start at position 1. For example,
				// position 3 maps to jsonArray index 2.
				if (position == 0 || view == lvComment_footer) {
					return;
				}

				try {
					JSONObject jsonObject = jsonArray.getJSONObject(position - 1);
					if (jsonObject != null) {
						Intent intent = new Intent(SpecialOffersActivity.this, SpecialOffersDetailActivity.class);
						// The detail screen reads this extra under the same key and parses the
						// string back into a JSONObject.
						intent.putExtra(SpecialOffersActivity.class.getName(), jsonObject.toString());
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Without a logged-in user only the login dialog is shown, and a pull-to-refresh is ended.
	 */
	private void loadData() {
		final User loginUser = AppContext.getInstance().getLoginUser();
		if (!AppContext.getInstance().isLogin() || loginUser == null) {
			mLvCommon.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
			UIHelper.showLoginDialog(this);
			return;
		}

		// Created here on the calling thread, so handleMessage runs on that thread and can touch
		// views. The worker thread only fills in and sends the message.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Done for every outcome, so the refresh header is closed even after a network
				// error.
				mLvCommon.removeFooterView(lvComment_footer);
				mLvCommon.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				switch (msg.what) {
				case AppConfig.HANDLER_MESSAGE_SUCCESS: {
					try {
						lvCommonData.clear();

						JSONObject jsonObject = new JSONObject((String) msg.obj);
						jsonArray = jsonObject.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject = jsonArray.getJSONObject(i);

							// Only the title and content are shown in the row; the first argument
							// is left null.
							Common common = new Common(null, jsonObject.getString("me_title"), jsonObject.getString("me_content"));

							lvCommonData.add(common);
						}

						lvcCommonAdapter.notifyDataSetChanged();
						mLvCommon.setSelection(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				case AppConfig.HANDLER_MESSAGE_NETWORK_ERROR:
					UIHelper.ToastMessage(SpecialOffersActivity.this, AppConfig.NETWORK_ERROR);
					break;
				case AppConfig.HANDLER_MESSAGE_NO_DATA:
					UIHelper.ToastMessage(SpecialOffersActivity.this, AppConfig.NO_DATA);
					break;
				}
			}
		};

		new Thread() {
			public void run() {
				Message m = handler.obtainMessage();
				try {
					String result = ApiClient.getSpecialOffersList(loginUser.getNumber());
					try {
						JSONObject jsonObject = new JSONObject(result);
						String success = jsonObject.getString("success");
						// A success value of "1000" yields SUCCESS with the body attached, "1010"
						// yields NO_DATA, and any other value yields NETWORK_ERROR. A body that is
						// not JSON or has no "success" field goes to the catch below.
						if (result == null || !"1000".equalsIgnoreCase(success)) {
							if (result == null || !"1010".equalsIgnoreCase(success)) {
								m.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
							} else {
								m.what = AppConfig.HANDLER_MESSAGE_NO_DATA;
								m.obj = result;
							}
						} else {
							m.what = AppConfig.HANDLER_MESSAGE_SUCCESS;
							m.obj = result;
						}
					} catch (Exception e) {
						e.printStackTrace();
						m.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
					}
				} catch (AppException e) {
					Log.e(e.getMessage());

					m.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
				}

				handler.sendMessage(m);
			}
		}.start();
	}
}
