/*
 * Shows a menu of flow queries, built from three parallel resource arrays, and acts on taps by
 * list position. Positions 0 and 1 start a background query that needs a logged-in user, and
 * position 2 opens a detail screen. Each query shows the shared loading dialog and calls the API
 * on a new thread. It maps the response code to one of three message codes and posts that to a
 * handler on the UI thread. The handler then opens a result screen or shows a toast. listMenus is
 * filled in onCreate, before onCreateView hands it to the adapter, so the list has its entries
 * when it is first drawn.
 */
package com.wo.app.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wo.app.AppConfig;
import com.wo.app.AppContext;
import com.wo.app.AppException;
import com.wo.app.R;
import com.wo.app.adapter.ListMenuAdapter;
import com.wo.app.api.ApiClient;
import com.wo.app.bean.FlowInfo;
import com.wo.app.bean.ListMenu;
import com.wo.app.bean.Result;
import com.wo.app.bean.User;
import com.wo.app.common.Log;
import com.wo.app.common.UIHelper;
import com.wo.app.ui.FlowDetailActivity;
import com.wo.app.ui.FlowInfoActivity;
import com.wo.app.ui.HistoryFlowActivity;
import com.wo.app.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FlowFragment extends Fragment {

	/**
	 * Shared by both queries: shown before the worker thread starts and dismissed by that query's
	 * handler when the result arrives.
	 */
	private LoadingDialog loadingDialog;
	private ListMenuAdapter flowAdapter;
	private ListView listView;
	/**
	 * Filled once by initData; its order sets the positions that the item click switch acts on.
	 */
	private List<ListMenu> listMenus = new ArrayList<ListMenu>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so the adapter created in initView already sees the loaded
		// entries.
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_menu, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView(View view) {
		loadingDialog = new LoadingDialog(getActivity());
		listView = (ListView) view.findViewById(R.id.listView);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("流量查询");
		TextView btn_back = (TextView) view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the whole host activity rather than only removing this fragment.
				getActivity().finish();
			}
		});
		flowAdapter = new ListMenuAdapter(getActivity(), listMenus);
		listView.setAdapter(flowAdapter);
		listView.setEnabled(true);
		listView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order of the flow_menu_list resource arrays; any position
				// past 2 does nothing.
				switch (position) {
				case 0:
					realTimeFlowQuery();
					break;
				case 1:
					historyFlowQuery();
					break;
				case 2:
					startActivity(new Intent(getActivity(),
							FlowDetailActivity.class));
					break;
				default:
					break;
				}
			}
		});
	}

	private void initData() {
		try {
			TypedArray icons = getResources().obtainTypedArray(
					R.array.flow_menu_list_icon);
			String[] titles = getResources().getStringArray(
					R.array.flow_menu_list_title);
			String[] details = getResources().getStringArray(
					R.array.flow_menu_list_detail);
			// The loop count comes from the icon array only; if titles or details is shorter,
			// indexing throws, the catch logs it, and the list keeps the entries added before that
			// point.
			for (int i = 0; i < icons.length(); i++) {
				listMenus.add(new ListMenu(icons.getDrawable(i), titles[i],
						details[i]));
			}
			// Releases the TypedArray once the drawables have been read; an exception in the loop
			// skips this call.
			icons.recycle();
		} catch (Exception e) {
			Log.e(getString(R.string.load_list_menu_res_fail));
		}
	}

	/**
	 * 实时流量查询
	 */
	private void realTimeFlowQuery() {
		final User loginUser = AppContext.getInstance().getLoginUser();
		// Both checks must pass: loginUser is captured by the worker thread and its number is sent
		// with the request.
		if (!AppContext.getInstance().isLogin() || loginUser == null) {
			UIHelper.showLoginDialog(getActivity());
			return;
		}
		loadingDialog.show();
		// The handler is created on the UI thread, so handleMessage runs there. Once the screen is
		// closed it does nothing; else it dismisses the dialog for every outcome, including codes
		// no case matches.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!isAdded())
					return;
				loadingDialog.dismiss();
				switch (msg.what) {
				case AppConfig.HANDLER_MESSAGE_SUCCESS:
					Intent intent = new Intent(getActivity(),
							FlowInfoActivity.class);
					intent.putExtra(FlowInfo.class.getName(), (FlowInfo) msg.obj);
					startActivity(intent);
					break;
				case AppConfig.HANDLER_MESSAGE_NO_DATA:
					UIHelper.ToastMessage(getActivity(), AppConfig.NO_DATA);
					break;
				case AppConfig.HANDLER_MESSAGE_NETWORK_ERROR:
					UIHelper.ToastMessage(getActivity(), AppConfig.NETWORK_ERROR);
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				// obtainMessage ties the message to this handler, so sendMessage below delivers it
				// on the UI thread.
				Message msg = handler.obtainMessage();
				Result<FlowInfo> flow;
				try {
					// Code "1000" means success, "1010" means no data, and a null result or any
					// other code is treated as a network error. For example, "1010" shows the
					// AppConfig.NO_DATA toast; the server message stored in msg.obj is not read by
					// the handler.
					flow = ApiClient.queryFlow(loginUser.getNumber());
					if (flow != null
							&& "1000".equalsIgnoreCase(flow.getSuccess())) {
						msg.what = AppConfig.HANDLER_MESSAGE_SUCCESS;
						msg.obj = flow.getResult();
					} else if (flow != null
							&& "1010".equalsIgnoreCase(flow.getSuccess())) {
						msg.what = AppConfig.HANDLER_MESSAGE_NO_DATA;
						msg.obj = flow.getMessage();
					} else {
						msg.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
					}
				} catch (AppException e) {
					Log.e(e.getMessage());
					// An API failure is reported to the user the same way as an unknown response
					// code.
					msg.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 历史流量查询
	 */
	private void historyFlowQuery() {
		final User loginUser = AppContext.getInstance().getLoginUser();
		if (!AppContext.getInstance().isLogin() || loginUser == null) {
			UIHelper.showLoginDialog(getActivity());
			return;
		}
		loadingDialog.show();
		// Works like the real-time handler, except that success passes the raw response string
		// under the "historyBill" extra instead of a parsed object.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!isAdded())
					return;
				loadingDialog.dismiss();
				switch (msg.what) {
				case AppConfig.HANDLER_MESSAGE_SUCCESS:
					Intent intent = new Intent(getActivity(),
							HistoryFlowActivity.class);
					intent.putExtra("historyBill", (String) msg.obj);
					startActivity(intent);
					break;
				case AppConfig.HANDLER_MESSAGE_NO_DATA:
					UIHelper.ToastMessage(getActivity(), AppConfig.NO_DATA);
					break;
				case AppConfig.HANDLER_MESSAGE_NETWORK_ERROR:
					UIHelper.ToastMessage(getActivity(), AppConfig.NETWORK_ERROR);
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					String flow = ApiClient.queryHistoryFlow(loginUser
							.getNumber());
					// success stays null when the body is null, not valid JSON or has no "success" key.
					// Both code comparisons then fail and the request is treated as a network
					// error.
					String success = null;
					try {
						// Only the "success" field is read here; the full body is left for
						// HistoryFlowActivity.
						success = new JSONObject(flow).getString("success");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (flow != null && "1000".equalsIgnoreCase(success)) {
						msg.what = AppConfig.HANDLER_MESSAGE_SUCCESS;
						// The whole unparsed JSON string is forwarded, not a bean.
						msg.obj = flow;
					} else if (flow != null
							&& "1010".equalsIgnoreCase(success)) {
						msg.what = AppConfig.HANDLER_MESSAGE_NO_DATA;
						msg.obj = flow;
					} else {
						msg.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
					}
				} catch (AppException e) {
					Log.e(e.getMessage());
					msg.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
				}
				// Sent on every path, so the dialog is always dismissed if the fragment is still
				// added.
				handler.sendMessage(msg);
			}
		}.start();
	}

}
