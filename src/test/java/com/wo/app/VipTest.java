/*
 * Robolectric tests of the VIP features against a fresh StubServer for each test: points, roaming
 * and power-on requests, airport maps, club web pages and the VIP card. Each test logs in through
 * StubServer.login, and logging in again as another number switches VIP status. vipServiceRow
 * opens the screen behind one VIPServiceActivity row. loadedUrl reads the last URL given to a
 * screen's WebView, and pixel samples one pixel of an ImageView's bitmap to tell the two airport
 * images apart.
 */
package com.wo.app;

import static com.wo.app.StubServer.clickRow;
import static com.wo.app.StubServer.dialogText;
import static com.wo.app.StubServer.openNext;
import static com.wo.app.StubServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.wo.app.common.CyptoUtils;
import com.wo.app.ui.AirportGuestServiceActivity;
import com.wo.app.ui.AirportMapActivity;
import com.wo.app.ui.AirportMapDetailActivity;
import com.wo.app.ui.FoodClubActivity;
import com.wo.app.ui.IntegralActivity;
import com.wo.app.ui.IntegralExchangeCardActivity;
import com.wo.app.ui.IntegralInfoActivity;
import com.wo.app.ui.MainActivity;
import com.wo.app.ui.VIPCardActivity;
import com.wo.app.ui.VIPClubActivity;
import com.wo.app.ui.VIPServiceActivity;
import com.wo.app.ui.VideoClubActivity;
import com.wo.app.ui.WoClubHallActivity;
import com.wo.server.ApiServer;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 积分（第10项）、VIP服务（第11项）、VIP俱乐部和会员卡（第12项）。 */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

	/** VIP服务里的积分：非VIP只见提示；VIP看到替身的积分；兑换充值卡打开兑换网页。 */
	@Test
	public void points() throws Exception {
		StubServer.start();
		StubServer.login("13012345678", "654321");
		// Row 3 of the VIP service list must open IntegralActivity.
		IntegralActivity points = vipServiceRow(3, IntegralActivity.class);
		clickRow(points, R.id.listView, 0);
		// The first login is the non-VIP account, so row 0 must show only the refusal dialog, and
		// the check below confirms no screen was queued.
		assertEquals("尊敬的用户您好！非VIP用户不能使用此功能!", dialogText(R.id.dialog_message));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		// The same points screen is reused after logging in as the VIP account, so the row is
		// expected to check VIP state at click time, not when the screen was created.
		StubServer.login("18612345678", "123456");
		clickRow(points, R.id.listView, 0);
		IntegralInfoActivity info = openNext(IntegralInfoActivity.class);
		// Total, usable and monthly-added points must show the server's data for this number.
		assertEquals("12580", text(info, R.id.tv_integral_total));
		assertEquals("10000", text(info, R.id.tv_integral_canUse));
		assertEquals("350", text(info, R.id.tv_integral_monthAdd));
		clickRow(points, R.id.listView, 1);
		Activity card = openNext(IntegralExchangeCardActivity.class);
		// Robolectric's WebView records the URL without fetching it, so this checks only the
		// address the exchange screen asked for.
		assertEquals("http://mob.10010.com/mini/points/queryToCard.do", loadedUrl(card));
	}

	/** 国际畅游、紧急开机：确认后发出 m_type 6 / 5 的留言，并提示发送成功。 */
	@Test
	public void roamingAndPowerOnRequests() throws Exception {
		// The server is kept so that the messages it received can be read afterwards.
		ApiServer server = StubServer.start();
		StubServer.login("18612345678", "123456");
		VIPServiceActivity vip = Robolectric.buildActivity(VIPServiceActivity.class).setup().get();
		// Rows 0 and 1 go through the same steps: a confirmation dialog, a click on rightButton,
		// then a wait for the success dialog.
		for (int row = 0; row < 2; row++) {
			clickRow(vip, R.id.listView, row);
			assertEquals("请确认是否办理此项业务?", dialogText(R.id.dialog_message));
			ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
			// dialogText re-reads the latest dialog each round, so the loop ends once the success
			// dialog replaces the confirmation.
			StubServer.waitFor(() -> dialogText(R.id.dialog_message).startsWith("发送成功"));
		}
		// getMessages gives a copy in arrival order: row 0's request comes first with m_type 6,
		// then row 1's with m_type 5.
		List<Map<String, String>> sent = server.getMessages();
		assertEquals(2, sent.size());
		assertEquals("6", sent.get(0).get("m_type"));
		// The text joins the logged-in user's name and number, both taken from the login reply.
		assertEquals("张伟(18612345678)请求国际畅游!", sent.get(0).get("m_content"));
		assertEquals("5", sent.get(1).get("m_type"));
		assertEquals("张伟(18612345678)请求紧急开机!", sent.get(1).get("m_content"));
		// u_code and u_number also come from the logged-in user, not from the clicked row.
		assertEquals("U1001", sent.get(1).get("u_code"));
		assertEquals("18612345678", sent.get(1).get("u_number"));
	}

	/** 机场贵宾服务 → 机场列表 → 平面图：先显示所选机场的 ap_inpic，点"外"显示 ap_outpic。 */
	@Test
	public void airportMaps() throws Exception {
		StubServer.start();
		StubServer.login("18612345678", "123456");
		// Row 2 of the VIP service list opens the airport guest service.
		AirportGuestServiceActivity guest = vipServiceRow(2, AirportGuestServiceActivity.class);
		clickRow(guest, R.id.listView, 0);
		AirportMapActivity airports = openNext(AirportMapActivity.class);
		// This list uses the id list_view, not listView as the other lists do; row 1 picks the
		// second airport.
		clickRow(airports, R.id.list_view, 1);
		AirportMapDetailActivity map = openNext(AirportMapDetailActivity.class);
		ImageView image = (ImageView) map.findViewById(R.id.img_view);
		// airport_pvg_in.png 为 #5a5aaa，airport_pvg_out.png 为 #aaaa5a
		StubServer.waitFor(() -> pixel(image) == 0xff5a5aaa);
		map.findViewById(R.id.frame_btn_out).performClick();
		// After the "out" button, the same ImageView must switch to the outside image; waitFor
		// covers the asynchronous load.
		StubServer.waitFor(() -> pixel(image) == 0xffaaaa5a);
	}

	/** VIP俱乐部三行各打开自己的俱乐部网页（带加密的号码和页号）。 */
	@Test
	public void clubPages() throws Exception {
		StubServer.start();
		StubServer.login("18612345678", "123456");
		VIPClubActivity club = Robolectric.buildActivity(VIPClubActivity.class).setup().get();
		clickRow(club, R.id.listView, 0);
		// The plain parameter carries the number and a sign of 2, 4 and 5 for the three rows. The
		// expected URL is built by calling CyptoUtils.encrypt again, so encrypt must give the same
		// output for the same input each time.
		assertEquals("http://203.0.113.97/service/com.php?act=url.open&data=" + CyptoUtils.encrypt("param=18612345678-sign=2"),
				loadedUrl(openNext(WoClubHallActivity.class)));
		clickRow(club, R.id.listView, 1);
		assertEquals("http://203.0.113.97/service/com.php?act=url.open&data=" + CyptoUtils.encrypt("param=18612345678-sign=4"),
				loadedUrl(openNext(VideoClubActivity.class)));
		clickRow(club, R.id.listView, 2);
		// Unlike the first two rows, the food club uses the other host under /unicom/ instead of
		// /service/.
		assertEquals("http://203.0.113.10/unicom/com.php?act=url.open&data=" + CyptoUtils.encrypt("param=18612345678-sign=5"),
				loadedUrl(openNext(FoodClubActivity.class)));
	}

	/** 主页的VIP会员卡按钮：查询资料后显示会员卡。 */
	@Test
	public void vipCard() throws Exception {
		StubServer.start();
		StubServer.login("18612345678", "123456");
		// The config check-up is turned off before MainActivity is built, as StartAndMainTest does
		// in its setUp.
		AppContext.getInstance().setConfigCheckUp(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The test polls the main looper until the card button can be found before clicking it.
		StubServer.waitFor(() -> main.findViewById(R.id.home_vip_card_btn) != null);
		main.findViewById(R.id.home_vip_card_btn).performClick();
		VIPCardActivity card = openNext(VIPCardActivity.class);
		// Name, card number, grade, limit and manager phone must all come from the server's user
		// data for this login.
		assertEquals("张伟", text(card, R.id.tv_userName));
		assertEquals("VIP0086001", text(card, R.id.tv_VIPNum));
		assertEquals("钻石卡", text(card, R.id.tv_creditGrade));
		assertEquals("500", text(card, R.id.tv_creditLimit));
		assertEquals("18600000001", text(card, R.id.tv_managerTel));
	}

	/**
	 * Each call builds a new VIPServiceActivity, clicks one row and returns the next screen, built
	 * from the Intent the app started.
	 */
	private static <T extends Activity> T vipServiceRow(int row, Class<T> cls) throws InterruptedException {
		VIPServiceActivity vip = Robolectric.buildActivity(VIPServiceActivity.class).setup().get();
		clickRow(vip, R.id.listView, row);
		return openNext(cls);
	}

	/**
	 * The view with id webView must be a WebView, or the cast fails.
	 */
	private static String loadedUrl(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/**
	 * Reading pixel (1,1) needs a BitmapDrawable at least 2×2 pixels; the result is packed ARGB,
	 * so an opaque colour has 0xff at the top.
	 */
	private static int pixel(ImageView image) {
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1);
	}
}
