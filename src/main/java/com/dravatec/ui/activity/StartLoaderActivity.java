/*
 * Shows a full-screen splash layout and, on every resume, posts two delayed tasks on a main-thread
 * Handler: SDK initialization after 200 ms and the switch to MainActivity after 3000 ms. Pausing
 * removes both tasks, so a later resume starts the same schedule again. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, only logs the results of the map key check
 * and network errors. The back key ends the whole process.
 */
package com.dravatec.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.dravatec.constants.ConstantVar;
import com.dravatec.jni.JCarSdk;
import com.dravatec.tools.RecordTrack;
import com.dravatec.ui.R;

public class StartLoaderActivity extends Activity {
	private Context mContext;
	private String TAG = "ICarLoadActivity";
	
	private Handler mHandler = new Handler();
	private JCarSdk mJCarSdk;
	
	private Runnable startMain = new Runnable() {
		public void run() {
			// Finishing after starting MainActivity removes this screen from the back stack, so
			// leaving MainActivity does not return here.
			Intent intent = new Intent(StartLoaderActivity.this, MainActivity.class);
			StartLoaderActivity.this.startActivity(intent);
			StartLoaderActivity.this.finish();
		}
	};
	
	/**
	 * 使用 SDK 各组件之前初始化 context信息，传入 applicationContext
	 */
	private Runnable initSdk = new Runnable() {
		public void run() {	
			mJCarSdk = JCarSdk.getInstance();
			// The SDK is given the application context, not this activity, as the Javadoc above
			// asks.
			mJCarSdk.InitSdk(mContext.getApplicationContext(), ConstantVar.mEnableHwDecode);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_icarload);
		
		mContext = this;
		
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check ok");
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		// The receiver is registered once per instance here and released in onDestroy.
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	// Back kills the process with System.exit instead of only finishing the activity.
	    	exitApp();
	        return true;
	    default:
	        return super.onKeyDown(keyCode, event);
	    }	    
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		if (mHandler != null) {
			// If the screen pauses at, say, 1 s, neither task runs; the next onResume posts both
			// again, so the 3 s wait restarts and initSdk runs once more.
			mHandler.removeCallbacks(initSdk);
			mHandler.removeCallbacks(startMain);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		mHandler.postDelayed(startMain, 3000);
		// Both delays count from the same resume, so initSdk at 200 ms runs before startMain at
		// 3000 ms.
		mHandler.postDelayed(initSdk, 200);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	
	private void exitApp() {
		System.exit(0);
	}
	
	private SDKReceiver mReceiver;
	
	/**
	 * 构建 SDK 广播监听者
	 */
	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			RecordTrack.d(TAG, "--action: " + s);
			// Actions are matched as exact strings; a missing error_code extra is logged as 0.
			if (s.equals("permission check error")) {
				RecordTrack.d(TAG, "百度地图SDK key 验证出错! 错误码 :" + intent.getIntExtra("error_code", 0)
									+ " ; 请在 AndroidManifest.xml 文件中检查 key 设置");
            } else if (s.equals("permission check ok")) {
            	RecordTrack.d(TAG, "百度地图SDK key 验证成功! 功能可以正常使用");
            } else if (s.equals("network error")) {
            	RecordTrack.d(TAG, "网络出错");
			}
		}

	}
	
}
