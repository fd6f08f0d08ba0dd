package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * 替身：代替百度定位 SDK 的 LocationClient（定位设备的 SDK，没有仓库提供）。
 * start() 之后在主线程把 Android LocationManager 最后已知的位置交给监听器，
 * 每隔 scanSpan 毫秒一次（小于1000只一次），直到 stop()；没有位置时给 null。
 */
public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private BDLocationListener listener;
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started)
				return;
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Only the last known fix is read; the Baidu SDK actively requests a new one.
			Location l = lm.getLastKnownLocation(option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
			if (listener != null)
				listener.onReceiveLocation(l == null ? null : new BDLocation(l.getLatitude(), l.getLongitude(), l.getAccuracy(), l.getBearing()));
			if (started && option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}
}
