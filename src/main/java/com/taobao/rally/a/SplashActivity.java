/*
 * Starts three background downloads and opens MainActivity once the ad unit id request has
 * finished or failed. Each request caches its reply in the SHARD_ADMOB preferences and falls back
 * to the cached copy when it throws. Only the ad-id thread messages the handler, so MainActivity
 * may start while paperResult or ringResult is still null.
 */
package com.taobao.rally.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import c.j.c.CommonInfo;
import c.j.m.HttpUtil;
import c.j.u.NetworkChecker;

import java.util.ArrayList;

public class SplashActivity extends Activity {
	private SharedPreferences shared;
	/**
	 * Created on the main thread, so handleMessage runs there; any message opens MainActivity and
	 * closes the splash.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared first, so readers of CommonInfo see null rather than an earlier run's value until
		// the fetch or cached fallback lands.
		CommonInfo.paperResult = null;
		CommonInfo.ringResult = null;
		shared = getSharedPreferences("SHARD_ADMOB", Context.MODE_PRIVATE);
		init();
	}

	private void init() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					CommonInfo.paperResult = HttpUtil.getDataFromHttp("http://service.example:8080/walltone/getCategoryInfo",
							new ArrayList<Object>());
					shared.edit().putString("paperResult", CommonInfo.paperResult)
							.commit();
				} catch (Exception e) {
					CommonInfo.paperResult = shared.getString("paperResult", null);
					e.printStackTrace();
				}
			}
		}).start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					CommonInfo.ringResult = HttpUtil.getDataFromHttp("http://service.example:8080/walltone/getToneCategoryInfo",
							new ArrayList<Object>());
					shared.edit().putString("ringResult", CommonInfo.ringResult)
							.commit();
				} catch (Exception e) {
					CommonInfo.ringResult = shared.getString("ringResult", null);
					e.printStackTrace();
				}
			}
		}).start();
		// 获取广告id
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String admob = HttpUtil.getDataFromHttp(CommonInfo.getAdmob,
							new ArrayList<Object>());
					// Keeps the text from two characters past the last colon to three before the
					// end. For the reply [{"id":"X"}], this skips :" and drops "}] to leave X.
					CommonInfo.ADMOB = admob.substring(admob.lastIndexOf(":") + 2,
							admob.length() - 3);
					shared.edit().putString("admob", CommonInfo.ADMOB).commit();
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					CommonInfo.ADMOB = shared.getString("admob", "");
					if (!new NetworkChecker(
							SplashActivity.this).checkNetIsAvailable()) {
						try {
							Thread.sleep(3000);
							if (CommonInfo.ADMOB == null) {
								CommonInfo.ADMOB = shared.getString("admob", "");
							}
							handler.sendEmptyMessage(0);
						} catch (InterruptedException rex) {// 休眠异常
							CommonInfo.ADMOB = shared.getString("admob", "");
							handler.sendEmptyMessage(0);
						}
					} else {
						CommonInfo.ADMOB = shared.getString("admob", "");
						handler.sendEmptyMessage(0);
					}
				}
			}
		}).start();
	}

}
