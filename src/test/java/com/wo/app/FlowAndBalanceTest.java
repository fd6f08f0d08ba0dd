/*
 * Screen-level Robolectric tests for the flow and balance queries. Each test drives real
 * activities to a query, lets StubServer answer, follows the started activity with openNext and
 * checks its text, chart data or drawn legend. login runs before every test, so each starts with
 * StubServer serving and the account logged in. legend reads what a view drew by drawing it onto a
 * plain Canvas and reading Robolectric's recorded text calls. expectToast waits on the toast count
 * because the toast appears only after the reply is handled.
 */
package com.wo.app;

import static com.wo.app.StubServer.clickRow;
import static com.wo.app.StubServer.openNext;
import static com.wo.app.StubServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.wo.app.bean.TabItem;
import com.wo.app.fragment.FlowFragment;
import com.wo.app.ui.AirportGuestServiceActivity;
import com.wo.app.ui.AppRecommendActivity;
import com.wo.app.ui.ChangesInfoActivity;
import com.wo.app.ui.ChangesQueryActivity;
import com.wo.app.ui.FlowDetailActivity;
import com.wo.app.ui.FlowInfoActivity;
import com.wo.app.ui.HistoryChangesActivity;
import com.wo.app.ui.HistoryChangesDetailActivity;
import com.wo.app.ui.HistoryFlowActivity;
import com.wo.app.ui.HistoryFlowDetailActivity;
import com.wo.app.ui.NoticeActivity;
import com.wo.app.ui.SecondTabActivity;
import com.wo.app.ui.ServiceManagerActivity;
import com.wo.app.ui.SpecialOffersActivity;
import com.wo.app.widget.HistogramView;
import com.wo.app.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

/** 流量查询（第8项）和话费查询（第9项），VIP 帐号登录后经菜单进入。 */
@RunWith(RobolectricTestRunner.class)
public class FlowAndBalanceTest {

	@Before
	public void login() throws Exception {
		StubServer.start();
		StubServer.login("18612345678", "123456");
	}

	/** 实时流量：文字和饼图都是替身的数值（KB 换算成 M）。 */
	@Test
	public void realTimeFlow() throws Exception {
		clickFlowMenu(0);
		FlowInfoActivity info = openNext(FlowInfoActivity.class);
		// The text and the pie legend must show the same numbers, two decimals with an M suffix.
		assertEquals("100.00M", text(info, R.id.tv_flow_haveUse));
		assertEquals("200.00M", text(info, R.id.tv_flow_remain));
		assertEquals("未使用完", text(info, R.id.tv_flow_useUpState));
		assertEquals("套餐内使用流量 100.00|套餐内剩余流量: 200.00|", legend(info.findViewById(R.id.pie_chart)));
	}

	/** 近三个月流量：柱状图按月的总流量 → 当月明细（从高到低，饼图不含总流量）→ 甜品推荐。 */
	@Test
	public void historyFlow() throws Exception {
		clickFlowMenu(1);
		HistoryFlowActivity history = openNext(HistoryFlowActivity.class);
		HistogramView chart = (HistogramView) history.findViewById(R.id.histogram_chart);
		// groupData.get(0) holds one total per month in order; clicking the chart opens the detail
		// of the last month, whose total is 80.
		assertEquals(Arrays.asList(120f, 210f, 80f), chart.groupData.get(0));
		chart.performClick();
		HistoryFlowDetailActivity detail = openNext(HistoryFlowDetailActivity.class);
		// Rows run from highest to lowest with the total first; the pie legend leaves the total
		// out.
		assertEquals("总流量:80.00|3G上网流量:60.00|WAP流量:20.00|", rows(detail));
		assertEquals("3G上网流量 60.00|WAP流量 20.00|", legend(detail.findViewById(R.id.pie_chart)));
		// frame_btn_0 switches the detail to the first month, whose total of 120 matches the
		// chart's first bar.
		detail.findViewById(R.id.frame_btn_0).performClick();
		assertEquals("总流量:120.00|3G上网流量:100.00|WAP流量:20.00|", rows(detail));
		detail.findViewById(R.id.lv_goto_app_recommend).performClick();
		openNext(AppRecommendActivity.class);
	}

