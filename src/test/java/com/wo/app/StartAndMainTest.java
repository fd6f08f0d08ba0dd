/*
 * Robolectric tests of the start flow, the MainActivity tabs and the home screen, run against a
 * fresh StubServer for each test. setUp also turns AppContext's config check-up flag off before
 * any activity is built. Started screens are read with StubServer.next or waitForNext, and both
 * remove the Intent they return. Each assertion therefore consumes one started screen, and the
 * order of clicks and reads matters.
 */
package com.wo.app;

import static com.wo.app.StubServer.dialogText;
import static com.wo.app.StubServer.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.wo.app.bean.Messages;
import com.wo.app.ui.ChangesQueryActivity;
import com.wo.app.ui.GuideActivity;
import com.wo.app.ui.HotOffersActivity;
import com.wo.app.ui.LocationServiceActivity;
import com.wo.app.ui.MainActivity;
import com.wo.app.ui.NoticeActivity;
import com.wo.app.ui.PhoneHallActivity;
import com.wo.app.ui.SecondTabActivity;
import com.wo.app.ui.ServiceManagerActivity;
import com.wo.app.ui.SpecialOffersActivity;
import com.wo.app.ui.VIPCardActivity;
import com.wo.app.ui.VIPClubActivity;
import com.wo.app.ui.VIPServiceActivity;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** 启动、主界面页签、主页 */
@RunWith(RobolectricTestRunner.class)
public class StartAndMainTest {

	private AppContext app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = AppContext.getInstance();
		app.setConfigCheckUp(false);
	}

	/** 本版本首次启动进引导页，点“开始”进主界面并记下标记，之后启动直接进主界面 */
	@Test
	public void firstStartShowsGuideThenMain() {
		// setup() alone does not reach the redirect: AppStart's move to the next screen is only
		// checked after the main looper clock is advanced.
		Robolectric.buildActivity(AppStart.class).setup();
		// idleFor runs every main-looper task due within the next 1.5 seconds, which must include
		// AppStart's delayed redirect.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(GuideActivity.class.getName(), next().getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// Pressing start must open MainActivity, finish the guide and store the first-start flag
		// under the key "1.01".
		guide.findViewById(R.id.btn_start).performClick();
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(guide.isFinishing());
		// The default passed is true, so reading false proves that a value was actually written.
		assertFalse(app.getBoolean("1.01", true));

		// A second start on the same AppContext must now skip the guide.
		Robolectric.buildActivity(AppStart.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
	}

	/** 四个页签；受保护页签未登录弹登录框、非VIP弹提示，都留在原页签；恢复时回到上次页签；返回键询问退出 */
	@Test
	public void tabsGuardRestoreAndExit() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		StringBuilder titles = new StringBuilder();
		// Tabs are tagged "0", "1", … by index; the loop probes tags until getSpecByTag returns
		// null and reads each indicator's tv_tab_item_text.
		for (int i = 0; shadowOf(tabHost).getSpecByTag("" + i) != null; i++) {
			titles.append(((TextView) shadowOf(shadowOf(tabHost).getSpecByTag("" + i)).getIndicatorAsView()
					.findViewById(R.id.tv_tab_item_text)).getText()).append(',');
		}
		// The trailing comma comes from the loop, which appends one after every title.
		assertEquals("主页,通讯报障,留言板,个人中心,", titles.toString());

		// Nobody is logged in yet, so tab 2 must show the login dialog, and setCurrentTab must
		// leave the selection at tab 0.
		tabHost.setCurrentTab(2);
		assertEquals("您还没有登录，请先登录!", dialogText(R.id.dialog_message));
		assertEquals(0, tabHost.getCurrentTab());

		// This account is expected to be non-VIP; StubServer.login sets isVIP only when the user
		// has a non-empty managerTel.
		StubServer.login("13012345678", "654321");
		tabHost.setCurrentTab(1);
		assertEquals(AppConfig.NOT_VIP_MESSAGE, dialogText(R.id.dialog_message));
		assertEquals(0, tabHost.getCurrentTab());

		// Tab 3 is not blocked for a logged-in non-VIP user, so it really becomes current before
		// the pause.
		tabHost.setCurrentTab(3);
		// pause() must store the current tab index as the string "3" under TAB_ID. resume() must
		// then restore tab 3 even though tab 0 was selected in between.
		controller.pause();
		assertEquals("3", app.getProperty(AppConfig.TAB_ID));
		tabHost.setCurrentTab(0);
		controller.resume();
		assertEquals(3, tabHost.getCurrentTab());

		// The back key is sent straight to onKeyDown and must raise the exit dialog instead of
		// finishing right away; rightButton confirms.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定退出联通WO服务吗?", dialogText(R.id.dialog_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
		assertTrue(main.isFinishing());
	}

	/** 主页十个按钮打开各自界面；未读消息数取登录用户的未读留言；点它进通知列表 */
	@Test
	public void homeButtonsAndNoticeBadge() throws Exception {
		// The login comes before MainActivity is built, so the unread badge is counted for this
		// user.
		StubServer.login("18612345678", "123456");
		// In this test setup FinalDb keeps one connection per application context, so the rows
		// saved here are the ones MainActivity reads.
		FinalDb db = FinalDb.create(app);
		// Only the two rows with this number and a last argument of 0 make up the expected badge
		// "2": the row with 1 and the row for another number must both be left out.
		db.save(new Messages(1, "a", "2013-08-01", "u", "18612345678", 0));
		db.save(new Messages(1, "b", "2013-08-01", "u", "18612345678", 0));
		db.save(new Messages(1, "c", "2013-08-01", "u", "18612345678", 1));
		db.save(new Messages(1, "d", "2013-08-01", "u", "13012345678", 0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		TextView badge = (TextView) main.findViewById(R.id.notice_num);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		main.findViewById(R.id.tv_view_notice).performClick();
		assertEquals(NoticeActivity.class.getName(), next().getComponent().getClassName());

		// ids and screens are parallel arrays, and ids[i] must open screens[i].
		int[] ids = { R.id.home_flow_btn, R.id.home_changes_btn, R.id.home_youhui_btn, R.id.home_cmd_btn,
				R.id.home_hall_btn, R.id.home_location_service_btn, R.id.home_service_manager_btn,
				R.id.home_vip_club_btn, R.id.home_vip_service_btn, R.id.home_vip_card_btn };
		Class<?>[] screens = { SecondTabActivity.class, ChangesQueryActivity.class, SpecialOffersActivity.class,
				HotOffersActivity.class, PhoneHallActivity.class, LocationServiceActivity.class,
				ServiceManagerActivity.class, VIPClubActivity.class, VIPServiceActivity.class, VIPCardActivity.class };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			// waitForNext allows a button to start its screen only after background work, and it
			// removes that Intent so the next button is read fresh.
			assertEquals(screens[i].getName(), StubServer.waitForNext().getComponent().getClassName());
		}
		// After the ten reads, the queue must be empty: no button started a second screen.
		assertNull(next());
	}
}
