/*
 * Shows the wallpapers bundled in the assets folder "bigimages" in a swipeable pager, starting at
 * the index given by the launching intent's "position" extra. The fields position and fileName
 * track the page on screen. The page listener, the previous and next arrows and the collection
 * checkbox all update them, then call initCollection to redraw the checkbox from whether that file
 * already exists in the collection directory. Saving to the collection happens on the UI thread;
 * setting the wallpaper and sharing run on worker threads that report back through the handler, so
 * button state and toasts change on the UI thread.
 */
package com.taobao.rally.a;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.j.a.AssetPagerAdapter;
import c.j.a.GalleryViewPager;
import c.j.c.CommonInfo;
import c.j.u.FileUtil;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 壁纸详情界面
 */
public class ImageOptionsActivity extends Activity {
	private Button backBtn, shareBtn;
	private CheckBox collectionBtn;
	private ImageView purImage, nextImage;
	private TextView paperImage;
	/**
	 * Index into imgNames of the page shown; onPageSelected and the arrow buttons keep it in step
	 * with the pager.
	 */
	private int position;
	private GalleryViewPager pager;
	private AssetPagerAdapter pagerAdapter;
	/**
	 * Holds the most recent decode; if opening a later asset throws, getImageFromAssetsFile
	 * returns this earlier value, which is null before any decode.
	 */
	private Bitmap bitMap;
	private AssetManager assets;
	/**
	 * Both arrays come from the same asset listing, so one index names the same image in each.
	 * imgs feeds the adapter and the share file name; imgNames feeds the collection and wallpaper
	 * names.
	 */
	private String[] imgs,imgNames;
	private String fileName;
	private AdView adview;

