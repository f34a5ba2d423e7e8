/*
 * Shares one lazily built Apache HttpClient across the app and uses it to fetch images, download
 * game files with resume and progress reporting, and post JSON or form bodies. getHttpClient
 * builds the client on its first call, which must find a connected network, and picks the carrier
 * proxy only if that network is mobile. The client is then cached, so those first-call conditions
 * fix the proxy for the client's lifetime. The image, download and JSON paths each peek at the
 * first two response bytes to decide whether to unwrap gzip. download reads and updates the
 * download state held in the passed GameDataVo's downloadVo, and postByString keeps the session
 * cookie in Constants.cookie between calls.
 */
package com.dralefen.net;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Environment;
import android.text.TextUtils;

import com.dralefen.MainContainerActivityGroup;
import com.dralefen.ManagerCenter;
import com.dralefen.utils.Constants;
import com.dralefen.utils.Mlog;
import com.dralefen.utils.Utils;
import com.dralefen.vo.DownloadController;
import com.dralefen.vo.GameDataVo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * Static-only helper; the private constructor below keeps it from being instantiated.
 */
public class CustomerHttpClient {

	private static final String TAG = "CustomerHttpClient";

	public static int iscmwap = -1;

	/**
	 * Cached client shared by every request method; stays null until getHttpClient runs while a
	 * network is connected.
	 */
	public static DefaultHttpClient customerHttpClient = null;

	private static final int BUFFER_SIZE = 1024;
	private static final String CHARSET = "UTF-8";
	private static final String PARAMETER_SEPARATOR = "&";
	private static final String NAME_VALUE_SEPARATOR = "=";

	private CustomerHttpClient() {
	}

	/**
	 * With no context, connectivity is looked up through MainContainerActivityGroup.instance, so
	 * that instance must exist if the client has not been built yet.
	 */
	public synchronized static DefaultHttpClient getHttpClient() {
		return getHttpClient(null);
	}

	/**
	 * Synchronized on the class, so concurrent first calls build only one client and later calls
	 * just return the cached one.
	 */
	public synchronized static DefaultHttpClient getHttpClient(Context mContext) {
		if (customerHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			ConnectivityManager mConnMgr = null;
			if (mContext == null) {
				mConnMgr = (ConnectivityManager) MainContainerActivityGroup.instance
						.getSystemService(Context.CONNECTIVITY_SERVICE);
			} else {
				mConnMgr = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
			}
			NetworkInfo info = mConnMgr.getActiveNetworkInfo();
			if (info == null || !(info.isConnected())) {
				// Returns null without caching anything, so a later call made once a network is
				// connected builds the client; callers get null while offline on first use.
				return null;
			}

			// use the carrier proxy on mobile networks
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				// Proxy.getDefaultHost returns null when no proxy is configured, and then the
				// request goes direct.
				String proxyHost = android.net.Proxy.getDefaultHost();
				if (proxyHost != null) {
					HttpHost proxy = new HttpHost(proxyHost, Proxy
							.getDefaultPort());
					params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			}

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpProtocolParams
					.setUserAgent(
							params,
							"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
			// Waits at most 5 s for a pooled connection, and allows 60 s to connect and 60 s of
			// socket inactivity on reads.
			ConnManagerParams.setTimeout(params, 5000);
			HttpConnectionParams.setConnectionTimeout(params, 60000);
			HttpConnectionParams.setSoTimeout(params, 60000);// req wait

			// The pool allows 30 connections per route and 200 in total;
			// ThreadSafeClientConnManager lets downloads, image loads and posts on different
			// threads share it.
			ConnPerRouteBean connPerRoute = new ConnPerRouteBean(30);// max conn per host
			ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
			ConnManagerParams.setMaxTotalConnections(params, 200);

			HttpProtocolParams.setUseExpectContinue(params, true);

			// plain http, and https with the default certificate and host checks
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			customerHttpClient = new DefaultHttpClient(conMgr, params);
			customerHttpClient.setHttpRequestRetryHandler(requestRetryHandler);

		}
		return customerHttpClient;
	}

	/**
	 * Decides whether the client re-sends after an IOException: it stops once executionCount
	 * reaches 3. NoHttpResponseException and SocketException retry, as does any other exception
	 * except an SSL handshake failure, which is never retried.
	 */
	private static HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {

		@Override
		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {
			Mlog.d(TAG, "--->\u7f51\u7edc\u91cd\u8bd5   " + executionCount);
			if (executionCount >= 3)
				return false;
			if (exception instanceof NoHttpResponseException)
				return true;
			if (exception instanceof SocketException)
				return true;

			if (!(exception instanceof SSLHandshakeException))
				if (exception instanceof Exception)
					return true;

			return false;

		}
	};

	/**
	 * Reports whether an active network exists and is available; it does not require a completed
	 * connection, unlike getHttpClient, which needs isConnected.
	 */
	public static boolean checkNetWorkEnable(Context context) {
		boolean mNetWorkState = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.isAvailable())
				mNetWorkState = true;
		}

