/*
 * Robolectric tests cover the personal tab, the system settings, the update check and network
 * failure. setUp starts the server and keeps both the ApiServer and the AppContext singleton.
 * personalTab opens MainActivity on tab 3 with update checking turned off, so no update dialog
 * gets in the way. Navigation is checked by taking the next started intent and building that
 * activity from it. next reads the intent immediately, and waitForNext waits for it when the start
 * follows a server reply.
 */
package com.wo.app;

import static com.wo.app.StubServer.next;
import static com.wo.app.StubServer.text;
import static com.wo.app.StubServer.waitForNext;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.wo.app.api.ApiClient;
import com.wo.app.ui.AboutActivity;
import com.wo.app.ui.MainActivity;
import com.wo.app.ui.SetMealChangeActivity;
import com.wo.app.ui.SystemSettingsActivity;
import com.wo.app.ui.UserInfoActivity;
import com.wo.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** 个人中心、系统设置、版本更新、网络异常 */
@RunWith(RobolectricTestRunner.class)
public class PersonalAndSettingsTest {

	private AppContext app;
	/**
	 * Kept so that serverDownShowsNetworkError can stop it in the middle of the test.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		app = AppContext.getInstance();
	}

	private MainActivity personalTab() {
		// Turned off before MainActivity is built; with it on, the startup update check would open
		// a dialog, as updateOnStartDownloadsNewVersion shows.
		app.setConfigCheckUp(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Idling lets the tab switch finish before its views are clicked.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** 我的信息 -> 资料页（编码显示为名称）-> 套餐变更页；系统设置；关于 */
	@Test
	public void myInfoPackageChangeSettingsAbout() throws Exception {
		StubServer.login("18612345678", "123456");
		MainActivity main = personalTab();
		main.findViewById(R.id.lv_my_info).performClick();
		// My info fetches user data before it starts UserInfoActivity, so the intent is awaited
		// rather than read at once.
		Intent intent = waitForNext();
		assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());

		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
		assertEquals("张伟", text(info, R.id.tv_userName));
		// Codes in the user data are shown here as readable names.
		assertEquals("GSM普通", text(info, R.id.tv_clientType));
		assertEquals("18位身份证", text(info, R.id.tv_licenseType));
		assertEquals("正常", text(info, R.id.tv_phoneStateDes));
		assertEquals("国内漫游", text(info, R.id.tv_roamState));
		assertEquals("世界风-标准费率", text(info, R.id.tv_brand));
		// btn_right leads to the package-change page, whose WebView loads a fixed URL.
		info.findViewById(R.id.btn_right).performClick();
		intent = next();
		assertEquals(SetMealChangeActivity.class.getName(), intent.getComponent().getClassName());
		SetMealChangeActivity meal = Robolectric.buildActivity(SetMealChangeActivity.class, intent).setup().get();
		assertEquals("http://mob.10010.com/mini/assembled/queryAssem3G.do",
				shadowOf((WebView) meal.findViewById(R.id.webView)).getLastLoadedUrl());

		main.findViewById(R.id.lv_system_settings).performClick();
		assertEquals(SystemSettingsActivity.class.getName(), next().getComponent().getClassName());
		main.findViewById(R.id.lv_about).performClick();
		intent = next();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		// The app reports version 1.0, while the server offers a 1.1 package in the update test.
		assertEquals("1.0", text(about, R.id.tv_current_version));
	}

	/** 消息推送开关启停轮询，检查更新开关保存，缓存大小与清除，手动检查更新 */
	@Test
	public void systemSettings() throws Exception {
		app.setConfigMessagePush(false);
		File cached = new File(app.getFilesDir(), "cached_object");
		// 3072 zero bytes make the cache size read 3.00KB (3072 / 1024, shown with two decimals).
		Files.write(cached.toPath(), new byte[3072]);
		SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
		assertEquals("3.00KB", text(settings, R.id.tv_cache_size));

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Starting from push off, the first click turns it on and schedules an alarm repeating
		// every POOL_TIME seconds (the interval is in milliseconds); the second click cancels it.
		settings.findViewById(R.id.switch_message_push).performClick();
		assertTrue(app.isMessagePush());
		assertEquals(AppConfig.POOL_TIME * 1000L, shadowOf(alarms).peekNextScheduledAlarm().interval);
		settings.findViewById(R.id.switch_message_push).performClick();
		assertFalse(app.isMessagePush());
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		settings.findViewById(R.id.switch_checkup).performClick();
		assertFalse(app.isCheckUp());

		settings.findViewById(R.id.lv_clean_cache).performClick();
		// Confirms the clean-cache dialog; clearing runs in the background, and afterwards the
		// size reads 0KB and the file is gone.
		ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
		StubServer.waitFor(() -> "缓存清除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0KB", text(settings, R.id.tv_cache_size));
		assertFalse(cached.exists());

		settings.findViewById(R.id.lv_update_app).performClick();
		// Waits until the dialog is showing and has a title, because the check needs a server
		// reply.
		StubServer.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null);
		assertEquals("软件版本更新",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
	}

	/** 启动时（开关开）发现新版本：显示更新日志，立即更新从服务器下载安装包并打开安装 */
	@Test
	public void updateOnStartDownloadsNewVersion() throws Exception {
		// Check-up is left on here, so building MainActivity starts the update check by itself.
		Robolectric.buildActivity(MainActivity.class).setup();
		StubServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("1.修复已知问题\n2.优化流量查询",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();

		// Confirming downloads the package and then starts an ACTION_VIEW intent with the
		// package-archive type.
		Intent install = waitForNext();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] expected;
		try (InputStream in = ApiServer.class.getResourceAsStream("files/app/WoApp_1.1.apk")) {
			expected = in.readAllBytes();
		}
		// The downloaded file must match the server's resource byte for byte.
		assertArrayEquals(expected, Files.readAllBytes(new File(Uri.parse(install.getDataString()).getPath()).toPath()));
	}

	/** 替身停止后打开我的信息：用户看到网络异常提示；查询、发消息、取文件大小也报网络异常 */
	@Test
	public void serverDownShowsNetworkError() throws Exception {
		StubServer.login("18612345678", "123456");
		// Stopped only after login, so the login itself still succeeded.
		server.stop();
		personalTab().findViewById(R.id.lv_my_info).performClick();
		StubServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(AppConfig.NETWORK_ERROR, ShadowToast.getTextOfLatestToast());
		// GET、POST 和取文件大小三次都失败时同样报网络异常，不返回空的回复或0
		for (Callable<?> call : Arrays.<Callable<?>>asList(() -> ApiClient.getSpecialOffersList("18612345678"),
				() -> ApiClient.sendMessage("m_type=1"),
				() -> ApiClient.getNetFileSize("http://203.0.113.10/app/WoApp_1.1.apk"))) {
			try {
				call.call();
				// fail throws an AssertionError, which the AppException catch does not take, so a
				// call that returns normally fails the test.
				fail("没有报网络异常");
			} catch (AppException e) {
				assertEquals("网络异常", e.getMessage());
			}
		}
	}
}
