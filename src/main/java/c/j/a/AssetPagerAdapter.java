/*
 * Backs a GalleryViewPager with pages whose images are decoded from the app's bundled assets under
 * the bigimages folder, one asset name per page. instantiateItem builds a FileTouchImageView for a
 * position, hands it the decoded bitmap and adds it to the pager. setPrimaryItem then points the
 * pager's mCurrentView at the shown page's inner view, which the pager's touch handling asks
 * whether it may scroll.
 */
package c.j.a;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import c.j.t.FileTouchImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 静态数据源的ViewPager适配器
 */
public class AssetPagerAdapter extends BasePagerAdapter
{

	private AssetManager		assetMan;

	public AssetPagerAdapter(Context context, List<String> resources)
	{
		this(context, resources.toArray(new String[resources.size()]));
	}

	/**
	 * instantiateItem reads assetMan and the names array, which this constructor sets.
	 */
	public AssetPagerAdapter(Context context, String[] resources)
	{
		super(context, resources);
		
		assetMan = context.getAssets();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		super.setPrimaryItem(container, position, object);
		GalleryViewPager viewPager = (GalleryViewPager) container;
		FileTouchImageView imageView = (FileTouchImageView) object;
		viewPager.mCurrentView = imageView.getImageView();
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position)
	{
		FileTouchImageView imageView = new FileTouchImageView(mContext);
		Bitmap bitmap = null;
		InputStream ins = null;
		try
		{
			// If the open throws, bitmap stays null and the page is still built and added without
			// an image.
			ins = assetMan.open("bigimages" + File.separator + mResourcesStr[position]);
			bitmap = BitmapFactory.decodeStream(ins);
			ins.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		imageView.setImageBitmap(bitmap);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.getTouchView().setPaper(bitmap);
		collection.addView(imageView, 0);
		return imageView;
	}

}
