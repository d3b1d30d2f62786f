/*
 * Lists ring categories as plain text rows, one per category, each showing the category's name;
 * getItem returns the category itself.
 */
package c.j.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import c.j.b.RingCategory;

import com.taobao.rally.a.R;

import java.util.List;

/**
 * 铃声类目的adapter
 *
 */
public class RingCategoryAdapter extends BaseAdapter
{
	private Context		context;
	private List<RingCategory>	ringList;

	public RingCategoryAdapter(Context context, List<RingCategory> ringList)
	{
		this.context = context;
		this.ringList = ringList;
	}

	@Override
	public int getCount()
	{
		return ringList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return ringList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A row is inflated only when the list has none to recycle.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.ring_category_view_item, null);
		}
		// No holder is kept, so the name view is looked up again on every call, for new and
		// recycled rows alike.
		TextView categoryName = (TextView) convertView.findViewById(R.id.category_name);
		categoryName.setText(ringList.get(position).getName());
		return convertView;
	}
}
