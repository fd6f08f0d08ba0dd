/*
 * Holds app-wide state in the Application object: the singleton reference set in onCreate, the
 * login status restored from saved preferences, and helpers over the SharedPreferences that
 * AppConfig provides. It also caches Serializable objects as files named by key in the private
 * files directory, judges their freshness by file age against CACHE_TIME, and clears those files
 * together with the cache directories. getInstance returns null until onCreate has run.
 */
package com.wo.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.wo.app.bean.User;
import com.wo.app.common.MethodsCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局应用程序类：配置、登录状态、对象缓存
 */
public class AppContext extends Application {

	/** 缓存对象的有效时间：1小时 */
	public static final long CACHE_TIME = 60 * 60 * 1000L;

	/**
	 * Set in onCreate. Static helpers such as getRecordPath read it, so they need the application
	 * to have been created first.
	 */
	private static AppContext appContext;

	/** 后台任务线程池 */
	public static ExecutorService pool = Executors.newCachedThreadPool();

	private boolean login = false;	//登录状态
	private User loginUser;			//登录用户
	public boolean isVIP = false;	//是否VIP用户

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else so that getInstance already works for any code reached
		// from the rest of onCreate.
		appContext = this;
		// 自动登录：恢复上次保存的登录用户
		String autoLogin = getProperty(AppConfig.LOGIN_CHECKBOX_AUTO_LOGIN);
		String userData = getProperty(AppConfig.PROPERTY_LOGIN_USER);
		// A session is restored only when the auto-login preference is the exact string "true" and
		// saved user JSON exists. Otherwise login stays false and loginUser stays null.
		if ("true".equals(autoLogin) && userData != null) {
			User user = new Gson().fromJson(userData, User.class);
			if (user != null) {
				setLoginUser(user);
				setLogin(true);
				// A null or empty manager phone means the user is not VIP. Any other value makes
				// the user VIP.
				isVIP = user.getManagerTel() != null && !"".equals(user.getManagerTel());
			}
		}
	}

	public static AppContext getInstance() {
		return appContext;
	}

	/**
	 * 当前包信息
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// When the lookup fails, callers get an empty PackageInfo instead of null. Its versionName
		// is null and its versionCode is 0.
		if (info == null)
			info = new PackageInfo();
		return info;
	}

	/**
	 * 当前系统版本是否不低于versionCode
	 */
	public static boolean isMethodsCompat(int versionCode) {
		return Build.VERSION.SDK_INT >= versionCode;
	}

	/**
	 * 语音文件保存目录（以分隔符结尾）
	 */
	public static String getRecordPath() {
		// Creates files/record on first use. The trailing separator lets callers append a file
		// name directly.
		File dir = new File(appContext.getFilesDir(), "record");
		if (!dir.exists())
			dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * A missing key returns null, and onCreate relies on that to skip auto-login.
	 */
	public String getProperty(String key) {
		return AppConfig.getSharedPreferences(this).getString(key, null);
	}

	public void setProperty(String key, String value) {
		// commit writes synchronously, so a read made right after this call already sees the
		// value.
		AppConfig.getSharedPreferences(this).edit().putString(key, value).commit();
	}

	public void setProperty(String key, boolean value) {
		AppConfig.getSharedPreferences(this).edit().putBoolean(key, value).commit();
	}

	/**
	 * All removals share one editor and a single commit. An empty keys array still commits, but
	 * changes nothing.
	 */
	public void removeProperty(String... keys) {
		SharedPreferences.Editor editor = AppConfig.getSharedPreferences(this).edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return AppConfig.getSharedPreferences(this).getBoolean(key, defValue);
	}

	/** 是否接收消息推送 */
	public boolean isMessagePush() {
		return getBoolean(AppConfig.MESSAGE_PUSH, true);
	}

	public void setConfigMessagePush(boolean b) {
		setProperty(AppConfig.MESSAGE_PUSH, b);
	}

	/** 是否启动时检查更新 */
	public boolean isCheckUp() {
		return getBoolean(AppConfig.CONF_CHECKUP, true);
	}

	public void setConfigCheckUp(boolean b) {
		setProperty(AppConfig.CONF_CHECKUP, b);
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public User getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(User user) {
		this.loginUser = user;
	}

	/**
	 * 缓存对象是否失效（不存在或超过CACHE_TIME）
	 */
	public boolean isCacheDataFailure(String key) {
		File file = new File(getFilesDir(), key);
		// Age counts from the file's last write. A file saved 61 minutes ago is 3,660,000 ms old,
		// which is over 3,600,000, so it counts as expired.
		return !file.exists() || System.currentTimeMillis() - file.lastModified() > CACHE_TIME;
	}

	/**
	 * 保存对象到缓存文件
	 */
	public void saveObject(Serializable ser, String key) {
		ObjectOutputStream oos = null;
		try {
			// The key is the file name under the files directory. Saving replaces any older file
			// with that key and resets the modification time that isCacheDataFailure checks.
			oos = new ObjectOutputStream(new FileOutputStream(new File(getFilesDir(), key)));
			oos.writeObject(ser);
			oos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally also releases the stream when writeObject throws. Errors from
			// close are ignored.
			try { if (oos != null) oos.close(); } catch (Exception e) {}
		}
	}

	/**
	 * 读取缓存对象，读取失败返回null
	 */
	public Serializable readObject(String key) {
		File file = new File(getFilesDir(), key);
		ObjectInputStream ois = null;
		try {
			// A missing file, unreadable data or a class mismatch all land in the catch below. A
			// missing file makes the delete there do nothing.
			ois = new ObjectInputStream(new FileInputStream(file));
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			//读取失败的缓存文件删除
			file.delete();
		} finally {
			try { if (ois != null) ois.close(); } catch (Exception e) {}
		}
		return null;
	}

	/**
	 * 清除缓存：缓存对象、缓存目录、外部缓存目录
	 */
	public void clearAppCache() {
		//缓存对象（files目录下的文件，不含子目录）
		File[] files = getFilesDir().listFiles();
		// listFiles returns null when the directory cannot be read.
		if (files != null) {
			for (File f : files) {
				// Only plain files are removed, so the record subfolder and its voice files
				// survive.
				if (f.isFile())
					f.delete();
			}
		}
		clearCacheFolder(getCacheDir());
		// getExternalCacheDir exists from API 8 (FROYO), so older systems skip the external cache.
		if (isMethodsCompat(Build.VERSION_CODES.FROYO)) {
			clearCacheFolder(MethodsCompat.getExternalCacheDir(this));
		}
	}

	/** 清空目录 */
	private void clearCacheFolder(File dir) {
		// A null dir is possible here, for example when external storage is unavailable.
		if (dir == null || !dir.isDirectory())
			return;
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			// A subfolder is emptied first because File.delete fails on a non-empty directory. The
			// dir passed in is emptied but never deleted itself.
			if (child.isDirectory())
				clearCacheFolder(child);
			child.delete();
		}
	}
}