	/** 替身里李娜最早一个月没有数据：柱状图那个月记0，其余两月照常。 */
	@Test
	public void historyFlowMonthMissingCountsZero() throws Exception {
		StubServer.login("13012345678", "654321");
		clickFlowMenu(1);
		HistoryFlowActivity history = openNext(HistoryFlowActivity.class);
		// The missing month keeps its place with 0 and is not dropped, so the bars keep their
		// month order.
		assertEquals(Arrays.asList(0f, 50f, 63f), ((HistogramView) history.findViewById(R.id.histogram_chart)).groupData.get(0));
	}

	/** 查询未返回就关了界面：回复到达后什么也不做，不打开详情，也不崩溃。 */
	@Test
	public void flowReplyAfterScreenClosedIsDropped() throws Exception {
		ActivityController<SecondTabActivity> tabs = clickFlowMenu(0);
		// The screen is destroyed before the reply comes back.
		tabs.pause().stop().destroy();
		// The cache entry for this account's flow query turning fresh shows the reply has arrived
		// and been stored.
		StubServer.waitFor(() -> !AppContext.getInstance().isCacheDataFailure("user_flowQuery_18612345678"));
		// A short wait and then a main-looper run give any posted callback its chance to start a
		// screen; none may.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(StubServer.next());
	}

