/*
 * Robolectric tests cover the fault report, the message board, the service-manager chat, offers,
 * app recommendations, notices, the background poll service and the quick-message adapter. Each
 * test calls StubServer.start(), usually logs in as VIP, and then drives an activity. What the app
 * sent is read back from the returned ApiServer's getMessages() list in send order, and local
 * messages are read from FinalDb through count. Asynchronous work is awaited with
 * StubServer.waitFor on a toast, a dialog text, an adapter count or a database row count. The
 * helpers at the end host the message board, render a list row, count rows for VIP and read
 * private fields by reflection.
 */
package com.wo.app;

import static com.wo.app.StubServer.dialogText;
import static com.wo.app.StubServer.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.wo.app.adapter.ListQuickMessageAdapter;
import com.wo.app.bean.Messages;
import com.wo.app.bean.TabItem;
import com.wo.app.common.CyptoUtils;
import com.wo.app.fragment.LiuyanFragment;
import com.wo.app.ui.AppRecommendActivity;
import com.wo.app.ui.AppRecommendDownLoadActivity;
import com.wo.app.ui.CommunicateReportActivity;
import com.wo.app.ui.HotOffersActivity;
import com.wo.app.ui.NoticeActivity;
import com.wo.app.ui.PhoneHallActivity;
import com.wo.app.ui.SecondTabActivity;
import com.wo.app.ui.ServiceManagerActivity;
import com.wo.app.ui.SpecialOffersActivity;
import com.wo.app.ui.SpecialOffersDetailActivity;
import com.wo.app.widget.RecordButton;
import com.wo.server.ApiServer;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** 留言、报障、服务经理、优惠、通知与后台轮询的界面测试（工作 14–21） */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

	/**
	 * Account used for login and as the phone of every seeded message; count ignores rows with any
	 * other phone.
	 */
	private static final String VIP = "18612345678";

	@Test
	public void faultReportNeedsLoginChecksFieldsAndSendsTypeThree() throws Exception {
		// The returned server is kept so the first message it received can be inspected after the
		// submit.
		ApiServer server = StubServer.start();
		Activity a = Robolectric.buildActivity(CommunicateReportActivity.class).setup().get();
		a.findViewById(R.id.btn_submit).performClick();
		// Submitting before login shows a dialog rather than a toast, so the text is read through
		// dialogText.
		assertEquals("您还没有登录，请先登录!", dialogText(R.id.dialog_message));
		StubServer.login(VIP, "123456");
		a.findViewById(R.id.btn_submit).performClick();
		// The address is checked before the description, and each empty field gives its own toast.
		assertEquals("地址不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_address)).setText("北京市西城区金融大街");
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("问题描述不能为空!", ShadowToast.getTextOfLatestToast());
		((Spinner) a.findViewById(R.id.spinner_problem_Type)).setSelection(1);
		((Spinner) a.findViewById(R.id.spinner_scene_Type)).setSelection(2);
		((EditText) a.findViewById(R.id.et_feedback_content)).setText("进站后通话掉线");
		// With spinner positions 1 and 2 selected and all fields filled, the submit is expected to
		// reach the server.
		a.findViewById(R.id.btn_submit).performClick();
		// Success is signalled by a dialog titled 发送成功, not a toast, so the wait polls the dialog
		// title.
		StubServer.waitFor(() -> "发送成功".equals(dialogText(R.id.dialog_title)));
		Map<String, String> sent = server.getMessages().get(0);
		assertEquals("3", sent.get("m_type"));
		// The content joins problem type, scene type, address and description with commas, in that
		// order; spinner positions 1 and 2 give 信号弱 and 地铁. Fault reports go out with m_type 3.
		assertEquals("信号弱,地铁,北京市西城区金融大街,进站后通话掉线", sent.get("m_content"));
	}

	@Test
	public void messageBoardShowsSendsPlaysAndDeletes() throws Exception {
		ApiServer server = StubServer.start();
		StubServer.login(VIP, "123456");
		// Rows are seeded directly into the same FinalDb that the board reads from.
		FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
		db.save(new Messages(1, "您好，有什么可以帮您?", "2013-08-01 09:30:00", "server", VIP, 0));
		// Voice messages store a file path under the record directory as their content.
		String oldVoice = AppContext.getRecordPath() + "old.mp4";
		// A voice row whose first constructor argument is 2, which is what the type=2 counts below
		// include.
		db.save(new Messages(2, oldVoice, "2013-08-01 09:31:00", "client", VIP, 1));
		SecondTabActivity a = openBoard();
		ListView list = a.findViewById(R.id.frame_listview_message);
		assertEquals("您好，有什么可以帮您?", rowText(list.getAdapter(), 0, R.id.messagedetail_listitem_content));
		// Opening the board marks VIP's unread rows as read in the background, so the test waits
		// for the isRead=0 count to reach zero.
		StubServer.waitFor(() -> count(db, "isRead=0") == 0);

		((EditText) a.findViewById(R.id.chatting_content_et)).setText("怎么开通国际漫游?");
		// The sent text is posted to the server and also stored locally; the wait is on the local
		// row, and the server's first message is checked afterwards.
		a.findViewById(R.id.chatting_send_btn).performClick();
		StubServer.waitFor(() -> count(db, "content='怎么开通国际漫游?'") == 1);
		assertEquals("怎么开通国际漫游?", server.getMessages().get(0).get("m_content"));

		// Switches the input to voice mode so that the record button is used.
		a.findViewById(R.id.chatting_mode_btn).performClick();
		RecordButton record = a.findViewById(R.id.voice_record_bt);
		// Before each press the bytes {b, 9} are written to the file the button will record into
		// (mFileName, read by reflection), so each saved voice can later be told apart by its
		// content.
		for (byte b = 7; b <= 8; b++) {
			Files.write(Paths.get((String) field(record, "mFileName")), new byte[] { b, 9 });
			record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			// Advancing 1.5 s of main-looper time before release makes the press long enough to
			// count as a recording.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			record.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 0, 0, 0));
			// Expected voice rows are the seeded one plus each recording: b=7 waits for 2 and b=8
			// waits for 3.
			int sent = b - 5;
			StubServer.waitFor(() -> count(db, "type=2") == sent);
		}
		// 两条语音各有自己的文件：第二次录音不覆盖第一条，短按也不删它
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// A 200 ms press; the checks below still find exactly the two recordings, each with its
		// own bytes.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 0, 0, 0));
		// The seeded old voice is filtered out, leaving only the new recordings in id order.
		List<Messages> voices = db.findAllByWhere(Messages.class, "type=2 order by id").stream()
				.filter(m -> !oldVoice.equals(m.getContent())).collect(Collectors.toList());
		// The server's second message is the first voice, sent with m_type 2.
		assertEquals("2", server.getMessages().get(1).get("m_type"));
		assertArrayEquals(new byte[] { 7, 9 }, Files.readAllBytes(Paths.get(voices.get(0).getContent())));
		assertArrayEquals(new byte[] { 8, 9 }, Files.readAllBytes(Paths.get(voices.get(1).getContent())));

		// Media info is registered so that ShadowMediaPlayer can prepare the old voice; it sits in
		// row 1, after the server text.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(oldVoice), new ShadowMediaPlayer.MediaInfo(2000, 0));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Object fragment = a.getSupportFragmentManager().findFragmentByTag(LiuyanFragment.class.getName());
		// The fragment's private mediaPlayer, read by reflection, must be STARTED after the tap.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) field(fragment, "mediaPlayer")).getState());

		// Long-pressing row 0, the server text, must report the press as handled and open a menu
		// whose first item deletes.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		StubServer.waitFor(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, count(db, "user='server'"));
		// Five rows existed (server text, old voice, sent text and two recordings), so one
		// deletion leaves four.
		assertEquals(4, list.getAdapter().getCount());
	}

	/** 第一行的语音点一下就放；正在放一条时点另一条就改放那一条；文件打不开的语音不播放；删掉最后一条后列表为空。 */
	@Test
	public void messageBoardPlaysTappedVoiceAndEmptiesAfterLastDelete() throws Exception {
		StubServer.start();
		StubServer.login(VIP, "123456");
		FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
		// Three voice rows; gone.mp4 is registered below to throw an IOException, so tapping it
		// must fail without playback.
		String[] voices = { AppContext.getRecordPath() + "a.mp4", AppContext.getRecordPath() + "b.mp4", AppContext.getRecordPath() + "gone.mp4" };
		for (String voice : voices) {
			db.save(new Messages(2, voice, "2013-08-01 09:31:00", "client", VIP, 1));
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voices[0]), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voices[1]), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer.addException(DataSource.toDataSource(voices[2]), new IOException("文件不存在"));
		SecondTabActivity a = openBoard();
		ListView list = a.findViewById(R.id.frame_listview_message);
		Object fragment = a.getSupportFragmentManager().findFragmentByTag(LiuyanFragment.class.getName());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Tapping row 0 points the player at the first file.
		assertEquals(DataSource.toDataSource(voices[0]), shadowOf((MediaPlayer) field(fragment, "mediaPlayer")).getDataSource());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		// Re-read after the second tap because the fragment may have replaced its player; it must
		// now hold the second file and be playing.
		MediaPlayer player = (MediaPlayer) field(fragment, "mediaPlayer");
		assertEquals(DataSource.toDataSource(voices[1]), shadowOf(player).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		// The toast count is recorded so the failed tap can be shown to add no toast.
		int toasts = ShadowToast.shownToastCount();
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		// A file that cannot be opened leaves mediaPlayer null and shows no message to the user.
		assertNull(field(fragment, "mediaPlayer"));
		assertEquals(toasts, ShadowToast.shownToastCount());
		// Always deletes row 0, once per voice; each round waits for a new toast because the
		// deletion finishes in the background.
		for (int i = 0; i < voices.length; i++) {
			int shown = ShadowToast.shownToastCount();
			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			StubServer.waitFor(() -> ShadowToast.shownToastCount() > shown);
		}
		assertEquals(0, count(db, "type=2"));
		// After the last deletion, both the database and the adapter must be empty.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void serviceManagerShowsCardDialsAndSendsText() throws Exception {
		ApiServer server = StubServer.start();
		StubServer.login(VIP, "123456");
		Activity a = Robolectric.buildActivity(ServiceManagerActivity.class).setup().get();
		// The manager's card arrives asynchronously, and a non-empty name means it has loaded.
		StubServer.waitFor(() -> text(a, R.id.tv_service_name).length() > 0);
		assertEquals("王芳", text(a, R.id.tv_service_name));
		assertEquals("18600000001", text(a, R.id.tv_service_phone));
		assertEquals("您的专属客户经理，竭诚为您服务", text(a, R.id.tv_service_signature));
		// btn_right opens the dialer with the manager's number through ACTION_DIAL.
		a.findViewById(R.id.btn_right).performClick();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:18600000001", dial.getDataString());
		((EditText) a.findViewById(R.id.chatting_content_et)).setText("请帮我查本月账单");
		a.findViewById(R.id.chatting_send_btn).performClick();
		StubServer.waitFor(() -> "发送成功".equals(dialogText(R.id.dialog_title)));
		assertEquals("请帮我查本月账单", server.getMessages().get(0).get("m_content"));
		// Messages to the service manager go out with m_type 1.
		assertEquals("1", server.getMessages().get(0).get("m_type"));
	}

	@Test
	public void specialOfferDetailShowsPagerAndSendsJoinRequest() throws Exception {
		ApiServer server = StubServer.start();
		StubServer.login(VIP, "123456");
		Activity list = Robolectric.buildActivity(SpecialOffersActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.listView);
		// The offer list loads three rows from the server.
		StubServer.waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("存话费送手机", rowText(lv.getAdapter(), 1, R.id.tv_item_title));
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
		// The started intent is captured and used to build SpecialOffersDetailActivity, since
		// Robolectric does not launch started activities.
		Intent next = shadowOf(list).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(SpecialOffersDetailActivity.class, next).setup().get();
		assertEquals("存话费送手机", text(detail, R.id.tv_favorable_title));
		assertEquals("2013-06-01至2013-12-31", text(detail, R.id.tv_favorable_time));
		// Both the image flipper and the page-dot row have two children, one per image.
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.image_flipper)).getChildCount());
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.llPoint)).getChildCount());
		detail.findViewById(R.id.lay_join_button).performClick();
		// Joining asks for confirmation, and rightButton confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
		StubServer.waitFor(() -> "发送成功".equals(dialogText(R.id.dialog_title)));
		assertEquals("7", server.getMessages().get(0).get("m_type"));
		// Join requests use m_type 7, with text built from the user's name, the number and the
		// offer title in 【】.
		assertEquals("张伟(18612345678)请求参加【存话费送手机】活动!", server.getMessages().get(0).get("m_content"));
	}

	@Test
	public void hotOffersAndPhoneHallLoadTheirPages() throws Exception {
		StubServer.start();
		StubServer.login(VIP, "123456");
		Activity hot = Robolectric.buildActivity(HotOffersActivity.class).setup().get();
		assertEquals("热门优惠", text(hot, R.id.tv_title));
		String url = shadowOf((WebView) hot.findViewById(R.id.webView)).getLastLoadedUrl();
		String prefix = "http://203.0.113.10/app/com.php?act=url.open&data=";
		assertTrue(url, url.startsWith(prefix));
		// The data parameter of the URL is encrypted with CyptoUtils; decrypting it gives
		// param=<number>-sign=1.
		assertEquals("param=" + VIP + "-sign=1", CyptoUtils.decrypt(url.substring(prefix.length())));
		Activity hall = Robolectric.buildActivity(PhoneHallActivity.class).setup().get();
		assertEquals("手机营业厅", text(hall, R.id.tv_title));
		assertEquals("http://mob.10010.com", shadowOf((WebView) hall.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void appRecommendOpensDownloadPage() throws Exception {
		StubServer.start();
		// The app recommendations page is opened without logging in first.
		Activity list = Robolectric.buildActivity(AppRecommendActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.listView);
		StubServer.waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("沃音乐", rowText(lv.getAdapter(), 2, R.id.tv_item_title));
		assertEquals("正版音乐，彩铃随心换", rowText(lv.getAdapter(), 2, R.id.tv_item_detail));
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 0);
		// The row's intent gives the download page its title and the package link that its WebView
		// loads.
		Activity page = Robolectric.buildActivity(AppRecommendDownLoadActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("沃音乐", text(page, R.id.tv_title));
		assertEquals("http://203.0.113.10/app/womusic.apk", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void noticeListMarksReadDeletesAndShowsOffers() throws Exception {
		StubServer.start();
		StubServer.login(VIP, "123456");
		FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
		db.save(new Messages(1, "您的国际漫游已开通。", "2013-08-01 09:30:00", "server", VIP, 0));
		db.save(new Messages(1, "客户经理稍后与您联系。", "2013-08-01 10:15:00", "server", VIP, 0));
		db.save(new Messages(1, "我的留言", "2013-08-01 09:00:00", "client", VIP, 1));
		Activity a = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		ListView notices = a.findViewById(R.id.frame_listview_news);
		// All three seeded rows are listed, including the client's own message.
		assertEquals(3, notices.getAdapter().getCount());
		assertEquals("客户经理稍后与您联系。", rowText(notices.getAdapter(), 1, R.id.messagedetail_listitem_content));
		StubServer.waitFor(() -> count(db, "isRead=0") == 0);
		notices.getOnItemLongClickListener().onItemLongClick(notices, null, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		StubServer.waitFor(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, count(db, "content='客户经理稍后与您联系。'"));
		// After row 1 is deleted, the row that takes its place is 您的国际漫游已开通。, so the list is
		// refreshed from the remaining rows.
		assertEquals("您的国际漫游已开通。", rowText(notices.getAdapter(), 1, R.id.messagedetail_listitem_content));
		// Switching to the special-offers tab hides the notice list and loads three offers.
		a.findViewById(R.id.frame_btn_specialOffers).performClick();
		ListView offers = a.findViewById(R.id.listview_sepecial_offers);
		StubServer.waitFor(() -> offers.getAdapter().getCount() == 3);
		assertEquals("流量加油包半价", rowText(offers.getAdapter(), 2, R.id.tv_item_title));
		assertEquals(View.GONE, notices.getVisibility());
	}

	@Test
	public void pollBroadcastStartsServiceThatStoresRepliesAndNotifies() throws Exception {
		StubServer.start();
		StubServer.login(VIP, "123456");
		Application app = RuntimeEnvironment.getApplication();
		FinalDb db = FinalDb.create(app);
		db.save(new Messages(1, "早先的回复", "2013-07-31 18:00:00", "server", VIP, 0));
		// The poll broadcast starts WoService once the main looper runs; the service is then
		// created and started by hand from the captured intent.
		app.sendBroadcast(new Intent(AppConfig.BROADCAST_PUSH_NEW_MESSAGE));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(WoService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(WoService.class, started).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StubServer.waitFor(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The count of 3 is the seeded unread reply plus two replies fetched from the server, and
		// all of them are stored as unread server rows in id order.
		assertEquals(3, n.number);
		assertEquals("您有3条新消息,点击查看!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		List<String> stored = db.findAllByWhere(Messages.class, "user='server' and isRead=0 order by id")
				.stream().filter(m -> VIP.equals(m.getPhone())).map(m -> m.getType() + ":" + m.getContent()).collect(Collectors.toList());
		assertEquals(Arrays.asList("1:早先的回复", "1:您好，您的国际漫游已开通。", "1:您的留言已收到，客户经理稍后与您联系。"), stored);
	}

	@Test
	public void quickMessageRowShowsTitleAndContent() {
		// Entries are comma-separated: field 0 is the title and field 3 the content. An empty last
		// field gives empty content, and the phone view is hidden.
		ListQuickMessageAdapter adapter = new ListQuickMessageAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList("查话费,10010,x,CXHF", "查流量,10010,x,CXLL", "查积分,10010,x,"));
		assertEquals("查流量", rowText(adapter, 1, R.id.tv_title));
		assertEquals("CXLL", rowText(adapter, 1, R.id.tv_content));
		assertEquals("", rowText(adapter, 2, R.id.tv_content));
		assertEquals(View.GONE, adapter.getView(1, null, null).findViewById(R.id.tv_phone).getVisibility());
	}

	/**
	 * Hosts LiuyanFragment as the only tab of SecondTabActivity, passing the TabItem list under
	 * the TabItem class-name key.
	 */
	private static SecondTabActivity openBoard() {
		ArrayList<TabItem> tabs = new ArrayList<TabItem>();
		tabs.add(new TabItem("在线客服", R.drawable.widget_tab_bar_online_service, R.drawable.tab_item_bg, LiuyanFragment.class));
		return Robolectric.buildActivity(SecondTabActivity.class,
				new Intent().putParcelableArrayListExtra(TabItem.class.getName(), tabs)).setup().get();
	}

	/**
	 * Renders a fresh row view with no parent and returns the text of one TextView in it.
	 */
	private static String rowText(ListAdapter adapter, int position, int id) {
		return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
	}

	/**
	 * Counts the rows that match the where clause and keeps only those whose phone is VIP.
	 */
	private static int count(FinalDb db, String where) {
		return (int) db.findAllByWhere(Messages.class, where).stream().filter(m -> VIP.equals(m.getPhone())).count();
	}

	/**
	 * Reads a private field declared on the object's own class, not on a superclass; it throws if
	 * no such field exists.
	 */
	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
