/*
 * Static helpers that all work from one stored Context. They cover manifest meta-data, package and
 * signature details, the device id, network state, launching apps, links and APK installs,
 * background APK downloads, reading asset text, and JSON requests to the KENG_SERVER backend
 * through a Volley queue made on first use. init must be called before anything else, because
 * nearly every helper dereferences the stored context; a later init replaces it.
 */
package rentebex.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

import rentebex.listeners.PostListener;

/**
 * SDK工具类
 */
public class Utils {

	/**
	 * May hold an Activity or the Application, so the helpers that start activities add
	 * FLAG_ACTIVITY_NEW_TASK, which lets the call work from a non-Activity context as well.
	 */
	private static Context mContext;

	/**
	 * Built on the application context, so the long-lived queue never holds the stored Activity.
	 */
	private static RequestQueue mQueue;

	/**
	 * 记录当前上下文（Application或当前Activity）
	 */
	public static void init(Context context) {
		mContext = context;
	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * 配置内容不做加密，原样返回
	 */
	public static String decrypt(String text) {
		return text;
	}

	public static String getChannel() {
		// Null when the manifest has no KENG_CHANNEL entry.
		return getMetaDataKey("KENG_CHANNEL");
	}

	/**
	 * 读取manifest中application的meta-data，不存在时返回null
	 */
	public static String getMetaDataKey(String key) {
		try {
			ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData == null || !info.metaData.containsKey(key)) {
				return null;
			}
			// String.valueOf turns non-string meta-data into text; for example, an integer value 5
			// becomes "5".
			return String.valueOf(info.metaData.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			// A missing own package is only printed here, and the method then returns null.
			e.printStackTrace();
		}
		return null;
	}

	public static String getProcessName(Context context, int pid) {
		// Scans the running processes for the pid, and returns an empty string when no process
		// matches or the list is unavailable.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo info : list) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return "";
	}

	public static int getVersionCode() {
		PackageInfo info = getPackageInfo(0);
		// Falls back to 0 when the package info cannot be read.
		return info == null ? 0 : info.versionCode;
	}

	public static String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Reports "NONE" when there is no active network or it is not yet connected; otherwise it
		// returns the type name, such as "WIFI" or "MOBILE".
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		return info.getTypeName();
	}

	public static String getSHA1() {
		return getSignature("SHA1");
	}

	public static String getSHA256() {
		return getSignature("SHA256");
	}

	public static String getAppName() {
		return mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
	}

