/*
 * Gathers analytics events and posts each one as a URL-encoded form to a fixed BI endpoint through
 * HttpURLConnection. InitBiLog must run first, because it fills the static identity fields
 * (encrypted advertising ID, open ID, session log ID, version code and name) that every
 * SendLogToBI reads. AddBILog holds events in cacheWaitSendLogMap while MainActivity.MainGAIDFlag
 * is false, and SendCacheLog later sends that backlog. Once the flag is true, each event goes out
 * at once on its own thread. The postForm, getForm and postJson helpers all pass through
 * doRequest, which opens the connection, writes the body and reads the reply.
 */
package com.dalrolio.twdsaw.gp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class HttpUtils {
	// 请求内容的编码
	private static final String charset = "utf-8";
	// 请求内容的类型，表单类型
	private static final String CTYPE_FORM = "application/x-www-form-urlencoded;charset=utf-8";
	// 请求内容的类型，JSON类型
	private static final String CTYPE_JSON = "application/json; charset=utf-8";

	/**
	 * Copied from MainActivity.UUID by InitBiLog and sent as "openid".
	 */
	private static String LogOpenID = "";

	/**
	 * Encrypted ID followed by the millisecond time of InitBiLog; for example "xyz" and 123456
	 * give "xyz123456". It is sent as "TempID" inside "ext".
	 */
	public static String LogId = "";


	/**
	 * DESKeySpec takes the first 8 UTF-8 bytes as the key, and all bytes become the CBC IV. DES
	 * needs an 8-byte IV, so any other length makes EncryptString throw, and InitBiLog then keeps
	 * the plain ID.
	 */
	private static String PwdKey = "CHANGEME";

	/**
	 * These stay empty until InitBiLog runs, so events sent earlier carry empty version fields.
	 */
	private static String VersionCode = "";
	private static String VersionName = "";

    private static String BILogUrl = "https://bi-us.example/client/loading";

	private static String TAG = "HttpUtils";

	/**
	 * Events held back until MainGAIDFlag is set, keyed by cacheIndex. As a HashMap it does not
	 * keep insertion order when flushed.
	 */
	private static Map<Integer,Map<String, Object>> cacheWaitSendLogMap = new HashMap<>();

	/**
	 * Last key handed out; it is not reset by clear, so keys never repeat.
	 */
	private static int cacheIndex = 0;

	/**
	 * Source of each event's "queueNum". It is incremented under the class lock because sends run
	 * on many threads.
	 */
	private static int queueIndex = 0;

	public static void InitBiLog(MainActivity mainActivity) {
		try {
			// If encryption throws, the raw advertising ID is used instead.
			LogGAID = EncryptString(MainActivity.MainGAID,PwdKey);
		} catch (Exception e) {
			LogGAID = MainActivity.MainGAID;
			e.printStackTrace();
		}
		LogOpenID = MainActivity.UUID;

		// Base64.DEFAULT breaks lines every 76 characters and ends with a newline; stripping these
		// keeps the ID on one line for form fields and LogId.
		LogGAID = LogGAID.replaceAll("\r|\n", "");

		LogId  = LogGAID + GetTimeNow();

		VersionCode = GetVersionCode(mainActivity);
		VersionName = GetVersionName(mainActivity);
	}

	/**
	 * Returns "" when the package lookup fails.
	 */
	public static String GetVersionCode(Context context) {
		PackageInfo packageInfo = null;
		String versionCode = "";
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode + "";
		} catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String GetVersionName(Context context) {
		PackageInfo packageInfo = null;
		String versionName = "";
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A null versionName becomes the text "null" through the string concatenation.
			versionName = packageInfo.versionName + "";
		} catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Encrypted advertising ID, or the raw ID if encryption failed; sent as both "unionid" and
	 * "adid".
	 */
	private static String LogGAID = "";

	public static void SendCacheLog() {
		Set<Integer> keys = cacheWaitSendLogMap.keySet();
		for (Integer key : keys) {
			Map<String, Object> cacheLogMap = cacheWaitSendLogMap.get(key);
			final String logType = (String) cacheLogMap.get("logType");
			final String contentStr = (String) cacheLogMap.get("contentStr");
			// Unboxes the Long stored by AddBILog, so a replayed event keeps the time it was
			// queued, not the time it was sent.
			final long time = (long) cacheLogMap.get("time");
			// One thread per event, so the order in which events reach the server is not fixed.
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						SendLogToBI(logType, contentStr, time);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		// The threads already hold their own final copies of the fields, so clearing right after
		// starting them loses nothing.
		cacheWaitSendLogMap.clear();
	}

	public static void AddBILog(final String logType,final String contentStr) {
		// While the flag is false the event is only stored, with its creation time, for
		// SendCacheLog to send later.
		if(MainActivity.MainGAIDFlag == false) {
			long time = GetTimeNow();
			Map<String, Object> logMap = new HashMap<>();
			logMap.put("logType", logType);
			logMap.put("contentStr", contentStr);
			logMap.put("time", time);
			cacheIndex++;
			cacheWaitSendLogMap.put(cacheIndex, logMap);
		} else {
			// Network I/O runs off the calling thread; a failure is only logged.
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
                        // Here the timestamp is taken when the thread runs, not when AddBILog was
                        // called.
                        long time = GetTimeNow();
						SendLogToBI(logType, contentStr, time);
					} catch (IOException e) {
						Log.d(TAG,"qrsSendLogToBI Error:" + e.getMessage());
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	public static void SendLogToBI(String logType,String contentStr,long time) throws IOException {
		int queueNum;
		synchronized (HttpUtils.class) {
			// Pre-increment under the lock gives each send a distinct number starting at 1.
			queueNum = ++queueIndex;
		}
		Map<String, String> paramsMapPos = new HashMap<>();
		paramsMapPos.put("uid", "-");
		paramsMapPos.put("openid",LogOpenID);

		// Comes from the default locale and may be an empty string.
		String country = Locale.getDefault().getCountry();

		paramsMapPos.put("country", country);
		paramsMapPos.put("ip", "-");

		paramsMapPos.put("version", VersionName);
		paramsMapPos.put("platform", "android");
		paramsMapPos.put("step", logType);
		paramsMapPos.put("connection", "0");
		paramsMapPos.put("networkstatus", "0");

		paramsMapPos.put("unionid", LogGAID);
		paramsMapPos.put("queueNum", "" + queueNum);

		paramsMapPos.put("prod", "109");

		// contentStr 格式为 "key:value;key:value"
		Map<String, String> contentParamsMap = new HashMap<>();
		// "a:1;b:2;c;k:1:2" yields {a=1, b=2}, because a piece is kept only when it splits into
		// exactly two parts. An empty contentStr gives one empty piece, which is dropped.
		String []contentArray = contentStr.split(";");
		if(contentArray!=null&&contentArray.length>0) {
			for(int i=0;i<contentArray.length;i++) {
				String []pair = contentArray[i].split(":");
				if(pair.length==2) {
					contentParamsMap.put(pair[0],pair[1]);
				}
			}
		}
		// Copied into an Object map so that the long time value can sit alongside the strings.
		Map<String, Object> contentParamsMapPos = new HashMap<>();
		Set<String> keys = contentParamsMap.keySet();
		for (String key : keys) {
			contentParamsMapPos.put(key,contentParamsMap.get(key));
		}

		// The fixed keys are added after the contentStr pairs, so a pair with the same name, such
		// as "time", is overwritten.
		contentParamsMapPos.put("time", time);

		contentParamsMapPos.put("deviceModel", "-");

		contentParamsMapPos.put("deviceOs", "-");

		contentParamsMapPos.put("isRelease", "1");

		contentParamsMapPos.put("clientVersion", VersionCode);

		contentParamsMapPos.put("network", "-");

		contentParamsMapPos.put("TempID", LogId);

		contentParamsMapPos.put("istest", "0");

		contentParamsMapPos.put("adid", LogGAID);

		JSONObject jsonObject= new JSONObject(contentParamsMapPos);
		paramsMapPos.put("ext", jsonObject.toString());

		// This object is built only for the debug log below; the POST sends paramsMapPos as form
		// fields.
		JSONObject jsonPos= new JSONObject(paramsMapPos);

		// The server reply is discarded, and an IOException propagates to the calling thread.
		postForm(com.dalrolio.util.ServerSetting.url(BILogUrl), paramsMapPos);
		Log.d(TAG,"qrsSendLogToBI jsonPos:" + jsonPos);
	}

	/**
	 * The current UTC millisecond time; Calendar's millis are UTC already, whatever the zone.
	 */
	public static long GetTimeNow() {
		Calendar calendar = Calendar.getInstance();

		return calendar.getTimeInMillis(); // 毫秒数
	}

	/**
	 * Encrypts with DES/CBC/PKCS7Padding and Base64-encodes the result. Because the key and IV are
	 * fixed, the same value always produces the same text. Below FROYO it returns "".
	 */
	public static String EncryptString(String value, String pwdKey) throws Exception{
		DESKeySpec dks = new DESKeySpec(pwdKey.getBytes("UTF-8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(dks);
		IvParameterSpec iv = new IvParameterSpec(pwdKey.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS7Padding");/* 获取加密对象 算法/模式/补码方式 */

		cipher.init(Cipher.ENCRYPT_MODE, key, iv);/* 初始化此cipher */

		byte[] byteEn = cipher.doFinal(value.getBytes("UTF-8"));/* 加密 */
		String resultEn = "";
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			resultEn = Base64.encodeToString(byteEn, Base64.DEFAULT);

		return resultEn;
	}

	/**
	 * Seeds a SecureRandom with the key bytes and draws a 56-bit DES key from it; returns null if
	 * DES is unavailable.
	 */
	private static SecretKeySpec getSecretKey(final String key) {
		//generate a secret key, fixed length
		SecretKeySpec secretKey = null;
		try {
			//get a DES key generator
			KeyGenerator gen = KeyGenerator.getInstance("DES");
			//init seed
			SecureRandom rand = new SecureRandom(key.getBytes());
			//init the key generator
			gen.init(56, rand);
			//generate the key
			final SecretKey tmp = gen.generateKey();
			secretKey = new SecretKeySpec(tmp.getEncoded(), "DES");
		} catch (NoSuchAlgorithmException e) {
			//return null
		}
		return secretKey;
	}

	/**
	 * 发送一个json请求
	 *
	 * @param url
	 * @param body
	 */
	public static String postJson(String url, String body) throws SocketTimeoutException, IOException {
		// Connect and read timeouts are both 15 000 ms, like the other helpers.
		return doRequest("POST", url, body, 15 * 1000, 15 * 1000, CTYPE_JSON, null);
	}
	public static String postForm(String url) throws SocketTimeoutException, IOException {
		// With an empty body, doRequest writes nothing and opens no output stream.
		return doRequest("POST", url, "", 15 * 1000, 15 * 1000, CTYPE_FORM, null);
	}

	/**
	 * 发送一个表单POST请求
	 *
	 * @param url
	 *            请求路径
	 * @param params
	 *            请求参数
	 * @return 服务器返回内容
	 */
	public static String postForm(String url, Map<String, String> params) throws SocketTimeoutException, IOException {
		String body = buildQuery(params);
		return doRequest("POST", url, body, 15 * 1000, 15 * 1000, CTYPE_FORM, null);
	}

	/**
	 * 发送一个表单GET请求
	 *  @param url
	 *            请求路径
	 */
	public static String getForm(String url) throws SocketTimeoutException, IOException {
		return doRequest("GET", url, "", 15 * 1000, 15 * 1000, CTYPE_FORM, null);
	}

	/**
	 * 发送一个表单GET请求
	 *
	 * @param url
	 *            请求路径
	 * @param params
	 *            请求参数
	 * @return 服务器返回内容
	 */
	public static String getForm(String url, Map<String, String> params)
			throws SocketTimeoutException, IOException {
		String query = buildQuery(params);
		// Appends "?" only when there are parameters, so an empty map leaves the URL unchanged.
		return doRequest("GET", query.isEmpty() ? url : url + "?" + query, "", 15 * 1000, 15 * 1000, CTYPE_FORM, null);
	}
	/**
	 * 实际发送请求的代码
	 *
	 * @param method
	 *            请求方法
	 * @param surl
	 *            请求url
	 * @param request
	 *            请求内容
	 * @param connectTimeOut
	 *            请求超时设置，按ms计
	 * @param readTimeOut
	 *            读超时设置，按ms计
	 * @param contentType
	 *            请求的内容类型
	 * @param headerMap
	 *            http Headers Fields
	 */
	private static String doRequest(String method, String surl, String request,
			int connectTimeOut, int readTimeOut, String contentType,
			Map<String, String> headerMap)
			throws SocketTimeoutException, IOException {
		HttpURLConnection conn = null;
		OutputStream out = null;
		String rsp = null;
		try {
			conn = getConnection(new URL(surl), method, contentType, headerMap);
			conn.setConnectTimeout(connectTimeOut);
			conn.setReadTimeout(readTimeOut);
			// Writing happens only for a non-empty body; the request is actually sent when the
			// response is read.
			if (request != null && !request.isEmpty()) {
				out = conn.getOutputStream();
				out.write(request.getBytes(charset));
			}
			rsp = getResponseAsString(conn);
			// Called after the body has been read, so the response code is already known.
			Log.d(TAG,"qrsSendLogToBI doRequest->getResponseCode:" + conn.getResponseCode() + " getResponseMessage:" + conn.getResponseMessage());
		} finally {
			if (out != null) {
				out.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return rsp;
	}

	private static HttpURLConnection getConnection(URL url, String method,
			String ctype, Map<String, String> headerMap) throws IOException {
		// HTTPS 连接使用系统默认的证书与主机名校验
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(method);
		conn.setDoInput(true);
		// Output is enabled for every method except GET.
		conn.setDoOutput(!"GET".equals(method));
		conn.setRequestProperty("Accept",
				"text/xml,text/javascript,text/html,application/json");
		conn.setRequestProperty("Content-Type", ctype);
		if (headerMap != null) {
			for (Map.Entry<String, String> entry : headerMap.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		return conn;
	}

	private static String getResponseAsString(HttpURLConnection conn)
			throws IOException {
		// An error stream exists only for error statuses that have a body. That body is then
		// returned as the result, just like a success body, and only an empty one raises
		// IOException("code:message").
		InputStream es = conn.getErrorStream();
		if (es == null) {
			return getStreamAsString(conn.getInputStream(), charset, conn);
		} else {
			String msg = getStreamAsString(es, charset, conn);
			if (msg == null || msg.length() == 0) {
				throw new IOException(conn.getResponseCode() + ":"
						+ conn.getResponseMessage());
			}
			return msg;
		}
	}

	private static String getStreamAsString(InputStream stream, String charset, HttpURLConnection conn)
			throws IOException {
		try {
			// Only the underlying stream is closed in finally; the reader wraps it and needs no
			// separate close.
			Reader reader = new InputStreamReader(stream, charset);
			StringBuilder response = new StringBuilder();

			final char[] buff = new char[1024];
			int read = 0;
			// read returns -1 at end of stream, which ends the loop.
			while ((read = reader.read(buff)) > 0) {
				response.append(buff, 0, read);
			}
			return response.toString();
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}

	/**
	 * 构建Query串，发送请求
	 *
	 * @param params
	 *            请求参数
	 */
	private static String buildQuery(Map<String, String> params) throws IOException {
		if (params == null || params.isEmpty()) {
			return "";
		}

		StringBuilder query = new StringBuilder();
		Set<Map.Entry<String, String>> entries = params.entrySet();
		boolean hasParam = false;

		for (Map.Entry<String, String> entry : entries) {
			String name = entry.getKey();
			String value = entry.getValue();
			// "&" goes before every pair except the first; for example {a=1,b=2} gives "a=1&b=2"
			// in map iteration order.
			if (hasParam) {
				query.append("&");
			} else {
				hasParam = true;
			}
			// Only values are URL-encoded; names are appended unchanged. A null value makes
			// URLEncoder.encode throw.
			query.append(name).append("=")
					.append(URLEncoder.encode(value, charset));
		}
		return query.toString();
	}
}