		return mNetWorkState;
	}

	/**
	 * Returns the decoded image for a 200 answer, or null for any other status or on any
	 * exception, including decode failures.
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		Mlog.e(TAG, "getBitmapFromUrl---->" + url);
		Bitmap bitmap = null;
		InputStream is = null;
		InputStream bis = null;
		HttpGet http = new HttpGet(url);
		http.setHeader("Accept-Encoding", "gzip");
		http.setHeader("X-Android-mk-version", "4");
		http.setHeader("X-Android-mk-packagename", "com.dralefen");
		try {
			HttpClient httpClient = getHttpClient();
			HttpResponse response = httpClient.execute(http);
			int code = response.getStatusLine().getStatusCode();
			if (code == 200) {
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				bis = new BufferedInputStream(is);
				// Marking two bytes lets reset rewind the buffer after the peek, so the decoder
				// still sees the stream from its first byte.
				bis.mark(2);
				// read the first two bytes to detect a gzip stream
				byte[] header = new byte[2];
				int result = bis.read(header);
				bis.reset();
				int headerData = getShort(header);
				if (result != -1 && headerData == 0x1f8b) {
					Mlog.e(TAG, " use GZIPInputStream  ");
					bis = new GZIPInputStream(bis);
				}
				bitmap = BitmapFactory.decodeStream(bis);
				if (bis != null) {
					bis.close();
				}
			} else {
				return null;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			return null;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The request is aborted on every path, so its connection is not held open by an
			// entity that was only partly read.
			if (http != null) {
				http.abort();
			}
		}
		return bitmap;
	}

	/**
	 * Downloads dataVo.url into the file chosen by initFile, resuming from downloadVo.downloadSize
	 * when it is positive. It reports whole percentages to the callback and stops early when
	 * downloadVo.isRunning turns false. Runs on the calling thread until the body is read or the
	 * request fails.
	 */
	public static void download(Context context, DownloadController app,
			DownloadController.DownLoadTaskCallBack downloadCallback) {
		GameDataVo dataVo = (GameDataVo) app;
		// Must run first: it fills fileName and fileDirectory, which the File below is built from.
		initFile(dataVo);
		File file = new File(dataVo.downloadVo.fileDirectory);
		long start = 0, end = 0, now = 0;
		long close = 0;
		BufferedInputStream bis = null;
		RandomAccessFile raf = null;
		byte buf[] = new byte[BUFFER_SIZE];
		HttpGet http = null;
		try {
			HttpClient httpClient = CustomerHttpClient.getHttpClient(context);
			String url = dataVo.url;

			// Only the last path segment is encoded, so a name with spaces still forms a valid
			// request line.
			url = convertUrlEncode(url);
			Mlog.e(TAG, "down  url---->" + url);

			http = new HttpGet(url);
			http.setHeader("Accept-Encoding", "gzip");
			http.setHeader("X-Android-mk-version", "4");
			http.setHeader("X-Android-mk-packagename", "com.dralefen");

			// resume from the already downloaded size
			Mlog.e(TAG, "fileSize--->" + dataVo.downloadVo.fileSize);
			// Example: downloadSize 400 and fileSize 999 send "bytes=400-999"; close starts at 400
			// so progress also counts the bytes already on disk.
			if (dataVo.downloadVo.downloadSize > 0) {
				start = dataVo.downloadVo.downloadSize;
				close = start;
				end = dataVo.downloadVo.fileSize;
				String range = "bytes=" + start + "-" + end;
				http.setHeader("Range", range);
			}
			HttpResponse response = httpClient.execute(http);
			int code = response.getStatusLine().getStatusCode();
			if (code == 200 || code == 206) {
				// a 200 answer carries the whole file, not the asked range: write it from the start
				if (code == 200) {
					start = 0;
					close = 0;
				}
				// end is 0 only on a fresh download; a content length of 1000 gives end 999, so
				// fileSize is stored as the index of the last byte, which the Range header above
				// then reuses.
				if (end == 0) {
					end = response.getEntity().getContentLength() - 1;
					dataVo.downloadVo.fileSize = end;
				}

				InputStream is = response.getEntity().getContent();
				bis = new BufferedInputStream(is);
				bis.mark(2);
				// read the first two bytes to detect a gzip stream
				byte[] header = new byte[2];
				int result = bis.read(header);
				bis.reset();
				int headerData = getShort(header);
				if (result != -1 && headerData == 0x1f8b) {
					Mlog.e(TAG, " use GZIPInputStream  ");
					is = new GZIPInputStream(bis);
				} else {
					is = bis;
				}

				// A missing file gets its parent directory (everything up to the last '/') and the
				// app files directory created first, then an empty file.
				if (!file.exists()) {
					String fileDir = file.getPath();
					int end2 = fileDir.lastIndexOf("/");
					fileDir = fileDir.substring(0, end2 + 1);
					File fileParent = new File(fileDir);
					File sdDir = new File(context.getApplicationContext().getFilesDir().getAbsolutePath()
										+ File.separator);
					if (!sdDir.exists()) {
						sdDir.mkdir();
					}

					if (!fileParent.exists()) {
						fileParent.mkdirs();

					}
					file.createNewFile();
				}

				raf = new RandomAccessFile(file, "rw");
				// Seeking to start makes resumed bytes land after those already written; after a
				// 200 answer start is 0 and the file is overwritten from the beginning.
				raf.seek(start);

				bis = new BufferedInputStream(is);

				try {
					// Sets mode 644 on the file through a shell command; a failure to run it is
					// only logged and the download goes on.
					String command = "chmod " + "644 " + file.getAbsolutePath();
					Runtime runtime = Runtime.getRuntime();
					runtime.exec(command);
				} catch (IOException e) {
					e.printStackTrace();
				}
				int pre = 0;
				while ((result = bis.read(buf, 0, BUFFER_SIZE)) != -1) {
					// Breaking here leaves result at the last byte count rather than -1, so the
					// completion block is skipped and downloadSize keeps the resume point.
					if (!dataVo.downloadVo.isRunning) {
						break;
					}

					raf.write(buf, 0, result);
					now += result;
					// Counts only bytes up to index end. Example: end 999, now moves from 960 to
					// 1024 on a 64-byte read, so close grows by 64 - 25 + 1 = 40, the bytes 960 to
					// 999.
					if (now > end) {
						close += result - (now - end) + 1;
					} else {
						close += result;
					}
					// Example: close 500 and end 999 give 50; the callback fires only when the
					// whole percentage rises above the previous one.
					int per = (int) (100 * close / end);
					if (per > pre) {
						dataVo.downloadVo.percent = per;
						downloadCallback.onProgressUpdate(per);
					}
					pre = per;
					dataVo.downloadVo.downloadSize = close;
				}

				// the stream was read to its end, so the download is complete
				if (result == -1) {
					is.close();
					// Setting downSwitch here is what keeps the finally block below from sending
					// -1.
					dataVo.downSwitch = "finish";
					dataVo.downloadVo.isRunning = false;
					http.abort();
					
					// The statistics post and the finished broadcast run on their own thread, so
					// the download call returns without waiting for that request.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
			        		String params = "{\"statisticsType\":" + 1 + ",\"id\":" + dataVo._id + "}";
			        		Mlog.d(TAG, "params--->" + params);
			        		CustomerHttpClient.postByString(Constants.URL_STATISTICS, params);
			                context.sendBroadcast (new Intent ("com.dralefen.download_finished"));
							
						}
					}).start();

				}
			} else {
				String responseStr = "code--->"
						+ response.getStatusLine().getStatusCode();
				Mlog.e(TAG, responseStr);
			}
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the streams and file and aborts the request on every path, including an early
			// pause or an exception.
			try {
				if (bis != null) {
					bis.close();
				}
				if (raf != null) {
					raf.close();
				}
				if (http != null) {
					http.abort();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// a download that ended unfinished (no network, no client, a failed request) is paused;
			// a task that was paused or removed is cancelled, and its callback posts nothing
			if (!DownloadController.STATE_FINISH.equals(dataVo.downSwitch)) {
				downloadCallback.onProgressUpdate(-1);
			}

		}
	}

	/**
	 * Takes the file name from the text after the last '/' of the URL and places it in the
	 * download directory, or in the temporary one with isMemory set when external storage is not
	 * mounted.
	 */
	private static void initFile(GameDataVo dataVo) {
		String url = dataVo.url;
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		dataVo.downloadVo.fileName = fileName;
		String fileDir = Constants.CONFIG_DOWNLOADPATH;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			fileDir = Constants.CONFIG_DOWNLOADPATH_TMP;
			dataVo.downloadVo.isMemory = true;
		}
		dataVo.downloadVo.fileDirectory = fileDir + dataVo.downloadVo.fileName;
	}

	/**
	 * Reads a bundled asset chosen by the url argument ("userCenter" or any other value) and
	 * returns its whole text.
	 */
	public static String post(String url, Map<String, String> parameter) {
		HttpPost httpPost = null;
		InputStream is = null;
		BufferedReader br = null;
		StringBuffer buffer = null;
		try {
			// the response is read from a bundled test asset
			if (url.equals("userCenter")) {
				is = MainContainerActivityGroup.instance.getAssets().open(
						"userCenter_test.txt");
			} else {
				is = MainContainerActivityGroup.instance.getAssets().open(
						"test.txt");
			}
			// Lines are appended without any separator, so the returned string has all line breaks
			// removed.
			br = new BufferedReader(new InputStreamReader(is));
			buffer = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				buffer.append(line);
			}
			br.close();
			is.close();
			if (buffer != null) {
				return buffer.toString();
			}
			httpPost = new HttpPost(url);
			httpPost.setHeader("X-Android-mk-version", "2.0");
			if (parameter != null) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				for (String string : parameter.keySet()) {
					Mlog.e(TAG, "----->" + string + ": " + parameter.get(string));
					params.add(new BasicNameValuePair(string, parameter
							.get(string)));
				}
				HttpEntity httpEntity = new UrlEncodedFormEntity(params, "GBK");
				httpPost.setEntity(httpEntity);
			}

			HttpResponse response = null;
			HttpClient httpClient = CustomerHttpClient.getHttpClient();
			response = httpClient.execute(httpPost);
			int code = response.getStatusLine().getStatusCode();
			if (code == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				line = "";
				String NL = "\r\n";
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
				in.close();
				httpPost.abort();
				return sb.toString();
			}
			Mlog.e(TAG, "code--->" + response.getStatusLine().getStatusCode());

		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts parameter as a JSON body to url with the login key, channel and version added to the
	 * query. Returns the decoded response text for a 200 answer and null for any other status or
	 * on any exception.
	 */
	public static String postByString(String url, String parameter, Context mContext) {
		String result = null;
		HttpPost httpPost = null;
		try {
			// append the login key, channel and version to the query
			if (url.indexOf("?") > -1) {
				url = url + "&LKEY=" + ManagerCenter.getInstance(null).lkey
						+ "&CH=" + Constants.CH + "&ver=" + Constants.VER;
			} else {
				url = url + "?LKEY=" + ManagerCenter.getInstance(null).lkey
						+ "&CH=" + Constants.CH + "&ver=" + Constants.VER;
			}

			// The request goes to whatever URL Utils.replaceUrlHost returns for the extended url.
			String httpUrl = Utils.replaceUrlHost(url);

			httpPost = new HttpPost(httpUrl);

			httpPost.setHeader("accept", "application/json");

			httpPost.setHeader("Accept-Encoding", "gzip");
			httpPost.setHeader("X-Android-mk-version", "4");
			httpPost.setHeader("X-Android-mk-packagename", "com.dralefen");

			httpPost.setHeader("Content-Type", "application/json");
			// The body is encoded with the platform default charset; a null parameter sends the
			// post with no body.
			if (parameter != null) {
				HttpEntity httpEntity = new ByteArrayEntity(parameter
						.getBytes());
				httpPost.setEntity(httpEntity);
			}

			HttpResponse response = null;
			HttpClient httpClient = CustomerHttpClient.getHttpClient(mContext);

			if (httpClient == null) {

				Mlog.d(TAG, "httpClient is null");
			} else {
				Mlog.d(TAG, "httpClient is not null");
			}
			// Sends the cookie kept from an earlier 200 answer, if one has been stored.
			String cookie = Constants.cookie;
			if (!TextUtils.isEmpty(cookie)) {
				httpPost.setHeader("cookie", cookie);
			}

			// try up to three times in total
			try {
				// Each execute may already retry inside the client through requestRetryHandler, so
				// these outer attempts add to those.
				response = httpClient.execute(httpPost);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Mlog.e(TAG, "-------->\u91cd\u8bd5\u7b2c\u4e00\u6b21");
					response = httpClient.execute(httpPost);
				} catch (Exception e2) {
					Mlog.e(TAG, "-------->\u91cd\u8bd5\u7b2c\u4e8c\u6b21");
					// If this third attempt also throws, the exception reaches the outer catches
					// and the method returns null.
					response = httpClient.execute(httpPost);
				}

			}

			int code = response.getStatusLine().getStatusCode();
			if (code == 200) {
				Mlog.e(TAG, "response---->Ok");
				// keep the session cookie for later requests
				Header cookieHeader = response.getFirstHeader("Set-Cookie");
				if (cookieHeader != null) {
					String cookieString = cookieHeader.getValue();
					if (!TextUtils.isEmpty(cookieString)) {
						Constants.cookie = cookieString;
					}
				}

				InputStream instream = response.getEntity().getContent();

				BufferedInputStream bis = new BufferedInputStream(instream);
				bis.mark(2);
				// read first two byte
				byte[] header = new byte[2];
				int count = bis.read(header);
				// reset input stream to start pos
				bis.reset();
				// judge stream is Gzip
				int headerData = getShort(header);
				if (count != -1 && headerData == 0x1f8b) {
					Mlog.e(TAG, " use GZIPInputStream  ");
					instream = new GZIPInputStream(bis);
				} else {
					instream = bis;
				}

				BufferedReader in = new BufferedReader(new InputStreamReader(
						instream));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				// Every line, the last one included, gets "\r\n" appended, so a non-empty result
				// always ends with a line break.
				String NL = "\r\n";
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
				in.close();

				Mlog.d(TAG, "sb: " + sb);
				result = sb.toString();

			} else {
				String responseStr = "code---->"
						+ response.getStatusLine().getStatusCode();
				Mlog.e(TAG, responseStr);
			}

		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpPost != null) {
				httpPost.abort();
			}

		}
		return result;
	}

	// percent-encodes the file name after the last '/' of the url
	public static String convertUrlEncode(String url) {
		String result = null;
		if (url != null) {
			int n = url.lastIndexOf("/");
			String name = url.substring(n + 1);
	
			if (name != null) {
				name = URLEncoder.encode(name);
				result = url.substring(0, n + 1) + name;
	
				try {
					// These replacements run on the whole string, so a '+' or an encoded slash or
					// colon already in the unencoded prefix is changed as well.
					result = result.replace("%2F", "/");
					result = result.replace("%3A", ":");
					result = result.replace("+", "%20");
				} catch (Exception e) {
					e.printStackTrace();
				}
	
			}
		}
		return result;

	}

	/**
	 * Passes a null context, so getHttpClient falls back to MainContainerActivityGroup.instance if
	 * the client is not built yet.
	 */
	public static String postByString(String url, String json) {

		return postByString(url, json, null);
	}

	/**
	 * Joins two bytes into a big-endian value; bytes 0x1f and 0x8b give 0x1f8b, the gzip magic. A
	 * negative first byte sign-extends to a negative result, which never matches.
	 */
	private static int getShort(byte[] data) {
		return (data[0] << 8) | (data[1] & 0xff);
	}

	/**
	 * Joins pairs as name=value with '&' between them and no encoding. Example: a=1 and b=2 give
	 * "a=1&b=2"; an empty list gives "", and a null value is written as "null".
	 */
	public static String format(final List<? extends NameValuePair> parameters) {
		final StringBuilder result = new StringBuilder();
		for (final NameValuePair parameter : parameters) {
			final String name = parameter.getName();
			final String value = parameter.getValue();
			if (result.length() > 0) {
				result.append(PARAMETER_SEPARATOR);
			}
			result.append(name);
			result.append(NAME_VALUE_SEPARATOR);
			result.append(value);
		}
		return result.toString();
	}

}
