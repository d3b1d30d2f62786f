/*
 * Feeds a two-column grid in which each row shows two thumbnails decoded from the smallimages
 * asset folder. Row r uses list entries 2r and 2r+1. Tapping either half starts
 * ImageOptionsActivity with that entry's index as the position extra. Rows recycle their views
 * through a ViewHolder kept in the view's tag.
 */
package c.j.a;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taobao.rally.a.R;
import com.taobao.rally.a.ImageOptionsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/*
 * 自定义的首页grid适配器
 */
public class ImageAdapter extends BaseAdapter
{

	private List	list;
	private Context	context;

	private AssetManager assetManager;

	public ImageAdapter(Context context, List list)
	{
		this.context = context;
		this.list = list;
		assetManager = context.getAssets();
	}

	@Override
	public int getCount()
	{
		// Integer division: 7 names give 3 rows, and the seventh name never appears.
		return list.size() / 2;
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
		ViewHolder vh = null;
		if (convertView == null)
		{
			// The row is inflated with no parent, so the root's layout params are not resolved
			// against the grid.
			convertView = LayoutInflater.from(context).inflate(R.layout.first_page_item, null);
			vh = new ViewHolder();
			vh.leftLayout = (LinearLayout) convertView.findViewById(R.id.ll_left);
			vh.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_right);
			vh.leftImg = (ImageView) convertView.findViewById(R.id.iamge_left);
			vh.rightImg = (ImageView) convertView.findViewById(R.id.iamge_right);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Asks for a full decode at 32-bit colour, with no downscaling.
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		String temp = (String) list.get(position * 2);
		InputStream ins = null;
		try
		{
			// If the open throws, ins stays null and the close step below skips it.
			ins = assetManager.open("smallimages/" + temp);
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}

		Bitmap bmp = BitmapFactory.decodeStream(ins, null, options);

		String rightTemp = (String) list.get(position * 2 + 1);
		InputStream rightIns = null;
		try
		{
			rightIns = assetManager.open("smallimages/" + rightTemp);
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}

		Bitmap rightBmp = BitmapFactory.decodeStream(rightIns, null, options);

		vh.leftImg.setImageBitmap(bmp);

		vh.rightImg.setImageBitmap(rightBmp);

		// Both streams are closed only after both decodes, each in its own try, so a failing close
		// on one does not skip the other.
		if (ins != null)
		{
			try
			{
				ins.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		if (rightIns != null)
		{
			try
			{
				rightIns.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		vh.leftLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, ImageOptionsActivity.class);
				// Index into the full list: row 3 sends 6 for its left half and 7 for its right
				// half.
				intent.putExtra("position", position * 2);
				context.startActivity(intent);
			}
		});
		vh.rightLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, ImageOptionsActivity.class);
				intent.putExtra("position", position * 2 + 1);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's four child views so that recycled rows skip findViewById.
	 */
	private class ViewHolder
	{
		private ImageView	leftImg, rightImg;
		private LinearLayout leftLayout,rightLayout;
	}
}
