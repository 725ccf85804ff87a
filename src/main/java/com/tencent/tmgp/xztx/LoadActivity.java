/*
 * Shows the login web page in a WebView and waits for the page's script to hand over a server
 * address and cookie. It then fetches that server's gameConfig.json on a background thread and
 * starts GameActivity with the runtime and resource URLs the config names. Without a network at
 * launch it only shows a toast and loads nothing. The worker thread sets the URL fields and
 * reports through the handler, which runs on the main thread, so starting the activity and showing
 * toasts happen there.
 */
package com.tencent.tmgp.xztx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.IOException;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadActivity extends Activity {

    private String runtimeurl = "";
	private String serverUrl = "";
	private String cookie = "";
	private String engineurl = "";
	private String update_version = "";
	private String apkName = "";
	private String apkurl = "";
	private String updateInfo = "";
	
	private String updateurl = "";
	
	private ProgressDialog pBar;

    private WebView mWebView;
	private WebSettings mWebSettings;
	
	/**
	 * 游戏json bean
	 */
	private LinkedList<JsonBean> jsonBeans = new LinkedList<JsonBean>();

	/**
	 * Created on the main thread, so messages from the config thread are handled there; 3 means
	 * the config loaded, 2 means the request or parsing failed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 进入游戏界面
			case 3:
				// The extra names must match the keys GameActivity reads with getStringExtra.
				Intent intent = new Intent(LoadActivity.this, GameActivity.class);
		        intent.putExtra("serverUrl", serverUrl);
		        intent.putExtra("cookie", cookie);
				intent.putExtra("runtimeurl", runtimeurl);
				intent.putExtra("updateurl", updateurl);
		        startActivity(intent);

				break;
			
			// 网络请求出错
			case 2:
				Toast.makeText(LoadActivity.this, R.string.net_not_good, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        //设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //隐藏标题栏
        requestWindowFeature(Window. FEATURE_NO_TITLE);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.load);
		
		
		if (!NetTool.isNetworkAvailable(this)) {

			Toast toast = Toast.makeText(this, R.string.check_network, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {

			initWebView();
		}
	}

	// 初始化 WebView 并加载登录页
	private void initWebView() {

		mWebView = (WebView) findViewById(R.id.webview);
		mWebSettings = mWebView.getSettings();
		
		// Below SDK 19 images stay off until the first page finishes, when the client below turns
		// them on; from 19 on they load at once.
		if (Build.VERSION.SDK_INT >= 19) {
			mWebSettings.setLoadsImagesAutomatically(true);
		} else {
			mWebSettings.setLoadsImagesAutomatically(false);
		}

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

				if (!mWebSettings.getLoadsImagesAutomatically()) {

					mWebSettings.setLoadsImagesAutomatically(true);
				}
			}
		});

		mWebSettings.setDefaultTextEncodingName("utf-8"); 
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		mWebSettings.setJavaScriptEnabled(true);// 设置支持JS
		mWebSettings.setBuiltInZoomControls(true);// 设置缩放
		mWebSettings.setSupportZoom(true);

		// Page script reaches goinGame through the name webview, as webview.goinGame(serverUrl,
		// cookie).
		mWebView.addJavascriptInterface(new WebViewGameListener(), "webview");

		Log.i("info", "LoadActivity  Constants.BASE_URL:::   " + Constants.BASE_URL);

		// TOKEN is appended at the end because BASE_URL finishes with token=.
		mWebView.loadUrl(Constants.BASE_URL + Constants.TOKEN);
	}

	/**
	 * Bridge object exposed to the page; on SDK 17 and above only methods marked
	 * JavascriptInterface can be called from script.
	 */
	class WebViewGameListener {

		@JavascriptInterface
		public void goinGame(String serverUrl, String cookie) {

			LoadActivity.this.serverUrl = serverUrl;
			LoadActivity.this.cookie = cookie;

			// HttpTool blocks, so the request runs on its own thread and reports back only through
			// handler.
			new Thread() {
				@Override
				public void run() {
					
					try {
						String response;
						if(LoadActivity.this.serverUrl.contains("\\?")){
							response = HttpTool.getRequestInfo(LoadActivity.this.serverUrl.split("\\?")[0] + "launcher/gameConfig.json", null, HttpTool.GET);
						}else{
							// Keeps the part before the first question mark and adds
							// /launcher/gameConfig.json, so serverUrl host/path?sid=1 becomes
							// host/path/launcher/gameConfig.json.
							response = HttpTool.getRequestInfo(LoadActivity.this.serverUrl.split("\\?")[0] + "/launcher/gameConfig.json", null, HttpTool.GET);
						}
                        // A non-200 reply leaves the body as the word error, which throws
                        // JSONException here; a missing runtimeurl or ResRoot key throws it as
                        // well, and every failure posts message 2.
                        JSONObject jb = new JSONObject(response);
                        runtimeurl= jb.getString("runtimeurl");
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
}
