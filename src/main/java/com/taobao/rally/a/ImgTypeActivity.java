/*
 * Shows a JSON list of papers, passed in by the launching intent, ten per page in a ListView, with
 * back and next buttons that step through the pages. onCreate reads the title and the JSON, then
 * initView parses the JSON into allList, publishes it as CommonInfo.paperList, fills currentList
 * with page one and works out the page count. Each page change updates currentPage, refills
 * currentList through initList and getEnd, and installs a new adapter. A banner ad goes into ll_ad
 * and is destroyed along with the activity.
 */
package com.taobao.rally.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import c.j.a.OnlineImageAdapter;
import c.j.b.Paper;
import c.j.c.CommonInfo;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ImgTypeActivity extends Activity implements OnClickListener {
	private final int pageCount = 10;
	private String result;
	private String cName;
	private ListView imgList;
	private Button backBtn;
	private Button nextBtn;
	private AdView adview;
	private TextView titleText;
	private TextView currentText;
	private TextView allCountText;
	private int currentPage;
	private int totalPages;
	private List<Paper> papers;
	private List<Paper> currentList;
	private List<Paper> allList;
	private Gson gson;
	private Intent intent;
	private OnlineImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_type);

		intent = getIntent();
		currentPage = 1;
		// The launcher must supply a "bundle" extra holding "cName" (the title) and "result" (a
		// JSON array of Paper). Both are read here, before initView needs them.
		Bundle bundle = intent.getBundleExtra("bundle");
		cName = bundle.getString("cName");
		result = bundle.getString("result");
		gson = new Gson();
		initView();
		initAd();
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.title_center);
		imgList = (ListView) findViewById(R.id.lv_img);
		currentText = (TextView) findViewById(R.id.tv_current);
		allCountText = (TextView) findViewById(R.id.tv_total);

		titleText.setText(cName);

		// The parsed list stays fixed for the activity's life. Each page is cut from it, and the
		// same list object is shared through CommonInfo.
		allList = gson.fromJson(result,new TypeToken<List<Paper>>() {}.getType());
		CommonInfo.paperList = allList;
		currentList = new ArrayList<Paper>();
		initList();
		currentText.setText(String.valueOf(currentPage));

		// Ceiling division over pageCount. For 25 papers, 25 % 10 is 5, so the page count is 25 /
		// 10 + 1 = 3. For exactly 20 papers it is 2. An empty list gives 0.
		if (allList.size() % pageCount == 0) {
			totalPages = allList.size() / pageCount;
		} else {
			totalPages = (allList.size() / pageCount) + 1;
		}
		allCountText.setText(String.valueOf(totalPages));

		backBtn = (Button) findViewById(R.id.iv_bk_btn);
		nextBtn = (Button) findViewById(R.id.iv_next_btn);

		backBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);

		adapter = new OnlineImageAdapter(this, currentList);
		adapter.setCurrentPage(currentPage);
		imgList.setAdapter(adapter);
	}

	private void initAd() {
		adview = new AdView(this, AdSize.SMART_BANNER, CommonInfo.ADMOB);
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_ad);
		layout.addView(adview);
		adview.loadAd(new AdRequest());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adview.destroy();
	}

	/**
	 * Rebuilds currentList in place from the slice for currentPage. The adapter is given
	 * currentList, not the subList view of allList.
	 */
	private void initList() {
		currentList.clear();
		// Page n starts at index (n - 1) * 10. On page 3 of 25 papers this copies indices 20 up
		// to, but not including, 25.
		papers = allList.subList((currentPage - 1) * pageCount, getEnd());
		for (Paper paper : papers) {
			currentList.add(paper);
		}
	}

	/**
	 * Gives the exclusive end index of the current page, capped at the list size. For 25 papers,
	 * page 2 ends at 20 and page 3 ends at 25 rather than 30.
	 */
	private int getEnd() {
		int result = allList.size();
		if (currentPage * pageCount < result) {
			result = currentPage * pageCount;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_bk_btn:
			if (currentPage != 1) {
				currentPage = currentPage - 1;
				currentText.setText(String.valueOf(currentPage));
				initList();

				// A fresh adapter is built and told the new page number, instead of notifying the
				// old one.
				adapter = new OnlineImageAdapter(this, currentList);
				adapter.setCurrentPage(currentPage);
				imgList.setAdapter(adapter);
			}
			break;
		case R.id.iv_next_btn:
			// totalPages caps forward movement, so the last slice always starts inside allList.
			if (currentPage < totalPages) {
				currentPage = currentPage + 1;
				currentText.setText(String.valueOf(currentPage));
				initList();
				
				adapter = new OnlineImageAdapter(this, currentList);
				adapter.setCurrentPage(currentPage);
				imgList.setAdapter(adapter);
			}
			break;
		}
	}
}