	/** 回复解不开（如网关的出错页）：各查询提示错误而不崩溃，下拉刷新也随之结束。 */
	@Test
	public void unreadableReplyShowsError() throws Exception {
		// From here on, every query reply is unreadable.
		StubServer.answerUnreadable();
		expectToast("网络异常!", () -> clickFlowMenu(1));
		ChangesQueryActivity query = Robolectric.buildActivity(ChangesQueryActivity.class).setup().get();
		// Two rows of the same screen give two different messages, so the expected text depends on
		// which query fails.
		expectToast("网络异常!", () -> clickRow(query, R.id.listView, 0));
		expectToast("数据错误!", () -> clickRow(query, R.id.listView, 1));
		AirportGuestServiceActivity guest = Robolectric.buildActivity(AirportGuestServiceActivity.class).setup().get();
		expectToast("数据错误!", () -> clickRow(guest, R.id.listView, 0));
		expectToast("网络异常!", () -> Robolectric.buildActivity(ServiceManagerActivity.class).setup());
		expectToast("网络异常!", () -> Robolectric.buildActivity(SpecialOffersActivity.class).setup());
		expectToast("网络异常!", () -> Robolectric.buildActivity(NoticeActivity.class,
				new Intent().putExtra(NoticeActivity.class.getName(), false)).setup());
		// A one-element array lets the lambda hand the list out, since a lambda cannot assign a
		// local variable.
		ListView[] apps = new ListView[1];
		expectToast("网络异常!", () -> apps[0] = Robolectric.buildActivity(AppRecommendActivity.class).setup().get().findViewById(R.id.listView));
		// 下拉超过头部高度再松开：开始刷新
		expectToast("网络异常!", () -> {
			// In MotionEvent.obtain(downTime, eventTime, action, x, y, metaState), e[1] is y: a
			// small move first, then a pull to 3000 pixels well past the header, then release at
			// the same y.
			for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 10 }, { MotionEvent.ACTION_MOVE, 3000 }, { MotionEvent.ACTION_UP, 3000 } })
				((PullToRefreshListView) apps[0]).onTouchEvent(MotionEvent.obtain(0, 0, e[0], 0, e[1], 0));
		});
		// Adapter position 0 is the header row; its tip back at the pull prompt shows that the
		// refresh ended after the error.
		View head = apps[0].getAdapter().getView(0, null, apps[0]);
		assertEquals("下拉可以刷新", ((TextView) head.findViewById(R.id.head_tipsTextView)).getText().toString());
	}

	/** 流量详单：网页界面打开详单地址。 */
	@Test
	public void flowDetailPage() throws Exception {
		clickFlowMenu(2);
		FlowDetailActivity page = openNext(FlowDetailActivity.class);
		// The page loads the flow detail address directly.
		assertEquals("http://mob.10010.com/mini/query/xdcx/net_thxd_date.jsp",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** 实时话费：各项金额由分换算成元。 */
	@Test
	public void realTimeBalance() throws Exception {
		ChangesQueryActivity query = Robolectric.buildActivity(ChangesQueryActivity.class).setup().get();
		clickRow(query, R.id.listView, 0);
		ChangesInfoActivity info = openNext(ChangesInfoActivity.class);
		assertEquals("128.50元", text(info, R.id.tv_changes_canUse));
		assertEquals("50.00元", text(info, R.id.tv_changes_a2));
		assertEquals("86.30元", text(info, R.id.tv_changes_a3));
	}

	/** 历月话费：柱状图为各月消费合计 → 明细饼图只含单项，五项之后并入"其他"。 */
	@Test
	public void historyBills() throws Exception {
		ChangesQueryActivity query = Robolectric.buildActivity(ChangesQueryActivity.class).setup().get();
		clickRow(query, R.id.listView, 1);
		HistoryChangesActivity history = openNext(HistoryChangesActivity.class);
		HistogramView chart = (HistogramView) history.findViewById(R.id.histogram_chart);
		// Each bar is the sum of that month's charges.
		assertEquals(Arrays.asList(163.7f, 147.9f, 235.5f), chart.groupData.get(0));
		chart.performClick();
		HistoryChangesDetailActivity detail = openNext(HistoryChangesDetailActivity.class);
		// Six legend entries: the five largest items from high to low, then the rest merged into
		// the last entry, 5.00.
		assertEquals("月基本费 126.00|国际漫游费 48.00|语音通话费 31.20|上网流量费 20.00|短信费 5.30|其他 5.00|",
				legend(detail.findViewById(R.id.pie_chart)));
		detail.findViewById(R.id.frame_btn_1).performClick();
		// frame_btn_1 switches months; this month has only three items, so nothing is merged.
		assertEquals("月基本费 126.00|语音通话费 18.80|短信费 3.10|", legend(detail.findViewById(R.id.pie_chart)));
	}

	private static void expectToast(String text, Runnable action) throws InterruptedException {
		// The count is taken before the action so that an earlier toast cannot end the wait.
		int shown = ShadowToast.shownToastCount();
		action.run();
		StubServer.waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static ActivityController<SecondTabActivity> clickFlowMenu(int position) {
		// A single tab for FlowFragment; the position passed in selects a row of its list, 0
		// real-time, 1 history and 2 detail in these tests.
		ArrayList<TabItem> items = new ArrayList<TabItem>();
		items.add(new TabItem("流量查询", R.drawable.widget_tab_bar_flow_query, R.drawable.tab_item_bg, FlowFragment.class));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondTabActivity.class);
		intent.putParcelableArrayListExtra(TabItem.class.getName(), items);
		ActivityController<SecondTabActivity> tabs = Robolectric.buildActivity(SecondTabActivity.class, intent).setup();
		// Runs pending main-looper work so the fragment and its list exist before the click.
		shadowOf(Looper.getMainLooper()).idle();
		clickRow(tabs.get(), R.id.listView, position);
		// The controller is returned so a caller can drive the lifecycle, as the closed-screen
		// test does.
		return tabs;
	}

	// 明细列表各行 "名称:数值"
	private static String rows(Activity activity) {
		StringBuilder out = new StringBuilder();
		android.view.ViewGroup rows = (android.view.ViewGroup) activity.findViewById(R.id.layContainer);
		// Name and value are joined with nothing between them, and each row ends with '|'.
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			out.append(((TextView) row.findViewById(R.id.tv_name)).getText())
					.append(((TextView) row.findViewById(R.id.tv_value)).getText()).append('|');
		}
		return out.toString();
	}

	// 饼图画出的图例文字
	private static String legend(View pie) {
		Canvas canvas = new Canvas();
		pie.draw(canvas);
		ShadowCanvas drawn = Shadow.extract(canvas);
		StringBuilder out = new StringBuilder();
		// Texts come in draw order, so the expected strings also fix the legend's order.
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			out.append(drawn.getDrawnTextEvent(i).text).append('|');
		}
		return out.toString();
	}
}
