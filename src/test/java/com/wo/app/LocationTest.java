/*
 * Robolectric tests for the location screens. A simulated GPS fix lets the test check that halls
 * are listed by distance from the device. Leaving the hall list before a fix must stop any later
 * handling, and the service list's second row must open the fault report form. Activities started
 * for a result are followed by hand: the test reads the request code, builds the next activity and
 * feeds its result back through callOnActivityResult.
 */
package com.wo.app;

import static com.wo.app.StubServer.clickRow;
import static com.wo.app.StubServer.openNext;
import static com.wo.app.StubServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wo.app.bean.BusinessHall;
import com.wo.app.ui.CommunicateReportActivity;
import com.wo.app.ui.HallAddressActivity;
import com.wo.app.ui.ListCityActivity;
import com.wo.app.ui.LocationOverlayActivity;
import com.wo.app.ui.LocationServiceActivity;
import com.wo.app.ui.SearchHallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** 位置服务（第13项）：选城市、按离本机远近列营业厅、看一个营业厅；报障入口。 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	/** 本机在中关村附近：北京的三个营业厅按距离排成中关村、西单、王府井。 */
	@Test
	public void hallsNearestFirst() throws Exception {
		StubServer.start();
		// The fix is set before any screen is built.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.3200);
		here.setLatitude(39.9800);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		LocationServiceActivity service = Robolectric.buildActivity(LocationServiceActivity.class).setup().get();
		clickRow(service, R.id.listView, 0);
		SearchHallActivity search = openNext(SearchHallActivity.class);
		// Searching before a city is chosen shows a toast and starts nothing.
		search.findViewById(R.id.lv_hall_search).performClick();
		assertEquals("请选择城市!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).peekNextStartedActivity());
		search.findViewById(R.id.lv_city_name).performClick();
		ListCityActivity cities = openNext(ListCityActivity.class);
		// Robolectric does not pass a result between activities built separately, so the request
		// code is read here and the result is delivered by hand after the row click.
		int request = shadowOf(search).peekNextStartedActivityForResult().requestCode;
		assertEquals("北京", rowText(cities, R.id.list_view, 0, R.id.tv_city_name));
		clickRow(cities, R.id.list_view, 0);
		shadowOf(search).callOnActivityResult(request, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("北京", text(search, R.id.tv_city_name));
		search.findViewById(R.id.lv_hall_search).performClick();
		HallAddressActivity halls = openNext(HallAddressActivity.class);
		// The adapter is set asynchronously, so the test waits until it exists before reading
		// rows.
		StubServer.waitFor(() -> ((ListView) halls.findViewById(R.id.listView)).getAdapter() != null);
		assertEquals("中关村营业厅", rowText(halls, R.id.listView, 0, R.id.tv_menu_item_title));
		assertEquals("西单营业厅", rowText(halls, R.id.listView, 1, R.id.tv_menu_item_title));
		assertEquals("王府井营业厅", rowText(halls, R.id.listView, 2, R.id.tv_menu_item_title));
		clickRow(halls, R.id.listView, 0);
		LocationOverlayActivity hall = openNext(LocationOverlayActivity.class);
		assertEquals("中关村营业厅", text(hall, R.id.tv_title));
		assertEquals("电话：010-66000003", text(hall, R.id.tv_hall_phone_item));
		String distance = text(hall, R.id.tv_hall_distance_item);
		// Three digits from 100 to 999 meters, which bounds the distance without fixing an exact
		// number.
		assertTrue(distance, distance.matches("距离：[1-9]\\d{2}米"));
	}

	/** 还没定位到就离开营业厅列表：定位随之停止，之后才有的位置不再处理。 */
	@Test
	public void leavingHallListStopsLocating() throws Exception {
		// One hall is passed straight in the intent, bypassing the search screen.
		ArrayList<BusinessHall> halls = new ArrayList<BusinessHall>(Arrays.asList(new Gson().fromJson(
				"[{hallName:'西单营业厅',longitude:116.3738,latitude:39.9077}]", BusinessHall[].class)));
		ActivityController<HallAddressActivity> controller = Robolectric.buildActivity(HallAddressActivity.class,
				new Intent().putExtra(BusinessHall.class.getName(), halls)).setup();
		// Two seconds of looper time pass with no fix, then the screen is closed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		controller.pause().stop().destroy();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		// A fix that arrives after destroy must leave the list without an adapter.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(((ListView) controller.get().findViewById(R.id.listView)).getAdapter());
	}

	/** 位置服务的第二行打开通讯报障表单，带返回键。 */
	@Test
	public void faultReportEntry() throws Exception {
		LocationServiceActivity service = Robolectric.buildActivity(LocationServiceActivity.class).setup().get();
		clickRow(service, R.id.listView, 1);
		CommunicateReportActivity report = openNext(CommunicateReportActivity.class);
		assertEquals("通讯报障", text(report, R.id.tv_title));
		assertTrue(report.findViewById(R.id.btn_back).isShown());
		assertTrue(report.findViewById(R.id.btn_submit).isShown());
	}

	private static String rowText(Activity activity, int listId, int position, int id) {
		ListView list = (ListView) activity.findViewById(listId);
		// Builds the row with a null convertView, so its text is read without laying out the list.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
