/*
 * Fills a list with one row per wallpaper category, showing its name and a cover image loaded from
 * the server by the category's path. Rows reuse inflated views through a holder kept in the view's
 * tag. Each cover goes through this adapter's fetcher, which shows a cached bitmap at once or the
 * loading image until the download finishes.
 */
package c.j.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import c.j.b.PaperCategory;
import c.j.b.u.ImageCache;
import c.j.b.u.ImageFetcher;

import com.taobao.rally.a.R;

import java.io.File;
import java.util.List;

/**
 * 类目壁纸的adapter
 *
 */
public class PaperCategoryAdapter extends BaseAdapter
{
	private Context					context;
	private List<PaperCategory>	paperList;
	/**
	 * Stored and returned by the page accessors; getView does not read it.
	 */
	private int						currentPage;

	/**
	 * Each adapter builds its own fetcher and cache.
	 */
	private ImageFetcher mBitmapImageFetcher;

	public PaperCategoryAdapter(Context context, List<PaperCategory> paperList)
	{
		this.context = context;
		this.paperList = paperList;
		mBitmapImageFetcher = new ImageFetcher(context, paperList.size());
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, "jiagu");
		// Uses the same cache name and 15% memory share as OnlineImageAdapter's fetcher.
		cacheParams.setMemCacheSizePercent(context, 0.15f);
		// Shown in each category image while its cover is not cached and still downloading.
		mBitmapImageFetcher.setLoadingImage(R.drawable.img_default);
		mBitmapImageFetcher.addImageCache(context, cacheParams);
	}

	@Override
	public int getCount()
	{
		return paperList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Always returns null, but an out-of-range position still throws from the lookup.
		PaperCategory paper = paperList.get(position);
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// The category is read before any view work, so an out-of-range position throws before
		// anything is inflated.
		final PaperCategory paper = paperList.get(position);
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.img_category_view_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_category = (ImageView) convertView.findViewById(R.id.iv_small);
			viewHolder.categoryName = (TextView) convertView.findViewById(R.id.category_name);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.categoryName.setText(paper.getcName());
		// File.separator is "/" on Android, giving ".../walltone/" followed by the category path.
		String imageUrl = "http://www.media-host.example:8080/walltone" + File.separator + paper.getcPath();
		// The tag must be set before loadImage: the fetcher applies a downloaded bitmap only if
		// the tag still equals this URL, so a recycled row never keeps a cover meant for an
		// earlier position.
		viewHolder.iv_category.setTag(imageUrl);
		mBitmapImageFetcher.loadImage(imageUrl, viewHolder.iv_category);
		return convertView;
	}

	private class ViewHolder
	{
		private ImageView	iv_category;
		private TextView	categoryName;
	}

	public int getCurrentPage()
	{
		return currentPage;
	}

	public void setCurrentPage(int currentPage)
	{
		this.currentPage = currentPage;
	}
}
