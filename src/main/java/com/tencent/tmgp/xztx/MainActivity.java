/*
 * Launcher screen that reads the installed version and platform from a raw config resource, starts
 * the SDK through ViewUtil, and fetches a remote JSON app list on a worker thread. It uses the
 * list entry whose name matches the platform. If that entry's version differs from the installed
 * one, a non-cancelable dialog downloads the new APK to external storage and installs it, but only
 * when its signatures match this app's. Otherwise it shows the login button, and a successful
 * loginResult starts LoadActivity. Worker threads report back to the UI thread only through the
 * handler's message codes and the shared fields below.
 */
package com.tencent.tmgp.xztx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.feidou.tencentsdk.util.IKXResultObserver;
import com.feidou.tencentsdk.util.ViewUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements IKXResultObserver {
	/**
	 * Assigned in onCreate only when the network is available, so it stays null when the app
	 * starts offline.
	 */
	public static SharedPreferences sp;
	/**
	 * Value of the first config line after '='; compared against the remote version with a plain
	 * equals.
	 */
	public static String apk_version = "";
	/**
	 * The version, APK URL and update text are filled by loadJson from the matching list entry;
	 * serverUrl and cookie are set by goinGame.
	 */
	private String runtimeurl = "", serverUrl = "", cookie = "", engineurl = "",
			update_version = "", apkName = "", apkurl = "", platform = "",
			updateInfo = "", updateurl = "";
	private boolean downloadOk = true;
	/**
	 * The download thread writes these and the handler reads them: size is the content length used
	 * as the progress divisor, hasRead the running byte total, and len the last read count.
	 */
	private int size = 1, hasRead = 0, len = 0;
	/**
	 * Reused 4 KiB chunk for every read of the download stream.
	 */
	private byte buffer[] = new byte[1024 * 4];
	private ProgressDialog pBar;
	private int index = 0;
	private LinkedList<JsonBean> jsonBeans = new LinkedList<JsonBean>();
	private ImageView img_logo,login_button;
	int screenWidth, screenHeight;
	/**
	 * Keeps the layout work in onWindowFocusChanged to its first call.
	 */
	int count=1;

	/**
	 * Built during construction on the main thread, so messages sent from worker threads run on
	 * the UI thread. Codes: 1 list loaded, 2 network or parse error, 4 progress, 5 download
	 * failed, 6 download finished, 7 no mounted storage.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				apkName = apkurl.split("\\/")[apkurl.split("\\/").length - 1];
				// Any difference triggers an update, not only a newer version; the random query
				// value makes each download URL unique.
				if (!update_version.equals(apk_version)) {
					showUpdateDialog(update_version, apkurl + "?v=" + new Random().nextFloat(), apkName);
				}else{login_button.setVisibility(View.VISIBLE);
				login_button.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						ViewUtil.login(Constants.SERVERID,2,"login");
					}});
				}
				break;
			case 2:
				Toast.makeText(MainActivity.this, R.string.net_not_good, Toast.LENGTH_LONG)
						.show();
				break;

			case 4:
				// The 100L keeps the product in long arithmetic, since an int would overflow above
				// about 21 MB; e.g. 2,048,000 read of 4,096,000 gives 50.
				index = (int) (hasRead * 100L / size);
				pBar.setProgress(index);
				break;
			case 6:
				Log.i("info","6666setProgress index:"+index+"    len::: "+len);
				Toast.makeText(MainActivity.this, R.string.download_finished, Toast.LENGTH_SHORT)
						.show();
				pBar.dismiss();
				installNewApk(apkName);
				break;
			case 7:
				pBar.dismiss();
				Toast.makeText(MainActivity.this, R.string.sdcard_can_used, Toast.LENGTH_LONG)
						.show();
				break;
			case 5:
				pBar.dismiss();
				Toast.makeText(MainActivity.this, R.string.download_fail, Toast.LENGTH_LONG)
						.show();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main);
		img_logo = (ImageView) findViewById(R.id.img_logo);
		login_button = (ImageView) findViewById(R.id.login_button);
		// When offline, only a toast is shown and none of the initialization below runs.
		if (!NetTool.isNetworkAvailable(MainActivity.this)) {
			Toast toast = Toast.makeText(MainActivity.this,
					R.string.check_network, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			sp = PreferenceManager.getDefaultSharedPreferences(this);
			// Expects at least two "key=value" lines, which getFromRaw joins with commas; e.g.
			// "version=1.0.3" then "platform=android" gives "1.0.3" and "android". A line without
			// '=' throws ArrayIndexOutOfBoundsException.
			apk_version = getFromRaw(MainActivity.this).split(",")[0]
					.split("=")[1];
			platform = getFromRaw(MainActivity.this).split(",")[1].split("=")[1];
			Log.i("info", "sp  apk_version:::   " + apk_version);
			Log.i("info", "sp  platform:::   " + platform);
			ViewUtil.initialize(MainActivity.this, Constants.GAMEID, apk_version, Constants.F, "init");
			ViewUtil.registerIKSResultObserver(MainActivity.this);
			// Keeps network work off the UI thread; results come back through the handler.
			new Thread() {
				@Override
				public void run() {
					loadJson();
				}
			}.start();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ViewUtil.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ViewUtil.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewUtil.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewUtil.onDestroy();
		Log.i("info", "onDestroy");
		// Ends the whole process after the SDK teardown, not just this activity.
		System.exit(0);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus can change many times; the views have measured sizes only after layout, so they
		// are sized once here.
		if(count==1){
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		MarginLayoutParams mp=new MarginLayoutParams(img_logo.getLayoutParams());
		// Logo sits at one third of the width and one ninth of the height, at half its measured
		// size; e.g. 1920x1080 gives margins 640 and 120.
		mp.setMargins(screenWidth/3, screenHeight/9, 0, 0); 
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mp);
		lp.height=img_logo.getHeight()/2;
		lp.width=img_logo.getWidth()/2;
		img_logo.setLayoutParams(lp);
		MarginLayoutParams mp1=new MarginLayoutParams(img_logo.getLayoutParams());
		// Button sits at 40% of the width and two thirds of the height; e.g. 1920x1080 gives
		// margins 768 and 720.
		mp1.setMargins(screenWidth*4/10, screenHeight*2/3, 0, 0); 
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(mp1);
		lp1.height=login_button.getHeight()/2;
		lp1.width=login_button.getWidth()/2;
		login_button.setLayoutParams(lp1);
		count++;
		}
	}

	/**
	 * Joins all config lines with commas and removes the trailing one. If nothing was read, result
	 * is empty and substring(0, -1) throws StringIndexOutOfBoundsException.
	 */
	private static String getFromRaw(Context context) {
		String result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(context
					.getResources().openRawResource(R.raw.config));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				result += line + ",";
			}
			bufReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		result = result.substring(0, result.length() - 1);
		Log.i("info", "getFromAssets:   " + result);
		return result.trim();
	}

	private void loadJson() {
		try {

			String json = HttpTool.getRequestInfo("http://h5.example/h5Config.json", null,
					HttpTool.GET);
			JSONObject jb = new JSONObject(json);
			Type listType = new TypeToken<LinkedList<JsonBean>>() {
			}.getType();
			// The list is read from the "appList" string field and parsed by Gson into JsonBean
			// objects.
			jsonBeans = new Gson().fromJson(jb.getString("appList"), listType);
			for (int i = 0; i < jsonBeans.size(); i++) {
				JsonBean jsonBean = jsonBeans.get(i);
				// Names are trimmed before comparing. When several entries match, the last one
				// wins; when none match, the fields keep their earlier values.
				if (platform.trim().equals(jsonBean.getName().trim())) {
					update_version = jsonBean.getEngineVersion();
					apkurl = jsonBean.getEngineurl();
					updateInfo = jsonBean.getUpdateInfo();
				}
			}
			// Sent whether or not an entry matched.
			handler.sendEmptyMessage(1);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * The dialog cannot be cancelled and has only the update button, so the user cannot continue
	 * without downloading.
	 */
	private void showUpdateDialog(final String update_version,
			final String update_url, final String apkName) {
		// 对话框通知用户升级程序
		Dialog dialog = new AlertDialog.Builder(MainActivity.this)
				.setTitle(getResources().getString(R.string.software_update))
				.setMessage(updateInfo)
				// 设置内容
				.setPositiveButton(getResources().getString(R.string.update),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showProgressBar(update_url, apkName);
							}
						})
				.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Builds the progress dialog; downAppFile shows it and starts the transfer.
	 */
	protected void showProgressBar(final String update_url, String apkName) {
		pBar = new ProgressDialog(MainActivity.this);
		pBar.setTitle(getResources().getString(R.string.downloading));
		pBar.setMessage(getResources().getString(R.string.waiting));
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setCancelable(false);
		if (!downAppFile(update_url, apkName)) {
			Toast.makeText(MainActivity.this,
					getResources().getString(R.string.download_fail),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The worker thread streams the file to the external storage root under apkName. It sends 4
	 * for each chunk, 6 at the end, 7 when storage is missing and 5 on any exception.
	 */
	protected boolean downAppFile(final String downUrl, final String apkName) {

		pBar.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(downUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					size = conn.getContentLength();
					InputStream is = conn.getInputStream();
					boolean sdCardExist = Environment.getExternalStorageState()
							.equals(Environment.MEDIA_MOUNTED);
					if (sdCardExist) {
						File file = new File(
								Environment.getExternalStorageDirectory() + "/"
										+ apkName);
						// Removes any earlier copy so the download always starts from an empty
						// file.
						if (file.exists()) {
							file.delete();
						}
						file.createNewFile();
						FileOutputStream fos = new FileOutputStream(file);
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
							hasRead += len;
							handler.sendEmptyMessage(4);
						}
						Log.i("info", "has = " + hasRead + " size = " + size
								+ " index = " + index+"  len=  "+len);
						handler.sendEmptyMessage(6);
						is.close();
						fos.close();
					} else {
						handler.sendEmptyMessage(7);
					}
				} catch (Exception e) {
					downloadOk = false;
					e.printStackTrace();
					handler.sendEmptyMessage(5);
				}
			}
		}).start();
		return downloadOk;
	}

	/**
	 * Checks the signatures before installing; a mismatched file is deleted and reported as a
	 * failed download.
	 */
	protected void installNewApk(String apkName) {
		File apkFile = new File(Environment.getExternalStorageDirectory(),
				apkName);
		if (!hasSameSignature(apkFile)) {
			apkFile.delete();
			Toast.makeText(MainActivity.this, R.string.download_fail, Toast.LENGTH_LONG)
					.show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		// Needed when starting the package installer as a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private boolean hasSameSignature(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// An archive that cannot be parsed, or that has no signatures, is rejected.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			// True only when both arrays have equal signatures in the same order and number.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	// 平台登录返回结果
	@Override
	public void loginResult(String loginResult) {
		// Uses the text before the first colon as the token unless it is "fail"; e.g. "abc123:ok"
		// sets TOKEN to "abc123". Text with no colon is taken whole.
		if (!loginResult.split(":")[0].equals("fail")) {
			Constants.TOKEN = loginResult.split(":")[0];
			Log.i("info", "token:::   " + Constants.TOKEN);
			startActivity(new Intent(MainActivity.this, LoadActivity.class));
		}
	}

	/**
	 * Required by IKXResultObserver; these callbacks do nothing here.
	 */
	@Override
	public void logoutResult(String logoutResult) {
	}

	@Override
	public void startsResult(String startsResult) {
	}

	@Override
	public void addroleResult(String addroleResult) {
	}

	@Override
	public void iospayResult(String iospayResult) {
	}

	class WebViewGameListener {
		@JavascriptInterface
		public void goinGame(String serverUrl, String cookie) {
			MainActivity.this.serverUrl = serverUrl;
			MainActivity.this.cookie = cookie;
			new Thread() {
				@Override
				public void run() {
					try {
						String json = null;
						if (MainActivity.this.serverUrl.contains("\\?")) {
							json = HttpTool
									.getRequestInfo(
											MainActivity.this.serverUrl.split("\\?")[0]
													+ "launcher/gameConfig.json",
											null, HttpTool.GET);
						} else {
							json = HttpTool
									.getRequestInfo(
											MainActivity.this.serverUrl.split("\\?")[0]
													+ "/launcher/gameConfig.json",
											null, HttpTool.GET);
						}
						JSONObject jb = new JSONObject(json);
						// Sets runtimeurl and updateurl from "runtimeurl" and "ResRoot", then
						// signals the handler with code 3; missing keys throw JSONException and
						// send code 2.
						runtimeurl = jb.getString("runtimeurl");
						updateurl = jb.getString("ResRoot");
						handler.sendEmptyMessage(3);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
				}
			}.start();
		}
	}
	
	

	static {
		// Loads the native library once, when the class is first initialized and before any
		// instance exists.
		System.loadLibrary("NativeRQD");
	}
	
	
}
