/*
 * Robolectric tests drive LoginActivity through its phone and password fields and its login
 * button, then check toasts, the AppContext login state, the saved properties and the scheduled
 * alarms. Before every test, setUp runs StubServer.start() and then takes the AppContext
 * singleton, so the assertions read the same app object the activity writes to. Replies from the
 * server are awaited with StubServer.waitFor before anything is checked. The logout path instead
 * drains the main looper once, so its queued work runs before the assertions.
 */
package com.wo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.wo.app.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 登录、注销、忘记密码、密码错误 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Shared AppContext that is read after each UI action to confirm the login flags and the
	 * stored configuration.
	 */
	private AppContext app;

	@Before
	public void setUp() throws Exception {
		// Runs before AppContext.getInstance() in every test, so each login click has a running
		// server to answer it.
		StubServer.start();
		app = AppContext.getInstance();
	}

	/**
	 * Builds a fresh, fully set-up LoginActivity, types both fields and clicks login without
	 * waiting. Callers that need a server reply wait for it themselves, while the empty-field
	 * checks read the toast straight away.
	 */
	private static LoginActivity typeAndLogin(String phone, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** 空字段提示；记住密码+自动登录成功登录后的状态与保存的配置；再进入显示号码并可注销，重启后仍未登录；忘记密码发短信 */
	@Test
	public void loginRememberAutoLoginLogoutAndForgotPassword() throws Exception {
		// With both fields empty the password message appears, so the password check comes before
		// the phone check; the next call fills only the password to reach the phone message.
		typeAndLogin("", "");
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		typeAndLogin("", "123456");
		assertEquals("手机号码不能为空!", ShadowToast.getTextOfLatestToast());

		// Built by hand rather than through typeAndLogin, because both checkboxes must be ticked
		// before the click.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText("18612345678");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		((CheckBox) login.findViewById(R.id.login_checkbox_rememberPassword)).setChecked(true);
		((CheckBox) login.findViewById(R.id.login_checkbox_autoLogin)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		// Login completes asynchronously, and the activity finishing marks success, so the toast
		// and the state are read only after that.
		StubServer.waitFor(login::isFinishing);
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(app.isLogin() && app.isVIP);
		assertEquals("张伟", app.getLoginUser().getName());
		// With both boxes ticked, auto-login is saved as the string "true", the password is stored
		// as typed, and the user is stored as JSON that holds the number.
		assertEquals("true", app.getProperty(AppConfig.LOGIN_CHECKBOX_AUTO_LOGIN));
		assertEquals("123456", app.getProperty(AppConfig.PROPERTY_USER_PASSWORD));
		assertTrue(app.getProperty(AppConfig.PROPERTY_LOGIN_USER).contains("\"number\":\"18612345678\""));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Exactly one alarm exists after login; logout must cancel it, which is checked below as
		// zero.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

		// A new LoginActivity opened while logged in prefills the number and relabels the login
		// button as 注销, so clicking it starts the logout.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("18612345678", ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
		assertEquals("注销", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());
		login.findViewById(R.id.btn_login).performClick();
		// Logout asks for confirmation; the positive button confirms it, and idling the main
		// looper runs the queued logout before the state checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.isLogin() || app.isVIP);
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		// Calling onCreate again acts as a restart: the logout must survive it, while the
		// remembered password stays stored.
		app.onCreate();
		assertFalse(app.isLogin() || app.isVIP);
		assertEquals("123456", app.getProperty(AppConfig.PROPERTY_USER_PASSWORD));

		// On the login screen btn_right is the forgot-password action; it starts a SENDTO intent
		// with a fixed recipient and body instead of calling the server.
		login.findViewById(R.id.btn_right).performClick();
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10010", sms.getDataString());
		assertEquals("MMCZ#", sms.getStringExtra("sms_body"));
	}

	/** 记住的密码里有%：登录界面照原样填入 */
	@Test
	public void rememberedPasswordWithPercentIsFilledIn() {
		// A password containing '%' is stored before the screen opens and must come back in the
		// field character for character.
		app.setProperty(AppConfig.PROPERTY_USER_PASSWORD, "50%off");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("50%off", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
	}

	/** 密码错误：提示登录失败，仍未登录 */
	@Test
	public void wrongPasswordShowsLoginFailed() throws Exception {
		LoginActivity login = typeAndLogin("18612345678", "000000");
		// A failed login gives no finishing activity to wait on, so the wait ends at the first
		// toast.
		StubServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(AppConfig.LOGIN_ERROR, ShadowToast.getTextOfLatestToast());
		// The user is neither logged in nor leaving the screen, so they can try again.
		assertFalse(app.isLogin() || login.isFinishing());
	}
}