	/**
	 * android handler 处理器
	 */
	private Handler handler = new Handler() {
		// Message codes: PAPER_SETTING disables the wallpaper button while it is being set,
		// PAPER_SETTING_ERROR and PAPER_SETTING_OK re-enable it with a failure or success toast,
		// and SHARE to LOADING_ERROR handle the share button.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CommonInfo.PAPER_SETTING:
				paperImage.setClickable(false);
				break;
			case CommonInfo.PAPER_SETTING_ERROR:
				paperImage.setClickable(true);
				Toast.makeText(ImageOptionsActivity.this, R.string.set_paper_error,
						Toast.LENGTH_SHORT).show();
				break;
			case CommonInfo.PAPER_SETTING_OK:
				paperImage.setClickable(true);
				Toast.makeText(ImageOptionsActivity.this, R.string.set_paper_ok,
						Toast.LENGTH_SHORT).show();
				break;
			case CommonInfo.SHARE:
				Toast.makeText(ImageOptionsActivity.this, R.string.sharing,
						Toast.LENGTH_SHORT).show();
				
				shareBtn.setClickable(false);
				break;
			case CommonInfo.SHARING:
				// Without a break, SHARING falls through into LOADING, so starting a share also
				// shows the loading toast.
				shareBtn.setClickable(true);
			case CommonInfo.LOADING:
				shareBtn.setClickable(true);
				Toast.makeText(ImageOptionsActivity.this, R.string.loading,
						Toast.LENGTH_SHORT).show();
				break;
			case CommonInfo.LOADING_ERROR:
				shareBtn.setClickable(true);
				Toast.makeText(ImageOptionsActivity.this, R.string.loading_error,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * android oncreate方法
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		assets = this.getAssets();
		try {
			// The listing gives the file names in the order the pager shows them, so the intent's
			// index picks the same name here.
			imgNames = assets.list("bigimages");
		} catch (IOException e) {
			e.printStackTrace();
		}
		setContentView(R.layout.image_options);

		// Defaults to 0, the first image, when the extra is absent.
		position = getIntent().getIntExtra("position", 0);
		fileName = imgNames[position]; 
		try {
			imgs = assets.list("bigimages");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// initView needs imgs for the adapter and fileName for its first initCollection call, so
		// it runs after both are set.
		initView();
		initAd();
	}
	
	/**
	 * 初始化广告
	 */
	private void initAd(){
		// 初始化广告
		adview = new AdView(this, AdSize.SMART_BANNER,
				CommonInfo.ADMOB);
		// The banner goes into the ll_ad layout from image_options, so setContentView must run
		// before this.
		LinearLayout fatherLayout = (LinearLayout) findViewById(R.id.ll_ad);
		fatherLayout.addView(adview);
		AdRequest request = new AdRequest();
		adview.loadAd(request);
	}

	/**
	 * 拿到信息的资源信息
	 * 
	 * @param fileName
	 *            资源文件的名字
	 * @return 当前位图
	 */
	private synchronized Bitmap getImageFromAssetsFile(String fileName) {
		// The method is synchronized because the checkbox handler on the UI thread and the
		// wallpaper worker can both call it, and both write bitMap.
		AssetManager am = getResources().getAssets();
		try {
			// Names are relative to the bigimages folder, so "a.jpg" opens "bigimages/a.jpg".
			InputStream is = am.open("bigimages/" + fileName);
			bitMap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitMap;
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		backBtn = (Button) findViewById(R.id.btn_back);
		shareBtn = (Button) findViewById(R.id.btn_share);
		collectionBtn = (CheckBox) findViewById(R.id.btn_collection);

		backBtn.setOnClickListener(new Listener());
		shareBtn.setOnClickListener(new Listener());
		// Sets the checkbox icon and clickability for the starting image before the listener is
		// attached.
		initCollection();
		collectionBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							Toast.makeText(ImageOptionsActivity.this,
									R.string.no_sdcard, Toast.LENGTH_SHORT)
									.show();
						} else {
							// Only checking saves; unchecking does nothing. After a save,
							// initCollection makes the box unclickable, so the same file is not
							// written twice.
							if (isChecked) {
								// Reads the page from the pager, then stores the decoded asset in
								// PAPER_DIR under its own name, which is the path initCollection
								// tests.
								position = pager.getCurrentItem();
								fileName = imgNames[position];
								FileUtil.storeInSD(getImageFromAssetsFile(fileName),
										CommonInfo.PAPER_DIR,
										fileName);

								initCollection();
								Toast.makeText(ImageOptionsActivity.this,
										R.string.download_ok,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		backBtn.setText(R.string.back);
		backBtn.setVisibility(View.VISIBLE);
		shareBtn.setVisibility(View.VISIBLE);
		collectionBtn.setVisibility(View.VISIBLE);

		purImage = (ImageView) findViewById(R.id.pur_image);
		nextImage = (ImageView) findViewById(R.id.next_image);

		purImage.setOnClickListener(new Listener());
		nextImage.setOnClickListener(new Listener());
		paperImage = (TextView) findViewById(R.id.paper_setting);
		paperImage.setOnClickListener(new Listener());
		pager = (GalleryViewPager) findViewById(R.id.pager);
		pagerAdapter = new AssetPagerAdapter(this, imgs);
		pager.setAdapter(pagerAdapter);
		// Opens the pager on the image chosen in the launching screen instead of the first one.
		pager.setCurrentItem(position);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int arg0) {

			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			// Re-enables the share and arrow buttons, which may have been disabled at an end of
			// the list or during a share, then recomputes the collection state for the new page.
			public void onPageSelected(int arg0) {
				shareBtn.setClickable(true);
				purImage.setClickable(true);
				nextImage.setClickable(true);
				position = arg0;
				fileName = imgNames[position];
				initCollection();
			}
		});

	}

	/**
	 * 初始化收藏按钮
	 */
	private void initCollection() {
		// An image counts as collected when a file with the same name exists in PAPER_DIR, so
		// "a.jpg" is checked as PAPER_DIR/a.jpg.
		if (FileUtil.fileExist(CommonInfo.PAPER_DIR
				+ File.separator
				+ fileName)) {
			collectionBtn.setClickable(false);
			collectionBtn.setButtonDrawable(R.drawable.collection_down);
		} else {
			collectionBtn.setButtonDrawable(R.drawable.collection);
			collectionBtn.setClickable(true);
		}

	}

	/**
	 * 界面摧毁的时候方法
	 */
	protected void onDestroy() {
		super.onDestroy();
		pagerAdapter = null;
		// adview is created in onCreate by initAd and is destroyed together with the activity.
		adview.destroy();
	}

	/**
	 * 监听类
	 */
	private class Listener implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				ImageOptionsActivity.this.finish();
				break;
			case R.id.btn_share:
				// Sends SHARING before the thread starts, which also shows the loading toast
				// through the fall-through in the handler.
				handler.sendEmptyMessage(CommonInfo.SHARING);
				new Thread(new Runnable() {
					
					public void run() {
						// The worker writes the bitmap of the page on screen as a PNG at quality
						// 100 into the app's external cache directory, using the image's asset
						// name. It then hands that file's URI to an ACTION_SEND chooser.
						position = pager.getCurrentItem();
						
						File dir = getExternalCacheDir();
						FileOutputStream fos = null;
						
						try {
							fos = new FileOutputStream(new File(dir, imgs[position]));
						} catch (FileNotFoundException e) {
							// If the cache file cannot be opened, the worker reports LOADING_ERROR
							// and returns before any intent is built.
							handler.sendEmptyMessage(CommonInfo.LOADING_ERROR);
							return ;
						}
						
						pager.mCurrentView.paperBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						Uri uri = Uri.fromFile(new File(dir,imgs[position]));
						
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/*");
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
						intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharemsg)
												+ "https://play.google.com/store/apps/details?id=" + getPackageName());
						// The chooser is started from the worker thread, outside any activity call
						// on the UI thread, and the intent carries FLAG_ACTIVITY_NEW_TASK.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ImageOptionsActivity.this.startActivity(Intent.createChooser(intent, getTitle()));						
					}
				}).start();

				break;
			case R.id.paper_setting:
				Toast.makeText(ImageOptionsActivity.this, R.string.set_paper_ing,
						Toast.LENGTH_SHORT).show();
				// Disables the button until PAPER_SETTING_ERROR or PAPER_SETTING_OK arrives, so a second tap cannot start
				// another wallpaper thread while one is running.
				handler.sendEmptyMessage(CommonInfo.PAPER_SETTING);
				// The page is read here, on the UI thread; the worker writes none of the fields
				// that the UI thread reads.
				final String name = imgNames[pager.getCurrentItem()];
				new Thread(new Runnable() {

					public void run() {
						try {
							setWallpaper(getImageFromAssetsFile(name));
							handler.sendEmptyMessage(CommonInfo.PAPER_SETTING_OK);
						} catch (IOException e) {
							handler.sendEmptyMessage(CommonInfo.PAPER_SETTING_ERROR);
						}
					}
				}).start();
				break;
			case R.id.pur_image:
				initCollection();
				// Index 0 is the first image: the previous arrow is disabled and a toast is shown
				// instead of moving.
				if (position == 0) {
					purImage.setClickable(false);
					Toast.makeText(ImageOptionsActivity.this, R.string.first_paper,
							Toast.LENGTH_SHORT).show();
				} else {
					nextImage.setClickable(true);
					// For example, from index 3 this moves to 2. setCurrentItem also fires
					// onPageSelected, which sets the same position and redraws the collection
					// state.
					--position;
					fileName = imgNames[position];
					pager.setCurrentItem(position);
					initCollection();
				}

				break;
			case R.id.next_image:
				initCollection();
				// The last index is imgNames.length - 1, so 9 for ten images; at that index the
				// next arrow is disabled instead of moving.
				if (position == imgNames.length - 1) {
					nextImage.setClickable(false);
					Toast.makeText(ImageOptionsActivity.this, R.string.last_paper,
							Toast.LENGTH_SHORT).show();
				} else {
					++position;
					purImage.setClickable(true);
					pager.setCurrentItem(position);
					fileName = imgNames[position];
					initCollection();
				}

				break;
			}
		}
	}

}
