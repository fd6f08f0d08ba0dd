/*
 * Wraps one HTTP API for the app. Shared helpers build a client and request that carry the stored
 * cookie and a user agent made from the device and app version. They send a GET with a query
 * string or a multipart POST, making up to three attempts one second apart, and keep any cookies
 * the server sets on a 200 reply. The query methods put an "act" name and, when they have one, a
 * "data" value encrypted with CyptoUtils into a parameter map, decrypt the reply and parse it with
 * Gson, where a success code of "1000" marks a good reply. Most of them first ask AppContext
 * whether a cached copy under a per-action key is still usable, and they store only successful
 * replies.
 */
package com.wo.app.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wo.app.AppContext;
import com.wo.app.AppException;
import com.wo.app.bean.Base;
import com.wo.app.bean.BusinessHall;
import com.wo.app.bean.CityInfo;
import com.wo.app.bean.FlowInfo;
import com.wo.app.bean.IntegralInfo;
import com.wo.app.bean.Result;
import com.wo.app.bean.Update;
import com.wo.app.bean.User;
import com.wo.app.bean.UserInfo;
import com.wo.app.common.CyptoUtils;
import com.wo.app.common.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 应用程序接口访问客户端
 */
public class ApiClient {

	public final static String UTF_8 = "UTF-8";
	/**
	 * Connect timeout in milliseconds, so opening a connection gives up after 5 seconds.
	 */
	private final static int TIMEOUT_CONNECTION = 5000;// 超时连接
	/**
	 * Read timeout in milliseconds: each wait for response data may take up to 20 seconds.
	 */
	private final static int TIMEOUT_SOCKET = 20000;// 接收超时
	/**
	 * Total attempts, not extra retries: every helper below tries a request at most three times,
	 * which means two retries after the first failure.
	 */
	private final static int RETRY_TIME = 3;

	/**
	 * Cookie header value shared by every caller of http_get and http_post. It is loaded lazily
	 * from the AppContext "cookie" property and replaced whenever a successful response yields
	 * cookies.
	 */
	private static String appCookie;
	/**
	 * Built once by getUserAgent and reused for the life of the process.
	 */
	private static String appUserAgent;
	
	public static final String DESC = "descend";//下降
	public static final String ASC = "ascend";//上升

	/**
	 * Only the in-memory copy is emptied. The "cookie" property in AppContext is left as it is, so
	 * the next getCookie call loads it again from there.
	 */
	public static void cleanCookie() {
		appCookie = "";
	}

	public static String getCookie() {
		// An unset or empty in-memory cookie falls back to the persisted property, so a cookie
		// saved in an earlier run is sent with the first request.
		if (appCookie == null || appCookie == "") {
			appCookie = AppContext.getInstance().getProperty("cookie");
		}
		return appCookie;
	}
	
	public static String getUserAgent() {
		AppContext ac = AppContext.getInstance();
		// The user agent joins model, OS release, versionName_versionCode and "Android" with
		// slashes, for example "ModelX/4.4/2.1_21/Android".
		if (appUserAgent == null || appUserAgent == "") {
			StringBuilder ua = new StringBuilder(Build.MODEL);// 手机型号
			ua.append('/' + Build.VERSION.RELEASE);// 系统版本
			ua.append('/' + ac.getPackageInfo().versionName + '_' + ac.getPackageInfo().versionCode);//版本号
			ua.append("/Android");//客户端
			appUserAgent = ua.toString();
		}
		return appUserAgent;
	}
	
