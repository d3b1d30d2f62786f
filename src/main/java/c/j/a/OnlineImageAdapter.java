/*
 * Fills a two-column list of online wallpapers: row r shows Paper entries 2r and 2r+1, and an odd
 * count leaves the right half of the last row invisible. Each thumbnail URL is the paper's path
 * with _s inserted before its last four characters. It is loaded through an ImageFetcher backed by
 * an ImageCache with a placeholder drawable. Taps open PaperDetailActivity with a position offset
 * by currentPage, which treats each page as ten entries.
 */
package c.j.a;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import c.j.b.Paper;
import c.j.b.u.ImageCache;
import c.j.b.u.ImageFetcher;

import com.taobao.rally.a.R;
import com.taobao.rally.a.PaperDetailActivity;

import java.util.List;

/**
 * 网络壁纸的适配器
 *
 */
public class OnlineImageAdapter extends BaseAdapter
{
	private Context			context;
	private List<Paper>			list;
	private ImageFetcher mBitmapImageFetcher;
	/**
	 * The formula (currentPage - 1) * 10 treats this as 1-based; it is 0 until setCurrentPage is
	 * called.
	 */
	private int currentPage;

	public OnlineImageAdapter(Context context, List<Paper> list)
	{
		this.context = context;
		this.list = list;
		mBitmapImageFetcher = new ImageFetcher(context, list.size());
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, "jiagu");
		// Set memory cache to 15% of mem class
		cacheParams.setMemCacheSizePercent(context, 0.15f);
		mBitmapImageFetcher.setLoadingImage(R.drawable.big_img_default);
		mBitmapImageFetcher.addImageCache(context, cacheParams);
	}

	@Override
	public int getCount()
	{
		// Rounds up: 5 papers give 3 rows, and the last row has only a left image.
		return list.size() % 2 == 0 ? list.size() / 2 : list.size() / 2 + 1;
	}

	@Override
	public Object getItem(int position)
	{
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
		Paper leftPaper = list.get(position * 2);
		Paper rightPaper = null;
		if (position * 2 + 1 < list.size())
		{
			rightPaper = list.get(position * 2 + 1);
		}
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.img_type_item, null);
			viewHolder = new ViewHolder();
			viewHolder.leftImg = (ImageView) convertView.findViewById(R.id.tv_left);
			viewHolder.rightImg = (ImageView) convertView.findViewById(R.id.tv_right);
			viewHolder.leftLayout = (LinearLayout) convertView.findViewById(R.id.ll_left);
			viewHolder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_right);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String path = leftPaper.getwPath();
		// Needs a path of at least four characters whose last four form the suffix; a/b.jpg
		// becomes a/b_s.jpg.
		String suffix = path.substring(path.length() - 4);
		path = path.substring(0, path.length() - 4);
		path += "_s" + suffix;
		String imageUrl = "http://www.media-host.example:8080/" + path;
		// The tag holds the URL this view should now show, and it is replaced each time the view
		// is reused.
		viewHolder.leftImg.setTag(imageUrl);
		mBitmapImageFetcher.loadImage(imageUrl, viewHolder.leftImg);
		if (rightPaper != null)
		{
			// 复用的行可能之前被隐藏了右侧
			viewHolder.rightLayout.setVisibility(View.VISIBLE);
			path = rightPaper.getwPath();
			suffix = path.substring(path.length() - 4);
			path = path.substring(0, path.length() - 4);
			path += "_s" + suffix;
			String rightImgUrl = "http://www.media-host.example:8080/" + path;
			viewHolder.rightImg.setTag(rightImgUrl);
			mBitmapImageFetcher.loadImage(rightImgUrl, viewHolder.rightImg);
		}
		else
		{
			// INVISIBLE rather than GONE keeps the empty half's space in the row.
			viewHolder.rightLayout.setVisibility(View.INVISIBLE);
		}
		viewHolder.leftLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//跳转到壁纸大图显示界面
				Intent intent = new Intent(context, PaperDetailActivity.class);
				// Example: currentPage 2 and row 1's left half give (2 - 1) * 10 + 2 = 12.
				intent.putExtra("position", (currentPage - 1) * 10 + position * 2);
				context.startActivity(intent);
			}
		});
		viewHolder.rightLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, PaperDetailActivity.class);
				intent.putExtra("position", (currentPage - 1) * 10 + position * 2 + 1);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's views so that recycled rows need no lookups.
	 */
	private class ViewHolder
	{
		private ImageView	leftImg, rightImg;
		private LinearLayout leftLayout,rightLayout;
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
