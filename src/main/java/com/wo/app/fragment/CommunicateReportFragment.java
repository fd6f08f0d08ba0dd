/*
 * Shows a fault-report form with problem-type and scene-type spinners, an address and a
 * description, and sends it as a message from the logged-in user. initView wires the views and the
 * submit button. submitReport checks login and empty fields, builds a dash-separated parameter
 * string and sends it on a worker thread. A Handler on the UI thread then shows the result and
 * clears both text fields on success.
 */
package com.wo.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wo.app.AppConfig;
import com.wo.app.AppContext;
import com.wo.app.R;
import com.wo.app.api.ApiClient;
import com.wo.app.bean.Base;
import com.wo.app.bean.User;
import com.wo.app.common.UIHelper;
import com.wo.app.ui.MainActivity;

/**
 * 通讯报障界面
 */
public class CommunicateReportFragment extends Fragment {

	private Spinner spinner_problem_Type;
	private Spinner spinner_scene_Type;
	private EditText et_address;
	private EditText et_feedback_content;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_communicate_report, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("通讯报障");

		TextView btn_back = (TextView) view.findViewById(R.id.btn_back);
		// 不在主界面页签中时显示返回按钮
		if (!(getActivity() instanceof MainActivity)) {
			if (btn_back != null) {
				btn_back.setVisibility(View.VISIBLE);
				btn_back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
			}
		} else {
			if (btn_back != null) {
				// INVISIBLE, unlike GONE, keeps the button's space in the title bar so the layout
				// does not shift.
				btn_back.setVisibility(View.INVISIBLE);
			}
		}

		// 问题类型、场景类型
		spinner_problem_Type = (Spinner) view.findViewById(R.id.spinner_problem_Type);
		// Entries come from the string-array resources; the selected item's text goes straight
		// into the report content.
		ArrayAdapter<CharSequence> problemAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.spinner_problem_Type, android.R.layout.simple_spinner_item);
		problemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_problem_Type.setAdapter(problemAdapter);

		spinner_scene_Type = (Spinner) view.findViewById(R.id.spinner_scene_Type);
		ArrayAdapter<CharSequence> sceneAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.spinner_scene_Type, android.R.layout.simple_spinner_item);
		sceneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_scene_Type.setAdapter(sceneAdapter);

		et_address = (EditText) view.findViewById(R.id.et_address);
		et_feedback_content = (EditText) view.findViewById(R.id.et_feedback_content);

		// 提交
		view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitReport();
			}
		});
	}

	/**
	 * 提交报障信息（留言类型3）
	 */
	private void submitReport() {
		User loginUser = AppContext.getInstance().getLoginUser();
		// Both the login flag and a non-null user are required; if either fails, the login dialog
		// opens and nothing is sent.
		if (!AppContext.getInstance().isLogin() || loginUser == null) {
			// 显示登录对话框
			UIHelper.showLoginDialog(getActivity());
			return;
		}
		String address = et_address.getText().toString();
		String feedback = et_feedback_content.getText().toString();
		// Only exactly empty strings are rejected, so whitespace-only input passes both checks.
		if ("".equals(address)) {
			UIHelper.ToastMessage(getActivity(), "地址不能为空!");
			return;
		}
		if ("".equals(feedback)) {
			UIHelper.ToastMessage(getActivity(), "问题描述不能为空!");
			return;
		}
		// Content is the four values joined by commas, e.g. problem, scene, "Road 5" and "no
		// signal" become "problem,scene,Road 5,no signal".
		String content = String.format("%s,%s,%s,%s", spinner_problem_Type.getSelectedItem(),
				spinner_scene_Type.getSelectedItem(), address, feedback);
		// Key=value pairs are joined with "-"; m_type is formatted with %d, so AppConfig.eCQT must
		// be an integer type or String.format throws.
		final String msgData = String.format("u_code=%s-u_number=%s-m_type=%d-m_content=%s",
				loginUser.getCode(), loginUser.getNumber(), AppConfig.eCQT, content);

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The reply can arrive after the fragment is detached, and getActivity() would
				// then be null for the dialog or toast.
				if (!isAdded())
					return;
				if (msg.what == AppConfig.HANDLER_MESSAGE_SUCCESS) {
					UIHelper.showDialog(getActivity(), "发送成功", AppConfig.CUSTOMER_MESSAGE_TOST);
					et_address.setText("");
					et_feedback_content.setText("");
				} else {
					UIHelper.ToastMessage(getActivity(), AppConfig.SEND_ERROR);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message message = handler.obtainMessage();
				try {
					String result = ApiClient.sendMessage(msgData);
					Base base = new Gson().fromJson(result, Base.class);
					// The reply is parsed as Base JSON; only a success code of "1000"
					// (case-insensitive) counts. A null parse, any other code or an exception
					// shows the send-error toast and keeps the typed text.
					if (base != null && "1000".equalsIgnoreCase(base.getSuccess())) {
						message.what = AppConfig.HANDLER_MESSAGE_SUCCESS;
					} else {
						message.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
					}
				} catch (Exception e) {
					message.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
				}
				handler.sendMessage(message);
			}
		}.start();
	}
}
