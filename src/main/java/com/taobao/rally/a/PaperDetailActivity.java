/*
 * Builds full image URLs from the shared paper list, shows them in a GalleryViewPager, and keeps
 * the field position in step with the page on screen through the page listener and the previous
 * and next buttons. On every page change, initCollection checks whether a file named after the
 * URL's last path segment already sits in PAPER_DIR and sets the collect checkbox to match. Saving
 * runs on the UI thread, while setting the wallpaper and sharing run on new threads that report
 * back through the handler. The bitmap saved, set or shared is always the one held by
 * pager.mCurrentView.
 */
package com.taobao.rally.a;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.j.a.GalleryViewPager;
import c.j.a.UrlPagerAdapter;
import c.j.b.Paper;
import c.j.c.CommonInfo;
import c.j.u.FileUtil;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the remote wallpapers described by CommonInfo.paperList. The current page can be
 * saved to PAPER_DIR, set as the wallpaper, or shared.
 */
public class PaperDetailActivity extends Activity implements OnClickListener{
   
    private Button backBtn;
    private Button shareBtn;
    private CheckBox collectionBtn;
    private ImageView purImage;
    private ImageView nextImage;
    private TextView paperImage;
    private int position; 
    private GalleryViewPager pager;
    private UrlPagerAdapter adapter; 
    private List<String> list;
    private AdView adview;
    private List<Paper> paperList;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_options);
		// CommonInfo.paperList is shared static state and must be filled before this activity
		// starts.
		paperList = CommonInfo.paperList;
		Intent intent = getIntent();
		// The start index defaults to 0. It indexes list, which drops null papers, so it lines up
		// with paperList only when paperList holds no nulls.
		position = intent.getIntExtra("position",0);
		initList();
		initView();
		initAd();
		// initCollection reads list and collectionBtn, so it must run after initList and initView.
		initCollection();
	}
    
	/**
	 * Prefixes each non-null paper's wPath with a fixed server base to form the page URLs, so list
	 * may be shorter than paperList.
	 */
	private void initList() {
		list = new ArrayList<String>();
		for(Paper paper : paperList){
			if(paper != null){
				String url = paper.getwPath();
				url = "http://www.wallpapers.example:8080/" + url;
				list.add(url);
			}
		}
	}

	private void initAd(){
		// Puts a smart banner using the CommonInfo.ADMOB id into the ll_ad container and requests
		// an ad at once.
		adview = new AdView(this, AdSize.SMART_BANNER, CommonInfo.ADMOB);
		LinearLayout layout = (LinearLayout)findViewById(R.id.ll_ad);
        layout.addView(adview);
	    adview.loadAd(new AdRequest());
	}
	
	
	private void initView() {
		backBtn =  (Button) findViewById(R.id.btn_back);
		backBtn.setText(R.string.back);
		shareBtn =  (Button) findViewById(R.id.btn_share); 
		collectionBtn =  (CheckBox) findViewById(R.id.btn_collection); 
		backBtn.setVisibility(View.VISIBLE);
		shareBtn.setVisibility(View.VISIBLE);
		collectionBtn.setVisibility(View.VISIBLE);
		purImage = (ImageView) findViewById(R.id.pur_image);
		nextImage = (ImageView) findViewById(R.id.next_image);
		paperImage = (TextView) findViewById(R.id.paper_setting);
		backBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		collectionBtn.setOnClickListener(this);
		purImage.setOnClickListener(this);
		nextImage.setOnClickListener(this);
		paperImage.setOnClickListener(this);
		pager = (GalleryViewPager) findViewById(R.id.pager);
		pager.setOffscreenPageLimit(0);
		// The adapter gets the URL list, so page i shows list.get(i), the same index kept in
		// position.
		adapter = new UrlPagerAdapter(this, list);
		pager.setAdapter(adapter);
		pager.setCurrentItem(position);
		pager.setPageMargin(40);
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				position = arg0;            //向后翻页，向前翻页的位置
				// Share may still be disabled by a share started on the previous page, so it is
				// enabled again here before the collect state is refreshed for the new index.
				shareBtn.setClickable(true);
				initCollection();
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			
		});
	}
	
	/**
	 * The file name is the text after the last slash of the current URL, so a URL ending in
	 * /walls/a.jpg is checked as PAPER_DIR/a.jpg. A saved file locks the checkbox with the
	 * downloaded drawable, and a missing one leaves it clickable for a save.
	 */
	private void initCollection() {
		String url = list.get(position) ;
		String name =  url.substring(url.lastIndexOf("/") + 1);
		boolean exist = FileUtil.fileExist(CommonInfo.PAPER_DIR + File.separator + name);
		//已经下载了
		if(exist){
			collectionBtn.setClickable(false);
			collectionBtn.setButtonDrawable(R.drawable.collection_down);
		}else{
			//没有下载
			collectionBtn.setButtonDrawable(R.drawable.collection);
			collectionBtn.setClickable(true);
		} 
	}
	/**
	 * Previous and next change position directly and then call setCurrentItem, while swipes update
	 * it through the page listener.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_collection:   //收藏，下载
			Toast.makeText(this, R.string.downing ,Toast.LENGTH_SHORT).show();
			// Without mounted external storage nothing is written, and the save ends after a
			// toast.
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(PaperDetailActivity.this, R.string.no_sdcard ,Toast.LENGTH_SHORT).show();
				break;
			}
			File f1 = new File(CommonInfo.PAPER_DIR);
			if(!f1.exists()){
				f1.mkdirs();
			}else if(!f1.isDirectory()){
				f1.mkdir();
			}
			String url = list.get(position) ;
			String name =  url.substring(url.lastIndexOf("/") + 1);
			File file = new File(CommonInfo.PAPER_DIR,name);
			FileOutputStream outFile = null;
			try {
				outFile = new FileOutputStream(file);
				// PNG is lossless, so the quality argument of 0 does not change the saved image.
				pager.mCurrentView.paperBitmap.compress(Bitmap.CompressFormat.PNG, 0, outFile);
				outFile.close();
				Toast.makeText(this, R.string.download_ok ,Toast.LENGTH_SHORT).show();
				// Running initCollection again after a good write switches the checkbox to its
				// downloaded, unclickable state.
				initCollection();
			} catch (Exception e1) {
				// Closes and removes a partly written file so that initCollection does not mark
				// this wallpaper as downloaded.
				try {
					if (outFile != null) outFile.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				file.delete();
				Toast.makeText(this, R.string.wait ,Toast.LENGTH_SHORT).show();
			} 
			break;
		case R.id.paper_setting:   //设为壁纸
			Toast.makeText(this, R.string.set_paper_ing ,Toast.LENGTH_SHORT).show();
			// setWallpaper runs off the UI thread, and UI changes go through the handler.
			// PAPER_SETTING disables the button, PAPER_SETTING_OK reports success and
			// PAPER_SETTING_ERROR reports an IO failure.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						handler.sendEmptyMessage(CommonInfo.PAPER_SETTING);
						setWallpaper(pager.mCurrentView.paperBitmap);
						handler.sendEmptyMessage(CommonInfo.PAPER_SETTING_OK);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(CommonInfo.PAPER_SETTING_ERROR);
					} catch (Exception e) {
						paperImage.setClickable(true);
						handler.sendEmptyMessage(CommonInfo.LOADING);
					}
				}
			}).start();
			break;
		case R.id.btn_share:   //分享
			// Writes the share file off the UI thread. SHARE disables share, LOADING_ERROR means
			// the file could not be created, LOADING covers any other failure, and SHARING
			// re-enables share once the chooser is started.
			new Thread(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(CommonInfo.SHARE);
					File path = PaperDetailActivity.this.getExternalCacheDir();
					// The cache file takes the URL's last segment as its name, so sharing the same
					// page again overwrites the earlier copy.
					File f = new File(path,list.get(position).substring(list.get(position).lastIndexOf("/") + 1));
					FileOutputStream outFileShare = null;
					try {
						outFileShare = new FileOutputStream(f);
						pager.mCurrentView.paperBitmap.compress(Bitmap.CompressFormat.PNG, 100, outFileShare);
						outFileShare.close();
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
						handler.sendEmptyMessage(CommonInfo.LOADING_ERROR);
						return;
					}catch (Exception e1) {
						try {
							if (outFileShare != null) outFileShare.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
						handler.sendEmptyMessage(CommonInfo.LOADING);
						return;
					}
				
					Uri picUri = Uri.fromFile(f);  
					Intent intent=new Intent(Intent.ACTION_SEND); 
					intent.setType("image/*");  
					intent.putExtra(Intent.EXTRA_STREAM, picUri);  
					intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));  //邮件、彩信中使用
					intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_subject) + "https://play.google.com/store/apps/details?id=" + getPackageName()); 
				    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(intent, getTitle()));  
					handler.sendEmptyMessage(CommonInfo.SHARING);
				} 
			}).start();
			break;
		case R.id.pur_image:
			// Going back stops at index 0 with a toast. Next stops the same way at list.size() -
			// 1, so with five pages it stops at index 4.
			if(position == 0){
				Toast.makeText(this, R.string.first_paper,Toast.LENGTH_SHORT).show();
				break;
			}
			position--;
			pager.setCurrentItem(position);
			initCollection();
			break;
		case R.id.next_image:
			if(position == list.size() - 1){
				Toast.makeText(this, R.string.last_paper,Toast.LENGTH_SHORT).show();
				break;
			}
			position++;
			pager.setCurrentItem(position);
			initCollection();
			break;
		}			
		
	}
	

    /**
     * The handler is built with the no-argument constructor while the activity is created on the
     * main thread, so it binds to the main looper and handleMessage runs where button and toast
     * calls belong. Each message only sets share or the wallpaper control clickable or not, and
     * some also show a toast.
     */
    private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case CommonInfo.LOADING:
				shareBtn.setClickable(true);
				Toast.makeText(PaperDetailActivity.this, R.string.loading, Toast.LENGTH_SHORT).show();
				break;
			case CommonInfo.LOADING_ERROR:
				shareBtn.setClickable(true);
				Toast.makeText(PaperDetailActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
				break;
			case CommonInfo.SHARE:
				Toast.makeText(PaperDetailActivity.this, R.string.sharing, Toast.LENGTH_SHORT).show();
				shareBtn.setClickable(false);
				break;
			case CommonInfo.SHARING:
				shareBtn.setClickable(true);
				break;
			case CommonInfo.PAPER_SETTING:
				paperImage.setClickable(false);
				break;
			case CommonInfo.PAPER_SETTING_ERROR:
				paperImage.setClickable(true);
				Toast.makeText(PaperDetailActivity.this, R.string.set_paper_error, Toast.LENGTH_SHORT).show();
				break;
			case CommonInfo.PAPER_SETTING_OK:
				paperImage.setClickable(true);
				Toast.makeText(PaperDetailActivity.this, R.string.set_paper_ok, Toast.LENGTH_SHORT).show();
				break;
			}
		}
    	
    };
	
}
