/*
 * Handles both sign-in and sign-out from one button whose meaning depends on AppContext's login
 * flag. Sign-in reads phone and password, runs ApiClient.login on AppContext.pool, and posts the
 * outcome to a main-thread Handler. On success that handler saves the checkbox states, optionally
 * the credentials, a JSON copy of the user and the VIP flag, then starts message polling and
 * closes the screen. Sign-out, after confirmation, clears the login flag, the stored user and the
 * VIP flag, and stops polling. onResume redraws the button for the current state and refills the
 * checkboxes and fields from saved properties.
 */
package com.wo.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wo.app.AppConfig;
import com.wo.app.AppContext;
import com.wo.app.AppException;
import com.wo.app.R;
import com.wo.app.api.ApiClient;
import com.wo.app.bean.User;
import com.wo.app.common.Log;
import com.wo.app.common.UIHelper;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity {
	private TextView tv_title,btn_login;
	private TextView btn_right;
	private CheckBox login_checkbox_autoLogin,login_checkbox_rememberPassword;
	private EditText et_password,et_phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
	}

	@SuppressLint("HandlerLeak")
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.head_title_login);
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_right=(TextView) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText("忘记密码");
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only hands a fixed number and text to UIHelper.showSendMessage; no request is
				// made from this screen.
				UIHelper.showSendMessage(LoginActivity.this, "10010", "MMCZ#");
			}
		});
		
		login_checkbox_autoLogin=(CheckBox) findViewById(R.id.login_checkbox_autoLogin);
		login_checkbox_rememberPassword=(CheckBox) findViewById(R.id.login_checkbox_rememberPassword);
		et_password=(EditText) findViewById(R.id.et_password);
		et_phone=(EditText) findViewById(R.id.et_phone);
		btn_login = (TextView) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button toggles: while logged in it asks to log out, otherwise it tries to
				// log in with the typed values.
				if (AppContext.getInstance().isLogin()) {
					Dialog alertDialog = new AlertDialog.Builder(LoginActivity.this)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle("提示")
							.setMessage("请确认注销吗?")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Clears the in-memory login state and the persisted
											// user JSON, but leaves any saved phone and password
											// properties in place, so the fields are still
											// prefilled next time.
											AppContext.getInstance().setLogin(false);
											AppContext.getInstance().setLoginUser(null);
											AppContext.getInstance().removeProperty(AppConfig.PROPERTY_LOGIN_USER);
											// The button is redrawn here directly because onResume
											// does not run again while this activity stays in
											// front.
											btn_login.setText(R.string.btn_user_login);
											//改变VIP状态
											AppContext.getInstance().isVIP=false;
											btn_login.setBackgroundResource(R.drawable.btn_style_one);
											UIHelper.ToastMessage(LoginActivity.this, getString(R.string.user_logout_success));
											UIHelper.setPollMessages(AppContext.getInstance(),false);
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).create();
						alertDialog.show();
				} else {
					final String password=et_password.getText().toString();
					final String phone=et_phone.getText().toString();
					// The password is checked before the phone, so with both empty only the
					// password toast appears; whitespace-only input passes both checks.
					if("".equals(password)){
						UIHelper.ToastMessage(LoginActivity.this, getString(R.string.password_null));
					}else if("".equals(phone)){
						UIHelper.ToastMessage(LoginActivity.this, getString(R.string.phone_null));
					}else{
						loadingDialog.setLoadText("正在登录...");
						loadingDialog.show();
						final Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								// Dismissed first so that every outcome, success or error, clears
								// the dialog.
								loadingDialog.dismiss();
								// msg.obj may be null when login threw, but user is only used in
								// the success case.
								User user = (User) msg.obj;
								switch (msg.what) {
								case AppConfig.HANDLER_MESSAGE_NETWORK_ERROR: {
									UIHelper.ToastMessage(LoginActivity.this, AppConfig.LOGIN_ERROR);
									break;
								}
								case AppConfig.HANDLER_MESSAGE_SUCCESS: {

									UIHelper.ToastMessage(LoginActivity.this, AppConfig.LOGIN_SUCCESS);
									// 保存选中状态
									AppContext.getInstance().setProperty(
											AppConfig.LOGIN_CHECKBOX_AUTO_LOGIN,
											String.valueOf(login_checkbox_autoLogin.isChecked()));
									AppContext.getInstance().setProperty(
											AppConfig.LOGIN_CHECKBOX_REMEMBER_PASSWORD,
											String.valueOf(
													login_checkbox_rememberPassword.isChecked()));

									// Credentials are kept when either box is checked; with both
									// unchecked, both keys are removed in a single call.
									if (login_checkbox_rememberPassword.isChecked() || login_checkbox_autoLogin.isChecked()) {
										AppContext.getInstance()
												.setProperty(AppConfig.PROPERTY_USER_PASSWORD,password);
										AppContext.getInstance()
												.setProperty(AppConfig.PROPERTY_USER_NUMBER,phone);
									} else {
										AppContext.getInstance()
												.removeProperty(AppConfig.PROPERTY_USER_PASSWORD,
														AppConfig.PROPERTY_USER_NUMBER);
									}
									// 缓存用户信息
									Gson gson=new Gson();
								    // The whole User is stored as JSON under PROPERTY_LOGIN_USER,
								    // the same key the logout path removes.
								    String userData=gson.toJson(user);
									AppContext.getInstance()
											.setProperty(AppConfig.PROPERTY_LOGIN_USER,
													userData);
									AppContext.getInstance().setLogin(true);
									AppContext.getInstance().setLoginUser(user);	
									//显示vip
									if(user.getManagerTel()!=null&&!"".endsWith(user.getManagerTel())){
									  AppContext.getInstance().isVIP=true;
									}else{
									  AppContext.getInstance().isVIP=false;
									}
									UIHelper.setPollMessages(AppContext.getInstance(), true);
									
									finish();
									break;
								}
								}
							}
						};
						// The network call runs on the shared pool, off the main thread, and hands
						// its result back through handler.
						AppContext.pool.execute(new  Runnable() {
							@Override
							public void run() {
								Message message = handler.obtainMessage();
								try {
									// 登录接口
								    User user = ApiClient.login(phone,password);
									message.obj = user;
									// Only the exact code "1000" counts as success; a null result
									// or any other code is reported as a login error and clears
									// the login flag.
									if(user != null && "1000".equals(user.getSuccess())){
										message.what = AppConfig.HANDLER_MESSAGE_SUCCESS;	
									}else {
										message.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
										AppContext.getInstance().setLogin(false);
									}
								} catch (AppException e) {
									message.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
									AppContext.getInstance().setLogin(false);
									Log.e(e.toString());
								}
								handler.sendMessage(message);
							}
						});
					}
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the button's label and background in step with the login flag, which may have
		// changed while another screen was in front.
		if (!AppContext.getInstance().isLogin()) {
			btn_login.setBackgroundResource(R.drawable.btn_style_one);
			btn_login.setText(R.string.btn_user_login);
		} else {
			btn_login.setBackgroundResource(R.drawable.btn_style_zero);
			btn_login.setText(R.string.btn_user_logout);
		}
		// 根据保存的状态设置控件状态
		String auto_login = AppContext.getInstance().getProperty( AppConfig.LOGIN_CHECKBOX_AUTO_LOGIN);
		// With no saved value, the current checkbox state is stored and the box is then shown
		// unchecked.
		if (auto_login != null) {
			login_checkbox_autoLogin.setChecked((Boolean.parseBoolean(auto_login)));
		} else {
			AppContext.getInstance().setProperty(
					AppConfig.LOGIN_CHECKBOX_AUTO_LOGIN,
					String.valueOf(login_checkbox_autoLogin.isChecked()));
			login_checkbox_autoLogin.setChecked(false);
		}
		String remember_password = AppContext.getInstance().getProperty(
				AppConfig.LOGIN_CHECKBOX_REMEMBER_PASSWORD);
		if (remember_password != null) {
			login_checkbox_rememberPassword.setChecked((Boolean
					.parseBoolean(remember_password)));
		} else {
			// On first run the stored value becomes "true" while the box is shown unchecked; the
			// next onResume reads that value and checks the box.
			AppContext.getInstance().setProperty(AppConfig.LOGIN_CHECKBOX_REMEMBER_PASSWORD,
					String.valueOf(true));
			login_checkbox_rememberPassword.setChecked(false);
		}

		String phone = AppContext.getInstance().getProperty(
				AppConfig.PROPERTY_USER_NUMBER);
		// Prefills the fields only when a value was saved; absent keys leave whatever is already
		// typed.
		if (phone != null) {
			et_phone.setText(phone);
		}
		String password = AppContext.getInstance().getProperty(
				AppConfig.PROPERTY_USER_PASSWORD);
		if (password != null) {
			et_password.setText(password);
		}
	}

}
