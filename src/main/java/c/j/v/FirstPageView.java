/*
 * Builds the recommendation page: it inflates first_page, sets its title, and fills its ListView
 * with an ImageAdapter over the file names in the smallimages asset folder. getView rebuilds the
 * view and the list on each call.
 */
package c.j.v;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import c.j.a.ImageAdapter;

import com.taobao.rally.a.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ParserError")
/**
 * <p>
 * 功能：推荐页面
 */
public class FirstPageView {
	private LayoutInflater inflater;
	private Context context;
	private View view;
	public String[] imgNames;
	private List arrayList;
	private ImageAdapter listAdapter;
	private TextView tuijianText;
	private ListView listView;

	public FirstPageView(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public View getView() {
		this.setUpView();
		return view;
	}

	private void setUpView() {
		view = inflater.inflate(R.layout.first_page, null);
		tuijianText = (TextView) view.findViewById(R.id.title_center);
		tuijianText.setText(R.string.recommond);
		tuijianText.setVisibility(View.VISIBLE);
		listView = (ListView) view.findViewById(R.id.img_list);
		listView.setSelector(R.drawable.hide_listview_yellow_selector);
		this.initList();
		listAdapter = new ImageAdapter(
				context, arrayList);
		listView.setAdapter(listAdapter);
	}

	private void initList() {
		AssetManager assetManager = context.getAssets();
		try {
			// AssetManager.list gives bare file names inside smallimages, not full paths.
			imgNames = assetManager.list("smallimages");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The raw list copies the names one for one in array order. imgNames also stays public for
		// other callers.
		arrayList = new ArrayList();
		for (int i = 0; i < imgNames.length; i++) {
			arrayList.add(imgNames[i]);
		}
	}

}
