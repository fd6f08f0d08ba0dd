/*
 * Loads network images into ImageViews. A cached bitmap shows at once. Otherwise the default image
 * shows while a new thread downloads, and a Handler created on the calling thread applies the
 * result. Both maps are static, so all instances share the url cache and the record of which url
 * each view last asked for. Only defaultBmp belongs to one instance.
 */
package com.wo.app.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.wo.app.AppConfig;
import com.wo.app.api.ApiClient;
import com.wo.app.widget.LoadingDialog;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 网络图片加载：先显示默认图片，后台下载，按url缓存
 */
public class BitmapManager {

	/**
	 * Soft references let the system reclaim bitmaps when memory runs low. A cleared entry reads
	 * as a miss and triggers a new download.
	 */
	private static Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	// 每个ImageView最后请求的url，防止列表复用时显示错图
	private static Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Bitmap defaultBmp;

	public BitmapManager(Bitmap def) {
		this.defaultBmp = def;
	}

	public void loadBitmap(String url, ImageView imageView) {
		loadBitmap(url, imageView, null);
	}

	/**
	 * 加载图片，加载期间显示loadingDialog（可为null）
	 */
	public void loadBitmap(final String url, final ImageView imageView, final LoadingDialog loadingDialog) {
		// Recorded before the cache check, so a later request for the same view overrides any
		// download still pending for it.
		imageViews.put(imageView, url);
		SoftReference<Bitmap> ref = cache.get(url);
		Bitmap bitmap = ref != null ? ref.get() : null;
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageBitmap(defaultBmp);
		if (loadingDialog != null)
			loadingDialog.show();

		// Created on the calling thread, so handleMessage runs there. A call from the UI thread
		// gets its result on the UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				// The url check drops stale results. If the view was reused for another url in the
				// meantime, the old image is not applied, though the dialog is still dismissed.
				if (msg.what == AppConfig.HANDLER_MESSAGE_SUCCESS && url.equals(imageViews.get(imageView))) {
					imageView.setImageBitmap((Bitmap) msg.obj);
				}
			}
		};
		// Every uncached call starts its own thread, so a url requested twice before it is cached
		// downloads twice.
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					Bitmap bmp = ApiClient.getNetBitmap(url);
					if (bmp != null) {
						cache.put(url, new SoftReference<Bitmap>(bmp));
						msg.what = AppConfig.HANDLER_MESSAGE_SUCCESS;
						msg.obj = bmp;
					} else {
						msg.what = AppConfig.HANDLER_MESSAGE_NO_DATA;
					}
				} catch (Exception e) {
					Log.e(e.getMessage());
					msg.what = AppConfig.HANDLER_MESSAGE_NETWORK_ERROR;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