	/**
	 * 获取HttpClient对象
	 * @return
	 */
	public static DefaultHttpClient getHttpClient() {
		  // A fresh client is created for every attempt. The request helpers shut its connection
		  // manager down in their finally blocks, so no client outlives one attempt.
		  HttpParams httpParams = new BasicHttpParams(); 
		  HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
		  HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
		  HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

		  HttpClientParams.setRedirecting(httpParams, true);
		  
		  // The user agent is also set here as a client parameter, so requests built with a null
		  // userAgent argument still have this client-level value.
		  HttpProtocolParams.setUserAgent(httpParams, getUserAgent());
		  HttpProtocolParams.setContentCharset(httpParams, UTF_8);
		  
		  DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		  // Browser-compatible cookie handling lets the client's cookie store accept the server's
		  // cookies, which http_get and http_post read back after a 200 reply.
		  httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY); 
		  httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, UTF_8);
		  // Routes requests through the JVM default ProxySelector, so the platform's proxy
		  // settings apply.
		  httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		  return httpClient;
	}
    
	/**
	 * 获取HttpGet对象
	 * @param url
	 * @param cookie
	 * @param userAgent
	 * @return
	 */
	public static HttpGet getHttpGet(String url,String cookie,String userAgent){
        HttpGet httpGet = new HttpGet(url);
        // Every GET carries the same fixed Host header whatever host the url names. The cookie and
        // user agent are passed in as raw header values.
        httpGet.addHeader("Host", "203.0.113.10");
        httpGet.addHeader("Connection", "Keep-Alive");
        httpGet.addHeader("Cookie", cookie);
        httpGet.addHeader("User-Agent", userAgent);
        httpGet.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY); 
        return httpGet;
	}
	  
	/**
	 * 获取HttpPost对象
	 * @param url
	 * @param cookie
	 * @param userAgent
	 * @return
	 */
	public static HttpPost getHttpPost(String url,String cookie,String userAgent){
		HttpPost httpPost = new HttpPost(url);
		// The headers match getHttpGet. The caller sets the request body afterwards.
		httpPost.addHeader("Host", "203.0.113.10");
		httpPost.addHeader("Connection", "Keep-Alive");
        httpPost.addHeader("Cookie", cookie);
        httpPost.addHeader("User-Agent", userAgent);
        httpPost.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY); 
        return httpPost;
	}
	
	private static String _MakeURL(String p_url, Map<String, Object> params) {
		StringBuilder url = new StringBuilder(p_url);
		if (url.indexOf("?") < 0)
			url.append('?');

		for (String name : params.keySet()) {
			url.append('&');
			url.append(name);
			url.append('=');
			url.append(String.valueOf(params.get(name)));
		}

		return url.toString().replace("?&", "?");
	}
	
	/**
	 * get请求URL
	 * @param url
	 * @param params
	 * @throws AppException 
	 */
	public static String http_get(String url, Map<String, Object> params) throws AppException {
		AppContext appContext = AppContext.getInstance();
		String cookie = getCookie();
		String userAgent = getUserAgent();
		
		DefaultHttpClient httpClient = null;
		HttpGet httpGet = null;
		
		// time counts finished attempts. It is raised in the finally block, so a successful
		// attempt also passes through it.
		int time = 0;
		// The url is built once, and each attempt reuses it.
		String rUrl = _MakeURL(url, params);
		// Each pass either returns the body or catches the failure. Attempts 0 and 1 sleep one
		// second and loop again. On attempt 2, time + 1 reaches 3, so the exception is thrown as
		// AppException.network for IOException or AppException.http for anything else.
		do {
			try {
				httpClient = getHttpClient();
				httpGet = getHttpGet(rUrl, cookie, userAgent);
				
				//客户端访问
				HttpResponse httpResponse = httpClient.execute(httpGet);
				
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// The AppException thrown here is caught by one of the catch blocks below, so a
				// non-200 status is retried like any other failure and only the third one reaches
				// the caller.
				if (statusCode != HttpStatus.SC_OK) {
					throw AppException.http(statusCode);
				}
				
				//获取返回cookie
				List<Cookie> cookies = httpClient.getCookieStore().getCookies();
				StringBuffer tmpcookies = new StringBuffer();
				if (cookies != null && cookies.size() > 0) {
					for (Cookie ck : cookies) {
						// Each cookie is flattened as name=value;domain=d;path=p;, for example
						// "sid=abc;domain=example.org;path=/;". The whole string becomes the
						// Cookie header of later requests.
						tmpcookies.append(ck.getName()).append("=").append(ck.getValue()).append(";");
						tmpcookies.append("domain=").append(ck.getDomain()).append(";");
						tmpcookies.append("path=").append(ck.getPath()).append(";");
					}
					
					if (!"".equalsIgnoreCase(tmpcookies.toString())) {
						//保存cookie到应用
						appContext.setProperty("cookie", tmpcookies.toString());
						appCookie = tmpcookies.toString();
					}
				}
				// The body has to be read here, before the finally block aborts the request and
				// shuts the connection manager down.
				return EntityUtils.toString(httpResponse.getEntity());
			}
			catch (IOException e) {
				if(time + 1 >= RETRY_TIME){
					//网络超时
					e.printStackTrace();
					throw AppException.network(e);
				}
				//延时异常之后的再次重试
				try { Thread.sleep(1000); } catch (InterruptedException ex) {}
				
			} catch (Exception e) {
				if(time + 1 >= RETRY_TIME){
					e.printStackTrace();
					throw AppException.http(e);
				}
				//延时异常之后的再次重试
				try { Thread.sleep(1000); } catch (InterruptedException ex) {}
			}
			finally{
				// This also runs after the return or throw above. The attempt is counted and its
				// connection released even on success, after the body has been read.
				time++;
				// 释放连接
                httpGet.abort();
                httpClient.getConnectionManager().shutdown();
			}
			
		} while(time < RETRY_TIME );
		
		return null;
	}
	
	/**
	 * 公用的post请求url
	 * @param url
	 * @param params
	 * @param files
	 * @throws AppException 
	 */
	public static String http_post(String url, Map<String, Object> params,Map<String, File> files) throws AppException {
		AppContext appContext = AppContext.getInstance();
		String cookie = getCookie();
		String userAgent = getUserAgent();
				
		DefaultHttpClient httpClient = null;
		HttpPost httpPost = null;
		
        // The multipart body is built once and set on the new request of each attempt. A part that
        // fails to build is printed and left out, and the request goes ahead without it.
        MultipartEntity parts = new MultipartEntity();
        if (params != null) {
            for (String key : params.keySet()) {
                try {
                    // Null or non-string values become text through String.valueOf.
                    parts.addPart(key, new StringBody(String.valueOf(params.get(key))));
                } catch (UnsupportedEncodingException e) {
                    //不太可能发生的异常
                    e.printStackTrace();
                }
            }
        }
        if (files != null) {
            for (String key : files.keySet()) {
                try {
                    // The map key becomes the part name of the uploaded file, for example "files"
                    // in sendVoiceMessage.
                    FileBody file = new FileBody(files.get(key));
                    parts.addPart(key, file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        int time = 0;
        // The retry rules match http_get: three attempts, a one-second pause between them, and a
        // non-200 status counted as a failure.
        do{
            try {
                httpClient = getHttpClient();
                httpPost = getHttpPost(url, cookie, userAgent);
                httpPost.setEntity(parts);
                
                //执行post请求
				HttpResponse httpResponse = httpClient.execute(httpPost);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					throw AppException.http(statusCode);
				}
			     
				if (statusCode == HttpStatus.SC_OK) {
					List<Cookie> cookies = httpClient.getCookieStore().getCookies();
					StringBuffer tmpcookies = new StringBuffer();
					if (cookies != null && cookies.size() > 0) {
						for (Cookie ck : cookies) {
							tmpcookies.append(ck.getName()).append("=").append(ck.getValue()).append(";");
							tmpcookies.append("domain=").append(ck.getDomain()).append(";");
							tmpcookies.append("path=").append(ck.getPath()).append(";");
						}
						
						// Same cookie flattening and persistence as http_get, with an added null
						// check on appContext.
						if (appContext != null && !"".equalsIgnoreCase(tmpcookies.toString())) {
							appContext.setProperty("cookie", tmpcookies.toString());
							appCookie = tmpcookies.toString();
						}
					}
				}
				
				// The body is read before the finally block releases the connection.
				return EntityUtils.toString(httpResponse.getEntity());
			}
			catch (IOException e) {
				if(time + 1 >= RETRY_TIME){
					//网络超时
					e.printStackTrace();
					throw AppException.network(e);
				}
				//延时异常之后的再次重试
				try { Thread.sleep(1000); } catch (InterruptedException ex) {}
				
			} catch (Exception e) {
				if(time + 1 >= RETRY_TIME){
					e.printStackTrace();
					throw AppException.http(e);
				}
				//延时异常之后的再次重试
				try { Thread.sleep(1000); } catch (InterruptedException ex) {}
				
			} finally {
                time++;
                // 释放连接
                httpPost.abort();
                httpClient.getConnectionManager().shutdown();
            }
		}while(time < RETRY_TIME );
        
		return null;
	}
	
	/**
	 * 远程文件大小
	 * @param url
	 * @return
	 * @throws AppException
	 */
	public static long getNetFileSize(String url) throws AppException{
		
		HttpClient httpClient = null;
		HttpGet httpGet = null;
		int time = 0;
		do{
			try {
				httpClient = getHttpClient();
				// No stored cookie is passed here. Only the client-level user agent and the fixed
				// headers go with the request.
				httpGet = getHttpGet(url, null, null);
				
			    HttpResponse response = httpClient.execute(httpGet);
				
			    //判定请求是否成功
				HttpEntity entity = response.getEntity();
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					throw AppException.http(statusCode);
				}
				
				// The length comes from the response headers without reading the body. HttpEntity
				// reports a negative value when the length is unknown, and the finally block's
				// abort drops the unread stream.
				long filesize = entity.getContentLength();
				return filesize;
			}
			catch (IOException e) {
				if(time + 1 >= RETRY_TIME){
					//网络超时
					e.printStackTrace();
					throw AppException.network(e);
				}
				//延时异常之后的再次重试
				try { Thread.sleep(1000); } catch (InterruptedException ex) {}
				
			} catch (Exception e) {
				if(time + 1 >= RETRY_TIME){
					e.printStackTrace();
					throw AppException.http(e);
				}
				//延时异常之后的再次重试
				try { Thread.sleep(1000); } catch (InterruptedException ex) {}
			} finally {
                time++;
                // 释放连接
                httpGet.abort();
                httpClient.getConnectionManager().shutdown();
            }
		} while(time < RETRY_TIME );
		
		return 0;
	}
	
	
	/**
	 * 远程图片
	 * @param url
	 * @return
	 * @throws AppException
	 */
	public static Bitmap getNetBitmap(String url) throws AppException{
		
		HttpClient httpClient = null;
		HttpGet httpGet = null;
		
		Bitmap bitmap = null;
		
		int time = 0;
		do{
			try {
				httpClient = getHttpClient();
				// Fetched without the stored cookie, like getNetFileSize.
				httpGet = getHttpGet(url, null, null);
				
			    HttpResponse response = httpClient.execute(httpGet);
				
			    //判定请求是否成功
				HttpEntity entity = response.getEntity();
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					throw AppException.http(statusCode);
				}
				
				//返回获得实体流
				InputStream inStream = entity.getContent();
				// BitmapFactory returns null when the bytes can't be decoded, and that null is
				// returned as a successful result without a retry.
				bitmap = BitmapFactory.decodeStream(inStream);
				
				//关闭流
				inStream.close();
				return bitmap;
			}
			catch (IOException e) {
				if(time + 1 >= RETRY_TIME){
					//网络超时
					e.printStackTrace();
					throw AppException.network(e);
				}
				//延时异常之后的再次重试
				try { Thread.sleep(1000); } catch (InterruptedException ex) {}
				
			} catch (Exception e) {
				if(time + 1 >= RETRY_TIME){
					e.printStackTrace();
					throw AppException.http(e);
				}
				//延时异常之后的再次重试
				try { Thread.sleep(1000); } catch (InterruptedException ex) {}
			} finally {
                time++;
                // 释放连接
                httpGet.abort();
                httpClient.getConnectionManager().shutdown();
            }
		} while(time < RETRY_TIME );
		
		return bitmap;
	}

	/**
	 * <p>User相关接口</p>
	 * 
	 *用户登录验证
	 * @param username
	 * @param pwd
	 * @return
	 * @throws AppException
	 */
	public static User login(String username, String pwd) throws AppException {
		
		String url = "http://203.0.113.10/api/com.php";
		// The credentials go into a single string, "number=<username>-password=<pwd>", which is
		// encrypted as a whole and sent as the "data" part of a multipart POST with act
		// user.login.
		String params = CyptoUtils.encrypt("number=" + username + "-password=" + pwd);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("data", params);
		paramsMap.put("act", "user.login");
		
		try {
			String data = http_post(url, paramsMap, null);
			// The reply is decrypted before parsing. A null result skips parsing, and the method
			// returns null instead of a User.
			String result = CyptoUtils.decrypt(data);
			User user = null;
			if(result!=null){//json数据不为空
				Log.d(result);
				Gson gson = new Gson();
				// The reply is parsed twice, first as Base to read the status and then into the
				// typed Result only when the status is "1000".
				Base b = gson.fromJson(result, Base.class);
				if(b!=null && "1000".equals(b.getSuccess())){
					Type type = new TypeToken<Result<User>>(){}.getType(); 
					Result<User> res = gson.fromJson(result, type);
					user = res.getResult();
					//设置成功Success状态码
					user.setSuccess(res.getSuccess());
				}else{
					// Callers must check getSuccess on the returned User, because a failed login
					// still returns an object, one that holds nothing but the status code.
					user = new User();//失败时返回只带状态码的User
					user.setSuccess(b.getSuccess());
				}
			}
			return user;
		} catch (Exception e) {
			// AppException from http_post passes through unchanged. Any other failure, such as a
			// decrypt or JSON error, is turned into a network AppException.
			if(e instanceof AppException)
				throw (AppException)e;
			throw AppException.network(e);
		}
	}
	
	/**
	 * 查询用户资料
	 * @param username
	 * @throws AppException
	 */
	public static UserInfo queryUserInfo(String username) throws AppException {
		String url = "http://203.0.113.10/api/com.php";
		String params = CyptoUtils.encrypt("number=" + username);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("data", params);
		paramsMap.put("act", "user.userData");
		
		// The cache key is per user, for example "user_userData_123", so each number has its own
		// cached profile.
		String key = "user_userData_" + username;
		
		AppContext appContext = AppContext.getInstance();
		try{
			UserInfo userInfo = null;
			
			//缓存结果失效，那么就要重新刷新请求
			if(!appContext.isCacheDataFailure(key)){
				// The cached object is cast to UserInfo, so this key must only ever hold that
				// type.
				userInfo = (UserInfo)appContext.readObject(key);
			}else{
				// Unlike login, this query is sent as a GET, with the encrypted data in the query
				// string.
				String result = CyptoUtils.decrypt(http_get(url, paramsMap));
				
				Gson gson = new Gson();
				Base b = gson.fromJson(result, Base.class);
				
				if(b!=null && "1000".equals(b.getSuccess())){
					Type type = new TypeToken<Result<UserInfo>>(){}.getType(); 
					Result<UserInfo> res = gson.fromJson(result, type);
					userInfo = res.getResult();
					userInfo.setSuccess(res.getSuccess());
					// Only a successful reply is cached. A failure returns an object with just the
					// status code, so the next call goes to the network again.
					appContext.saveObject(userInfo, key);
				}else{
					userInfo = new UserInfo();//失败时返回只带状态码的UserInfo
					userInfo.setSuccess(b.getSuccess());
				}
			}
			return userInfo;
		}catch(Exception e){
			if(e instanceof AppException)
				throw (AppException)e;
			throw AppException.network(e);
		}
	}

	/**
	 * 流量查询
	 * @param username
	 * @throws AppException
	 */
	public static Result<FlowInfo> queryFlow(String username) throws AppException {
		String url = "http://203.0.113.10/api/com.php";
		String params = CyptoUtils.encrypt("number=" + username);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("data", params);
		paramsMap.put("act", "user.flowQuery");
		
		String key = "user_flowQuery_" + username;
		
		AppContext appContext = AppContext.getInstance();
		try{
			Result<FlowInfo> result = null;
			//缓存结果失效，那么就要重新刷新请求
			if(!appContext.isCacheDataFailure(key)){
				// The whole Result wrapper is cached here, not only the FlowInfo, and the cast
				// relies on the same key never holding another type.
				result = (Result<FlowInfo>)appContext.readObject(key);
			}else{
				String datas = CyptoUtils.decrypt(http_get(url, paramsMap));
				Log.d(datas);
				Gson gson = new Gson();
				Type type = new TypeToken<Result<FlowInfo>>(){}.getType(); 
				// Gson gives null for a null or empty reply, which is returned as the result and
				// is not cached.
				result = gson.fromJson(datas, type);
				if(result!=null && "1000".equals(result.getSuccess())){
					appContext.saveObject(result, key);
				}
			}
			return result;
		}catch(Exception e){
			if(e instanceof AppException)
				throw (AppException)e;
			throw AppException.network(e);
		}
	}
	
	/**
	 * 余额查询
	 * @param username
	 * @throws AppException
	 */
	public static String queryChanges(String username) throws AppException {
		String url = "http://203.0.113.10/api/com.php";
		String params = CyptoUtils.encrypt("number=" + username);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("data", params);
		paramsMap.put("act", "user.RealbalanceQuery");
		
		String key = "user_RealbalanceQuery_" + username;
		
		AppContext appContext = AppContext.getInstance();
		try{
			// The value returned is the raw decrypted JSON text. Base parsing only decides whether
			// it is cached, and a failed reply is still returned to the caller.
			String result = null;
			//缓存结果失效，那么就要重新刷新请求
			if(!appContext.isCacheDataFailure(key)){
				result = (String)appContext.readObject(key);
			}else{
				String datas = CyptoUtils.decrypt(http_get(url, paramsMap));
				Log.d(datas);
				
				Gson gson = new Gson();
				Base b = gson.fromJson(datas, Base.class);
				
				result = datas;
				if(b!=null && "1000".equals(b.getSuccess())){
					appContext.saveObject(datas, key);
				}
			}
			return result;
		}catch(Exception e){
			if(e instanceof AppException)
				throw (AppException)e;
			throw AppException.network(e);
		}
	}
	
	/**
	 * 积分查询
	 * @param username
	 * @throws AppException
	 */
	public static IntegralInfo queryIntegral(String username) throws AppException {
		String url = "http://203.0.113.10/api/com.php";
		String params = CyptoUtils.encrypt("number=" + username);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("data", params);
		paramsMap.put("act", "user.scoreQuery");
		
		String key = "user_scoreQuery_" + username;
		
		AppContext appContext = AppContext.getInstance();
		try{
			IntegralInfo info = null;
			//缓存结果失效，那么就要重新刷新请求
			if(!appContext.isCacheDataFailure(key)){
				info = (IntegralInfo)appContext.readObject(key);
			}else{
				String datas = CyptoUtils.decrypt(http_get(url, paramsMap));
				
				Gson gson = new Gson();
				Base b = gson.fromJson(datas, Base.class);
				
				// The typed parse happens only when the status is "1000". Otherwise an
				// IntegralInfo holding only the status code is returned.
				if(b!=null && "1000".equals(b.getSuccess())){
					Type type = new TypeToken<Result<IntegralInfo>>(){}.getType(); 
					Result<IntegralInfo> result = gson.fromJson(datas, type);
					info = result.getResult();
					info.setSuccess(result.getSuccess());
					// result.getResult() is the same object as info, so the cached copy keeps the
					// status set on the line above.
					appContext.saveObject(result.getResult(), key);
				}else{
					info = new IntegralInfo();
					info.setSuccess(b.getSuccess());
				}
			}
			return info;
		}catch(Exception e){
			if(e instanceof AppException)
				throw (AppException)e;
			throw AppException.network(e);
		}
	}
	
	/**
	 * 查询城市信息
	 * @throws AppException
	 */
	public static Result<ArrayList<CityInfo>> queryCity() throws AppException {
		String url = "http://203.0.113.10/api/com.php";
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// No data parameter is sent, and the key holds no user part, so one cached city list
		// serves every user.
		paramsMap.put("act", "business.areaCode");
		
		String key = "business_areaCode";
		
		AppContext appContext = AppContext.getInstance();
		try{
			Result<ArrayList<CityInfo>> result = null;
			
			//缓存结果失效，那么就要重新刷新请求
			if(!appContext.isCacheDataFailure(key)){
				result = (Result<ArrayList<CityInfo>>)appContext.readObject(key);
			}else{
				String datas = CyptoUtils.decrypt(http_get(url, paramsMap));
				Log.d(datas);
				
				Gson gson = new Gson();
				Type type = new TypeToken<Result<ArrayList<CityInfo>>>(){}.getType(); 
				result = gson.fromJson(datas, type);
				// equalsIgnoreCase and equals agree for the all-digit code "1000".
				if(result!=null && "1000".equalsIgnoreCase(result.getSuccess())){
					appContext.saveObject(result, key);
				}
			}
			
			return result;
		}catch(Exception e){
			if(e instanceof AppException)
				throw (AppException)e;
			throw AppException.network(e);
		}
	}
	
	/**
	 * 查询营业厅地址
	 * @param cityCode
	 * @throws AppException
	 */
	public static Result<ArrayList<BusinessHall>> queryHallAddress(String cityCode) throws AppException {
		String url = "http://203.0.113.10/api/com.php";
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		String params = CyptoUtils.encrypt("cityCode=" + cityCode);
		paramsMap.put("data", params);
		paramsMap.put("act", "business.hall");
		
		// Hall lists are cached per city code, for example "business_hall_010".
		String key = "business_hall_" + cityCode;
		
		AppContext appContext = AppContext.getInstance();
		try{
			Result<ArrayList<BusinessHall>> result = null;
			
			//缓存结果失效，那么就要重新刷新请求
			if(!appContext.isCacheDataFailure(key)){
				result = (Result<ArrayList<BusinessHall>>)appContext.readObject(key);
			}else{
				String datas = CyptoUtils.decrypt(http_get(url, paramsMap));
				Log.d(datas);
				Gson gson = new Gson();
				Type type = new TypeToken<Result<ArrayList<BusinessHall>>>(){}.getType(); 
				result = gson.fromJson(datas, type);
				if(result!=null && "1000".equalsIgnoreCase(result.getSuccess())){
					appContext.saveObject(result, key);
				}
			}
			
			return result;
		}catch(Exception e){
			if(e instanceof AppException)
				throw (AppException)e;
			throw AppException.network(e);
		}
	}
	
	/**
	 * 历史流量清单
	 * @param number
	 * @throws AppException
	 */
	public static String queryHistoryFlow(String number) throws AppException {
		String url = "http://203.0.113.10/api/com.php";
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		String params = CyptoUtils.encrypt("number=" + number);
		paramsMap.put("data", params);
		paramsMap.put("act", "vip.flow");
		
		// The same raw-JSON pattern as queryChanges: the text is returned whatever its status and
		// cached only on "1000".
		String key = "vip_flow_" + number;
		
		AppContext appContext = AppContext.getInstance();
		try{
			String result = null;
			
			//缓存结果失效，那么就要重新刷新请求
			if(!appContext.isCacheDataFailure(key)){
				result = (String)appContext.readObject(key);
			}else{
				String datas = CyptoUtils.decrypt(http_get(url, paramsMap));
				Log.d(datas);
				Gson gson = new Gson();
				Base b = gson.fromJson(datas, Base.class);
				result = datas;
				if(b!=null && "1000".equals(b.getSuccess())){
					appContext.saveObject(datas, key);
				}
			}
			
			return result;
		}catch(Exception e){
			if(e instanceof AppException)
				throw (AppException)e;
			throw AppException.network(e);
		}
	}
	
	/**
	 * 查询历史账单
	 * @param number
	 * @throws AppException
	 */
	public static String queryHistoryBill(String number) throws AppException {
		String url = "http://203.0.113.10/api/com.php";
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		String params = CyptoUtils.encrypt("number=" + number);
		paramsMap.put("data", params);
		paramsMap.put("act", "user.historyBill");
		
		// Each number gets its own cached bill history, and the decrypted text is returned as it
		// is.
		String key = "user_historyBill_" + number;
		
		AppContext appContext = AppContext.getInstance();
		try{
			String result = null;
			
			//缓存结果失效，那么就要重新刷新请求
			if(!appContext.isCacheDataFailure(key)){
				result = (String)appContext.readObject(key);
			}else{
				String datas = CyptoUtils.decrypt(http_get(url, paramsMap));
				Log.d(datas);
				Gson gson = new Gson();
				Base b = gson.fromJson(datas, Base.class);
				result = datas;
				if(b!=null && "1000".equals(b.getSuccess())){
					appContext.saveObject(datas, key);
				}
			}
			
			return result;
		}catch(Exception e){
			if(e instanceof AppException)
				throw (AppException)e;
			throw AppException.network(e);
		}
	}
	
	/**
	 * 获取App推荐列表
	 * @throws AppException
	 */
	public static String getAppRecommedList() throws AppException {
		String url = "http://203.0.113.10/api/com.php";
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("act", "apply.appList");
		
		// A single global key, because the request carries no user data.
		String key = "app_recommed_list";
		
		AppContext appContext = AppContext.getInstance();
		try{
			String result = null;
			
			//缓存结果失效，那么就要重新刷新请求
			if(!appContext.isCacheDataFailure(key)){
				result = (String)appContext.readObject(key);
			}else{
				String datas = CyptoUtils.decrypt(http_get(url, paramsMap));
				Log.d(datas);
				Gson gson = new Gson();
				Base b = gson.fromJson(datas, Base.class);
				result = datas;
				if(b!=null && "1000".equals(b.getSuccess())){
					appContext.saveObject(datas, key);
				}
			}
			return result;
		}catch(Exception e){
			if(e instanceof AppException)
				throw (AppException)e;
			throw AppException.network(e);
		}
	}
	
	/**
	 * 精彩活动列表
	 * @param number
	 * @throws AppException
	 */
	public static String getSpecialOffersList(String number) throws AppException {
		// Not cached: every call goes to the network, and the decrypted text is returned without
		// any status check.
		String url = "http://203.0.113.10/api/com.php";
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		String params = CyptoUtils.encrypt("number=" + number);
		paramsMap.put("data", params);
		paramsMap.put("act", "meal.getList");
		
		try{
				String datas = CyptoUtils.decrypt(http_get(url, paramsMap));
				Log.d(datas);
			return datas;
		}catch(Exception e){
			if(e instanceof AppException)
				throw (AppException)e;
			throw AppException.network(e);
		}
	}
	
	/**
	 * 发送消息
	 * @param content
	 * @throws AppException
	 */
	public static String sendMessage(String content) throws AppException {
		String url = "http://203.0.113.10/api/com.php";
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// The content is encrypted as given, so the caller must format the whole data string the
		// server expects.
		String params = CyptoUtils.encrypt(content);
		paramsMap.put("data", params);
		paramsMap.put("act", "message.add");
		
		try{
				// Sent as a multipart POST without files, and not cached, so each call posts
				// again.
				String datas = CyptoUtils.decrypt(http_post(url, paramsMap, null));
				Log.d(datas);
			return datas;
		}catch(Exception e){
			if(e instanceof AppException){
				throw (AppException)e;
			}
			throw AppException.network(e);
		}
	}
	
	/**
	 * 发送语音消息
	 * @param content
	 * @param filePath
	 * @throws AppException
	 */
	public static String sendVoiceMessage(String content,String filePath) throws AppException {
		String url = "http://203.0.113.10/api/com.php";
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		String params = CyptoUtils.encrypt(content);
		paramsMap.put("data", params);
		paramsMap.put("act", "message.add");
		
		// The voice file goes in a part named "files". A problem building it is printed inside
		// http_post, and the text-only request is still sent.
		Map<String, File> file = new HashMap<String, File>();
		file.put("files", new File(filePath));
		try{
				String datas = CyptoUtils.decrypt(http_post(url, paramsMap, file));
				Log.d(datas);
			return datas;
		}catch(Exception e){
			if(e instanceof AppException)
				throw (AppException)e;
			throw AppException.network(e);
		}
	}
	
	/**
	 * 获取最新回复消息
	 * @param number
	 * @throws AppException
	 */
	public static String getNewReplyMessage(String number) throws AppException {
		String url = "http://203.0.113.10/api/com.php";
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// The number is sent under the name u_number, not number as in the other queries.
		String params = CyptoUtils.encrypt(String.format("u_number=%s", number));
		paramsMap.put("data", params);
		paramsMap.put("act", "message.getnewlist");
		
		try{
				// A POST with no cache, so every call asks the server for the latest replies.
				String datas = CyptoUtils.decrypt(http_post(url, paramsMap, null));
				Log.d(datas);
			return datas;
		}catch(Exception e){
			if(e instanceof AppException)
				throw (AppException)e;
			throw AppException.network(e);
		}
	}
	
	/**
	 * 服务经理详细信息
	 * @param serviceNumber
	 * @throws AppException
	 */
	public static String getServiceManagerInfo(String serviceNumber) throws AppException {
		String url = "http://203.0.113.10/api/com.php";
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		String params = CyptoUtils.encrypt("number="+serviceNumber);
		paramsMap.put("data", params);
		paramsMap.put("act", "manager.getInfo");
		
		// This key has no separator before the number, for example "manager_getInfo123".
		String key = "manager_getInfo"+serviceNumber;
		
		AppContext appContext = AppContext.getInstance();
		try{
			String result = null;
			
			//缓存结果失效，那么就要重新刷新请求
			if(!appContext.isCacheDataFailure(key)){
				result = (String)appContext.readObject(key);
			}else{
				String datas = CyptoUtils.decrypt(http_get(url, paramsMap));
				Log.d(datas);
				Gson gson = new Gson();
				Base b = gson.fromJson(datas, Base.class);
				result = datas;
				if(b!=null && "1000".equals(b.getSuccess())){
					appContext.saveObject(datas, key);
				}
			}
			return result;
		}catch(Exception e){
			if(e instanceof AppException)
				throw (AppException)e;
			throw AppException.network(e);
		}
	}
	
	/**
	 * 获取机场地图列表
	 * @throws AppException
	 */
	public static String getAirportMapList() throws AppException {
		String url = "http://203.0.113.10/api/com.php";
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("act", "airport.pics");
		
		// A global key shared by all users, because the request carries no data.
		String key = "airport_pics";
		
		AppContext appContext = AppContext.getInstance();
		try{
			String result = null;
			
			//缓存结果失效，那么就要重新刷新请求
			if(!appContext.isCacheDataFailure(key)){
				result = (String)appContext.readObject(key);
			}else{
				String datas = CyptoUtils.decrypt(http_get(url, paramsMap));
				Log.d(datas);
				Gson gson = new Gson();
				Base b = gson.fromJson(datas, Base.class);
				result = datas;
				if(b!=null && "1000".equals(b.getSuccess())){
					appContext.saveObject(datas, key);
				}
			}
			return result;
		}catch(Exception e){
			if(e instanceof AppException)
				throw (AppException)e;
			throw AppException.network(e);
		}
	}
	
	/**
	 * 检测更新
	 * @param appContext
	 * @throws AppException
	 */
	public static Result<Update> checkVersion(AppContext appContext) throws AppException {
		String url = "http://203.0.113.10/api/com.php";
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("act", "app.version");
		
		try{
				// The version check is never cached, so each call goes to the network. A null or
				// empty decrypted reply gives a null Result.
				String datas = CyptoUtils.decrypt(http_get(url, paramsMap));
				Log.d(datas);
				
				Gson gson = new Gson();
				Type type = new TypeToken<Result<Update>>(){}.getType(); 
				Result<Update> result = gson.fromJson(datas, type);
				
			return result;
		}catch(Exception e){
			if(e instanceof AppException)
				throw (AppException)e;
			throw AppException.network(e);
		}
	}
	
}
