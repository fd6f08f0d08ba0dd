/*
 * Shows two pull-to-refresh lists that the user switches between with two tab buttons: messages
 * for the logged-in user, read from the local FinalDb store, and special offers, fetched from the
 * server on a worker thread and parsed from JSON. An intent extra picks which list opens first,
 * and the message list is the default. Opening the message list also marks that user's unread
 * messages as read in a background thread. A receiver registered on the application context
 * reloads the message list on each new-message broadcast, and onDestroy unregisters it. Both lists
 * need a logged-in user and otherwise show the login dialog.
 */
package com.wo.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.wo.app.AppConfig;
import com.wo.app.AppContext;
import com.wo.app.AppException;
import com.wo.app.R;
import com.wo.app.adapter.ListCommonAdapter;
import com.wo.app.adapter.ListViewMessageAdapter;
import com.wo.app.api.ApiClient;
import com.wo.app.bean.Common;
import com.wo.app.bean.Messages;
import com.wo.app.bean.User;
import com.wo.app.common.Log;
import com.wo.app.common.UIHelper;
import com.wo.app.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity {

	private Button frame_btn_specialOffers;
	private Button frame_btn_user_notice;

	private TextView tv_title;

	private PullToRefreshListView lvMsg;
	private ListViewMessageAdapter lvMsgAdapter;
	/**
	 * Backing list for lvMsgAdapter. loadUserNoticeData clears and refills it in place, so the
	 * adapter keeps the same reference.
	 */
	private List<Messages> lvMsgData = new ArrayList<Messages>();
	private View lvComment_footer;

	private PullToRefreshListView listview_sepecial_offers;
	private ListCommonAdapter listCommonAdapter;
	/**
	 * Backing list for listCommonAdapter, refilled in place from the result array of each
	 * successful special-offers response.
	 */
	private List<Common> sepecialOffers = new ArrayList<Common>();
	private View sepecial_offers_footer;
	private FinalDb db;
	/**
	 * Result array from the latest successful special-offers response. Item clicks index into it
	 * by position, so it is kept in the same order as sepecialOffers.
	 */
	private JSONArray jsonArray;
	/**
	 * True opens the message list first and false opens the special offers.
	 */
	private boolean isUserNorice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		db = FinalDb.create(this);
		// The extra is keyed by this class's name, and a missing extra gives true.
		isUserNorice = getIntent().getBooleanExtra(
				NoticeActivity.class.getName(), true);
		initView();

		if (!isUserNorice) {
			loadSepecialOffers();
			lvMsg.setVisibility(View.GONE);
			listview_sepecial_offers.setVisibility(View.VISIBLE);
			frame_btn_specialOffers.setSelected(true);
			frame_btn_user_notice.setSelected(false);
		} else {
			loadUserNoticeData();
			listview_sepecial_offers.setVisibility(View.GONE);
			lvMsg.setVisibility(View.VISIBLE);
			frame_btn_specialOffers.setSelected(false);
			frame_btn_user_notice.setSelected(true);
			updateDBNotice();
		}

		// The receiver is registered on the application context, not the activity, so onDestroy
		// unregisters it from the same context.
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConfig.BROADCAST_NEW_MESSAGE);
		AppContext.getInstance().registerReceiver(messageBcReceiver, filter);
		// When message push is off, one push-new-message broadcast is sent each time the activity
		// is created.
		boolean isPush = AppContext.getInstance().isMessagePush();
		if (!isPush) {
			Intent broadcast = new Intent(AppConfig.BROADCAST_PUSH_NEW_MESSAGE);
			AppContext.getInstance().sendBroadcast(broadcast);
		}

	}

	@Override
	protected void onDestroy() {
		AppContext.getInstance().unregisterReceiver(messageBcReceiver);
		super.onDestroy();
	}

	/**
	 * Marks the logged-in user's unread messages as read on a new thread. The value from
	 * UIHelper.getNewMessage acts only as a gate: when it is above zero, rows with isRead=0 for
	 * that phone are loaded, each is set to 1 and updated, and then BROADCAST_NOTICE_NUM is sent.
	 * A null query result ends the thread without broadcasting.
	 */
	private void updateDBNotice() {
		final User loginUser = AppContext.getInstance().getLoginUser();
		if (AppContext.getInstance().isLogin() && loginUser != null) {
			new Thread() {
				public void run() {
					int num = UIHelper.getNewMessage(db, loginUser.getNumber());
					if (num > 0) {
						String strWhere = "isRead=0 and phone='"
								+ loginUser.getNumber() + "'";
						final List<Messages> unreadMessages = db.findAllByWhere(
								Messages.class, strWhere);
						if (unreadMessages != null) {
							for (Messages m : unreadMessages) {
								m.setIsRead(1);
								db.update(m);
							}
						} else {
							return;
						}

						Intent broadcast = new Intent(
								AppConfig.BROADCAST_NOTICE_NUM);
						sendBroadcast(broadcast);
					}
				};
			}.start();
		}

	}

	/**
	 * Binds both lists with their footers, adapters and listeners. Both lists are left visible
	 * here, and onCreate or a tab click then hides one of them.
	 */
	private void initView() {

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("通知列表");
		frame_btn_user_notice = (Button) findViewById(R.id.frame_btn_user_notice);
		frame_btn_specialOffers = (Button) findViewById(R.id.frame_btn_specialOffers);
		frame_btn_user_notice.setOnClickListener(onClickListener);
		frame_btn_specialOffers.setOnClickListener(onClickListener);

		// Loading footer for the message list, removed by loadUserNoticeData once a load finishes.
		lvComment_footer = LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);
		lvMsgAdapter = new ListViewMessageAdapter(this, lvMsgData,
				R.layout.message_listitem);
		lvMsg = (PullToRefreshListView) findViewById(R.id.frame_listview_news);
		lvMsg.addFooterView(lvComment_footer);
		lvMsg.setAdapter(lvMsgAdapter);
		lvMsg.setVisibility(View.VISIBLE);
		lvMsg.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadUserNoticeData();
			}
		});

		lvMsg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the pull-to-refresh header, so data rows are offset by one; the
				// footer row after them holds no message.
				if (position != 0 && position <= lvMsgData.size()) {
					final Messages messages = lvMsgData.get(position - 1);
					// The Handler is created on the main thread, so the delete result and the
					// toasts run there. A result of 1 also reloads the list so the deleted row
					// disappears.
					final Handler handler = new Handler() {
						public void handleMessage(Message msg) {
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							if (msg.what == 1) {
								UIHelper.ToastMessage(NoticeActivity.this,
										"删除成功!");
								loadUserNoticeData();
							} else {
								UIHelper.ToastMessage(NoticeActivity.this,
										"删除失败!");
							}
						}

					};
					// The delete thread is not started here. It is handed to
					// UIHelper.showNoticeOptionDialog together with loadingDialog.
					Thread thread = new Thread() {
						public void run() {
							Message msg = new Message();
							try {
								db.delete(messages);
								msg.what = 1;
							} catch (Exception e) {
								e.printStackTrace();
								// Any value other than 1 is treated as failure by the handler
								// above.
								msg.what = -2;
								msg.obj = e;
							}
							handler.sendMessage(msg);
						}
					};
					UIHelper.showNoticeOptionDialog(NoticeActivity.this,
							R.array.notice_long_options, thread, loadingDialog);
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		sepecial_offers_footer = LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);
		listCommonAdapter = new ListCommonAdapter(this, sepecialOffers);
		listview_sepecial_offers = (PullToRefreshListView) findViewById(R.id.listview_sepecial_offers);
		listview_sepecial_offers.addFooterView(sepecial_offers_footer);
		listview_sepecial_offers.setAdapter(listCommonAdapter);
		listview_sepecial_offers.setVisibility(View.VISIBLE);
		listview_sepecial_offers
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadSepecialOffers();
					}
				});

		listview_sepecial_offers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header, and the footer is excluded by view identity. An offer
				// at position 1 reads jsonArray index 0.
				if (view != sepecial_offers_footer && position != 0) {
					try {
						final JSONObject object = jsonArray
								.getJSONObject(position - 1);
						if (object != null) {
							Intent intent = new Intent(NoticeActivity.this,
									SpecialOffersDetailActivity.class);
							// The offer's JSON text is stored under SpecialOffersActivity's class
							// name, although the started screen is SpecialOffersDetailActivity.
							intent.putExtra(
									SpecialOffersActivity.class.getName(),
									object.toString());
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Reads the logged-in number's messages whose user column is "server", newest id first,
	 * synchronously on the calling thread. Callers are onCreate, pull refresh, the tab click, a
	 * successful delete and the broadcast receiver. Any exception is only logged.
	 */
	private void loadUserNoticeData() {
		try {
			User user = AppContext.getInstance().getLoginUser();
			if (AppContext.getInstance().isLogin() && user != null) {
				// This local FinalDb shadows the field of the same name.
				FinalDb db = FinalDb.create(this);
				List<Messages> msgList = db.findAllByWhere(Messages.class,
						String.format("phone='%s' and user='%s' order by id desc", user.getNumber(),
								"server"));
				lvMsgData.clear();
				// A null or empty query result leaves the list empty, and the adapter is still
				// notified.
				if (msgList != null && msgList.size() > 0) {
					lvMsgData.addAll(msgList);
				}
				lvMsgAdapter.notifyDataSetChanged();
				if (lvMsgData.size() > 0) {
					// Because rows are in descending id order, the last row is the oldest message.
					lvMsg.setSelection(lvMsgData.size() - 1);
				}
				lvMsg.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				lvMsg.removeFooterView(lvComment_footer);
			} else {
				// The refresh indicator is closed even when no user is logged in, before the login
				// dialog appears.
				lvMsg.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				UIHelper.showLoginDialog(this);
			}

		} catch (Exception e) {
			Log.e(e.getMessage());
		}
	}

	/**
	 * Fetches offers for the logged-in number on a worker thread and reports the outcome to a
	 * main-thread handler. The handler removes the footer and ends the refresh before it looks at
	 * the outcome.
	 */
	private void loadSepecialOffers() {

		final User user = AppContext.getInstance().getLoginUser();
		if (AppContext.getInstance().isLogin() && user != null) {
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					listview_sepecial_offers
							.removeFooterView(sepecial_offers_footer);
					listview_sepecial_offers.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					switch (msg.what) {
					case AppConfig.HANDLER_MESSAGE_NETWORK_ERROR:// 网络异常
						UIHelper.ToastMessage(NoticeActivity.this,
								AppConfig.NETWORK_ERROR);
						break;
					case AppConfig.HANDLER_MESSAGE_NO_DATA:// 无数据
						UIHelper.ToastMessage(NoticeActivity.this,
								AppConfig.NO_DATA);
						break;
					case AppConfig.HANDLER_MESSAGE_SUCCESS:
						try {
							sepecialOffers.clear();
							String jsonString = (String) msg.obj;
							// The raw response is parsed again on the main thread. Each result
							// element becomes a Common built from me_title and me_content, and a
							// missing key raises a JSONException, which is only printed.
							JSONObject jsonObject = new JSONObject(jsonString);
							jsonArray = jsonObject
									.getJSONArray("result");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								Common common = new Common(null,
										object.getString("me_title"),
										object.getString("me_content"));
								sepecialOffers.add(common);
							}
							listCommonAdapter.notifyDataSetChanged();
							listview_sepecial_offers.setSelection(0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					}
				}

			};
			new Thread() {
				public void run() {
					// obtainMessage ties the message to this handler.
					Message message = handler.obtainMessage();
					try {
						String jsonString = ApiClient
								.getSpecialOffersList(user.getNumber());
						// A null response or one that is not JSON leaves success null, which falls
						// through to the -1 branch.
						String success = null;
						try {
							JSONObject jsonObject = new JSONObject(jsonString);
							success = jsonObject
									.getString("success");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A success value of 1000 becomes the success outcome, carrying the raw
						// string, and 1010 becomes no-data. Any other value, including null,
						// becomes a network error. equalsIgnoreCase is called on the literal, so a
						// null success simply compares false.
						if (jsonString != null
								&& "1000"
										.equalsIgnoreCase(success)) {
							message.what = AppConfig.HANDLER_MESSAGE_SUCCESS;
							message.obj = jsonString;
						} else if (jsonString != null
								&& "1010"
										.equalsIgnoreCase(success)) {
							message.what = AppConfig.HANDLER_MESSAGE_NO_DATA;
							message.obj = jsonString;
						} else {
							message.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
						}
					} catch (AppException e) {
						Log.e(e.getMessage());
						message.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
					}
					// The message is sent on every path, so the refresh always ends.
					handler.sendMessage(message);
				};
			}.start();
		} else {
			listview_sepecial_offers.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
			UIHelper.showLoginDialog(NoticeActivity.this);
		}
	}

	/**
	 * Each tab press swaps the selected button and the visible list, and it reloads the list being
	 * shown. The notice tab also runs updateDBNotice.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.frame_btn_specialOffers:

				frame_btn_specialOffers.setSelected(true);
				frame_btn_user_notice.setSelected(false);

				lvMsg.setVisibility(View.GONE);
				listview_sepecial_offers.setVisibility(View.VISIBLE);
				loadSepecialOffers();
				break;

			case R.id.frame_btn_user_notice:

				frame_btn_specialOffers.setSelected(false);
				frame_btn_user_notice.setSelected(true);

				lvMsg.setVisibility(View.VISIBLE);
				listview_sepecial_offers.setVisibility(View.GONE);
				loadUserNoticeData();
				updateDBNotice();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Reloads the message list from the database on each new-message broadcast, even while the
	 * offers list is showing.
	 */
	private BroadcastReceiver messageBcReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (lvMsgAdapter != null) {
				loadUserNoticeData();
			}
		}
	};

}
