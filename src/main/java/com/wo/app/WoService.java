/*
 * Fetches new reply messages for the logged-in user on a worker thread each time the service is
 * started, then broadcasts BROADCAST_NEW_SPECIALOFFERS. The worker posts the raw JSON to a Handler
 * made on the thread that called onStart. That handler saves each entry through FinalDb, refreshes
 * a single notification, and broadcasts that new messages arrived and that the unread count
 * changed. onCreate sets up the database, notification manager and PendingIntent, so it must run
 * before any poll; the Notification object is built on the first non-empty result and reused after
 * that.
 */
package com.wo.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.wo.app.api.ApiClient;
import com.wo.app.bean.Base;
import com.wo.app.bean.Messages;
import com.wo.app.bean.User;
import com.wo.app.common.Log;
import com.wo.app.common.UIHelper;
import com.wo.app.ui.NoticeActivity;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

public class WoService extends Service {

	/**
	 * Fixed notification ID, so each poll replaces the previous alert instead of stacking a new
	 * one.
	 */
	private int Notification_ID_BASE = 110;
	/**
	 * Unread count shown on the alert; if the count query throws, the value from the previous poll
	 * is shown again.
	 */
	private int noReadMsgNum;
	private NotificationManager notificationManager;
	private PendingIntent pendingIntent;
	private Notification notification;
	private FinalDb db;

	/**
	 * Binding is not supported and returns null; the service only works when started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("***** DaemonService *****: onCreate");
		noReadMsgNum = 0;

		db = FinalDb.create(this);

		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(this, NoticeActivity.class);
		// Request code 0 and no flags; this one PendingIntent, which opens NoticeActivity, is
		// attached to every alert.
		pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("***** DaemonService *****: onStart");

		// 后台轮询获取最新消息
		getNewMessage();

		// Sent on every start, whether or not a user is logged in, and before the fetch begun
		// above has finished.
		Intent intents = new Intent(AppConfig.BROADCAST_NEW_SPECIALOFFERS);
		this.sendBroadcast(intents);

	}

	@Override
	public void onDestroy() {
		// Passes false to UIHelper.setPollMessages as the service is torn down.
		UIHelper.setPollMessages(AppContext.getInstance(), false);
		super.onDestroy();
	}

	/**
	 * Does nothing unless the app reports a login and a login user exists. The user is captured as
	 * final so that the worker thread and the handler both read the same number.
	 */
	private void getNewMessage() {
		final User loginUser = AppContext.getInstance().getLoginUser();
		if (AppContext.getInstance().isLogin() && null != loginUser) {
			// Created on the calling thread, the main thread for onStart, so handleMessage runs
			// there while the network call runs on the thread below.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case AppConfig.HANDLER_MESSAGE_SUCCESS: // 成功
						try {
							String strResult = String.valueOf(msg.obj);
							if (null != strResult) {
								JSONObject objResult = new JSONObject(
										strResult);
								JSONArray messages = objResult
										.getJSONArray("result");
								int len = messages.length();
								JSONObject message = null;
								// Each entry is saved on its own; an entry with a missing key or a
								// non-numeric type is logged and skipped, and the loop moves on.
								for (int i = 0; i < len; i++) {
									try {
										message = messages.getJSONObject(i);

										// message id type content time
										String type = message.getString("type");
										String content = message
												.getString("content");
										String time = message.getString("time");

										int _type = Integer.valueOf(type);

										// 服务端返回的类型2转换为1
										_type = AppConfig.eRecord == _type ? AppConfig.eText : _type;

										// Rows are tagged with sender "server" and the user's
										// number; the unread count below is queried with that same
										// number.
										Messages savedMessage = new Messages(_type,
												content, time, "server",
												loginUser.getNumber(), 0);

										db.save(savedMessage);
									} catch (Exception e) {
										Log.e(message + e.getMessage());
									}
								}

								// The alert depends on the array length, not on how many saves
								// succeeded; an empty array leaves the notification and both
								// broadcasts untouched.
								if (len > 0) {
									// Built once per service instance; later polls only change its
									// count and texts.
									if (null == notification) {
										notification = new Notification();
										notification.icon = R.drawable.ic_launcher;
										notification.defaults |= Notification.DEFAULT_SOUND;
										notification.defaults |= Notification.DEFAULT_VIBRATE;
										notification.defaults |= Notification.DEFAULT_LIGHTS;
										notification.flags |= Notification.FLAG_AUTO_CANCEL;
										notification.flags |= Notification.FLAG_NO_CLEAR;
									}

									// 获得消息未读数
									try {
										noReadMsgNum = UIHelper.getNewMessage(
												db, loginUser.getNumber());
									} catch (Exception e) {
									}

									notification.number = noReadMsgNum;
									notification.tickerText = String.format(
											"您有%d条新消息[联通WO服务]", noReadMsgNum);
									// Sets title, body and tap target; the body repeats the unread
									// count, so 3 unread puts 3 into both the ticker and the body
									// text.
									notification
											.setLatestEventInfo(
													WoService.this,
													"联通WO服务消息提醒",
													String.format(
															"您有%d条新消息,点击查看!",
															noReadMsgNum),
													pendingIntent);

									notificationManager.notify(
											Notification_ID_BASE, notification);

									/** 广播收到新消息 */
									Intent intent = new Intent(
											AppConfig.BROADCAST_NEW_MESSAGE);
									WoService.this.sendBroadcast(intent);

									/** 更新右上角消息条数 */
									Intent intent1 = new Intent(
											AppConfig.BROADCAST_NOTICE_NUM);
									WoService.this.sendBroadcast(intent1);

								}
							}
						} catch (Exception e) {
							// A response that is not JSON or has no "result" array lands here and
							// is only logged.
							Log.e(e.getMessage());
						}
						break;
					case AppConfig.HANDLER_MESSAGE_NO_DATA: // 没有数据
						break;
					case AppConfig.HANDLER_MESSAGE_NETWORK_ERROR:// 失败或异常
						break;
					default:
						break;
					}
				}
			};
			new Thread() {
				public void run() {
					// Obtained from the handler so that sendMessage below delivers the result to
					// handleMessage.
					Message msg = handler.obtainMessage();
					try {
						// get.. messages
						String strResult = ApiClient.getNewReplyMessage(
								loginUser.getNumber());
						Gson gson = new Gson();
						Base base = gson.fromJson(strResult, Base.class);

						// Success means a success field equal to "1000", ignoring case; only then
						// is the raw string passed in msg.obj, and the handler parses it again as
						// a JSONObject.
						if (null != base
								&& "1000".equalsIgnoreCase(base.getSuccess())) {
							msg.what = AppConfig.HANDLER_MESSAGE_SUCCESS; // 成功
							msg.obj = strResult;
						} else if (null != base
								&& "1000".equalsIgnoreCase(base.getSuccess())) {
							msg.what = AppConfig.HANDLER_MESSAGE_NO_DATA; // 不成功
						} else {
							msg.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
						}
					} catch (Exception e) {
						// Network and Gson parse failures also end as NETWORK_ERROR, which the
						// handler ignores.
						msg.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
					}
					// Sent exactly once whatever the outcome, because every path sets msg.what.
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
}
