/*
 * Shows one zoomable image page per URL in the list, handing each URL to its page view to load.
 * The page made current is recorded on the GalleryViewPager so its touch handling follows that
 * page.
 */
package c.j.a;

import android.content.Context;
import android.view.ViewGroup;

import c.j.t.UrlTouchImageView;

import java.util.List;

/**
 * 网络图片的ViewPager适配器，每页按地址下载
 */
public class UrlPagerAdapter extends BasePagerAdapter
{
	public UrlPagerAdapter(Context context, List<String> resources)
	{
		super(context, resources);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		super.setPrimaryItem(container, position, object);
		// The container must be a GalleryViewPager and the page a UrlTouchImageView, or these
		// casts throw.
		GalleryViewPager viewPager = (GalleryViewPager) container;
		UrlTouchImageView imageView = (UrlTouchImageView) object;
		viewPager.mCurrentView = imageView.getImageView();
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position)
	{
		UrlTouchImageView imageView = new UrlTouchImageView(mContext);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setUrl(mResources.get(position));
		collection.addView(imageView, 0);
		return imageView;
	}

}
