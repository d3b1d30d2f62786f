/*
 * Builds the category screen: a fixed two-row list, wallpaper then ring, above a FrameLayout. A
 * tap creates a ServerDataLoader for the matching category API and passes it that frame and the
 * tapped row. The loader's result list then replaces the frame's content, and the row stays
 * highlighted while loading. getView inflates a new layout on each call.
 */
package c.j.v;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import c.j.u.ServerDataLoader;

import com.taobao.rally.a.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>
 * 功能：分类视图
 */
public class CategoryView implements AdapterView.OnItemClickListener {
	private LayoutInflater inflater;
	private Context context;
	private View view;
	private TextView centerText;
	private ListView listView;
	private List<Map<String, Object>> list;
	private FrameLayout frameLayout;

	public CategoryView(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public View getView() {
		this.initView();
		return this.view;
	}

	public void initView() {

		// initView replaces the fields, so frameLayout always points into the latest inflated
		// view. A tap in an older view still loads into the newest frame.
		view = inflater.inflate(R.layout.category_view, null);
		centerText = (TextView) view.findViewById(R.id.title_center);
		centerText.setText(context.getString(R.string.category));
		frameLayout = (FrameLayout) view.findViewById(R.id.category_frame);
		listView = (ListView) view.findViewById(R.id.category_list);

		// The keys image and cate_name must match the map keys in getData. image holds a drawable
		// id, which SimpleAdapter binds to the ImageView.
		SimpleAdapter listAdapter = new SimpleAdapter(context, getData(),
				R.layout.category_item, new String[] { "image", "cate_name" },
				new int[] { R.id.cate_img, R.id.cate_name });
		this.listView.setAdapter(listAdapter);
		this.listView.setOnItemClickListener(this);
	}

	private List<Map<String, Object>> getData() {

		// Row order fixes the positions that onItemClick tests: 0 is wallpaper, 1 is ring.
		list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("image", R.drawable.category_wallpager);
		map.put("cate_name", context.getString(R.string.wallpaper));
		list.add(map);
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("image", R.drawable.categorysound);
		map1.put("cate_name", context.getString(R.string.ring));
		list.add(map1);
		return list;
	}

	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {

		if (position == 0) {
			// A new loader per click. Its constructor needs a Looper thread and a non-empty
			// CommonInfo.activities. A null pairs list is replaced inside.
			ServerDataLoader service = new ServerDataLoader(context);
			service.getInfoFromServer("getCategoryInfo",frameLayout, view, null);
		} else if (position == 1) {
			ServerDataLoader service = new ServerDataLoader(context);
			service.getInfoFromServer("getToneCategoryInfo",frameLayout, view, null);
		}

	}

}
