/*
 * Uses the same paging scheme as the asset-backed adapter, but each page's image is read from a
 * file in CommonInfo.PAPER_DIR, named by the list entry at that position. instantiateItem creates
 * and attaches a FileTouchImageView that holds the decoded bitmap. setPrimaryItem hands the
 * visible page's inner view to GalleryViewPager.mCurrentView, which the pager's touch methods read
 * on every event.
 */
package c.j.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import c.j.c.CommonInfo;
import c.j.t.FileTouchImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 动态数据源的ViewPager适配器
 */
public class FilePagerAdapter extends BasePagerAdapter
{
	public FilePagerAdapter(Context context, List<String> resources)
	{
		super(context, resources);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		super.setPrimaryItem(container, position, object);
		GalleryViewPager viewPager = (GalleryViewPager) container;
		FileTouchImageView imageView = (FileTouchImageView) object;
		// The pager's touch methods consult this view on every event, so it has to follow the page
		// currently shown.
		viewPager.mCurrentView = imageView.getImageView();
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position)
	{

		FileTouchImageView imageView = new FileTouchImageView(mContext);
		Bitmap bitmap = null;
		InputStream input=null;
		try
		{
			// Images are read from CommonInfo.PAPER_DIR by the name at this position. A failed open
			// leaves bitmap null.
			input = new FileInputStream(CommonInfo.PAPER_DIR + File.separator + mResources.get(position));
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		imageView.setImageBitmap(bitmap);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.getTouchView().setPaper(bitmap);
		// Index 0 puts the new page first among the pager's children.
		collection.addView(imageView, 0);
		return imageView;
	}

}
