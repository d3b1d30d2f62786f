/*
 * Lists rings with a play-state button, a name and a clip image that serves as both a download
 * button and a progress bar. Tapping the image while external storage is mounted and the ring is
 * not yet stored starts a thread running downFile. downFile streams the file into
 * CommonInfo.RING_DIR and posts progress, completion or failure to a Handler made for that row.
 * The Handler writes level and downBz back onto the Ring and refreshes the list, so progress is
 * kept on the Ring rather than on the recycled view. current and playing, set by callers, pick
 * which row shows the ringing icon.
 */
package c.j.a;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.j.b.Ring;
import c.j.c.CommonInfo;

import com.taobao.rally.a.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 类目铃声adapter
 * 
 */
public class RingAdapter extends BaseAdapter
{

	private Context			context;
	private List<Ring>	rings;
	private boolean		playing;
	/**
	 * Position of the row drawn as ringing; -1 matches no row.
	 */
	private int				current	= -1;

	public RingAdapter(Context context, List<Ring> rings)
	{
		this.context = context;
		this.rings = rings;
	}

	@Override
	public int getCount()
	{
		return rings.size();
	}

	@Override
	public Object getItem(int position)
	{
		return rings.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		final Ring ring = rings.get(position);
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.ring_item, null);
			holder = new ViewHolder();
			holder.ringBtn = (Button) convertView.findViewById(R.id.ring_btn);
			holder.ringNameText = (TextView) convertView.findViewById(R.id.ring_name);
			holder.ringCollImage = (ImageView) convertView.findViewById(R.id.ring_collection_img);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Both conditions must hold: the row at current still shows the stopped icon while playing
		// is false.
		if (current == position && playing)
		{
			holder.ringBtn.setBackgroundResource(R.drawable.ringing);
		}
		else
		{
			holder.ringBtn.setBackgroundResource(R.drawable.ring_stop);
		}

		holder.ringNameText.setText(ring.getName());
		// The last four characters of the download path become the extension of the saved file,
		// for example .mp3.
		final String type = ring.getwPath().substring(ring.getwPath().length() - 4);

		final String fileName = ring.getName() + type;

		// The clip level runs from 0 (nothing shown) to 10000 (full), the range ClipDrawable uses.
		final ClipDrawable drawable = (ClipDrawable) holder.ringCollImage.getDrawable();

		if (ring.getDownBz() == 2)//已经下载
		{
			drawable.setLevel(10000);
			holder.ringCollImage.setClickable(false);
		}
		else if (ring.getDownBz() == 1)//正在下载
		{
			drawable.setLevel(ring.getLevel());
			holder.ringCollImage.setClickable(false);
		}
		else
		//未下载   那么图片置为可以点击下载状态
		{
			drawable.setLevel(0);
			holder.ringCollImage.setClickable(true);
		}

		//创建一个handler用来处理下载信息
		final Handler handler = new Handler()
		{
			// A new Handler is made on each getView call, on the thread running getView, and is
			// bound to this row's ring and drawable. Messages from the download thread are
			// therefore handled on that thread.
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1://正在下载需要更新下载进度
						// Storing the level on the Ring lets getView redraw the progress on
						// whatever view the row gets next.
						int level = (Integer) msg.obj;
						ring.setLevel(level);
						ring.setDownBz(1);
						drawable.setLevel(level);
						notifyDataSetChanged();
						break;
					case 2://下载完成
						ring.setDownBz(2);
						// Only a completion arriving while times is 0 shows the toast.
						if (times == 0)
						{
							Toast.makeText(context, R.string.download_finish, Toast.LENGTH_SHORT).show();
							times++;
						}
						notifyDataSetChanged();
						break;
					// Resets the row after a failed download and says so. No notifyDataSetChanged
					// is called here.
					case 3:
						drawable.setLevel(0);
						ring.setDownBz(0);
						Toast.makeText(context, ring.getName() + context.getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
			}
		};

