/*
 * Robolectric tests of AppContext. A cached object goes stale by the age of its file in the app's
 * files directory. onCreate restores the stored login user, and sets isVIP from that user, only
 * when auto-login is on. UserInfo getters map known codes to labels and pass unknown codes through
 * unchanged.
 */
package com.wo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.wo.app.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** AppContext 的对象缓存与自动登录，UserInfo 的编码名称 */
@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

	/** 缓存对象：新存的有效可读，超过 CACHE_TIME 或不存在即失效 */
	@Test
	public void cachedObjectGoesStale() {
		AppContext app = AppContext.getInstance();
		assertTrue(app.isCacheDataFailure("user_userData_1"));
		app.saveObject("张伟", "user_userData_1");
		assertFalse(app.isCacheDataFailure("user_userData_1"));
		assertEquals("张伟", app.readObject("user_userData_1"));
		File file = new File(app.getFilesDir(), "user_userData_1");
		// Backdating the file's modification time ages the entry: one minute inside CACHE_TIME is
		// still fresh, and one minute past it is stale.
		file.setLastModified(System.currentTimeMillis() - AppContext.CACHE_TIME + 60000);
		assertFalse(app.isCacheDataFailure("user_userData_1"));
		file.setLastModified(System.currentTimeMillis() - AppContext.CACHE_TIME - 60000);
		assertTrue(app.isCacheDataFailure("user_userData_1"));
	}

	/** 启动时按自动登录设置恢复上次登录用户及其 VIP 身份；未选自动登录则不恢复 */
	@Test
	public void autoLoginRestoredOnCreate() {
		AppContext app = AppContext.getInstance();
		app.setProperty(AppConfig.PROPERTY_LOGIN_USER,
				"{\"number\":\"18612345678\",\"name\":\"张伟\",\"managerTel\":\"18600000001\"}");
		app.setProperty(AppConfig.LOGIN_CHECKBOX_AUTO_LOGIN, "false");
		// Properties persist across onCreate calls, so each later step changes only what it sets.
		app.onCreate();
		assertFalse(app.isLogin());
		assertNull(app.getLoginUser());

		app.setProperty(AppConfig.LOGIN_CHECKBOX_AUTO_LOGIN, "true");
		app.onCreate();
		assertTrue(app.isLogin() && app.isVIP);
		assertEquals("18612345678", app.getLoginUser().getNumber());

		// This user has an empty managerTel and no name; it still logs in but is not VIP.
		app.setProperty(AppConfig.PROPERTY_LOGIN_USER, "{\"number\":\"13012345678\",\"managerTel\":\"\"}");
		app.onCreate();
		assertTrue(app.isLogin());
		assertFalse(app.isVIP);
	}

	/** 编码在表中显示名称，不在表中显示编码本身 */
	@Test
	public void userInfoCodeLabels() {
		UserInfo known = new Gson().fromJson("{\"clientType\":\"8\",\"licenseType\":\"12\",\"phoneStateDes\":\"14\","
				+ "\"callGrade\":\"5\",\"roamState\":\"4\",\"brand\":\"PS03\"}", UserInfo.class);
		assertEquals("GSM准预付费,护照,欠费停,国际,国际漫游,新势力", known.getClientType() + "," + known.getLicenseType()
				+ "," + known.getPhoneStateDes() + "," + known.getCallGrade() + "," + known.getRoamState() + "," + known.getBrand());
		// "99" is a numeric code that the licence lookup does not know, so misses are tested with
		// numeric input as well as non-numeric input.
		UserInfo unknown = new Gson().fromJson("{\"clientType\":\"x1\",\"licenseType\":\"99\",\"phoneStateDes\":\"x3\","
				+ "\"callGrade\":\"x4\",\"roamState\":\"x5\",\"brand\":\"x6\"}", UserInfo.class);
		assertEquals("x1,99,x3,x4,x5,x6", unknown.getClientType() + "," + unknown.getLicenseType()
				+ "," + unknown.getPhoneStateDes() + "," + unknown.getCallGrade() + "," + unknown.getRoamState() + "," + unknown.getBrand());
	}
}
