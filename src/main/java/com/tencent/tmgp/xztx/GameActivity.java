/*
 * Hosts the Egret native game engine. It reads the server address, cookie, runtime loader URL and
 * resource update URL that LoadActivity put in the intent, configures and starts the engine, and
 * shows the engine's view full screen. Two script callbacks link the game to native code:
 * getCookie answers with the server address and cookie, and openpay turns a message into a pay
 * request through ViewUtil. Pause, resume and the back key are forwarded to the engine, and back
 * also closes the activity.
 */
package com.tencent.tmgp.xztx;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.feidou.tencentsdk.util.IKXPayObserver;
import com.feidou.tencentsdk.util.ViewUtil;

import java.io.File;
import java.util.HashMap;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.egret.egretframeworknative.engine.IGameExternalInterface;

public class GameActivity extends Activity implements IKXPayObserver {

    private EgretGameEngine gameEngine;

    /**
     * 服务端分配的服务器地址
     */
    private String serverUrl;
    /**
     * 服务端分配的cookie
     */
    private String cookie;
    
	private String runtimeurl = "";
	private String updateUrl;

    /**
     * 在 {@link onCreate} 函数内实始化
     */
    private String egretRoot;
    /**
     * 设置临时游戏 ID
     */
    private String gameId;
    /**
     * 设置游戏配置文件的地址
     */
    private String loaderUrl;

    /**
     * 在 {@link onCreate} 函数内实例化 Egret View
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with ViewUtil as its pay observer.
        ViewUtil.regisgerIkXPayObserver(this);
        //设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //隐藏标题栏
        requestWindowFeature(Window. FEATURE_NO_TITLE);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Each extra is null if the activity is started without it; runtimeurl and updateurl would
        // then go into the engine options as null.
        serverUrl = this.getIntent().getStringExtra("serverUrl");
        cookie = this.getIntent().getStringExtra("cookie");
		runtimeurl = this.getIntent().getStringExtra("runtimeurl");
        updateUrl = this.getIntent().getStringExtra("updateurl");
        
        Log.i("info", "serverUrl:::   " + serverUrl);
        Log.i("info", "runtimeurl:::   " + runtimeurl);
        
        Log.e("GameActivity", "GameActivity.onCreate");
        //需要将 "egret" 字符串替换为游戏runtime放置的文件夹名称
        egretRoot = new File(getFilesDir(), "egret").getAbsolutePath();
        //需要将 "local" 字符串替换为游戏 ID
        gameId = "local";
        // Options and loading view are handed over before game_engine_init, and the external
        // interface is fetched and run only after init.
        gameEngine = new EgretGameEngine();
        HashMap<String, String> options = new HashMap<String, String>();
        options.put("egret.runtime.egretRoot", egretRoot);
        options.put("egret.runtime.gameId", gameId);
        // Loader and update URLs are the runtimeurl and ResRoot fields of the server's
        // gameConfig.json, fetched in LoadActivity.
        options.put("egret.runtime.loaderUrl", runtimeurl);//需要配置
        Log.i("info", "updateUrl::: " + updateUrl);
        options.put("egret.runtime.updateUrl", updateUrl);//需要配置
        // Set alongside the GameLoadingView passed on the next call.
        options.put("customLoading", "1");
        gameEngine.game_engine_set_options(options);
        gameEngine.game_engine_set_loading_view(new GameLoadingView(this));
        gameEngine.game_engine_init(this);
        final IGameExternalInterface externalInterface = gameEngine.game_engine_get_externalInterface();
        externalInterface.run();

        //调用游戏的接口设置服务地址
        externalInterface.addCallBack("getCookie", new IGameExternalInterface.IGameExternalInterfaceCallBack() {
            @Override
            public void callBack(String message) {
                // The incoming message is ignored; the reply joins address and cookie into one
                // string, so serverUrl s?sid=1 with cookie abc sends s?sid=1&cookie=abc.
                externalInterface.call("setCookie", serverUrl+"&cookie="+cookie);
            }
        });
        //支付通道
        externalInterface.addCallBack("openpay", new IGameExternalInterface.IGameExternalInterfaceCallBack() {
            @Override
            public void callBack(String message) {
                // A new parser for every pay request; each field is then looked up by name from
                // the parsed message.
                URLAnalysis urlAnalysis= new URLAnalysis();
                //解析消息
                urlAnalysis.analysis(message);
                //服务器的订单号
                String orderid=urlAnalysis.getParam("orderid");
                //服务器uid
                String userid=urlAnalysis.getParam("userid");
                //角色名
                String rolename=urlAnalysis.getParam("rolename");
                //角色id
                String roleid=urlAnalysis.getParam("roleid");
                //服务器id
                String serverid=urlAnalysis.getParam("serverid");
                // ViewUtil.pay takes userid, roleid, serverid, remark, orderid in that order;
                // rolename is read but not passed on.
                String remark=urlAnalysis.getParam("remark");
                //唤醒支付功能
                ViewUtil.pay(userid, roleid, serverid, remark, orderid);

            }
        });
        // The view is set last, after requestWindowFeature above, which Android requires to come
        // before setContentView.
        setContentView(gameEngine.game_engine_get_view());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the lifecycle so the engine pauses and resumes together with the activity.
        gameEngine.game_engine_onPause();
    }

    @Override public void onResume() {
        super.onResume();
        gameEngine.game_engine_onResume();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
            	
				// Back stops the engine, then finishes the activity; returning true keeps the
				// default back handling from also running.
				gameEngine.game_engine_onStop();
				finish();
				
                return true;
            }
        }
        // All other keys fall through to the default Activity handling.
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void billingResult(String string) {

	}

}
