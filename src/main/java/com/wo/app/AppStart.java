/*
 * Shows the start screen and broadcasts that the app has started. After 1.5 seconds it opens
 * either the guide or the main screen, then finishes itself so that Back does not return here.
 */
package com.wo.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;

import com.wo.app.ui.GuideActivity;
import com.wo.app.ui.MainActivity;

/**
 * 应用启动界面
 */
public class AppStart extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_bg);

		// 发送应用启动广播（接收消息时开启轮询）
		sendBroadcast(new Intent(AppConfig.BROADCAST_WO_APP_START));

		// 短暂显示启动画面后跳转
		new Handler().postDelayed(new Runnable() {
			public void run() {
				redirectTo();
			}
		}, 1500);
	}

	/**
	 * 本版本首次启动进入引导页，否则进入主界面
	 */
	private void redirectTo() {
		PackageInfo packageInfo = AppContext.getInstance().getPackageInfo();
		// The preference key joins versionName and versionCode, so "1.2" and 5 give "1.25". A
		// missing key defaults to true, so every new version counts as a first launch.
		boolean isFirst = AppContext.getInstance().getBoolean(
				packageInfo.versionName + packageInfo.versionCode, true);
		if (isFirst) {
			startActivity(new Intent(this, GuideActivity.class));
		} else {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}
}
