/*
 * Runs the main screen: a center container filled with views that ViewManager supplies by type
 * name, four bottom tab icons, and an ad banner. onCreate shows the home view. onClick turns each
 * tab tap into a state number and passes it to initBottom, which swaps the icons and, for tabs
 * 1–3, the center view. The static current and the field selected share that numbering, and
 * onKeyDown and onRestart read them back. Back either returns from state 21 to the category view
 * or opens a dialog whose exit button finishes every registered activity.
 */
package com.taobao.rally.a;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import c.j.c.CommonInfo;
import c.j.m.ViewManager;
import c.j.u.ServerDataLoader;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Host screen with four bottom tabs. Tabs 1–3 swap the view in the center container, and tab 4
 * opens the store. It is registered in CommonInfo.activities so the exit dialog can finish it.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	private RelativeLayout relativeLayout;
	private ImageView homeImage, categoryImage, centerImage, moreImage;
	private AdView adview;
	private ViewManager viewManager;

	/**
	 * Static, so every instance shares it. Unlike selected, it also takes 4 for the store tab, and
	 * onKeyDown treats 21 as a state whose back step returns to the category view (2).
	 */
	public static int current;
	// 选中的菜单的值
	public int selected;
	private SharedPreferences shared;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_main);
		// Added on every creation; removed when destroyed, and the exit dialog clears the list.
		CommonInfo.activities.add(MainActivity.this);
		// Both start at 1 to match the home view that initView adds. viewManager must be set
		// before initView, which asks it for that view, and initAd must follow setContentView
		// because it looks up ll_ad.
		current = 1;
		selected = 1;
		// 初始化管理器
		viewManager = ViewManager.getViewManager(this);
		// 初始化界面
		initView();
		// 初始化广告
		initAd();
	}

	/**
	 * Must run after setContentView, since every lookup reads the layout just set.
	 */
	private void initView() {
		homeImage = (ImageView) findViewById(R.id.over_view_home);
		categoryImage = (ImageView) findViewById(R.id.over_view_category);
		centerImage = (ImageView) findViewById(R.id.over_view_center);
		moreImage = (ImageView) findViewById(R.id.over_view_more);
		// 中间的容器
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_over_view_center);
		// 增加界面
		relativeLayout.addView(viewManager.getViewByType("home"));
	}

	/**
	 * The unit id comes from CommonInfo.ADMOB, which SplashActivity sets before starting this
	 * activity.
	 */
	private void initAd() {
		// SMART_BANNER sizes the banner to the screen width, and the request below carries no
		// extra targeting.
		adview = new AdView(this, AdSize.SMART_BANNER, CommonInfo.ADMOB);
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_ad);
		layout.addView(adview);

		AdRequest request = new AdRequest();
		adview.loadAd(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops this instance, so the exit dialog does not later call finish on a destroyed
		// activity.
		CommonInfo.activities.remove(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tabs 1–3 set both current and selected to the tab's number before redrawing.
		case R.id.over_view_bottom_home:
			current = 1;
			selected = 1;
			initBottom(current);
			break;
		case R.id.over_view_bottom_category:
			current = 2;
			selected = 2;
			initBottom(current);
			break;
		case R.id.over_view_bottom_center:
			current = 3;
			selected = 3;
			initBottom(current);
			break;
		// Tab 4 leaves selected at the last content tab. When the user comes back from the store,
		// onRestart shows that tab's icons again, and the center view was never replaced.
		case R.id.over_view_bottom_more:
			current = 4;
			initBottom(current);
			String strUri = "market://search?q=pub:Sample+Studio";
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The store search starts in its own task. The web fallback below builds a fresh
			// intent without this flag.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(strUri));
			try {
				this.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://market.android.com/search?q=pub:Sample+Studio"));
				this.startActivity(intent);
			}
			break;
		}

	}

	/**
	 * Re-applies the icon set of the last content tab, undoing the store icon that initBottom(4)
	 * showed; only selected values 1 to 3 are handled.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (selected == 1) {// 首页
			homeImage.setImageResource(R.drawable.tabmain);
			categoryImage.setImageResource(R.drawable.category_off);
			centerImage.setImageResource(R.drawable.personalcenter_off);
			moreImage.setImageResource(R.drawable.more_off);

		} else if (selected == 2) {// 分类
			homeImage.setImageResource(R.drawable.tanmain_off);
			categoryImage.setImageResource(R.drawable.category);
			centerImage.setImageResource(R.drawable.personalcenter_off);
			moreImage.setImageResource(R.drawable.more_off);

		} else if (selected == 3) {// 个人中心
			categoryImage.setImageResource(R.drawable.category_off);
			centerImage.setImageResource(R.drawable.personalcenter);
			moreImage.setImageResource(R.drawable.more_off);
		}
	}

	/**
	 * Tabs 1–3 rebuild the center container from ViewManager. Tab 4 changes only the icons and
	 * keeps the current view.
	 */
	public void initBottom(int currentSelected) {
		// Each content branch empties the container before adding, so it holds one view at a time.
		// For example, tapping category gives currentSelected 2, lights the category icon and
		// loads the "category" view.
		if (currentSelected == 1) {// 首页
			homeImage.setImageResource(R.drawable.tabmain);
			categoryImage.setImageResource(R.drawable.category_off);
			centerImage.setImageResource(R.drawable.personalcenter_off);
			moreImage.setImageResource(R.drawable.more_off);
			relativeLayout.removeAllViews();
			relativeLayout.addView(viewManager.getViewByType("home"));

		} else if (currentSelected == 2) {// 分类

			homeImage.setImageResource(R.drawable.tanmain_off);
			categoryImage.setImageResource(R.drawable.category);
			centerImage.setImageResource(R.drawable.personalcenter_off);
			moreImage.setImageResource(R.drawable.more_off);
			relativeLayout.removeAllViews();
			relativeLayout.addView(viewManager
					.getViewByType("category"));
		} else if (currentSelected == 3) {// 个人中心
			homeImage.setImageResource(R.drawable.tanmain_off);
			categoryImage.setImageResource(R.drawable.category_off);
			centerImage.setImageResource(R.drawable.personalcenter);
			moreImage.setImageResource(R.drawable.more_off);
			relativeLayout.removeAllViews();
			relativeLayout.addView(viewManager
					.getViewByType("center"));
		} else if (currentSelected == 4) {// 更多
			homeImage.setImageResource(R.drawable.tanmain_off);
			categoryImage.setImageResource(R.drawable.category_off);
			centerImage.setImageResource(R.drawable.personalcenter_off);
			moreImage.setImageResource(R.drawable.more);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A runBz of 1 becomes -1 on back; any other value is left as it is.
			if (ServerDataLoader.runBz == 1) {
				ServerDataLoader.runBz = -1;
			}

			// In state 21, back rebuilds the category view and sets the state to 2 instead of
			// showing the exit dialog.
			if (current == 21) {
				relativeLayout.removeAllViews();
				relativeLayout.addView(viewManager
						.getViewByType("category"));
				relativeLayout.invalidate();
				current = 2;
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(R.string.hello_user);
				alertDialog.setMessage(R.string.say_to_user);
				alertDialog.setIcon(R.drawable.icon);
				alertDialog.setNegativeButton(R.string.appraise, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens this package's store page through a market: URI, or through the
						// web page with a chooser when no app handles market: links.
						String strUri = "market://details?id="
								+ getPackageName();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(strUri));
						try {
							MainActivity.this.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+ getPackageName()));
							MainActivity.this.startActivity(Intent.createChooser(intent,getTitle()));
						}
					}
				});
				alertDialog.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// finish only queues each activity's destruction, so the onDestroy
						// removals run after this loop. The explicit clear empties the list right
						// away.
						for (Activity a : CommonInfo.activities) {
							a.finish();
						}
						CommonInfo.activities.clear();
						MainActivity.this.finish();
						((ActivityManager) MainActivity.this.getSystemService(ACTIVITY_SERVICE)).killBackgroundProcesses("com.jiagu.activity");
					}
				});
				alertDialog.create().show();
			}
		}
		// Returning true for every key consumes it, so back never runs the default finish and
		// leaves only through the dialog's exit button.
		return true;
	}

}
