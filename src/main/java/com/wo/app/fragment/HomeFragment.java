/*
 * Home screen with the user's name and number in the title bar, an unread-message badge, and
 * buttons that open the feature screens. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy refreshes the badge from the local FinalDb whenever a notice-count or
 * new-message broadcast arrives. onResume also refreshes the user prompt and the badge each time
 * the screen returns. The VIP card button first fetches the user's info on a worker thread and
 * opens VIPCardActivity with that data only on success.
 */
package com.wo.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wo.app.AppConfig;
import com.wo.app.AppContext;
import com.wo.app.AppException;
import com.wo.app.R;
import com.wo.app.api.ApiClient;
import com.wo.app.bean.TabItem;
import com.wo.app.bean.User;
import com.wo.app.bean.UserInfo;
import com.wo.app.common.UIHelper;
import com.wo.app.ui.ChangesQueryActivity;
import com.wo.app.ui.HotOffersActivity;
import com.wo.app.ui.LocationServiceActivity;
import com.wo.app.ui.LoginActivity;
import com.wo.app.ui.NoticeActivity;
import com.wo.app.ui.PhoneHallActivity;
import com.wo.app.ui.SecondTabActivity;
import com.wo.app.ui.ServiceManagerActivity;
import com.wo.app.ui.SpecialOffersActivity;
import com.wo.app.ui.VIPCardActivity;
import com.wo.app.ui.VIPClubActivity;
import com.wo.app.ui.VIPServiceActivity;
import com.wo.app.widget.LoadingDialog;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

/**
 * 主页界面
 */
public class HomeFragment extends Fragment {

	private LoadingDialog loadingDialog;

	private TextView tv_right_user_prompt;
	private TextView notice_num;

	/**
	 * Opened in onCreate and read by loadNoticeNum to count unread messages for the logged-in
	 * number.
	 */
	private FinalDb db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = FinalDb.create(getActivity());

