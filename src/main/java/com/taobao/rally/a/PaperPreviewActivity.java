/*
 * Reads a position and a list of file names from the bundle extra, then pages through those saved
 * images with a FilePagerAdapter. The page listener and the previous and next buttons keep
 * position in step with the page on screen. Setting the wallpaper decodes the file for the current
 * name from PAPER_DIR. Sharing writes the bitmap held by pager.mCurrentView to the external cache
 * directory and offers it through a chooser. No handler or background thread is used, so all of
 * this work runs inside onClick on the UI thread.
 */
package com.taobao.rally.a;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.j.a.FilePagerAdapter;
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
import java.util.List;

/**
 * Shows the wallpapers already saved under CommonInfo.PAPER_DIR in a pager. Each list entry is a
 * bare file name inside that directory, and position is the index of the page on screen.
 */
public class PaperPreviewActivity extends Activity implements OnClickListener{
   
    private Button backBtn;
    private Button shareBtn;
    private ImageView purImage;
    private ImageView nextImage;
    private TextView paperImage;
    private int position; 
    private GalleryViewPager pager;
    private FilePagerAdapter adapter; 
    private List<String> list;
    private AdView adview;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_options);
		// The intent must carry a bundle extra named bundle that holds position and list.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		position = bundle.getInt("position");
		list = bundle.getStringArrayList("list");
		initView();
		initAd();
	}

	private void initAd(){
		adview = new AdView(this, AdSize.SMART_BANNER, CommonInfo.ADMOB);
		LinearLayout layout = (LinearLayout)findViewById(R.id.ll_ad);
        layout.addView(adview);
	    adview.loadAd(new AdRequest());
	}
	
	
	private void initView() {
		backBtn =  (Button) findViewById(R.id.btn_back);
		backBtn.setText(R.string.back);
		shareBtn =  (Button) findViewById(R.id.btn_share); 
		backBtn.setVisibility(View.VISIBLE);
		shareBtn.setVisibility(View.VISIBLE);
		purImage = (ImageView) findViewById(R.id.pur_image);
		nextImage = (ImageView) findViewById(R.id.next_image);
		paperImage = (TextView) findViewById(R.id.paper_setting);
		backBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		purImage.setOnClickListener(this);
		nextImage.setOnClickListener(this);
		paperImage.setOnClickListener(this);
		pager = (GalleryViewPager) findViewById(R.id.pager);
		pager.setOffscreenPageLimit(0);
		// Page i of the adapter shows list.get(i), the same index stored in position.
		adapter = new FilePagerAdapter(this, list);
		pager.setAdapter(adapter);
		pager.setCurrentItem(position);
		pager.setPageMargin(40);
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				position = arg0;            //向后翻页，向前翻页的位置
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.paper_setting:   //设为壁纸
			try {
				// The image is decoded again from PAPER_DIR through FileUtil.getBitmap instead of
				// taking the pager's bitmap, and an IOException from setWallpaper shows the error
				// toast.
				setWallpaper(FileUtil.getBitmap(CommonInfo.PAPER_DIR + File.separator + list.get(position)));
				Toast.makeText(this, R.string.set_paper_ok,Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				Toast.makeText(this, R.string.set_paper_error,Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_share:   //分享
			File path = PaperPreviewActivity.this.getExternalCacheDir();
			FileOutputStream outFile = null;
			try {
				// The cache copy reuses the saved file name, so a.jpg is written as a.jpg in the
				// cache directory and replaces any earlier copy of that name.
				outFile = new FileOutputStream(new File(path, list.get(position)));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				Toast.makeText(this, R.string.loading_error,Toast.LENGTH_SHORT).show();
				break;
			} 
			pager.mCurrentView.paperBitmap.compress(Bitmap.CompressFormat.PNG, 100, outFile);
			try {
				outFile.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		
			// The URI points at the cache copy just written, not at the file in PAPER_DIR.
			Uri picUri = Uri.fromFile(new File(path, list.get(position)));  
			Intent intent=new Intent(Intent.ACTION_SEND); 
			intent.setType("image/*");  
			intent.putExtra(Intent.EXTRA_STREAM, picUri);  
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));  //邮件、彩信中使用
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_subject) + "https://play.google.com/store/apps/details?id=" + getPackageName()); 
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, getTitle()));  
			break;
		case R.id.pur_image:
			// The buttons keep the pager's bounds: no move below 0 or past list.size() - 1, and a
			// toast is shown at either end.
			if(position == 0){
				Toast.makeText(this, R.string.first_paper,Toast.LENGTH_SHORT).show();
				break;
			}
			position--;
			pager.setCurrentItem(position);
			break;
		case R.id.next_image:
			if(position == list.size() - 1){
				Toast.makeText(this, R.string.last_paper,Toast.LENGTH_SHORT).show();
				break;
			}
			position++;
			pager.setCurrentItem(position);
			break;
		}			
		
	}


}
