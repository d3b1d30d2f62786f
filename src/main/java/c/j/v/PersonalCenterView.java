/*
 * Builds the personal center screen with two rows, my wallpapers and my ringtones. A tap opens
 * PaperActivity or RingActivity, but only when external storage is mounted. Otherwise it shows a
 * toast and opens nothing.
 */
package c.j.v;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.rally.a.R;
import com.taobao.rally.a.PaperActivity;
import com.taobao.rally.a.RingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>
 * 功能：个人中心
 */
public class PersonalCenterView implements AdapterView.OnItemClickListener {
	private LayoutInflater inflater;
	private Context context;
	private View view;
	private TextView centerText;
	private ListView listView;
	private List<Map<String, Object>> list;

	public PersonalCenterView(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public View getView() {
		this.initView();
		return this.view;
	}

	public void initView() {

		// Reuses the category layout and its category_list id; only the title text differs.
		view = inflater.inflate(R.layout.category_view, null);
		centerText = (TextView) view.findViewById(R.id.title_center);
		centerText.setText(R.string.personal_center);
		listView = (ListView) view.findViewById(R.id.category_list);

		SimpleAdapter listAdapter = new SimpleAdapter(context, getData(),
				R.layout.category_item, new String[] { "image", "cate_name" },
				new int[] { R.id.cate_img, R.id.cate_name });
		this.listView.setAdapter(listAdapter);
		this.listView.setOnItemClickListener(this);
	}

	/**
	 * Positions follow insertion order, 0 for wallpapers and 1 for ringtones, matching
	 * onItemClick. Both rows reuse the icons of the category screen.
	 */
	private List<Map<String, Object>> getData() {

		list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("image", R.drawable.category_wallpager);
		map.put("cate_name", context.getString(R.string.my_papaer));
		list.add(map);
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("image", R.drawable.categorysound);
		map1.put("cate_name", context.getString(R.string.my_ring));
		list.add(map1);
		return list;
	}

	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// Built before the storage check and used only in the mounted branch.
		Intent intent = new Intent();
		// 判断是否存在SDCARD
		if (!Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, R.string.no_sdcard, Toast.LENGTH_SHORT).show();

		} else {
			// A position other than 0 or 1 does nothing.
			if (position == 0) {
				intent.setClass(context, PaperActivity.class);
				context.startActivity(intent);
			} else if (position == 1) {
				intent.setClass(context, RingActivity.class);
				context.startActivity(intent);
			}
		}
	}

}