		// 注册消息条数广播接收器（onCreate只调用一次，与onDestroy的注销成对）
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConfig.BROADCAST_NOTICE_NUM);
		filter.addAction(AppConfig.BROADCAST_NEW_MESSAGE);
		// Registered on the application context, and onDestroy unregisters on that same context;
		// unregistering a receiver that is not registered there throws IllegalArgumentException.
		AppContext.getInstance().registerReceiver(noticeBcReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppContext.getInstance().unregisterReceiver(noticeBcReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_home, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created once the activity exists; queryVIPCard shows it, so it relies on this callback
		// having run first.
		loadingDialog = new LoadingDialog(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, so a login or logout done on another screen shows up
		// here.
		initUserPrompt();
		loadNoticeNum();
	}

	private void initView(View view) {
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("联通WO服务");
		TextView btn_back = (TextView) view.findViewById(R.id.btn_back);
		if (btn_back != null) {
			btn_back.setVisibility(View.INVISIBLE);
		}

		// 用户提示：未登录时点击进入登录界面
		tv_right_user_prompt = (TextView) view.findViewById(R.id.tv_right_user_prompt);
		tv_right_user_prompt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When the user is already logged in, tapping the prompt does nothing.
				if (!AppContext.getInstance().isLogin()) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			}
		});

		// 未读消息数
		notice_num = (TextView) view.findViewById(R.id.notice_num);
		view.findViewById(R.id.tv_view_notice).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), NoticeActivity.class));
			}
		});

		// 流量查询、在线客服、服务经理
		view.findViewById(R.id.home_flow_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Three tabs go to SecondTabActivity as a parcelable list keyed by TabItem's class
				// name, so the receiving side must read with the same key.
				ArrayList<TabItem> items = new ArrayList<TabItem>();
				items.add(new TabItem("流量查询", R.drawable.widget_tab_bar_flow_query,
						R.drawable.tab_item_bg, FlowFragment.class));
				items.add(new TabItem("在线客服", R.drawable.widget_tab_bar_online_service,
						R.drawable.tab_item_bg, LiuyanFragment.class));
				items.add(new TabItem("服务经理", R.drawable.widget_tab_bar_service_manager,
						R.drawable.tab_item_bg, ServiceManagerFragment.class));
				Intent intent = new Intent(getActivity(), SecondTabActivity.class);
				intent.putParcelableArrayListExtra(TabItem.class.getName(), items);
				startActivity(intent);
			}
		});

		setStartActivity(view, R.id.home_changes_btn, ChangesQueryActivity.class);
		setStartActivity(view, R.id.home_youhui_btn, SpecialOffersActivity.class);
		setStartActivity(view, R.id.home_cmd_btn, HotOffersActivity.class);
		setStartActivity(view, R.id.home_hall_btn, PhoneHallActivity.class);
		setStartActivity(view, R.id.home_location_service_btn, LocationServiceActivity.class);
		setStartActivity(view, R.id.home_service_manager_btn, ServiceManagerActivity.class);
		setStartActivity(view, R.id.home_vip_club_btn, VIPClubActivity.class);
		setStartActivity(view, R.id.home_vip_service_btn, VIPServiceActivity.class);

		// VIP会员卡
		view.findViewById(R.id.home_vip_card_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				queryVIPCard();
			}
		});
	}

	/**
	 * 按钮点击打开对应界面
	 */
	private void setStartActivity(View view, int id, final Class<?> cls) {
		// Shared click wiring for buttons that open an activity with no extras.
		view.findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), cls));
			}
		});
	}

	/**
	 * 显示登录用户姓名和号码
	 */
	private void initUserPrompt() {
		User loginUser = AppContext.getInstance().getLoginUser();
		if (AppContext.getInstance().isLogin() && loginUser != null) {
			tv_right_user_prompt.setText(loginUser.getName() + " " + loginUser.getNumber());
		} else {
			// Shown when nobody is logged in, and also when the login flag is set but the user
			// object is null.
			tv_right_user_prompt.setText(R.string.home_title_user_prompt);
		}
	}

	/**
	 * 刷新未读消息数，为0时隐藏
	 */
	private void loadNoticeNum() {
		User loginUser = AppContext.getInstance().getLoginUser();
		// The count stays 0 when nobody is logged in, so the badge is hidden with GONE and takes
		// no space; any positive count is shown as a plain number.
		int num = 0;
		if (AppContext.getInstance().isLogin() && loginUser != null) {
			num = UIHelper.getNewMessage(db, loginUser.getNumber());
		}
		if (num > 0) {
			notice_num.setText(String.valueOf(num));
			notice_num.setVisibility(View.VISIBLE);
		} else {
			notice_num.setVisibility(View.GONE);
		}
	}

	/**
	 * 查询用户信息后打开VIP会员卡
	 */
	private void queryVIPCard() {
		final User loginUser = AppContext.getInstance().getLoginUser();
		if (!AppContext.getInstance().isLogin() || loginUser == null) {
			// 显示登录对话框
			UIHelper.showLoginDialog(getActivity());
			return;
		}
		// The handler dismisses this when the reply arrives, but only while the fragment is still
		// added.
		loadingDialog.show();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The request can outlive the fragment, and without this check getActivity() would
				// be null when building the intent or toast.
				if (!isAdded())
					return;
				loadingDialog.dismiss();
				switch (msg.what) {
				case AppConfig.HANDLER_MESSAGE_SUCCESS:
					Intent intent = new Intent(getActivity(), VIPCardActivity.class);
					intent.putExtra(UserInfo.class.getName(), (UserInfo) msg.obj);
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
			@Override
			public void run() {
				Message message = handler.obtainMessage();
				try {
					UserInfo userInfo = ApiClient.queryUserInfo(loginUser.getNumber());
					// Code "1000" passes the UserInfo to the success branch, and "1010" leads to
					// the no-data toast. Any other code, a null result or an AppException shows
					// the network-error toast.
					if (userInfo != null && "1000".equalsIgnoreCase(userInfo.getSuccess())) {
						message.what = AppConfig.HANDLER_MESSAGE_SUCCESS;
						message.obj = userInfo;
					} else if (userInfo != null && "1010".equalsIgnoreCase(userInfo.getSuccess())) {
						message.what = AppConfig.HANDLER_MESSAGE_NO_DATA;
					} else {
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

	/**
	 * A field initializer, so the receiver exists before onCreate registers it.
	 */
	private BroadcastReceiver noticeBcReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 界面还未创建时不刷新
			if (notice_num != null) {
				loadNoticeNum();
			}
		}
	};
}
