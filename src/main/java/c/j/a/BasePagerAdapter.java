/*
 * Shares page names, the page count and view removal among pager adapters backed by strings;
 * subclasses build and add each page, and the page view itself is the object the pager keys on.
 */
package c.j.a;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager适配器的基类，数据源为列表或数组
 */
public class BasePagerAdapter extends PagerAdapter
{
	protected Context		mContext;
	protected List<String>	mResources;
	protected String[]		mResourcesStr;

	public BasePagerAdapter(Context context, List<String> resources)
	{
		mContext = context;
		mResources = resources;
	}

	public BasePagerAdapter(Context context, String[] resources)
	{
		mContext = context;
		mResourcesStr = resources;
	}

	@Override
	public int getCount()
	{
		// Each constructor sets only one source, so the list is counted when set and the array's
		// length otherwise.
		return mResources != null ? mResources.size() : mResourcesStr.length;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
}
