/*
 * Builds the personal-centre screen: a title, a hidden back button and four rows that each lead to
 * another screen. The login, settings and about rows start their activities directly. The info row
 * checks login, shows loadingDialog and queries the user's details with ApiClient on a worker
 * thread. It then passes a result code to a Handler on the UI thread, which opens UserInfoActivity
 * with the fetched UserInfo or shows a toast.
 */
package com.wo.app.fragment;

import android.content.Intent;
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
import com.wo.app.bean.User;
import com.wo.app.bean.UserInfo;
import com.wo.app.common.UIHelper;
import com.wo.app.ui.AboutActivity;
import com.wo.app.ui.LoginActivity;
import com.wo.app.ui.SystemSettingsActivity;
import com.wo.app.ui.UserInfoActivity;
import com.wo.app.widget.LoadingDialog;

/**
 * 个人中心界面
 */
public class PersonalFragment extends Fragment {

	private LoadingDialog loadingDialog;

	private TextView tv_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_personal, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here, once the activity exists; only the info row uses it.
		loadingDialog = new LoadingDialog(getActivity());
	}

	private void initView(View view) {
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView btn_back = (TextView) view.findViewById(R.id.btn_back);
		if (btn_back != null) {
			btn_back.setVisibility(View.INVISIBLE);
		}
		tv_title.setText("个人中心");

		view.findViewById(R.id.lv_user_login_logout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens LoginActivity on every tap, whether or not a user is already logged in.
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		});

		// 我的信息
		view.findViewById(R.id.lv_my_info).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This try covers only the setup on the UI thread, and anything it throws is
				// swallowed without a message; the worker thread has its own try around the
				// request.
				try {
					final User loginUser = AppContext.getInstance().getLoginUser();
					if (AppContext.getInstance().isLogin() && loginUser != null) {
						loadingDialog.show();
						// While the screen is open the dialog is dismissed on every outcome. A
						// result code other than 1, 0 or -1 does nothing beyond that.
						final Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (!isAdded())
									return;
								loadingDialog.dismiss();
								switch (msg.what) {
								case AppConfig.HANDLER_MESSAGE_SUCCESS:
									Intent intent = new Intent(
											getActivity(),
											UserInfoActivity.class);
									// UserInfo travels as an extra keyed by its class name, so the
									// receiving activity has to read that same key.
									intent.putExtra(
											UserInfo.class.getName(),
											(UserInfo) msg.obj);
									startActivity(intent);
									break;
								case AppConfig.HANDLER_MESSAGE_NO_DATA:
									UIHelper.ToastMessage(getActivity(),
											AppConfig.NO_DATA);
									break;
								case AppConfig.HANDLER_MESSAGE_NETWORK_ERROR:
									UIHelper.ToastMessage(getActivity(),
											AppConfig.NETWORK_ERROR);
									break;
								}
							}
						};

						new Thread() {
							@Override
							public void run() {
								Message message = handler.obtainMessage();
								try {
									UserInfo userInfo = ApiClient
											.queryUserInfo(loginUser
													.getNumber());
									// "1000", ignoring case, is success with the object in obj,
									// and "1010" means no data. A null reply or any other code,
									// e.g. "1020", gives the network-error toast.
									if (userInfo != null
											&& "1000".equalsIgnoreCase(userInfo
													.getSuccess())) {
										message.what = AppConfig.HANDLER_MESSAGE_SUCCESS;
										message.obj = userInfo;
									} else if (userInfo != null
											&& "1010".equalsIgnoreCase(userInfo
													.getSuccess())) {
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
					} else {
						// 显示登录对话框
						UIHelper.showLoginDialog(getActivity());
					}
				} catch (Exception e) {
				}
			}
		});

		// 系统设置
		view.findViewById(R.id.lv_system_settings).setOnClickListener(new View.OnClickListener() {
			// The settings and about rows need no login check.
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SystemSettingsActivity.class));
			}
		});

		// 关于
		view.findViewById(R.id.lv_about).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), AboutActivity.class));
			}
		});

	}
}
