/*
 * Robolectric tests of the rules behind the flow, bill and location screens. They cover the
 * three-month keys from DateUtils, distances from GeoUtils and the nearest-first BusinessHall
 * ordering. They also check that screens opened without their data close, and that a number with
 * no data gets the no-data toast. Each rule test builds its expected value on its own, from
 * java.time or fixed coordinates, and compares it with the app helper. Only the last test uses
 * StubServer: it starts a fresh server and sets the login straight on AppContext instead of
 * calling the login API.
 */
package com.wo.app;

import static com.wo.app.StubServer.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.Gson;
import com.wo.app.bean.BusinessHall;
import com.wo.app.bean.User;
import com.wo.app.common.DateUtils;
import com.wo.app.common.GeoUtils;
import com.wo.app.ui.ChangesQueryActivity;
import com.wo.app.ui.FlowInfoActivity;
import com.wo.app.ui.HallAddressActivity;
import com.wo.app.ui.ListCityActivity;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 流量、话费、位置服务所依赖的规则。 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/** 近三个月：由远到近、不含本月，键为 yyyyMM，月份不补零（跨年时年份随之变）。 */
	@Test
	public void lastThreeMonths() {
		List<String> keys = new ArrayList<String>();
		List<String> months = new ArrayList<String>();
		// Counting i down from 3 to 1 puts the oldest month first. In a March run this gives
		// months 12, 1, 2, and only the first key carries the previous year.
		for (int i = 3; i >= 1; i--) {
			YearMonth month = YearMonth.now().minusMonths(i);
			keys.add(month.format(DateTimeFormatter.ofPattern("yyyyMM")));
			// getMonthValue gives an unpadded number, so January is "1" in this list while its key
			// ends in "01".
			months.add(String.valueOf(month.getMonthValue()));
		}
		// true asks for the yyyyMM keys and false for the bare month numbers, so both lists come
		// from the same three months.
		assertEquals(keys, DateUtils.getAfter3Mouth(true));
		assertEquals(months, DateUtils.getAfter3Mouth(false));
	}

	/** 球面距离：北京—上海约1068公里，同一点为0，与方向无关。 */
	@Test
	public void distances() {
		// Each point is passed as longitude then latitude, followed by the GaussSphere choice; the
		// check allows 10 km either way around 1068 km, and the unit is metres.
		double d = GeoUtils.DistanceOfTwoPoints(116.4074, 39.9042, 121.4737, 31.2304, GeoUtils.GaussSphere.Beijing54);
		assertEquals(1068000, d, 10000);
		// Swapping the two points must give the same distance to within a millionth of a metre.
		assertEquals(d, GeoUtils.DistanceOfTwoPoints(121.4737, 31.2304, 116.4074, 39.9042, GeoUtils.GaussSphere.Beijing54), 1e-6);
		// Two identical points under WGS84 must give exactly zero (within 1e-6), not a rounding
		// residue.
		assertEquals(0, GeoUtils.DistanceOfTwoPoints(116.4074, 39.9042, 116.4074, 39.9042, GeoUtils.GaussSphere.WGS84), 1e-6);
	}

	/** 营业厅排序：按到当前点的距离由近到远，和 HallAddressActivity 一样先算距离再排。 */
	@Test
	public void hallsSortNearestFirst() {
		// Gson accepts this relaxed JSON (unquoted names, single-quoted strings); the halls are
		// listed out of order on purpose so that sorting has work to do.
		List<BusinessHall> halls = new ArrayList<BusinessHall>(Arrays.asList(new Gson().fromJson(
				"[{hallName:'上海',longitude:121.4737,latitude:31.2304},{hallName:'天津',longitude:117.2,latitude:39.13},"
						+ "{hallName:'广州',longitude:113.26,latitude:23.13},{hallName:'北京',longitude:116.4074,latitude:39.9042}]",
				BusinessHall[].class)));
		for (BusinessHall hall : halls) {
			// The reference point sits near Beijing, so the expected order by metres is roughly
			// Beijing (under 1 km), Tianjin (about 110 km), Shanghai (about 1068 km), Guangzhou
			// (about 1900 km); the int cast drops the fraction.
			hall.setDistance((int) GeoUtils.DistanceOfTwoPoints(hall.getLongitude(), hall.getLatitude(), 116.40, 39.90,
					GeoUtils.GaussSphere.Beijing54));
		}
		// A bare BusinessHall instance serves as the Comparator; its compare is expected to order
		// by the distance set above.
		Collections.sort(halls, new BusinessHall());
		List<String> names = new ArrayList<String>();
		for (BusinessHall hall : halls) {
			names.add(hall.getHallName());
		}
		assertEquals(Arrays.asList("北京", "天津", "上海", "广州"), names);
		// Comparing a hall with itself must give 0, which keeps the comparator consistent for
		// sorting.
		assertEquals(0, new BusinessHall().compare(halls.get(1), halls.get(1)));
	}

	/** 没带数据打开的界面（流量信息、营业厅列表、城市列表）直接关闭，不崩溃。 */
	@Test
	public void screensStartedWithoutTheirDataClose() {
		// setup() runs create, start and resume with an Intent that has no extras, so each screen
		// must call finish() during those steps; the class name becomes the failure message.
		for (Class<? extends Activity> cls : Arrays.asList(FlowInfoActivity.class, HallAddressActivity.class, ListCityActivity.class)) {
			assertTrue(cls.getSimpleName(), Robolectric.buildActivity(cls).setup().get().isFinishing());
		}
	}

	/** 替身不认识的号码答"1010"：话费与历月话费查询都提示暂无数据，不打开详情。 */
	@Test
	public void unknownNumberShowsNoData() throws Exception {
		StubServer.start();
		// The login is set directly with a number that has no entry in the server data, so every
		// per-number lookup falls through to the no-data reply.
		AppContext.getInstance().setLogin(true);
		AppContext.getInstance().setLoginUser(new Gson().fromJson("{number:'13900000000',code:'U9',name:'王五'}", User.class));
		ChangesQueryActivity query = Robolectric.buildActivity(ChangesQueryActivity.class).setup().get();
		// The click starts a background request; waitFor keeps running the main looper until the
		// result posts a toast.
		clickRow(query, R.id.listView, 0);
		StubServer.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(AppConfig.NO_DATA, ShadowToast.getTextOfLatestToast());
		// The second row waits for the toast count to reach 2, so that the assertion reads the
		// second toast and not the one left from row 0.
		clickRow(query, R.id.listView, 1);
		StubServer.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(AppConfig.NO_DATA, ShadowToast.getTextOfLatestToast());
		// peek (not get) checks that nothing was started without removing anything from the queue.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