	public static Boolean getIsLandScape() {
		// True only in landscape; any other orientation value counts as false.
		return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * ANDROID_ID，取不到时使用本机生成并保存的ID
	 */
	public static String getDeviceId() {
		// Used as the id only when ANDROID_ID is neither null nor empty.
		String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences sp = mContext.getSharedPreferences("rentebex_device", Context.MODE_PRIVATE);
		id = sp.getString("device_id", null);
		if (id == null) {
			// The fallback is a random UUID with its dashes removed, giving 32 hex characters. It
			// is generated once and saved in its own preferences file, so later calls return the
			// same id.
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("device_id", id).commit();
		}
		return id;
	}

	public static void showLongToast(String msg) {
		// Toast needs a thread with a Looper, which is normally the main thread.
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 已下载完成的APK路径，未下载过返回null
	 */
	public static String getApkFilePath(String url) {
		// The file name comes from the URL's last path segment, so two URLs that end in the same
		// name share one file.
		File file = getApkFile(url);
		// Only the final file name is checked; a download still in progress has a .tmp name and so
		// counts as not downloaded.
		return file.exists() ? file.getAbsolutePath() : null;
	}

	public static Boolean existApk(String url) {
		return getApkFilePath(url) != null;
	}

	/**
	 * A null path does nothing.
	 */
	public static void installApk(String path) {
		if (path == null) {
			return;
		}
		// 以file://方式交给系统安装器
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * 后台下载APK，完成后调起安装
	 */
	public static void donwloadApk(final String url) {
		// The target file is chosen on the calling thread, and the transfer then runs on a new
		// background thread.
		final File file = getApkFile(url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Data goes into a sibling .tmp file that is renamed only after the stream ends,
				// so getApkFilePath never reports a partial APK.
				File tmp = new File(file.getAbsolutePath() + ".tmp");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(tmp);
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
					tmp.renameTo(file);
					ZLog.log("APK下载完成：" + file.getAbsolutePath());
					// The install is posted to the main looper, so it runs on the main thread once
					// the file is in place.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							installApk(file.getAbsolutePath());
						}
					});
				} catch (Exception e) {
					// Any network or disk failure deletes the partial .tmp file and is only
					// logged; no caller is told.
					tmp.delete();
					ZLog.error("APK下载失败：" + url + " " + e.getMessage());
				}
			}
		}).start();
	}

	public static Boolean cheakApp(String pkg) {
		try {
			// Finding package info for the name means the package is installed, so the method
			// returns true; NameNotFoundException means it is not.
			mContext.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void openApp(String pkg) {
		// Null when the package is not installed or has no launcher activity; in that case only a
		// warning is logged.
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent == null) {
			ZLog.warring("无法打开应用：" + pkg);
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public static void openWebView(String url) {
		// Opens the URL with whichever app handles ACTION_VIEW for it; a scheme that no app
		// handles throws ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public static void getServerTime(PostListener listener) {
		// Requests the "time" path with no query, and the answer arrives through the listener.
		request("time", null, listener);
	}

	/**
	 * 请求KENG_SERVER后台：GET {KENG_SERVER}{path}?{query}，应答为{"code":0,"msg":"ok","data":{...}}
	 */
	public static void request(String path, String query, final PostListener listener) {
		// The base URL is read from meta-data on every call and joined with no separator; for
		// example, base B with path "time" and query "a=1" gives B + "time?a=1".
		String url = getMetaDataKey("KENG_SERVER") + path + (query == null ? "" : "?" + query);
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(mContext.getApplicationContext());
		}
		// Volley delivers both the response and the error callback on the main thread.
		mQueue.add(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// A missing or non-numeric code counts as -1, so only an explicit code 0
					// succeeds.
					if (json.optInt("code", -1) == 0) {
						JSONObject data = json.optJSONObject("data");
						// A success with no data object still calls onSuccess, with an empty
						// object, so listeners never receive null.
						listener.onSuccess(data == null ? new JSONObject() : data);
					} else {
						// Any other code passes on the server's msg, or an empty string when msg
						// is absent.
						listener.onError(json.optString("msg"));
					}
				} catch (Exception e) {
					// A body that is not JSON ends here as a format error, and so does an
					// exception thrown by the listener's onSuccess, because that call sits inside
					// the same try.
					listener.onError("应答格式错误：" + e.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or HTTP failure passes the Volley message, or the error's own text
				// when that message is null.
				listener.onError(String.valueOf(error.getMessage() != null ? error.getMessage() : error));
			}
		}));
	}

	/**
	 * 读取assets中的文本文件（UTF-8），不存在时返回null
	 */
	public static String getAssetsText(String fileName) {
		try {
			InputStream is = mContext.getAssets().open(fileName);
			// The whole file is gathered in 4 KB chunks and decoded only once at the end, so a
			// multi-byte character split across two chunks stays intact.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			// A missing file or a read error is logged and answered with null.
			ZLog.error("读取assets文件失败：" + fileName);
		}
		return null;
	}

	private static File getApkFile(String url) {
		String name = Uri.parse(url).getLastPathSegment();
		// Prefers an "apk" folder in app-specific external storage; when getExternalFilesDir
		// returns null, an "apk" folder in internal files is used.
		File dir = mContext.getExternalFilesDir("apk");
		if (dir == null) {
			dir = new File(mContext.getFilesDir(), "apk");
		}
		dir.mkdirs();
		// A URL without a path segment is saved as download.apk.
		return new File(dir, name == null ? "download.apk" : name);
	}

	private static PackageInfo getPackageInfo(int flags) {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), flags);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String getSignature(String algorithm) {
		PackageInfo info = getPackageInfo(PackageManager.GET_SIGNATURES);
		// Returns an empty string when the package or its signatures cannot be read; only the
		// first signature is hashed.
		if (info == null || info.signatures == null || info.signatures.length == 0) {
			return "";
		}
		try {
			Signature sign = info.signatures[0];
			// Only the exact name "SHA1" selects SHA-1; any other name selects SHA-256.
			byte[] digest = MessageDigest.getInstance(algorithm.equals("SHA1") ? "SHA-1" : "SHA-256").digest(sign.toByteArray());
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				if (i > 0) {
					sb.append(":");
				}
				// Each byte becomes two uppercase hex digits, joined by colons; for example, bytes
				// 0x0A and 0xFF give "0A:FF".
				sb.append(String.format("%02X", digest[i]));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
