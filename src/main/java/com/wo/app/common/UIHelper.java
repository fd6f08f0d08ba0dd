/*
 * UI shortcuts: toasts, the app's own AlertDialog in one-button and two-button forms, the system
 * dial and SMS screens, a repeating alarm that drives message polling, and an unread count from
 * FinalDb. The confirm flows share showConfirmDialog, which dismisses the dialog before it runs
 * the confirm action. Helpers that take a Thread start it only after the user confirms. Starting a
 * Thread twice throws, so each Thread object serves a single confirmation.
 */
package com.wo.app.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.wo.app.AppConfig;
import com.wo.app.AppContext;
import com.wo.app.bean.Messages;
import com.wo.app.ui.LoginActivity;
import com.wo.app.widget.AlertDialog;
import com.wo.app.widget.LoadingDialog;

import net.tsz.afinal.FinalDb;

/**
 * 界面帮助类：提示、对话框、拨号、短信、消息轮询
 */
public class UIHelper {

	/**
	 * 弹出Toast消息
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 单按钮提示框
	 */
	public static void showDialog(Context context, String title, String message) {
		final AlertDialog dialog = new AlertDialog(context);
		dialog.setDialogTitle(title);
		dialog.setDialogMessage(message);
		dialog.setOneButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 提示需要登录，可进入登录界面
	 */
	public static void showLoginDialog(final Context context) {
		showConfirmDialog(context, "您还没有登录，请先登录!", "登录", new Runnable() {
			public void run() {
				context.startActivity(new Intent(context, LoginActivity.class));
			}
		});
	}

	/**
	 * 打开发送短信界面
	 */
	public static void showSendMessage(Context context, String number, String body) {
		// smsto: opens a messaging screen addressed to number, and sms_body fills in the text.
		// Nothing is sent until the user sends it.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}

	/**
	 * 确认后显示加载框并执行发送线程
	 */
	public static void showSendMessage(Context context, String question, final Thread thread,
			final LoadingDialog loadingDialog) {
		showConfirmDialog(context, question, "确定", new Runnable() {
			public void run() {
				// The loading dialog is shown before the thread starts, on the dialog's click
				// thread.
				loadingDialog.show();
				thread.start();
			}
		});
	}

	/**
	 * 消息长按选项：第一项（删除）显示加载框并执行线程
	 */
	public static void showNoticeOptionDialog(Context context, int arrayRes, final Thread thread,
			final LoadingDialog loadingDialog) {
		new android.app.AlertDialog.Builder(context)
				.setTitle("选项")
				.setItems(arrayRes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only the first entry of arrayRes does anything. Any other choice just
						// closes the list.
						if (which == 0) {
							loadingDialog.show();
							thread.start();
						}
					}
				}).create().show();
	}

	/**
	 * 确认后执行清除缓存线程
	 */
	public static void clearAppCache(Activity activity, final Thread thread) {
		showConfirmDialog(activity, "确定清除缓存吗?", "确定", new Runnable() {
			public void run() {
				thread.start();
			}
		});
	}

	/**
	 * 打开拨号界面
	 */
	public static void dial(String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		// The application context is not an Activity, so starting an Activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContext.getInstance().startActivity(intent);
	}

	/**
	 * 确认后退出（结束该界面）
	 */
	public static void Exit(final Context cont) {
		showConfirmDialog(cont, "确定退出联通WO服务吗?", "退出", new Runnable() {
			// The context is cast to Activity here, so Exit needs an Activity to be passed.
			public void run() {
				((Activity) cont).finish();
			}
		});
	}

	/**
	 * 温馨提示确认框：点击确认按钮后关闭并执行onOk
	 */
	private static void showConfirmDialog(Context context, String message, String okText, final Runnable onOk) {
		final AlertDialog dialog = new AlertDialog(context);
		dialog.setDialogTitle(AppConfig.WARM_TIP_TITLE);
		dialog.setDialogMessage(message);
		// Null goes in as the cancel listener. The confirm listener closes the dialog first, so
		// onOk can open another dialog or screen.
		dialog.setTwoButton("取消", okText, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onOk.run();
			}
		});
		dialog.show();
	}

	/**
	 * 开启/关闭消息轮询：每POOL_TIME秒发送一次PUSH_NEW_MESSAGE广播
	 */
	public static void setPollMessages(Context context, boolean isStart) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The same Intent with request code 0 gives a matching PendingIntent on every call. That
		// match is what lets the stop call cancel the alarm the start call set.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0,
				new Intent(AppConfig.BROADCAST_PUSH_NEW_MESSAGE), 0);
		if (isStart) {
			// ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
			// device. The first broadcast is due at once, then every POOL_TIME seconds; a
			// POOL_TIME of 60 gives 60000 ms.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
					AppConfig.POOL_TIME * 1000L, pi);
		} else {
			am.cancel(pi);
		}
	}

	/**
	 * 该号码的未读消息数
	 */
	public static int getNewMessage(FinalDb db, String number) {
		// FinalDb的条件不能带参数，号码不拼进SQL，在这里比较
		int num = 0;
		// Loads every unread row and then filters by phone, so the cost grows with all unread
		// messages, not only this number's. A null number counts none.
		for (Messages message : db.findAllByWhere(Messages.class, "isRead=0")) {
			if (message.getPhone() != null && message.getPhone().equals(number))
				num++;
		}
		return num;
	}
}
