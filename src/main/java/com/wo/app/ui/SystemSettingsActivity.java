/*
 * Settings screen with two saved switches, a cache-size readout with a clear action, and a manual
 * update check. Each switch reads its saved value from AppContext when the screen starts and
 * writes it back on every change. Cache clearing runs on a worker thread, and its result is posted
 * to a Handler that updates the size label.
 */
package com.wo.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.wo.app.AppConfig;
import com.wo.app.AppContext;
import com.wo.app.R;
import com.wo.app.common.FileUtils;
import com.wo.app.common.MethodsCompat;
import com.wo.app.common.UIHelper;
import com.wo.app.common.UpdateManager;
import com.wo.app.widget.MySlipSwitch;

import java.io.File;

public class SystemSettingsActivity extends BaseActivity {
	private TextView tv_title;
	private MySlipSwitch switch_message_push;
	private MySlipSwitch switch_checkup;
	private TextView tv_cache_size;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_settings);
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("系统设置");

		tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);

		boolean isSwitchOn = AppContext.getInstance().isMessagePush();
		switch_message_push = (MySlipSwitch) findViewById(R.id.switch_message_push);
		switch_message_push.setImageResource(R.drawable.invoice_unneed, R.drawable.invoice_need, R.drawable.bkg_a);
		switch_message_push.setSwitchState(isSwitchOn);
		switch_message_push.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				AppContext.getInstance().setConfigMessagePush(isSwitchOn);
				// Besides saving the choice, this starts or stops message polling to match it.
				UIHelper.setPollMessages(SystemSettingsActivity.this, isSwitchOn);
			}
		});

		// Update checking defaults to on when it has never been saved.
		isSwitchOn = AppContext.getInstance().getBoolean(AppConfig.CONF_CHECKUP, true);
		switch_checkup = (MySlipSwitch) findViewById(R.id.switch_checkup);
		switch_checkup.setImageResource(R.drawable.invoice_unneed, R.drawable.invoice_need, R.drawable.bkg_a);
		switch_checkup.setSwitchState(isSwitchOn);
		switch_checkup.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				AppContext.getInstance().setConfigCheckUp(isSwitchOn);
			}
		});

		// Shown when the summed size is zero, because formatFileSize is only called for a positive
		// total.
		String cacheSize = "0KB";

		long appCacheSize = 0;
		File filesDir = getFilesDir();
		File cacheDir = getCacheDir();
		// The total is the files directory plus the cache directory, plus the external cache
		// directory on API level 8 and later.
		appCacheSize += FileUtils.getDirSize(filesDir);
		appCacheSize += FileUtils.getDirSize(cacheDir);

		// 2.2版本才有将应用缓存转移到sd卡的功能
		if (AppContext.isMethodsCompat(android.os.Build.VERSION_CODES.FROYO)) {
			File externalCacheDir = MethodsCompat.getExternalCacheDir(this);
			appCacheSize += FileUtils.getDirSize(externalCacheDir);
		}

		if (appCacheSize > 0) {
			cacheSize = FileUtils.formatFileSize(appCacheSize);
		}

		tv_cache_size.setText(cacheSize);

		findViewById(R.id.lv_clean_cache).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AppContext ac = AppContext.getInstance();
				// Built inside the click handler on the UI thread, so handleMessage can update
				// tv_cache_size.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							// After a successful clear, the label is reset without measuring the
							// directories again.
							tv_cache_size.setText("0KB");
							UIHelper.ToastMessage(ac, "缓存清除成功");
						} else {
							UIHelper.ToastMessage(ac, "缓存清除失败");
						}
					}
				};
				Thread clearCacheThread = new Thread() {
					@Override
					public void run() {
						Message msg = new Message();
						try {
							ac.clearAppCache();
							// 1 means the cache was cleared and -1 means clearAppCache threw; the
							// handler only checks for 1.
							msg.what = 1;
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = -1;
						}
						handler.sendMessage(msg);
					}
				};
				// The thread is passed to UIHelper.clearAppCache rather than started here.
				UIHelper.clearAppCache(SystemSettingsActivity.this, clearCacheThread);
			}
		});

		findViewById(R.id.lv_update_app).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateManager.getUpdateManager().checkAppUpdate(SystemSettingsActivity.this, true);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
