/*
 * Checks the server for a newer version code, offers the update in a dialog, downloads the package
 * into app storage and hands it to the system installer. checkAppUpdate queries on a worker thread
 * and posts the outcome to a Handler. When the server's version code is higher than the installed
 * one, showNoticeDialog opens, and its confirm button calls downloadApk, which streams the file on
 * another thread and posts percentages back to the dialog before installApk runs. mContext,
 * mUpdate, noticeDialog and apkFile carry state between these steps, so each step reads fields set
 * by the one before it.
 */
package com.wo.app.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.wo.app.AppConfig;
import com.wo.app.AppContext;
import com.wo.app.api.ApiClient;
import com.wo.app.bean.Result;
import com.wo.app.bean.Update;
import com.wo.app.widget.AlertDialog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 应用程序更新：检查版本、下载安装包、安装
 */
public class UpdateManager {

	/**
	 * Single shared instance, created on the first call to getUpdateManager; its fields carry over
	 * from one check to the next.
	 */
	private static UpdateManager updateManager;

	private Context mContext;
	private Update mUpdate;
	private AlertDialog noticeDialog;	//更新提示框（含下载进度）
	private File apkFile;				//下载的安装包

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查更新
	 * @param isShowMsg 是否显示“已是最新版本”及失败提示
	 */
	public void checkAppUpdate(Context context, final boolean isShowMsg) {
		// Kept for the dialogs, toasts and install step that run later on this context.
		this.mContext = context;
		// The Handler binds to the calling thread's looper, so the dialog and toasts run on that
		// thread rather than on the worker.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == AppConfig.HANDLER_MESSAGE_SUCCESS) {
					mUpdate = (Update) msg.obj;
					int curVersionCode = AppContext.getInstance().getPackageInfo().versionCode;
					// An update is offered only when the server's code is strictly greater, e.g.
					// installed 12 against server 12 falls to the up-to-date branch, which is
					// shown only when isShowMsg is true.
					if (mUpdate != null && curVersionCode < mUpdate.getVersionCode()) {
						showNoticeDialog();
					} else if (isShowMsg) {
						UIHelper.showDialog(mContext, "系统提示", "您当前已经是最新版本");
					}
				} else if (isShowMsg) {
					UIHelper.ToastMessage(mContext, "无法获取版本更新信息");
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					Result<Update> result = ApiClient.checkVersion(AppContext.getInstance());
					// A null result, any success code other than "1000", or an exception all lead
					// to the failure toast, which is shown only when isShowMsg is true.
					if (result != null && "1000".equals(result.getSuccess())) {
						msg.what = AppConfig.HANDLER_MESSAGE_SUCCESS;
						msg.obj = result.getResult();
					} else {
						msg.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
					}
				} catch (Exception e) {
					Log.e(e.toString());
					msg.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 显示更新提示框
	 */
	private void showNoticeDialog() {
		noticeDialog = new AlertDialog(mContext);
		noticeDialog.setDialogTitle("软件版本更新");
		noticeDialog.setDialogMessage(mUpdate.getUpdateLog());
		noticeDialog.setTwoButton("以后再说", "立即更新", null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the confirm button stops a second tap from starting a second download
				// into the same file.
				v.setEnabled(false);
				noticeDialog.showProgress();
				downloadApk();
			}
		});
		noticeDialog.show();
	}

	/**
	 * 下载安装包，显示下载进度，完成后安装
	 */
	private void downloadApk() {
		// Copied into a final local so this handler keeps updating this dialog even if a later
		// check replaces noticeDialog.
		final AlertDialog dialog = noticeDialog;
		final String url = mUpdate.getDownloadUrl();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0: // 下载中
					// arg1 holds the percentage from the download loop, from 0 to 100.
					dialog.mProgress.setProgress(msg.arg1);
					dialog.mProgressText.setText(msg.arg1 + "%");
					break;
				case 1: // 下载完成
					dialog.dismiss();
					installApk();
					break;
				default: // 下载失败
					dialog.dismiss();
					UIHelper.ToastMessage(mContext, "下载更新失败");
					break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				DefaultHttpClient httpClient = ApiClient.getHttpClient();
				try {
					// Falls back to the internal files directory when external storage is
					// unavailable; the file name is fixed, so each download overwrites the
					// previous package.
					File dir = mContext.getExternalFilesDir(null);
					if (dir == null)
						dir = mContext.getFilesDir();
					apkFile = new File(dir, "WoApp.apk");
					HttpResponse response = httpClient.execute(new HttpGet(url));
					// Any status other than 200 is thrown into the catch and reported as a failed
					// download.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
						throw new Exception("HTTP " + response.getStatusLine().getStatusCode());
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					long count = 0;
					int lastProgress = -1;
					int numread;
					while ((numread = is.read(buf)) != -1) {
						fos.write(buf, 0, numread);
						count += numread;
						// Percent is derived from bytes written so far, e.g. 2,048,000 of
						// 4,096,000 gives 50; an unknown length (-1) keeps it at 0. Only changed
						// values are posted, so the UI gets at most 101 progress messages.
						int progress = length > 0 ? (int) (count * 100 / length) : 0;
						if (progress != lastProgress) {
							lastProgress = progress;
							handler.sendMessage(handler.obtainMessage(0, progress, 0));
						}
					}
					fos.close();
					is.close();
					// Sent only after both streams are closed, so the installer reads a complete
					// file.
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					Log.e(e.toString());
					handler.sendEmptyMessage(-1);
				} finally {
					// Releases the client's connections whether the download succeeded or failed.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	/**
	 * 安装下载的安装包
	 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Passes a file URI with the package-archive MIME type; NEW_TASK lets the installer start
		// from a context that is not an Activity.
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