		holder.ringCollImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//判断sd卡是否存在
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					Toast.makeText(context, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
				}
				else // sd卡存在
				{
					// downBz 1 is not checked here; the setClickable call after the listener keeps
					// in-progress rows from being tapped.
					if (ring.getDownBz() == 2)
					{
						//下载完成 压根不执行任何操作
					}
					else
					//可以开始下载
					{
						//启动线程进行下载
						new Thread()
						{
							public void run()
							{
								// Runs off the main thread; all UI changes go back through
								// handler.
								downFile(ring, handler, fileName);
							};
						}.start();
					}
				}
			}
		});
		// Setting the listener makes the image clickable: only a ring not downloaded nor in
		// progress may start a download.
		holder.ringCollImage.setClickable(ring.getDownBz() != 1 && ring.getDownBz() != 2);

		return convertView;
	}

	// 下载铃声
	private void downFile(Ring ring, Handler handler, String fileName)
	{
		int downLoadFileSize = 0;
		HttpURLConnection connection = null;
		InputStream input = null;
		OutputStream outputstream = null;
		File ringFile = null;
		try
		{
			URL url = new URL("http://www.media-host.example:8080/" + ring.getwPath());
			connection = (HttpURLConnection) url.openConnection();
			// Only the connect phase has a timeout; no read timeout is set.
			connection.setConnectTimeout(10000);
			// This is -1 when the server sends no length.
			int totalsize = connection.getContentLength();
			input = connection.getInputStream();
			File fileDir = new File(CommonInfo.RING_DIR);
			if (!fileDir.exists())
			{
				fileDir.mkdirs();
			}
			ringFile = new File(fileDir, fileName);
			// Comparing canonical paths stops a ring name that contains .. or separators from
			// writing outside RING_DIR; such a name fails the same way as a network error.
			if (!ringFile.getCanonicalPath().startsWith(fileDir.getCanonicalPath() + File.separator))
			{
				input.close();
				throw new IOException("Invalid ring file name: " + fileName);
			}

			outputstream = new FileOutputStream(ringFile);
			byte data[] = new byte[1024];
			int temp;

			while ((temp = input.read(data)) != -1)
			{
				outputstream.write(data, 0, temp);
				downLoadFileSize += temp;
				Message message = new Message();
				// Progress on the 0-10000 scale: 512 of 2048 bytes gives 0.25 * 10000 = 2500. One
				// message is sent per read of up to 1024 bytes.
				message.obj = (int) ((((double) downLoadFileSize / totalsize) * 10000));
				message.what = 1;
				handler.sendMessage(message);
			}

			//下载完成
			handler.sendEmptyMessage(2);
			// Completion has already been posted before this flush and close; if either throws,
			// message 3 follows it.
			outputstream.flush();
			outputstream.close();
			input.close();
		}
		catch (Exception e)
		{
			// Closes what was opened and drops a partial file, so the ring is not listed as saved.
			try
			{
				if (outputstream != null)
				{
					outputstream.close();
					// ringFile is assigned before outputstream, so it is non-null whenever
					// outputstream is.
					ringFile.delete();
				}
				if (input != null)
				{
					input.close();
				}
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			// After this cleanup, message 3 resets the ring to not downloaded, so its image can be
			// tapped again on the next redraw.
			if (connection != null)
			{
				connection.disconnect();
			}
			//重置下载进度
			handler.sendEmptyMessage(3);
			e.printStackTrace();
		}
	}

	private class ViewHolder
	{
		private Button		ringBtn;
		private TextView	ringNameText;
		private ImageView	ringCollImage;
	}

	public int getCurrent()
	{
		return current;
	}

	public void setCurrent(int current)
	{
		this.current = current;
	}

	public boolean isPlaying()
	{
		return playing;
	}

	public void setPlaying(boolean playing)
	{
		this.playing = playing;
	}

	/**
	 * Shared by every RingAdapter instance. It is only ever incremented from 0 to 1.
	 */
	public static int	times	= 0;
}
